/*
 * Paged list of goods with pull-to-refresh. Task id 0 reloads page 1 and replaces the list, and
 * task id 1 asks for page + 1 and appends. page only moves forward when a page actually returned
 * items, so an empty load-more asks for the same page next time. The hooks layout, adapter, url
 * and detailTag let SellFragment reuse the whole flow. A tap stores the goods and tag in
 * GoodsDetailsActivity's static fields before starting it.
 */
package com.example.lion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.example.lion.BaseActivity;
import com.example.lion.GoodsDetailsActivity;
import com.example.lion.R;
import com.example.lion.adapter.MyBuyAdapter;
import com.example.lion.entity.Goods;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买：所有会员在售的商品，任务 0 刷新第 1 页，任务 1 加载下一页；SellFragment 换用自己的布局、适配器、接口和详情 tag
 */
public class BuyFragment extends BaseFragment {

	/**
	 * Set in onCreateView. adapter() and the toasts depend on it, so adapter() must only run after
	 * it is assigned.
	 */
	protected BaseActivity context;
	/** 只在下拉/上拉时赋值，首次加载为 null */
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * The layout found in the view, where the listener is attached. The gesture callback supplies
	 * the separate instance that finish() reports to.
	 */
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	/**
	 * The adapter reads this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	protected List<Goods> listItems = new ArrayList<Goods>();
	private BaseAdapter adapter;
	/**
	 * Last page loaded successfully. It starts at 1 because the first load asks for page 1.
	 */
	private int page = 1;

	protected int layout() {
		return R.layout.fragment_buy;
	}

	protected BaseAdapter adapter() {
		return new MyBuyAdapter(context, listItems);
	}

	protected String url() {
		return HttpTool.URL + "/api/product/list";
	}

	/** GoodsDetailsActivity.tag：0 购买，1 本人的商品 */
	protected int detailTag() {
		return 0;
	}

	/**
	 * The id passes through HttpAsyncTask unchanged, and in the listener it picks the page number
	 * and whether to clear or append.
	 */
	protected void load(int id) {
		new HttpAsyncTask(listener).execute(url(), id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(layout(), null);
		context = (BaseActivity) getActivity();
		ptrl = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		listView = (PullableListView) v.findViewById(R.id.content_view);
		// Runs after context is set, because the adapter hooks pass context on.
		adapter = adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Handed over through static fields, so both must be set before startActivity.
				GoodsDetailsActivity.goods = listItems.get(position);
				GoodsDetailsActivity.tag = detailTag();
				startActivity(new Intent(context, GoodsDetailsActivity.class));
			}
		});
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				BuyFragment.this.pullToRefreshLayout = pullToRefreshLayout;
				load(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				BuyFragment.this.pullToRefreshLayout = pullToRefreshLayout;
				load(1);
			}
		});
		// No gesture has happened yet, so this first load ends without calling refreshFinish.
		load(0);
		return v;
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public HttpParameter doInBackground(HttpParameter p, int id, Object... params) {
			p.add("token", User.token);
			p.add("userId", User.user.getUserId());
			// For example, after pages 1 and 2 have loaded, page is 2 and a load-more asks for
			// currentPage 3.
			p.add("currentPage", id == 0 ? "1" : (page + 1) + "");
			return p;
		}

		@Override
		public boolean isPost(int id) {
			return false;
		}

		@Override
		public void onPostExecute(String data, int id) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.getInt("status") == 0) {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					if (id == 0) {
						listItems.clear();
						// Resetting page together with the clear makes the next load-more ask for
						// page 2.
						page = 1;
					} else if (list.length() > 0) {
						page++;
					}
					for (int i = 0; i < list.length(); i++) {
						Goods goods = Goods.getGoods(list.getJSONObject(i));
						if (goods != null) {
							listItems.add(goods);
						}
					}
					adapter.notifyDataSetChanged();
					// A load-more that returned no items finishes with 2, and any other success
					// with 0. Server errors, bad JSON and network failures finish with 1.
					finish(id, id == 1 && list.length() == 0 ? 2 : 0);
				} else {
					finish(id, 1);
					context.showToast(json.get("message") + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finish(id, 1);
				context.showToast("操作失败");
			}
		}

		@Override
		public void fail(int id) {
			// Called when the request threw or the status was not 200.
			finish(id, 1);
		}

		// Reports the outcome to the layout that started the gesture: refreshFinish for id 0,
		// loadmoreFinish for id 1. Does nothing while pullToRefreshLayout is still null.
		private void finish(int id, int result) {
			if (pullToRefreshLayout != null) {
				if (id == 0) {
					pullToRefreshLayout.refreshFinish(result);
				} else {
					pullToRefreshLayout.loadmoreFinish(result);
				}
			}
		}
	};
}
