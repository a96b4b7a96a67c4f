/*
 * Base for the app's fragments, bundling shared helpers: lazy image loader options, a lazy loading
 * dialog, title setting, window dimming, toasts for server return codes, a login check on a stored
 * token, a jump to the login screen, and runtime permission requests. Subclasses supply load(),
 * which runs whenever the fragment's user-visible hint turns true, so paged fragments reload each
 * time they are shown. Permission requests report success through CheckPermListener and refusal
 * only as a toast.
 */
package com.belrimex.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.chargingOperation.LoginActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.util.CustomToast;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.permissionutil.PermissionListener;
import com.permissionutil.PermissionUtil;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Paging state for subclasses, starting at page 1 with 10 items per page; nothing in this
     * class changes it.
     */
    protected int page = 1;
    protected int pageSize = 10;
    /**
     * Mirrors the latest user-visible hint, set before onVisible or onInvisible runs.
     */
    protected boolean isVisible;
    private ImageLoader imageLoader;
    public DisplayImageOptions options;

    public DisplayImageOptions optionHead;
    protected LoadingDialog lDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Fragment", this.getClass().getSimpleName());
    }


    /**
     * Fetches the shared ImageLoader on first use and keeps that reference for later calls.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }


    /**
     * Built once and reused: scales images to exactly fit their view, caches in memory and on
     * disk, and decodes to RGB_565, two bytes per pixel with no alpha.
     */
    public DisplayImageOptions getImageLoaderOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    /**
     * For avatars: mr_tx shows while loading and when the URI is empty, with memory and disk
     * caching and RGB_565 decoding.
     */
    public DisplayImageOptions getImageLoaderHeadOptions() {
        if (optionHead == null) {
            optionHead = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.mr_tx)
                    .showImageForEmptyUri(R.drawable.mr_tx)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return optionHead;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load() runs on every true hint, not only the first, so swiping back to a page loads it
        // again.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 子类重写的方法
     */
    protected abstract void load();

    protected void onVisible() {
        load();
    }

    protected void onInvisible() {
    }

    /**
     * v must contain a TextView with id titlebar_connent; the title view is made visible in case
     * the layout hides it.
     */
    public void setTitle(View v, String title) {
        TextView textView = (TextView) v.findViewById(R.id.titlebar_connent);
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }


    /**
     * Only checks that a non-empty token is stored in the "token" preference file under key
     * "token"; it does not check the token is still valid.
     */
    protected boolean checkLogin() {
        if (PreferencesUtils.getStringPreferences(BaseConstants.SharedPreferences_token, BaseConstants.SharedPreferences_token, "").isEmpty())
            return false;
        return true;
    }

    //显示错误信息
    public void showError() {
        // Through the application, so a reply that fails after the fragment is gone still shows it.
        CustomToast.show(BaseApplication.getInstance().getString(R.string.msg_error));

    }

    /**
     * Sets the host window's alpha, for example 0.5f to dim behind a popup and 1f to restore;
     * needs an attached activity, and a null value fails when unboxed.
     */
    public void setAlpha(Float f) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = f;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Created on first call with the activity attached at that moment and reused afterwards.
     */
    public LoadingDialog getlDialog() {
        if (lDialog == null) {
            lDialog = new LoadingDialog(getActivity());
        }
        return lDialog;
    }

    /**
     * Maps a server return code to a localized toast; codes not listed show nothing. getString
     * needs the fragment attached.
     */
    public void TipReturnMethod(int ReturnCode) {
        switch (ReturnCode) {

            case -1:
                CustomToast.show(getString(R.string.OPEN_ERROR));
                break;

            //服务器繁忙
            case 10000:
                CustomToast.show(getString(R.string.SERVER_BUSY_ERROR));
                break;

            //遇到异常,上传失败
            case 10001:
                CustomToast.show(getString(R.string.UPLOAD_FAILURE_ERROR));
                break;

            //用户不存在
            case 10002:
                CustomToast.show(getString(R.string.USER_NOEXIST_ERROR));
                break;

            //现金余额不足
            case 10901:
                CustomToast.show(getString(R.string.CASH_NOT_ENOUGHT));
                break;
            //APP版本为空
            case 1005:
                CustomToast.show(getString(R.string.APP_VERSION_NULL));
                break;
            //参数缺失
            case 1006:
                CustomToast.show(getString(R.string.PARAMETER_MISSING));
                break;

            //KEYSTORE文件不正确
            case 20000:
                CustomToast.show(getString(R.string.KEYSTORE_NOT_RIGHT));
                break;
            //私钥错误
            case 20001:
                CustomToast.show(getString(R.string.PRIVATE_KEY_WRONG));
                break;
            //交易不存在
            case 20002:
                CustomToast.show(getString(R.string.TRAN_NOT_EXISTS));
                break;
            //Token错误
            case 20003:
                CustomToast.show(getString(R.string.TOKEN_IS_WRONG));
                break;
            //当前用户Token余额不足
            case 20004:
                CustomToast.show(getString(R.string.TOKEN_NOT_ENOUGH));
                break;
            //交易失败
            case 20005:
                CustomToast.show(getString(R.string.TRAN_FAIL));
                break;
            //密码错误
            case 20006:
                CustomToast.show(getString(R.string.PASSWORD_WRONG));
                break;
        }
    }

    /**
     * Same reflective step as BaseConstants.fitPopupWindowOverStatusBar, so popups can be laid out
     * over the whole screen.
     */
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow) {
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
     * 跳转到登录页面
     */
    public void toLogin() {

        // The "isloginout" flag lets only the first call clear the stored login info and open
        // LoginActivity; later calls do nothing while the flag stays true.
        if (!PreferencesUtils.getBoolean(getActivity(), "isloginout", false)) {
            PreferencesUtils.putBoolean(getActivity(), "isloginout", true);
            PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, BaseConstants.SharedPreferences_LoginInfo, null);
            CustomToast.show("登录信息失效，请重新登录");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Asks for read storage access and calls the listener when it is granted; a denial or a
     * rationale request only shows Read_toast.
     */
    public void requestReadPermissions(final CheckPermListener listener) {
        //动态授权
        PermissionUtil mPermissionUtil = new PermissionUtil(getActivity());
        mPermissionUtil.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {

            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.superREADPermission();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                CustomToast.show(getResources().getString(R.string.Read_toast));
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {
                CustomToast.show(getResources().getString(R.string.Read_toast));
            }
        });
    }

    /**
     * Same flow for CALL_PHONE; success still calls superREADPermission, the interface's only
     * method.
     */
    public void requestCallPhonePermissions(final CheckPermListener listener) {
        //动态授权
        PermissionUtil mPermissionUtil = new PermissionUtil(getActivity());
        mPermissionUtil.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, new PermissionListener() {

            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.superREADPermission();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                CustomToast.show(getResources().getString(R.string.CallPhone_toast));
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {
                CustomToast.show(getResources().getString(R.string.CallPhone_toast));
            }
        });
    }

    public void requestLocationPermissions(final CheckPermListener listener) {
        //动态授权
        PermissionUtil mPermissionUtil = new PermissionUtil(getActivity());
        // Coarse and fine location are requested together in one call.
        mPermissionUtil.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionListener() {

            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.superREADPermission();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                CustomToast.show(getResources().getString(R.string.Location_toast));
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {
                CustomToast.show(getResources().getString(R.string.Location_toast));
            }
        });
    }


    /**
     * Single success callback shared by the read, call and location requests.
     */
    public interface CheckPermListener {
        /**
         * 已授权
         */
        void superREADPermission();
    }
}
