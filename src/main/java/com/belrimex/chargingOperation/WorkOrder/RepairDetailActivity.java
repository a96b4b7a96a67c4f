/*
 * Shows one work order's details and lets the user open record lists for its device. onCreate
 * binds the views and click handlers, then requests the device type list. That request's callback
 * sends the detail request, whose result goes through setData into the text views. The detail is
 * also kept in the info field so that onClick can pass its device id, source code and station id
 * to the record screens. deviceTypeInfolist and info are filled only by those network callbacks,
 * and setData reads the type list to turn a device type id into a name.
 */
package com.belrimex.chargingOperation.WorkOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.DeviceTypeInfo;
import com.belrimex.bean.WorkOrderDetailInfo;
import com.belrimex.chargingOperation.ChangeRecordActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.RecordActivity;
import com.belrimex.chargingOperation.WarningActivity;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that a single onClick, dispatched on view id, serves all five
 * record rows registered in setListener.
 */
public class RepairDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the "id" intent extra in onCreate and sent as the workOrderId parameter of
     * the detail request.
     */
    private String workOrderId;
    /**
     * Starts empty, so setData's lookup loop does nothing if no type list ever arrives. A
     * successful type response replaces this reference rather than adding to the list.
     */
    private ArrayList<DeviceTypeInfo> deviceTypeInfolist = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_workorderdetail);
        workOrderId = getIntent().getStringExtra("id");
        initView();
        setListener();
        // Order matters: the detail request is only sent from the device type callback, so the
        // type list is ready before setData maps the device type id to a name. If the type list
        // fails or comes back empty, the detail is still requested and only the type name is
        // left unfilled.
        getDeviceTypeList();
    }

    /**
     * View references bound in initView. The groups are order timing and version, then work order
     * info, then device info and the record-row containers.
     */
    private TextView tv_single_time;
    private TextView tv_issuing_admin;
    private TextView tv_event_time;
    private TextView tv_processing_time;
    private TextView tv_order_time;
    private TextView tv_explain;
    private TextView tv_versioninfo;

    private TextView tv_type_workorderinfo;
    private TextView tv_source_workorderinfo;
    private TextView tv_number_staff;
    private TextView tv_number_workorderinfor;
    private TextView tv_status_workorderinfo;
    private TextView tv_describe_workorderinfo;

    private TextView tv_type_device;
    private TextView tv_name_device;
    private TextView tv_specification_device;
    private TextView tv_model_device;
    private TextView tv_number_device;
    private TextView tv_number_asset;
    private TextView tv_number_factory;
    private TextView tv_configuration_device;

    private TextView tv_runningstate_device;
    private TextView tv_station_device;
    private TextView tv_describe_device;
    private TextView tv_number_version;
    private TextView tv_registrationtime_device;
    private TextView tv_registrant_device;
    private TextView tv_rated_device;
    /**
     * Container row for the rated value; setData shows or hides the whole row rather than just its
     * text.
     */
    private LinearLayout ll_rated;
    private TextView tv_last_inspectiontime;
    private TextView tv_last_maintenancetime;
    private TextView tv_monitoring_state;
    private TextView tv_number_piles;
    private LinearLayout ll_change_records;//更换记录
    private LinearLayout ll_maintenance_records;//维修记录
    private LinearLayout ll_inspection_records;//巡检记录
    private LinearLayout ll_installation_records;//安装记录
    private LinearLayout ll_warning_records;//告警记录
    /**
     * Must run before setListener and before any setData call, because both use these fields
     * without null checks. setBack and setTitle come from BaseActivity.
     */
    private void initView() {
        setBack();
        setTitle("维修工单信息");
        tv_single_time = (TextView) findViewById(R.id.tv_single_time);
        tv_issuing_admin = (TextView) findViewById(R.id.tv_issuing_admin);
        tv_event_time = (TextView) findViewById(R.id.tv_event_time);
        tv_processing_time = (TextView) findViewById(R.id.tv_processing_time);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        tv_versioninfo = (TextView) findViewById(R.id.tv_versioninfo);
        tv_type_workorderinfo = (TextView) findViewById(R.id.tv_type_workorderinfo);
        tv_source_workorderinfo = (TextView) findViewById(R.id.tv_source_workorderinfo);
        tv_number_staff = (TextView) findViewById(R.id.tv_number_staff);
        tv_number_workorderinfor = (TextView) findViewById(R.id.tv_number_workorderinfor);
        tv_status_workorderinfo = (TextView) findViewById(R.id.tv_status_workorderinfo);
        tv_describe_workorderinfo = (TextView) findViewById(R.id.tv_describe_workorderinfo);
        tv_type_device = (TextView) findViewById(R.id.tv_type_device);
        tv_name_device = (TextView) findViewById(R.id.tv_name_device);
        tv_specification_device = (TextView) findViewById(R.id.tv_specification_device);
        tv_model_device = (TextView) findViewById(R.id.tv_model_device);
        tv_number_device = (TextView) findViewById(R.id.tv_number_device);
        tv_number_asset = (TextView) findViewById(R.id.tv_number_asset);
        tv_number_factory = (TextView) findViewById(R.id.tv_number_factory);
        tv_configuration_device = (TextView) findViewById(R.id.tv_configuration_device);
        tv_runningstate_device = (TextView) findViewById(R.id.tv_runningstate_device);
        tv_station_device = (TextView) findViewById(R.id.tv_station_device);
        tv_describe_device = (TextView) findViewById(R.id.tv_describe_device);
        tv_number_version = (TextView) findViewById(R.id.tv_number_version);
        tv_registrationtime_device = (TextView) findViewById(R.id.tv_registrationtime_device);
        tv_registrant_device = (TextView) findViewById(R.id.tv_registrant_device);
        tv_rated_device = (TextView) findViewById(R.id.tv_rated_device);
        ll_rated = (LinearLayout) findViewById(R.id.ll_rated);
        tv_last_inspectiontime = (TextView) findViewById(R.id.tv_last_inspectiontime);
        tv_last_maintenancetime = (TextView) findViewById(R.id.tv_last_maintenancetime);
        tv_monitoring_state = (TextView) findViewById(R.id.tv_monitoring_state);
        tv_number_piles = (TextView) findViewById(R.id.tv_number_piles);
        ll_change_records = (LinearLayout) findViewById(R.id.ll_change_records);
        ll_maintenance_records = (LinearLayout) findViewById(R.id.ll_maintenance_records);
        ll_inspection_records = (LinearLayout) findViewById(R.id.ll_inspection_records);
        ll_installation_records = (LinearLayout) findViewById(R.id.ll_installation_records);
        ll_warning_records = (LinearLayout) findViewById(R.id.ll_warning_records);
    }

    /**
     * All five rows share this activity as listener, so onClick tells them apart by view id.
     */
    private void setListener() {
        ll_change_records.setOnClickListener(this);
        ll_maintenance_records.setOnClickListener(this);
        ll_inspection_records.setOnClickListener(this);
        ll_installation_records.setOnClickListener(this);
        ll_warning_records.setOnClickListener(this);
    }

    /**
     * Each row opens a record screen keyed on the loaded work order. Change, repair, installation
     * and warning records pass the device id as "searchDeviceId". Inspection records pass the
     * device source code and station id instead.
     */
    @Override
    public void onClick(View v) {
        // 工单详情尚未加载成功时不跳转
        if (info == null) {
            return;
        }
        // Ids other than the five rows fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.ll_change_records://维修工单信息-更换记录
                Intent changeIntent = new Intent(this, ChangeRecordActivity.class);
                changeIntent.putExtra("searchDeviceId", info.getDeviceId());
                startActivity(changeIntent);
                break;
            case R.id.ll_maintenance_records://维修工单信息-维修记录
                // The repair, inspection and installation rows all open RecordActivity and differ
                // only in the "type" extra. Each type string is passed exactly as written here,
                // including its letter case.
                Intent maintenanceIntent = new Intent(this, RecordActivity.class);
                maintenanceIntent.putExtra("type", "Repair");
                maintenanceIntent.putExtra("searchDeviceId", info.getDeviceId());
                startActivity(maintenanceIntent);
                break;
            case R.id.ll_inspection_records://维修工单信息-巡检记录
                // Inspection is the only row that does not pass searchDeviceId; it passes
                // "sourceCode" and "stationId" from the work order instead.
                Intent inspectionIntent = new Intent(this, RecordActivity.class);
                inspectionIntent.putExtra("type", "Inspection");
                inspectionIntent.putExtra("sourceCode", info.getDeviceSourceCode());
                inspectionIntent.putExtra("stationId", info.getStationId());
                startActivity(inspectionIntent);
                break;
            case R.id.ll_installation_records://维修工单信息-安装记录
                Intent installationIntent = new Intent(this, RecordActivity.class);
                installationIntent.putExtra("type", "installation");
                installationIntent.putExtra("searchDeviceId", info.getDeviceId());
                startActivity(installationIntent);
                break;
            case R.id.ll_warning_records://维修工单信息-告警记录
                Intent warningIntent = new Intent(this, WarningActivity.class);
                warningIntent.putExtra("searchDeviceId", info.getDeviceId());
                startActivity(warningIntent);
                break;
        }
    }

    /**
     * Stays null until a detail response with code 200 and non-null data arrives. The guard in
     * onClick relies on this, so the record rows do nothing until then.
     */
    private WorkOrderDetailInfo info;
    /**
     * Copies plain fields straight into their views and turns coded string fields into Chinese
     * labels through equals chains. A code that matches no branch leaves that view's text as it
     * was, which is the layout's initial text on the first call. Example: type "2" shows 维修单,
     * while type "5" leaves tv_type_workorderinfo unchanged.
     */
    private void setData(WorkOrderDetailInfo info){
        tv_single_time.setText(info.getGiveTime());
        tv_issuing_admin.setText(info.getAdminName());
        tv_event_time.setText(info.getHappenTime());
        tv_processing_time.setText(info.getReqFinishTime());
        tv_order_time.setText(info.getCreateTime());
        tv_explain.setText(info.getIntroduction());
        tv_versioninfo.setText(info.getVersion());
        // Work order type codes "1", "2" and "3" map to installation, repair and inspection order
        // labels.
        if (info.getType().equals("1")) {
            tv_type_workorderinfo.setText("安装单");
        }else if (info.getType().equals("2")){
            tv_type_workorderinfo.setText("维修单");
        }else if (info.getType().equals("3")){
            tv_type_workorderinfo.setText("巡检单");
        }
        tv_source_workorderinfo.setText(info.getSource());
        // The staff number comes from the logged-in user's account in LocalData, not from the work
        // order response.
        tv_number_staff.setText(LocalData.getInstance().getUserInfo().getAccount());
        tv_number_workorderinfor.setText(info.getCode());
        // State codes "1" to "4" have their own labels. "-2" and "-4" show the same label as "3",
        // so three different codes display identically.
        if (info.getState().equals("1")) {
            tv_status_workorderinfo.setText("待接单");
        }else if (info.getState().equals("2")){
            tv_status_workorderinfo.setText("处理中");
        }else if (info.getState().equals("3")){
            tv_status_workorderinfo.setText("待销单");
        }else if (info.getState().equals("4")){
            tv_status_workorderinfo.setText("已结束");
        }else if (info.getState().equals("-2")){
            tv_status_workorderinfo.setText("待销单");
        }else if (info.getState().equals("-4")){
            tv_status_workorderinfo.setText("待销单");
        }
        tv_describe_workorderinfo.setText(info.getRemark());
        // Every device-section view, including the rated row, is set only when the response
        // carries a device. Without one, those views keep whatever they already showed.
        if (info.getDevice()!=null) {
            // Linear search where the first id match wins. Example: device type "2" with list ids
            // ["1", "2"] shows the second entry's name. An empty list or no match leaves
            // tv_type_device unset.
            for (int i = 0; i < deviceTypeInfolist.size(); i++) {
                if (info.getDevice().getType().equals(deviceTypeInfolist.get(i).getId())) {
                    tv_type_device.setText(deviceTypeInfolist.get(i).getName());
                    break;
                }
            }
            tv_name_device.setText(info.getDevice().getName());
            tv_specification_device.setText(info.getDevice().getStandard());
            tv_model_device.setText(info.getDevice().getProductModel());
            tv_number_device.setText(info.getDevice().getSourceCode());
            tv_number_asset.setText(info.getDevice().getAssertCode());
            tv_number_factory.setText(info.getDevice().getManufacturingNo());
            tv_configuration_device.setText(info.getDevice().getDeploy());
            // Device state codes "1" to "6" cover the lifecycle from registered through awaiting
            // commissioning, normal, faulty and decommissioned to scrapped.
            if (info.getDevice().getDeviceState().equals("1")) {
                tv_runningstate_device.setText("已登记");
            }else if (info.getDevice().getDeviceState().equals("2")){
                tv_runningstate_device.setText("待投运");
            }else if (info.getDevice().getDeviceState().equals("3")){
                tv_runningstate_device.setText("正常");
            }else if (info.getDevice().getDeviceState().equals("4")){
                tv_runningstate_device.setText("故障");
            }else if (info.getDevice().getDeviceState().equals("5")){
                tv_runningstate_device.setText("退运");
            }else if (info.getDevice().getDeviceState().equals("6")){
                tv_runningstate_device.setText("报废");
            }
            tv_station_device.setText(info.getDevice().getStationName());
            tv_describe_device.setText(info.getDevice().getDescription());
            tv_number_version.setText(info.getDevice().getVersion());
            tv_registrationtime_device.setText(info.getDevice().getCreateTime());
            tv_registrant_device.setText(info.getDevice().getCreatorName());
            // The rated row is visible only when a pole record exists and the device type is "1"
            // or "2". Example: type "3" with a pole record, or any type without one, hides the
            // row.
            if (info.getDevicePole()!=null) {
                if (info.getDevice().getType().equals("1") || info.getDevice().getType().equals("2")) {
                    ll_rated.setVisibility(View.VISIBLE);
                    tv_rated_device.setText(info.getDevicePole().getRate());
                }else {
                    ll_rated.setVisibility(View.GONE);
                }
            }else {
                ll_rated.setVisibility(View.GONE);
            }
            tv_last_inspectiontime.setText(info.getDevice().getLastXunJianTime());
            tv_last_maintenancetime.setText(info.getDevice().getLastWeiXiuTime());
            // Monitoring codes "1", "2" and "3" map to normal, alarm and lost contact; other codes
            // leave the previous text.
            if (info.getDevice().getWarning().equals("1")) {
                tv_monitoring_state.setText("正常");
            }else if (info.getDevice().getWarning().equals("2")) {
                tv_monitoring_state.setText("告警");
            }else if (info.getDevice().getWarning().equals("3")) {
                tv_monitoring_state.setText("失联");
            }
            // The pile number shows the same source code already written to tv_number_device.
            tv_number_piles.setText(info.getDevice().getSourceCode());
        }
    }

    /**
     * Posts the user token and workOrderId. Code 200 with data stores the result in info and then
     * renders it. Code 102 goes to toLogin, any other code shows the server message, and a
     * transport error shows the shared error view. It runs only from the device type callbacks.
     */
    private void getWorkOrderDetail(){
        getlDialog().show();
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", workOrderId)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        // Dismissed first so the loading dialog closes on every path through
                        // onSuccess, including the null-response branch.
                        getlDialog().dismiss();

                        if (response != null) {
                            if (response.body().getErrorCode() == 200) {
                                // A 200 response with null data changes nothing, so info stays
                                // null and the record rows stay inert.
                                if (response.body().getData()!=null){
                                    info = response.body().getData();
                                    setData(info);
                                }
                            }else if (response.body().getErrorCode() == 102){
                                // Only this request treats code 102 specially; the type list
                                // request just toasts its error message.
                                toLogin();
                            }else {
                                CustomToast.show(response.body().getErrorMsg());
                            }
                        } else {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

    //获取设备类型列表
    private void getDeviceTypeList(){
        getlDialog().show();
        OkGo.<DataResult<ArrayList<DeviceTypeInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getDeviceTypeList))
                .execute(new JsonCallback<DataResult<ArrayList<DeviceTypeInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                        getlDialog().dismiss();

                        if (response != null) {
                            if (response.body().getErrorCode() == 200) {
                                // The list is taken only when it is non-null and has at least one
                                // entry. Otherwise the empty initial list stays and type names are
                                // left blank.
                                if (response.body().getData()!=null&&response.body().getData().size()>0) {
                                    // Replaces the list wholesale; the detail request follows
                                    // either way, so an empty or null list or an error code only
                                    // leaves the device type name unfilled.
                                    deviceTypeInfolist = response.body().getData();
                                }
                            }else {
                                // A non-200 code here only shows the message; control still
                                // reaches getWorkOrderDetail below.
                                CustomToast.show(response.body().getErrorMsg());
                            }
                        } else {
                            CustomToast.show(getString(R.string.no_network));
                            // A null response shows the no-network toast and returns before
                            // getWorkOrderDetail, so no detail request is sent on this path.
                            return;
                        }
                        // Reached after a null-checked response with code 200 or any other code,
                        // so both outcomes go on to load the detail.
                        getWorkOrderDetail();
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                        // A transport failure also goes on to load the detail, so the work order
                        // can still show with the device type name left unfilled.
                        getWorkOrderDetail();
                    }
                });
    }
}
