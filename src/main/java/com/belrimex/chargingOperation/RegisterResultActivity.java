/*
 * Looks up the review status of a registration application by ID card number and reveals one of
 * three result panels. The search button runs search, which validates the number locally.
 * getApplyResult then posts the number and, on success, picks the panel from the returned state.
 * setView is the shared reset that hides every panel, so exactly one panel is visible after each
 * recognised answer.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.bean.ApplyResultInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.IDCardValidate;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

/**
 * 申请结果查询
 */

public class RegisterResultActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_idcard_search;//身份证号
    private Button btn_idcard_search;//查询按钮
    private LinearLayout ll_fail;//审核失败
    private TextView tv_reason;//失败原因
    private LinearLayout ll_audit;//审核中
    private LinearLayout ll_success;//审核成功
    private TextView tv_number;//账号
    private TextView tv_password;//密码
    private TextView tv_level;//级别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerresult);
        initView();
        setListener();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.audit_result));
        et_idcard_search = findViewById(R.id.et_idcard_search);
        btn_idcard_search = findViewById(R.id.btn_idcard_search);

        ll_fail = findViewById(R.id.ll_fail);
        tv_reason = findViewById(R.id.tv_reason);

        ll_audit = findViewById(R.id.ll_audit);

        ll_success = findViewById(R.id.ll_success);
        tv_number = findViewById(R.id.tv_number);
        tv_password = findViewById(R.id.tv_password);
        tv_level = findViewById(R.id.tv_level);
    }

    private void setListener() {
        btn_idcard_search.setOnClickListener(this);
    }


    /**
     * Hides all three result panels and runs before a new panel is shown, so a repeated query
     * never leaves an earlier answer on screen.
     */
    private void setView() {
        ll_success.setVisibility(View.GONE);
        ll_fail.setVisibility(View.GONE);
        ll_audit.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_idcard_search://查询
                search();
                break;
        }
    }

    private void search() {
        // An empty field puts focus back on the input so the user can type straight away.
        if (et_idcard_search.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.inputidcard));
            et_idcard_search.requestFocus();
            return;
        }
        String idcard = et_idcard_search.getText().toString().trim();
        // As in account recovery, the validator's result equals the input only for an acceptable
        // number; anything else is a message to show.
        String commentMsg = IDCardValidate.validate_effective(idcard);
        if (!idcard.equals(commentMsg)) {
            CustomToast.show(commentMsg);
            return;
        }
        getApplyResult();
    }

    /**
     * 获取申请结果
     */
    public void getApplyResult() {
        getlDialog().show();
        PostRequest<DataResult<ApplyResultInfo>> postRequest = OkGo.post(ApiConfig.getApiPostUrl(ApiConfig.getApplyResult));
        // The field is read again rather than reusing the validated copy, and both come from the
        // same trimmed text.
        postRequest.params("idCardNo", et_idcard_search.getText().toString().trim());
        postRequest.execute(new JsonCallback<DataResult<ApplyResultInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ApplyResultInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {//success
                    // A null data object, or a state other than the three handled here, changes
                    // nothing, so the panel from the previous query stays visible.
                    if (response.body().getData() != null) {//state:0审核中 1审核成功 2审核失败
                        ApplyResultInfo bean = response.body().getData();
                        if (bean.getState().equals("0")) {
                            setView();
                            ll_audit.setVisibility(View.VISIBLE);
                        } else if (bean.getState().equals("1")) {
                            // Success fills the panel with the account, password and level exactly
                            // as the server returned them.
                            setView();
                            ll_success.setVisibility(View.VISIBLE);
                            tv_number.setText(bean.getAccount());
                            tv_password.setText(bean.getPwd());
                            tv_level.setText(bean.getLevel());
                        } else if (bean.getState().equals("2")) {
                            setView();
                            ll_fail.setVisibility(View.VISIBLE);
                            tv_reason.setText(bean.getReason());
                        }
                    }
                } else {
                    // Server errors show only a toast and leave the panels as they were.
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ApplyResultInfo>> response) {
                // A transport failure likewise leaves the panels unchanged and only shows the
                // generic error.
                getlDialog().dismiss();
                showError();
            }
        });
    }
}
