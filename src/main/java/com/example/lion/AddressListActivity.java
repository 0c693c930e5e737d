/*
 * Shows the user's addresses in a pull-to-refresh list, first from a per-user cache in DbManage
 * and then from the server each time the screen starts. All responses come through one listener
 * keyed by request code: 0 reloads page one, 1 appends the next page, and 2 covers both delete and
 * set-default and reloads the list on success. goList merges a page into listItems, keeps page and
 * isEnd for load-more, and writes non-empty first pages back to the cache. The static tag, set
 * before the screen opens, decides what a row tap does: edit (0), or hand the address to
 * RepairsActivity (1) or UserInfoActivity (2) and go back.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.adapter.AddressListAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.dialog.MenuDialog;
import com.example.lion.dialog.MenuDialog.Option;
import com.example.lion.entity.Address;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullToRefreshLayout.OnRefreshListener;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**地址列表*/
public class AddressListActivity extends BaseActivity {
	
	/**
	 * Chosen by the caller before this screen starts and never reset here; only 0 attaches the
	 * adapter's set-default and map callbacks.
	 */
	public static int tag=0;
	private AddressListActivity context;
	private ImageView back;
	private TextView iv_add;
	private PullableListView listView;
	private PullToRefreshLayout ptrl;
	private AddressListAdapter adapter;
	private List<Address> listItems; 
	/**
	 * Stays null until the first pull or load-more, which is why every refreshFinish and
	 * loadmoreFinish call in the listener is guarded.
	 */
	public PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Number of the last page loaded: load-more asks for page+1 and goList raises page only after
	 * an append, so after a first page (page 1) load-more asks for "2" and then page becomes 2.
	 */
	private int page=1;
	/**
	 * Set by any response whose list is empty and cleared by each first-page load; while true,
	 * onLoadMore ends at once with loadmoreFinish(2) and sends nothing.
	 */
	boolean isEnd=false;
	/**
	 * Set once a picking mode has opened the add screen for an empty list, so coming back without
	 * saving shows the empty list instead.
	 */
	boolean addOpened=false;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE ); 
        setContentView(R.layout.activity_address_list);
        context=this;
        back=(ImageView) findViewById(R.id.back);
        iv_add=(TextView) findViewById(R.id.iv_add);
        ptrl=(PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new MyListener());
        listView=(PullableListView) findViewById(R.id.content_view);
        init();
    }
    
	private void init() {
		//返回
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		//添加地址
		iv_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AddressActivity.address=null;
				AddressActivity.tag=0;
				Intent intent=new Intent(AddressListActivity.this, AddressActivity.class);
				startActivity(intent);
			}
		});
		initdata();
	}

	/**
	 * The cache key is the user id followed by "adderssList"; an empty or "null" value skips
	 * parsing, and cached data goes through goList as a first page so rows appear before the
	 * server answers.
	 */
	private void initdata() {
		//来至数据库的列表
		listItems=new ArrayList<Address>();
		String data=new DbManage(this, null).get(User.user.getUserId()+"adderssList");
		JSONObject object;
		try {
			if(!"".equals(data)&&!"null".equals(data)){
				object = new JSONObject(data);
				goList(object,false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With isAdd true the rows are appended and page advances; with false they replace the list. A
	 * reply without a "list" array throws before anything is cleared, so the shown list stays as
	 * it was.
	 */
	public void goList(JSONObject data,boolean isAdd){
		try {
			JSONArray list = data.getJSONArray("list");
			if(!isAdd){
				// Empties the same list object that was passed to the adapter rather than
				// assigning a new one.
				listItems.removeAll(listItems);
			}
			for(int i=0;i<list.length();i++){
				JSONObject object = list.getJSONObject(i);
				Address address = Address.getAddress(object);
				listItems.add(address);
			}
			if(isAdd){
				page++;
			}else{
				// In a picking mode an empty first page leaves nothing to pick, so it opens the
				// add-address screen once and returns before the adapter is touched.
				if(tag!=0&&list.length()==0&&!addOpened){
					addOpened=true;
					AddressActivity.address=null;
					AddressActivity.tag=0;
					Intent intent=new Intent(this, AddressActivity.class);
					startActivity(intent);
					return;
				}
				isEnd=false;
				page=1;
			}
			//没有更多数据
			if(list.length()==0){
				isEnd=true;
			}else if(!isAdd){
				// Only non-empty first pages are written to the cache, so neither an empty response
				// nor a later page replaces cached entries.
				new DbManage(context,null).update(User.user.getUserId()+"adderssList", data.toString());
			}
			//初始化
			if(adapter==null){
				// Built on the first call that gets this far; later calls only notify the existing
				// adapter.
				adapter=new AddressListAdapter(context, listItems);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
			
			if(tag==0){
				//adapter事件
				adapter.setListener(new AddressListAdapter.Listener() {
					@Override
					public void onClick(Address address) {
						if(!address.isDefault()){
							// The local flags change first; the list reloads once the server has
							// answered (request code 2).
							changeAddress(address);
						}
					}
					@Override
					public void onLook(Address address) {
						MapActivity.address=address;
						MapActivity.tag=2;
						Intent intent=new Intent(AddressListActivity.this, MapActivity.class);
						startActivity(intent);
					}
				});
			}
			//点击跳转
			listView.setOnItemClickListener(new ItemClickListener());
			//长按删除
			listView.setOnItemLongClickListener(new ItemLongClickListener());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**改变默认地址*/
	public void changeAddress(Address address){
		// Clears every default flag, then sets it on the entry whose id matches and sends one
		// setDefault request (code 2) for it; the reload after the server's answer replaces these
		// local flags.
		for(int i=0;i<listItems.size();i++){
			listItems.get(i).setDefault(false);
			if(listItems.get(i).getAddressId().equals(address.getAddressId())){
				listItems.get(i).setDefault(true);
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/setDefault",2,listItems.get(i).getAddressId());
			}
		}
	}
	
	protected void onStart() {
		// The list is fetched on every start, so coming back from the add or edit screen shows the
		// saved changes.
		super.onStart();
		//刷新列表
		new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/listForUser",0);
	}
	
	private HttpAsyncTask.Listener listener=new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int requestCode) {
			
		}
		@Override
		public void onPostExecute(String message,int requestCode) {
			JSONObject data=null;
			switch (requestCode) {
				case 0://列表接口
					try {
						JSONObject object = new JSONObject(message);
						// Status 0 is success; refreshFinish gets 0 here and 1 for a failed status
						// or an unparseable reply, and a failed status also shows the server's
						// message.
						if(object.getInt("status")==0){//成功
							if(pullToRefreshLayout!=null){
								pullToRefreshLayout.refreshFinish(0);
							}
							data = object.getJSONObject("data");
							goList(data,false);
						}else{//失败
							if(pullToRefreshLayout!=null){
								pullToRefreshLayout.refreshFinish(1);
							}
							showToast(""+object.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast("操作失败");
					}
					break;
				case 1://加载更多列表接口
					try {
						JSONObject object = new JSONObject(message);
						if(object.getInt("status")==0){//成功
							if(pullToRefreshLayout!=null){
								pullToRefreshLayout.loadmoreFinish(0);
							}
							data = object.getJSONObject("data");
							goList(data,true);
						}else{//失败
							if(pullToRefreshLayout!=null){
								pullToRefreshLayout.loadmoreFinish(1);
							}
							showToast(""+object.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast("操作失败");
					}
					break;
				case 2://删除/设为默认接口
					try {
						JSONObject object = new JSONObject(message);
						if(object.getInt("status")!=0){//失败
							showToast(""+object.get("message"));
						}else{
							// A successful delete or set-default is followed by a fresh page-one
							// request instead of editing listItems locally.
							new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/listForUser",0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
			}
		}
		@Override
		public HttpParameter doInBackground(HttpParameter parameter,int requestCode,Object...params) {
			// Request 0 always asks for currentPage "1". For request 1, page+1 is an int sum
			// before the string concatenation, so with page 1 it sends "2", not "11".
			switch (requestCode) {
				case 0://列表接口
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					parameter.add("currentPage", "1");
					break;
				case 1://加载更多列表接口
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					parameter.add("currentPage", page+1+"");
					break;
				case 2://删除/设为默认接口
					// Both delete and set-default pass the address id as the third execute
					// argument, read here as params[2].
					parameter.add("addressId", params[2]+"");
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					break;
			}
			return parameter;
		}
		@Override
		public boolean isPost(int requestCode) {
			// The two list requests are not posted; code 2 and any other code are.
			boolean isPost=true;
			switch (requestCode) {
				case 0:isPost=false;
					break;
				case 1:isPost=false;
					break;
				case 2:isPost=true;
					break;
			}
			return isPost;
		}
		@Override
		public void fail(int requestCode) {
			switch (requestCode) {
				case 0:
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.refreshFinish(1);
					}
					break;
				case 1:
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.loadmoreFinish(1);
					}
					break;
			}
		}
	};
	
	/**列表点击事件*/
	class ItemClickListener implements OnItemClickListener{  
	    public void onItemClick(AdapterView<?> arg0, View arg1, int i,
	            long arg3) {
	    	// Tags 1 and 2 store the tapped row in the target screen's static field and go back;
	    	// any other tag value does nothing.
	    	switch (tag) {
			case 0:
				AddressActivity.address=listItems.get(i);
				AddressActivity.tag=1;
				Intent intent=new Intent(AddressListActivity.this, AddressActivity.class);
				startActivity(intent);
				break;
			case 1:
				RepairsActivity.address=listItems.get(i);
				goBack();
				break;
			case 2:
				UserInfoActivity.address=listItems.get(i);
				goBack();
				break;
	    	}
	    } 
	}
	/**列表长按事件*/
	class ItemLongClickListener implements OnItemLongClickListener{  
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// This local listItems hides the field, so the delete call below reaches the address
			// list through AddressListActivity.this.
			List<Option> listItems=new ArrayList<MenuDialog.Option>();
			listItems.add(new Option("删除地址", 1));
			new MenuDialog(AddressListActivity.this, listItems, new MenuDialog.Listener() {
				@Override
				public void click(Option option) {
					if(option.getId()==1){
						// Uses the row position captured at the long press; the list itself
						// changes only through the reload after request 2.
						new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/delete",2,AddressListActivity.this.listItems.get(position).getAddressId());
					}
				}
			});
			return true;  
		}
	} 
	
	@SuppressLint("HandlerLeak") 
   class MyListener implements OnRefreshListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			AddressListActivity.this.pullToRefreshLayout=pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/listForUser",0);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载更多操作
			if(isEnd){
				pullToRefreshLayout.loadmoreFinish(2);
			}else{
				AddressListActivity.this.pullToRefreshLayout=pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/address/listForUser",1);
			}
		}
    }
	
}
