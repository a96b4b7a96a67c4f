/*
 * Shows the user's messages in a pull-to-refresh list, fetched page by page from the server with
 * the stored login token. onCreate binds the views and fetches the first page. Pull-down calls
 * resetPageData, which drops the list and adapter and fetches page 1 again. Pull-up asks for page
 * + 1 only when the last reply filled a whole page. Each reply with rows goes to ShowList, which
 * either builds the adapter from it or appends it to the shared list, and a failed request rolls
 * the page counter back.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.LocalData;
import com.belrimex.bean.DataResult;
import com.belrimex.bean.MessageInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class NewsActivity extends BaseActivity {
	private ListView lv_news;
	private CommonAdapter adapter;
	private RefreshLayout refreshLayout;
	/**
	 * Size of the last page received, 0 if empty. Load-more treats exactly 10 as a sign that another
	 * page may exist.
	 */
	private int listsize=0;
	private ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview1);
		initView();
		getMessageList();
	}
	/**
	 * Must run before getMessageList, because its callback calls finishRefresh and finishLoadMore
	 * on refreshLayout.
	 */
	private void initView(){
		setBack();
		setTitle(getResources().getString(R.string.news));
		lv_news=(ListView) findViewById(R.id.lv1);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		//刷新
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				resetPageData();
			}
		});
		//加载更多
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// Any count other than 10 is taken as the end. An empty reply sets listsize to 0.
				if (listsize == pageSize) {
					page += 1;
					getMessageList();
				} else {
					CustomToast.show("无更多数据");
					refreshlayout.finishLoadMore();
				}
			}
		});
	}

	/**
	 * Nulling adapter sends the next reply through ShowList's first branch, which replaces the
	 * rows instead of appending to stale ones. Clearing the ListView's adapter removes the old
	 * rows while the request is still running.
	 */
	private void resetPageData() {
		page = 1;
		list = null;
		adapter = null;
		lv_news.setAdapter(null);
		getMessageList();
	}

	/**
	 * Every row is renumbered from 0 after each change, so index 0 is always the top row. Example:
	 * a first page of 10 gets indices 0–9, and an appended second page of 10 makes them 0–19.
	 */
	private void ShowList(ArrayList<MessageInfo> list) {
		if (adapter == null) {
			this.list = list;
			for (int i = 0; i < this.list.size(); i++) {
				this.list.get(i).setIndex(i);
			}
			adapter = new CommonAdapter<MessageInfo>(this,this.list,R.layout.item_news) {
				@Override
				public void convert(ViewHolder holder, MessageInfo item) {
					// Views are recycled, so v_line must be set on every bind: it is hidden for
					// the first row and shown for all others.
					if(item.getIndex()==0){
						holder.getView(R.id.v_line).setVisibility(View.GONE);
					}else{
						holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
					}

					holder.setText(R.id.tv_type_news, item.getTitle());
					holder.setText(R.id.tv_time_news,item.getCreateTime());
					holder.setText(R.id.tv_content_news,item.getContent());
				}
			};
			lv_news.setAdapter(adapter);
		} else {
			// A null or empty list is replaced by the new page rather than appended to.
			if (this.list == null || this.list.size() == 0) {
				this.list = list;
			} else {
				for (int i = 0; i < list.size(); i++) {
					this.list.add(list.get(i));
				}
			}
			for (int i = 0; i < this.list.size(); i++) {
				this.list.get(i).setIndex(i);
			}
			// The adapter is handed the whole merged list, not just the new page.
			adapter.onDateChange(this.list);
		}
	}
	/**
	 * 获取消息列表
	 */
	private void getMessageList() {
		// page and limit are sent as strings. The dialog shown here is dismissed in both
		// callbacks.
		getlDialog().show();
		OkGo.<DataResult<ArrayList<MessageInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getMessageList)).params("token", LocalData.getInstance().getUserInfo().getToken()).params("page", page + "").params("limit", pageSize + "").execute(new JsonCallback<DataResult<ArrayList<MessageInfo>>>() {
			@Override
			public void onSuccess(Response<DataResult<ArrayList<MessageInfo>>> response) {
				getlDialog().dismiss();
				// Both finish calls run on every reply, so whichever gesture started the request
				// stops its spinner.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				if (response == null) {
					CustomToast.show(getString(R.string.no_network));
					return;
				}
				if (response.body().getErrorCode() == 200) {
					// Reset first so that an empty page, for example page 3 with 0 rows, ends
					// load-more. ShowList is then skipped and the rows already shown stay.
					listsize = 0;
					if (response.body().getData() != null && response.body().getData().size() > 0) {
						listsize = response.body().getData().size();
						ShowList(response.body().getData());
					}
				} else {
					// A failed load-more gives its page back, so the next pull asks for it again.
					if (page > 1) {
						page -= 1;
					}
					CustomToast.show(response.body().getErrorMsg());
				}
			}

			@Override
			public void onError(Response<DataResult<ArrayList<MessageInfo>>> response) {
				getlDialog().dismiss();
				showError();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				// A network failure rolls the page back just as a server error does.
				if (page > 1) {
					page -= 1;
				}
			}
		});
	}

}
