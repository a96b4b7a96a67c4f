/*
 * Lets a user reset a forgotten password or change the current one with a phone verification code.
 * The mode is read once from the intent's "type" extra. In "forgetpassword" mode the phone field
 * is editable and checked; in the other mode it is locked and filled from the stored user, and
 * requests carry that user's token. Tapping the code label checks the phone and posts a code
 * request; on success a Timer counts down on a background thread while the Handler redraws the
 * label on the main thread and then re-enables it. The submit button checks the code and both
 * password fields, then posts to the reset or change endpoint and closes the screen on code 200.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.CodeInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Label that requests a verification code and also shows the countdown; its clickable state
     * stops repeated requests while one is pending or counting.
     */
    private TextView tv_change_yzm;
    private EditText  et_phone_change;


    private EditText et_code_change, et_newpassword, et_newpassword_again;

    private Button btn_change;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown. It is set to 60 in startCount and decremented by the timer
     * task on its background thread.
     */
    private int count;


    /**
     * Screen mode taken from the intent: the value "forgetpassword" selects the reset flow, and
     * any other value selects the change flow.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        type = getIntent().getStringExtra("type");
        initView();
        setListener();
    }


    private void initView() {
        setBack();
        tv_change_yzm = (TextView) findViewById(R.id.tv_change_yzm);
        btn_change = (Button) findViewById(R.id.btn_change);
        et_phone_change = (EditText) findViewById(R.id.et_phone_change);
        et_code_change = (EditText) findViewById(R.id.et_code_change);
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_newpassword_again = (EditText) findViewById(R.id.et_newpassword_again);
        // Change mode takes the phone from the stored user info and disables editing, so the code
        // request uses the account's own number.
        if (type.equals("forgetpassword")) {
            setTitle(getResources().getString(R.string.forgetPwd));
            et_phone_change.setEnabled(true);
        } else {
            setTitle(getResources().getString(R.string.ChangePassword));
            et_phone_change.setEnabled(false);
            et_phone_change.setText(LocalData.getInstance().getUserInfo().getPhone());
        }
    }

    private void setListener() {
        tv_change_yzm.setOnClickListener(this);
        btn_change.setOnClickListener(this);
    }


    /**
     * Created on the main thread, so messages sent from the timer thread are handled there and can
     * update the view. msg.what carries the seconds left: 60 down to 1 show as "N 秒", and 0
     * restores text, background and clickability.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                tv_change_yzm.setText(msg.what + " 秒");
            } else {
                tv_change_yzm.setText("获取验证码");
                tv_change_yzm.setBackgroundResource(R.drawable.btn_bg_orange);
                tv_change_yzm.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Stops any running countdown and puts the label back in its clickable starting state, so a
     * failed code request can be retried at once.
     */
    private void cancleTimer() {
        if (timer != null) {
            timer.cancel();
        }
        tv_change_yzm.setText("获取验证码");
        tv_change_yzm.setBackgroundResource(R.drawable.btn_bg_orange);
        tv_change_yzm.setClickable(true);

    }


    /**
     * Counts down from 60 once per second, posting each value to the handler.
     */
    public void startCount() {
        // With a 0 ms delay and a 1000 ms period, the task sends 60 at once and then one lower
        // value each second. After sending 0 it decrements to -1, and the next run cancels the
        // timer, about 61 seconds in all.
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (count < 0) {
                    timer.cancel();
                    return;
                }

                Message message = new Message();
                message.what = count;

                handler.sendMessage(message);
                count--;

            }
        };
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so the timer thread stops posting to the handler once the screen
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change: {
                gotoChange();
            }
            break;
            case R.id.tv_change_yzm: {

                // An empty or malformed number stops here before any request, and the label stays
                // clickable.
                if (et_phone_change.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputphone));
                    et_phone_change.requestFocus();
                    return;
                }

                if (!RegexUtils.isMobileSimple(et_phone_change.getText().toString().trim())) {
                    CustomToast.show(getResources().getString(R.string.inputphone_correct));
                    return;
                } else {
                    // Disabled before the request so repeated taps cannot send a second one;
                    // cancleTimer re-enables it if the request fails.
                    tv_change_yzm.setClickable(false);
                    // Reset mode sends type "2" with an empty token; change mode sends "3" with
                    // the stored user's token.
                    if (type.equals("forgetpassword")) {
                        getMobileMsg("2", "");
                    } else {
                        getMobileMsg("3", LocalData.getInstance().getUserInfo().getToken());
                    }

                }
            }
            break;

        }
    }

    /**
     * Checks run in screen order and stop at the first failure with a toast, focusing the field
     * where one applies. The phone is checked only in reset mode, because in change mode it is
     * filled and locked.
     */
    private void gotoChange() {
        if (type.equals("forgetpassword")) {
            if (et_phone_change.getText().toString().trim().length() == 0) {
                CustomToast.show(getResources().getString(R.string.inputphone));
                et_phone_change.requestFocus();
                return;
            }
            if (!RegexUtils.isMobileSimple(et_phone_change.getText().toString().trim())) {
                CustomToast.show(getResources().getString(R.string.inputphone_correct));
                return;
            }

        }

        if (et_code_change.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputCode));
            et_code_change.requestFocus();
            return;
        }

        if (et_newpassword.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.FillInThePassword));
            et_newpassword.requestFocus();
            return;
        }

        if (et_newpassword_again.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.ReconfirmPassword));
            et_newpassword_again.requestFocus();
            return;
        }

        // Both entries are compared after trimming, so entries that differ only by leading or
        // trailing spaces match, and the trimmed value is what gets sent.
        if (!et_newpassword_again.getText().toString().trim().equals(et_newpassword.getText().toString().trim())) {
            CustomToast.show(getResources().getString(R.string.PasswordMismatch));
            return;
        }

        if (type.equals("forgetpassword")) {
            forgetPwd();
        } else {
            changePwd();
        }

    }


    /**
     * Posts token, trimmed phone and msgType to the code endpoint while a loading dialog is shown.
     */
    public void getMobileMsg(String msgType, String token) {
        getlDialog().show();
        PostRequest request = OkGo
                .post(ApiConfig.getApiPostUrl(ApiConfig.getMobileMsg))

                .params("token", token)
                .params("phone", et_phone_change.getText().toString()
                        .trim())
                .params("type", msgType);
        request.execute(new JsonCallback<DataResult<CodeInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<CodeInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // On 200 the countdown starts and the label stays disabled until the handler
                // receives 0. Any other code resets the label and shows the server's message.
                if (response.body().getErrorCode() == 200) {
                    startCount();
                    tv_change_yzm.setBackgroundResource(R.drawable.btn_bg_orange);
                    tv_change_yzm.setClickable(false);

                } else {
                    cancleTimer();
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<CodeInfo>> response) {
                getlDialog().dismiss();
                // A transport failure also resets the label, so a new code can be requested right
                // away.
                cancleTimer();
                showError();
            }
        });
    }

    /**
     * 忘记密码
     */
    public void forgetPwd() {
        // Sends phone, code and new password without a token. Success closes the screen; any other
        // code only shows the server's message and keeps the entered values.
        getlDialog().show();
        PostRequest request = OkGo
                .post(ApiConfig.getApiPostUrl(ApiConfig.forgetPwd))

                .params("phone", et_phone_change.getText().toString()
                        .trim())
                .params("code", et_code_change.getText().toString()
                        .trim())
                .params("password", et_newpassword.getText().toString().trim());
        request.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    CustomToast.show(getResources().getString(R.string.ChangePasswordFinished));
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


    /**
     * 修改密码
     */
    public void changePwd() {
        // Identifies the account by the stored token instead of the phone field. The new password
        // is sent under newPwd, not the password key that forgetPwd uses.
        getlDialog().show();
        PostRequest request = OkGo
                .post(ApiConfig.getApiPostUrl(ApiConfig.changePwd))

                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("code", et_code_change.getText().toString()
                        .trim())
                .params("newPwd", et_newpassword.getText().toString().trim());
        request.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    CustomToast.show(getResources().getString(R.string.ChangePasswordFinished));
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
