/*
 * Screen for reserving a charging gun on a device identified by the code passed in the intent.
 * onCreate reads that code, wires the views, prepares the date picker and asks the server for the
 * device's details. setData then shows the device's type, voltage and power and fills a grid of
 * its guns. The user picks a gun, a car type and a charging mode, plus a value when the mode needs
 * one. submit checks these before UserReserve posts them with the device id and member token.
 * Fields carry the selections from the listeners to that request, and a successful reservation
 * closes the screen.
 */
package com.belrimex.chargingOperation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.ChargeDeviceInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.GunsBean;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.view.CustomDatePicker;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 设备预约
 *
 */
public class ReservationChargingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_jkbz;
    private TextView tv_zgdy;
    private TextView tv_dzlx;
    private TextView tv_power;
    private NoScrollGridView gv_qiang;
    private TextView tv_charging_time;
    private TextView tv_charging_mode;
    private LinearLayout ll_charging_mode;
    private EditText et_charging_mode;
    private RadioGroup tab_rg_cx;
    private Button btn_submit;
    /**
     * Device code from the intent's "code" extra, posted as the img parameter to fetch the
     * details.
     */
    private String code = "";
    /**
     * Device id taken from the details response and sent with the reservation.
     */
    private String id = "";
    /**
     * Car type code sent with the reservation: "1" when the radio button labelled 小型车 is checked,
     * otherwise "2", which is also the value before any change.
     */
    private String carType = "2";
    /**
     * Id of the chosen gun; empty until a gun cell is tapped, and submit refuses to send while it
     * is empty.
     */
    private String poleGunId = "";
    /**
     * Label of the chosen charging mode, passed back to the wheel as its current selection.
     */
    private String mode = "";
    /**
     * Server code for the charging mode, set by ChargingMode: "4" for 充满为止, "2" for 电量, "1" for 金额
     * and "3" for 时间; empty until one is picked.
     */
    private String chargeType = "";
    /**
     * Value sent for the chosen mode, derived in submit from the text box.
     */
    private String chargeParam = "";
    private InputMethodManager inputMethodManager;
    private CustomDatePicker customDatePicker;
    /**
     * Wheel options, refilled on each open so that wheel positions 0 to 3 match the chargeType
     * mapping.
     */
    private ArrayList<String> seletelist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_charging);
        code = getIntent().getStringExtra("code");
        initView();
        setListener();
        initDatePicker();
        getChargeDeviceQRList();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Reservation_charging));
        tv_jkbz = (TextView) findViewById(R.id.tv_jkbz);
        tv_zgdy = (TextView) findViewById(R.id.tv_zgdy);
        tv_dzlx = (TextView) findViewById(R.id.tv_dzlx);
        tv_power = (TextView) findViewById(R.id.tv_power);
        gv_qiang = (NoScrollGridView) findViewById(R.id.gv_qiang);
        tv_charging_time = (TextView) findViewById(R.id.tv_charging_time);
        tv_charging_mode = (TextView) findViewById(R.id.tv_charging_mode);
        ll_charging_mode = (LinearLayout) findViewById(R.id.ll_charging_mode);
        et_charging_mode = (EditText) findViewById(R.id.et_charging_mode);
        tab_rg_cx = (RadioGroup) findViewById(R.id.tab_rg_cx);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        tab_rg_cx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The car type is read from the checked button's label text, not from its id.
                RadioButton rb_button = (RadioButton) findViewById(tab_rg_cx.getCheckedRadioButtonId());
                if (rb_button.getText().toString().equals("小型车")){
                    carType = "1";
                }else {
                    carType = "2";
                }
            }
        });
    }

    private void setListener() {
        tv_charging_mode.setOnClickListener(this);
        tv_charging_time.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    private void initDatePicker() {
        Calendar beginCalendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
        String beginTime = df.format(new Date());// new Date()为获取当前系统时间
        // The picker range runs from the current minute to 1 January fifty years on; in year Y the
        // end is "(Y+50)-01-01 00:00".
        int yearMax = beginCalendar.get(Calendar.YEAR) + 50;

        // 通过日期字符串初始化日期，格式是yyyy-MM-dd HH:mm
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                String day = time.split(" ")[0];
                tv_charging_time.setText(time);

            }
        }, beginTime, yearMax + "-" + "01" + "-"
                + "01" + " " + "00:00");
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_charging_mode:
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                ChargingMode();
                break;
            case R.id.tv_charging_time:
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(new Date());
                // The picker opens at today's date, formatted as yyyy-MM-dd.
                customDatePicker.show(date);
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Checks run in order: gun, mode, then value. The first that fails shows its toast and
        // stops the submit.
        if (poleGunId.equals("")){
            CustomToast.show("请选择枪号");
            return;
        }
        if (chargeType.equals("")) {
            CustomToast.show(getString(R.string.select_chargingmode));
            return;
        } else if (et_charging_mode.getText().toString().trim().length() == 0) {
            if (chargeType.equals("1")) {
                CustomToast.show("请输入金额");
                return;
            } else if (chargeType.equals("2")) {
                CustomToast.show("请输入电量");
                return;
            } else if (chargeType.equals("3")) {
                CustomToast.show("请输入时间");
                return;
            }
        }

        // Mode "4" sends an empty parameter, and amount and energy send the trimmed text. Time
        // mode multiplies the minutes typed by 60 and truncates: "1.5" gives "90".
        if (chargeType.equals("4")) {
            chargeParam = "";
        } else if (chargeType.equals("3")) {
            // Double.valueOf needs text that parses as a number here.
            chargeParam = (long) (Double.valueOf(et_charging_mode.getText().toString().trim()) * 60) + "";
        } else {
            chargeParam = et_charging_mode.getText().toString().trim();
        }

        UserReserve();
    }

    private void ChargingMode() {
        seletelist.clear();
        seletelist.add("充满为止");
        seletelist.add("电量");
        seletelist.add("金额");
        seletelist.add("时间");
        BaseConstants.alertBottomWheelOption(this, seletelist, mode,
                new BaseConstants.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        mode = seletelist.get(postion);
                        tv_charging_mode.setText(mode);
                        // The box is cleared so that a value typed for the previous mode is not
                        // sent under the new one.
                        et_charging_mode.setText("");
                        if (postion == 0) {
                            // 充满为止 takes no value, so its input row is hidden.
                            ll_charging_mode.setVisibility(View.GONE);
                            chargeType = "4";
                        } else {
                            ll_charging_mode.setVisibility(View.VISIBLE);
                            if (postion == 1) {
                                chargeType = "2";
                                et_charging_mode.setHint("请输入电量（度）");
                            } else if (postion == 2) {
                                chargeType = "1";
                                et_charging_mode.setHint("请输入金额（元）");
                            } else if (postion == 3) {
                                chargeType = "3";
                                et_charging_mode.setHint("请输入时间（分钟）");
                            }
                        }
                    }
                });
    }


    /**
     * 显示详情数据
     */
    private void setData(ChargeDeviceInfo data){
        // Stores the device id that UserReserve sends.
        id = data.getId();
        // Device type 1 shows 直流 and 2 shows 交流; any other value leaves the label unchanged.
        if(data.getDeviceType() == 1){
            tv_zgdy.setText("电桩类型：直流");
        }else if(data.getDeviceType() == 2){
            tv_zgdy.setText("电桩类型：交流");
        }
        tv_dzlx.setText("最高电压："+data.getMaxVolt()+"V");
        tv_power.setText("功率："+data.getPower()+"kw");

        //端口枪数
        if (data.getGuns() != null){
            if (data.getGuns().size() > 0){
                CommonAdapter<GunsBean> commonAdapter = new CommonAdapter<GunsBean>(this,data.getGuns(),R.layout.item_qiang) {
                    @Override
                    public void convert(ViewHolder helper, GunsBean item) {
                        ImageView iv_qiang = (ImageView) helper.getView(R.id.iv_qiang);

                        helper.setText(R.id.tv_qiang,item.getGun()+"枪");
                        // The selected gun is drawn with the checked icon and orange text; every
                        // other gun gets the plain icon and black2 text.
                        if (poleGunId.equals(item.getId())){
                            iv_qiang.setImageResource(R.drawable.icon_gou_pre);
                            helper.setTextcolor(R.id.tv_qiang,getResources().getColor(R.color.orange));
                        }else{
                            iv_qiang.setImageResource(R.drawable.icon_gou);
                            helper.setTextcolor(R.id.tv_qiang,getResources().getColor(R.color.black2));
                        }

                        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap selects the gun only if it is online, not faulted, not
                                // charging and has orderState 0. The tests run in that order, and
                                // the first one that fails shows its own toast.
                                if (item.getIsOnline() == 1){
                                    if (item.getFaultState() == 1){
                                        CustomToast.show("该枪故障中");
                                    }else {
                                        if (item.getChargeState() == 1){
                                            CustomToast.show("该枪充电中");
                                        }else {
                                            if (item.getOrderState() == 0){
                                                poleGunId = item.getId();
                                                // Redraws every cell so the previously selected gun
                                                // loses its mark.
                                                notifyDataSetChanged();
                                            }else {
                                                CustomToast.show("该枪已被预约");
                                            }
                                        }
                                    }
                                }else {
                                    CustomToast.show("该枪离线中");
                                }

                            }
                        });
                    }
                };
                gv_qiang.setAdapter(commonAdapter);
            }
        }
    }

    /**
     * 二维码获取详情
     */
    private void getChargeDeviceQRList() {
        getlDialog().show();
        PostRequest<DataResult<ChargeDeviceInfo>> post = OkGo
                .<DataResult<ChargeDeviceInfo>>post(ApiConfig.getApiPostUrl1(ApiConfig.getChargeDeviceQRList))
                .params("img", code);
        post.execute(new JsonCallback<DataResult<ChargeDeviceInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<ChargeDeviceInfo>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }

                if (response.body().getErrorCode() == 200) {//获取数据成功
                    if (response.body().getData() != null) {
                        ChargeDeviceInfo data = response.body().getData();
                        setData(data);
                    }
                } else if (response.body().getErrorCode() == 102) {
                    toLogin();
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ChargeDeviceInfo>> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }


    //确认预约
    public void UserReserve() {
        getlDialog().show();
        PostRequest<DataResult> post = OkGo
                .<DataResult>post(ApiConfig.getApiPostUrl1(ApiConfig.UserReserve))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id", id)
                .params("carType", carType)
                .params("poleGunId", poleGunId)
                .params("chargeType", chargeType)
                .params("chargeParam", chargeParam);
        post.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }

                if (response.body().getErrorCode() == 200) {//获取数据成功
                    CustomToast.show(getResources().getString(R.string.Reservation_success));
                    // Only success closes the screen; on any failure the form stays filled for
                    // another try.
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
