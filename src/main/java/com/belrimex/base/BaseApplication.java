/*
 * Sets up the process: the static block installs SmartRefreshLayout's default header and footer,
 * and onCreate records the singleton, starts JPush, configures Universal Image Loader and
 * Crasheye, then registers a receiver for the app's push broadcast. That receiver parses the JSON
 * in the "msg" extra as JpushInfo and, when a screen is open and a user token exists, shows two
 * specific messages as a toast and any other as a modal dialog on AppManager's last activity. The
 * receiver is registered on the application and never unregistered, so it lives as long as the
 * process.
 */
package com.belrimex.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.bean.JpushInfo;
import com.belrimex.chargingOperation.R;
import com.belrimex.util.CustomToast;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.xsj.crasheye.Crasheye;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();
    static {

        // Runs once at class load, before any SmartRefreshLayout is built, so every refresh layout
        // gets these defaults unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Colors are passed as background first, then text.
                layout.setPrimaryColorsId(R.color.bg_default, R.color.black1);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });//设置全局默认Header创建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.bg_default, R.color.black1);//全局设置主题颜色
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });//设置全局默认Footer创建器
    }
    private boolean isshow=false;
    AlertDialog pushDialog;
    private Activity activity;//当前显示的acitvity
    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first instance that reaches onCreate.
        if (instance == null) {
            instance = this;
        }

        // Debug logging stays on for every build.
        JPushInterface.setDebugMode(true);//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);//初始化jiguang推送
        initImageLoader(getApplicationContext());
        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
        // Called last, so push and image loading are already initialized when the first broadcast
        // arrives.
        setBroadCast();
    }
    public void setBroadCast(){
        IntentFilter mIntentFilter = new IntentFilter();
        // Only broadcasts with this exact action reach mReceiver; the sender must put the payload
        // JSON in the "msg" extra.
        mIntentFilter.addAction("Jpush_com_belrimex_chargingOperation");
        registerReceiver(mReceiver, mIntentFilter);
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String pushJson = intent.getStringExtra("msg");
            // Without an open screen there is no Activity to host the dialog, so the message is
            // dropped.
            if(AppManager.getAppManager().getActivity()!=null&&AppManager.getAppManager().getActivity().size()!=0){ //当前有显示的界面才弹出对话框
                try {
                    Gson gson = new Gson();
                    JpushInfo pushInfo = gson.fromJson(pushJson, JpushInfo.class);
                    // A missing user, malformed JSON or a null message throws here or below and
                    // lands in the catch.
                    String userToken = LocalData.getInstance().getUserInfo().getToken();
                    if (pushInfo!=null && userToken!=null && !"".equals(userToken)){
                        activity = AppManager.getAppManager().getLastActivity();//获取当前显示的界面
                        // These two messages are compared literally and shown as a brief toast;
                        // any other text gets the dialog.
                        if (pushInfo.getMsg().equals("开始充电") || pushInfo.getMsg().equals("自动充满电")) {
                            CustomToast.show(pushInfo.getMsg());
                        } else {
                            if (!isshow) {
                                isshow = true;
                                customDialog(activity,pushInfo.getMsg());
                            }
                        }
                    }
                }catch (Exception e){
                    // On any failure the notification whose id is in the "notificationId" extra is
                    // removed, 0 if the extra is absent.
                    JPushInterface.clearNotificationById(context,intent.getIntExtra("notificationId",0));
                }
            }
        }
    };
    private void customDialog(Activity activity,String msg) {
        // A dialog still showing is dismissed first, so only the newest message stays on screen.
        if (pushDialog!=null && pushDialog.isShowing()){
            pushDialog.dismiss();
        }
        pushDialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_tips1, null);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content_tips);
        tv_content.setText(msg);
        TextView tv_submit = (TextView) dialogView.findViewById(R.id.tv_submit_tips);
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pushDialog.dismiss();
            }
        });
        // The content view is replaced after show because AlertDialog installs its own content
        // when shown; not cancelable, so only the submit button closes it, and the transparent
        // background lets the custom layout's own shape show.
        pushDialog.show();
        pushDialog.setCancelable(false);
        pushDialog.getWindow().setContentView(dialogView);
        pushDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        isshow = false;
    }


    //单例模式中获取唯一的BaseApplication实例
    public static BaseApplication getInstance() {
        // Normally returns the instance stored by onCreate.
        if(instance == null) {
            instance = new BaseApplication();

        }
        return instance;
    }


    public static void initImageLoader( Context context) {
        String cachePath=BaseConstants.CACHE_IMG_TEMP_PATH;
        // The cache directory is created first because UnlimitedDiskCache writes files into it.
        File file =new File(cachePath);
        if(!file.exists()){
            file.mkdirs();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .cacheOnDisk(true) // 开启硬盘缓存
                .build();
        // Decoded images are held at most 720x1280 in memory, two loader threads run below normal
        // priority, and LIFO ordering loads the most recently requested images first, such as the
        // rows currently on screen.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(720, 1280)// 当图片保存在内存的时候，最大的宽度和高度,当内存使用这个值处理
                .threadPoolSize(2)// 设置并发线程最大数量
                .threadPriority(Thread.NORM_PRIORITY - 2)// 线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序
                .denyCacheImageMultipleSizesInMemory()// 不在内存缓存中保存同一张图像的多个尺寸
                .memoryCache(null)
                .memoryCacheSize(50 * 1024 * 1024)
                .memoryCacheSizePercentage(13)// 内存缓存占应用程序的可用内存的百分比
                .diskCache(new UnlimitedDiskCache(file))// 设置磁盘缓存
                .diskCacheSize(80 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .writeDebugLogs(); // 开启debug模式
        // Must run before any displayImage call, including BaseActivity's helpers; onCreate does
        // this at startup.
        ImageLoader.getInstance().init(builder.build());
    }

}
