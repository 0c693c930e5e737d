/*
 * Lists the signed-in user's orders, with pull-to-refresh, load-more and a text filter. On create,
 * the cached first page is read from DbManage under userId + "orderList" and shown. onStart and
 * each refresh fetch page 1 with flag 0, and load-more fetches page + 1 with flag 1. goList parses
 * the reply's "list" array into listItems, updates page and isEnd, caches a first page and rebinds
 * the adapter. Tapping a row picks a detail activity by the order's status and hands the order
 * over through that activity's static field.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.lion.adapter.OrderAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.Order;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.yz.tool.StringTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OrderListActivity 订单列表
 * */
public class OrderListActivity extends BaseActivity {
	private OrderListActivity context;
	private ImageView back; // 返回
	private EditText query; // 查找输入框
	private PullToRefreshLayout ptrl; // 下拉刷新
	private PullableListView listView; // 列表
	private OrderAdapter adapter; // 订单适配器
	/**
	 * Holds every loaded order. Refresh replaces its contents and load-more appends to them.
	 */
	private List<Order> listItems = new ArrayList<Order>(); // 全部数据
	/**
	 * The list the adapter shows and that row clicks index. It is either the same object as
	 * listItems or a filtered copy, and it must match the adapter so positions line up.
	 */
	private List<Order> listItems_ = new ArrayList<Order>(); // 筛选后的数据
	public PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Number of the last page loaded. A refresh sets it to 1 and each successful load-more adds 1;
	 * load-more asks for page + 1, so after a refresh it requests 2 and then sets page to 2.
	 */
	private int page = 1;
	/**
	 * Set once a response brings an empty list. After that, load-more finishes at once with code 2
	 * and sends no request, until a refresh clears the flag.
	 */
	boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_list);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		query = (EditText) findViewById(R.id.query);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) findViewById(R.id.content_view);
		init();
	}

	private void init() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		initView();
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				query(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 加载数据
	 * */
	private void initView() {
		// Shows the cached first page before the network reply arrives. Cached text that is not
		// valid JSON is only printed, and the list stays empty.
		String sdata = new DbManage(context, null).get(User.user.getUserId()
				+ "orderList");
		JSONObject json;
		try {
			json = new JSONObject(sdata);
			goList(json, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找数据
	 * */
	public void query(String key) {
		// Builds a new list from all loaded orders that match on machine code, submit time, status
		// or amount. The amount is tested with a ￥ prefix, so a key that starts with the currency
		// sign can match it.
		List<Order> listItems1 = new ArrayList<Order>();
		for (int i = 0; i < listItems.size(); i++) {
			Order Order = listItems.get(i);
			if (StringTool.isContain(Order.getMachine().getMachineCode(), key)
					|| StringTool.isContain(Order.getSubmitTime(), key)
					|| StringTool.isContain(Order.getStatus(), key)
					|| StringTool.isContain("￥" + Order.getAllMoney(), key)) {
				listItems1.add(Order);
			}
		}
		// Rows are now indexed against the filtered list. A new adapter is built on each
		// keystroke.
		listItems_ = listItems1;
		adapter = new OrderAdapter(context, listItems1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 返回json并解析
	 * */
	public void goList(JSONObject json, boolean isAdd) {
		JSONArray data;
		try {
			// The reply must carry a "list" array. Without it, a JSONException leaves the list,
			// page and cache as they were.
			data = json.getJSONArray("list");
			// A refresh empties the list before adding rows, while load-more appends.
			if (!isAdd)
				listItems.removeAll(listItems);
			for (int i = 0; i < data.length(); i++) {
				JSONObject json_ = data.getJSONObject(i);
				Order order = Order.getOrder(json_);
				listItems.add(order);
			}
			// A refresh or load-more drops any filter and its adapter, even if query text remains.
			if (listItems_ != listItems)
				adapter = null;
			listItems_ = listItems;
			// Paging bookkeeping: load-more advances the page, and a refresh goes back to page 1
			// and clears isEnd.
			if (isAdd)
				page += 1;
			else {
				isEnd = false;
				page = 1;
			}
			// An empty page or a later page leaves the cache unchanged; otherwise the cache holds
			// this first page.
			if (data.length() == 0)
				isEnd = true;
			else if (!isAdd)
				// 写入数据库
				new DbManage(context, null).update(User.user.getUserId()
						+ "orderList", json.toString());
			// The existing adapter is reused only when it already wraps listItems. Otherwise a new
			// one is bound.
			if (adapter == null) {
				adapter = new OrderAdapter(context, listItems);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
			// The click listener is set again after every rebind.
			listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent,View item, int position, long id) {
			// The position indexes listItems_, the list behind the current adapter, so a filtered
			// view opens the row that was tapped.
			Order order = listItems_.get(position);
			// Assigned before branching, so the cancelled and closed branches, which start
			// OrderIngActivity without assigning it, still pass the tapped order.
			OrderIngActivity.order = order;
			if (Order.OrderStateWaitPay.equals(order.getStatus())) {
				OrderPayActivity.order = order;
				Intent intent = new Intent(OrderListActivity.this,OrderPayActivity.class);
				startActivity(intent);
			} else if (Order.OrderStateFinish.equals(order.getStatus())) {
				OrderFinishActivity.order = order;
				Intent intent = new Intent(OrderListActivity.this,OrderFinishActivity.class);// 付款成功界面
				startActivity(intent);
			} else if (Order.OrderStateIndemnity.equals(order.getStatus())) {
				OrderIndemnityActivity.order = order;
				Intent intent = new Intent(OrderListActivity.this,OrderIndemnityActivity.class);// 赔偿
				startActivity(intent);
			} else if (Order.OrderStateCancel.equals(order.getStatus())) {//取消订单
				Intent intent = new Intent(OrderListActivity.this,OrderIngActivity.class);// 进行中
				startActivity(intent);
			} else if (Order.OrderStateClose.equals(order.getStatus())) {// 关闭
				Intent intent = new Intent(OrderListActivity.this,OrderIngActivity.class);// 进行中
				startActivity(intent);
			} else {
				OrderIngActivity.order = order;
				Intent intent = new Intent(OrderListActivity.this,OrderIngActivity.class);// 进行中
				startActivity(intent);
			}
		}
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Kept so the listener can end this layout's spinner. Requests started from onStart
			// may run while it is still null, which is why the listener checks for null.
			OrderListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/order/listForMember", 0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			if (isEnd)
				pullToRefreshLayout.loadmoreFinish(2);
			else {
				OrderListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL+ "/api/order/listForMember", 1);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible, page 1 is fetched again, which replaces the list
		// and the cache.
		new HttpAsyncTask(listener).execute(HttpTool.URL+ "/api/order/listForMember",  0);
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int flag) {

		}

		@Override
		public void onPostExecute(String result, int flag) {
			JSONObject json;
			switch (flag) {
			case 0:// 刷新
				try {
					json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						// The page object sits under "data". The spinner ends before goList parses
						// it.
						json = json.getJSONObject("data");
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						goList(json, false);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.refreshFinish(1);
					}
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						// Load-more success ends its spinner with 0 and appends the page. A
						// non-zero status ends it with 1 and shows the server message.
						if (pullToRefreshLayout != null)
							pullToRefreshLayout.loadmoreFinish(0);
						json = json.getJSONObject("data");
						goList(json, true);
					} else {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout.loadmoreFinish(1);
						showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null)
						pullToRefreshLayout.loadmoreFinish(1);
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					json = new JSONObject(result);
					if (json.getInt("status") != 0) {
						showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public boolean isPost(int flag) {
			// Both list requests, flags 0 and 1, are sent as GET. Flag 2 and any unknown flag use
			// POST.
			switch (flag) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return true;
			}
			return true;
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int flag,
				Object... value) {
			switch (flag) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", "" + 1);
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				// Asks for the page after the last one loaded, for example 3 when page is 2.
				parameter.add("currentPage", "" + (page + 1));
				break;
			case 2:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				break;
			}
			return parameter;
		}

		@Override
		public void fail(int flag) {
			// On a network failure, the matching spinner ends with code 1 so the layout does not
			// stay in its loading state.
			switch (flag) {
			case 0:
				if (pullToRefreshLayout != null)
					pullToRefreshLayout.refreshFinish(1);
				break;
			case 1:
				if (pullToRefreshLayout != null)
					pullToRefreshLayout.loadmoreFinish(1);
				break;
			}
		}
	};
}
