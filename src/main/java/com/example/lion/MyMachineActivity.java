/*
 * Shows the signed-in user's machines in a pull-to-refresh list that loads from the server page by
 * page and is filtered locally as the user types. All requests go through one
 * HttpAsyncTask.Listener, keyed by a type code: 0 deletes a machine, 1 loads the first page and 2
 * loads the next page. doInBackground builds the parameters for each type. onPostExecute parses
 * the reply and passes its "data" object to goList, which merges it into listItems and rebinds the
 * adapter. listItems_ points at whichever list the adapter shows, and the static tag decides what
 * a tap on a row does.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.adapter.MyMachineAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.dialog.MenuDialog;
import com.example.lion.entity.Machine;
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

public class MyMachineActivity extends BaseActivity {
	private ImageView back;
	private TextView iv_add;
	private EditText query;
	private MyMachineActivity context;
	/**
	 * When true, the next onStart skips its automatic reload once and clears the flag.
	 */
	public static boolean isBack = false;
	/**
	 * Value 1 makes a tap hand the machine to RepairsActivity and go back, and makes an empty
	 * first page open MachineActivity directly.
	 */
	public static int tag = 0; // 0:管理页面
	private PullToRefreshLayout ptrl;
	private MyMachineAdapter machineAdapter;
	private PullableListView listView;
	private List<Machine> listItems = new ArrayList<Machine>();
	/**
	 * The list the adapter currently shows, either listItems itself or the filtered copy built by
	 * query; click handlers index into it.
	 */
	private List<Machine> listItems_;
	/**
	 * Number of the last page merged into listItems; load-more asks for page + 1, and a refresh
	 * resets it to 1.
	 */
	private int page = 1;
	/**
	 * Set once a page comes back empty, so onLoadMore stops issuing requests.
	 */
	boolean isEnd = false;
	public PullToRefreshLayout pullToRefreshLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_machine);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		iv_add = (TextView) findViewById(R.id.iv_add);
		query = (EditText) findViewById(R.id.query);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = ((PullableListView) findViewById(R.id.content_view));
		// The first successful load in goList sets page to 1 regardless of this value.
		page = 0;
		init();
	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		iv_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the shared static machine means MachineActivity starts with no machine
				// to edit.
				MachineActivity.machine = null;
				Intent intent = new Intent(MyMachineActivity.this, MachineActivity.class);
				MyMachineActivity.this.startActivity(intent);
			}
		});
		initData();
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				query(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Collects the machines from the full listItems for which StringTool.isContain matches name
	 * against the model or machine code, then installs a fresh adapter over that copy. The click
	 * listeners are set again so they resolve positions through listItems_, which now points at
	 * the filtered copy.
	 */
	public void query(String name) {
		List<Machine> listItems = new ArrayList<Machine>();
		for (int i = 0; i < this.listItems.size(); i++) {
			Machine machine = this.listItems.get(i);
			if (StringTool.isContain(machine.getModel(), name) || StringTool.isContain(machine.getMachineCode(), name)
					|| StringTool.isContain(machine.getModel(), name)) {
				listItems.add(machine);
			}
		}
		listItems_ = listItems;
		machineAdapter = new MyMachineAdapter(context, listItems);
		listView.setAdapter(machineAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
	}

	private void initData() {
		listItems = new ArrayList<Machine>();
	}

	/**
	 * Replaces the list when add is false, or appends to it when add is true, using the "list"
	 * array in obj. Example: after a refresh page is 1, so a load-more that returns ten rows
	 * appends them and makes page 2, and the next load-more then requests currentPage 3.
	 */
	public void goList(JSONObject obj, boolean add) {
		try {
			JSONArray array = obj.getJSONArray("list");
			if (!add) {
				// Clears in place, so the same list object and any adapter built over it stay in
				// use.
				listItems.removeAll(listItems);
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Machine machine = Machine.getMachine(object);
				listItems.add(machine);
			}
			// If the adapter was built over a filtered copy, it is dropped so that a new adapter
			// over the full list is bound below.
			if (listItems_ != listItems) {
				machineAdapter = null;
			}
			listItems_ = listItems;
			if (add) {
				page++;
			} else {
				// In pick mode an empty first page skips the list and goes straight to
				// MachineActivity; the return skips caching and the adapter update.
				if (tag == 1 && array.length() == 0) {
					MachineActivity.machine = null;
					Intent intent = new Intent(this, MachineActivity.class);
					startActivity(intent);
					return;
				}
				isEnd = false;
				page = 1;
			}
			// An empty page marks the end, so onLoadMore stops sending requests until a refresh
			// resets isEnd. Only non-empty first pages are stored under the userId + "machineList"
			// key.
			if (array.length() == 0) {
				isEnd = true;
			} else if (!add) {
				DbManage manage = new DbManage(context, null);
				manage.update(User.user.getUserId() + "machineList", obj.toString());
			}
			// machineAdapter is null on the first load or after a filtered adapter was discarded
			// above.
			if (machineAdapter == null) {
				machineAdapter = new MyMachineAdapter(context, listItems);
				listView.setAdapter(machineAdapter);
			} else {
				machineAdapter.notifyDataSetInvalidated();
				machineAdapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnItemLongClickListener(new ItemLongClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
			// Position i indexes listItems_, the same list the adapter that produced the row was
			// built over.
			switch (tag) {
			case 0:
				MachineActivity.machine = listItems_.get(i);
				Intent intent = new Intent(MyMachineActivity.this, MachineActivity.class);
				MyMachineActivity.this.startActivity(intent);
				break;
			case 1:
				RepairsActivity.machine = listItems_.get(i);
				goBack();
				break;
			default:
				break;
			}

		}

	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
			List<MenuDialog.Option> listItems = new ArrayList<MenuDialog.Option>();
			listItems.add(new MenuDialog.Option("删除机器", 1));
			new MenuDialog(MyMachineActivity.this, listItems, new MenuDialog.Listener() {

				@Override
				public void click(MenuDialog.Option option) {
					if (option.getId() == 1) {
						// Type 0 is the delete request; the machine id is the third execute
						// argument, which doInBackground reads as params[2].
						new HttpAsyncTask(MyMachineActivity.this.listener).execute(HttpTool.URL + "/api/machine/delete", 0,
								MyMachineActivity.this.listItems_.get(position).getMachineId());
					}
				}
			});
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}

	}

	@SuppressLint("HandlerLeak")
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Keeps the layout so that onPostExecute or fail can end its refresh state when the
			// response arrives.
			MyMachineActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/machine/listForUser", 1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			if (isEnd) {
				// Ends the load-more state with code 2 instead of sending a request, because the
				// last page has already been reached.
				pullToRefreshLayout.loadmoreFinish(2);
			} else {
				MyMachineActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/machine/listForUser", 2);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the first page whenever the screen becomes visible, for example on return from
		// MachineActivity, unless isBack asks to skip one reload.
		if (!isBack) {
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/machine/listForUser", 1);
		} else {
			isBack = false;
		}
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int type) {
		}

		@Override
		public void onPostExecute(String result, int type) {
			// The type passed to execute picks the branch; a status of 0 counts as success, and
			// any other status shows the server's message.
			switch (type) {
			case 0:
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 0) {
						showToast("已删除");
						// After a successful delete the first page is reloaded, so the removed row
						// disappears.
						new HttpAsyncTask(MyMachineActivity.this.listener).execute(HttpTool.URL + "/api/machine/listForUser", 1);
					} else {
						showToast(obj.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 0) {
						// pullToRefreshLayout stays null until the user first pulls, because loads
						// from onStart and after a delete are not started by the layout.
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						JSONObject data = obj.getJSONObject("data");
						goList(data, false);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast(obj.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.refreshFinish(1);
					}
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 0) {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(0);
						}
						JSONObject data = obj.getJSONObject("data");
						goList(data, true);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast(obj.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.loadmoreFinish(1);
					}
					showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter field, int type, Object... params) {
			switch (type) {
			case 0:
				field.add("token", User.token);
				field.add("userId", User.user.getUserId());
				field.add("machineId", params[2] + "");
				break;
			case 1:
				field.add("token", User.token);
				field.add("userId", User.user.getUserId());
				field.add("currentPage", "1");
				break;
			case 2:
				field.add("token", User.token);
				field.add("userId", User.user.getUserId());
				// Requests the page after the last one merged; page only advances in goList once
				// the reply arrives.
				field.add("currentPage", (page + 1) + "");
				break;
			default:
				break;
			}
			return field;
		}

		@Override
		public boolean isPost(int type) {
			// Delete is sent as POST, while both list loads use a non-POST request.
			boolean isPost = true;
			switch (type) {
			case 0:
				isPost = true;
				break;
			case 1:
				isPost = false;
				break;
			case 2:
				isPost = false;
				break;
			default:
				break;
			}
			return isPost;
		}

		@Override
		public void fail(int type) {
			switch (type) {
			case 1:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				break;
			case 2:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(1);
				}
				break;
			default:
				break;
			}
		}

	};
}
