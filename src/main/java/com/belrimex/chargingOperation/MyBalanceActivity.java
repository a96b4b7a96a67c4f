/*
 * Shows the logged-in user's balance and a list of recharge records. onCreate fires two
 * independent POST requests carrying the stored member token. One fills the balance and total
 * recharge text. The other flattens the grouped pay records into one list of log entries, each
 * stamped with its group's time, and hands that list to the RecyclerView. A header TextView laid
 * over the list works as a sticky section header; on each scroll it is updated from the content
 * description and integer tag of the rows under it.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrimex.adapter.MyBalanceAdapter;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.CzUserInfo;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.PayRecordInfo;
import com.belrimex.bean.UserRechargeLogInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

// 我的余额
public class MyBalanceActivity extends BaseActivity {
    private RecyclerView rv_my_balance;
    /**
     * tvHeaderView is the floating header over the list; it becomes visible only once at least one
     * pay record group arrives.
     */
    private TextView tv_balance, tv_total, tvHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybalance);
        initView();
        getUserInfo();
        getCzUserPayRecord();
    }

    private void initView() {
        setBack();
        setTitle(getResources().getString(R.string.mybalance));
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_total = (TextView) findViewById(R.id.tv_total);

        rv_my_balance = (RecyclerView) findViewById(R.id.rv_my_balance);
        rv_my_balance.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        tvHeaderView = (TextView) findViewById(R.id.tv_header_view);
    }

    private void initRecyclerView(ArrayList<UserRechargeLogInfo> data) {
        rv_my_balance.setLayoutManager(new LinearLayoutManager(this));
        rv_my_balance.setAdapter(new MyBalanceAdapter(this, data));
        rv_my_balance.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Probes the row 5 px below the list top at the header's horizontal centre; if
                // that row has a content description, the header shows that text, so it follows
                // the row now at the top.
                View stickyInfoView = recyclerView.findChildViewUnder(
                        tvHeaderView.getMeasuredWidth() / 2, 5);

                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }

                // Probes the row just under the header's bottom edge (height + 1) to see whether
                // the next section is reaching the header.
                View transInfoView = recyclerView.findChildViewUnder(
                        tvHeaderView.getMeasuredWidth() / 2, tvHeaderView.getMeasuredHeight() + 1);

                if (transInfoView != null && transInfoView.getTag() != null) {
                    // The tag is read as an int status; only 2 and 3 change the header, and other
                    // values leave its offset as it was.
                    int transViewStatus = (int) transInfoView.getTag();
                    // Example: with a 40 px header and a status-2 row whose top is at 25, dealtY
                    // is -15, so the header slides up 15 px as the row pushes it; once that row's
                    // top reaches 0 or less, the offset resets to 0.
                    int dealtY = transInfoView.getTop() - tvHeaderView.getMeasuredHeight();
                    if (transViewStatus == 2) {
                        if (transInfoView.getTop() > 0) {
                            tvHeaderView.setTranslationY(dealtY);
                        } else {
                            tvHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == 3) {
                        tvHeaderView.setTranslationY(0);
                    }
                }
            }
        });

    }

    /**
     * Shows the loading dialog and fills the balance and total recharge views, each prefixed with
     * "¥", from the user info response.
     */
    public void getUserInfo() {
        getlDialog().show();

        // Uses getApiPostUrl1 and the member token, while MyInfoActivity posts through
        // getApiPostUrl with getToken.
        PostRequest request = OkGo.post(ApiConfig.getApiPostUrl1(ApiConfig.getCzUserInfo));
        request.params("token", LocalData.getInstance().getUserInfo().getMemberToken());
        request.execute(new JsonCallback<DataResult<CzUserInfo>>() {
            @Override
            public void onSuccess(Response<DataResult<CzUserInfo>> response) {
                getlDialog().dismiss();
                // A null response is reported as no network; otherwise the body is read directly.
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                // 200 means success and any other code shows the server's message; unlike
                // getCzUserPayRecord, code 102 is not sent to login here.
                if (response.body().getErrorCode() == 200) {
                    getlDialog().dismiss();
                    if (response.body().getData() != null) {
                        CzUserInfo data = response.body().getData();
                        tv_balance.setText("¥" + data.getBalance());
                        tv_total.setText("累计充值：¥" + data.getTotalChargeBalance());
                    }
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<CzUserInfo>> response) {
                getlDialog().dismiss();
                showError();
            }
        });

    }

    /**
     * Runs at the same time as getUserInfo and shows the same dialog, so whichever callback
     * returns first dismisses it.
     */
    private void getCzUserPayRecord() {
        getlDialog().show();
        PostRequest request = OkGo.post(ApiConfig.getApiPostUrl1(ApiConfig.getCzUserPayRecord));
        request.params("token", LocalData.getInstance().getUserInfo().getMemberToken());
        request.execute(new JsonCallback<DataResult<ArrayList<PayRecordInfo>>>() {
            @Override
            public void onSuccess(Response<DataResult<ArrayList<PayRecordInfo>>> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.no_network));
                    return;
                }
                if (response.body().getErrorCode() == 200) {

                    // A missing or empty record list leaves the header hidden and no adapter set,
                    // so the list stays blank.
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        tvHeaderView.setVisibility(View.VISIBLE);
                        ArrayList<UserRechargeLogInfo> list = new ArrayList<>();
                        ArrayList<PayRecordInfo> data = response.body().getData();
                        // Example: groups A with 2 logs and B with 1 log give 3 entries in server
                        // order, the first two stamped with A's time and the third with B's;
                        // setTime changes the log objects themselves.
                        for (int i = 0; i < data.size(); i++) {
                            for (int j = 0; j < data.get(i).getLogs().size(); j++) {
                                UserRechargeLogInfo userRechargeLogInfo = data.get(i).getLogs().get(j);
                                userRechargeLogInfo.setTime(data.get(i).getTime());
                                list.add(userRechargeLogInfo);
                            }
                        }
                        initRecyclerView(list);
                    }
                } else if (response.body().getErrorCode() == 102) {
                    toLogin();
                } else {
                    CustomToast.show(response.body().getErrorMsg());
                }
            }

            @Override
            public void onError(Response<DataResult<ArrayList<PayRecordInfo>>> response) {
                getlDialog().dismiss();
                showError();
            }
        });
    }

}
