/*
 * Shared base for the app's screens: each subclass registers itself with AppManager on create and
 * is removed on destroy, gets a tinted status bar, and inherits helpers for the common title bar,
 * lazily built image options and loading dialog, a click debounce, return-code toasts and runtime
 * permission requests. The title-bar helpers look up fixed view ids, so they only work after the
 * subclass has set a layout containing them. Each permission helper routes a grant to
 * CheckPermListener.superREADPermission and any denial to a toast, so callers put the guarded work
 * in that callback.
 */
package com.belrimex.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.chargingOperation.CaptureActivity;
import com.belrimex.chargingOperation.ImagePageActivity;
import com.belrimex.chargingOperation.LoginActivity;
import com.belrimex.chargingOperation.NewGuidePageActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.StartActivity;
import com.belrimex.util.CustomToast;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.FlexibleRoundedBitmapDisplayer;
import com.belrimex.view.LoadingDialog;
import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.permissionutil.PermissionListener;
import com.permissionutil.PermissionUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Paging state for subclasses' list requests, starting at page 1 with 10 items per page.
	 */
	protected int page = 1;
	protected int pageSize = 10;
	public DisplayImageOptions options,optionHead;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected LoadingDialog lDialog;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private long lastClickTime = 0;
	/**
	 * Debounce window in milliseconds used by noDoubleClick.
	 */
	public final int MIN_CLICK_DELAY_TIME = 800;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before super.onCreate so the no-title feature is set before any content is
        // installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d("Activity",this.getClass().getSimpleName());
        // Adds this instance to AppManager's list; onDestroy removes it again, so the two calls
        // must stay paired.
        AppManager.getAppManager().addActivity(this);
        setStatusBar();
    }

    protected void setStatusBar(){

        StatusBarUtil.setDarkMode(this);
		// Start, scanner, guide and image-viewer screens get a transparent bar that lets their
		// content draw underneath; every other screen gets the orange color.
		if(this instanceof StartActivity || this instanceof CaptureActivity
				|| this instanceof NewGuidePageActivity || this instanceof ImagePageActivity){
            StatusBarUtil.setColor(this,getResources().getColor(R.color.transparent),0);
            StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
		}else{
            StatusBarUtil.setColor(this,getResources().getColor(R.color.orange),0);
		}
    }
	/**
	 * Re-fetches the singleton if the field has been cleared.
	 */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		return imageLoader;
	}
	/**
	 * Built on first call and cached in options: scales to the exact view size, caches in memory
	 * and on disk, and decodes as RGB_565 (2 bytes per pixel, no alpha).
	 */
	public DisplayImageOptions getImageLoaderOptions(){
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.build();// 构建完成

		}
		return options;
	}
	/**
	 * Avatar variant showing the mr_tx drawable while loading and for an empty uri; cached in
	 * optionHead after the first call.
	 */
	public DisplayImageOptions getImageLoaderHeadOptions(){
		if (optionHead == null) {
			optionHead = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.mr_tx)//设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.mr_tx)//设置图片Uri为空或是错误的时候显示的图片
			        .cacheInMemory()
			        .cacheOnDisc()
			        .bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return optionHead;
	}
	private boolean instanceStateSaved;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		instanceStateSaved = true;
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removes this activity from AppManager's list so it is no longer picked as the current
		// screen for push dialogs.
		AppManager.getAppManager().finishActivity(this);
	}
	
	@Override
	public void finish() {
		super.finish();

		// Every finish, including the title-bar back button, plays the activity_in/activity_out
		// transition; it is set after super.finish().
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
	public void showError(){
		CustomToast.show(getString(R.string.msg_error));
	}
	/**
	 * Static so code outside activities can read the stored token; returns "" when none is saved.
	 */
	public static String getToken(){
		return PreferencesUtils.getStringPreferences("token","token","");
	}
	public void toLogin(){
		// The isloginout flag makes several failing requests open LoginActivity only once; it
		// stays true until other code clears it, and the saved LoginInfo is wiped before the
		// redirect.
		boolean isLoginOut=PreferencesUtils.getBoolean(this, "isloginout",false);
		if(!isLoginOut){
			PreferencesUtils.putBoolean(this, "isloginout", true);
			PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"LoginInfo", null);
			CustomToast.show("登录信息失效，请重新登录");
			startActivity(new Intent(BaseActivity.this, LoginActivity.class));
		}
	}
	public void setTitle(String conntent){
		// Needs titlebar_connent in the current layout; without it findViewById returns null and
		// setText throws.
		TextView contentView=(TextView) findViewById(R.id.titlebar_connent);
		contentView.setText(conntent);
		contentView.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the back arrow and wires it to finish, so the exit transition applies.
	 */
	public void setBack(){
		ImageView imgBack=(ImageView) findViewById(R.id.titlebar_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void setRight(String text,View.OnClickListener listener){
		TextView view=(TextView)findViewById(R.id.titlebar_right);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(listener);
	}

	public void setAlpha(Float f){
		// Sets whole-window opacity from 0 (transparent) to 1 (opaque), e.g. 0.5f to dim behind a
		// popup; the Float is unboxed, so null throws.
		WindowManager.LayoutParams params = getWindow().getAttributes();  
	    params.alpha = f;  
	    getWindow().setAttributes(params);  
	}
	public LoadingDialog getlDialog() {
		// One LoadingDialog per activity, created on first request and reused afterwards.
		if(lDialog==null){
			lDialog=new LoadingDialog(this);
		}
		return lDialog;
	}
	/**
	 * 是否双击
	 */
	public boolean noDoubleClick(){
		// Example: clicks at 1000 ms and 1500 ms differ by 500, not above 800, so the second
		// returns false and lastClickTime stays 1000; a click at 1900 differs by 900, returns true
		// and stores 1900. The first click always passes because lastClickTime starts at 0.
		long current = Calendar.getInstance().getTimeInMillis();
		if(current - lastClickTime>MIN_CLICK_DELAY_TIME){
			lastClickTime = current;
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 使PopupWindow布局覆盖系统状态栏
	 */
	public void fitPopupWindowOverStatusBar (PopupWindow mPopupWindow) {
		// Sets PopupWindow's private mLayoutInScreen by reflection so the popup is laid out
		// against the whole screen, status bar included; if the field is absent the exception is
		// only printed and the popup keeps its default layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(mPopupWindow, true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	public void TipReturnMethod(int returncode){
		// Maps server return codes to localized toasts; a code not listed shows nothing, so
		// callers must handle other codes themselves.
		switch (returncode) {
			case -1://打开异常
				CustomToast.show(getString(R.string.OPEN_ERROR));
				break;
			case 10000:
				CustomToast.show(getString(R.string.SERVER_BUSY_ERROR));
				break;
			case 10001:
				CustomToast.show(getString(R.string.UPLOAD_FAILURE_ERROR));
				break;
			case 10002:
				CustomToast.show(getString(R.string.USER_NOEXIST_ERROR));
				break;
			case 1005:
				CustomToast.show(getString(R.string.APP_VERSION_NULL));
				break;
			case 1006:
				CustomToast.show(getString(R.string.PARAMETER_MISSING));
				break;
			case 10901:
				CustomToast.show(getString(R.string.CASH_NOT_ENOUGHT));
				break;
			case 20000:
				CustomToast.show(getString(R.string.KEYSTORE_NOT_RIGHT));
				break;
			case 20001:
				CustomToast.show(getString(R.string.PRIVATE_KEY_WRONG));
				break;
			case 20002:
				CustomToast.show(getString(R.string.TRAN_NOT_EXISTS));
				break;
			case 20003:
				CustomToast.show(getString(R.string.TOKEN_IS_WRONG));
				break;
			case 20004:
				CustomToast.show(getString(R.string.TOKEN_NOT_ENOUGH));
				break;
			case 20005:
				CustomToast.show(getString(R.string.TRAN_FAIL));
				break;
			case 20006:
				CustomToast.show(getString(R.string.PASSWORD_WRONG));
				break;
		}
	}

	public void requestReadCameraPermissions(final CheckPermListener listener){
		// Camera and both storage permissions go in one request; on grant the listener runs if not
		// null, and both denial callbacks show the same ReadCamera_toast.
		String[] permissions={
				Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
		PermissionUtil permissionUtil=new PermissionUtil(this);
		permissionUtil.requestPermissions(permissions, new PermissionListener() {
			@Override
			public void onGranted() {
				if (listener!=null){
					listener.superREADPermission();
				}
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				CustomToast.show(getResources().getString(R.string.ReadCamera_toast));
			}

			@Override
			public void onShouldShowRationale(List<String> deniedPermissions) {
				CustomToast.show(getResources().getString(R.string.ReadCamera_toast));
			}
		});
	}
	public void requestReadPermissions(final CheckPermListener listener){
		// Same flow for read storage alone, with Read_toast on denial.
		String[] permissions={
				Manifest.permission.READ_EXTERNAL_STORAGE,
		};
		PermissionUtil permissionUtil=new PermissionUtil(this);
		permissionUtil.requestPermissions(permissions, new PermissionListener() {
			@Override
			public void onGranted() {
				if (listener!=null){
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
	public void requestLocationPermissions(final CheckPermListener listener){
		// Same flow for coarse and fine location, with Location_toast on denial.
		String[] permissions={
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
		};
		PermissionUtil permissionUtil=new PermissionUtil(this);
		permissionUtil.requestPermissions(permissions, new PermissionListener() {
			@Override
			public void onGranted() {
				if (listener!=null){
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
	 * Single grant callback shared by all three requesters, whatever permission was asked for.
	 */
	public interface CheckPermListener{
		void superREADPermission();
	}
	public void setRoundedImage(String imgUrl, int radius, int margin, int placeholderId, ImageView imageView){
		// Builds fresh options on each call so radius and margin can differ per image;
		// placeholderId covers loading, empty uri and failure, and FlexibleRoundedBitmapDisplayer
		// draws the rounding. Relies on initImageLoader having run.
		ImageLoader.getInstance().displayImage(
				imgUrl,
				imageView,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(placeholderId) // 设置图片下载期间显示的图片
						.showStubImage(placeholderId) //设置图片下载期间显示的图片
						.showImageForEmptyUri(placeholderId) // 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(placeholderId) // 设置图片加载或解码过程中发生错误显示的图片
						.imageScaleType(ImageScaleType.EXACTLY)
						.cacheInMemory()
						.cacheOnDisc()
						.displayer(new FlexibleRoundedBitmapDisplayer(radius,margin))
						.build());
	}
}
