/*
 * Shows reports fetched with the user's token in a paged list with pull-to-refresh and load-more.
 * onCreate first fetches device types. Only a successful, non-empty answer starts the first report
 * request, because each row maps its device-type id to a name from that list. getReportList posts
 * the token with page and pageSize, and its callback hands each non-empty page to ShowList, which
 * builds the adapter once and appends later pages. page, listsize, list and adapter are shared by
 * the refresh, load-more and callback paths, and a refresh clears them before asking for page 1.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.DeviceTypeInfo;
import com.belrimex.bean.FileInfo;
import com.belrimex.bean.ReportInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 上报列表
 *
 */
public class ReportListActivity extends BaseActivity {
    /**
     * Row count of the last page, 0 if empty. Load-more compares it with 10 to decide whether
     * another page may exist.
     */
    private int listsize = 0;

    private ListView lv_report;
    private CommonAdapter adapter;
    /**
     * Backing list of the report adapter; set to null on refresh and replaced by the first page
     * that ShowList then receives.
     */
    private ArrayList<ReportInfo> list = new ArrayList<ReportInfo>();
    /**
     * Device types fetched once at start; each row reads it to turn a report's device-type id into
     * a name.
     */
    private ArrayList<DeviceTypeInfo> deviceTypeInfolist = new ArrayList<>();
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initView();
        // Only the device-type request starts here; its success callback issues the first report
        // request.
        getDeviceTypeList();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.active_reportlist));
        lv_report = (ListView) findViewById(R.id.lv);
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
                // A full last page means another may exist; a last page shorter than pageSize ends
                // paging with the no-more-data toast instead of a request.
                if (listsize == pageSize) {
                    // page is advanced before the request, and getReportList steps it back if the
                    // request fails.
                    page++;
                    getReportList();
                } else {
                    CustomToast.show("无更多数据");
                    // No request is made on this path, so no callback would end the load-more
                    // animation; it is ended here instead.
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Drops the adapter and list and detaches the adapter from the ListView, so the next
     * successful page takes ShowList's first branch and builds a fresh adapter; if page 1 comes
     * back empty the list stays blank.
     */
    private void resetPageData() {
        page = 1;
        list = null;
        adapter = null;
        lv_report.setAdapter(adapter);
        getReportList();
    }

    /**
     * The first call, with adapter null, adopts pageList as the adapter's backing list. Later calls
     * append pageList to that list and refresh through onDateChange.
     */
    private void ShowList(final ArrayList<ReportInfo> pageList) {
        if (adapter == null) {
            this.list = pageList;
            adapter = new CommonAdapter<ReportInfo>(this, this.list,
                    R.layout.item_report) {

                @Override
                public void convert(ViewHolder helper, ReportInfo item) {
                    helper.setText(R.id.tv_time_report, "上报时间："
                            + item.getCreateTime());
                    helper.setText(R.id.tv_report, item.getTitle());
                    helper.setText(R.id.tv_content_report,
                            item.getDiscription());
                    // Linear scan by id; the first matching device type supplies the name, and an
                    // unknown id shows none.
                    helper.setText(R.id.tv_object_report, "");
                    for (int j = 0; j < deviceTypeInfolist.size(); j++) {
                        if (item.getDeviceType().equals(deviceTypeInfolist.get(j).getId())) {
                            helper.setText(R.id.tv_object_report, deviceTypeInfolist.get(j).getName());
                            break;
                        }
                    }

                    helper.setText(R.id.tv_site_report, item.getStationName());
                    // Rows whose isDeal is "1" show 是; any other value shows 否.
                    if (item.getIsDeal().equals("1")) {
                        helper.setText(R.id.tv_is_report, "是");
                    } else {
                        helper.setText(R.id.tv_is_report, "否");
                    }

                    NoScrollGridView gv = (NoScrollGridView) helper
                            .getView(R.id.gv_pic_report);
                    // The picture grid gets an adapter and click handler only for reports that
                    // have files; a report without files clears those a recycled row still has.
                    if (item.getFiles().size() > 0) {
                        // Full picture URLs for the viewer, built per row and captured by this
                        // row's click handler so each row opens its own pictures.
                        final ArrayList<String> picurlList = new ArrayList<String>();
                        for (int j = 0; j < item.getFiles().size(); j++) {
                            picurlList.add(ApiConfig.getpicUrl(item.getFiles()
                                    .get(j).getFile()));
                        }
                        CommonAdapter adapter_gv = new CommonAdapter<FileInfo>(
                                ReportListActivity.this, item.getFiles(),
                                R.layout.item_pic1) {

                            @Override
                            public void convert(ViewHolder helper, FileInfo item) {
                                ImageView iv_pic = (ImageView) helper
                                        .getView(R.id.item_iv_pic1);
                                // Each grid cell loads its own file's picture through the shared
                                // image loader and options.
                                getImageLoader().displayImage(
                                        ApiConfig.getpicUrl(item.getFile()),
                                        iv_pic, getImageLoaderOptions());

                            }
                        };
                        gv.setAdapter(adapter_gv);

                        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Intent intent = new Intent();
                                intent.setClass(ReportListActivity.this,
                                        com.belrimex.chargingOperation.ImagePageActivity.class);
                                // The viewer receives every picture URL of this report, with the
                                // tapped position as its starting index.
                                intent.putExtra("picurlList", picurlList);
                                intent.putExtra("selectPos", position);
                                startActivity(intent);
                            }
                        });
                    } else {
                        gv.setAdapter(null);
                        gv.setOnItemClickListener(null);
                    }
                }
            };
            lv_report.setAdapter(adapter);
        } else {
            // When the current list is null or empty, pageList is adopted as it is rather than copied
            // into it.
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < pageList.size(); i++) {
                    this.list.add(pageList.get(i));
                }
            } else {
                this.list = pageList;
            }
            // The adapter is handed the list again because the branch above may have replaced the
            // list object.
            adapter.onDateChange(this.list);
        }
    }

    private void getReportList() {
        // The loading dialog is dismissed in both callbacks.
        getlDialog().show();
        PostRequest<DataResult<ArrayList<ReportInfo>>> post = OkGo
                .<DataResult<ArrayList<ReportInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getReportList))
                .params("token",
                        LocalData.getInstance().getUserInfo().getToken())
                .params("page", page + "").params("limit", pageSize + "");
        post.execute(new JsonCallback<DataResult<ArrayList<ReportInfo>>>() {
            @Override
            public void onSuccess(
                    Response<DataResult<ArrayList<ReportInfo>>> response) {
                getlDialog().dismiss();
                // Both refresh and load-more are finished, whichever of the two started this
                // request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }

                // Error code 200 means success. An empty page sets listsize to 0, which ends
                // load-more.
                if (response.body().getErrorCode() == 200) {// 获取数据成功
                    listsize = 0;
                    if (response.body().getData() != null) {
                        if (response.body().getData().size() > 0) {
                            listsize = response.body().getData().size();
                            ShowList(response.body().getData());
                        }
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
            public void onError(
                    Response<DataResult<ArrayList<ReportInfo>>> response) {
                getlDialog().dismiss();
                // Same page rollback as the error-code branch, so the next load-more asks for the
                // failed page again.
                showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    //获取故障上报对象
    private void getDeviceTypeList() {
        getlDialog().show();
        // Posted with no parameters.
        PostRequest<DataResult<ArrayList<DeviceTypeInfo>>> post = OkGo
                .post(ApiConfig.getApiPostUrl(ApiConfig.getDeviceTypeList));
        post.execute(new JsonCallback<DataResult<ArrayList<DeviceTypeInfo>>>() {
            @Override
            public void onSuccess(
                    Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                getlDialog().dismiss();

                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }

                if (response.body().getErrorCode() == 200) {// 获取数据成功
                    if (response.body().getData() != null) {
                        if (response.body().getData().size() > 0) {
                            // Replaces the list that rows read. The report request chains from
                            // here so that names are known before any row is drawn; an empty or
                            // failed answer leaves the report list unloaded.
                            deviceTypeInfolist = response.body().getData();
                            getReportList();
                        }
                    }
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(
                    Response<DataResult<ArrayList<DeviceTypeInfo>>> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }
}
