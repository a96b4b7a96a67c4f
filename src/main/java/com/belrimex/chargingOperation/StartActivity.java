/*
 * Acts as the launch screen: it checks the network, asks the server for a newer app version and
 * then routes to the guide, login or main screen. Each resume with a network posts, after 1 s, the
 * update check and a countdown on startHandle. When the countdown runs out it calls ChooseStart.
 * An available update arrives as message 0 on handler, which cancels the countdown and shows the
 * update dialog, where a forced update hides the cancel option. Without a network a dialog offers
 * the wireless settings instead, and no countdown runs.
 */
package com.belrimex.chargingOperation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.bean.AppVerionInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.PreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class StartActivity extends BaseActivity {

    /**
     * These are static, so all instances share them. They are filled from the update response
     * before message 0 is sent and read by customDialog. isForce "1" hides cancel and "0" shows
     * it.
     */
    private static String updateUrl = "", updateContent = "", isForce = "0";

    /**
     * Carries the delayed update check and the countdown. onPause clears every callback on it.
     */
    private Handler startHandle = new Handler();

    /**
     * countdown is posted at once: 3→2, then after 1 s 2→1, after another 1 s 1→0 and ChooseStart runs.
     * That is about 2 s after posting and 3 s after onResume.
     */
    private int time = 3;
    //跳转倒计时
    private Runnable countdown = new Runnable() {
        public void run() {
            time--;
            if (time > 0) {
                startHandle.postDelayed(this, 1000);
            } else {
                ChooseStart();
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0, an available update, is handled. The countdown is cancelled so the
            // app waits on the dialog. Message 1 is ignored and the countdown continues.
            // A screen already finished by the countdown shows no dialog.
            if (msg.what == 0 && !isFinishing()) {
                startHandle.removeCallbacks(countdown);
                customDialog(updateContent);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Permissions are only requested here, and nothing runs when they are granted.
        requestLocationPermissions(new CheckPermListener() {
            @Override
            public void superREADPermission() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a network no countdown starts. The dialog offers wireless settings, and the next
        // onResume checks the network again.
        if (!NetworkUtils.isNetworkAvailable()) {
            customDialog_NoNetWork(getResources().getString(R.string.NoNetwork));
        } else {
            // After 1 s the update check is sent and the countdown starts together. The app
            // therefore moves on unless message 0 arrives before the countdown ends.
            startHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdate(StartActivity.this);
                    startHandle.post(countdown);
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown; the next resume starts it again.
        startHandle.removeCallbacksAndMessages(null);
    }

    private void ChooseStart() {
        Intent intent = new Intent();
        // A missing isfirstopensoft flag counts as true, so a fresh install goes to the guide
        // page.
        if (PreferencesUtils.getBoolean(StartActivity.this, "isfirstopensoft", true)) {
            intent = new Intent(StartActivity.this, NewGuidePageActivity.class);
        } else {
            // No stored LoginInfo in the account preferences leads to the login screen. Otherwise
            // the main screen opens.
            if (PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", null) == null) {
                intent.setClass(StartActivity.this, LoginActivity.class);
            } else {
                intent.setClass(StartActivity.this, MainActivity.class);
                //从推送通知打开，需要启动main page
                if (getIntent().hasExtra("type")) {
                    // A type extra of any value in the launching intent is passed on as "push".
                    intent.putExtra("type", "push");
                }
            }
        }
        startActivity(intent);
        // Finishing removes the launch screen from the back stack, so back does not return to it.
        finish();
    }

    /**
     * 检测APP更新
     */
    public void checkUpdate(final Context context) {
        OkGo.<DataResult<AppVerionInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.AppVerion))
                .params("deviceType", "1")
                .execute(new JsonCallback<DataResult<AppVerionInfo>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<DataResult<AppVerionInfo>> response) {
                        // Null data sends no message, so the countdown carries on.
                        if (response.body().getData() != null) {
                            AppVerionInfo info = response.body().getData();
                            PackageInfo pi = null;
                            try {
                                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                // The server version is parsed as a number and compared with
                                // versionCode. For example, "12" against 11 sends message 0 and
                                // "11" sends message 1. A non-numeric version throws, is caught
                                // and sends nothing.
                                if (Double.valueOf(info.getVersion()) > pi.versionCode) {
                                    updateUrl = info.getUrl();
                                    updateContent = info.getInfo();
                                    isForce = info.getIsFlag();
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<AppVerionInfo>> response) {
                        // On a failed request the error is shown, but the countdown still routes
                        // onward.
                        showError();
                    }
                });
    }

    /**
     * Confirm dismisses the dialog and opens updateUrl without calling ChooseStart, so the launch
     * screen stays. On return, onResume starts the check and the countdown again. Cancel, shown
     * only for non-forced updates, routes on as the countdown would have.
     */
    private void customDialog(String content) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);//自定义的布局的id
        TextView tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);//显示的内容
        tv_notice_content.setText(content);

        TextView tv_notice_cancel = (TextView) view.findViewById(R.id.tv_notice_cancel);//取消
        TextView tv_notice_confirm = (TextView) view.findViewById(R.id.tv_notice_confirm);//确定

        TextView tv_dialog_1 = (TextView) view.findViewById(R.id.tv_dialog_1);

        // Values other than "1" and "0" leave the layout's own visibility unchanged.
        if (isForce.equals("1")) {
            tv_dialog_1.setVisibility(View.INVISIBLE);
            tv_notice_cancel.setVisibility(View.GONE);
        } else if (isForce.equals("0")) {
            tv_notice_cancel.setVisibility(View.VISIBLE);
            tv_dialog_1.setVisibility(View.VISIBLE);
        }

        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (updateUrl != null && !updateUrl.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    startActivity(intent);
                } else {
                    CustomToast.show(getResources().getString(R.string.no_updateurl));
                }
            }
        });

        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ChooseStart();
            }
        });

        // The custom view is placed on the window after show(). Back presses and outside touches
        // cannot close the dialog.
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 背景透明
    }

    /**
     * Cancel only closes the dialog, which leaves the launch screen with no countdown running.
     * Confirm opens the wireless settings, and coming back runs the network check in onResume
     * again.
     */
    private void customDialog_NoNetWork(String content) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);//自定义的布局的id
        TextView tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);//显示的内容
        tv_notice_content.setText(content);

        TextView tv_notice_cancel = (TextView) view.findViewById(R.id.tv_notice_cancel);//取消
        TextView tv_notice_confirm = (TextView) view.findViewById(R.id.tv_notice_confirm);//确定

        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 背景透明
    }
}
