/*
 * Collects name, ID card number and account for account recovery, checks only the ID card locally,
 * then posts all three fields to the recovery endpoint. A button click runs recovery for
 * validation, which then calls recoverApply to send the request. A success reply closes the
 * screen, while any other reply or failure leaves the form filled for another try.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.bean.DataResult;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.IDCardValidate;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

/**
 * 账号找回
 */

public class RecoveryNumberActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name_recovery;//姓名
    private EditText et_idcard_recovery;//身份证号
    private EditText et_account_recovery;//本账号
    private Button btn_recovery;//找回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoverynumber);
        initView();
        setListener();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.RecoveryNumber));
        et_name_recovery = findViewById(R.id.et_name_recovery);
        et_idcard_recovery = findViewById(R.id.et_idcard_recovery);
        et_account_recovery = findViewById(R.id.et_account_recovery);
        btn_recovery = findViewById(R.id.btn_recovery);
    }

    private void setListener() {
        btn_recovery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recovery://找回按钮
                recovery();
                break;
        }
    }

    /**
     * 找回
     */
    private void recovery() {
        //判断身份证
        if (et_idcard_recovery.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputidcard));
            return;
        }

        // validate_effective is expected to return the input unchanged when the number passes; any
        // other returned string is shown to the user as the reason it failed.
        String idcard = et_idcard_recovery.getText().toString().trim();
        String commentMsg = IDCardValidate.validate_effective(idcard);
        if (!idcard.equals(commentMsg)) {
            CustomToast.show(commentMsg);
            return;
        }

        // Name and account are sent as typed, even when empty, because only the ID card gates the
        // request.
        recoverApply();
    }

    /**
     * 找回
     */
    public void recoverApply() {
        getlDialog().show();
        // Fields are read from the inputs again here, so the request carries the same trimmed
        // values that were on screen at click time.
        PostRequest<DataResult> postRequest = OkGo.post(ApiConfig.getApiPostUrl(ApiConfig.recoverApply));
        postRequest.params("realName", et_name_recovery.getText().toString().trim());
        postRequest.params("idCardNo", et_idcard_recovery.getText().toString().trim());
        postRequest.params("account", et_account_recovery.getText().toString().trim());
        postRequest.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // Only code 200 closes the screen; any other code shows the server message and
                // keeps the entered values.
                if (response.body().getErrorCode() == 200) {//success
                    CustomToast.show(getResources().getString(R.string.register_success));
                    finish();
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult> response) {
                // A transport failure only hides the dialog and shows the generic error, leaving
                // the form as it was.
                getlDialog().dismiss();
                showError();
            }
        });
    }

}
