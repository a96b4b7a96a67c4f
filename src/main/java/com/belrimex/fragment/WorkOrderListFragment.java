/*
 * Shows a paged, filterable list of work orders for one state value and lets the user accept or
 * refuse orders waiting to be accepted. The state comes from the fragment argument set by
 * newInstance. The area filter (chosen from a three-level picker built from a JSON file) and the
 * type filter live in fields and are sent with every list request. resetPageData starts each fresh
 * load by clearing the page, the rows and the adapter before calling getWorkOrderList, and
 * ShowList then builds a new adapter from the reply or appends the reply to the current one. After
 * a successful accept or refuse, WorkOrderReceive sends the workorderlist broadcast, and this
 * fragment's receiver, registered for the life of its view, answers it by reloading.
 */
package com.belrimex.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseFragment;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.JsonBean;
import com.belrimex.bean.WorkOrderInfo;
import com.belrimex.chargingOperation.R;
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
import com.belrimex.util.JsonFileReader;
import com.belrimex.util.ScreenUtils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class WorkOrderListFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_INDEX = "index";
    /**
     * Work order state sent as the "state" parameter of each list request; read from the arguments
     * in onCreate, and stays 0 when no arguments were set.
     */
    private int index;
    private LinearLayout ll_area, ll_type, ll_time, ll_select;
    private TextView tv_area, tv_time, tv_type;
    private ListView lv_workList;
    /**
     * Row count of the last non-empty reply, or 0 after an empty one; onLoadMore compares it with
     * pageSize to decide whether to ask for another page.
     */
    private int listsize = 0;
    private int pageIndex = 1;
    /**
     * Rows behind the current adapter. resetPageData sets it to null and ShowList replaces it with
     * the first reply, so it can be null while a reload is in flight.
     */
    private ArrayList<WorkOrderInfo> list = new ArrayList<>();
    private CommonAdapter adapter;
    private PopupWindow popwindow;
    private ImageView iv_area, iv_type;
    private ArrayList<String> arealist = new ArrayList<>();
    /**
     * The position of each label is also the type code: 0 means no filter, and 1 to 3 match the
     * codes "1" to "3" that ShowList turns back into these same labels.
     */
    private ArrayList<String> typelist = new ArrayList<>();
    /**
     * Three parallel picker levels filled by initJsonData: options2Items.get(p) holds the city
     * names of province p, and options3Items.get(p).get(c) holds the districts of city c, so one
     * set of picker indices addresses all three lists.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Area filter sent with every list request; empty strings send no area. The picker sets them
     * and pull to refresh clears them.
     */
    private String province = "", city = "", district = "";
    /**
     * Type filter: "" for all types, or "1" to "3" taken from the row position in the type popup.
     */
    private String type = "";
    private RefreshLayout refreshLayout;
    /**
     * Set to "0" by the accept button or "1" by the refuse button just before the request.
     * WorkOrderReceive sends it and reads it again when the reply arrives to pick the toast text.
     */
    private String isRefuse = "";
    private String reason = "";

    /**
     * The state is stored in the arguments Bundle rather than a field, so it is kept when the
     * framework recreates the fragment and is read back in onCreate.
     */
    public static WorkOrderListFragment newInstance(int index) {
        WorkOrderListFragment fragment = new WorkOrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worklist, container, false);
        // Order matters here: the receiver and picker data come first, and initView must run
        // before resetPageData, which uses lv_workList at once and whose callbacks finish
        // refreshLayout.
        setBoardCast();
        initJsonData();
        initView(view);

        setListener();

        resetPageData();

        return view;
    }

    /**
     * Left empty: the first request is made from onCreateView, and later ones come from refresh,
     * load more, the filters and the broadcast.
     */
    @Override
    protected void load() {
    }

    //注册广播接收，收到后刷新工单列表
    private void setBoardCast() {
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action string that WorkOrderReceive broadcasts after a successful
        // accept or refuse.
        intentFilter.addAction("com.belrimex.chargingOperation.workorderlist");
        // Registered on the activity; onDestroyView unregisters the same receiver instance.
        getActivity().registerReceiver(mListenerID, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the registration in onCreateView; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(mListenerID);//解绑广播
    }

    /**
     * Any broadcast with the work order action reloads from page 1 with the current type and area
     * filters.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageData();
        }
    };

    private void initView(View view) {
        ll_select = view.findViewById(R.id.ll_select);
        ll_time = view.findViewById(R.id.ll_time);
        tv_time = view.findViewById(R.id.tv_time);
        ll_area = view.findViewById(R.id.ll_area);
        tv_area = view.findViewById(R.id.tv_area);
        iv_area = view.findViewById(R.id.iv_area);
        ll_type = view.findViewById(R.id.ll_type);
        tv_type = view.findViewById(R.id.tv_type);
        iv_type = view.findViewById(R.id.iv_type);
        lv_workList = view.findViewById(R.id.lv_workList);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        // Both label lists are cleared first because the fields outlive the view, and onCreateView
        // can run again on the same fragment instance.
        arealist.clear();
        arealist.add("全部");
        arealist.add("区域1");
        arealist.add("区域2");
        arealist.add("区域3");

        typelist.clear();
        typelist.add("全部");
        typelist.add("安装单");
        typelist.add("维修单");
        typelist.add("巡检单");

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // The area picker has no "all" row, so a pull to refresh is what drops the area
                // filter; page loads, type picks and broadcast reloads keep it.
                province = "";
                city = "";
                district = "";
                resetPageData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                // A page of exactly 10 rows is taken to mean more rows may exist, so only then is
                // the next page requested. Any other size ends paging with a "no more data" toast.
                // listsize holds the row count of the last reply.
                if (listsize == pageSize) {
                    // page is advanced before the request because getWorkOrderList sends the
                    // current value of page; ShowList then appends the reply to the rows already
                    // shown.
                    page++; //load next page
                    getWorkOrderList();
                } else {
                    CustomToast.show(getResources().getString(R.string.Nomoredata));
                    refresh.finishLoadMore();
                }
            }
        });

        lv_workList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a detail screen chosen by type code. For "1" (installation) it opens the
                // station screen when deviceId is "0" and the device screen otherwise; "2" opens
                // repair and "3" opens inspection; any other code opens nothing. Example: type "1"
                // with deviceId "0" starts InstallStationActivity with the order id as extra "id".
                if (list.get(position).getType().equals("1")) {
                    if (list.get(position).getDeviceId().equals("0")) {
                        Intent intent = new Intent(getActivity(), InstallStationActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), InstallDeviceActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    }
                } else if (list.get(position).getType().equals("2")) {
                    Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                } else if (list.get(position).getType().equals("3")) {
                    Intent intent = new Intent(getActivity(), InspectionActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                }
            }
        });

    }

    private void setListener() {
        // Only the three filter headers take clicks, and onClick tells them apart by view id.
        ll_time.setOnClickListener(this);
        ll_area.setOnClickListener(this);
        ll_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case stores selectType first, because the popup's click, row-highlight and dismiss
        // callbacks read it later. It then resets all headers through setview and highlights the
        // tapped one. Area opens the picker, type opens the list popup, and time only changes
        // colour.
        switch (v.getId()) {
            case R.id.ll_area://区域
                selectType = "area";
                setview();
                tv_area.setTextColor(getResources().getColor(R.color.orange));
                iv_area.setBackgroundResource(R.mipmap.xs);

                // Tints the status bar orange at alpha 95 while the picker is open; the picker's
                // dismiss listener sets the alpha back to 0.
                StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.orange),95);
                showPickerView();
                break;
            case R.id.ll_time://时间
                selectType = "time";
                setview();
                tv_time.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.ll_type://类型
                selectType = "type";
                setview();
                tv_type.setTextColor(getResources().getColor(R.color.orange));
                iv_type.setBackgroundResource(R.mipmap.xs);
                showPopupWindow(typelist);
                break;
        }
    }

    /**
     * Puts all three headers back to the plain colour and the xx arrow, so only the header just
     * tapped ends up orange with the xs arrow.
     */
    private void setview() {
        tv_time.setTextColor(getResources().getColor(R.color.black1));
        tv_area.setTextColor(getResources().getColor(R.color.black1));
        iv_area.setBackgroundResource(R.mipmap.xx);
        tv_type.setTextColor(getResources().getColor(R.color.black1));
        iv_type.setBackgroundResource(R.mipmap.xx);
    }

    /**
     * Last picker choice. It is passed to setSelectOptions so the picker reopens on the same
     * province, city and district; it starts at 0 and pull to refresh does not reset it.
     */
    int Options1 = 0, Options2 = 0, Options3 = 0;

    private void showPickerView() {
        OptionsPickerView build = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                Options1 = option1;
                Options2 = option2;
                Options3 = option3;

                // One set of indices reads all three parallel lists. Example: option1=2,
                // option2=0, option3=1 gives province entry 2, that province's first city, and
                // that city's second district. A city with no districts has a single "" entry, so
                // district comes out "".
                province = options1Items.get(option1).getPickerViewText();
                city = options2Items.get(option1).get(option2);
                district = options3Items.get(option1).get(option2).get(option3);
                resetPageData();

            }
        }).setTitleText("").setDividerColor(Color.GRAY).setTextColorCenter(getResources().getColor(R.color.black1)).setContentTextSize(18).setCancelColor(getResources().getColor(R.color.black2)).setSubmitColor(getResources().getColor(R.color.orange)).setSelectOptions(Options1, Options2, Options3).setBackgroundId(getResources().getColor(R.color.transparent)).setOutSideCancelable(false).build();

        // The three levels are linked by index, which is the shape initJsonData builds.
        build.setPicker(options1Items, options2Items, options3Items);
        build.show();

        // The listener is attached after show(); it returns the area header and the status bar to
        // their idle look whether the user confirmed or cancelled.
        build.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                tv_area.setTextColor(getResources().getColor(R.color.black1));
                iv_area.setBackgroundResource(R.mipmap.xx);
                StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.orange),0);
            }
        });

    }

    private void initJsonData() {
        String JsonData = JsonFileReader.getJson(getActivity(), "province_data.json");
        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        options1Items = jsonBean;
        options2Items.clear();
        options3Items.clear();

        // For each province this builds its city name list plus a parallel list with one district
        // list per city, so options2Items and options3Items keep the same outer size as
        // options1Items.
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);
                ArrayList<String> City_AreaList = new ArrayList<>();
                // A city with a null or empty area list gets one "" row, so the third picker
                // column always has a row and index 0 stays in range.
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);
                    }
                }
                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Each array element is written back to a string and mapped by Gson to a JsonBean. Any
     * exception is printed and the beans parsed before it are returned, so bad input gives a short
     * or empty list instead of a crash, and an empty list leaves the picker with no rows.
     */
    public ArrayList<JsonBean> parseData(String result) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Remembered row positions that the popup draws in orange; indexSelecttype is also the type
     * code chosen last.
     */
    private int indexSelectarea = 0;
    private int indexSelecttype = 0;
    private ArrayList<String> seletelist = new ArrayList<>();

    /**
     * Null until the first header tap. onClick always sets it before it opens the picker or popup,
     * and the popup callbacks compare it with "area".
     */
    private String selectType; //area, time or type

    public void showPopupWindow(ArrayList<String> seletelist) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.pw_listview1, null);//得到布局信息
        ListView lv = layout.findViewById(R.id.lv_content1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popwindow.dismiss();
                if (selectType.equals("area")) {
                    indexSelectarea = position;
                    tv_area.setTextColor(getResources().getColor(R.color.black1));
                    iv_area.setBackgroundResource(R.mipmap.xx);
                } else {
                    indexSelecttype = position;
                    // Position 0 ("全部") clears the type filter and any other position becomes the
                    // code, e.g. tapping "维修单" at position 2 sends type "2"; the list then reloads
                    // from page 1.
                    if (position == 0) {
                        type = "";
                    } else {
                        type = "" + position;
                    }
                    resetPageData();
                    tv_type.setTextColor(getResources().getColor(R.color.black1));
                    iv_type.setBackgroundResource(R.mipmap.xx);
                }
            }
        });

        lv.setAdapter(new CommonAdapter<String>(getActivity(), seletelist, R.layout.item_listview_simple) {
            @Override
            public void convert(ViewHolder holder, String item) {
                holder.setText(R.id.tv_text, item);
                // This local index shadows the fragment's state field; it picks the remembered row
                // for the current header so that only that row shows orange text and the check
                // icon.
                int index = selectType.equals("area") ? indexSelectarea : indexSelecttype;
                if (holder.getPosition() == index) {
                    holder.setTextcolor(R.id.tv_text, getResources().getColor(R.color.orange));
                    holder.getView(R.id.iv_right).setVisibility(View.VISIBLE);
                } else {
                    holder.setTextcolor(R.id.tv_text, getResources().getColor(R.color.black2));
                    holder.getView(R.id.iv_right).setVisibility(View.GONE);
                }
            }
        });

        // The popup opens right under the filter bar ll_select, takes its width and fills down to
        // the bottom of the display. Example: bar top at y=200 and height 120 on a 2000 px display
        // gives top=320 and height 1680.
        int[] location = new int[2];
        ll_select.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int top = y + ll_select.getHeight();
        int showHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - top;
        int showWidth = ll_select.getWidth();

        // The last argument makes the popup focusable, so it takes touches and the back key; the
        // dp2px(0) term adds nothing to the width.
        popwindow = new PopupWindow(layout, showWidth - ScreenUtils.dp2px(getActivity(), 0), showHeight, true);
        popwindow.setOutsideTouchable(true);

        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectType.equals("area")) {
                    tv_area.setTextColor(getResources().getColor(R.color.black1));
                    iv_area.setBackgroundResource(R.mipmap.xx);
                } else {
                    tv_type.setTextColor(getResources().getColor(R.color.black1));
                    iv_type.setBackgroundResource(R.mipmap.xx);
                }
            }
        });
        fitPopupWindowOverStatusBar(popwindow);//沉浸式状态栏
        // PopupWindow on older Android versions dismisses on outside touch or back only when it
        // has a background, so an empty ColorDrawable is set.
        popwindow.setBackgroundDrawable(new ColorDrawable());
        popwindow.showAtLocation(layout, Gravity.NO_GRAVITY, x + ScreenUtils.dp2px(getActivity(), 0), top);
    }

    /**
     * Clearing the adapter makes the next ShowList build a new one from the reply instead of
     * appending. Detaching it from the ListView empties the screen while the request runs.
     */
    private void resetPageData() {
        page = 1;
        list = null;
        adapter = null;
        lv_workList.setAdapter(null);
        getWorkOrderList();
    }

    /**
     * The first reply after a reset becomes the adapter's own list object, and later pages are
     * appended to it before onDateChange. If the list is null or empty at that point, the reply
     * replaces it.
     */
    private void ShowList(ArrayList<WorkOrderInfo> orders) {
        if (adapter == null) {
            list = orders;
            adapter = new CommonAdapter<WorkOrderInfo>(getActivity(), list, R.layout.item_workorder) {
                @Override
                public void convert(ViewHolder holder, WorkOrderInfo item) {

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

                    // Views are recycled, so every optional block is hidden first and each state
                    // branch then shows only its own parts.
                    holder.getView(R.id.ll_reason_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.ll_xdyj_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.ll_workorder).setVisibility(View.GONE);//接单/拒单
                    holder.getView(R.id.tv_order_taking).setVisibility(View.GONE);
                    holder.getView(R.id.tv_order_refusal).setVisibility(View.GONE);
                    holder.getView(R.id.tv_work_desktop).setVisibility(View.GONE);

                    // State codes: "1" shows accept and refuse, "2" and "3" show the workbench
                    // button, "4" is ended, "-2" shows the refusal reason, and "-4" is labelled as
                    // waiting to be closed with the verify remark and the workbench button.
                    if (item.getState().equals("1")) {
                        //待接收
                        holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_order_taking).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_order_refusal).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_status_workorder, "待接收");
                    } else if (item.getState().equals("2")) {
                        //处理中
                        holder.setText(R.id.tv_status_workorder, "处理中");
                        holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                    } else if (item.getState().equals("3")) {
                        //待销单
                        holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_status_workorder, "待销单");
                    } else if (item.getState().equals("4")) {
                        holder.setText(R.id.tv_status_workorder, "已结束");
                    } else if (item.getState().equals("-2")) {
                        holder.setText(R.id.tv_status_workorder, "已拒绝");
                        holder.getView(R.id.ll_reason_workorder).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_reason_workorder, item.getRefuseReason());
                    } else if (item.getState().equals("-4")) {
                        holder.setText(R.id.tv_status_workorder, "待销单");
                        holder.getView(R.id.ll_xdyj_workorder).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_xdyj_workorder, item.getVerifyRemark());

                        holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                    }
                    // Listeners are set again on each bind so that they capture this row's item; a
                    // recycled view then acts on the order it currently shows.
                    holder.getView(R.id.tv_order_taking).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accepting sends an empty reason and shows no dialog.
                            isRefuse = "0";
                            WorkOrderReceive(item.getId(), "");
                        }
                    });
                    holder.getView(R.id.tv_order_refusal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isRefuse = "1";
                            customDialog(item.getId());
                        }
                    });

                    holder.getView(R.id.tv_work_desktop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same type and deviceId routing as the row click, but it opens the
                            // work screens instead of the detail screens.
                            if (item.getType().equals("1")) {
                                if (item.getDeviceId().equals("0")) {
                                    Intent intent = new Intent(getActivity(), InstallationStationActivity.class);
                                    intent.putExtra("id", item.getId());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), InstallationEquipmentActivity.class);
                                    intent.putExtra("id", item.getId());
                                    startActivity(intent);
                                }
                            } else if (item.getType().equals("2")) {
                                Intent intent = new Intent(getActivity(), RepairActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            } else if (item.getType().equals("3")) {
                                Intent intent = new Intent(getActivity(), InspectionInfoActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
            lv_workList.setAdapter(adapter);
        } else {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < orders.size(); i++) {
                    list.add(orders.get(i));
                }
            } else {
                list = orders;
            }
            adapter.onDateChange(list);
        }
    }

    /**
     * Collects the refusal reason for one order. An empty or whitespace-only reason only shows a
     * toast and keeps the dialog open; otherwise the trimmed text is sent and the dialog closes.
     */
    private void customDialog(String id) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pw_reason, null);
        final EditText et_reason = view.findViewById(R.id.et_reason);
        Button btn_reason = view.findViewById(R.id.btn_reason);
        btn_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_reason.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputreason));
                } else {
                    WorkOrderReceive(id, et_reason.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Cancelling sends nothing, but isRefuse stays "1" until the next accept or refuse tap.
        dialog.setCancelable(true);
        // The custom view is set on the window after show(), once AlertDialog has built its own
        // layout, so it replaces that layout.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A dialog window set up this way blocks the soft keyboard; clearing FLAG_ALT_FOCUSABLE_IM
        // lets the EditText open it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void getWorkOrderList() {
        getlDialog().show();
        // Every list request carries the state, type and area filters plus page and pageSize. The
        // loading dialog shown above is dismissed in both callbacks.
        OkGo.<DataResult<ArrayList<WorkOrderInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("state", index + "")
                .params("type", type)
                .params("page", page + "")
                .params("limit", pageSize + "")
                .params("province", province)
                .params("city", city)
                .params("district", district)
                .execute(new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        // The list is gone (its screen left while the request ran): nothing to show.
                        if (getActivity() == null) {
                            return;
                        }
                        // Both finishers are called because the request may come from pull to
                        // refresh, from load more, or from neither.
                        getlDialog().dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // Error code 200 is success, 102 sends the user to log in, and any other
                        // code shows the server's message.
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                // Only non-empty replies update the list; an empty reply keeps it
                                // and sets listsize to 0, which ends load-more.
                                listsize = response.body().getData().size();
                                ShowList(response.body().getData());
                            } else {
                                // An empty reply leaves the shown rows as they are; right after a
                                // reset that means the list stays empty, because the adapter was
                                // already cleared.
                                listsize = 0;
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        // On failure the dialog and both refresh indicators are stopped, and
                        // listsize keeps its last value.
                        getlDialog().dismiss();
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                    }
                });
    }

    /**
     * Posts the accept or refuse for one order with the current isRefuse flag. On code 200 it
     * shows a toast and broadcasts the work order action, so every list fragment whose receiver is
     * registered reloads.
     */
    public void WorkOrderReceive(String workOrderId, String refuseReason) {
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderReceive))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", workOrderId)
                .params("isRefuse", isRefuse)//是否要拒绝（0接受 1拒绝）
                .params("refuseReason", refuseReason)//拒绝原因
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            // isRefuse is read when the reply arrives, not when the request was
                            // sent.
                            if (isRefuse.equals("1")) {
                                CustomToast.show("拒单成功");
                            } else {
                                CustomToast.show("接单成功");
                            }
                            Intent intent = new Intent("com.belrimex.chargingOperation.workorderlist");
                            // Sent through the application context so that receivers registered on
                            // any activity get it.
                            BaseApplication.getInstance().sendBroadcast(intent);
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
