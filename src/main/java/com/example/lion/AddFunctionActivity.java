/*
 * Lets the user choose which non-default menu entries to show, using a grid built from
 * MenuManage's menu list. Toggling an entry flips its add flag on the same object. Tapping an item
 * opens the screen that matches its order number. Confirming copies each listed menu back into the
 * MenuManage field for its order and saves the menu string locally under the user's id. It then
 * posts the string to the server, sets MainActivity.initType to 2 and goes back.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.adapter.AddFunctionAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.menu.IndexMenu;
import com.example.lion.menu.MenuManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func 功能设置
 */
public class AddFunctionActivity extends BaseActivity{
	
	/**
	 * Kept so the anonymous listener below can call showToast on this activity.
	 */
	private AddFunctionActivity context;
	
	private GridView grid_view_menu;
	
	private List<IndexMenu> listItems;
	
	private ImageView back;

	private AddFunctionAdapter adapter;
	
	private TextView ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_funtion);
		context = this;
		grid_view_menu = (GridView) findViewById(R.id.grid_view_menu);
		back = (ImageView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);
		init();
	}
	
	private void init(){
		// Only entries whose isdefault flag is false are offered, so default entries never appear
		// in the grid.
		listItems = new ArrayList<IndexMenu>();
		for (int i = 0; i < MenuManage.getMenus().size(); i++) {
			IndexMenu menu = (IndexMenu) MenuManage.getMenus().get(i);
			if(!menu.isIsdefault()){
				listItems.add(menu);
			}
		}
		adapter = new AddFunctionAdapter(context, listItems);
		adapter.setListener(new com.example.lion.adapter.AddFunctionAdapter.Listener() {
			@Override
			public void OKClick(IndexMenu menu,int position) {
				if(menu.isAdd()){
					menu.setAdd(false);
				}else{
					menu.setAdd(true);
				}
				// The menu object is already at this position, so set leaves the list unchanged;
				// the notify calls make the grid redraw the flipped state.
				listItems.set(position, menu);
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
		});
		grid_view_menu.setAdapter(adapter);
		grid_view_menu.setOnItemClickListener(new ItemClickListener());
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	        	for (int i = 0; i < listItems.size(); i++) {
	        		IndexMenu menu = listItems.get(i);
	        		// Order numbers 4 to 11 map to fixed MenuManage fields; an entry with any
	        		// other order is not copied to a field.
	        		switch (menu.getOrder()) {
					case 4:
						MenuManage.userInfo = menu;
						break;
					case 5:
						MenuManage.myMachine = menu;
						break;
					case 6:
						MenuManage.faulty = menu;
						break;
					case 7:
						MenuManage.collect = menu;
						break;
					case 8:
						MenuManage.comment = menu;
						break;
					case 9:
						MenuManage.settings = menu;
						break;
					case 10:
						MenuManage.address = menu;
						break;
					case 11:
						MenuManage.service = menu;
						break;
					default:
						break;
					}
				}
	        	
	        	// Runs after the loop, so getMenuStr is read once the MenuManage fields are
	        	// reassigned; the local row's key is the user id with menu appended.
	        	new DbManage(AddFunctionActivity.this,null).update(User.user.getUserId()+"menu",MenuManage.getMenuStr());
	        	// goBack runs without waiting for this request; its reply only shows a toast, and
	        	// only on failure.
	        	new HttpAsyncTask(listener1).execute(HttpTool.URL+"/api/home/sortSet",0);
	        	
	        	// Set only on confirm; leaving with the back button does not change
	        	// MainActivity.initType.
	        	MainActivity.initType = 2;
				goBack();
			}
		});
		
	}

	private HttpAsyncTask.Listener listener1 = new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int id) {
			
		}
		
		@Override
		public void onPostExecute(String data, int id) {
			switch (id) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(data);
					// Success shows nothing; only a nonzero status or an unparsable reply shows a
					// toast.
					if (jsonObject.getInt("status") != 0) {
						context.showToast(jsonObject.get("message")+"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public HttpParameter doInBackground(HttpParameter parameters, int id,
				Object... args) {
			switch (id) {
			case 0:
				parameters.add("token", User.token);
				parameters.add("userId", User.user.getUserId());
				System.out.println("...................."+MenuManage.getMenuStr());
				// The menu string is read again here, when the request is built, and sent as value
				// together with the token and user id.
				parameters.add("value", MenuManage.getMenuStr());
				break;
			default:
				break;
			}
			return parameters;
		}
		
		@Override
		public boolean isPost(int id) {
			boolean isPost = true;
			switch (id) {
			case 0:
				// Both the id 0 branch and the default give true, so this request is always sent
				// as POST.
				isPost = true;
				break;
			default:
				break;
			}
			return isPost;
		}
		
		@Override
		public void fail(int id) {
			
		}
	};
	
	class ItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
        	IndexMenu menu = listItems.get(position);
        	// For orders 5, 7 and 10 a static tag on the target activity is set to 0 before it
        	// starts; order 11 and unknown orders open nothing.
        	switch (menu.getOrder()) {
    		case 4:
    			Intent intent0 = new Intent(AddFunctionActivity.this,UserInfoActivity.class);
    			startActivity(intent0);
    			break;
    		case 5:
    			MyMachineActivity.tag = 0;
    			Intent intent5= new Intent(AddFunctionActivity.this,MyMachineActivity.class);
    			startActivity(intent5);
    			break;
    		case 6:
    			Intent intent2 = new Intent(AddFunctionActivity.this,FaultyListActivity.class);
    			startActivity(intent2);
    			break;
    		case 7:
    			CollectActivity.tag = 0;
    			Intent intent4 = new Intent(AddFunctionActivity.this,CollectActivity.class);
    			startActivity(intent4);
    			break;
    		case 8:
    			Intent intent6 = new Intent(AddFunctionActivity.this,CommentListActivity.class);
    			startActivity(intent6);
    			break;
    		case 9:
    			Intent intent3 = new Intent(AddFunctionActivity.this,SettingsActivity.class);
    			startActivity(intent3);
    			break;
    		case 10:
    			AddressListActivity.tag = 0;
    			Intent intent9 = new Intent(AddFunctionActivity.this,AddressListActivity.class);
    			startActivity(intent9);
    			break;
    		default:
    			break;
    		}
        }

    }

}
