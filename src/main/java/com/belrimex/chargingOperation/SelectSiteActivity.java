/*
 * Lets the user pick a charging station and returns its id and name to the calling screen with
 * result code 100. Once location permission is granted it starts continuous high-accuracy
 * location. The first successful fix supplies the coordinates for every paged station request.
 * Pages fill a list that supports pull-to-refresh and load-more, using the shared page counter and
 * pageSize. The fields list, adapter, listsize, lat and lng are shared by the location listener,
 * the refresh handlers and the request callbacks.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.StationInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 选择站点
 */
public class SelectSiteActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    /**
     * Holds the row count of the last non-empty page. Load-more asks for another page only when
     * this equals pageSize, so a short page ends paging.
     */
    private int listsize = 0;
    private ListView lv_site;
    private CommonAdapter adapter;
    /**
     * Backs the adapter. Item clicks index into it by position, so it must stay the same list the
     * adapter shows.
     */
    private ArrayList<StationInfo> list = new ArrayList<>();

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //定位参数
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Stays true until the first successful fix. Later fixes arrive about once a minute and are
     * ignored, so the list is fetched from one position per screen.
     */
    private boolean isfirst = true;

    /**
     * Set from the first fix as decimal strings and sent with every page request, including
     * refresh and load-more.
     */
    private String lng = "";
    private String lat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);

        initView();

        // The loading dialog and location start only in the permission-granted callback. The
        // dialog is closed by the location listener on failure or by the station request
        // callbacks.
        requestLocationPermissions(new CheckPermListener() {
            @Override
            public void superREADPermission() {
                getlDialog().show();
                setLocation();
            }
        });
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.selectSite));

        lv_site = (ListView) findViewById(R.id.lv_site);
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
                // A full previous page suggests more rows. With a page size of 10, for example, 10
                // rows ask for page 2, while 7 rows show the no-more toast and end the animation
                // here because no request will.
                if (listsize == pageSize) {
                    page++;
                    getStationList();
                } else {
                    CustomToast.show("无更多数据");
                    refreshlayout.finishLoadMore();
                }
            }
        });

        lv_site.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position maps into the field list, which ShowList keeps as the adapter's backing
                // list.
                intent.putExtra("id",list.get(position).getId());
                intent.putExtra("name",list.get(position).getName());
                setResult(100,intent);
                finish();
            }
        });
    }

    //声明定位回调监听器
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only the first successful fix is used: it stores the coordinates and sends the first
            // station request.
            if (null != aMapLocation) {
                int errorInt = aMapLocation.getErrorCode();
                if (errorInt == AMapLocation.LOCATION_SUCCESS) {
                    if (isfirst == true) {
                        isfirst = false;
                        lng = aMapLocation.getLongitude() + "";
                        lat = aMapLocation.getLatitude() + "";
                        getStationList();
                    }
                } else if (errorInt == 6) {
                    getlDialog().dismiss();
                    CustomToast.show("定位失败，请检查是否拒绝定位权限");
                } else if (errorInt == 12) {
                    getlDialog().dismiss();
                    CustomToast.show("定位失败，请检查网络是否连接正常");
                } else {
                    getlDialog().dismiss();
                    CustomToast.show("正在定位中，请稍等...");
                }
            }
        }
    };

    //在Activity的onDestroy方法中要及时的销毁定位服务，
    @Override
    public void onDestroy() {
        // The client is created only in setLocation after permission is granted, so it is null if
        // permission never came.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();//停止定位
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a client in high-accuracy continuous mode that reports every 60 000 ms, registers
     * mLocationListener and starts it. The client runs until onDestroy stops and destroys it.
     */
    private void setLocation() {
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //定位参数设置
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //持续定位
        mLocationOption.setOnceLocation(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000 * 60);

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * On pull-to-refresh, restarts at page 1 and drops the adapter and rows. The next ShowList
     * then builds a fresh adapter from the first page instead of appending to the old rows.
     */
    private void resetPageData() {
        page = 1;
        list = null;
        adapter = null;
        lv_site.setAdapter(null);
        getStationList();
    }

    /**
     * After creation or refresh the first page becomes the backing list of a new adapter. Later
     * pages are appended to the field list, or replace it when it is null or empty, and then the
     * adapter is notified. The parameter shadows the field.
     */
    private void ShowList(final ArrayList<StationInfo> list) {
        if (adapter == null) {
            this.list = list;
            adapter = new CommonAdapter<StationInfo>(this, this.list, R.layout.item_site) {
                @Override
                public void convert(ViewHolder holder, final StationInfo item) {
                    holder.setText(R.id.tv_name_site,item.getName());
                    holder.getView(R.id.iv_site).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            };
            lv_site.setAdapter(adapter);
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
     * 获取站点信息
     */
    private void getStationList() {
        // Sends the token, the stored coordinates, page and pageSize. Both callbacks close the
        // dialog and end the refresh and load-more animations.
        OkGo.<DataResult<ArrayList<StationInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getStationList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("lat", lat)
                .params("lng", lng)
                .params("page", page + "")                  //页码
                .params("limit", pageSize + "")           //每页显示条数
                .execute(new JsonCallback<DataResult<ArrayList<StationInfo>>>() {

                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<StationInfo>>> response) {
                        getlDialog().dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // On code 200 a non-empty page updates listsize and the rows. An empty
                        // page changes neither.
                        if (response.body().getErrorCode() == 200) {
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                listsize = response.body().getData().size();
                                ShowList(response.body().getData());
                            }
                        } else {
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<StationInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }


}
