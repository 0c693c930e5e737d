/*
 * Shows and edits the signed-in user's profile and, on a second tab, a paged list of comments
 * about that user. onCreate binds the views and calls init, which wires the click handlers, fills
 * the profile from the shared static User.user through initData, shows any cached comment page,
 * then fetches fresh member info and the first comment page. Every server call goes through one
 * HttpAsyncTask.Listener keyed by an int type: 0 member info, 1 avatar upload, 2 profile update, 3
 * first comment page, 4 next comment page. A successful upload or update refetches member info,
 * which goMain caches and redraws. Paging state lives in page and isEnd, and only goList changes
 * them.
 */
package com.example.lion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.lion.adapter.CommentListAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.dialog.ImageDialog;
import com.example.lion.entity.Address;
import com.example.lion.entity.Comment;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.manage.LionManage;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullToRefreshLayout.OnRefreshListener;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class UserInfoActivity extends BaseActivity 
{
	/**
	 * Static, and read by initData and onStart: when non-null, its city is shown in the address
	 * field instead of User.user's address.
	 */
	public static Address address;
	/**
	 * Static flag checked in onStart: a value of 1 triggers one member-info refetch (type 0),
	 * after which it is set back to 0.
	 */
	public static int tag = 0;
	
	private ImageView back;
	private TextView menu_info;
	private TextView menu_comment;
	private TextView ok;
	
	private ScrollView sv_info;
	private PullableListView listView;
	
	private LinearLayout LinearLayout_corporation;
	private LinearLayout LinearLayout_adderss;
	private LinearLayout LinearLayout_certification;
	
	private TextView tv_corporation_name;
	private TextView tv_score;
	private TextView tv_alipay;
	private TextView tv_vip;
	private TextView tv_adderss;
	private TextView tv_certification;
	private TextView tv_prestige_f;
	
	private RatingBar rb_prestige;
	private EditText et_user_name;
	
	private ImageView iv_logoName;
	
	private UserInfoActivity context;
	/**
	 * Created only when the avatar is tapped; onActivityResult forwards every result to it, so it
	 * relies on that tap having happened first.
	 */
	ImageDialog photo;
	
	private List<Comment> listItems;
	private CommentListAdapter commentListAdapter;
	
	private PullToRefreshLayout ptrl;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);
        context = this;
        back = (ImageView) findViewById(R.id.back);
        ok = (TextView) findViewById(R.id.ok);
        menu_info = (TextView) findViewById(R.id.menu_info);
        menu_comment = (TextView) findViewById(R.id.menu_comment);
        sv_info = (ScrollView) findViewById(R.id.sv_info);
        LinearLayout_corporation = (LinearLayout) findViewById(R.id.LinearLayout_corporation);
        LinearLayout_adderss = (LinearLayout) findViewById(R.id.LinearLayout_adderss);
        LinearLayout_certification = (LinearLayout) findViewById(R.id.LinearLayout_certification);
        tv_corporation_name = (TextView) findViewById(R.id.tv_corporation_name);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_vip = (TextView) findViewById(R.id.tv_vip);
        tv_adderss = (TextView) findViewById(R.id.tv_adderss);
        tv_certification = (TextView) findViewById(R.id.tv_certification);
        tv_prestige_f = (TextView) findViewById(R.id.tv_prestige_f);
        rb_prestige = (RatingBar) findViewById(R.id.rb_prestige);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        iv_logoName = (ImageView) findViewById(R.id.iv_logoName);
        
        // ptrl must be bound before init runs, because initData hides it so the screen starts on
        // the profile tab.
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());
        listView = (PullableListView)findViewById(R.id.content_view);
        init();
	}
	
	/**
	 * Set by MyListener on the first pull or load-more and null until then, so replies to the
	 * initial type 3 request from init have no refresh indicator to finish.
	 */
	public PullToRefreshLayout pullToRefreshLayout;
	
	/**
	 * Last comment page merged into listItems. Type 4 asks for page+1 and goList increments it on
	 * success, so from page 1 a load-more requests 2 and leaves page at 2.
	 */
	private int page = 1;
	/**
	 * Set when a reply's list is empty, after which onLoadMore sends nothing. Each first-page load
	 * clears it.
	 */
	boolean isEnd = false;
	
	private void init()
	{
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Profile save, type 2: the nickname and address are read from the views when
				// doInBackground builds the request.
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/member/update", 2);
			}
		});
		
		iv_logoName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The same userId_logoName.png name is used by the type 1 upload path under
				// LionManage.ImagePath.
				photo = new ImageDialog(context,User.user.getUserId()+"_logoName.png", new ImageDialog.Listener() 
				{
					@Override
					public void getImage(Bitmap photo)
					{
						iv_logoName.setImageBitmap(photo);
						// The bitmap is shown at once; the type 1 upload then sends the file, and
						// on success member info is refetched.
						new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/member/update",1);
					}
				});
			}
		});
		
		menu_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ptrl.setVisibility(View.GONE);
				sv_info.setVisibility(View.VISIBLE);
				// ok shows only on the info tab; INVISIBLE on the comment tab keeps its space in
				// the layout.
				ok.setVisibility(View.VISIBLE);
			}
		});
		
		menu_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ptrl.setVisibility(View.VISIBLE);
				sv_info.setVisibility(View.GONE);
				ok.setVisibility(View.INVISIBLE);
			}
		});
		
		LinearLayout_corporation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(UserInfoActivity.this, CorporationActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout_certification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(UserInfoActivity.this, CertificationActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout_adderss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Static field of AddressListActivity, assigned 2 before each launch from here.
				AddressListActivity.tag = 2;
				Intent intent = new Intent(UserInfoActivity.this, AddressListActivity.class);
				startActivity(intent);
			}
		});
		// If User.user is null, initData has already called goBack, and the check below stops the
		// rest of init.
		initData();
		
		if(User.user==null)
		{
			return;
		}
		listItems = new ArrayList<Comment>();
		DbManage db = new DbManage(context, null);
		// The key is the user id followed by commentList, the same key goList writes a non-empty
		// first page to.
		String data = db.get(User.user.getUserId()+"commentList");
		try 
		{
			// The cached page is treated as a first page (isAdd false), so the list can fill
			// before any network reply; if parsing fails, the list stays without items.
			goList(new JSONObject(data),false);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The two requests run one after another; the type 3 reply replaces the cached comments.
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/member/info", 0);
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/evaluation/listForMember", 3);
	}
	
	
	/**
	 * Copies User.user into the profile views and switches to the info tab. goMain runs it again
	 * whenever fresh member data arrives, which overwrites any unsaved text in the nickname field.
	 */
	private void initData()
	{
		if(User.user==null)
		{
			goBack();
			return;
		}
		ptrl.setVisibility(View.GONE);
		sv_info.setVisibility(View.VISIBLE);
		et_user_name.setText(User.user.getNickName());
		if(User.user.getCompany()!=null)
		{
			tv_corporation_name.setText(User.user.getCompany().getCompanyName());
		}
		else
		{
			tv_corporation_name.setText("");
		}
		tv_score.setText(User.user.getIntegral()+"");
		tv_vip.setText("VIP "+User.user.getLevel());
		tv_prestige_f.setText(User.user.getCredibility()+"%");
		if(address==null)
		{
			tv_adderss.setText(User.user.getAddress());
		}
		else
		{
			tv_adderss.setText(address.getCity());
		}
		
		tv_alipay.setText(User.user.getAlipayAccount());
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath + User.user.getLogoImg(), iv_logoName,MainActivity.options_user);
		// getIsAu of 0 shows the uncertified label; any other value shows the certified one.
		if(User.user.getIsAu()==0)
		{
			tv_certification.setText("未认证");
		}
		else
		{
			tv_certification.setText("已认证");
		}
		// The rating bar gets the same raw credibility value that the percent text shows.
		rb_prestige.setRating(User.user.getCredibility());
	}
	
	/********************************************************************************************
	 * 	
	 * 						handler 事件 处理
	 * 
	 *******************************************************************************************/
	
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener()
	{
		@Override
		public void onPreExecute(int type)
		{
		}

		// Each reply is parsed as JSON, and status 0 means success. Otherwise the server message
		// is toasted, and a reply that cannot be parsed toasts a generic failure.
		@Override
		public void onPostExecute(String result, int type)
		{
			JSONObject obj = null;
			switch (type)
			{
				case 0://查询
					try
					{
						obj = new JSONObject(result);
						JSONObject data = null;
						if (obj.getInt("status") == 0)
						{
							data  =obj.getJSONObject("data");
							// goMain caches the member object, applies it and redraws the profile.
							goMain(data);
						}
						else
						{
							showToast(obj.get("message") + "");
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 1://上传头像
					try
					{
						obj = new JSONObject(result);
						System.out.println(result);
						if (obj.getInt("status") == 0)
						{
							showToast("上传成功");
							// Refetches member info so User.user and the views pick up the
							// server's stored values after the upload.
							new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/member/info", 0);
						}
						else
						{
							showToast(obj.get("message") + "");
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 2://修改个人资料
					try
					{
						obj = new JSONObject(result);
						System.out.println(result);
						if (obj.getInt("status") == 0)
						{
							showToast("修改成功");
							new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/member/info", 0);
						}
						else
						{
							showToast(obj.get("message") + "");
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 3://评论列表
					try
					{
						obj = new JSONObject(result);
						JSONObject data = null;
						if (obj.getInt("status") == 0)
						{
							if(pullToRefreshLayout!=null)
							{
								// refreshFinish(0) marks success; the failure paths below pass 1.
								pullToRefreshLayout.refreshFinish(0);
							}
							data  =obj.getJSONObject("data");
							// isAdd false replaces the list and resets paging to page 1.
							goList(data,false);
						}
						else
						{
							if(pullToRefreshLayout!=null)
							{
								pullToRefreshLayout.refreshFinish(1);
							}
							showToast(obj.get("message") + "");
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
						if(pullToRefreshLayout!=null)
						{
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast("操作失败");
					}
					break;
				case 4://评论列表更多
					try
					{
						obj = new JSONObject(result);
						JSONObject data = null;
						if (obj.getInt("status") == 0)
						{
							if(pullToRefreshLayout!=null)
							{
								pullToRefreshLayout.loadmoreFinish(0);
							}
							data  =obj.getJSONObject("data");
							// isAdd true appends to the list and advances page.
							goList(data,true);
						}
						else
						{
							if(pullToRefreshLayout!=null)
							{
								pullToRefreshLayout.loadmoreFinish(1);
							}
							showToast(obj.get("message") + "");
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
						if(pullToRefreshLayout!=null)
						{
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast("操作失败");
					}
					break;
			}
		}

		// Runs before the request is sent and fills p for the given type. Every type sends the
		// token and userId, so User.user must be non-null.
		@Override
		public HttpParameter doInBackground(HttpParameter p,int type,Object ... args)
		{
			switch (type)
			{
				case 0://查询
				{
					p.add("token", User.token);//用户token
					p.add("userId", User.user.getUserId());//用户id
				}
				break;
				case 1://上传头像
				{
					// The avatar goes up as a file together with the stored nickname and address,
					// so those keep their saved values rather than what is typed on screen.
					p.addFile("file",LionManage.ImagePath+"/"+User.user.getUserId()+"_logoName.png");
					p.add("nickName", User.user.getNickName());//用户昵称
					p.add("address",User.user.getAddress());//收货地址
					p.add("token", User.token);//用户token
					p.add("userId", User.user.getUserId());//用户id
				}
				break;
				case 2://修改个人资料
				{
					// Values come from the screen at send time, not from User.user; the stored
					// avatar path is sent unchanged.
					p.add("nickName", et_user_name.getText().toString());//用户昵称
					p.add("address", tv_adderss.getText().toString());//收货地址
					p.add("token", User.token);//用户token
					p.add("userId", User.user.getUserId());//用户id
					p.add("logoImg", User.user.getLogoImg());//头像
				}
				break;
				case 3://评论列表
				{
					p.add("token", User.token);//用户token
					p.add("userId", User.user.getUserId());//用户id
					p.add("currentPage", "1");//当前页
				}
				break;
				case 4://评论列表更多
				{
					p.add("token", User.token);//用户token
					p.add("userId", User.user.getUserId());//用户id
					// Requests the page after the last one merged; page itself advances only in
					// goList, once that reply succeeds.
					p.add("currentPage", (page+1)+"");//当前页
				}
				break;
			}
			return p;
		}

		// Uploads and updates (1, 2) are POSTs and reads (0, 3, 4) are GETs; any other type falls
		// through to POST.
		@Override
		public boolean isPost(int type)
		{
			switch (type)
			{
				case 0://查询
					return false;
				case 1://上传头像
					return true;
				case 2://修改个人资料
					return true;
				case 3://评论列表
					return false;
				case 4://评论列表更多
					return false;
			}
			return true;
		}

		// Called when a request fails. Only the list types stop the pull-to-refresh indicator,
		// with state 1; the other types give no feedback here.
		@Override
		public void fail(int type)
		{
			switch (type)
			{
				case 3://评论列表
					if(pullToRefreshLayout!=null)
					{
						pullToRefreshLayout.refreshFinish(1);
					}
					break;
				case 4://评论列表更多
					if(pullToRefreshLayout!=null)
					{
						pullToRefreshLayout.loadmoreFinish(1);
					}
					break;
			}
		}
	};
	
	
	
	/********************************************************************************************
	 * 	
	 * 					列表  处理
	 * 
	 *******************************************************************************************/

    public void goList(JSONObject data, Boolean isAdd)
	{
		try
		{
			JSONArray list = data.getJSONArray("list");
			if(!isAdd)
			{
				// removeAll with the list itself empties it but keeps the same list object the
				// adapter was built with.
				listItems.removeAll(listItems);
			}
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject object = list.getJSONObject(i);
				Comment comment = Comment.getComment(object);
				listItems.add(comment);
			}
			if (isAdd)
			{
				page++;
			}
			else
			{
				isEnd = false;
				page = 1;
			}
			// An empty page, first or later, sets isEnd. A load-more that returns nothing still
			// increments page, but isEnd then stops further load-more until a first-page reload
			// resets both.
			if (list.length() == 0)
			{
				isEnd = true;
			}
			else if (!isAdd)
			{
				// Only non-empty first pages are cached, so a load-more leaves the cache alone.
				DbManage db = new DbManage(context, null);
				db.update(User.user.getUserId() + "commentList",data.toString());
			}
			// The adapter is built on the first call that parses; later calls only notify it after
			// listItems has changed.
			if (commentListAdapter == null)
			{
				commentListAdapter = new CommentListAdapter(context, listItems);
				listView.setAdapter(commentListAdapter);
			}
			else
			{
				commentListAdapter.notifyDataSetInvalidated();
				commentListAdapter.notifyDataSetChanged();
			}
			// The listener is re-created on every call and reads listItems by position at click
			// time.
			listView.setOnItemClickListener(new ItemClickListener());
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	class ItemClickListener implements OnItemClickListener 
	{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) 
		{
			// The tapped comment is passed through static fields of CommentDetailsActivity, and
			// orderId is set to null for this entry point.
			CommentDetailsActivity.comment = listItems.get(i);
			CommentDetailsActivity.orderId = null;
			Intent intent = new Intent(UserInfoActivity.this, CommentDetailsActivity.class);
			startActivity(intent);
		}
		
	}
	
	/********************************************************************************************
	 * 	
	 * 					下拉刷新事件
	 * 
	 *******************************************************************************************/
	
	
	class MyListener implements OnRefreshListener
	{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) 
		{
			// 下拉刷新操作
			UserInfoActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			// The layout is stored first so the type 3 reply or failure can finish this refresh.
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/evaluation/listForMember", 3);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
		{
			// 加载操作
			if (isEnd)
			{
				// Finishes the load-more with state 2, distinct from the 0 and 1 used for replies,
				// and sends no request.
				pullToRefreshLayout.loadmoreFinish(2);
			}
			else
			{
				UserInfoActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/evaluation/listForMember", 4);
			}
		}
	}
	
	/**
	 * Caches the member JSON under the user id followed by member. It replaces User.user only if
	 * User.getUser returns a user, then sets MainActivity.initType to 1 and redraws the profile.
	 */
	private void goMain(JSONObject member)
	{
		DbManage db = new DbManage(this, null);
		db.update(User.user.getUserId()+"member", member.toString());
		User user = User.getUser(member);
		if(user!=null)
		{
			User.user = user;
			MainActivity.initType = 1;
			initData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The result goes to the avatar dialog before the default handling.
		photo.onActivityResult(data, requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Reapplied on each start, so a change to the static address since the last visit is
		// shown.
		if(address==null)
		{
			tv_adderss.setText(User.user.getAddress());
		}
		else
		{
			tv_adderss.setText(address.getCity());
		}
		// Checked here so the refetch happens when the screen comes back into view, once for each
		// time tag is set to 1.
		if(tag==1)
		{
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/member/info", 0);
			tag=0;
		}
	}
	
}
