/*
 * Shows the live progress of one charging order, named by the "id" intent extra, by polling the
 * order-detail endpoint every 5 seconds while the screen is in the foreground. onResume builds a
 * Timer whose task posts an empty Message to a Handler, and the Handler runs getOrderDetail, which
 * writes voltages, power, fees and two progress rings into the views. onPause cancels the Timer,
 * so polling only runs between onResume and onPause. The end button calls stopFinishCharge, which
 * on success sends an order-list broadcast, opens ChargedActivity with type "schedule" and
 * finishes this screen.
 */
package com.belrimex.chargingOperation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.OrderDetailInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.StringUtils;
import com.belrimex.view.ColorArcProgressBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 充电进度
 */
public class ChargeScheduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * circleBarView shows the charge rate and socCircleBarView the SOC rate; the SOC ring's
     * container is hidden for device type "2".
     */
    private ColorArcProgressBar circleBarView, socCircleBarView;
    private TextView tv_voltage, tv_output_voltage, tv_electric_quantity, tv_servicePay;
    private TextView tv_electric_current, tv_outputelectric_current;
    private TextView tv_money, tv_totalPay;
    private Button btn_end;
    /**
     * Order id taken from the "id" extra in onCreate and sent with both the detail request and the
     * end-charge request.
     */
    private String id = "";
    private TimerTask timerTask;
    /**
     * Created anew on each onResume and cancelled on each onPause.
     */
    private Timer timer;
    private LinearLayout ll_circle_soc;
    private TextView tv_voltage_key;
    private TextView tv_electric_current_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargeschedule);
        id = getIntent().getStringExtra("id");
        initView();
        setListener();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Charge_schedule));
        ll_circle_soc = (LinearLayout) findViewById(R.id.ll_circle_soc);
        circleBarView = (ColorArcProgressBar) findViewById(R.id.circle_total);
        socCircleBarView = (ColorArcProgressBar) findViewById(R.id.circle_soc);

        tv_voltage = (TextView) findViewById(R.id.tv_voltage);
        tv_output_voltage = (TextView) findViewById(R.id.tv_output_voltage);
        tv_electric_quantity = (TextView) findViewById(R.id.tv_electric_quantity);
        tv_servicePay = (TextView) findViewById(R.id.tv_servicePay);
        tv_electric_current = (TextView) findViewById(R.id.tv_electric_current);
        tv_outputelectric_current = (TextView) findViewById(R.id.tv_outputelectric_current);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_totalPay = (TextView) findViewById(R.id.tv_totalPay);
        tv_voltage_key = (TextView) findViewById(R.id.tv_voltage_key);
        tv_electric_current_key = (TextView) findViewById(R.id.tv_electric_current_key);
        btn_end = (Button) findViewById(R.id.btn_end);
    }

    private void setListener() {
        btn_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end:
                // The end request is sent only when noDoubleClick() returns true, so a quick
                // second tap does not post it twice.
                if (noDoubleClick()) {
                    stopFinishCharge();
                }
                break;
        }
    }

    /**
     * Schedules the task with no initial delay and then every 5000 ms. The task runs on the
     * Timer's own background thread, so it only posts an empty Message and leaves the request and
     * view updates to the handler.
     */
    public void startCount() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 0, 5000);
    }

    /**
     * 消息机制
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getOrderDetail(); //刷新订单详情状态
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts here, so the first refresh fires as soon as the screen shows, and again
        // on each return to it.
        startCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why startCount makes a new one on
        // every resume.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 提示停止充电
     *
     * @param content
     */
    private void customDialog(String content) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);
        tv_notice_content.setText(content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_notice_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_notice_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (noDoubleClick()) {
                    stopFinishCharge();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
        // The custom view is put into the window after show(), because an AlertDialog builds its
        // own content when first shown.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 获得订单详情
     */
    private void getOrderDetail() {
        OkGo.<DataResult<OrderDetailInfo>>post(ApiConfig.getApiPostUrl1(ApiConfig.getOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id", id)
                .execute(new JsonCallback<DataResult<OrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<OrderDetailInfo>> response) {
                        if (response == null) {
                            return;
                        } else if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                OrderDetailInfo orderDetailInfo = response.body().getData(); //根据订单号获取订单信息
                                // These first writes fill every field. The device-type branch
                                // below then relabels two of them and may rewrite tv_voltage and
                                // tv_electric_current.
                                tv_voltage.setText(orderDetailInfo.getMaxVolt() + "V");
                                tv_output_voltage.setText(orderDetailInfo.getVlotage() + "V");
                                tv_electric_quantity.setText(orderDetailInfo.getPower() + "kw");
                                tv_servicePay.setText(orderDetailInfo.getServicePay() + "元");
                                tv_electric_current.setText(orderDetailInfo.getPowers() + "kw");
                                tv_outputelectric_current.setText(orderDetailInfo.getCurrent() + "A");
                                tv_money.setText(orderDetailInfo.getTotal() + "元");
                                tv_totalPay.setText(orderDetailInfo.getTotalPay() + "元");
                                // Device type "2" hides the SOC ring and labels the fields as
                                // maximum voltage and rated power, keeping the "kw" unit. Any
                                // other type shows the ring, labels them as demanded voltage and
                                // current, and writes "/" when a value is empty or "A" after it.
                                if (orderDetailInfo.getDeviceType().equals("2")) {
                                    ll_circle_soc.setVisibility(View.GONE);
                                    tv_voltage_key.setText("最高电压：");
                                    tv_electric_current_key.setText("额定功率：");
                                } else {
                                    ll_circle_soc.setVisibility(View.VISIBLE);
                                    tv_voltage_key.setText("需求电压：");
                                    tv_electric_current_key.setText("需求电流：");
                                    if (StringUtils.isEmpty(orderDetailInfo.getMaxVolt())) {
                                        tv_voltage.setText("/");
                                    }else{
                                        tv_voltage.setText(orderDetailInfo.getMaxVolt() + "V");
                                    }
                                    if (StringUtils.isEmpty(orderDetailInfo.getPowers())) {
                                        tv_electric_current.setText("/");
                                    }else{
                                        tv_electric_current.setText(orderDetailInfo.getPowers() + "A");
                                    }
                                }
                                //更新进度圆环，数值无法解析时置0
                                try {
                                    // Integer.valueOf needs a whole-number string. For example
                                    // "57" sets the ring to 57, while "57.5" or an empty value
                                    // throws and the ring falls back to 0.
                                    circleBarView.setCurrentValues(Integer.valueOf(orderDetailInfo.getChargeRate()));
                                } catch (Exception e) {
                                    circleBarView.setCurrentValues(0);
                                }
                                try {
                                    socCircleBarView.setCurrentValues(Integer.valueOf(orderDetailInfo.getSocRate()));
                                } catch (Exception e) {
                                    socCircleBarView.setCurrentValues(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<OrderDetailInfo>> response) {
                    }
                });
    }

    /**
     * 结束订单接口
     */
    public void stopFinishCharge() {
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl1(ApiConfig.stopFinishCharge))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id", id)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        } else if (response.body().getErrorCode() == 200) {
                            // Sends a broadcast with this action string, which any receiver
                            // registered for it gets once the order has ended.
                            Intent intent = new Intent("com.belrimex.chargingOperation.orderlist");
                            sendBroadcast(intent);
                            Intent chargedIntent = new Intent(ChargeScheduleActivity.this, ChargedActivity.class);
                            chargedIntent.putExtra("id", id);
                            // The type "schedule" makes ChargedActivity send the same broadcast
                            // again when it is destroyed.
                            chargedIntent.putExtra("type", "schedule");
                            startActivity(chargedIntent);
                            // Finishing this screen runs onPause, which cancels the Timer, so no
                            // poll fires after the hand-off.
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
