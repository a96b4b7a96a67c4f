/*
 * Handles account and password login, plus the press-back-twice gesture to exit. Login checks both
 * fields, then posts the account, the password and the JPush registration id. On success it saves
 * the account, and saves the password only when remember is checked. It then uses the returned
 * token to fetch the user's profile, copies both tokens onto it and stores it as JSON under
 * "LoginInfo", before MainActivity opens and this screen finishes. Two links open the
 * forgot-password and registration screens.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.AppManager;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.UserInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_account;
    private EditText et_password;
    private CheckBox cb_dl_remmember;
    private TextView tv_dl_forget;
    private Button btn_login;
    private TextView tv_register;

    /**
     * token and memberToken hold the login reply's values until getUserInfo completes. token is
     * sent to fetch the profile, and both are written onto the stored profile.
     */
    private String token = "";
    private String memberToken = "";
    /**
     * Time of the last back press that only showed the hint. It starts at 0, so the first press
     * always just shows the hint.
     */
    private long secondTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
    }

    private void initView() {
        setTitle(getResources().getString(R.string.login));
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_dl_remmember = (CheckBox) findViewById(R.id.cb_dl_remmember);
        tv_dl_forget = (TextView) findViewById(R.id.tv_dl_forget);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_dl_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_dl_forget.getPaint().setAntiAlias(true);


        // Prefills the fields from what the last successful login saved. The password is empty
        // unless remember was checked at that login.
        et_account.setText(PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "account", ""));
        et_password.setText(PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "account_passage", ""));
    }

    private void setListener() {
        tv_dl_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login: {
                loginByPwd();
            }
            break;
            case R.id.tv_dl_forget: {
                intent = new Intent(this, ChangePassWordActivity.class);
                intent.putExtra("type", "forgetpassword");
                startActivity(intent);
            }
            break;
            case R.id.tv_register: {
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    private void loginByPwd() {
        // Both fields must be non-blank after trimming. The first empty field gets a toast and
        // focus, and no request is sent.
        if (et_account.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputaccount));
            et_account.requestFocus();
            return;
        }

        if (et_password.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputPwd));
            et_password.requestFocus();
            return;
        }

        login();
    }


    public void login() {
        getlDialog().show();
        // The values are trimmed here in the same way as when they are saved below, so the
        // prefilled and sent credentials agree.
        OkGo.<DataResult<UserInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.loginByPwd))
                .params("account", et_account.getText().toString().trim())
                .params("password", et_password.getText().toString().trim())
                .params("cid", JPushInterface.getRegistrationID(this))
                .execute(new JsonCallback<DataResult<UserInfo>>() {

                    @Override
                    public void onSuccess(Response<DataResult<UserInfo>> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                UserInfo data = response.body().getData();
                                // Set to false on every successful login, before the profile
                                // request is made.
                                PreferencesUtils.putBoolean(LoginActivity.this, "isloginout", false);
                                //记住密码
                                PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "account", et_account.getText().toString().trim());
                                // Unchecking remember overwrites any stored password with an empty
                                // string rather than leaving the old one in place.
                                if (cb_dl_remmember.isChecked()) {
                                    PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "account_passage", et_password.getText().toString().trim());
                                } else {
                                    PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "account_passage", "");
                                }

                                memberToken = data.getMemberToken();
                                token = data.getToken();
                                // A second request follows. The screen does not change until this
                                // request also succeeds.
                                getUserInfo();
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<UserInfo>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        getlDialog().show();
        OkGo.<DataResult<UserInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getUserInfo))
                .params("token", token)
                .execute(new JsonCallback<DataResult<UserInfo>>() {

                    @Override
                    public void onSuccess(Response<DataResult<UserInfo>> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // Any non-200 code shows the server message. A 200 reply with no data
                        // shows nothing and the user stays on this screen.
                        if (response.body().getErrorCode() == 200) {
                            getlDialog().dismiss();
                            if (response.body().getData() != null) {
                                UserInfo data = response.body().getData();
                                // The tokens from the login reply are set on the profile so that
                                // the stored record carries both.
                                data.setToken(token);
                                data.setMemberToken(memberToken);

                                PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", new Gson().toJson(data));

                                CustomToast.show("登录成功");
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Resets the shared index to 0 as MainActivity is started.
                                BaseConstants.index=0;
                                finish();
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<UserInfo>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果两次按键时间间隔大于2秒，则不退出
            if (System.currentTimeMillis() - secondTime > 2000) {
                //弹出提示，可以有多种方式
                secondTime = System.currentTimeMillis();
                CustomToast.show(getResources().getString(R.string.Logout));
            } else {
                // 如果两次按键时间间隔在2秒内，则退出应用
                finish();
                AppManager.getAppManager().exitApp();
            }
            // The back key is always consumed here, so the default back behaviour never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
