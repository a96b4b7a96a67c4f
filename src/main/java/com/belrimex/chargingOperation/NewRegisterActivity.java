/*
 * Collects a new user's registration details, three photos and an SMS code, then submits them as a
 * fixed sequence of server calls. One onClick switch handles every click. The code button posts
 * the phone number and, on success, starts a Timer that counts down on the button through the
 * handler. Each photo slot opens a picker, and the result is compressed and decoded into the file
 * and bitmap pair chosen by the type field. Submitting validates the form, uploads the three
 * images one after another, keeps their returned ids and only then posts the registration.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.blankj.utilcode.util.RegexUtils;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.bean.CodeInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.ImageInfo;
import com.belrimex.bean.JsonBean;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.util.IDCardValidate;
import com.belrimex.util.JsonFileReader;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener itself, so the single switch in onClick handles every view that
 * setListener registers.
 */
public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView sl_new_register;
    private EditText et_name_register, et_phone_register, et_code_register, et_idcard_register, et_unitname_register, et_contactphone_register;
    private TextView tv_reg_yzm, tv_area_register, tv_level_register;
    private ImageView iv_idcard_zm, iv_idcard_fm, iv_electrician_certificate;
    private Button btn_submit_register;
    //    身份证上传使用
    private static final int REQUEST_CAMERA_CODE_zm = 11;
    private static final int REQUEST_CAMERA_CODE_fm = 12;
    private static final int REQUEST_CAMERA_CODE_dgz = 13;
    /**
     * Each file/bitmap pair belongs to one slot: the ID front, the ID back or the electrician
     * certificate. Submission needs both members of every pair to be non-null.
     */
    private File idCardFrontFile, idCardBackFile, certificateFile;
    private Bitmap idCardFrontBitmap, idCardBackBitmap, certificateBitmap;
    /**
     * Server ids returned by the three uploads, for the ID front, back and certificate; they stay
     * empty until the matching upload succeeds, and registerApply sends them.
     */
    private String idCardImgA = "";
    private String idCardImgB = "";
    private String electrImg = "";
    /**
     * Set to "zm", "fm" or "dgz" just before a picker opens; comImg reads it when the result comes
     * back to decide which slot to fill, so the slot tapped last wins.
     */
    private String type = "";
    /**
     * Labels for the work-level wheel; Level refills it on each open so that the index the wheel
     * returns maps straight back to a label.
     */
    private ArrayList<String> seletelist = new ArrayList<>();
    private String workLevel = "";

    //三级联动
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Parallel lists for the area picker, indexed by province, then by province and city, then by
     * province, city and area; e.g. options3Items.get(2).get(1) holds the areas of the second city
     * of the third province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Last picked indices, fed back to setSelectOptions so that the picker reopens on the previous
     * choice; they start at 0, the first entry of each level.
     */
    int Options1 = 0;
    int Options2 = 0;
    int Options3 = 0;

    //    获取验证码
    private int count;  //验证码计数
    private TimerTask timerTask;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newregister);
        // initJsonData must run before any area picker opens, because showPickerView indexes the
        // lists it fills.
        initJsonData();
        initView();
        setListener();
    }

    /**
     * Binds the views once; every handler below assumes these fields are set, so initView must run
     * before setListener.
     */
    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.register));
        sl_new_register = (ScrollView) findViewById(R.id.sl_new_register);
        sl_new_register.setVerticalScrollBarEnabled(false);  //不显示竖直滚动条
        sl_new_register.setHorizontalScrollBarEnabled(false);  //不显示水平方向的条
        et_name_register = (EditText) findViewById(R.id.et_name_register);
        et_phone_register = (EditText) findViewById(R.id.et_phone_register);
        et_code_register = (EditText) findViewById(R.id.et_code_register);
        et_idcard_register = (EditText) findViewById(R.id.et_idcard_register);
        et_unitname_register = (EditText) findViewById(R.id.et_unitname_register);
        tv_area_register = (TextView) findViewById(R.id.tv_area_register);
        tv_level_register = (TextView) findViewById(R.id.tv_level_register);
        et_contactphone_register = (EditText) findViewById(R.id.et_contactphone_register);
        tv_reg_yzm = (TextView) findViewById(R.id.tv_reg_yzm);
        iv_idcard_zm = (ImageView) findViewById(R.id.iv_idcard_zm);
        iv_idcard_fm = (ImageView) findViewById(R.id.iv_idcard_fm);
        iv_electrician_certificate = (ImageView) findViewById(R.id.iv_electrician_certificate);
        btn_submit_register = (Button) findViewById(R.id.btn_submit_register);
    }

    private void setListener() {
        tv_reg_yzm.setOnClickListener(this);
        iv_idcard_zm.setOnClickListener(this);
        iv_idcard_fm.setOnClickListener(this);
        iv_electrician_certificate.setOnClickListener(this);
        tv_area_register.setOnClickListener(this);
        tv_level_register.setOnClickListener(this);
        btn_submit_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reg_yzm:
                // The phone must be non-empty and pass a simple mobile-number check before a code
                // is requested.
                if (et_phone_register.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputphone));
                    et_phone_register.requestFocus();
                    return;
                }
                if (!RegexUtils.isMobileSimple(et_phone_register.getText().toString().trim())) {
                    CustomToast.show(getResources().getString(R.string.inputphone_correct));
                    return;
                }
                // Disabled before the request goes out, so a second tap cannot send another code
                // while this one is pending; the failure paths of getMobileMsg and the end of the
                // countdown enable it again.
                tv_reg_yzm.setClickable(false);
                getMobileMsg();
                break;

            case R.id.iv_idcard_zm:
                //自己封装获取图片资源调用的相机及相册
                type = "zm";
                // type is already set when the permission callback opens the picker, so comImg can
                // route the result when it comes back.
                requestReadCameraPermissions(new CheckPermListener() {
                    @Override
                    public void superREADPermission() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(NewRegisterActivity.this);
                        intent.setSelectModel(SelectModel.SINGLE);
                        intent.setShowCarema(true);
                        startActivityForResult(intent, REQUEST_CAMERA_CODE_zm);
                    }
                });
                break;
            case R.id.iv_idcard_fm:
                //自己封装获取图片资源调用的相机及相册
                type = "fm";
                requestReadCameraPermissions(new CheckPermListener() {
                    @Override
                    public void superREADPermission() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(NewRegisterActivity.this);
                        intent.setSelectModel(SelectModel.SINGLE);
                        intent.setShowCarema(true);
                        startActivityForResult(intent, REQUEST_CAMERA_CODE_fm);
                    }
                });
                break;
            case R.id.iv_electrician_certificate:
                //自己封装获取图片资源调用的相机及相册
                type = "dgz";
                requestReadCameraPermissions(new CheckPermListener() {
                    @Override
                    public void superREADPermission() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(NewRegisterActivity.this);
                        intent.setSelectModel(SelectModel.SINGLE);
                        intent.setShowCarema(true);
                        startActivityForResult(intent, REQUEST_CAMERA_CODE_dgz);
                    }
                });
                break;
            case R.id.tv_area_register:
                // Tints the status bar while the picker is open; the dismiss listener in
                // showPickerView sets the alpha back to 0.
                StatusBarUtil.setColor(NewRegisterActivity.this, getResources().getColor(R.color.orange), 95);
                showPickerView();
                break;
            case R.id.tv_level_register:
                Level();
                break;
            case R.id.btn_submit_register:
                gotoregister();
                break;
        }
    }

    //班组长  省市区
    private void showPickerView() {
        // On confirm, the three indices look up names in the parallel lists, and the area text
        // becomes their plain concatenation with no separator, which registerApply later sends as
        // hopeManagerArea.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                Options1 = options1;
                Options2 = options2;
                Options3 = options3;
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                district = options3Items.get(options1).get(options2).get(options3);
                String tx = province + city + district;
                tv_area_register.setText(tx);
            }
        }).setTitleText("")//标题文字
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(getResources().getColor(R.color.black1))//设置选中项的颜色
                .setContentTextSize(18)//设置选项的文字大小
                .setCancelColor(getResources().getColor(R.color.black2))
                .setSubmitColor(getResources().getColor(R.color.orange))
                .setSelectOptions(Options1, Options2, Options3)  //设置默认选中项
                .setBackgroundId(getResources().getColor(R.color.transparent)) //设置外部遮罩颜色
                .setOutSideCancelable(false)//是否点击边缘使之消失
                .build();
        // The three lists must line up index by index; initJsonData keeps them aligned by adding
        // an empty area for any city that has none.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                StatusBarUtil.setColor(NewRegisterActivity.this, getResources().getColor(R.color.orange), 0);
            }
        });
    }

    /**
     * Reads province_data.json and flattens each province's cities and areas into options2Items
     * and options3Items, so that the city at index c of province i has its area list at
     * options3Items.get(i).get(c).
     */
    private void initJsonData() {
        String JsonData = JsonFileReader.getJson(this, "province_data.json");
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList); //添加该省所有地区数据
            }
            options2Items.add(CityList);  //添加城市数据
            options3Items.add(Province_AreaList); //添加地区数据
        }
    }

    /**
     * Converts the JSON array one element at a time; if parsing throws, the exception is logged
     * and the beans read so far are returned, so bad input gives a shorter or empty list rather
     * than an error.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Opens a bottom wheel with two fixed labels and passes the current workLevel as the
     * preselected value; the chosen label is stored and shown, and registerApply reads it back
     * from the text view.
     */
    private void Level() {
        seletelist.clear();
        seletelist.add("组长");
        seletelist.add("组员");
        BaseConstants.alertBottomWheelOption(this, seletelist, workLevel, new BaseConstants.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                workLevel = seletelist.get(postion);
                tv_level_register.setText(workLevel);
            }
        });
    }

    private void gotoregister() {
        // Checks run in order and stop at the first failure with a toast: name, phone, phone
        // format, code, ID number, ID validity, then the three photos. Unit name, area, level and
        // contact phone are not checked and can be sent empty.
        if (et_name_register.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputname));
            et_name_register.requestFocus();
            return;
        }
        if (et_phone_register.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputphone));
            et_phone_register.requestFocus();
            return;
        }
        if (!RegexUtils.isMobileSimple(et_phone_register.getText().toString().trim())) {
            CustomToast.show(getResources().getString(R.string.inputphone_correct));
            return;
        }
        if (et_code_register.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputCode));
            et_code_register.requestFocus();
            return;
        }
        if (et_idcard_register.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputidcard));
            et_idcard_register.requestFocus();
            return;
        }
        String idCard = et_idcard_register.getText().toString().trim();
        // validate_effective returns the input unchanged when the ID number passes; any other
        // return value is treated as an error message and shown as it is.
        String validate_effective = IDCardValidate.validate_effective(idCard);
        if (idCard.equals(validate_effective)) {
        } else {
            CustomToast.show(validate_effective);
            return;
        }

        // A slot counts as filled only when both its compressed file and its decoded bitmap are
        // present; comImg leaves the bitmap null when decoding fails.
        if (idCardFrontFile == null || idCardFrontBitmap == null) {
            CustomToast.show(getResources().getString(R.string.upload_zm));
            return;
        }

        if (idCardBackFile == null || idCardBackBitmap == null) {
            CustomToast.show(getResources().getString(R.string.upload_fm));
            return;
        }

        if (certificateFile == null || certificateBitmap == null) {
            CustomToast.show(getResources().getString(R.string.upload_dgz));
            return;
        }

        // Submission runs as a chain: the ID front is uploaded, its success uploads the ID back,
        // then the certificate, and only then is registerApply called. Any failed step ends the chain,
        // and pressing submit again re-uploads all three images from the start.
        uploadIdCardFront(idCardFrontFile);
    }

    /**
     * Runs on the thread that created the activity, so the Timer thread never touches views
     * directly; msg.what carries the seconds left, and 0 restores the button's text, background
     * and clickability.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int second = msg.what;
            if (second > 0) {
                tv_reg_yzm.setText(second + " 秒");
            } else {
                tv_reg_yzm.setText("获取验证码");
                tv_reg_yzm.setBackgroundResource(R.drawable.btn_bg_orange);
                tv_reg_yzm.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops any running countdown and restores the button; timer is still null if no countdown has
     * started.
     */
    private void cancleTimer() {
        if (timer != null) {
            timer.cancel();
        }
        tv_reg_yzm.setText("获取验证码");
        tv_reg_yzm.setBackgroundResource(R.drawable.btn_bg_orange);
        tv_reg_yzm.setClickable(true);
    }

    /**
     * Schedules a tick at once and then every 1000 ms. With count at 60 the task posts 60, 59 and
     * so on down to 0, which is 61 messages over 60 seconds; on the next tick count is -1 and the
     * timer cancels itself.
     */
    public void startCount() {
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count < 0) {
                    timer.cancel();
                } else {
                    Message msg = new Message();
                    msg.what = count;
                    handler.sendMessage(msg);
                    count--;
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so that no further ticks are scheduled, then recycles each decoded
        // bitmap that exists and has not been recycled yet.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (idCardFrontBitmap != null && !idCardFrontBitmap.isRecycled()) {
            idCardFrontBitmap.recycle();
        }
        if (idCardBackBitmap != null && !idCardBackBitmap.isRecycled()) {
            idCardBackBitmap.recycle();
        }
        if (certificateBitmap != null && !certificateBitmap.isRecycled()) {
            certificateBitmap.recycle();
        }
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker leaves the slots unchanged.
        if (resultCode == RESULT_OK) {
            // All three codes take the same path; the image is routed by the type field that was
            // set when the slot was tapped.
            switch (requestCode) {
                case REQUEST_CAMERA_CODE_zm://可以多选，也可以返回单选
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list);
                    break;
                case REQUEST_CAMERA_CODE_fm://可以多选，也可以返回单选
                    ArrayList<String> list2 = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list2);
                    break;
                case REQUEST_CAMERA_CODE_dgz://可以多选，也可以返回单选
                    ArrayList<String> list3 = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list3);
                    break;
            }
        }
    }

    /**
     * The picker runs in single-select mode, so only the first returned path is used.
     */
    private void loadimagePaths(ArrayList<String> paths) {
        comImg(paths.get(0));
    }

    //    图片转换并压缩
    private void comImg(final String path) {
        // An IOException from compressImg skips the assignment, so the slot keeps its earlier file
        // and bitmap, and only the stack trace is logged.
        try {
            // The picked file is compressed first and the bitmap is decoded from the compressed
            // copy, if there is one. The result replaces whatever the slot held before.
            if (type.equals("zm")) {
                idCardFrontFile = FileUtils.compressImg(new File(path));
                // decodeFile returns null for an image it cannot read, which leaves the slot
                // incomplete and triggers the toast below.
                idCardFrontBitmap = idCardFrontFile == null ? null : BitmapFactory.decodeFile(idCardFrontFile.getAbsolutePath());
                if (idCardFrontFile == null || idCardFrontBitmap == null) {
                    CustomToast.show("图片不存在，请选择其他图片！");
                } else {
                    iv_idcard_zm.setImageBitmap(idCardFrontBitmap);
                }
            } else if (type.equals("fm")) {
                idCardBackFile = FileUtils.compressImg(new File(path));
                idCardBackBitmap = idCardBackFile == null ? null : BitmapFactory.decodeFile(idCardBackFile.getAbsolutePath());
                if (idCardBackFile == null || idCardBackBitmap == null) {
                    CustomToast.show("图片不存在，请选择其他图片！");
                } else {
                    iv_idcard_fm.setImageBitmap(idCardBackBitmap);
                }
            } else if (type.equals("dgz")) {
                certificateFile = FileUtils.compressImg(new File(path));
                certificateBitmap = certificateFile == null ? null : BitmapFactory.decodeFile(certificateFile.getAbsolutePath());
                if (certificateFile == null || certificateBitmap == null) {
                    CustomToast.show("图片不存在，请选择其他图片！");
                } else {
                    iv_electrician_certificate.setImageBitmap(certificateBitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //    文件上传
    private void uploadIdCardFront(File file) {
        // Posts the file as the multipart field "file"; the loading dialog stays up until one of
        // the callbacks runs.
        getlDialog().show();
        PostRequest<DataResult<ImageInfo>> post = OkGo.<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file", file);
        post.execute(new JsonCallback<DataResult<ImageInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // Moves on only for code 200 with a data body: the id is stored and the back image
                // is uploaded next. A 200 without data ends the chain with no message.
                if (response.body().getErrorCode() == 200) {
                    if (response.body().getData() != null) {
                        idCardImgA = response.body().getData().getId();
                        uploadIdCardBack(idCardBackFile);
                    }
                } else {
                    // A non-200 code shows the server's message and stops the chain; the next
                    // submit starts again from the front image.
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                CustomToast.show(getString(R.string.upload_fail));
            }
        });
    }

    /**
     * Second step of the submit chain, in the same form as uploadIdCardFront; success stores
     * idCardImgB and starts the certificate upload.
     */
    private void uploadIdCardBack(File file) {
        getlDialog().show();
        PostRequest<DataResult<ImageInfo>> post = OkGo.<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file", file);
        post.execute(new JsonCallback<DataResult<ImageInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    if (response.body().getData() != null) {
                        idCardImgB = response.body().getData().getId();
                        uploadCertificate(certificateFile);
                    }
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                CustomToast.show(getString(R.string.upload_fail));
            }
        });
    }

    /**
     * Last upload step; success stores electrImg and then calls registerApply, so the registration
     * goes out with the three ids just returned.
     */
    private void uploadCertificate(File file) {
        getlDialog().show();
        PostRequest<DataResult<ImageInfo>> post = OkGo.<DataResult<ImageInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.Upload))
                .params("file", file);
        post.execute(new JsonCallback<DataResult<ImageInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    if (response.body().getData() != null) {
                        electrImg = response.body().getData().getId();
                        registerApply();
                    }
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ImageInfo>> response) {
                getlDialog().dismiss();
                CustomToast.show(getString(R.string.upload_fail));
            }
        });
    }

    //获取验证码接口
    public void getMobileMsg() {
        // Requests an SMS code for the trimmed phone number with type "1". On code 200 the
        // countdown starts; otherwise cancleTimer enables the button again so the user can retry.
        getlDialog().show();
        PostRequest<DataResult<CodeInfo>> post = OkGo.<DataResult<CodeInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getMobileMsg))
                .params("phone", et_phone_register.getText().toString().trim())
                .params("type", "1");
        post.execute(new JsonCallback<DataResult<CodeInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<CodeInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    startCount();
                    tv_reg_yzm.setBackgroundResource(R.drawable.btn_bg_orange);
                    // Kept unclickable here because the handler enables it again when the
                    // countdown reaches 0.
                    tv_reg_yzm.setClickable(false);
                } else {
                    cancleTimer();
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<CodeInfo>> response) {
                getlDialog().dismiss();
                // On a transport error the timer is cancelled and the button restored before the
                // error is shown.
                cancleTimer();
                showError();
            }
        });
    }

    //注册接口
    public void registerApply() {
        // Sends the form fields, the three upload ids, the concatenated area text and the level
        // label in one post. Code 200 shows a success toast and finishes the activity; any other
        // code shows the server message and leaves the user on the form.
        getlDialog().show();
        PostRequest<DataResult> post = OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.registerApply))
                .params("phone", et_phone_register.getText().toString().trim())
                .params("code", et_code_register.getText().toString().trim())
                .params("realName", et_name_register.getText().toString().trim())
                .params("idCardNo", et_idcard_register.getText().toString().trim())
                .params("idCardImgA", idCardImgA)
                .params("idCardImgB", idCardImgB)
                .params("electrImg", electrImg)
                .params("workCompanyName", et_unitname_register.getText().toString().trim())
                .params("hopeManagerArea", tv_area_register.getText().toString().trim())
                .params("workLevel", tv_level_register.getText().toString().trim())
                .params("tel", et_contactphone_register.getText().toString().trim());
        post.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    CustomToast.show(getResources().getString(R.string.register_success));
                    finish();
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }
}
