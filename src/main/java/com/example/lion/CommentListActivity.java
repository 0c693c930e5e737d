/*
 * Lists the signed-in member's evaluations, with pull-to-refresh and paged load-more. initData
 * first shows the JSON cached by DbManage under the userId plus "commentList" key, then requests
 * page 1. A pull repeats task 0, and a load-more sends task 1 for page+1. goList turns each
 * reply's list array into Comment objects, replaces or appends them, updates page and isEnd, and
 * rewrites the cache from non-empty first pages. Tapping a row hands that Comment to
 * CommentDetailsActivity through its static fields, with orderId cleared.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.lion.adapter.CommentListAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.Comment;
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
 * 我的评论
 * */
public class CommentListActivity extends BaseActivity {
	
	private CommentListActivity context;
	private ImageView back;
	/** 自定义的下拉刷新的View */
	public PullToRefreshLayout pullToRefreshLayout;
	/** 自定义的下拉刷新的View */
	private PullToRefreshLayout ptrl;
	/** 自定义的能够下拉刷新滚动的ListView */
	private PullableListView listView;
	/**评论表，用于存放数据**/
	private List<Comment> listItems;
	/**
	 * Created on the first goList call, so setAdapter runs once; later calls only notify it.
	 */
	private CommentListAdapter commentListAdapter;
	/**
	 * Last page shown. A first-page reply sets it to 1 and each load-more reply adds 1, so after
	 * two load-mores it is 3 and the next request asks for 4.
	 */
	private int page=1;//页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_list);
		context = this;
		
		back = (ImageView) findViewById(R.id.back);
		
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) findViewById(R.id.content_view);

		
		init();
	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		initData();
	}
	
	/**
	 * 初始化 数据
	 */
	private void initData() {
		// Must exist before goList, which adds to it.
		listItems=new ArrayList<Comment>();
		//先从数据库取出评论列表
		DbManage dbManage=new DbManage(context,null);
		//键为 "userId"+"commentList"
		String commentList=dbManage.get(User.user.getUserId()+"commentList");
		// 显示缓存数据
		try {
			// A cached value that fails to parse as JSON is only logged, and the network request
			// below still runs.
			JSONObject jsonObject=new JSONObject(commentList);
			// isAdd false, so the cached page replaces the list rather than appending.
			goList(jsonObject,false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//再连接网络去拿数据
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
		httpAsyncTask.execute(HttpTool.URL + "/api/evaluation/listForMember", 0);

	}
	
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener(){


		@Override
		public void onPreExecute(int taskId) {

		}

		// 结束状态：0 成功，1 失败
		@Override
		public void onPostExecute(String data, int taskId) {
			switch (taskId) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(data);
					if(jsonObject.getInt("status") == 0){
						// Set only by MyListener callbacks, so it is null for the initial load
						// from initData, and these checks skip finishing a gesture.
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						JSONObject jo = jsonObject.getJSONObject("data");
						goList(jo,false);
					}else{
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast(jsonObject.get("message")+"");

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
					JSONObject jsonObject = new JSONObject(data);
					if(jsonObject.getInt("status") == 0){
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(0);
						}
						JSONObject jo = jsonObject.getJSONObject("data");
						// Appends, which also advances page.
						goList(jo,true);
					}else{
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast(jsonObject.get("message")+"");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.loadmoreFinish(1);
					}
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter mHttpParameter,
				int taskId, Object... atachDats) {
			switch (taskId) {
			case 0:
				mHttpParameter.add("token", User.token);
				mHttpParameter.add("userId", User.user.getUserId());
				// Task 0 always asks for page 1; task 1 reads page when the request is built, and
				// page advances only once goList handles the reply.
				mHttpParameter.add("currentPage", "1");
				break;
			case 1:
				mHttpParameter.add("token", User.token);
				mHttpParameter.add("userId", User.user.getUserId());
				mHttpParameter.add("currentPage", (page + 1) + "");
				break;
			}
			return mHttpParameter;
		}

		@Override
		public boolean isPost(int taskId) {
			// Unknown ids default to POST; both tasks used here are GET.
			boolean isPost = true;
			switch (taskId) {
			case 0:
				isPost =false;
				break;
			case 1:
				isPost = false;
				break;
			}

			return isPost;
		}

		// 访问网络失败后回调此方法，参数taskId 表示是哪一个任务返回结果
		@Override
		public void fail(int taskId) {
			// A network failure only ends the pending gesture; listItems stays unchanged and no
			// toast is shown.
			switch (taskId) {
			case 0:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				break;
			case 1:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(1);
				}
				break;
			}
		}
	};
	
	/**设置列表数据**/
	public void goList(JSONObject jsonObject,Boolean isAdd) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			if (!isAdd) {
				// Removing the list from itself empties it.
				listItems.removeAll(listItems);
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.getJSONObject(i);
				Comment comment = Comment.getComment(object);
				listItems.add(comment);
			}
			if (isAdd) {
				// page grows even when the appended page is empty; isEnd then stops further
				// requests.
				page++;
			} else {
				// A fresh first page clears isEnd, so load-more works again after a refresh.
				isEnd = false;
				page = 1;
			}
			// An empty page marks the end. The cache is written only for non-empty first pages, so a
			// load-more leaves it alone.
			if (jsonArray.length() == 0) {
				isEnd = true;
			}else if(!isAdd){//如果还有数据项，更新数据库缓存
				DbManage dbManage=new DbManage(context,null);
				dbManage.update(User.user.getUserId()+"commentList", jsonObject.toString());
			}
			if (commentListAdapter == null) {
				commentListAdapter = new CommentListAdapter(context, listItems);
				listView.setAdapter(commentListAdapter);
			} else {
				commentListAdapter.notifyDataSetInvalidated();
				commentListAdapter.notifyDataSetChanged();
			}

			listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by an empty page and cleared by any first-page reply; onLoadMore reads it.
	 */
	boolean isEnd = false;

	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Stored so onPostExecute and fail can finish this gesture.
			CommentListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			// 刷新数据
			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
			httpAsyncTask.execute(HttpTool.URL + "/api/evaluation/listForMember", 0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// No request is sent; 2 tells the layout there is nothing more.
			if (isEnd) {
				// 2：没有更多数据
				pullToRefreshLayout.loadmoreFinish(2);
			} else {
				CommentListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				// 加载数据
				HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
				httpAsyncTask.execute(HttpTool.URL + "/api/evaluation/listForMember", 1);
			}
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes listItems directly. A null orderId makes the detail screen draw
			// this comment without fetching, prompting, or refreshing in onStart.
			CommentDetailsActivity.comment = listItems.get(position);
			CommentDetailsActivity.orderId=null;
			Intent intent = new Intent(CommentListActivity.this, CommentDetailsActivity.class);
			startActivity(intent);
		}
	}

}
