package com.example.lion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.lion.BaseActivity;
import com.example.lion.GoodsDetailsActivity;
import com.example.lion.R;
import com.example.lion.adapter.MySellAdapter;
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
 * 我的闲置：本会员发布的商品（含已下架），任务 0 刷新第 1 页，任务 1 加载下一页
 */
public class SellFragment extends BaseFragment {

	/** 商品详情下架后置 1，onStart 重新加载第 1 页后清零 */
	public static int tag = 0;

	private BaseActivity context;
	/** 只在下拉/上拉时赋值，首次加载为 null */
	private PullToRefreshLayout pullToRefreshLayout;
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	private List<Goods> listItems = new ArrayList<Goods>();
	private MySellAdapter adapter;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sell, null);
		context = (BaseActivity) getActivity();
		ptrl = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		listView = (PullableListView) v.findViewById(R.id.content_view);
		adapter = new MySellAdapter(context, listItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsDetailsActivity.goods = listItems.get(position);
				GoodsDetailsActivity.tag = 1;
				startActivity(new Intent(context, GoodsDetailsActivity.class));
			}
		});
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				SellFragment.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				SellFragment.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 1);
			}
		});
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 0);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (tag == 1) {
			tag = 0;
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 0);
		}
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public HttpParameter doInBackground(HttpParameter p, int id, Object... params) {
			p.add("token", User.token);
			p.add("userId", User.user.getUserId());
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
			finish(id, 1);
		}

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
