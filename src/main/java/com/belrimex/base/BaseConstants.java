/*
 * Holds app-wide values shared as static state: preference file and key names, storage paths under
 * an app folder on external storage, and a few limits, plus small helpers. The helpers build a
 * time-stamped camera file path, hash text to MD5 hex, show a bottom wheel picker in a full-screen
 * PopupWindow, and filter decimal input in an EditText. The remaining static methods read stored
 * values through PreferencesUtils, passing the name fields below as preference file names, and
 * turn the stored network choice into the request "type" field.
 */
package com.belrimex.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.bean.SaveWorkDataInfo;
import com.belrimex.chargingOperation.R;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.wheelview.ArrayWheelAdapter;
import com.belrimex.view.wheelview.WheelView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseConstants {

    /* 缓存标志 */
    public static final int CACHE_FILETYPE_FILE = 0;
    public static final int CACHE_FILETYPE_FACE_IMG = 1;
    public static final int CACHE_FILETYPE_SAVE_IMG = 2;
    public static final int CACHE_FILETYPE_IMG = 3;
    public static final int CACHE_FILETYPE_IMG_SCALESMALL = 4;
    public static final int CACHE_FILETYPE_IMG_SCALEBIG = 5;

    public static final int SCALE_DEFAULT = 1;

    /**
     * Read from a string resource through BaseApplication when this class is first loaded, and
     * every name and path below is built from it in that same step, so reassigning it later
     * changes none of them.
     */
    public static String Save_RootFile = BaseApplication.getInstance().getString(R.string.Save_File);

    /**
     * These serve as preference file names: the readers below pass AccountManager_NAME as the
     * first argument to PreferencesUtils, with keys taken from the SharedPreferences_ constants.
     */
    public static String Settings_NAME = "com.belrimex." + Save_RootFile + ".settings";
    public static String AccountManager_NAME = "com.belrimex." + Save_RootFile + ".accountmanager";
    public static String UPDATE_NAME = "com.belrimex." + Save_RootFile + ".update";
    public static String LastViews_NAME = "com.belrimex." + Save_RootFile + ".lastviews";
    public static String PushInfoServiceName = "com.belrimex." + Save_RootFile + ".pushinfo.Push_Service";
    public static String Settings_Auther = "com.belrimex." + Save_RootFile + ".auther";
    public static String Push_RegisterId = "com.belrimex." + Save_RootFile + ".push.registerId";
    /**
     * The external storage directory is read once, at class load; a path ending in a slash can
     * take a file name directly, as getCameraFileName does with CACHE_SAVE_IMG_PATH.
     */
    public static String FILE_SAVEPATH = Environment.getExternalStorageDirectory() + "/" + Save_RootFile + "/cache/portrait/";
    public static String Account = "com.belrimex." + Save_RootFile + ".selectjoinmeetinguser";

    public static String CAMERA_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "camera";
    public static String CROP_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "/crop";
    public static String COMPRESS_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "compress";
    public static String CACHE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator
            + "cache/filecache/";
    public static String CACHE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator
            + "cache/imgcache/";
    public static String CACHE_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile;
    public static String CACHE_IMG_TEMP_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator
            + "cache/img/";
    public static String CACHE_SAVE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator
            + "Imgs/";
    public static String CACHE_SAVE_VIDEO_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator
            + "Videos/";

    public static String CACHE_FACE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator
            + "cache/face";
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BaseConstants.Save_RootFile
            + "/log/";

    public static String NOMEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + Save_RootFile + File.separator
            + "cache/.nomedia/";


    public static final long IMAGE_MAXSIZE = 100;
    /**
     * 通知
     */
    public static final String PUSH_TITLE = "通知";

    public static final long FILE_IMAGE_MAXSIZE = 1024 * 500;

    public static int DEFAULT_AVATER_WIDTH = 80;

    public static int DEFAULT_LOG_AVATER_WIDTH = 150;
    public static int DEFAULT_FACE_WIDTH = 40;

    public static String FACE_IMG_CONTAIN_PATH = "static/image/smiley/";

    public static final int BIGPIC_SIZE = 2000;

    public static int IMGTYPE_NORMAL = 3;
    public static int IMGTYPE_SCALE = 1;
    public static int IMGTYPE_HOME = 2;
    public static int IMGTYPE_INYERCEPT;

    public static int RESULT_TEXTSIZE = 10;
    public static int RESULT_COMMENT_DEFAULT = 20;
    public static int RESULT_COMMENT_PARENT = 30;
    public static int RESULT_PAGECOUNT = 40;
    public static int RESULT_THEMESHIN = 50;


    /**
     * Most are keys, but SharedPreferences_token, SharedPreferences_Language and
     * SharedPreferences_Switched_network are also used as preference file names by readers in this
     * package.
     */
    public static final String SharedPreferences_LoginInfo = "LoginInfo";
    public static final String SharedPreferences_account = "account";
    public static final String SharedPreferences_pass = "psw";
    public static final String SharedPreferences_isRemenber = "";
    public static final String SharedPreferences_address = "address";
    public static final String SharedPreferences_Settings = "Settings";
    public static final String SharedPreferences_StartPic = "StartPic";
    public static final String SharedPreferences_Id = "Id";
    public static final String SharedPreferences_PushId = "SP_PushId";
    public static final String SharedPreferences_RegisterId = "RegisterId";
    public static final String SharedPreferences_isFirstOpenSoft = "isFirstOpenSoft";
    public static final String SharedPreferences_isRegisterPhone = "isRegisterPhone";
    public static final String SharedPreferences_LastViews = "LastViews";
    public static final String SharedPreferences_Jpush = "JpushInfo";
    public static final String SharedPreferences_Jpush_Chant = "Chant";
    public static final String SharedPreferences_Jpush_RemoveId = "Remove";
    public static final String SharedPreferences_InspectInfo = "InspectInfo";
    public static final String SharedPreferences_isInstallShortCut = "isInstallShortCut";

    public static final String SharedPreferences_token = "token";


    public static final String SharedPreferences_ShareUrl = "shareUrl";
    public static final String SharedPreferences_Switched_network = "SwitchedNetwork"; //切换的网络环境
    public static final String SharedPreferences_Language = "language";
    public static final int StatusCode_OK = 200;
    public static final int TimeoutConnection = 5000;
    public static final int TimeoutSocket = 5000;
    public static final int Time_DELAY = 30000;
    public static final int Time_PERIOD = 30000;
    public static final boolean isCancelable = true;

    public static final String PushId = "PushId";

    //工单当前tab
    public static int index;
    //工单的各tab下list条目
    public static int workOrderIndex;


    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }

    /**
     * Names the file IMG_year_month_day_hour_minute_second.jpg in CACHE_SAVE_IMG_PATH from local
     * time. Calendar.MONTH counts from 0, hence the +1, and no field is zero-padded, so minute 7
     * gives _7, not _07. Two calls in the same second return the same path.
     */
    public static String getCameraFileName() {
        Calendar cal = Calendar.getInstance();
        String photoName = "IMG_" + String.valueOf(cal.get(Calendar.YEAR)) + "_" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "_"
                + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "_" + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + "_"
                + String.valueOf(cal.get(Calendar.MINUTE)) + "_" + String.valueOf(cal.get(Calendar.SECOND));
        String cacheStorage = BaseConstants.CACHE_SAVE_IMG_PATH;

        // The folder is created only when FileUtils reports an SD card, but the path is returned
        // either way, so a caller writing to it must cope with a missing folder.
        if (FileUtils.isHasSDCard()) {
            File folder = new File(cacheStorage);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return cacheStorage + photoName + ".jpg";
    }


    //md5加密
    public static String stringToMD5(String string) {
        // Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5
        // or UTF-8 is unavailable; a null argument throws NullPointerException at getBytes.
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a "0" first: 0x0A
            // gives "0a", not "a". Masking with 0xFF turns a negative byte such as -1 into 255,
            // giving "ff" rather than "ffffffff".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }


    /**
     * 底部滑动弹窗
     *
     * @param context
     * @param itemList
     * @param defaultSelect
     * @param listener
     */
    public static void alertBottomWheelOption(Context context, ArrayList<?> itemList, String defaultSelect, OnWheelViewClick listener) {

        // Built from R.layout.select_picker: a WheelView over itemList, a confirm view tv_select,
        // a cancel view tv_cancle and the panel ll_container. Confirm dismisses and passes the
        // wheel's index to listener; cancel only dismisses.
        final PopupWindow selectPopupWindow = new PopupWindow();

        View view = LayoutInflater.from(context).inflate(R.layout.select_picker, null);

        TextView select = (TextView) view.findViewById(R.id.tv_select);

        // 滚轮
        final WheelView wv = (WheelView) view.findViewById(R.id.wv_option);
        wv.setAdapter(new ArrayWheelAdapter(itemList));// 设置显示数据
        wv.setCyclic(false);// 不可循环滚动
        wv.setTextSize(16);// 设置显示的文字大小

        // This local index hides the static field of the same name, so the stored tab is
        // untouched. The wheel starts on the first item equal to defaultSelect, or at 0 when none
        // matches or defaultSelect is null.
        int index = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).equals(defaultSelect)) {
                index = i;
                break;
            }
        }
        wv.setCurrentItem(index);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopupWindow.dismiss();
                listener.onClick(v, wv.getCurrentItem());
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopupWindow.dismiss();
            }
        });

        //view为根布局点击事件
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The root fills the window, so releasing a touch above the top of ll_container
                // closes the picker. Returning true consumes every touch on the root, so none fall
                // through.
                int panelTop = v.findViewById(R.id.ll_container).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        selectPopupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // 设置SelectPicPopupWindow的View
        selectPopupWindow.setContentView(view);

        // 设置允许在外点击//false消失
        selectPopupWindow.setOutsideTouchable(true);
        // 获得焦点
        selectPopupWindow.setFocusable(true);
        // 设置背景
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置SelectPicPopupWindow弹出窗体的宽
        selectPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        selectPopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        fitPopupWindowOverStatusBar(selectPopupWindow);

        selectPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        selectPopupWindow.showAsDropDown(view);

    }


    /**
     * On API 21 and above, sets PopupWindow's private mLayoutInScreen field to true by reflection;
     * on older versions, or if the field is missing or inaccessible, nothing changes beyond a
     * printed stack trace.
     */
    public static void fitPopupWindowOverStatusBar(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(popupWindow,true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for alertBottomWheelOption: view is the clicked confirm view and checkedPosition an
     * index into the itemList passed in.
     */
    public interface OnWheelViewClick {
        void onClick(View view, int checkedPosition);
    }




    /**
     * Limits an EditText to a decimal number with at most PONTINT_LENGTH digits after the point, 2
     * unless the second constructor sets it. Returning the replaced range of dest rejects an edit,
     * because that range then stays as it was. The empty-field check reads et's own text, not
     * dest.
     */
    public static class EditInputFilter implements InputFilter {
        EditText et;
        /**
         * Matches digits only, including the empty string, so "12" passes but "1.5" or "a" does
         * not.
         */
        Pattern pattern = Pattern.compile("[0-9]*");
        //填写最大值
        public static final int MAX_VALUE = 10000;
        public int PONTINT_LENGTH = 2;

        public EditInputFilter(EditText editText) {
            et = editText;
        }

        public EditInputFilter(EditText editText, int pointLength) {
            et = editText;
            PONTINT_LENGTH = pointLength;
        }

        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
            String dest_str = dest.toString();
            System.out.println(dest_str);
            // Returning null accepts the change unaltered; deletions arrive here, since their src
            // is empty.
            if ("".equals(src.toString())) {
                return null;
            }
            Matcher matcher = pattern.matcher(src);
            // On an empty field only digits are let in. Anything else, including a leading ".",
            // clears the field and is dropped.
            if (et.getText().toString().trim().equals("")) {//首位不能输入小数点
                if (!matcher.matches()) {
                    et.setText("");
                    return dest.subSequence(dstart, dend);
                }
            } else {

                // Once the text holds a point only digits are let in; without one, digits or a
                // lone "." are, so a second point is refused.
                if (dest_str.contains(".")) {
                    if (!matcher.matches()) {
                        return dest.subSequence(dstart, dend);
                    }
                } else {
                    if (!(matcher.matches()) && (!src.toString().equals("."))) {
                        return dest.subSequence(dstart, dend);
                    }
                }
            }

            // Limits decimals by insert position: with dest "12.3" and the cursor at the end, dend
            // 4 minus point index 2 is 2, not above 2, so a digit is taken; with "12.34", 5 minus
            // 2 is 3, so it is refused. Inserting before the point is not limited here.
            if (dest_str.contains(".") && dend - dest_str.indexOf(".") > PONTINT_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
            // For a plain insertion dstart equals dend, so this is just src; for a replacement it
            // keeps the replaced text and adds src after it.
            return dest.subSequence(dstart, dend) + src.toString();
        }
    }

    public static HashMap<String,String> getRequestMap(){
        HashMap<String,String> map= new HashMap<>();
        map.put("type",getType());
        return map;
    }

    public static String getLoginInfo(){
        // Returns the stored login JSON from the account preferences, or null when none is stored.
        if (PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, SharedPreferences_LoginInfo, null) != null) {
            return PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, SharedPreferences_LoginInfo, null);
        }
        return null;
    }

    /**
     * 获取当前语言环境
     *
     * @return
     */
    public static String getLanguage() {
        // The file name and key are both "language"; with nothing stored the result is "".
        return PreferencesUtils.getStringPreferences(BaseConstants.SharedPreferences_Language, "language", "");

    }

    /**
     * 获取当前网络环境
     *
     * @return
     */
    public static String getNetwork() {
        // File name and key are both "SwitchedNetwork"; "" when unset.
        return PreferencesUtils.getStringPreferences(BaseConstants.SharedPreferences_Switched_network, BaseConstants.SharedPreferences_Switched_network, "");
    }

    public static String getType() {
        // Only the exact value "TestNetwork" gives "0"; anything else, including an unset "",
        // gives "1".
        return getNetwork().equals("TestNetwork") ? "0" : "1";
    }

    /**
     * 获取本地存储的 工单信息
     */
    public static ArrayList<SaveWorkDataInfo> getWorkDataList() {
        // Parses the JSON saved under InspectInfo in the account preferences with a date pattern
        // that includes seconds; returns null when nothing is stored.
        if (PreferencesUtils.getStringPreferences(AccountManager_NAME, SharedPreferences_InspectInfo, null) != null) {
            String defaultData = PreferencesUtils.getStringPreferences(AccountManager_NAME,
                    SharedPreferences_InspectInfo, null);
            // The anonymous TypeToken subclass keeps the generic element type, so the parser gets
            // ArrayList<SaveWorkDataInfo> rather than a bare ArrayList.
            Type listType = new TypeToken<ArrayList<SaveWorkDataInfo>>() {
            }.getType();
            return (ArrayList<SaveWorkDataInfo>) CommonUtils.fromJson(
                    defaultData,
                    listType, "yyyy-MM-dd HH:mm:ss");
        }
        return null;
    }

}
