/*
 * Searches work orders by the text typed into the search box and shows the results page by page in
 * a pull-to-refresh list, from which the user opens an order, opens its workbench, or accepts or
 * refuses it. Every edit goes through afterTextChanged: blank text clears the results, and any
 * other text calls resetPageData, which starts a fresh request through getWorkOrderList. Replies
 * pass to ShowList, which builds the adapter on the first page and appends later pages. The shared
 * fields page, searchNo, list, adapter and listsize tie these steps together, and searchNo lets a
 * reply from an older search be dropped. Accepting or refusing goes through WorkOrderReceive,
 * which reloads the search and broadcasts the change once the server accepts it.
 */
package com.belrimex.chargingOperation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.WorkOrderInfo;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private LinearLayout ll_search, ll_nodata; //主界面和空布局
    private EditText et_search;             //输入要搜索的内容
    private ImageView iv_del;               //清空输入框内容
    private TextView tv_cancel;             //取消
    private ListView lv_search;             //列表
    private RefreshLayout refreshLayout;    //刷新控件
    /**
     * A null adapter tells ShowList that the next page it receives is the first page of a new
     * search, so it must build a new adapter.
     */
    private CommonAdapter adapter;
    /**
     * Size of the last page, 0 if it returned no items, used to decide whether to load more.
     */
    private int listsize = 0;
    /**
     * Backing data for the list view and for item clicks. Each new search replaces it rather than
     * clearing it, and ShowList then adopts the first page's list as this field.
     */
    private ArrayList<WorkOrderInfo> list = new ArrayList<>();
    private String isRefuse = "";    //“0”：接单，“1”：拒单
    private ArrayList<String> seletelist = new ArrayList<>();
    private String reason = "";  //拒单原因
    /**
     * Raised both when the box is cleared and in resetPageData, and captured by getWorkOrderList
     * when it sends a request.
     */
    private int searchNo = 0;    //第几次搜索，旧搜索的返回不再显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must run before setListener, because setListener uses iv_del and tv_cancel,
        // which are only assigned here.
        initView();
        setListener();
    }

    /**
     * 加载组件
     */
    private void initView() {
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        et_search = (EditText) findViewById(R.id.et_search);
        // With the activity as watcher, every keystroke or deletion starts a new search at once.
        et_search.addTextChangedListener(this);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_search = (ListView) findViewById(R.id.lv_search);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down reruns the current query from page 1 and discards the rows already
                // loaded.
                resetPageData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Another page is requested only when the last page that returned items held
                // exactly 10 of them. Anything shorter is taken as the end of the results, and an
                // empty page sets listsize to 0.
                if (listsize == pageSize) {
                    // page is raised before the request. If the request fails, getWorkOrderList
                    // lowers it again so the same page can be retried.
                    page++;
                    getWorkOrderList();
                } else {
                    CustomToast.show("无更多数据");
                    // No request is made on this branch, so the load-more indicator has to be
                    // stopped here.
                    refreshLayout.finishLoadMore();
                }
            }
        });
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list field, which holds the same rows the adapter shows.
                // Type "1" opens station installation when deviceId is "0" and device installation
                // otherwise. Type "2" opens repair detail, type "3" opens inspection, and any
                // other type does nothing.
                if (list.get(position).getType().equals("1")) {
                    if (list.get(position).getDeviceId().equals("0")) {
                        Intent intent = new Intent(SearchActivity.this, InstallStationActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchActivity.this, InstallDeviceActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    }
                } else if (list.get(position).getType().equals("2")) {
                    Intent intent = new Intent(SearchActivity.this, RepairDetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                } else if (list.get(position).getType().equals("3")) {
                    Intent intent = new Intent(SearchActivity.this, InspectionActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener() {
        iv_del.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel://取消
                finish();
                break;
            case R.id.iv_del: //清空
                // Emptying the box fires afterTextChanged, which clears the results without
                // sending a request.
                et_search.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only input counts as empty. Raising searchNo makes
        // any reply still in flight be dropped. The list and adapter are removed but page is left
        // as it is, because resetPageData sets it when the next search starts.
        if (et_search.getText().toString().trim().length() == 0) {
            searchNo++;
            list = new ArrayList<>();
            adapter = null;
            lv_search.setAdapter(null);
        } else {
            // Any non-blank edit starts a new search, even one that leaves the trimmed query
            // unchanged, such as typing a trailing space after "abc".
            resetPageData();
        }

    }

    private void resetPageData() {
        // page and searchNo must be updated before getWorkOrderList runs, because that method
        // reads both when it builds the request. Nulling the adapter makes ShowList start over
        // instead of appending.
        page = 1;
        searchNo++;
        list = new ArrayList<>();
        adapter = null;
        lv_search.setAdapter(null);
        getWorkOrderList();
    }

    //工单列表
    private void ShowList(ArrayList<WorkOrderInfo> lists) {
        // On the first page, lists becomes the list field and the adapter is built over it. Later
        // pages are appended to the same list and the adapter is refreshed. For example, a first
        // page of 10 rows gives a list of 10, and a second page of 4 rows brings it to 14.
        if (adapter == null) {
            list = lists;
            adapter = new CommonAdapter<WorkOrderInfo>(this, list, R.layout.item_workorder) {
                @Override
                public void convert(ViewHolder holder, final WorkOrderInfo item) {
                    holder.setText(R.id.tv_time_workorder, item.getGiveTime());
                    holder.setText(R.id.tv_admin_workorder, item.getAdminName());
                    holder.setText(R.id.tv_processtime_workorder, item.getReqFinishTime());
                    // Type codes are compared as strings. A type other than "1", "2" or "3" sets
                    // no type label.
                    if (item.getType().equals("1")) {
                        holder.setText(R.id.tv_type_workorder, "安装单");
                    } else if (item.getType().equals("2")) {
                        holder.setText(R.id.tv_type_workorder, "维修单");
                    } else if (item.getType().equals("3")) {
                        holder.setText(R.id.tv_type_workorder, "巡检单");
                    }
                    holder.setText(R.id.tv_number_workorder, item.getCode());
                    // Every optional part is hidden first, so each state branch below only shows
                    // the parts it needs.
                    holder.getView(R.id.ll_reason_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.ll_xdyj_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.ll_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.tv_order_taking).setVisibility(View.GONE);
                    holder.getView(R.id.tv_order_refusal).setVisibility(View.GONE);
                    holder.getView(R.id.tv_work_desktop).setVisibility(View.GONE);
                    // State "1" shows the accept and refuse buttons. States "2", "3" and "-4" show
                    // the workbench button, "-2" shows the refusal reason, and "-4" also shows the
                    // verify remark. State "4" shows only its status text.
                    if (item.getState().equals("1")) {
                        holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_order_taking).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_order_refusal).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_status_workorder, "待接收");
                    } else if (item.getState().equals("2")) {
                        holder.setText(R.id.tv_status_workorder, "处理中");
                        holder.getView(R.id.ll_workorder).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_work_desktop).setVisibility(View.VISIBLE);
                    } else if (item.getState().equals("3")) {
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
                    // The listeners are set again on every bind and capture that bind's final
                    // item, so a tap acts on the order shown in the row.
                    holder.getView(R.id.tv_order_taking).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //点击接单
                            // isRefuse is a field, not a request-local value. WorkOrderReceive
                            // reads it when sending, also to pick the toast, so it must be set
                            // before the request is sent.
                            isRefuse = "0";
                            WorkOrderReceive(item.getId(), "");
                        }
                    });
                    holder.getView(R.id.tv_order_refusal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //点击拒单
                            // isRefuse is set before the dialog opens, because WorkOrderReceive
                            // reads the field only when the reason is submitted.
                            isRefuse = "1";
                            customDialog(item.getId());
                        }
                    });
                    holder.getView(R.id.tv_work_desktop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //工作台
                            // Uses the same type and deviceId routing as a row tap, but opens the
                            // workbench screens instead of the detail screens.
                            if (item.getType().equals("1")) {
                                if (item.getDeviceId().equals("0")) {
                                    Intent intent = new Intent(SearchActivity.this, InstallationStationActivity.class);
                                    intent.putExtra("id", item.getId());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(SearchActivity.this, InstallationEquipmentActivity.class);
                                    intent.putExtra("id", item.getId());
                                    startActivity(intent);
                                }
                            } else if (item.getType().equals("2")) {
                                Intent intent = new Intent(SearchActivity.this, RepairActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            } else if (item.getType().equals("3")) {
                                Intent intent = new Intent(SearchActivity.this, InspectionInfoActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
            lv_search.setAdapter(adapter);
        } else {
            // If the list is empty, the new page is taken over as the list. Otherwise its rows are
            // appended one by one in server order before the adapter is told about the change.
            if (this.list == null || this.list.size() == 0) {
                this.list = lists;
            } else {
                for (int i = 0; i < lists.size(); i++) {
                    this.list.add(lists.get(i));
                }
            }
            adapter.onDateChange(this.list);
        }
    }

    /**
     * 拒单原因
     *
     * @param id 工单id
     */
    private void customDialog(final String id) {
        // Builds a cancellable dialog that collects a refusal reason for one order and submits it
        // through WorkOrderReceive.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.pw_reason, null);
        final EditText et_reason = (EditText) view.findViewById(R.id.et_reason);
        Button btn_reason = (Button) view.findViewById(R.id.btn_reason);
        btn_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   //提交拒单原因
                // A blank or whitespace-only reason only shows a prompt and keeps the dialog open.
                // A valid reason is sent trimmed and then the dialog closes.
                if (et_reason.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputreason));
                } else {
                    WorkOrderReceive(id, et_reason.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.setCancelable(true);//可以取消
        // The custom layout is set on the window after show(), so it replaces the dialog's default
        // content.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing this flag lets the reason field in the custom layout bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    //搜索工单列表
    private void getWorkOrderList() {
        // The search text is read and trimmed when the request is built, so each page uses the
        // query as it stands at that moment. A reply that comes after a newer search was started
        // is dropped, so it neither mixes into nor refills the list.
        final int no = searchNo;
        // Posts the user's token, the trimmed query, the current page and pageSize as string form
        // parameters.
        OkGo.<DataResult<ArrayList<WorkOrderInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())// 请求参数
                .params("search", et_search.getText().toString().trim())// 请求参数
                .params("page", page + "")//当前页码
                .params("limit", pageSize + "")//每页条数
                .execute(new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        // Both indicators are stopped before the stale check, so they also stop
                        // when an old reply is dropped.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (no != searchNo) {
                            return;
                        }
                        if (response == null) {
                            // A null response is reported as having no network.
                            CustomToast.show(getString(R.string.no_network));
                        } else {
                            if (response.body().getErrorCode() == 200) {
                                // listsize is reset before the data is checked, so an empty page
                                // makes the next pull show "no more data". An empty page while
                                // rows are already shown leaves them in place. The empty view
                                // appears only when nothing has been loaded for this search.
                                listsize = 0;
                                if (response.body().getData() != null && response.body().getData().size() > 0) {
                                    ll_nodata.setVisibility(View.GONE);
                                    ll_search.setVisibility(View.VISIBLE);
                                    listsize = response.body().getData().size();
                                    ShowList(response.body().getData());
                                } else if (list.size() == 0) {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    ll_search.setVisibility(View.GONE);
                                }
                            } else if (response.body().getErrorCode() == 102) {
                                //重新登录
                                toLogin();
                            } else {
                                // A failed load-more gives its page back, so the next pull asks
                                // for it again.
                                if (page > 1) {
                                    page--;
                                }
                                CustomToast.show(response.body().getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        // page is only rolled back for the current search. For example, if page 3
                        // fails, page becomes 2 and the next pull asks for page 3 again. For an
                        // older search, resetPageData has already set page to 1 for the newer one.
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (no == searchNo && page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Sends an accept or refuse decision for one order, with an empty reason when accepting, and
     * shows a loading dialog that is dismissed on both success and error. isRefuse is copied into
     * refuse when the call is made, so the result toast matches the decision that was sent.
     */
    public void WorkOrderReceive(String workOrderId, String refuseReason) {
        final String refuse = isRefuse;
        getlDialog().show();
        OkGo.<DataResult>post(ApiConfig.getApiPostUrl(ApiConfig.WorkOrderReceive))
                .params("token", LocalData.getInstance().getUserInfo().getToken())// 请求参数
                .params("workOrderId", workOrderId)//工单id
                .params("isRefuse", isRefuse)//是否拒单
                .params("refuseReason", refuseReason)//拒单原因
                .execute(new JsonCallback<DataResult>() {
                    @Override
                    public void onSuccess(Response<DataResult> response) {
                        getlDialog().dismiss();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                        } else {
                            if (response.body().getErrorCode() == 200) {
                                // The toast follows isRefuse as it was when the request was sent,
                                // even if another row's button has changed it since.
                                if (refuse.equals("1")) {
                                    CustomToast.show("拒单成功");
                                } else {
                                    CustomToast.show("接单成功");
                                }
                                // Reloading from page 1 rebinds the rows, so the changed order
                                // appears with the buttons for its new state.
                                resetPageData();
                                //发送消息
                                Intent intent = new Intent("com.belrimex.chargingOperation.workorderlist");
                                // Broadcasts an intent with this action so receivers registered
                                // for it can update their own work order lists.
                                sendBroadcast(intent);
                            } else if (response.body().getErrorCode() == 102) {
                                //重新登录
                                toLogin();
                            } else {
                                CustomToast.show(response.body().getErrorMsg());
                            }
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
