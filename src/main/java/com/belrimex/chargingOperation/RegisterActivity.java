/*
 * Acts as a menu for the registration screens: each of three rows opens its own activity for a new
 * application, account recovery, or the review-result query. The screen holds no state and sends
 * no requests. It is not finished when it opens another screen, so it stays beneath that screen
 * and back returns to it.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belrimex.base.BaseActivity;

/**
 * 申请注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_new_register;//新申请
    private LinearLayout ll_old_register;//账号找回
    private LinearLayout ll_result_register;//审核结果查询

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        setListener();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.application_register));
        ll_new_register = (LinearLayout) findViewById(R.id.ll_new_register);
        ll_old_register = (LinearLayout) findViewById(R.id.ll_old_register);
        ll_result_register = (LinearLayout) findViewById(R.id.ll_result_register);
    }

    private void setListener() {
        ll_new_register.setOnClickListener(this);
        ll_old_register.setOnClickListener(this);
        ll_result_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id and ignores any id not listed; each tap starts a new instance of
        // the target screen.
        switch (v.getId()) {
            case R.id.ll_new_register://新申请
                startActivity(new Intent(RegisterActivity.this, NewRegisterActivity.class));
                break;
            case R.id.ll_old_register://账号找回
                startActivity(new Intent(RegisterActivity.this, RecoveryNumberActivity.class));
                break;
            case R.id.ll_result_register://审核结果查询
                startActivity(new Intent(RegisterActivity.this, RegisterResultActivity.class));
                break;
        }
    }

}
