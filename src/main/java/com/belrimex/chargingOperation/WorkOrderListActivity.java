/*
 * Shows a paged list of work orders fetched from the server for the sourceCode given in the
 * launching intent, and lets the user accept or refuse pending orders or open their detail or
 * working screens. onCreate builds the views and then requests page one. getWorkOrderList posts
 * the page and pageSize and hands non-empty replies to ShowList, which either builds a new adapter
 * or appends to the shared list. Pull-to-refresh and a successful accept or refuse both go through
 * resetPageData, which drops the adapter so the next ShowList starts fresh. The row buttons set
 * the isRefuse field just before WorkOrderReceive reads it, so that order of calls matters.
 */
package com.belrimex.chargingOperation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

//工单列表
public class WorkOrderListActivity extends BaseActivity {

    private ListView lv;
    private RefreshLayout refreshLayout;

    /**
     * Row count of the last successful non-empty reply, or 0 after an empty one; load-more
     * compares it with pageSize to decide whether another page may exist.
     */
    private int listsize = 0;
    /**
     * A null adapter is the signal for ShowList to build a new adapter instead of appending;
     * resetPageData sets it back to null.
     */
    private CommonAdapter adapter;
    /**
     * Backing rows for both the adapter and the click listeners, which index it by list position;
     * the first ShowList call after a reset replaces this object with the reply's list.
     */
    private ArrayList<WorkOrderInfo> list = new ArrayList<>();
    /**
     * Accept or refuse flag sent by WorkOrderReceive: "0" when the accept button was pressed, "1"
     * for refuse; it is shared state, not a parameter.
     */
    private String isRefuse = "";
    /**
     * Filter sent with every list request; getStringExtra gives null when the launching intent has
     * no such extra.
     */
    private String sourceCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        sourceCode = getIntent().getStringExtra("sourceCode");
        // initView has to run before the first request, because the request callbacks call
        // finishRefresh and finishLoadMore on refreshLayout.
        initView();
        getWorkOrderList();

    }

    private void initView() {
        setBack();
        setTitle("工单列表");
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Refresh does not clear the list here; resetPageData clears it and reloads from page
            // 1.
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新数据时重置
                resetPageData();
            }
        });

        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page and pageSize are inherited fields. A page of exactly 10 rows is taken to
                // mean more may follow, so the next page is requested; any shorter page ends
                // paging. An empty reply sets listsize to 0 (see onSuccess), which ends paging too.
                if (listsize == pageSize) {
                    // The page is advanced before the request; both failure paths in
                    // getWorkOrderList step it back, so a failed load-more can be retried for the
                    // same page.
                    page++;
                    getWorkOrderList();
                } else {
                    CustomToast.show("无更多数据");
                    // No request is sent on this branch, so no callback would end the loading
                    // animation; it has to be finished here.
                    refreshlayout.finishLoadMore();
                }
            }
        });

        // Tapping a row opens its read-only detail screen, chosen by type: "1" is an installation
        // that splits on deviceId "0" (station) versus any other value (device), "2" is a repair
        // and "3" an inspection; other types open nothing.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).getType().equals("1")) {
                    if (list.get(position).getDeviceId().equals("0")) {
                        Intent intent = new Intent(WorkOrderListActivity.this, InstallStationActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(WorkOrderListActivity.this, InstallDeviceActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    }
                } else if (list.get(position).getType().equals("2")) {
                    Intent intent = new Intent(WorkOrderListActivity.this, RepairDetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                } else if (list.get(position).getType().equals("3")) {
                    Intent intent = new Intent(WorkOrderListActivity.this, InspectionActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    startActivity(intent);
                }
            }
        });

    }

    //刷新重置page数据
    private void resetPageData() {
        // Page goes back to 1, and lv.setAdapter(null) clears the visible rows at once, before the
        // reply arrives; if the reply is empty, the screen stays empty.
        page = 1;
        list = new ArrayList<>();
        adapter = null;
        lv.setAdapter(null);
        getWorkOrderList();
    }

    //展示列表
    private void ShowList(ArrayList<WorkOrderInfo> list) {
        // After a reset, or on first load, the reply list is adopted as this.list; otherwise its
        // rows are appended.
        if (adapter == null) {
            this.list = list;
            adapter = new CommonAdapter<WorkOrderInfo>(this, this.list, R.layout.item_workorder) {
                @Override
                public void convert(ViewHolder holder, final WorkOrderInfo item) {
                    holder.setText(R.id.tv_time_workorder, item.getGiveTime());
                    holder.setText(R.id.tv_admin_workorder, item.getAdminName());
                    holder.setText(R.id.tv_processtime_workorder, item.getReqFinishTime());
                    // The type code picks the label shown, using the same three codes as the click
                    // handlers.
                    if (item.getType().equals("1")) {
                        holder.setText(R.id.tv_type_workorder, "安装单");
                    } else if (item.getType().equals("2")) {
                        holder.setText(R.id.tv_type_workorder, "维修单");
                    } else if (item.getType().equals("3")) {
                        holder.setText(R.id.tv_type_workorder, "巡检单");
                    }
                    holder.setText(R.id.tv_number_workorder, item.getCode());

                    // Every optional view is hidden first because list rows are reused; without
                    // this, a row that last showed a pending order could keep its accept and
                    // refuse buttons on a finished one.
                    holder.getView(R.id.ll_reason_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.ll_xdyj_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.ll_workorder).setVisibility(View.GONE);
                    holder.getView(R.id.tv_order_taking).setVisibility(View.GONE);
                    holder.getView(R.id.tv_order_refusal).setVisibility(View.GONE);
                    holder.getView(R.id.tv_work_desktop).setVisibility(View.GONE);

                    // State drives the visible controls: "1" shows accept and refuse; "2", "3" and
                    // "-4" show the work button; "-2" adds the refuse reason; "-4" adds the verify
                    // remark; "4" shows only its status text.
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

                    //接单
                    holder.getView(R.id.tv_order_taking).setOnClickListener(new View.OnClickListener() {
                        // Accept sends at once with an empty reason, after setting isRefuse to
                        // "0".
                        @Override
                        public void onClick(View view) {
                            isRefuse = "0";
                            WorkOrderReceive(item.getId(), "");
                        }
                    });

                    //拒绝
                    holder.getView(R.id.tv_order_refusal).setOnClickListener(new View.OnClickListener() {
                        // Refuse only opens the reason dialog; the request is sent from there once
                        // a reason is entered.
                        @Override
                        public void onClick(View view) {
                            isRefuse = "1";
                            customDialog(item.getId());
                        }
                    });

                    // The work button opens the screen where the order is worked on, using the
                    // same type and deviceId split as the row click but different screens.
                    holder.getView(R.id.tv_work_desktop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.getType().equals("1")) {
                                if (item.getDeviceId().equals("0")) {
                                    Intent intent = new Intent(WorkOrderListActivity.this, InstallationStationActivity.class);
                                    intent.putExtra("id", item.getId());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(WorkOrderListActivity.this, InstallationEquipmentActivity.class);
                                    intent.putExtra("id", item.getId());
                                    startActivity(intent);
                                }
                            } else if (item.getType().equals("2")) {
                                Intent intent = new Intent(WorkOrderListActivity.this, RepairActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            } else if (item.getType().equals("3")) {
                                Intent intent = new Intent(WorkOrderListActivity.this, InspectionInfoActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
            lv.setAdapter(adapter);
        } else {
            // Example: 10 rows are shown and page 2 returns 4, so each of the 4 is appended,
            // this.list holds 14, and the merged list is passed to the adapter.
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            } else {
                // Taken when the current list is null or empty while an adapter still exists; the
                // reply list then replaces it.
                this.list = list;
            }
            adapter.onDateChange(this.list);
        }
    }

    //拒绝原因dialog
    private void customDialog(final String id) {
        // The dialog is created without a layout; the custom view is attached to its window after
        // show().
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.pw_reason, null);

        final EditText et_reason = view.findViewById(R.id.et_reason);

        Button btn_reason = view.findViewById(R.id.btn_reason);
        btn_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only reason only shows a prompt and leaves the dialog
                // open.
                if (et_reason.getText().toString().trim().length() == 0) {
                    CustomToast.show(getResources().getString(R.string.inputreason));
                } else {
                    // The trimmed reason is sent and the dialog closes at once, without waiting
                    // for the server's answer.
                    WorkOrderReceive(id, et_reason.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.setCancelable(true);
        // Set after show() so the custom view replaces the content the dialog puts in place when
        // it is first shown.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // AlertDialog windows carry this flag by default, which would keep the soft keyboard from
        // opening for the reason field.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    private void getWorkOrderList() {
        // A loading dialog covers each request and is dismissed in both callbacks.
        getlDialog().show();
        // Page and pageSize go as strings under "page" and "limit"; the token comes from the
        // stored user info.
        OkGo.<DataResult<ArrayList<WorkOrderInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("sourceCode", sourceCode)
                .params("page", "" + page)
                .params("limit", "" + pageSize)
                .execute(new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        getlDialog().dismiss();
                        // Both indicators are finished whichever gesture started the request,
                        // since this callback serves refresh, load-more and the first load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A null response is reported as no network, and the list and page are
                        // left unchanged.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            // An empty or null page leaves the list as it is and sets listsize to 0.
                            listsize = 0;
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                listsize = response.body().getData().size();
                                ShowList(response.body().getData());
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            // Error code 102 sends the user to the login screen; the page is not
                            // stepped back on this branch.
                            toLogin();
                        } else {
                            // A failed load-more gives its page back, so the next pull asks for it again.
                            if (page > 1) {
                                page--;
                            }
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        getlDialog().dismiss();
                        // A transport failure also gives back an advanced page, as on the
                        // error-code branch.
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }


    /**
     * Sends the accept or refuse for one order, with the current isRefuse value. On success it
     * reloads the list from page 1, because the order's state has changed, and broadcasts a change
     * notice.
     */
    public void WorkOrderReceive(String workOrderId, String refuseReason) {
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
                        if (response.body().getErrorCode() == 200) {
                            CustomToast.show(getResources().getString(R.string.send_success));
                            resetPageData();
                            // A broadcast with this action tells other registered screens that the
                            // work order list has changed.
                            Intent intent=new Intent("com.belrimex.chargingOperation.workorderlist");
                            sendBroadcast(intent);
                        } else if (response.body().getErrorCode() == 102) {
                            toLogin();
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult> response) {
                        // On failure only the loading dialog is closed and an error shown; the
                        // list is not reloaded.
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

}
