/*
 * Runs the home screen of a work-order app. It tracks the user's off, on or duty state and shows a
 * clock of how long that state has lasted, the order counts per state, and the first page of
 * pending orders. onResume starts periodic location fixes and fires three loaders; getWorkList
 * reads the latest attendance records, sets confirmedWorkState from the first one and restarts the
 * one-second Timer, whose ticks reach the Handler that writes the elapsed time. Picking a radio
 * button stores workState and asks for confirmation; only with a known location is SetWorkState
 * posted, and its success reloads the records. Accepting or refusing an order goes through
 * WorkOrderReceive, which reads the shared isRefuse flag, then reloads the list and broadcasts a
 * refresh.
 */
package com.belrimex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseConstants;
import com.belrimex.base.BaseFragment;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.StatisticInfo;
import com.belrimex.bean.WorkOrderInfo;
import com.belrimex.bean.WorkStateInfo;
import com.belrimex.chargingOperation.ActiveReportInfoActivity;
import com.belrimex.chargingOperation.CaptureActivity;
import com.belrimex.chargingOperation.MainActivity;
import com.belrimex.chargingOperation.NewsActivity;
import com.belrimex.chargingOperation.PostRecordActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.chargingOperation.SearchActivity;
import com.belrimex.chargingOperation.WorkDesktop.InspectionInfoActivity;
import com.belrimex.chargingOperation.WorkDesktop.InstallationEquipmentActivity;
import com.belrimex.chargingOperation.WorkDesktop.InstallationStationActivity;
import com.belrimex.chargingOperation.WorkDesktop.RepairActivity;
import com.belrimex.chargingOperation.WorkOrder.InspectionActivity;
import com.belrimex.chargingOperation.WorkOrder.InstallDeviceActivity;
import com.belrimex.chargingOperation.WorkOrder.InstallStationActivity;
import com.belrimex.chargingOperation.WorkOrder.RepairDetailActivity;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.DateUtils;
import com.belrimex.view.MyListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    private ImageView iv_news;//消息
    private LinearLayout ll_search;//搜索
    private ImageView iv_sao;//扫一扫
    private RadioGroup tab_rg_work;//工作状态选择
    private RadioButton tab_rg_gotowork;//上班
    private RadioButton tab_rg_gooffwork;//下班
    private RadioButton tab_rg_beonduty;//值班
    private ImageView iv_state_work;//工作状态图片
    private TextView tv_state_work;//工作状态
    private TextView tv_time_work;//工作持续时间
    private MyListView lv_cardrecord;//上下班记录
    private TextView tv_cardrecord_more;//查看更多
    private LinearLayout ll_zdsb;//自动上报
    private TextView tv_num_djs;//待接收
    private TextView tv_num_clz;//处理中
    private TextView tv_num_dxd;//待销单
    /**
     * Orders behind mlv_workorder's rows. The row tap handler indexes this list by row position,
     * so getWorkOrderList replaces it together with calling ShowList to keep the positions
     * matching.
     */
    private ArrayList<WorkOrderInfo> list = new ArrayList<WorkOrderInfo>();
    private MyListView mlv_workorder;//工单列表
    private TextView tv_workorder_more;//查看更多
    private CommonAdapter adapter;//工单列表的数据填充
    private LinearLayout ll_djs;//待接收（跳转）
    private LinearLayout ll_clz;//处理中（跳转）
    private LinearLayout ll_dxd;//待销单（跳转）
    public AMapLocationClient mLocationClient = null;//定位发起端
    public AMapLocationClientOption mLocationOption = null;//定位参数
    /**
     * The state just picked in the radio group and sent by SetWorkState. It differs from
     * confirmedWorkState only while a change waits for confirmation or for the server reply.
     */
    private String workState = "";//工作状态(1下班 2-上班  3-值班)
    /**
     * The state of the first record in the last getWorkList reply, or "1" when there were no
     * records. The radio listener compares picks against it to decide whether to ask, and
     * resetWorkState restores it.
     */
    private String confirmedWorkState = "";//当前工作状态(1下班 2-上班  3-值班)
    /**
     * Empty until the first successful fix. gotoSetWorkState refuses to post a state change while
     * lng or lat is still empty.
     */
    private String lng = "", lat = "", address = "";//经度，纬度，地址描述
    private Timer timer;
    /**
     * Seeded by getWorkList from the newest record's time against the server time. Each timer tick
     * sends the current value to the handler and then adds one.
     */
    private int count; //记录上/下班持续多少秒
    private TimerTask timerTask;
    /**
     * Set just before each accept or refuse action. WorkOrderReceive reads it both as the request
     * parameter and to choose the success message.
     */
    private String isRefuse = "";//是否拒绝(0-接单  1-拒绝)

    /**
     * 定位监听
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Only a success code stores coordinates and address. Codes 6 and 12 get their own
            // messages, and any other code is shown as locating still in progress. The log line
            // after the branches runs for every non-null callback, successful ones included.
            if (null != location) {
                int errorCode = location.getErrorCode();
                if (errorCode == AMapLocation.LOCATION_SUCCESS) {
                    lng = location.getLongitude() + "";
                    lat = location.getLatitude() + "";
                    address = location.getAddress();
                } else if (errorCode == 6) { // 定位失败, 没有权限.
                    CustomToast.show("定位失败，请检查是否拒绝定位权限");
                } else if (errorCode == 12) {
                    CustomToast.show("定位失败，请检查网络是否连接正常");
                } else {
                    CustomToast.show("正在定位中，请稍等...");
                }
                //通过ErrCode（错误码）和errInfo（错误信息）确定失败的原因
                Log.e("AmapErr", "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
            }
        }
    };
    /**
     * 更新
     */
    private Handler handler = new Handler() {
        // The Handler is bound to the looper of the thread that created the fragment, so the
        // TimerTask's background ticks change the views only through here. msg.what carries the
        // second count. States other than "1", "2" and "3" leave the text as it is.
        public void handleMessage(android.os.Message msg) {
            String result = DateUtils.getTime(msg.what);
            if (confirmedWorkState.equals("1")) {
                tv_time_work.setText("下班持续时间：" + result);
            } else if (confirmedWorkState.equals("2")) {
                tv_time_work.setText("上班持续时间：" + result);
            }
            if (confirmedWorkState.equals("3")) {
                tv_time_work.setText("值班持续时间：" + result);
            }
            super.handleMessage(msg);
        }
    };
    private ArrayList<String> seletelist = new ArrayList<>();
    private String reason = "";//拒绝原因

    @Override
    protected void load() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run before setListener and before any reply arrives, because the click and
        // network callbacks write to the views it binds.
        initView(view);
        setListener();
        // The permission callback starts location once access is granted. onResume also calls
        // setLocation; because setLocation tears down any earlier client first, the two calls
        // still leave a single client.
        requestLocationPermissions(new CheckPermListener() {
            @Override
            public void superREADPermission() {
                setLocation();
            }
        });
        return view;
    }


    private void initView(View view) {
        iv_news = (ImageView) view.findViewById(R.id.iv_news);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        iv_sao = (ImageView) view.findViewById(R.id.iv_sao);
        tab_rg_work = (RadioGroup) view.findViewById(R.id.tab_rg_work);
        tab_rg_gotowork = (RadioButton) view.findViewById(R.id.tab_rg_gotowork);
        tab_rg_gooffwork = (RadioButton) view.findViewById(R.id.tab_rg_gooffwork);
        tab_rg_beonduty = (RadioButton) view.findViewById(R.id.tab_rg_beonduty);
        iv_state_work = (ImageView) view.findViewById(R.id.iv_state_work);
        tv_state_work = (TextView) view.findViewById(R.id.tv_state_work);
        tv_time_work = (TextView) view.findViewById(R.id.tv_time_work);
        tab_rg_work.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is looked up through the activity by the group's checked id.
                // Its label text, not its id, decides the state code: 上班 is 2, 下班 is 1 and 值班 is
                // 3.
                RadioButton item = (RadioButton) getActivity().findViewById(group.getCheckedRadioButtonId());
                if (item.getText().equals("上班")) {
                    workState = "2";
                } else if (item.getText().equals("下班")) {
                    workState = "1";
                } else if (item.getText().equals("值班")) {
                    workState = "3";
                }
                // A dialog appears only when the pick differs from the confirmed state, and this
                // is what prevents a loop. resetWorkState and getWorkList check a button only
                // after confirmedWorkState already matches it, so the listener fires again but
                // finds nothing to ask.
                if (!confirmedWorkState.equals(workState)) {
                    if (item.getText().equals("上班")) {
                        customWorkDialog("您确定上班吗？");
                    } else if (item.getText().equals("下班")) {
                        customWorkDialog("您确定下班吗？");
                    } else if (item.getText().equals("值班")) {
                        customWorkDialog("您确定值班吗？");
                    }
                }
            }
        });
        lv_cardrecord = (MyListView) view.findViewById(R.id.lv_cardrecord);
        tv_cardrecord_more = (TextView) view.findViewById(R.id.tv_cardrecord_more);
        ll_zdsb = (LinearLayout) view.findViewById(R.id.ll_zdsb);
        tv_num_djs = (TextView) view.findViewById(R.id.tv_num_djs);
        tv_num_clz = (TextView) view.findViewById(R.id.tv_num_clz);
        tv_num_dxd = (TextView) view.findViewById(R.id.tv_num_dxd);
        mlv_workorder = (MyListView) view.findViewById(R.id.mlv_workorder);
        tv_workorder_more = (TextView) view.findViewById(R.id.tv_workorder_more);
        ll_djs = (LinearLayout) view.findViewById(R.id.ll_djs);
        ll_clz = (LinearLayout) view.findViewById(R.id.ll_clz);
        ll_dxd = (LinearLayout) view.findViewById(R.id.ll_dxd);

        mlv_workorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap opens a detail screen chosen by type. Type "1" with deviceId "0" is a
                // station install, any other type "1" is a device install, "2" is repair and "3"
                // is inspection; any other type does nothing. Only the order id is passed on.
                if (list.get(position).getType().equals("1")) {//安装单
                    if (list.get(position).getDeviceId().equals("0")) {//安装站
                        Intent intent = new Intent(getActivity(), InstallStationActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    } else {//安装设备
                        Intent intent = new Intent(getActivity(), InstallDeviceActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    }
                } else if (list.get(position).getType().equals("2")) {//维修单
                    Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                } else if (list.get(position).getType().equals("3")) {//巡检单
                    Intent intent = new Intent(getActivity(), InspectionActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener() {
        // Routes taps on the header icons, the "more" links and the shortcut panels to this
        // fragment's onClick.
        iv_news.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        iv_sao.setOnClickListener(this);
        tv_cardrecord_more.setOnClickListener(this);
        ll_zdsb.setOnClickListener(this);
        tv_workorder_more.setOnClickListener(this);
        ll_djs.setOnClickListener(this);
        ll_clz.setOnClickListener(this);
        ll_dxd.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The old clock is cancelled here. getWorkList, started below, builds a fresh Timer once
        // its reply arrives, so the duration text stays still between resuming and that reply.
        if (timer != null) {
            timer.cancel();
        }
        // Each resume rebuilds the location client and reloads the records, counters and pending
        // orders, because onPause destroyed the client and stopped the clock.
        setLocation();
        getWorkList();
        getStatistic();
        getWorkOrderList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops clock ticks and location updates while the screen is not showing; onResume
        // restarts both.
        if (timer != null) {
            timer.cancel();
        }
        if (null != mLocationClient) {
            //停止定位
            mLocationClient.stopLocation();
            //销毁定位客户端。销毁后如果要重新开启定位请重新New一个客户端。
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 定位设置
     */
    private void setLocation() {
        // Any existing client is stopped and destroyed first, so repeated calls, from the
        // permission callback and from each onResume, do not leave two clients reporting to the
        // listener.
        if (null != mLocationClient) {
            //停止并销毁上一个定位客户端
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //关闭单次定位，设置定位间隔,单位毫秒
        mLocationOption.setOnceLocation(false);
        // 60000 ms means that after the first fix a new one arrives about once a minute while the
        // fragment is resumed.
        mLocationOption.setInterval(60000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔，并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        mLocationClient.startLocation();//启动定位
    }

    //控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_news://消息
                startActivity(new Intent(getActivity(), NewsActivity.class));
                break;
            case R.id.ll_search://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.iv_sao://二维码扫描
                // The scanner is told through the type extra that it was opened for work orders.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("type", "workorder");
                startActivity(intent);
                break;
            case R.id.tv_cardrecord_more://上下值班记录更多
                startActivity(new Intent(getActivity(), PostRecordActivity.class));
                break;
            case R.id.ll_zdsb://自动上报
                startActivity(new Intent(getActivity(), ActiveReportInfoActivity.class));
                break;
            // The four order shortcuts set the shared BaseConstants.index to 1 and workOrderIndex
            // to a tab: 0 for "more" and for pending, 1 for in progress and 2 for awaiting
            // close-out. Each then starts MainActivity and finishes the current activity.
            case R.id.tv_workorder_more://工单列表更多
                BaseConstants.index = 1;
                BaseConstants.workOrderIndex = 0;
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;
            case R.id.ll_djs://待接收
                BaseConstants.index = 1;
                BaseConstants.workOrderIndex = 0;
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;
            case R.id.ll_clz:
                BaseConstants.index = 1;
                BaseConstants.workOrderIndex = 1;
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;
            case R.id.ll_dxd:
                BaseConstants.index = 1;
                BaseConstants.workOrderIndex = 2;
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                break;
        }
    }

    /**
     * 切换工作状态确认dialog
     */
    private void customWorkDialog(String content) {
        // Confirms a state switch. The dialog cannot be dismissed by back or an outside touch, so
        // it ends only through confirm, which calls gotoSetWorkState, or cancel, which calls
        // resetWorkState to put the radio back.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        TextView tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);
        tv_notice_content.setText(content);
        TextView tv_notice_cancel = (TextView) view.findViewById(R.id.tv_notice_cancel);
        TextView tv_notice_confirm = (TextView) view.findViewById(R.id.tv_notice_confirm);
        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoSetWorkState();
            }
        });
        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetWorkState();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own layout when first shown and would replace one set earlier. The transparent
        // background lets the layout's own shape show.
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 跳转切换工作状态
     */
    private void gotoSetWorkState() {

        // Without a location fix the switch is dropped and the radio group returns to the
        // confirmed state, instead of posting empty coordinates.
        if (lng.equals("") || lat.equals("")) {
            CustomToast.show("没有获取到您的当前位置，请打开定位重新获取");
            resetWorkState();
        } else {
            SetWorkState();
        }
    }

    /**
     * 恢复到已确认的工作状态
     */
    private void resetWorkState() {
        // workState is synced first so that a later SetWorkState cannot send a stale pick. While
        // confirmedWorkState is still empty, before any record reply, no button is checked here.
        workState = confirmedWorkState;
        if (confirmedWorkState.equals("1")) {
            tab_rg_gooffwork.setChecked(true);
        } else if (confirmedWorkState.equals("2")) {
            tab_rg_gotowork.setChecked(true);
        }
        if (confirmedWorkState.equals("3")) {
            tab_rg_beonduty.setChecked(true);
        }
    }

    /**
     * 开始记录上下班时间
     */
    public void startCount() {
        // A cancelled Timer cannot be scheduled again, so every start cancels the old one and builds
        // a new Timer and task.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // 发送消息更新持续时间
                android.os.Message msg = new Message();
                // The value is sent before the increment, so the first message shows exactly the
                // seeded count.
                msg.what = count;
                handler.sendMessage(msg);
                count++;
            }
        };
        // Delay 0 and period 1000 ms. With count seeded to 3600, the text shows 3600 seconds at
        // once, 3601 a second later, and so on until the timer is cancelled.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 填充上下班记录list
     *
     * @param list
     */
    private void ShowRecordList(ArrayList<WorkStateInfo> list) {
        // Builds a new adapter on each call over the reply's records, at most two because of the
        // request limit. Each row shows the time, the address after 位置, and the state label for
        // codes 1, 2 and 3.
        CommonAdapter adapter = new CommonAdapter<WorkStateInfo>(getActivity(), list, R.layout.item_postrecord) {
            @Override
            public void convert(ViewHolder holder, WorkStateInfo item) {
                holder.setText(R.id.tv_time_postrecord, item.getCreateTime());
                holder.setText(R.id.tv_address_postrecord, "位置" + item.getAddress());
                if (item.getWorkState().equals("1")) {
                    holder.setText(R.id.tv_status_postrecord, "下班");
                } else if (item.getWorkState().equals("2")) {
                    holder.setText(R.id.tv_status_postrecord, "上班");
                }
                if (item.getWorkState().equals("3")) {
                    holder.setText(R.id.tv_status_postrecord, "值班");
                }

            }
        };
        lv_cardrecord.setAdapter(adapter);
    }

    /**
     * 切换工作状态
     */
    public void SetWorkState() {
        // The loading dialog stays up until one of the callbacks closes it.
        getlDialog().show();
        // Posts the picked workState together with the last known coordinates and address.
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.SetWorkState))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workState", workState)
                .params("lng", lng)
                .params("lat", lat)
                .params("address", address)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        // A null response is treated as no network, and the radio reverts as it
                        // does on a server error. Code 102 instead goes to login without
                        // reverting.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            resetWorkState();
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            // On success the clock is stopped and getWorkList runs again, so the
                            // new state, its start time and the restarted clock all come from the
                            // server record rather than from local values.
                            if (timer != null) {
                                timer.cancel();
                            }
                            getWorkList();
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                            resetWorkState();
                        }
                    }

                    @Override
                    public void onError(Response<DataResult> response) {
                        getlDialog().dismiss();
                        showError();
                        // A transport failure also reverts the radio group so that it shows the
                        // confirmed state again.
                        resetWorkState();
                    }
                });
    }

    /**
     * 获取上下班记录列表
     */
    private void getWorkList() {
        // Page 1 with limit 2 fetches at most two records, which is all the home list shows; the
        // first entry decides the current state.
        OkGo.<DataResult<ArrayList<WorkStateInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("page", "1")
                .params("limit", "2")
                .execute(new JsonCallback<DataResult<ArrayList<WorkStateInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkStateInfo>>> response) {
                        // Home is gone (its screen left while the request ran): nothing to show.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                ShowRecordList(response.body().getData());
                                // confirmedWorkState is set before any setChecked below. The radio
                                // listener then sees the pick equal to the confirmed state and
                                // opens no dialog.
                                confirmedWorkState = response.body().getData().get(0).getWorkState();
                                if (confirmedWorkState.equals("1")) {
                                    tab_rg_gooffwork.setChecked(true);
                                    iv_state_work.setBackgroundResource(R.mipmap.xb);
                                    tv_state_work.setText("下班啦！");
                                    tv_state_work.setTextColor(getResources().getColor(R.color.orange));
                                    tv_time_work.setText("下班持续时间：");
                                } else if (confirmedWorkState.equals("2")) {
                                    tab_rg_gotowork.setChecked(true);
                                    iv_state_work.setBackgroundResource(R.mipmap.sbl);
                                    tv_state_work.setText("上班啦！");
                                    tv_state_work.setTextColor(getResources().getColor(R.color.blue2));
                                    tv_time_work.setText("上班持续时间：");
                                }
                                if (confirmedWorkState.equals("3")) {
                                    tab_rg_beonduty.setChecked(true);
                                    iv_state_work.setBackgroundResource(R.mipmap.zb);
                                    tv_state_work.setText("值班");
                                    tv_state_work.setTextColor(getResources().getColor(R.color.orange4));
                                    tv_time_work.setText("值班持续时间：");
                                }
                                //设置上下班持续时间
                                count = (int) DateUtils.getTimeExpend(response.body().getData().get(0).getCreateTime(), response.body().getData().get(0).getServerTime());
                                startCount();

                            } else {
                                // With no records the user is treated as off duty ("1"). Dashes
                                // replace the duration and no clock is started.
                                confirmedWorkState = "1";
                                tab_rg_gooffwork.setChecked(true);
                                iv_state_work.setBackgroundResource(R.mipmap.xb);
                                tv_state_work.setText("下班啦！");
                                tv_state_work.setTextColor(getResources().getColor(R.color.orange));
                                tv_time_work.setText("-----------");
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<WorkStateInfo>>> response) {
                        showError();
                    }
                });
    }

    /**
     * 获取统计数据
     */
    private void getStatistic() {
        OkGo.<DataResult<ArrayList<StatisticInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getStatistic))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .execute(new JsonCallback<DataResult<ArrayList<StatisticInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<StatisticInfo>>> response) {
                        // Unlike the other loaders, this one has no getActivity check and no 102
                        // branch, so a 102 reply shows its error message here.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                // Entries with state 1, 2 and 3 fill the pending, in-progress and
                                // awaiting-close-out counters. Other states are skipped, and a
                                // counter whose state is missing from the reply keeps its previous
                                // text.
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    if (response.body().getData().get(i).getState().equals("1")) {
                                        tv_num_djs.setText(response.body().getData().get(i).getNum());
                                    } else if (response.body().getData().get(i).getState().equals("2")) {
                                        tv_num_clz.setText(response.body().getData().get(i).getNum());
                                    } else if (response.body().getData().get(i).getState().equals("3")) {
                                        tv_num_dxd.setText(response.body().getData().get(i).getNum());
                                    }
                                }
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<StatisticInfo>>> response) {
                        showError();
                    }
                });
    }

    /**
     * 填充list
     *
     * @param list
     */
    private void ShowList(ArrayList<WorkOrderInfo> list) {
        // Each call builds a fresh adapter. Its rows show the assign time, the admin name, the
        // required finish time, the type label and the code, plus extras chosen by the order's
        // state.
        CommonAdapter adapter = new CommonAdapter<WorkOrderInfo>(getActivity(), list, R.layout.item_workorder) {
            @Override
            public void convert(final ViewHolder holder, final WorkOrderInfo item) {
                holder.setText(R.id.tv_time_workorder, item.getGiveTime());
                holder.setText(R.id.tv_admin_workorder, item.getAdminName());
                holder.setText(R.id.tv_processtime_workorder, item.getReqFinishTime());
                if (item.getType().equals("1")) {
                    holder.setText(R.id.tv_type_workorder, "安装单");
                } else if (item.getType().equals("2")) {
                    holder.setText(R.id.tv_type_workorder, "维修单");
                } else if (item.getType().equals("3")) {
                    holder.setText(R.id.tv_type_workorder, "巡检单");
                }
                holder.setText(R.id.tv_number_workorder, item.getCode());
                // Every optional view is hidden first, and then only the ones for this item's
                // state are shown. This way a row's look depends on its item alone, whatever an
                // earlier bind left behind.
                holder.getView(R.id.ll_reason_workorder).setVisibility(View.GONE);
                holder.getView(R.id.ll_xdyj_workorder).setVisibility(View.GONE);
                holder.getView(R.id.ll_workorder).setVisibility(View.GONE);
                holder.getView(R.id.tv_order_taking).setVisibility(View.GONE);
                holder.getView(R.id.tv_order_refusal).setVisibility(View.GONE);
                holder.getView(R.id.tv_work_desktop).setVisibility(View.GONE);
                // State 1 gets the accept and refuse buttons, and states 2 and 3 get the workbench
                // button. State 4 shows only its label, and -2 shows the refusal reason. State -4
                // shows the label 待销单 with the review remark and the workbench button. For any
                // other state every extra stays hidden and no status label is set.
                if (item.getState().equals("1")) {//待接收
                    holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_order_taking).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_order_refusal).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_status_workorder, "待接收");
                } else if (item.getState().equals("2")) {//处理中
                    holder.setText(R.id.tv_status_workorder, "处理中");
                    holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                } else if (item.getState().equals("3")) {//待销单
                    holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_status_workorder, "待销单");
                } else if (item.getState().equals("4")) {//已结束

                    holder.setText(R.id.tv_status_workorder, "已结束");
                } else if (item.getState().equals("-2")) {//已拒绝

                    holder.setText(R.id.tv_status_workorder, "已拒绝");
                    holder.getView(R.id.ll_reason_workorder).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_reason_workorder, item.getRefuseReason());
                } else if (item.getState().equals("-4")) {//销单打回
                    holder.setText(R.id.tv_status_workorder, "待销单");
                    holder.getView(R.id.ll_xdyj_workorder).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_xdyj_workorder, item.getVerifyRemark());

                    holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                }
                //接单
                holder.getView(R.id.tv_order_taking).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting sends an empty reason. The flag is set before the call because
                        // WorkOrderReceive reads it for the request.
                        isRefuse = "0";
                        WorkOrderReceive(item.getId(), "");
                    }
                });
                //拒单
                holder.getView(R.id.tv_order_refusal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusing only sets the flag here; the request waits until customDialog
                        // receives a non-empty reason.
                        isRefuse = "1";
                        customDialog(item.getId());
                    }
                });
                //工作台
                holder.getView(R.id.tv_work_desktop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The workbench button picks its screen by the same type and deviceId
                        // rules as the row tap, but opens the workbench activities instead of the
                        // detail screens.
                        if (item.getType().equals("1")) {//安装工单
                            if (item.getDeviceId().equals("0")) {//安装站
                                Intent intent = new Intent(getActivity(), InstallationStationActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            } else {//安装设备
                                Intent intent = new Intent(getActivity(), InstallationEquipmentActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            }
                        } else if (item.getType().equals("2")) {//维修工单
                            Intent intent = new Intent(getActivity(), RepairActivity.class);
                            intent.putExtra("id", item.getId());
                            startActivity(intent);
                        } else if (item.getType().equals("3")) {//巡检工单
                            Intent intent = new Intent(getActivity(), InspectionInfoActivity.class);
                            intent.putExtra("id", item.getId());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        mlv_workorder.setAdapter(adapter);
    }

    /**
     * 拒单原因dialog
     */
    private void customDialog(final String id) {
        // 自定义的dialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pw_reason, null);
        final EditText et_reason = (EditText) view.findViewById(R.id.et_reason);
        Button btn_reason = (Button) view.findViewById(R.id.btn_reason);
        btn_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank or whitespace-only reason keeps the dialog open and shows a prompt.
                // Otherwise the trimmed text is sent and the dialog closes without waiting for the
                // reply.
                if (et_reason.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputreason));
                } else {
                    WorkOrderReceive(id, et_reason.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Unlike the state dialog, this one can be dismissed, which abandons the refusal without
        // any request; isRefuse stays "1" until the next button press.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 允许弹窗内的输入框弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * 获取工单列表
     * 待接收：1
     * 处理中：2
     * 待销单：3
     * 已结束：4
     * 已拒绝：-2
     */
    private void getWorkOrderList() {
        // Only pending orders (state 1) are requested, on the first page of up to ten, the same
        // state that the pending counter links to.
        String state = "1";//状态(1-待接收  2-处理中  3-待销单  4-已结束 -2 已拒绝 -4 销单打回）
        OkGo.<DataResult<ArrayList<WorkOrderInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("state", state)
                .params("page", "1")
                .params("limit", "10")
                .execute(new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        // Home is gone (its screen left while the request ran): nothing to show.
                        if (getActivity() == null) {
                            return;
                        }
                        // The list is emptied before the reply is examined, so a null response, an
                        // error code or empty data all leave no rows showing.
                        mlv_workorder.setAdapter(null);
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                // The field and the adapter get the same reply list, so row taps
                                // index the right order.
                                list = response.body().getData();
                                ShowList(response.body().getData());
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        showError();
                        // A failed request also leaves the order list empty.
                        mlv_workorder.setAdapter(null);
                    }
                });
    }

    /**
     * 工单接收
     */
    public void WorkOrderReceive(String workOrderId, String refuseReason) {
        // workOrderId and refuseReason come from the caller; isRefuse comes from the field that
        // the button handler set just before.
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderReceive))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", workOrderId)
                .params("isRefuse", isRefuse)
                .params("refuseReason", refuseReason)
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // On success the toast follows the current isRefuse and the pending list
                        // reloads. A broadcast with the action
                        // com.belrimex.chargingOperation.workorderlist is then sent through the
                        // application context so that other lists can refresh.
                        if (response.body().getErrorCode() == 200) {
                            if (isRefuse.equals("1")) {
                                CustomToast.show("拒单成功");
                            } else {
                                CustomToast.show("接单成功");
                            }
                            getWorkOrderList();

                            Intent intent = new Intent("com.belrimex.chargingOperation.workorderlist");
                            BaseApplication.getInstance().sendBroadcast(intent);//更新工单，工作台列表
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult> response) {
                        // On failure only the loading dialog closes and the error is shown;
                        // nothing is reloaded and the row stays as it was.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }
}
