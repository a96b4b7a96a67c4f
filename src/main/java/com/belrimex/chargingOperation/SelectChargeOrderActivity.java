/*
 * Lets the user pick charging-order records from a paged server list and hands the picks back as
 * one comma-separated string. Ids passed in by the caller seed Idlist. Taps toggle ids in and out
 * of Idlist, and the adapter draws each row's check icon from it, so the selection survives
 * refresh and paging. Pull-to-refresh restarts at page 1 and load-more asks for the next page;
 * both go through getCzUserOrderList, whose callback hands rows to ShowList. Submit joins Idlist,
 * sets it as the result and closes the screen.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.OrderInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectChargeOrderActivity extends BaseActivity{

    private Button btn_submit_site;
    private ListView lv_site;
    /**
     * Row count of the last non-empty page received; load-more compares it with pageSize to judge
     * whether another page may exist.
     */
    private int listsize=0;//集合长度
    private ArrayList<OrderInfo> list=new ArrayList<>();
    private CommonAdapter adapter;
    private String chargeOrderIds="";//充电订单Id编码
    /**
     * Selected ids in tap order; resetPageData leaves it alone, so choices persist across refresh.
     */
    private ArrayList<String> Idlist=new ArrayList<>();//临时记录充电订单Id
    private RefreshLayout refreshLayout;//刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        getData();
        initView();
        getCzUserOrderList();
    }

    private void getData() {
        chargeOrderIds=getIntent().getStringExtra("chargeOrderIds");
        // An empty string is skipped because splitting it would yield one empty id; "12,15"
        // becomes the ids "12" and "15".
        if(!chargeOrderIds.equals("")){
            List <String> list=Arrays.asList(chargeOrderIds.split(","));
            for(int i=0;i<list.size();i++){
                Idlist.add(list.get(i));
            }
        }
    }

    private void initView() {
        setBack();
        setTitle("选择充电测试记录");
        btn_submit_site=(Button)findViewById(R.id.btn_submit_site);
        btn_submit_site.setVisibility(View.VISIBLE);
        lv_site=(ListView) findViewById(R.id.lv_site);
        refreshLayout=(RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                resetPageData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A full last page means more rows may follow: with a pageSize of 10, a page of 10
                // rows asks for the next page, while 7 rows shows the no-more-data toast.
                if(listsize==pageSize){
                    page++;
                    getCzUserOrderList();
                }else{
                    CustomToast.show("无更多数据");
                    refreshLayout.finishLoadMore();
                }
            }
        });

        lv_site.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles the tapped row's id in Idlist; the position indexes list directly, and
                // the redraw lets convert update every icon.
                if(Idlist.contains(list.get(i).getId())){
                    for(int j=0;j<Idlist.size();j++){
                        if(Idlist.get(j).equals(list.get(i).getId())){
                            // Stops after the first match, so the loop never runs on over shifted
                            // indexes.
                            Idlist.remove(j);
                            break;
                        }
                    }

                }else{
                    Idlist.add(list.get(i).getId());
                }
                adapter.notifyDataSetChanged();
            }
        });

        btn_submit_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt from Idlist on every press, so unticked ids drop out; ["12","15","20"]
                // becomes "12,15,20" and no selection returns "".
                chargeOrderIds="";
                if(Idlist.size()>0){
                    for(int i=0;i<Idlist.size();i++){
                        if(i==0){
                            chargeOrderIds=Idlist.get(i);
                        }else{
                            chargeOrderIds=chargeOrderIds+","+Idlist.get(i);
                        }
                    }
                }
                Intent intent=new Intent();
                intent.putExtra("chargeOrderIds",chargeOrderIds);
                setResult(200,intent);
                finish();
            }
        });
    }

    private void resetPageData() {
        // Clearing both list and adapter makes ShowList build a fresh adapter from page 1 instead
        // of appending to old rows.
        page=1;
        list=null;
        adapter=null;
        lv_site.setAdapter(null);
        getCzUserOrderList();
    }

    private void ShowList(ArrayList<OrderInfo> mList) {
        // Without an adapter the page becomes the list and a new adapter is attached; otherwise it
        // is appended, or replaces a null or empty list, before onDateChange.
        if(adapter==null){
            list=mList;
            adapter=new CommonAdapter<OrderInfo>(SelectChargeOrderActivity.this,list,R.layout.item_site) {
                @Override
                public void convert(ViewHolder holder, OrderInfo orderInfo) {
                    holder.setText(R.id.tv_name_site,"历史编号："+orderInfo.getOrderCode());
                    ImageView iv_site=(ImageView)holder.getView(R.id.iv_site);
                    iv_site.setVisibility(View.VISIBLE);
                    // The icon follows Idlist membership at draw time.
                    if(Idlist.contains(orderInfo.getId())){
                        iv_site.setImageResource(R.drawable.icon_gou_pre);
                    }else{
                        iv_site.setImageResource(R.drawable.icon_gou);
                    }


                }
            };
            lv_site.setAdapter(adapter);
        }else{
            if(list!=null&&list.size()!=0){
                for(int i=0;i< mList.size();i++){
                    list.add(mList.get(i));
                }
            }else{
                list =mList;
            }
            adapter.onDateChange(list);
        }
    }

    private void getCzUserOrderList() {
        getlDialog().show();//显示加载框
        // Sends the member token, the state filter "3", the current page and pageSize as limit;
        // each callback path hides the dialog and ends the refresh and load-more animations.
        OkGo.<DataResult<ArrayList<OrderInfo>>>post(ApiConfig.getApiPostUrl1(ApiConfig.getCzUserOrderList))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("state", "3")
                .params("page",""+page)
                .params("limit",""+pageSize)
                .execute(new JsonCallback<DataResult<ArrayList<OrderInfo>>>() {

                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<OrderInfo>>> response) {
                        getlDialog().dismiss();//隐藏加载框
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if(response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // A 200 with null or empty data changes nothing, leaving listsize at its
                        // earlier value.
                        if(response.body().getErrorCode()==200){
                            if(response.body().getData()!=null&&response.body().getData().size()>0){
                                listsize=response.body().getData().size();
                                ShowList(response.body().getData());
                            }
                        }else if(response.body().getErrorCode()==102){
                            toLogin();
                        } else {
                            // A failed load-more gives its page back, so the next pull asks for it again.
                            if(page>1){
                                page--;
                            }
                            CustomToast.show(response.body().getErrorMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<ArrayList<OrderInfo>>> response) {
                        getlDialog().dismiss();//隐藏加载框
                        showError();
                        // A transport error gives back the page too, so the next load-more retries
                        // it.
                        if(page>1){
                            page--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }
}
