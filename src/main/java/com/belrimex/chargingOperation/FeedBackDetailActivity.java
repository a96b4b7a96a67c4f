/*
 * Shows one feedback entry whose id comes in the launching intent, along with the reply to it when
 * there is one. onCreate binds the views and then calls getFeedbackItem, which posts the user's
 * token and that id. From the reply it fills the sent title, time, text and picture grid, and it
 * reveals the reply block only for state "2". Picture names arrive as one comma-separated string.
 * Each name is turned into a full URL with ApiConfig.getpicUrl and stored in sendPicurlList or
 * backPicurlList, and that same list feeds the grid adapter and is passed to ImagePageActivity
 * when a thumbnail is tapped.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.FeedBackInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.belrimex.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedBackDetailActivity extends BaseActivity {

    private TextView tv_title_feedback,tv_time_feedback,tv_content_feedback,tv_time_feedback1,tv_content_feedback1;
    private NoScrollGridView gv_pics_feedback,gv_pics_feedback1;
    private String id="";
    private LinearLayout ll_feedback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackdetail);
        // getStringExtra returns null when the intent has no "id" extra, and that null replaces
        // the "" default before it is posted as feedbackId.
        id=getIntent().getStringExtra("id");
        initView();
        // initView must run first, because the request callback writes straight into the views it
        // looks up.
        getFeedbackItem();
    }
    /**
     * Full picture URLs for the sent and reply grids. They are filled during a single successful
     * load, and the same objects are later given to the image viewer, so a grid position always
     * matches its index here.
     */
    private ArrayList<String> sendPicurlList = new ArrayList<String>();
    private ArrayList<String> backPicurlList = new ArrayList<String>();
    private void initView() {
        //设置返回按钮的事件
        setBack();
        setTitle(getResources().getString(R.string.feedback));
        tv_title_feedback = (TextView) findViewById(R.id.tv_title_feedback);
        tv_time_feedback = (TextView) findViewById(R.id.tv_time_feedback);
        tv_content_feedback = (TextView) findViewById(R.id.tv_content_feedback);
        gv_pics_feedback = (NoScrollGridView) findViewById(R.id.gv_pics_feedback);
        tv_time_feedback1 = (TextView) findViewById(R.id.tv_time_feedback1);
        tv_content_feedback1 = (TextView) findViewById(R.id.tv_content_feedback1);
        gv_pics_feedback1 = (NoScrollGridView) findViewById(R.id.gv_pics_feedback1);
        ll_feedback=(LinearLayout)findViewById(R.id.ll_feedback);
    }
    private void getFeedbackItem() {
        // The loading dialog is dismissed in both onSuccess and onError, so every finished request
        // closes it.
        getlDialog().show();
        OkGo.<DataResult<FeedBackInfo>>post(ApiConfig.getApiPostUrl(ApiConfig.getFeedbackItem))
                .params("token", LocalData.getInstance().getUserInfo().getToken())
                .params("feedbackId", id)
                .execute(new JsonCallback<DataResult<FeedBackInfo>>(){
                    @Override
                    public void onSuccess(Response<DataResult<FeedBackInfo>> response) {
                        getlDialog().dismiss();
                        // A null response is reported as a network problem. Only errorCode 200
                        // fills the screen; any other code shows the server's message, and a 200
                        // without data leaves the screen blank.
                        if (response == null) {
                            CustomToast.show(getString(R.string.no_network));
                        } else {
                            if (response.body().getErrorCode() == 200) {
                                if (response.body().getData()!=null){
                                    FeedBackInfo fInfo= response.body().getData();
                                    tv_title_feedback.setText(fInfo.getSendTitle());
                                    tv_time_feedback.setText(fInfo.getCreateTime());
                                    tv_content_feedback.setText(fInfo.getSendContent());
                                    // An empty name string means there are no pictures, so the
                                    // grid gets no adapter. For example, "a.jpg,b.jpg" splits into
                                    // two names, each is passed through getpicUrl, and the grid
                                    // shows two thumbnails.
                                    if (!fInfo.getSendImg().equals("")){
                                        List<String> pics = Arrays.asList(fInfo.getSendImg().split(","));
                                        for (int i = 0; i < pics.size(); i++) {
                                            sendPicurlList.add(ApiConfig.getpicUrl(pics.get(i)));
                                        }
                                        ShowSendPicList(sendPicurlList);
                                    }
                                    // Only state "2" makes the reply block visible and fills its
                                    // time, text and pictures; every other state hides it with
                                    // GONE, so it takes no space.
                                    if (fInfo.getState().equals("2")){
                                        ll_feedback.setVisibility(View.VISIBLE);
                                        tv_time_feedback1.setText(fInfo.getOperTime());
                                        tv_content_feedback1.setText(fInfo.getBackContent());
                                        if (!fInfo.getBackImg().equals("")){
                                            List<String> pics = Arrays.asList(fInfo.getBackImg().split(","));
                                            for (int i = 0; i < pics.size(); i++) {
                                                backPicurlList.add(ApiConfig.getpicUrl(pics.get(i)));
                                            }
                                            ShowBackPicList(backPicurlList);
                                        }
                                    }else {
                                        ll_feedback.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                CustomToast.show(response.body().getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<DataResult<FeedBackInfo>> response) {
                        getlDialog().dismiss();
                        showError();
                    }
                });
    }

    /**
     * Each grid cell loads its URL through the inherited image loader. A tap sends the whole
     * sendPicurlList plus the tapped position, so the viewer opens on that picture and can page
     * through the rest.
     */
    private void ShowSendPicList(final ArrayList<String> pics) {
        CommonAdapter<String> adapter = new CommonAdapter<String>(
                FeedBackDetailActivity.this, pics, R.layout.item_pic) {
            @Override
            public void convert(ViewHolder holder, String s) {
                ImageView iv_pic = (ImageView) holder.getView(R.id.item_iv_pic);
                getImageLoader().displayImage(s, iv_pic, getImageLoaderOptions());
            }

        };
        gv_pics_feedback.setAdapter(adapter);
        gv_pics_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                Intent intent = new Intent();
                intent.setClass(FeedBackDetailActivity.this,ImagePageActivity.class);
                intent.putExtra("picurlList", sendPicurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
    }
    /**
     * Works the same way as ShowSendPicList, but for the reply grid and backPicurlList.
     */
    private void ShowBackPicList(final ArrayList<String> pics) {
        CommonAdapter<String> adapter = new CommonAdapter<String>(
                FeedBackDetailActivity.this, pics, R.layout.item_pic) {
            @Override
            public void convert(ViewHolder holder, String s) {
                ImageView iv_pic = (ImageView) holder.getView(R.id.item_iv_pic);
                getImageLoader().displayImage(s, iv_pic, getImageLoaderOptions());
            }
        };
        gv_pics_feedback1.setAdapter(adapter);
        gv_pics_feedback1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                Intent intent = new Intent();
                intent.setClass(FeedBackDetailActivity.this,ImagePageActivity.class);
                intent.putExtra("picurlList", backPicurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
    }

}
