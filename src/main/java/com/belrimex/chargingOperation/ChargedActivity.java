/*
 * Shows the summary of a finished charging order. It reads the order id and extras, then fetches
 * the order detail once when the screen is created and fills in the time range, energy in 度, total
 * in 元 and stop reason. When opened with type "schedule", as the progress screen does after ending
 * a charge, it sends the order-list broadcast when destroyed.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.OrderDetailInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 充电完成
 */
public class ChargedActivity extends BaseActivity {

    private TextView tv_time_charg, tv_num_charg, tv_money_charg, tv_reason_charg;
    /**
     * state stays "" unless the "state" extra is present, because getStringExtra would return null
     * for a missing key.
     */
    private String id = "", type = "", state = "";
    private LinearLayout ll_reason_charg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charged);
        // initData must run before getOrderDetail so that id is set, and initView must run before
        // it so that the callback has views to write into.
        initData();
        initView();
        getOrderDetail();
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        if (getIntent().hasExtra("state")) {
            state = getIntent().getStringExtra("state");
        }
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.orderdetail));
        tv_time_charg = (TextView) findViewById(R.id.tv_time_charg);
        tv_num_charg = (TextView) findViewById(R.id.tv_num_charg);
        tv_money_charg = (TextView) findViewById(R.id.tv_money_charg);
        ll_reason_charg = (LinearLayout) findViewById(R.id.ll_reason_charg);
        tv_reason_charg = (TextView) findViewById(R.id.tv_reason_charg);

    }

    @Override
    public void onDestroy() {
        // Calling equals on the constant keeps this check false, with no exception, when the
        // "type" extra was missing and type is null.
        if ("schedule".equals(type)) {
            Intent intent = new Intent("com.belrimex.chargingOperation.orderlist");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    /**
     * 获得订单详情
     */
    private void getOrderDetail() {
        getlDialog().show();
        OkGo.<DataResult<OrderDetailInfo>>post(ApiConfig.getApiPostUrl1(ApiConfig.getOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id", id)
                .execute(new JsonCallback<DataResult<OrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<OrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        } else if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                OrderDetailInfo orderDetailInfo = response.body().getData(); //根据订单号获取订单信息
                                // Begin and end times are joined with "-", in whatever text format
                                // the server returns them.
                                tv_time_charg.setText(orderDetailInfo.getBeginTime() + "-" + orderDetailInfo.getEndTime());
                                tv_num_charg.setText(orderDetailInfo.getPower() + "度");
                                tv_money_charg.setText(orderDetailInfo.getTotal() + "元");
                                tv_reason_charg.setText(orderDetailInfo.getStopTypeInfo());
                            }
                        } else {
                            // A non-200 code shows the server's message and leaves the fields
                            // empty. The screen stays open.
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<OrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

}
