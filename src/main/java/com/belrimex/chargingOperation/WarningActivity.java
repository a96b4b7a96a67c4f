/*
 * Shows a paged list of alarm messages for the charge point named by the searchDeviceId extra,
 * queried with type "2". The first page loads in onCreate. Pull-to-refresh starts again at page 1.
 * Load-more moves to the next page only after a full one. Error code 102 sends the user to login,
 * and other failures give back a load-more page so it can be requested again.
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 告警信息列表
 */
public class WarningActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    /**
     * Size of the last page, 0 if empty. Exactly 10 lets load-more ask for the next page.
     */
    private int listsize = 0;
    private ListView lv;
    private CommonAdapter adapter;
    /**
     * Backs the adapter. It is replaced by the first page after a reset and extended by later
     * pages.
     */
    private ArrayList<SysLogInfo> list = new ArrayList<>();
    /**
     * This is null when the launching intent has no searchDeviceId extra. It is sent with every
     * request.
     */
    private String searchDeviceId = "";//电桩号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview1);

        searchDeviceId = getIntent().getStringExtra("searchDeviceId");
        initView();
        getSysLogList();
    }

    private void initView() {
        setBack();
        setTitle("告警消息列表");

        lv = (ListView) findViewById(R.id.lv1);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                resetPageData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Only a full previous page moves page forward. Otherwise the toast shows and the
                // load-more animation ends here, since no request will end it.
                if (listsize == pageSize) {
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
     * Restarts at page 1 and drops the adapter and rows. The next ShowList then builds a new
     * adapter from the first page instead of appending.
     */
    private void resetPageData() {
        page = 1;
        list = null;
        adapter = null;
        lv.setAdapter(null);
        getSysLogList();
    }

    /**
     * The first page after creation or reset becomes the backing list of a new adapter. Later
     * pages are appended to the field list, or replace it when it is null or empty, before the
     * adapter is notified. The parameter shadows the field.
     */
    private void ShowList(final ArrayList<SysLogInfo> list) {
        if (adapter == null) {
            this.list = list;
            adapter = new CommonAdapter<SysLogInfo>(this, this.list, R.layout.item_alarm) {
                @Override
                public void convert(ViewHolder holder, final SysLogInfo item) {
                    holder.setText(R.id.tv_time_alarm, item.getCreateTime());
                    holder.setText(R.id.tv_content_alarm, item.getContent());
                }
            };
            lv.setAdapter(adapter);
        } else {
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            } else {
                this.list = list;
            }
            adapter.onDateChange(this.list);
        }
    }

    /**
     * 获取系统告警列表
     */
    private void getSysLogList() {
        // Every request, including refresh and load-more, shows the loading dialog, and both
        // callbacks close it.
        getlDialog().show();
        OkGo.<DataResult<ArrayList<SysLogInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getSysLogList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("type", "2")                  //查询类型
                .params("page", page + "")                  //页码
                .params("limit", pageSize + "")           //每页显示条数
                .params("searchDeviceId", searchDeviceId)    //电桩号
                .execute(new JsonCallback<DataResult<ArrayList<SysLogInfo>>>() {

                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<SysLogInfo>>> response) {
                        getlDialog().dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        if (response.body().getErrorCode() == 200) {
                            // An empty page changes no rows and sets listsize to 0.
                            listsize = 0;
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                listsize = response.body().getData().size();
                                ShowList(response.body().getData());
                            }
                        } else if (response.body().getErrorCode() == 102) {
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
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

}
