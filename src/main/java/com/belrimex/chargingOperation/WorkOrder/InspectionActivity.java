/*
 * Shows one inspection work order and its charging station, loaded from the server by the work
 * order id passed in the intent. onCreate binds the views, attaches the click handlers and then
 * posts the detail request. The response arrives asynchronously: on success the detail is stored
 * in info and setData fills the text fields, turns numeric codes into labels and builds the
 * picture lists. Until info is set, the device-list and inspection-record entries ignore taps;
 * copying the address works at any time.
 */
package com.belrimex.chargingOperation.WorkOrder;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.WorkOrderDetailInfo;
import com.belrimex.chargingOperation.EquipmentListActivity;
import com.belrimex.chargingOperation.ImagePageActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.RecordActivity;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**巡检工单信息
 */
public class InspectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each view is assigned in initView from the layout, and setData writes into them later, so
     * initView must run before the request is sent.
     */
    private TextView tv_single_time,//单据时间
            tv_issuing_admin,//Issuing administrator
            tv_event_time,//事件时间
            tv_processing_time,//要求完成时间
            tv_order_time,//工单生成时间
            tv_explain,//相关说明
            tv_versioninfo,//版本信息
            tv_type_workorderinfo,//工单类型
            tv_source_workorderinfo,//工单来源
            tv_number_staff,//员工编号
            tv_number_workorderinfor,//工单编号
            tv_status_workorderinfo,//状态
            tv_describe_workorderinfo,//工单描述
            tv_city_station,//city
            tv_address_station,//address
            tv_alias_station,//别名
            tv_state_station,//开通状态
            tv_name_station,//站点名称station name
            tv_type_station,//站点类型
            tv_purpose_station,//站点用途
            tv_number_station,//站点编号
            tv_operator_station,//运营商名称
            tv_number_project,//项目编号
            tv_describe_station,//站点描述
            tv_gy_station,//供电方式
            tv_cfdd_station,//车辆停放地点
            tv_address_copy,//复制地址
            tv_latitude_inspection,//纬度
            tv_longitude_inspection,//经度
            tv_opentime_inspection,//开放时间
            tv_standard_inspection;//计费标准
    private ImageView iv_pic_station;//站点图片
    private LinearLayout ll_devices_station,//站点设备
            ll_inspection_records;//巡检记录
    private NoScrollGridView gv_pics_inspection;
    /**
     * Read from the "id" intent extra and sent as workOrderId; it is null if the caller put no
     * such extra.
     */
    private String id;
    /**
     * Stays null until a response with error code 200 and non-null data arrives, and onClick uses
     * that null check to block navigation.
     */
    private WorkOrderDetailInfo info;
    /**
     * Full URLs of the station environment pictures; this list backs the grid adapter and is
     * handed whole to the picture viewer.
     */
    private ArrayList<String> environmentPicurlList= new ArrayList<>();
    /**
     * Full URLs of the station design pictures; only the first is shown in iv_pic_station, and all
     * of them are passed to the viewer on tap.
     */
    private ArrayList<String> designPicurlList= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_workorderdetail);
        // The id must be read before getWorkOrderDetail, because the request sends it.
        id = getIntent().getStringExtra("id");
        initView();
        setListener();
        // Starts the network call last, so views and listeners already exist when the callback
        // fills them in.
        getWorkOrderDetail();
    }

    private void initView() {
        setBack();
        setTitle("巡检工单信息");
        ll_devices_station = (LinearLayout) findViewById(R.id.ll_devices_station);
        ll_inspection_records = (LinearLayout) findViewById(R.id.ll_inspection_records);
        gv_pics_inspection = (NoScrollGridView)findViewById(R.id.gv_pics_inspection);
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
        tv_latitude_inspection = (TextView) findViewById(R.id.tv_latitude_inspection);
        tv_longitude_inspection = (TextView) findViewById(R.id.tv_longitude_inspection);
        tv_opentime_inspection = (TextView) findViewById(R.id.tv_opentime_inspection);
        tv_standard_inspection = (TextView) findViewById(R.id.tv_standard_inspection);
    }

    /**
     * Routes the three clickable views to onClick in this activity.
     */
    private void setListener(){
        ll_devices_station.setOnClickListener(this);
        ll_inspection_records.setOnClickListener(this);
        tv_address_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 工单详情尚未加载成功时不跳转
        if (info == null && v.getId() != R.id.tv_address_copy) {
            return;
        }
        switch (v.getId()){
            case R.id.ll_devices_station:
                Intent intent = new Intent(this,EquipmentListActivity.class);
                // The station id comes from the loaded detail, which is why this case needs info
                // to be non-null.
                intent.putExtra("stationId",info.getStationId());
                startActivity(intent);
                break;
            case R.id.ll_inspection_records:
                Intent inspectionintent = new Intent(this,RecordActivity.class);
                // RecordActivity receives the fixed type "Inspection" along with the device source
                // code and station id from the detail.
                inspectionintent.putExtra("type","Inspection");
                inspectionintent.putExtra("sourceCode",info.getDeviceSourceCode());
                inspectionintent.putExtra("stationId",info.getStationId());
                startActivity(inspectionintent);
                break;
            case R.id.tv_address_copy:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the current text of the address view, trimmed of leading and trailing
                // whitespace; setData fills that text only after loading.
                cm.setText(tv_address_station.getText().toString().trim());
                CustomToast.show(getString(R.string.Copied));
                break;
        }
    }
    /**
     * Called only from setData, after environmentPicurlList has been filled, so the adapter sees
     * the complete list.
     */
    private void ShowPics() {
        // The adapter is built over environmentPicurlList, so the grid shows exactly the entries added in
        // setData.
        CommonAdapter<String> adapter=new CommonAdapter<String>(InspectionActivity.this, environmentPicurlList, R.layout.item_pic2) {
            @Override
            public void convert(ViewHolder viewHolder, String s) {
                // Each cell loads its URL through the image loader and options supplied by the
                // base activity.
                ImageView iv_pic= (ImageView) viewHolder.getView(R.id.item_iv_pic2);
                getImageLoader().displayImage(s,iv_pic,getImageLoaderOptions());
            }
        };
        gv_pics_inspection.setAdapter(adapter);
    }
    /**
     * Fills every field from one detail object; code fields compare with equals on strings, so
     * type, state, cate, openState and station type must be non-null.
     */
    private void setData(WorkOrderDetailInfo info){
        tv_single_time.setText(info.getGiveTime());
        tv_issuing_admin.setText(info.getAdminName());
        tv_event_time.setText(info.getHappenTime());
        tv_processing_time.setText(info.getReqFinishTime());
        tv_order_time.setText(info.getCreateTime());
        tv_explain.setText(info.getIntroduction());
        tv_versioninfo.setText(info.getVersion());
        // Only "1", "2" and "3" get a label; any other type leaves the view's text unchanged.
        if (info.getType().equals("1")) {
            tv_type_workorderinfo.setText("安装单");
        } else if (info.getType().equals("2")) {
            tv_type_workorderinfo.setText("维修单");
        } else if (info.getType().equals("3")) {
            tv_type_workorderinfo.setText("巡检单");
        }
        tv_source_workorderinfo.setText(info.getSource());
        // The staff number is the logged-in user's account from local storage, not a field of the
        // work order.
        tv_number_staff.setText(LocalData.getInstance().getUserInfo().getAccount());
        tv_number_workorderinfor.setText(info.getCode());
        // States "3", "-2" and "-4" all show the same label; a state outside the six listed leaves
        // the text unchanged.
        if (info.getState().equals("1")) {
            tv_status_workorderinfo.setText("待接单");
        } else if (info.getState().equals("2")){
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
        tv_name_station.setText(info.getStation().getName());
        tv_city_station.setText(info.getStation().getCity());
        tv_address_station.setText(info.getStation().getAddress());
        // Categories "1" to "4" each get a label; other values leave the view as it is.
        if (info.getStation().getCate().equals("1")) {
            tv_type_station.setText("厂站");
        }else if (info.getStation().getCate().equals("2")) {
            tv_type_station.setText("在运站");
        }else if (info.getStation().getCate().equals("3")) {
            tv_type_station.setText("库站");
        }else if (info.getStation().getCate().equals("4")) {
            tv_type_station.setText("无归属设备站");
        }
        tv_alias_station.setText(info.getStation().getOtherName());
        // Unlike the other code fields, this one always sets text: "1" gets one label and every
        // other value gets the other.
        if (info.getStation().getOpenState().equals("1")) {
            tv_state_station.setText("已投运");
        }else {
            tv_state_station.setText("未投运");
        }
        // Station types "1" to "7" each map to a label; other values set nothing.
        if (info.getStation().getType().equals("1")) {
            tv_purpose_station.setText("物流站");
        }else if (info.getStation().getType().equals("2")) {
            tv_purpose_station.setText("企业站");
        }else if (info.getStation().getType().equals("3")) {
            tv_purpose_station.setText("社会站");
        }else if (info.getStation().getType().equals("4")) {
            tv_purpose_station.setText("政府站");
        }else if (info.getStation().getType().equals("5")) {
            tv_purpose_station.setText("公交站");
        }else if (info.getStation().getType().equals("6")) {
            tv_purpose_station.setText("分时租赁");
        }else if (info.getStation().getType().equals("7")) {
            tv_purpose_station.setText("维护站");
        }
        tv_number_station.setText(info.getStation().getCode());
        tv_operator_station.setText(info.getStation().getOperatorName());
        tv_number_project.setText(info.getStation().getProgressCode());
        tv_describe_station.setText(info.getStation().getDescription());
        tv_gy_station.setText(info.getStation().getNetCarrier());
        tv_cfdd_station.setText(info.getStation().getMaterialDescription());
        tv_latitude_inspection.setText(info.getStation().getLat());
        tv_longitude_inspection.setText(info.getStation().getLng());
        tv_opentime_inspection.setText(info.getStation().getOpeningHour());
        tv_standard_inspection.setText(info.getStation().getFeeScale());
        // The images field is a comma-separated list of names, and each piece becomes a full URL
        // through ApiConfig.getpicUrl. For example, "a.jpg,b.jpg" gives two URLs and two grid
        // cells. Java's split drops trailing empty strings, so "a.jpg," gives only one.
        if (!info.getStation().getEnvironmentImgs().equals("")){

            List<String> environmentPicList = Arrays.asList(info.getStation().getEnvironmentImgs().split(",") );
            for(int i=0;i<environmentPicList.size();i++){
                environmentPicurlList.add(ApiConfig.getpicUrl(environmentPicList.get(i)));
            }
            ShowPics();
            // Opens the viewer with the whole list and the tapped position. Tapping the second
            // cell of the two-picture example sends selectPos 1.
            gv_pics_inspection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(InspectionActivity.this, ImagePageActivity.class);
                    intent.putExtra("picurlList",environmentPicurlList);
                    intent.putExtra("selectPos",position);
                    startActivity(intent);
                }
            });
        }
        // Design pictures are split and converted in the same way as environment pictures, but the
        // layout shows only one image view for them.
        if (!info.getStation().getDesignImgs().equals("")){

            List<String> designPicList = Arrays.asList(info.getStation().getDesignImgs().split(",") );
            for(int i=0;i<designPicList.size();i++){
                designPicurlList.add(ApiConfig.getpicUrl(designPicList.get(i)));
            }
            // Only the first design URL is displayed.
            getImageLoader().displayImage(designPicurlList.get(0),iv_pic_station,getImageLoaderOptions());
            iv_pic_station.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(InspectionActivity.this, ImagePageActivity.class);
                    intent.putExtra("picurlList",designPicurlList);
                    // The viewer always opens at index 0, the picture shown in iv_pic_station.
                    intent.putExtra("selectPos",0);
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * 获取工单详情
     */
    private void getWorkOrderDetail(){
        // The loading dialog is dismissed in both onSuccess and onError, so every outcome closes
        // it.
        getlDialog().show();
        // Posts the token of the stored user and the work order id; JsonCallback parses the body
        // into a DataResult wrapping the detail.
        OkGo.<DataResult<WorkOrderDetailInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderDetail))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId",id)
                .execute(new JsonCallback<DataResult<WorkOrderDetailInfo>>() {
                    @Override
                    public void onSuccess(Response<DataResult<WorkOrderDetailInfo>> response) {
                        getlDialog().dismiss();
                        // A null response is treated as no network, and the method returns before
                        // touching body().
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // Code 200 with null data shows nothing and leaves info null, so
                        // navigation taps stay ignored. Code 102 sends the user to login. Any
                        // other code shows the server's error message.
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null) {
                                info = response.body().getData();
                                setData(info);
                            }
                        }else if (response.body().getErrorCode() == 102){
                            toLogin();
                        }else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<WorkOrderDetailInfo>> response) {
                        // On transport or parse errors the dialog closes and the base activity's
                        // showError reports the failure; info stays null.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }
}
