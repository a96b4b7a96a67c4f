/*
 * Lets the user pick other work orders from a paged list fetched for the given workOrderId and
 * returns the picks as one comma-separated string. The caller's otherWorkOrderIds seed Idlist.
 * Taps toggle ids in Idlist, and the adapter draws each row's check icon from it, so choices
 * survive refresh and paging. Refresh restarts at page 1 and load-more asks for the next page,
 * both through getWorkOrderList, which feeds ShowList. Submit joins Idlist into the result and
 * closes the screen.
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
import com.belrimex.bean.WorkOrderInfo;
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

public class SelectOrderActivity extends BaseActivity{

    private Button btn_submit_site;
    private ListView lv_site;
    /**
     * Row count of the last page answered with code 200; load-more compares it with pageSize to
     * decide whether to ask for more.
     */
    private int listsize=0;//集合长度
    private ArrayList<WorkOrderInfo> list=new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * Sent with every list request; it is not shown or returned by this screen.
     */
    private String workOrderId="";//工单Id编码
    private String otherWorkOrderIds="";//其它工单Id编码
    /**
     * Selected ids in tap order; resetPageData leaves it alone, so ticks persist across refresh.
     */
    private ArrayList<String> Idlist=new ArrayList<>();//临时记录其它工单id
    private RefreshLayout refreshLayout;//刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        getData();
        initView();
        getWorkOrderList();
    }

    private void getData() {
        workOrderId=getIntent().getStringExtra("workOrderId");
        otherWorkOrderIds=getIntent().getStringExtra("otherWorkOrderIds");
        // An empty string is skipped because splitting it would yield one empty id; "7,9" becomes
        // the ids "7" and "9".
        if(!otherWorkOrderIds.equals("")){
            List <String> list=Arrays.asList(otherWorkOrderIds.split(","));
            for(int i=0;i<list.size();i++){
                Idlist.add(list.get(i));
            }
        }
    }

    private void initView() {
        setBack();
        setTitle("选择关联工单");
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
                // Only a full last page allows another request: with a pageSize of 10, a page of
                // 10 rows asks for the next page, while 4 rows shows the no-more-data toast.
                if(listsize==pageSize){
                    page++;
                    getWorkOrderList();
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
                // the redraw lets convert refresh every icon.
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
                // Rebuilt from Idlist on every press, so unticked ids drop out; ["7","9"] becomes
                // "7,9" and no selection returns "".
                otherWorkOrderIds="";
                if(Idlist.size()>0){
                    for(int i=0;i<Idlist.size();i++){
                        if(i==0){
                            otherWorkOrderIds=Idlist.get(i);
                        }else{
                            otherWorkOrderIds=otherWorkOrderIds+","+Idlist.get(i);
                        }
                    }
                }
                Intent intent=new Intent();
                intent.putExtra("otherWorkOrderIds",otherWorkOrderIds);
                // The caller receives result code 100 with the ids under the same extra name it
                // sent.
                setResult(100,intent);
                finish();
            }
        });
    }

    private void resetPageData() {
        // Clearing both list and adapter makes ShowList build a fresh adapter from page 1 rather
        // than appending to stale rows.
        page=1;
        list=null;
        adapter=null;
        lv_site.setAdapter(null);
        getWorkOrderList();
    }

    private void ShowList(ArrayList<WorkOrderInfo> mList) {
        // Without an adapter the page becomes the list and a new adapter is attached; otherwise it
        // is appended, or replaces a null or empty list, before onDateChange.
        if(adapter==null){
            list=mList;
            adapter=new CommonAdapter<WorkOrderInfo>(SelectOrderActivity.this,list,R.layout.item_site) {
                @Override
                public void convert(ViewHolder holder, WorkOrderInfo workOrderInfo) {
                    holder.setText(R.id.tv_name_site,"工单号："+workOrderInfo.getCode());
                    ImageView iv_site=(ImageView)holder.getView(R.id.iv_site);
                    iv_site.setVisibility(View.VISIBLE);
                    // The icon follows Idlist membership at draw time.
                    if(Idlist.contains(workOrderInfo.getId())){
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

    private void getWorkOrderList() {
        getlDialog().show();//显示加载框
        // Sends the login token, workOrderId, the current page and pageSize as limit; each
        // callback path hides the dialog and stops the refresh and load-more animations.
        OkGo.<DataResult<ArrayList<WorkOrderInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkOrderList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("workOrderId", workOrderId)
                .params("page",""+page)
                .params("limit",""+pageSize)
                .execute(new JsonCallback<DataResult<ArrayList<WorkOrderInfo>>>() {

                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        getlDialog().dismiss();//隐藏加载框
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if(response==null){
                            CustomToast.show(getString(R.string.no_network));
                            return;
                        }
                        // Code 200 shows the rows, 102 leads to the login screen, and any other
                        // code shows the server's message. Null or empty data leaves the rows as
                        // they were and sets listsize to 0.
                        if(response.body().getErrorCode()==200){
                            // Zeroing first means an empty page leaves listsize below pageSize, so
                            // the next load-more stops.
                            listsize=0;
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
                    public void onError(Response<DataResult<ArrayList<WorkOrderInfo>>> response) {
                        getlDialog().dismiss();//隐藏加载框
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A transport error gives back the page too, so a later load-more retries
                        // it.
                        if(page>1){
                            page--;
                        }
                    }
                });
    }
}
