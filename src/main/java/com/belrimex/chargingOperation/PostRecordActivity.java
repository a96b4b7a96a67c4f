/*
 * Lists the user's clock-in records, each with its work state, time and location, page by page,
 * with pull-down to reload and pull-up for the next page. Paging works as in NewsActivity: refresh
 * clears the adapter and list and fetches page 1, and load-more advances page only after a full
 * page. Each reply with rows goes to ShowRecordList to build or extend the adapter. A failed
 * request rolls page back so that the same page is asked for again.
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
import com.belrimex.bean.WorkStateInfo;
import com.belrimex.okGo.JsonCallback;
import com.belrimex.util.CustomToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 上岗下岗打卡记录
 */
public class PostRecordActivity extends BaseActivity {
	private ListView lv_record;
	private CommonAdapter adapter;
	private RefreshLayout refreshLayout;
	/**
	 * Size of the last page, 0 if empty. Load-more requests the next page only when it was exactly
	 * 10.
	 */
	private int listsize=0;
	private ArrayList<WorkStateInfo> list = new ArrayList<WorkStateInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
		getWorkList();
	}

	/**
	 * Must run before getWorkList, because its callback calls refreshLayout.
	 */
	private void initView() {
		setBack();
		setTitle(getResources().getString(R.string.postrecord));
		lv_record = (ListView) findViewById(R.id.lv);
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
				// Any other count is treated as the end. An empty reply sets listsize to 0.
				if (listsize == pageSize) {
					page += 1;
					getWorkList();
				} else {
					CustomToast.show("无更多数据");
					refreshlayout.finishLoadMore();
				}
			}
		});
	}

	/**
	 * Nulling adapter sends the next reply through ShowRecordList's first branch, so it replaces
	 * the rows instead of appending. Clearing the ListView removes the old rows at once.
	 */
	private void resetPageData() {
		page = 1;
		list = null;
		adapter = null;
		lv_record.setAdapter(null);
		getWorkList();
	}

	/**
	 * The first page becomes the adapter's list; later pages are appended in the order they
	 * arrive, and the whole list is handed back to the adapter. Rows carry no index here.
	 */
	private void ShowRecordList(ArrayList<WorkStateInfo> list) {
		if (adapter == null) {
			this.list = list;
			adapter = new CommonAdapter<WorkStateInfo>(this,this.list,R.layout.item_postrecord) {

				@Override
				public void convert(ViewHolder holder, WorkStateInfo item) {
					holder.setText(R.id.tv_time_postrecord,item.getCreateTime());
					// The address is shown after the label "位置".
					holder.setText(R.id.tv_address_postrecord,"位置"+item.getAddress());
					// State "1" shows 下班, "2" shows 上班 and "3" shows 值班; any other value sets no
					// status text in this bind.
					if(item.getWorkState().equals("1")) {
						holder.setText(R.id.tv_status_postrecord, "下班");
					}else if(item.getWorkState().equals("2")){
						holder.setText(R.id.tv_status_postrecord, "上班");
					}
					if(item.getWorkState().equals("3")){
						holder.setText(R.id.tv_status_postrecord, "值班");
					}
				}
			};
			lv_record.setAdapter(adapter);
		} else {
			// A null or empty list is replaced by the page rather than appended to.
			if (this.list == null || this.list.size() == 0) {
				this.list = list;
			} else {
				for (int i = 0; i < list.size(); i++) {
					this.list.add(list.get(i));
				}
			}
			adapter.onDateChange(this.list);
		}
	}
	/**
	 * 获取打卡记录
	 */
	private void getWorkList() {
		getlDialog().show();
		// page and limit are passed as numbers here, not as strings as in NewsActivity.
		OkGo.<DataResult<ArrayList<WorkStateInfo>>>post(ApiConfig.getApiPostUrl(ApiConfig.getWorkList)).params("token", LocalData.getInstance().getUserInfo().getToken()).params("page", page).params("limit", pageSize).execute(new JsonCallback<DataResult<ArrayList<WorkStateInfo>>>() {
			@Override
			public void onSuccess(Response<DataResult<ArrayList<WorkStateInfo>>> response) {
				getlDialog().dismiss();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				if (response == null) {
					CustomToast.show(getString(R.string.no_network));
					return;
				}
				if (response.body().getErrorCode() == 200) {
					// Reset first so that an empty page ends load-more; ShowRecordList is skipped
					// and the rows already shown stay.
					listsize = 0;
					if (response.body().getData() != null && response.body().getData().size() > 0) {
						listsize = response.body().getData().size();
						ShowRecordList(response.body().getData());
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
			public void onError(Response<DataResult<ArrayList<WorkStateInfo>>> response) {
				getlDialog().dismiss();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				showError();
				// A network failure gives the page back, just as a server error does.
				if (page > 1) {
					page -= 1;
				}
			}
		});
	}

}
