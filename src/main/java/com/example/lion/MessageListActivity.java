/*
 * Paged list of the member's messages, loaded with HttpAsyncTask as GET requests. Request id 0
 * fetches page 1 and replaces the list; it runs on start and on pull-down. Request id 1 fetches
 * page + 1 and appends to the list; it runs on pull-up. The shared listener builds the parameters,
 * parses the JSON reply into listItems and page, and reports the outcome to the pull layout that
 * started the request. Tapping a row hands that message to MessageActivity through its static
 * field.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.entity.Messages;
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
 * 我的消息列表：任务 0 刷新第 1 页，任务 1 加载下一页
 */
public class MessageListActivity extends BaseActivity {

	private ImageView back;
	/** 只在下拉/上拉时赋值，首次加载为 null */
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * The layout from the view tree, used only to register the refresh listener.
	 */
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	private List<Messages> listItems = new ArrayList<Messages>();
	private MessageAdapter adapter;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_list);

		back = (ImageView) findViewById(R.id.back);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (PullableListView) findViewById(R.id.content_view);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageActivity.messages = listItems.get(position);
				startActivity(new Intent(MessageListActivity.this, MessageActivity.class));
			}
		});
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				MessageListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/message/listForMember", 0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				MessageListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/message/listForMember", 1);
			}
		});
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/message/listForMember", 0);
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public HttpParameter doInBackground(HttpParameter p, int id, Object... params) {
			p.add("token", User.token);
			p.add("userId", User.user.getUserId());
			// Example: after two successful pages page is 2, so a load-more asks for page 3, while
			// a refresh always asks for page 1.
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
				// Status 0 counts as success; any other status shows the server's message and
				// reports failure.
				if (json.getInt("status") == 0) {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					// A refresh clears the old rows and resets page to 1 before the new rows are
					// added.
					if (id == 0) {
						listItems.clear();
						page = 1;
						// 列表已读，回到首页时刷新未读数
						MainActivity.initType = 2;
					} else if (list.length() > 0) {
						// page advances only when the next page actually returned rows, so an
						// empty page is requested again next time.
						page++;
					}
					for (int i = 0; i < list.length(); i++) {
						Messages messages = Messages.getMessages(list.getJSONObject(i));
						// Entries that Messages.getMessages returns as null are dropped, so the
						// list can be shorter than the reply.
						if (messages != null) {
							listItems.add(messages);
						}
					}
					adapter.notifyDataSetChanged();
					// Result 2 is passed for an empty load-more and 0 for every other success;
					// each failure path passes 1.
					finish(id, id == 1 && list.length() == 0 ? 2 : 0);
				} else {
					finish(id, 1);
					showToast(json.get("message") + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finish(id, 1);
				showToast("操作失败");
			}
		}

		@Override
		public void fail(int id) {
			finish(id, 1);
		}

		private void finish(int id, int result) {
			// The first load, started from onCreate, stores no pull layout, so it notifies
			// nothing.
			if (pullToRefreshLayout != null) {
				if (id == 0) {
					pullToRefreshLayout.refreshFinish(result);
				} else {
					pullToRefreshLayout.loadmoreFinish(result);
				}
			}
		}
	};

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_message, null);
			}
			Messages messages = listItems.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(messages.getTitle());
			((TextView) convertView.findViewById(R.id.time)).setText(messages.getMessageTime());
			// The unread marker is visible only when isRead is 0, and is hidden again on reused
			// rows.
			convertView.findViewById(R.id.unread).setVisibility(messages.getIsRead() == 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
