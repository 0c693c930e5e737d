/*
 * Lists failure help topics fetched from the server, filters them by title as the user types, and
 * opens the tapped topic in HttpWordActivity. The first load starts in initView and
 * pull-to-refresh repeats the same request. Both responses go through listener to goList, which
 * caches the raw data, rebuilds listItems and shows it. query builds a filtered copy, and
 * listItems_ always holds the list the adapter shows, so a tap position maps to the right entry.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.lion.adapter.HelpAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.HttpWord;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.yz.tool.StringTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullToRefreshLayout.OnRefreshListener;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultyListActivity extends BaseActivity {
	private FaultyListActivity context;
	
	private ImageView back;
	private EditText query;
	private PullableListView listView;
	private PullToRefreshLayout ptrl;
	/**
	 * Set only by onRefresh so the listener can close the refresh animation; during the first load
	 * it is null and finishing is skipped.
	 */
	public PullToRefreshLayout pullToRefreshLayout;
	
	/**
	 * listItems is the full fetched list; listItems_ is the list currently shown, which item
	 * clicks index.
	 */
	private List<HttpWord> listItems;
	private List<HttpWord> listItems_;
	private HelpAdapter helpAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faulty);
		context=this;
		
		back = (ImageView)findViewById(R.id.back);
		query = (EditText)findViewById(R.id.query);
		
		ptrl = ((PullToRefreshLayout)findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
	    listView = ((PullableListView)findViewById(R.id.content_view));
		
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
			public void onTextChanged(CharSequence c, int a, int b, int d) {
				query(c.toString());
			}
			public void beforeTextChanged(CharSequence c, int a, int b, int d) {
			}
			public void afterTextChanged(Editable c) {
			}
		});
	}
	
	public void goList(JSONObject data){
		try{
			// Read first, so data without a list array reaches the catch and neither the cache nor
			// the shown list changes.
			JSONArray array = data.getJSONArray("list");
			// The whole data object is stored under the failureList key.
			new DbManage(context, null).update("failureList", data.toString());
			// Cleared in place rather than replaced, since listItems_ may point to this same
			// object.
			listItems.removeAll(listItems);
			for(int i = 0;i<array.length();i++){
				JSONObject jsonObject = array.getJSONObject(i);
				HttpWord httpWord = new HttpWord();
				httpWord.setTitle(""+jsonObject.get("name"));
				httpWord.setId(""+jsonObject.get("failureId"));
				// Each topic page URL is built from its id, e.g. failureId 7 gives HttpTool.URL
				// followed by "/views/failure?failureId=7".
				httpWord.setUrl(HttpTool.URL+"/views/failure"+"?failureId="+jsonObject.get("failureId"));
				listItems.add(httpWord);
			}
			// After a reload the full list is shown even if the query box still holds text;
			// filtering applies again on the next edit.
			listItems_ = listItems;
			helpAdapter=new HelpAdapter(context, listItems);
			listView.setAdapter(helpAdapter);
			listView.setOnItemClickListener(new ItemClickListener());
		}catch(JSONException j){
			j.printStackTrace();
		}
	}
	
	private void initView() {
		// Created before the request and before the text watcher is attached, so typing before the
		// response filters an empty list instead of failing.
		listItems=new ArrayList<HttpWord>();
		new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/failure/listForFailure", 0);
	}
	
	public void query(String like){
		// Builds a new list on each keystroke and leaves the full list untouched, so deleting
		// characters widens the results again.
		List<HttpWord> list = new ArrayList<HttpWord>();
		HttpWord httpWord;
		for(int i =0;i<listItems.size();i++){
			httpWord = listItems.get(i);
			if(StringTool.isContain(httpWord.getTitle(), like)){
				list.add(httpWord);
			}
		}
		listItems_ = list;
		helpAdapter=new HelpAdapter(context, list);
		listView.setAdapter(helpAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}
	
	class ItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int id, long arg3) {
			HttpWordActivity.httpWord = listItems_.get(id);
			Intent intent = new Intent(FaultyListActivity.this,HttpWordActivity.class);
			startActivity(intent);
		}
	}
	
	class MyListener implements OnRefreshListener{
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// No paging: loading more finishes at once with code 2.
			pullToRefreshLayout.loadmoreFinish(2);
		}

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			FaultyListActivity.this.pullToRefreshLayout=pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/failure/listForFailure", 0);
		}
	}
	
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		public void onPreExecute(int m) {
			switch (m) {
				case 0:
					break;
			}
		}
		public void onPostExecute(String v, int m) {
			switch (m) {
				case 0:
					// The refresh is closed with 0 before parsing, so it ends even when the body
					// reports an error; fail closes it with 1 instead.
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.refreshFinish(0);
					}
					try {
						JSONObject jsonObject = new JSONObject(v);
						if(jsonObject.getInt("status")==0){
							JSONObject data = jsonObject.getJSONObject("data");
							goList(data);
						}else{
							showToast(""+jsonObject.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
			}
		}
		public boolean isPost(int m) {
			switch (m) {
				case 0:
					// Tag 0 is not sent as POST, and any other tag would answer true.
					return false;
			}
			return true;
		}
		public HttpParameter doInBackground(HttpParameter hp, int m, Object... params) {
			switch (m) {
				case 0:
					hp.add("token", User.token);
					hp.add("userId", User.user.getUserId());
					break;
			}
			return hp;
		}
		public void fail(int m) {
			if(pullToRefreshLayout!=null){
				pullToRefreshLayout.refreshFinish(1);
			}
		}
	};
	
}
