/*
 * Shows a paged list of device status change log entries for the device id passed in the intent
 * extra "searchDeviceId", fetching 20 entries per page. Pull-to-refresh clears the list and
 * adapter and reloads page 1. Load-more moves to the next page only when the last page was full.
 * Each successful reply goes to ShowList, which builds the adapter on the first page and appends
 * later pages to the same backing list. A failed load-more request gives its page number back.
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
import com.belrimex.bean.SysLogInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class ChangeRecordActivity extends BaseActivity {
    /**
     * Size of the last page received, 0 if empty. It is compared with the page limit of 20 to decide
     * whether more pages may exist.
     */
    private int listsize = 0;
    private RefreshLayout refreshLayout;
    private ListView lv_changerecord;
    private CommonAdapter adapter;
    /**
     * Backing list shared with the adapter; later pages are appended to it in place.
     */
    private ArrayList<SysLogInfo> list = new ArrayList<SysLogInfo>();

    private String searchDeviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changerecord);
        searchDeviceId = getIntent().getStringExtra("searchDeviceId");
        initView();
        getSysLogList();
    }

    private void initView() {
        setBack();
        setTitle("设备运行状态变更记录");
        lv_changerecord = (ListView) findViewById(R.id.lv_changerecord);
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
                // Example: a page of 20 items allows another request. A page of 13 items, or an
                // empty page (listsize 0), ends paging with a toast and stops the load-more
                // spinner.
                if (listsize == 20) {
                    page++;
                    getSysLogList();
                } else {
                    CustomToast.show("无更多数据");
                    refreshlayout.finishLoadMore();
                }
            }
        });


    }

    /**
     * Setting list and adapter to null makes the next ShowList build a fresh adapter, so refreshed
     * data replaces the old rows instead of being added after them.
     */
    private void resetPageData() {
        page = 1;
        list = null;
        adapter = null;
        lv_changerecord.setAdapter(null);
        getSysLogList();
    }

    /**
     * The parameter shadows the field. On the first call the received list becomes the backing
     * list; later calls copy each received item onto it and notify the adapter.
     */
    private void ShowList(ArrayList<SysLogInfo> list) {
        if (adapter == null) {
            this.list = list;
            adapter = new CommonAdapter<SysLogInfo>(ChangeRecordActivity.this, this.list, R.layout.item_changerecord) {

                @Override
                public void convert(ViewHolder helper, SysLogInfo item) {
                    helper.setText(R.id.tv_devicetype_change, item.getContent());
                    helper.setText(R.id.tv_time_change, item.getCreateTime());

                }
            };
            lv_changerecord.setAdapter(adapter);
        } else {
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            } else {
                // If the backing list is missing or empty, the received list replaces it before
                // the adapter is told to show it.
                this.list = list;
            }
            adapter.onDateChange(this.list);
        }
    }

    private void getSysLogList() {
        getlDialog().show();
        // Each request carries the token, type 1, the current page, the limit of 20 and the device
        // id.
        PostRequest request = OkGo
                .post(ApiConfig.getApiPostUrl(ApiConfig.getSysLogList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("type", "1")
                .params("page", page + "")
                .params("limit", "20")
                .params("searchDeviceId", searchDeviceId);
        request.execute(new JsonCallback<DataResult<ArrayList<SysLogInfo>>>() {
            @Override
            public void onSuccess(Response<DataResult<ArrayList<SysLogInfo>>> response) {
                getlDialog().dismiss();
                // Both spinners are stopped on every reply, whichever action started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {
                    // An empty page leaves the shown list unchanged and sets listsize to 0.
                    listsize = 0;
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        listsize = response.body().getData().size();
                        ShowList(response.body().getData());
                    }
                } else if (response.body().getErrorCode() == 102) {
                    // Error code 102 sends the user to login and leaves the page and list
                    // unchanged.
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
            public void onError(Response<DataResult<ArrayList<SysLogInfo>>> response) {
                getlDialog().dismiss();
                showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Same page rollback as for a server error, so a later pull asks for the failed
                // page again.
                if (page > 1) {
                    page--;
                }
            }
        });
    }
}
