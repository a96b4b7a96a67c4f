/*
 * Shows the details of a station-installation work order. onCreate reads the order ID, binds the
 * views, wires the click listeners and requests the detail. The success callback stores the result
 * in the info field and passes it to setData, which fills the work-order and station views and
 * loads the first station image. onClick reads info to open the station's equipment list, and only
 * does so once the detail has loaded. The copy action puts the displayed address on the clipboard,
 * and picurlList, filled by setData, is what the image click hands to the pager.
 */
package com.belrimex.chargingOperation.WorkOrder;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.WorkOrderDetailInfo;
import com.belrimex.chargingOperation.EquipmentListActivity;
import com.belrimex.chargingOperation.ImagePageActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 安装场站工单详情
 */
public class InstallStationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clickable row that opens EquipmentListActivity for the loaded station.
     */
    private LinearLayout ll_devices_station;
    /**
     * Clicking this copies the text currently in tv_address_station.
     */
    private TextView tv_address_copy;

    private TextView tv_single_time;
    private TextView tv_single_explain;
    private TextView tv_versioninfo;
    private TextView tv_type_workorderinfo;
    private TextView tv_source_workorderinfo;
    private TextView tv_issuing_admin;
    private TextView tv_event_time;
    private TextView tv_processing_time;
    private TextView tv_order_time;
    private TextView tv_number_staff;
    private TextView tv_number_workorderinfor;
    private TextView tv_status_workorderinfo;
    private TextView tv_describe_workorderinfo;
    private ImageView iv_pic_station;
    private TextView tv_name_station;
    private TextView tv_city_station;
    private TextView tv_address_station;
    private TextView tv_type_station;
    private TextView tv_alias_station;
    private TextView tv_state_station;
    private TextView tv_purpose_station;
    private TextView tv_number_station;
    private TextView tv_operator_station;
    private TextView tv_number_project;
    private TextView tv_describe_station;
    private TextView tv_gy_station;
    private TextView tv_cfdd_station;

    private String workOrderId;//工单ID
    /**
     * Holds full image URLs built by setData from the station's image paths; the whole list is
     * passed to ImagePageActivity.
     */
    private ArrayList<String> picurlList = new ArrayList<>();
    /**
     * Stays null until a detail response with code 200 and non-null data arrives; onClick checks
     * it before using the station ID.
     */
    private WorkOrderDetailInfo info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installstation_workorderdetail);
        workOrderId = getIntent().getStringExtra("id");
        initView();
        // Listeners are set after initView because they use the bound views. Clicks that arrive
        // before the detail loads are handled by the null check in onClick.
        setListener();
        getWorkOrderDetail();
    }

    private void initView() {
        setBack();
        setTitle("安装工单信息");
        ll_devices_station = (LinearLayout) findViewById(R.id.ll_devices_station);
        tv_single_time = (TextView) findViewById(R.id.tv_single_time);
        tv_issuing_admin = (TextView) findViewById(R.id.tv_issuing_admin);
        tv_event_time = (TextView) findViewById(R.id.tv_event_time);
        tv_processing_time = (TextView) findViewById(R.id.tv_processing_time);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_single_explain = (TextView) findViewById(R.id.tv_explain);
        tv_versioninfo = (TextView) findViewById(R.id.tv_versioninfo);


        tv_type_workorderinfo = (TextView) findViewById(R.id.tv_type_workorderinfo);
        tv_source_workorderinfo = (TextView) findViewById(R.id.tv_source_workorderinfo);
        tv_number_staff = (TextView) findViewById(R.id.tv_number_staff);
        tv_number_workorderinfor = (TextView) findViewById(R.id.tv_number_workorderinfor);
        tv_status_workorderinfo = (TextView) findViewById(R.id.tv_status_workorderinfo);
        tv_describe_workorderinfo = (TextView) findViewById(R.id.tv_describe_workorderinfo);


        iv_pic_station = (ImageView) findViewById(R.id.iv_pic_station);
        tv_name_station = (TextView) findViewById(R.id.tv_name_station);
        tv_city_station = (TextView) findViewById(R.id.tv_city_station);
        tv_address_station = (TextView) findViewById(R.id.tv_address_station);
        tv_type_station = (TextView) findViewById(R.id.tv_type_station);
        tv_alias_station = (TextView) findViewById(R.id.tv_alias_station);
        tv_state_station = (TextView) findViewById(R.id.tv_state_station);
        tv_purpose_station = (TextView) findViewById(R.id.tv_purpose_station);
        tv_number_station = (TextView) findViewById(R.id.tv_number_station);
        tv_operator_station = (TextView) findViewById(R.id.tv_operator_station);
        tv_number_project = (TextView) findViewById(R.id.tv_number_project);
        tv_describe_station = (TextView) findViewById(R.id.tv_describe_station);
        tv_gy_station = (TextView) findViewById(R.id.tv_gy_station);
        tv_cfdd_station = (TextView) findViewById(R.id.tv_cfdd_station);
        tv_address_copy = (TextView) findViewById(R.id.tv_address_copy);
    }

    /**
     * Both views route to this activity's onClick, which tells them apart by view ID.
     */
    private void setListener() {
        ll_devices_station.setOnClickListener(this);
        tv_address_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two IDs wired in setListener are handled; any other ID falls through the switch
        // without effect.
        switch (v.getId()) {
            case R.id.ll_devices_station://设备
                // 工单详情尚未加载成功时不跳转
                if (info == null) {
                    return;
                }
                Intent intent = new Intent(this, EquipmentListActivity.class);
                // The station ID comes from the loaded detail, which is why the null check above
                // is needed.
                intent.putExtra("stationId", info.getStationId());
                startActivity(intent);
                break;
            case R.id.tv_address_copy:
                //获取剪贴板管理器
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed text as displayed. If the detail has not loaded yet, that is
                // whatever text the layout holds.
                cm.setText(tv_address_station.getText().toString().trim());
                CustomToast.show(getString(R.string.Copied));
                break;
        }
    }

    /**
     * Fills the work-order views the same way as the device screen, then the station views from
     * info.getStation(), then the station image.
     */
    private void setData(WorkOrderDetailInfo info) {

        tv_single_time.setText(info.getGiveTime());
        tv_issuing_admin.setText(info.getAdminName());
        tv_event_time.setText(info.getHappenTime());
        tv_processing_time.setText(info.getReqFinishTime());
        tv_order_time.setText(info.getCreateTime());
        tv_single_explain.setText(info.getIntroduction());
        tv_versioninfo.setText(info.getVersion());

        if (info.getType().equals("1")) {
            tv_type_workorderinfo.setText("安装单");
        } else if (info.getType().equals("2")) {
            tv_type_workorderinfo.setText("维修单");
        } else if (info.getType().equals("3")) {
            tv_type_workorderinfo.setText("巡检单");
        }
        tv_source_workorderinfo.setText(info.getSource());
        // Staff number is the logged-in user's account from LocalData, not a work-order field.
        tv_number_staff.setText(LocalData.getInstance().getUserInfo().getAccount());
        tv_number_workorderinfor.setText(info.getCode());
        // Codes "3", "-2" and "-4" share one label; unmatched codes leave the view unchanged.
        if (info.getState().equals("1")) {
            tv_status_workorderinfo.setText("待接单");
        } else if (info.getState().equals("2")) {
            tv_status_workorderinfo.setText("处理中");
        } else if (info.getState().equals("3")) {
            tv_status_workorderinfo.setText("待销单");
        } else if (info.getState().equals("4")) {
            tv_status_workorderinfo.setText("已结束");
        } else if (info.getState().equals("-2")) {
            tv_status_workorderinfo.setText("待销单");
        } else if (info.getState().equals("-4")) {
            tv_status_workorderinfo.setText("待销单");
        }
        tv_describe_workorderinfo.setText(info.getRemark());


        tv_name_station.setText(info.getStation().getName());
        // Province, city and district are joined with no separator; for example "A", "B" and "C"
        // show as "ABC".
        tv_city_station.setText(info.getStation().getProvince() + info.getStation().getCity() + info.getStation().getDistrict());
        tv_address_station.setText(info.getStation().getAddress());
        // Category codes "1" to "4" map to labels; other values leave the view unchanged.
        if (info.getStation().getCate().equals("1")) {
            tv_type_station.setText("厂站");
        } else if (info.getStation().getCate().equals("2")) {
            tv_type_station.setText("在运站");
        } else if (info.getStation().getCate().equals("3")) {
            tv_type_station.setText("库站");
        } else if (info.getStation().getCate().equals("4")) {
            tv_type_station.setText("无归属设备站");
        }
        tv_alias_station.setText(info.getStation().getOtherName());
        // Only "1" gives the in-service label; every other value, including an empty string, shows
        // the not-in-service label.
        if (info.getStation().getOpenState().equals("1")) {
            tv_state_station.setText("已投运");
        } else {
            tv_state_station.setText("未投运");
        }
        // Purpose codes "1" to "7" each map to one label; other values leave the view unchanged.
        if (info.getStation().getType().equals("1")) {
            tv_purpose_station.setText("物流站");
        } else if (info.getStation().getType().equals("2")) {
            tv_purpose_station.setText("企业站");
        } else if (info.getStation().getType().equals("3")) {
            tv_purpose_station.setText("社会站");
        } else if (info.getStation().getType().equals("4")) {
            tv_purpose_station.setText("政府站");
        } else if (info.getStation().getType().equals("5")) {
            tv_purpose_station.setText("公交站");
        } else if (info.getStation().getType().equals("6")) {
            tv_purpose_station.setText("分时租赁");
        } else if (info.getStation().getType().equals("7")) {
            tv_purpose_station.setText("维护站");
        }
        tv_number_station.setText(info.getStation().getCode());
        tv_operator_station.setText(info.getStation().getOperatorName());
        tv_number_project.setText(info.getStation().getProgressCode());
        tv_describe_station.setText(info.getStation().getDescription());
        tv_gy_station.setText(info.getStation().getNetCarrier());
        tv_cfdd_station.setText(info.getStation().getMaterialDescription());


        //站点照片
        if (!info.getStation().getDesignImgs().equals("")) {
            String[] strPic = info.getStation().getDesignImgs().split(",");
            List list = Arrays.asList(strPic);
            for (int i = 0; i < list.size(); i++) {
                picurlList.add(ApiConfig.getpicUrl(list.get(i).toString()));
            }
            // Only the first URL is shown in the ImageView; the rest are reachable only through
            // the pager.
            getImageLoader().displayImage(picurlList.get(0), iv_pic_station, getImageLoaderOptions());
            // The click handler is attached only when images exist, so the image view does nothing
            // on click otherwise.
            iv_pic_station.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(InstallStationActivity.this, ImagePageActivity.class);
                    intent.putExtra("picurlList", picurlList);
                    // selectPos 0 opens the pager on the first image, the same one shown in
                    // iv_pic_station.
                    intent.putExtra("selectPos", 0);
                    startActivity(intent);
                }
            });
        }

    }


    /**
     * Posts the token and workOrderId. On code 200 with data the result is stored and drawn; code
     * 102 goes to login; any other code shows the server's message.
     */
    private void getWorkOrderDetail() {
        getlDialog().show();
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", workOrderId)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        // A null response shows the no-network toast and returns before the body
                        // is read.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }

                        //200表示请求成功
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                // info is assigned before setData so onClick can use the station
                                // ID once the views are filled.
                                info = response.body().getData();
                                setData(info);
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            // Code 102 sends the user to login, and info stays null.
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<WorkOrderDetailInfo>> response) {
                        // On failure the dialog closes and the base error display is shown. info
                        // stays null, so the device row ignores clicks.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }


}
