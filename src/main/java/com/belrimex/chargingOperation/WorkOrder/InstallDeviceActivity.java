/*
 * Shows the details of a device-installation work order by first fetching the device type list and
 * then the work order detail. onCreate reads the order ID from the intent and binds the views. The
 * type-list callbacks then call getWorkOrderDetail on every path except a null success response. A
 * successful detail response goes to setData, which fills the work-order and device views. The
 * type list is shared state: setData reads it to turn the device's type ID into a readable name,
 * so the type request has to finish first. A loading dialog is shown before each request and
 * dismissed in each of its callbacks.
 */
package com.belrimex.chargingOperation.WorkOrder;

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
import com.belrimex.chargingOperation.R;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 安装设备工单详情
 */

public class InstallDeviceActivity extends BaseActivity {

    /**
     * Row that holds the rated value. setData shows it only when a pole record exists and the
     * device type is "1" or "2"; in every other case where a device is present it is hidden.
     */
    private LinearLayout ll_rated;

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
     * Comes from the intent extra "id" and is sent unchanged as the workOrderId request parameter;
     * getStringExtra yields null if the caller did not set it.
     */
    private String workOrderId;//工单ID
    /**
     * Starts empty, so the type-name lookup in setData matches nothing until a non-empty server
     * list replaces it.
     */
    private ArrayList<DeviceTypeInfo> deviceTypeInfolist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installdevice_workorderdetail);
        workOrderId = getIntent().getStringExtra("id");
        // Views must be bound here, before any request is sent, because the network callbacks
        // write straight into these fields through setData.
        initView();
        // Only the type list is requested here. The detail request is sent once it answers,
        // so deviceTypeInfolist is filled before setData maps the device type ID to a name.
        getDeviceTypeList();
    }

    /**
     * Binds every view field from the layout. Note that tv_single_explain is looked up by
     * R.id.tv_explain, an ID that differs from the field name.
     */
    private void initView() {
        setBack();
        setTitle("安装工单信息");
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
    }

    /**
     * Copies text fields from the detail straight into the views and maps coded string values to
     * fixed labels. It relies on deviceTypeInfolist already being filled and on the logged-in user
     * held by LocalData.
     */
    private void setData(WorkOrderDetailInfo info) {

        tv_single_time.setText(info.getGiveTime());
        tv_issuing_admin.setText(info.getAdminName());
        tv_event_time.setText(info.getHappenTime());
        tv_processing_time.setText(info.getReqFinishTime());
        tv_order_time.setText(info.getCreateTime());
        tv_single_explain.setText(info.getIntroduction());
        tv_versioninfo.setText(info.getVersion());

        // Work-order type codes "1", "2" and "3" each map to one label; any other value leaves the
        // view with whatever text the layout gave it.
        if (info.getType().equals("1")) {
            tv_type_workorderinfo.setText("安装单");
        } else if (info.getType().equals("2")) {
            tv_type_workorderinfo.setText("维修单");
        } else if (info.getType().equals("3")) {
            tv_type_workorderinfo.setText("巡检单");
        }
        tv_source_workorderinfo.setText(info.getSource());
        // The staff number shown is the logged-in user's account from LocalData, not a field of
        // the work order.
        tv_number_staff.setText(LocalData.getInstance().getUserInfo().getAccount());
        tv_number_workorderinfor.setText(info.getCode());
        // Codes "3", "-2" and "-4" all show the same label, so the screen cannot tell them apart;
        // an unmatched code leaves the text unchanged.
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

        // The whole device section is filled only when the detail carries a device. Otherwise the
        // device views keep their layout text and ll_rated keeps its layout visibility.
        if (info.getDevice() != null) {
            // Linear search comparing the device's type string with each entry's ID; the first
            // match wins. For example, with type "2" and entries whose IDs are "1" and "2", the
            // second entry's name is shown. With no match or an empty list, tv_type_device stays
            // unchanged.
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
            // Device state codes "1" to "6" each have their own label; any other value leaves the
            // running-state text unchanged.
            if (info.getDevice().getDeviceState().equals("1")) {
                tv_runningstate_device.setText("已登记");
            } else if (info.getDevice().getDeviceState().equals("2")) {
                tv_runningstate_device.setText("待投运");
            } else if (info.getDevice().getDeviceState().equals("3")) {
                tv_runningstate_device.setText("正常");
            } else if (info.getDevice().getDeviceState().equals("4")) {
                tv_runningstate_device.setText("故障");
            } else if (info.getDevice().getDeviceState().equals("5")) {
                tv_runningstate_device.setText("退运");
            } else if (info.getDevice().getDeviceState().equals("6")) {
                tv_runningstate_device.setText("报废");
            }
            tv_station_device.setText(info.getDevice().getStationName());
            tv_describe_device.setText(info.getDevice().getDescription());
            tv_number_version.setText(info.getDevice().getVersion());
            tv_registrationtime_device.setText(info.getDevice().getCreateTime());
            tv_registrant_device.setText(info.getDevice().getCreatorName());
            // Shows the rated row only with both a pole record and a device type of "1" or "2".
            // For example, type "3" with a pole, or type "1" with no pole, hides it with GONE.
            if (info.getDevicePole() != null) {
                if (info.getDevice().getType().equals("1") || info.getDevice().getType().equals("2")) {
                    ll_rated.setVisibility(View.VISIBLE);
                    tv_rated_device.setText(info.getDevicePole().getRate());
                } else {
                    ll_rated.setVisibility(View.GONE);
                }
            } else {
                ll_rated.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts the user token and workOrderId. On code 200 with data the result goes to setData; code
     * 102 sends the user to login; any other code shows the server's message. This is called only
     * from the type-list callbacks.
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
                        // A null response is reported as a network problem and stops here, before
                        // response.body() is touched.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }

                        //200表示请求成功
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                WorkOrderDetailInfo info = response.body().getData();
                                setData(info);
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            // Code 102 is handled by toLogin; nothing on this screen is filled.
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<WorkOrderDetailInfo>> response) {
                        // Network failure: the dialog is dismissed and the base error display is
                        // shown, and no retry follows.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

    /**
     * 获取设备类型列表
     */
    private void getDeviceTypeList() {
        // This dialog is dismissed in either callback. getWorkOrderDetail then shows it again, so
        // it stays up across both requests in turn.
        getlDialog().show();
        // Unlike the detail request, this post carries no parameters, not even the token.
        OkGo.<DataResult<ArrayList<DeviceTypeInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getDeviceTypeList))
                .execute(new JsonCallback<DataResult<ArrayList<DeviceTypeInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                        getlDialog().dismiss();
                        // This early return is the one path on which getWorkOrderDetail is never
                        // called, so the screen stays empty after the network toast.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }

                        //200表示请求成功
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                if (response.body().getData().size() > 0) {
                                    // The list is replaced, then the detail is requested. If the
                                    // type list is empty, null or returns an error, the detail
                                    // is still requested and only the type name stays unfilled.
                                    deviceTypeInfolist = response.body().getData();
                                }
                            }
                        } else {
                            // A non-200 code, including 102, only shows the server's message here;
                            // the detail request below still follows.
                            CustomToast.show(response.body().getErrorMsg());
                        }
                        getWorkOrderDetail();
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                        getWorkOrderDetail();
                    }
                });
    }


}
