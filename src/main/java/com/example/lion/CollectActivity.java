/*
 * Shows the signed-in user's saved maintainers in a pull-to-refresh list that can be searched,
 * opened, picked for a repair or removed. On start, initView draws the list from the JSON cached
 * in DbManage under the user id plus "collList", then fetches page 1 from the server. The HTTP
 * listener handles three request types: 0 reloads the first page, 1 loads the next page, and 2
 * removes an item and then issues a type-0 reload. Each page reply goes through goList, which
 * rebuilds or extends listItems and updates the cache. Clicks and long clicks read from
 * listItems_, so their positions match whichever list the adapter is showing.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.lion.adapter.MaintainerAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.dialog.MenuDialog;
import com.example.lion.entity.Maintainer;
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

public class CollectActivity extends BaseActivity {
	
	/**
	 * Sets what an item click does: 0 opens MaintainerActivity, 1 passes the chosen maintainer to
	 * RepairsActivity and closes this screen, and any other value ignores the click.
	 */
	public static int tag = 0;
	
	private CollectActivity context;

	private ImageView back;
	private EditText query;
	
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	private MaintainerAdapter adapter;
	/**
	 * Holds every loaded maintainer. goList fills it and query reads from it, and it is never
	 * replaced, only cleared or appended.
	 */
	private List<Maintainer> listItems;
	/**
	 * Holds the list currently shown: either listItems itself or a filtered copy made by query.
	 * Click handlers index into it so positions match the adapter.
	 */
	private List<Maintainer> listItems_;
	
	/**
	 * page counts the pages merged so far and is reset to 1 by each first-page load. isEnd becomes
	 * true once a reply has an empty list.
	 */
	private int page = 1;
	boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect);
		
		context = this;

		back = (ImageView) findViewById(R.id.back);
		query = (EditText) findViewById(R.id.query);
		
    	ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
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
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				query(s.toString());
			}
		});
		initView();
	}
	
	/**
	 * Builds a new list of the maintainers whose nick name or type matches s, then swaps in a
	 * fresh adapter and fresh listeners for it. listItems itself is left untouched, so later
	 * typing always filters the full set. Because goList sees that listItems_ is not listItems,
	 * its next run drops the filter.
	 */
	public void query(String s){
		List<Maintainer> listItems_ = new ArrayList<Maintainer>();
		for(int i=0;i<listItems.size();i++){
			Maintainer maintainer = listItems.get(i);
			if(StringTool.isContain(maintainer.getNickName(),s)||StringTool.isContain(maintainer.getType(),s)){
				listItems_.add(maintainer);
			}
		}
		this.listItems_ = listItems_;
		adapter = new MaintainerAdapter(context, listItems_);  
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new ItemClickListener());
    	listView.setOnItemLongClickListener(new ItemLongClickListener());
	}

	private void initView() {
		listItems = new ArrayList<Maintainer>();
		
		// The cached first page, if it parses, is shown at once, before the network reply arrives.
		// A JSONException is only logged, and the request below still runs.
		DbManage dbManage = new DbManage(context,null);
		String data = dbManage.get(User.user.getUserId()+"collList");
		try {
			goList(new JSONObject(data),false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collect/listForMember",0);
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int type) {
			
		}
		
		// Types 0 and 1 are sent as GET, and type 2 and any other type as POST.
		@Override
		public boolean isPost(int type) {
			boolean post = true;;
			switch (type) {
			case 0:
				post = false;
				break;
			case 1:
				post = false;
				break;
			case 2:
				post = true;
				break;
			default:
				break;
			}
			return post;
		}
		
		@Override
		public HttpParameter doInBackground(HttpParameter pairs, int type, Object... params) {
			switch (type) {
			case 0:
				pairs.add("token", User.token);
				pairs.add("userId", User.user.getUserId());
				// Type 0 always asks for page 1. Type 1 asks for the page after the last merged
				// one: with page at 2 it requests "3", and a successful reply moves page to 3 in
				// goList.
				pairs.add("currentPage", "1");
				break;
			case 1:
				pairs.add("token", User.token);
				pairs.add("userId", User.user.getUserId());
				pairs.add("currentPage", (page+1)+"");
				break;
			case 2:
				// Reads the id from params[2]. The delete request passes the chosen item's
				// getUserId() as its third execute argument.
				pairs.add("collectorEdId",params[2]+"");
				pairs.add("token", User.token);
				pairs.add("userId", User.user.getUserId());
				break;
			default:
				break;
			}
			return pairs;
		}
		
		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						// pullToRefreshLayout stays null until the user first pulls, so replies to
						// the start-up load skip the finish calls.
						if(pullToRefreshLayout!=null){
    						pullToRefreshLayout.refreshFinish(0);
    					}
						JSONObject data = json.getJSONObject("data");
						goList(data,false);
					}else {
						if(pullToRefreshLayout!=null){
    						pullToRefreshLayout.refreshFinish(1);
    					}
						showToast(json.get("message") + "");
					}
				}catch (JSONException e) {
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.refreshFinish(1);
					}
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						if(pullToRefreshLayout!=null){
    						pullToRefreshLayout.loadmoreFinish(0);
    					}
						JSONObject data = json.getJSONObject("data");
						// Appends with isAdd true, so page advances and the cache is not
						// rewritten.
						goList(data,true);
					}else {
						if(pullToRefreshLayout!=null){
    						pullToRefreshLayout.loadmoreFinish(1);
    					}
						showToast(json.get("message") + "");
					}
				}catch (JSONException e) {
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.loadmoreFinish(1);
					}
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("取消成功");
						// After a removal succeeds, the first page is fetched again so the list
						// and the cache drop the removed item.
						new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collect/listForMember",0);
					}else {
						showToast(json.get("message") + "");
					}
				}catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public void fail(int type) {
			switch (type) {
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
			default:
				break;
			}
		}
	};
	
	// 刷新监听
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
    	/**
    	 * Keeps the layout that fired the pull, so the shared listener can end its refresh or
    	 * load-more animation when the reply comes.
    	 */
    	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			CollectActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collect/listForMember",0);
		}
    	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    		CollectActivity.this.pullToRefreshLayout = pullToRefreshLayout;
    		if(isEnd){
    			pullToRefreshLayout.loadmoreFinish(2);
			}else{
				pullToRefreshLayout.loadmoreFinish(2);
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collect/listForMember",1);
			}
			
    	}
    }
    
    /**
     * The last layout passed to MyListener, which is null before any pull. The HTTP listener reads
     * it to finish animations.
     */
    public PullToRefreshLayout pullToRefreshLayout;

	/**
	 * With isAdd false, replaces the list and resets page to 1 and isEnd. With isAdd true, appends
	 * and advances page. An empty "list" or a later page skips the cache write, so the cache keeps
	 * the last non-empty first page; an empty one sets isEnd.
	 */
	public void goList(JSONObject data,Boolean isAdd) {
		try {
			JSONArray list = data.getJSONArray("list");
			if(!isAdd){
				// Clears the existing list in place, so listItems keeps the same object that the
				// adapter and listItems_ may point to.
				listItems.removeAll(listItems);
			}
			for(int i=0;i<list.length();i++){
				JSONObject maintainer_ = list.getJSONObject(i);
				Maintainer maintainer = Maintainer.getMaintainer(maintainer_);
				listItems.add(maintainer);
			}
			if(isAdd){
				// Counts one more merged page, which the next type-1 request uses as page+1.
				page ++;
			}else{
				isEnd = false;
				page = 1;
			}
			if(list.length()==0){
				isEnd = true;
			}else if(!isAdd){
				DbManage dbManage = new DbManage(context,null);
				dbManage.update(User.user.getUserId()+"collList", data.toString());
			}
			// Points the shown list back at the full list, which drops any active search filter
			// and the adapter built for it.
			if(listItems_!=listItems){
				adapter=null;
			}
			listItems_ = listItems;
			if(adapter==null){
				adapter = new MaintainerAdapter(context, listItems);
		    	listView.setAdapter(adapter);
			}else{
				// Notifies the current adapter. A new adapter is built the first time and after a search.
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
	    	// Listeners are set again every time because query may have replaced the adapter
	    	// together with its listeners.
	    	listView.setOnItemClickListener(new ItemClickListener());
	    	listView.setOnItemLongClickListener(new ItemLongClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {  
		
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){  
        	switch (tag) {
			case 0:
            	Intent intent = new Intent(CollectActivity.this,MaintainerActivity.class);
            	// Hands the maintainer over through a static field on the target activity instead
            	// of through the Intent.
            	MaintainerActivity.maintainer = listItems_.get(position);
            	startActivity(intent);
				break;
			case 1:
				RepairsActivity.maintainer = listItems_.get(position);
				goBack();
			default:
				break;
			}
        }  
	}
	
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {  
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			List<MenuDialog.Option> listItems = new ArrayList<MenuDialog.Option>();
			listItems.add(new MenuDialog.Option("取消收藏",1));
			new MenuDialog(CollectActivity.this,listItems, new MenuDialog.Listener() {
				@Override
				public void click(MenuDialog.Option option) {
					if(option.getId()==1){
						// Sends a type-2 delete for the item at this position in the shown list,
						// so the right item is removed even while a search filter is active.
						new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collect/delete",2,CollectActivity.this.listItems_.get(position).getUserId());
					}
				}
			});
			return true;
		}
	}
    
}
