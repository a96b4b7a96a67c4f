/*
 * Shows the user's feedback entries as a paged list with pull-to-refresh and load-more, and opens
 * the add and detail screens. getFeedbackList posts the token, page and pageSize; the first page
 * builds the adapter in ShowList, and later pages are appended to the same list. A refresh, or a
 * broadcast with this screen's action, runs resetPageData, which drops the adapter and starts
 * again from page 1. Load-more asks for the next page only when the last page came back full, and
 * a failed load-more puts page back to its earlier value.
 */
package com.belrimex.chargingOperation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.FeedBackInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CenterCropRoundCornerTransform;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedBackListActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_addfeedback;
    private ListView lv_feedback;
    private CommonAdapter adapter;
    /**
     * Rows currently shown. After the first page arrives, this holds that page's own list object,
     * and later pages are appended into it.
     */
    private ArrayList<FeedBackInfo> list = new ArrayList<FeedBackInfo>();
    /**
     * Size of the last page received. A null or empty page sets it to 0.
     */
    private int listsize = 0;
    private RefreshLayout refreshLayout;

    RequestOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // onDestroy unregisters this receiver, and unregistering one that was never registered
        // throws, so this call must stay in onCreate.
        setBoardCast();
        initView();
        setListener();
        getFeedbackList();
        // Glide options: center crop with corners rounded by 5 dp converted to pixels,
        // default_error as both placeholder and error image, and no disk cache.
        options = new RequestOptions().centerCrop().transform(new CenterCropRoundCornerTransform(ScreenUtils.dp2px(this,5f)))
                .placeholder(R.mipmap.default_error).error(R.mipmap.default_error).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    private void setBoardCast() {
        IntentFilter intentFilterID = new IntentFilter();
        // Any broadcast with this action reloads the list from page 1.
        intentFilterID.addAction("com.belrimex.chargingOperation.feedbacklist");
        this.registerReceiver(mListenerID, intentFilterID);
    }
    //广播监听
    BroadcastReceiver mListenerID = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageData();
        }
    };
    @Override
    public void onDestroy(){
        super.onDestroy();
        this.unregisterReceiver(mListenerID);
    }
    private void initView() {
        //设置返回按钮的事件 
        setBack();
        setTitle(getResources().getString(R.string.feedback));
        iv_addfeedback = (ImageView) findViewById(R.id.iv_addfeedback);
        lv_feedback = (ListView) findViewById(R.id.lv_feedback);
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
                // A full last page suggests more rows exist. With pageSize 10, a last page of 10
                // rows raises page and fetches again; a page of 7 or 0 rows shows "no more data"
                // and stops the spinner instead.
                if (listsize == pageSize){
                    page ++ ;
                    getFeedbackList();
                }else{
                    CustomToast.show("无更多数据");
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }

    private void setListener() {
        iv_addfeedback.setOnClickListener(this);
    }
    
    private void resetPageData() {
        // Setting adapter to null makes the next ShowList build a fresh adapter rather than
        // append. Clearing the ListView's adapter removes the old rows at once, so an empty first
        // page leaves the list blank.
        page = 1 ;
        list = null ;
        adapter = null ;
        lv_feedback.setAdapter(null);
        getFeedbackList();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addfeedback:
                startActivity(new Intent(FeedBackListActivity.this, AddFeedbackActivity.class));
                break;
        }
    }
    private void getFeedbackList() {
        getlDialog().show();
        OkGo.<DataResult<ArrayList<FeedBackInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getFeedbackList))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("page", page + "")
                .params("limit", pageSize + "")
                .execute(new JsonCallback<DataResult<ArrayList<FeedBackInfo>>>(){
                    @Override
                    public void onSuccess(Response<DataResult<ArrayList<FeedBackInfo>>> response) {
                        getlDialog().dismiss();
                        // The same callback serves refresh, load-more and the first load, so both
                        // indicators are stopped no matter which one started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                        } else {
                            if (response.body().getErrorCode() == 200) {
                                // An empty or null page skips ShowList, so the shown rows stay as
                                // they were, and sets listsize to 0.
                                listsize = 0 ;
                                if (response.body().getData()!=null&&response.body().getData().size()>0){
                                    listsize = response.body().getData().size();
                                    ShowList(response.body().getData());
                                }
                            }else {
                                // A failed load-more gives its page back, so the next pull asks for it again.
                                if (page > 1) {
                                    page -- ;
                                }
                                CustomToast.show(response.body().getErrorMsg());
                            }
                        }
                    }
                    @Override
                    public void onError(Response<DataResult<ArrayList<FeedBackInfo>>> response) {
                        getlDialog().dismiss();
                        showError();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // This mirrors the rollback in the error-code branch, and page never drops
                        // below 1.
                        if (page > 1) {
                            page -- ;
                        }
                    }
                });
    }

    private void ShowList(final ArrayList<FeedBackInfo> pageList) {
        // On the first page the adapter is built directly over pageList. On later pages the rows
        // go into list and the adapter is told about the change.
        if (adapter==null) {
            list = pageList ;
            adapter = new CommonAdapter<FeedBackInfo>(
                    FeedBackListActivity.this, list, R.layout.item_feedback) {
                @Override
                public void convert(ViewHolder holder, final FeedBackInfo item) {
                    holder.setText(R.id.tv_title_feedback, item.getSendTitle());
                    holder.setText(R.id.tv_content_feedback, item.getSendContent());
                    holder.setText(R.id.tv_time_feedback, item.getCreateTime());
                    NoScrollGridView gv_pics_feedback = (NoScrollGridView) holder.getView(R.id.gv_pics_feedback);
                    // The grid adapter keeps the raw names and turns each into a URL in convert,
                    // while picurlList holds the same URLs in the same order for the viewer, so a
                    // tapped position indexes both.
                    if (!item.getSendImg().equals("")){
                        final List<String> pics = Arrays.asList(item.getSendImg().split(","));
                        // image urls of this item only, for the image viewer
                        final ArrayList<String> picurlList = new ArrayList<String>();
                        for (int i = 0; i < pics.size(); i++) {
                            picurlList.add(ApiConfig.getpicUrl(pics.get(i)));
                        }
                        gv_pics_feedback.setAdapter(new CommonAdapter<String>(FeedBackListActivity.this, pics, R.layout.item_pic) {
                            @Override
                            public void convert(ViewHolder holder, String s) {
                                ImageView iv_pic = (ImageView) holder.getView(R.id.item_iv_pic);
                                getImageLoader().displayImage(ApiConfig.getpicUrl(s), iv_pic, getImageLoaderOptions());
                            }
                        });
                        gv_pics_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int
                                    position, long id) {
                                Intent intent = new Intent();
                                intent.setClass(FeedBackListActivity.this, ImagePageActivity.class);
                                intent.putExtra("picurlList", picurlList);
                                intent.putExtra("selectPos", position);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // a recycled row must not keep another entry's pictures
                        gv_pics_feedback.setAdapter(null);
                        gv_pics_feedback.setOnItemClickListener(null);
                    }
                    // Tapping anywhere on the row opens the detail screen with this entry's id,
                    // which FeedBackDetailActivity reads as its "id" extra.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FeedBackListActivity.this, FeedBackDetailActivity.class);
                            intent.putExtra("id",item.getId());
                            startActivity(intent);
                        }
                    });
                }
            };
            lv_feedback.setAdapter(adapter);
        } else {
            // A null or empty list is replaced by the new page; otherwise the page's rows are
            // appended in order. For example, 10 shown rows plus a page of 4 gives 14.
            if (list!=null&&list.size()!=0) {
                for (int i = 0; i < pageList.size(); i++) {
                    list.add(pageList.get(i));
                }
            } else {
                list = pageList ;
            }
            // The adapter receives the grown list and redraws it.
            adapter.onDateChange(list);
        }
    }
}
