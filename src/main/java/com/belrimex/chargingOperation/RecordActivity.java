/*
 * Shows one paged list of finished work orders, which can be inspection, repair or installation
 * records, chosen by the "type" intent extra. onCreate reads the extra first. initView then maps
 * it to the server's work-order type and the filter extras, and getWorkOrderList fetches page one.
 * Pull-to-refresh goes through resetPageData, which drops the adapter and starts again at page 1.
 * Load-more advances the inherited page counter only when the last page came back full, and each
 * successful reply feeds ShowList, which either builds the adapter or appends to the shared list.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.WorkOrderInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 工单记录
 * 1.巡检记录、维修记录
 * 2.设备安装记录
 */

public class RecordActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView lv;
    private CommonAdapter adapter;
    /**
     * Row count of the latest successful reply, or 0 when that reply was empty; load-more compares
     * it with pageSize to decide whether another page may exist.
     */
    private int listsize = 0;

    /**
     * ShowList hands this list to the adapter and appends later pages to it, so it always holds
     * every row currently shown.
     */
    private ArrayList<WorkOrderInfo> list = new ArrayList<>();

    //传递过来类型参数
    private String type = "";
    //查询参数
    private String worktype = "";//工单类型
    private String sourceCode = "";//来源编号
    private String stationId = "";//站点id
    private String searchDeviceId = "";//设备id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview1);
        // getData must fill type before initView branches on it, and initView must set the filters
        // and refreshLayout before the first request uses them.
        getData();
        initView();
        getWorkOrderList();
    }

    private void getData() {
        type = getIntent().getStringExtra("type");
    }

    private void initView() {
        setBack();
        // Each record type selects the server work-order type and which filters are read:
        // inspection filters by source code and station, while repair and installation filter by
        // device. An unmatched type leaves worktype and every filter empty.
        if (type.equals("Inspection")) {
            worktype = "3";
            setTitle("巡检记录");
            sourceCode = getIntent().getStringExtra("sourceCode");
            stationId = getIntent().getStringExtra("stationId");
        } else if (type.equals("Repair")) {
            worktype = "2";
            setTitle("维修记录");
            searchDeviceId = getIntent().getStringExtra("searchDeviceId");
        } else if (type.equals("installation")) {
            worktype = "1";
            setTitle("设备安装记录");
            searchDeviceId = getIntent().getStringExtra("searchDeviceId");
        }
        lv = (ListView) findViewById(R.id.lv1);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                resetPageData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A full page means more rows may follow: with pageSize 10, a reply of 10 rows
                // asks for page 2, while 7 rows means the end was reached. The counter is raised
                // before the request so the callbacks can roll it back.
                if (listsize == pageSize) {
                    page += 1;//分页数据
                    getWorkOrderList();
                } else {
                    CustomToast.show("无更多数据");
                    refreshlayout.finishLoadMore();
                }

            }
        });
    }

    private void resetPageData() {
        page = 1;
        // Clearing list and adapter makes the next ShowList call build a fresh adapter instead of
        // appending to the old rows.
        list = null;
        adapter = null;
        lv.setAdapter(null);
        getWorkOrderList();
    }

    private void ShowList(ArrayList<WorkOrderInfo> mdata) {
        // A null adapter means the first page or a page just after a refresh, and that page
        // becomes the list. Otherwise the page is added to the rows already shown and the adapter
        // is told to redraw.
        if (adapter == null) {
            list = mdata;
            adapter = new CommonAdapter<WorkOrderInfo>(this, list, R.layout.item_record) {
                @Override
                public void convert(ViewHolder viewHolder, WorkOrderInfo bean) {
                    // Captions depend only on type, so every row on one screen gets the same
                    // labels; the values below come from each bean.
                    if (type.equals("Inspection")) {
                        viewHolder.setText(R.id.tv_type_record, "巡检单");
                        viewHolder.setText(R.id.tv_fullname_record, "巡检人姓名：");
                        viewHolder.setText(R.id.tv_content_record, "巡检内容：");
                    } else if (type.equals("Repair")) {
                        viewHolder.setText(R.id.tv_type_record, "维修单");
                        viewHolder.setText(R.id.tv_fullname_record, "维修人姓名：");
                        viewHolder.setText(R.id.tv_content_record, "维修内容：");
                    } else if (type.equals("installation")) {
                        viewHolder.setText(R.id.tv_type_record, "安装单");
                        viewHolder.setText(R.id.tv_fullname_record, "安装人姓名：");
                        viewHolder.setText(R.id.tv_content_record, "安装内容：");
                    }
                    viewHolder.setText(R.id.tv_number_work, "工号：" + bean.getCode());
                    viewHolder.setText(R.id.tv_time_record, bean.getCreateTime());
                    viewHolder.setText(R.id.tv_fullname_record1, bean.getUserName());
                    viewHolder.setText(R.id.tv_name_record1, bean.getDeviceName());
                    viewHolder.setText(R.id.tv_content_record1, bean.getIntroduction());
                    // Inspection rows hide both the device-name caption and its value.
                    if (type.equals("Inspection")) {
                        viewHolder.getView(R.id.tv_name_record).setVisibility(View.GONE);
                        viewHolder.getView(R.id.tv_name_record1).setVisibility(View.GONE);
                    }
                }

            };
            lv.setAdapter(adapter);
        } else {
            // An empty or null list is replaced by the incoming page instead of being appended to.
            if (list == null || list.size() == 0) {
                list = mdata;
            } else {
                for (int i = 0; i < mdata.size(); i++) {
                    list.add(mdata.get(i));

                }
            }
            adapter.onDateChange(list);
        }

    }

    /**
     * 获取某个工单类型下的工单列表（巡检、维修、设备安装）
     */
    private void getWorkOrderList() {
        // Every call sends the current filters and page, and the limit equals pageSize, which is
        // the figure the load-more check compares against.
        getlDialog().show();
        OkGo.<DataResult<ArrayList<WorkOrderInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderList))
                .params("type", worktype)//工单类型
                .params("state", "4")
                .params("sourceCode", sourceCode)
                .params("stationId", stationId)
                .params("searchDeviceId", searchDeviceId)
                .params("page", "" + page)
                .params("limit", "" + pageSize)
                .execute(new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        getlDialog().dismiss();
                        // Both finish calls run on every reply, so whichever gesture started the
                        // request stops its spinner.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            // An empty or missing page leaves the shown rows unchanged but sets
                            // listsize to 0. The next load-more then reports no more data instead
                            // of requesting again.
                            listsize = 0;//空页表示没有更多数据
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                listsize = response.body().getData().size();
                                ShowList(response.body().getData());
                            }
                        } else if (response.body().getErrorCode() == 102) {
                            // Code 102 sends the user to login and leaves the page counter as it
                            // is.
                            toLogin();
                        } else {
                            // After this rollback the next load-more asks for the same page again:
                            // a failed page 3 returns the counter to 2, and the next pull raises
                            // it to 3. Page 1 is never lowered.
                            if (page > 1) {
                                page -= 1;//加载失败，退回页码
                            }
                            CustomToast.show(response.body().getErrorMsg());
                        }

                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A transport error gets the same page rollback as a failure reported by
                        // the server.
                        if (page > 1) {
                            page -= 1;//加载失败，退回页码
                        }
                    }
                });
    }
}
