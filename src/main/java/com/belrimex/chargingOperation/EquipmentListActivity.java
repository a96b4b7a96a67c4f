/*
 * Lists the devices of the station named by the "stationId" extra, loading them page by page
 * through the inherited page and pageSize counters. Pull-to-refresh resets to page 1 and drops the
 * adapter, so the next response rebuilds the list. Load-more moves to the next page only when the
 * last page came back full. Each non-empty response goes through ShowList, which either creates
 * the adapter or appends to the list it shares with that adapter. On failure the page counter is
 * stepped back.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.DeviceInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 设备列表
 */
public class EquipmentListActivity extends BaseActivity {

    private ListView lv;
    /**
     * Item count of the last page; an empty response sets it to 0.
     */
    private int listsize = 0;
    private RefreshLayout refreshLayout;
    private CommonAdapter adapter;
    /**
     * The adapter's backing list. After the first page it is the very list object the server
     * returned, and later pages are appended into it.
     */
    private ArrayList<DeviceInfo> list = new ArrayList<>();
    private String stationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview1);
        stationId = getIntent().getStringExtra("stationId");
        initView();
        // The first load uses the inherited starting value of page.
        getStationDeviceList();
    }

    private void initView() {
        setBack();
        setTitle("站内设备列表");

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
                // More is requested only when the last page held exactly 10 items. For
                // example, pages of 10 then 4 give 14 rows, and the next pull shows "无更多数据".
                if (listsize == pageSize) {
                    page++;
                    getStationDeviceList();
                } else {
                    CustomToast.show("无更多数据");
                    refreshlayout.finishLoadMore();
                }

            }
        });
    }

    /**
     * 刷新重置page为1
     */
    private void resetPageData() {
        page = 1;
        list = null;
        adapter = null;
        lv.setAdapter(null);
        getStationDeviceList();
    }

    /**
     * 展示列表
     *
     * @param deviceInfos
     */
    private void ShowList(ArrayList<DeviceInfo> deviceInfos) {
        if (adapter == null) {
            list = deviceInfos;
            adapter = new CommonAdapter<DeviceInfo>(this, list, R.layout.item_equipment) {
                @Override
                public void convert(ViewHolder holder, DeviceInfo deviceInfo) {
                    holder.setText(R.id.tv_number_equipment, "设备编号：" + deviceInfo.getSourceCode());
                    holder.setText(R.id.tv_mac_equipment, "设备名称：" + deviceInfo.getName());
                    holder.setText(R.id.tv_manufactor_equipment, "厂家：" + deviceInfo.getFac());
                }
            };
            lv.setAdapter(adapter);
        } else {
            // If list is null or empty, the new page replaces it rather than being appended.
            if (list != null && list.size() != 0) {    //已有数据时追加，否则直接替换
                for (int i = 0; i < deviceInfos.size(); i++) {
                    list.add(deviceInfos.get(i));
                }
            } else {
                list = deviceInfos;
            }
            adapter.onDateChange(list);
        }
    }

    /**
     * 站内设备列表
     */
    private void getStationDeviceList() {
        // Each call shows the loading dialog and sends the current page and pageSize as strings.
        // Every outcome, success or error, dismisses the dialog.
        getlDialog().show();
        OkGo.<DataResult<ArrayList<DeviceInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getStationDeviceList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("stationId", stationId)
                .params("page", "" + page)
                .params("limit", "" + pageSize)
                .execute(new JsonCallback<DataResult<ArrayList<DeviceInfo>>>() {
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<DeviceInfo>>> response) {
                        getlDialog().dismiss();
                        // Both are finished whichever gesture started the request, so neither the
                        // refresh nor the load-more indicator stays spinning.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response == null) {
                            // A null response leaves page unchanged, unlike the error paths below.
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        } else if (response.body().getErrorCode() == 200) {
                            // An empty page leaves the list and the adapter unchanged and sets
                            // listsize to 0.
                            listsize = 0;
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                listsize = response.body().getData().size();
                                ShowList(response.body().getData());
                            }
                        } else {
                            // A failed load-more gives its page back, so the next pull asks for it again.
                            if (page > 1) {
                                page--;
                            }
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<DeviceInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

}
