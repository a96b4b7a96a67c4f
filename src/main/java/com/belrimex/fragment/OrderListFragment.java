/*
 * Shows one paged list of charging orders, filtered by the state value in index, with
 * pull-to-refresh, load-more and per-row actions. A full reload through resetPageData runs when
 * the view is built, on pull-down, after a delete, and whenever the orderlist broadcast arrives;
 * it clears the rows and the adapter, then asks getCzUserOrderList for page 1. Each non-empty page
 * that comes back goes to ShowList, which builds the adapter for the first page and appends later
 * pages to the same list. Row buttons set the shared type field and open customActionDialog, whose
 * confirm calls the matching delete, cancel or start-charge request. Cancel and start-charge send
 * the orderlist broadcast, so every receiver registered for that action reloads, this one
 * included.
 */
package com.belrimex.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseFragment;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.OrderInfo;
import com.belrimex.chargingOperation.ChargeScheduleActivity;
import com.belrimex.chargingOperation.ChargedActivity;
import com.belrimex.chargingOperation.R;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment {

    /**
     * Order state this list shows. It is sent to the server as the state parameter, and it also
     * decides which row views are visible and which screen a row tap opens (2 and 3 only).
     */
    private int index;
    private ListView lv_orderList;
    private RefreshLayout refreshLayout;

    /**
     * listsize holds the size of the last page, 0 when it was empty. Load-more only asks for
     * another page when that size was exactly 10.
     */
    private int listsize=0,pageIndex = 1;
    /**
     * Rows now shown. The adapter is built over this same list object, and later pages are
     * appended to it, so the field and the adapter must be replaced together, as resetPageData
     * does.
     */
    private ArrayList<OrderInfo> list = new ArrayList<>();
    private CommonAdapter adapter;
    private static final String ARG_INDEX="index";

    /**
     * Keeps index in the arguments Bundle, which the system restores when it recreates the
     * fragment, so onCreate reads it back from there.
     */
    public static OrderListFragment newInstance(int index){
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX,index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments index stays 0, so rows show the ll_appointment block and the advance
        // time.
        if(getArguments()!=null)
            index = getArguments().getInt(ARG_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orderlist,container,false);
        // The receiver is registered here and removed in onDestroyView, so each view lifetime
        // holds exactly one registration.
        setBoardCast();
        initView(view);
        return view;
    }
    private void setBoardCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrimex.chargingOperation.orderlist");
        getActivity().registerReceiver(mListenerID, filter);
    }
    /**
     * Runs when a cancel or start-charge succeeds in any list that sends this action. It reloads
     * from page 1 so this list reflects the changed order.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageData();


        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must pair with the registration in onCreateView, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mListenerID);
    }

    private void initView(View view){

        lv_orderList = (ListView)view.findViewById(R.id.lv_orderList);
        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);
        // Pull-down drops all loaded pages and starts again from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshlayout) {
                resetPageData();

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A full last page means more may exist. page advances before the request so
                // getCzUserOrderList asks for the next one, and ShowList appends its rows.
                // Example, if pageSize is 10: page 1 returns 10 rows, so load-more requests page
                // 2; page 2 returns 4, so the next pull only shows the toast.
                if(listsize==pageSize) {
                    page++;
                    getCzUserOrderList();
                }else{
                    CustomToast.show(getResources().getString(R.string.Nomoredata));
                    // No request runs on this path, so the spinner has to be stopped here;
                    // otherwise it would keep spinning.
                    refreshlayout.finishLoadMore();
                }
            }
        });


        lv_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows for index 0 open nothing on tap; their actions come from the row buttons.
                // position indexes list, which holds the same rows the adapter shows.
                if(index==2){
                    Intent intent=new Intent(getActivity(),ChargeScheduleActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    startActivity(intent);
                }else if(index==3){
                    Intent intent=new Intent(getActivity(),ChargedActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    intent.putExtra("type","list");
                    intent.putExtra("state",list.get(position).getState());
                    startActivity(intent);
                }


            }
        });
        // The first load starts as soon as the views exist.
        resetPageData();
    }
    @Override protected void load() {

    }
    /**
     * Nulling adapter makes ShowList build a fresh adapter over the next page instead of
     * appending. Clearing the ListView's adapter empties the screen at once, so if page 1 comes
     * back empty the list stays blank.
     */
    private void resetPageData() {
        page=1;list=null;adapter=null;
        lv_orderList.setAdapter(null);
        getCzUserOrderList();
    }
    /**
     * For the first page after a reset, this adopts the passed list as the field and builds the
     * adapter over it. For later pages it copies the rows onto the end of the field and hands the
     * result to the adapter.
     */
    private void ShowList(final ArrayList<OrderInfo> list) {
        // 如果已经重新实例化过，不再新建对象

        if (adapter == null) {
            this.list=list;
            adapter = new CommonAdapter<OrderInfo>(getActivity(),this.list, R.layout.item_order) {
                @Override
                public void convert(ViewHolder holder, final OrderInfo item) {

                    // Every optional view is hidden and the icon is reset before the index
                    // branches show theirs. A row's look therefore depends only on index and its
                    // item, never on what the same row view showed before.
                    holder.getView(R.id.tv_del_order).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.tv_mode_order).setVisibility(View.GONE);
                    holder.getView(R.id.tv_cddl_order).setVisibility(View.GONE);
                    holder.getView(R.id.tv_money_order).setVisibility(View.GONE);
                    holder.getView(R.id.tv_phone_order).setVisibility(View.GONE);
                    holder.getView(R.id.ll_appointment).setVisibility(View.GONE);

                    ImageView imageView=(ImageView)holder.getView(R.id.iv_order);
                    imageView.setImageResource(R.mipmap.icon_next);

                    if(index==2){
                        holder.getView(R.id.tv_mode_order).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_phone_order).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_time_order,"开始时间："+item.getBeginChargeTime());
                    }else if(index==0) {
                        holder.getView(R.id.ll_appointment).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_time_order,"预约时间："+item.getAdvanceTime());
                    }else if(index==3) {
                        holder.getView(R.id.tv_del_order).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_phone_order).setVisibility(View.VISIBLE);
                        // In the index 3 list, state "-2" rows show the expired icon and the
                        // booked time instead of the charge time, power and amount.
                        if(item.getState().equals("-2")){
                            imageView.setImageResource(R.mipmap.icon_expired);
                            holder.setText(R.id.tv_time_order,"预约时间："+item.getAdvanceTime());
                        }else{
                            holder.setText(R.id.tv_time_order,"充电时间："+item.getEndChargeTime());
                            holder.getView(R.id.tv_cddl_order).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_money_order).setVisibility(View.VISIBLE);
                        }
                    }
                    holder.setText(R.id.tv_number_order,"订单号："+item.getOrderCode());
                    holder.setText(R.id.tv_name_order,item.getChargeStationName());
                    holder.setText(R.id.tv_zhqh_order,"桩号："+item.getChargePoleName()+"      枪号："+item.getPoleGun()+"枪");
                    // Any car type other than "1" is labelled as a large vehicle.
                    if(item.getCarType().equals("1"))
                        holder.setText(R.id.tv_type_order,"车辆类型：小型车");
                    else
                        holder.setText(R.id.tv_type_order,"车辆类型：大型车");
                    // These texts are set on every row even while their views are hidden, so a
                    // branch above only has to make a view visible for it to show correct data.
                    holder.setText(R.id.tv_cddl_order,"充电电量："+item.getPower()+"度");
                    holder.setText(R.id.tv_money_order,"充电金额："+item.getTotal()+"元");
                    holder.setText(R.id.tv_mode_order,"充电方式："+item.getChargeType());
                    holder.setText(R.id.tv_phone_order,item.getRelation());

                    // Confirming this dialog places a call to item.getRelation, the same text
                    // shown in this view.
                    holder.getView(R.id.tv_phone_order).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            customDialog(getString(R.string.isCallPhone), item.getRelation());

                        }
                    });

                    holder.getView(R.id.tv_cancel_reservationt).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // type is set before the dialog opens because the dialog's confirm
                            // reads this field to choose the request.
                            type="cancel";
                            customActionDialog(getString(R.string.isCancel), item.getId());
                        }
                    });

                    holder.getView(R.id.tv_start_charging).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            type="charge";
                            customActionDialog(getString(R.string.isCharge), item.getId());
                        }
                    });

                    holder.getView(R.id.tv_del_order).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            type="delete";
                            customActionDialog(getString(R.string.isDelete), item.getId());

                        }
                    });

                }
            };
            lv_orderList.setAdapter(adapter);
        } else {
            // Appends the new page to the field list. Inside the loop, list is the parameter,
            // which shadows the field.
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            } else {
                // When the field is null or empty, the page becomes the list outright.
                this.list = list;
            }

            // Hands the combined field list to the adapter so it redraws with the appended rows.
            adapter.onDateChange(this.list);
        }

    }
    /**
     * Which action customActionDialog runs on confirm: "delete", "cancel" or "charge". Any other value
     * makes confirm only close the dialog.
     */
    String type="";
    /**
     * Asks before calling. Confirm closes the dialog, asks for call permission through
     * requestCallPhonePermissions and, once it is granted, starts a direct ACTION_CALL to
     * phonenumber. Cancel only closes the dialog.
     */
    private void customDialog( String message,final String phonenumber) {

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        View Outerview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        final TextView tv = (TextView) Outerview.findViewById(R.id.tv_notice_content);
        tv.setText(message);

        final TextView tv_notice_cancel = (TextView) Outerview.findViewById(R.id.tv_notice_cancel);
        final TextView tv_notice_confirm = (TextView) Outerview.findViewById(R.id.tv_notice_confirm);
        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                requestCallPhonePermissions(new BaseFragment.CheckPermListener() {
                    @Override public void superREADPermission() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phonenumber));
                        startActivity(intent);
                    }

                });


            }
        });

        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The content is replaced only after show, because AlertDialog installs its own layout
        // when first shown and would cover a view set earlier. The transparent window background
        // leaves only dialog_notice's own background visible.
        dialog.show();
        // With cancel disabled, the back key and outside taps do nothing, so the dialog ends only
        // through its two buttons.
        dialog.setCancelable(false);

        dialog.getWindow().setContentView(Outerview);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Follows the same layout and steps as customDialog. id is the order of the row that opened
     * it, and the request is chosen from the type field.
     */
    private void customActionDialog( String message,final String id) {

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        View Outerview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        final TextView tv = (TextView) Outerview.findViewById(R.id.tv_notice_content);
        tv.setText(message);

        final TextView tv_notice_cancel = (TextView) Outerview.findViewById(R.id.tv_notice_cancel);
        final TextView tv_notice_confirm = (TextView) Outerview.findViewById(R.id.tv_notice_confirm);
        tv_notice_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // type is read when confirm is tapped, not when the dialog was built.
                if(type.equals("delete"))
                    delMyOrder(id);
                else if(type.equals("cancel"))
                    cancelMyOrder(id);
                else if(type.equals("charge"))
                    beginReserveChargeOrder(id);

            }
        });

        tv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.setCancelable(false);

        dialog.getWindow().setContentView(Outerview);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void getCzUserOrderList(){
        // The loading dialog stays up until onSuccess or onError dismisses it. The request posts
        // the member token, state as index, the page number, and pageSize as limit.
        getlDialog().show();
        PostRequest<DataResult<ArrayList<OrderInfo>>> request = OkGo.<DataResult<ArrayList<OrderInfo>>>post(ApiConfig.getApiPostUrl1(ApiConfig.getCzUserOrderList))
                .params("token",LocalData.getInstance().getUserInfo().getMemberToken())
                .params("state",index+"")
                .params("page",page+"")
                .params("limit",pageSize+"");

        // Both the refresh and the load-more spinners are finished on every reply, whichever of
        // them started the request.
        request.execute(new JsonCallback<DataResult<ArrayList<OrderInfo>>>() {
            @Override
            public void onSuccess(Response<DataResult<ArrayList<OrderInfo>>> response) {
                // The list is gone (its screen left while the request ran): nothing to show.
                if(getActivity()==null)
                    return;
                getlDialog().dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // A null response is treated as no network, and the list is left unchanged.
                if(response==null){
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }

                if(response.body().getErrorCode()== 200){
                    // An empty page changes nothing on screen and sets listsize to 0, which ends
                    // load-more.
                    if(response.body().getData()!=null&&response.body().getData().size()>0){
                        listsize=response.body().getData().size();
                        ShowList(response.body().getData());
                    }else{
                        listsize=0;
                    }
                }else if(response.body().getErrorCode()==102){
                    // Code 102 sends the user to log in. Any other code except 200 shows the
                    // server's message and leaves the rows as they were.
                    toLogin();
                }else
                    CustomToast.show(response.body().getErrorMsg());
            }
            @Override
            public void onError(Response<DataResult<ArrayList<OrderInfo>>> response) {
                getlDialog().dismiss();
                // On failure the rows already shown stay as they were.
                showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
    /**
     * Deletes one order by id. On code 200 it reloads only this list from page 1; no broadcast is
     * sent, so other lists are not told.
     */
    public void delMyOrder(String id){
        getlDialog().show();
        PostRequest<DataResult> request = OkGo.<DataResult>post(ApiConfig.getApiPostUrl1(ApiConfig.delMyOrder))
                .params("token",LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id",id);

        request.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if(response==null){
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if(response.body().getErrorCode()== 200){
                    CustomToast.show("删除成功");
                    resetPageData();
                }else
                    CustomToast.show(response.body().getErrorMsg());
            }
            @Override
            public void onError(Response<DataResult> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }
    /**
     * On success this broadcasts the orderlist action instead of reloading directly. This
     * fragment's own receiver picks the broadcast up too, so it reloads along with the others.
     */
    public void cancelMyOrder(String id){
        getlDialog().show();
        PostRequest<DataResult> request = OkGo.<DataResult>post(ApiConfig.getApiPostUrl1(ApiConfig.cancelMyOrder))
                .params("token",LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id",id);

        request.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if(response==null){
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if(response.body().getErrorCode()== 200){
                    CustomToast.show("取消成功");
                    Intent broadcast = new Intent("com.belrimex.chargingOperation.orderlist");
                    BaseApplication.getInstance().sendBroadcast(broadcast);
                }else
                    CustomToast.show(response.body().getErrorMsg());
            }
            @Override
            public void onError(Response<DataResult> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }
    /**
     * Sends a start-charge request for the order id. A success sends the same broadcast as
     * cancelMyOrder, so every registered list refreshes.
     */
    public void beginReserveChargeOrder(String id){
        getlDialog().show();
        PostRequest<DataResult> request = OkGo.<DataResult>post(ApiConfig.getApiPostUrl1(ApiConfig.beginReserveChargeOrder))
                .params("token", LocalData.getInstance().getUserInfo().getMemberToken())
                .params("id",id);

        request.execute(new JsonCallback<DataResult>() {
            @Override
            public void onSuccess(Response<DataResult> response) {
                getlDialog().dismiss();
                if(response==null){
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if(response.body().getErrorCode()== 200){
                    CustomToast.show(BaseApplication.getInstance().getString(R.string.succeed));
                    Intent broadcast = new Intent("com.belrimex.chargingOperation.orderlist");
                    BaseApplication.getInstance().sendBroadcast(broadcast);
                }else
                    CustomToast.show(response.body().getErrorMsg());
            }
            @Override
            public void onError(Response<DataResult> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }
}
