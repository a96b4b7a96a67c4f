/*
 * Shows a scanned charging pole and starts a charging order on it. The scanned code from the
 * intent is split into a pole code and an optional gun number, and the pole code is posted to the
 * device lookup. The lookup's reply fills in the pole details and a grid of guns. The user then
 * picks a gun, a car type and a charge mode, and submit checks these and posts the order, closing
 * the screen on success. initData must run before the lookup, and the station, pole and gun ids
 * that the order sends come from the lookup's reply.
 */
package com.belrimex.chargingOperation;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * @description 立即充电
 */

public class ImmediateChargingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_jkbz;
    private TextView tv_zgdy;//直流/交流
    private TextView tv_dzlx;//最高电压
    private TextView tv_power;//功率
    private NoScrollGridView gv_qiang;
    private TextView tv_charging_mode;//充电模式：金额，电量，时间
    private LinearLayout ll_charging_mode;//充电模式：金额，电量，时间
    private EditText et_charging_mode;//充电模式输入框：金额，电量，时间
    private RadioGroup tab_rg_cx;//车型
    private Button btn_submit;

    /**
     * Backing list for the mode wheel. It is rebuilt each time the wheel opens, so positions 0 to
     * 3 always map to full charge, energy, amount and time.
     */
    private ArrayList<String> seletelist = new ArrayList<>();
    private String code = "";
    private String stationId = "";
    private String poleId = "";
    /**
     * Car type code sent with the order. It is "1" when the radio labelled 小型车 is checked and "2"
     * otherwise, and it stays "2" until the user changes the group.
     */
    private String carType = "2";
    /**
     * Id of the chosen gun, which also decides which grid cell is highlighted. It stays empty
     * until a usable gun is picked or preselected, and submit refuses to go on while it is empty.
     */
    private String poleGunId = "";
    /**
     * Label of the current mode. It is shown in tv_charging_mode and passed back to the wheel as
     * the current choice.
     */
    private String mode = "";
    private String chargeType = "";//模式码-金额上送1、电量上送2、时间上送3、充满为止4
    /**
     * Filled by submit just before the order is sent: empty for full charge, seconds for time
     * mode, and the trimmed field text for the other modes.
     */
    private String chargeParam = "";
    /**
     * Gun number parsed from the scanned code. When it is non-empty, setData limits the grid to
     * that gun and tries to preselect it.
     */
    private String gun = ""; //枪
    /**
     * The first 13 characters of the scanned code, posted as "img" to the device lookup.
     */
    private String sourceCode = "";//扫码到的码
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immediate_charging);

        // The order matters here. initData fills sourceCode and gun before the lookup reads them,
        // and initView binds the views that setData writes into when the reply arrives.
        initData();
        initView();
        setListener();
        getChargeDeviceQRList();
    }


    private void initData() {
        code = getIntent().getStringExtra("code");
        // A code of 13 characters or fewer is only a pole code, while a longer one carries a gun
        // number after position 13. For example, a 15-character code ending in "02" gives
        // sourceCode as its first 13 characters and gun "2", because Integer.valueOf drops leading
        // zeros.
        if (code.length() <= 13) {
            sourceCode = code;
        } else {
            sourceCode = code.substring(0, 13);
            try {
                gun = "" + Integer.valueOf(code.substring(13, code.length()));
            } catch (Exception e) {
                CustomToast.show("抢号有误");
            }
        }
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.Immediate_charging));
        tv_jkbz = (TextView) findViewById(R.id.tv_jkbz);
        tv_zgdy = (TextView) findViewById(R.id.tv_zgdy);
        tv_dzlx = (TextView) findViewById(R.id.tv_dzlx);
        tv_power = (TextView) findViewById(R.id.tv_power);
        gv_qiang = (NoScrollGridView) findViewById(R.id.gv_qiang);
        tv_charging_mode = (TextView) findViewById(R.id.tv_charging_mode);
        ll_charging_mode = (LinearLayout) findViewById(R.id.ll_charging_mode);
        et_charging_mode = (EditText) findViewById(R.id.et_charging_mode);
        tab_rg_cx = (RadioGroup) findViewById(R.id.tab_rg_cx);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // The car type is decided from the checked button's label text, not from its id.
        tab_rg_cx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(tab_rg_cx
                        .getCheckedRadioButtonId());
                String type = rb.getText().toString();
                if (type.equals("小型车")) {
                    carType = "1";
                } else {
                    carType = "2";
                }
            }
        });
    }

    private void setListener() {
        tv_charging_mode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the soft keyboard before the wheel opens, so the keyboard does not cover the
            // picker.
            case R.id.tv_charging_mode: {//充电模式：金额，电量，时间
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//从控制台获取键盘管理
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏键盘
                ChargingMode();
            }
            break;
            case R.id.btn_submit: {
                submit();
            }
            break;
        }
    }

    //提交申请
    private void submit() {
        // The checks run in order: gun, then mode, then the value field. Each failure shows a
        // toast and nothing is sent.
        if (poleGunId.equals("")) {
            CustomToast.show("请选择枪号");
            return;
        }

        if (chargeType.equals("")) {
            CustomToast.show(getString(R.string.select_chargingmode));
            return;
        }

        // An empty field blocks only modes "1" to "3". Full charge ("4") passes because it has no
        // value to enter.
        if (et_charging_mode.getText().toString().trim().length() == 0) {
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

        if (chargeType.equals("4")) {
            chargeParam = "";
        } else if (chargeType.equals("3")) {
            // Time is entered in minutes but sent in seconds. The value is scaled and then
            // truncated to a long, so "30" gives 1800 and "1.5" gives 90.
            chargeParam = (long) (Double.valueOf(et_charging_mode.getText().toString().trim()) * 60) + "";
        } else {
            chargeParam = et_charging_mode.getText().toString().trim();
        }

        beginChargeOrder();
    }

    //充电模式
    private void ChargingMode() {
        seletelist.clear();
        seletelist.add("充满为止");
        seletelist.add("电量");
        seletelist.add("金额");
        seletelist.add("时间");

        // The wheel opens on the current mode, and a choice updates the label, the field and
        // chargeType together.
        BaseConstants.alertBottomWheelOption(this, seletelist, mode, new BaseConstants.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                mode = seletelist.get(postion);
                tv_charging_mode.setText(mode);
                // Clears the field so that a value typed for one mode is not sent under another.
                et_charging_mode.setText("");
                // Wheel position maps to a mode code. Position 0 (full charge) gives "4" and hides
                // the input row; 1 (energy) gives "2"; 2 (amount) gives "1"; 3 (time) gives "3"
                // and accepts whole numbers only.
                if (postion == 0) {//充满为止
                    ll_charging_mode.setVisibility(View.GONE);
                    chargeType = "4";
                } else {
                    ll_charging_mode.setVisibility(View.VISIBLE);
                    if (postion == 1) {//电量
                        chargeType = "2";
                        et_charging_mode.setHint("请输入电量（度）");
                        et_charging_mode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else if (postion == 2) {//金额
                        chargeType = "1";
                        et_charging_mode.setHint("请输入金额（元）");
                        et_charging_mode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else if (postion == 3) {//时间
                        chargeType = "3";
                        et_charging_mode.setHint("请输入时间（分钟）");
                        et_charging_mode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            }
        });

    }

    /**
     * Fills the pole details and the gun grid from the lookup reply. The poleId and stationId
     * saved here are what beginChargeOrder sends. A device type other than 1 or 2 leaves the type
     * label unchanged.
     */
    private void setData(final ChargeDeviceInfo info) {
        poleId = info.getId();
        stationId = info.getStationId();
        //交直流电
        if (info.getDeviceType() == 1) {
            tv_zgdy.setText("电桩类型：直流");
        } else if (info.getDeviceType() == 2) {
            tv_zgdy.setText("电桩类型：交流");
        }

        tv_dzlx.setText("最高电压：" + info.getMaxVolt() + "V");
        tv_power.setText("功率：" + info.getPower() + "kw");

        // With no guns in the reply, no adapter is set and the grid stays empty, so submit can
        // never pass its gun check.
        if (info.getGuns() != null && info.getGuns().size() > 0) {
            ArrayList<GunsBean> list = new ArrayList<>();
            // When the scan carried a gun number, only guns with that number are listed. One is
            // preselected only if it is online, not faulted, not charging and not reserved.
            // Otherwise a toast gives the reason, but the gun is still shown, unselected. If no
            // gun matches, the grid is empty.
            if (!gun.equals("")) {
                for (int k = 0; k < info.getGuns().size(); k++) {
                    if (info.getGuns().get(k).getGun().equals(gun)) {
                        //若在线 故障状态 充电状态 预约状态是否可用
                        if (info.getGuns().get(k).getIsOnline() == 1) {
                            if (info.getGuns().get(k).getFaultState() == 1) {
                                CustomToast.show("该枪故障中");
                            } else if (info.getGuns().get(k).getChargeState() == 1) {
                                CustomToast.show("该枪充电中");
                            } else {
                                if (info.getGuns().get(k).getOrderState() == 0) {
                                    poleGunId = info.getGuns().get(k).getId();
                                } else {
                                    CustomToast.show("该枪已被预约");
                                }
                            }
                        } else {
                            CustomToast.show("该枪离线中");
                        }
                        list.add(info.getGuns().get(k));
                    }
                }
            } else {
                // When the scan had no gun number, every gun is listed and none is preselected.
                list = info.getGuns();
            }

            CommonAdapter adapter = new CommonAdapter<GunsBean>(this, list, R.layout.item_qiang) {
                @Override
                public void convert(ViewHolder holder, final GunsBean item) {
                    ImageView iv_qiang = holder.getView(R.id.iv_qiang);
                    holder.setText(R.id.tv_qiang, item.getGun() + "枪");
                    // A cell is highlighted when its gun id equals poleGunId, so changing
                    // poleGunId and refreshing the grid moves the highlight.
                    if (poleGunId.equals(item.getId())) {
                        iv_qiang.setImageResource(R.drawable.icon_gou_pre);
                        holder.setTextcolor(R.id.tv_qiang, getResources().getColor(R.color.orange));
                    } else {
                        iv_qiang.setImageResource(R.drawable.icon_gou);
                        holder.setTextcolor(R.id.tv_qiang, getResources().getColor(R.color.black2));
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //若在线 故障状态 充电状态 预约状态是否可用
                            if (item.getIsOnline() == 1) {
                                if (item.getFaultState() == 1) {
                                    CustomToast.show("该枪故障中");
                                } else if (item.getChargeState() == 1) {
                                    CustomToast.show("该枪充电中");
                                } else {
                                    if (item.getOrderState() == 0) {
                                        poleGunId = item.getId();
                                        notifyDataSetChanged();
                                    } else {
                                        CustomToast.show("该枪已被预约");
                                    }
                                }
                            } else {
                                CustomToast.show("该枪离线中");
                            }

                        }
                    });
                }
            };
            gv_qiang.setAdapter(adapter);
        }
    }


    /**
     * 获取充电设备（扫描充电设备二维码获取详细信息）
     * 返回结果：ChargeDeviceInfo
     */
    private void getChargeDeviceQRList() {
        // The loading dialog shown here is dismissed in both the success and the error callback.
        getlDialog().show();
        OkGo.<DataResult<ChargeDeviceInfo>>post(ApiConfig.getApiPostUrl1(ApiConfig.getChargeDeviceQRList))
                .params("img", sourceCode)
                .execute(new JsonCallback<DataResult<ChargeDeviceInfo>>() {

                    @Override
                    public void onSuccess(Response<DataResult<ChargeDeviceInfo>> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // A 200 reply with data fills the screen, while a 200 reply with no data
                        // leaves it blank. A 102 code sends the user to toLogin, and any other
                        // code shows the server message.
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                final ChargeDeviceInfo data = response.body().getData();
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

    /**
     * 电桩开始充电订单
     */
    public void beginChargeOrder() {
        // Sends the ids saved by setData, the chosen gun, the car type, the mode, and the
        // chargeParam prepared by submit. It must only run after submit has filled these.
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl1(ApiConfig.beginChargeOrder))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("stationId", stationId)//充电站ID
                .params("poleId", poleId)//充电设备ID
                .params("carType", carType)//车型 1=小车 2 = 大车
                .params("poleGun", poleGunId)//抢编号ID
                .params("chargeType", chargeType)//模式码-金额上送1、电量上送2、时间上送3、充满为止4
                .params("chargeParam", chargeParam)//金额上送为金额  电量上送为电量 时间上送为时间(秒)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // On 200 the screen closes. A 102 code routes to toLogin, and any other
                        // code shows the server message and keeps the form open for another try.
                        if (response.body().getErrorCode() == 200) {
                            finish();
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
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
