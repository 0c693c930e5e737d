/*
 * Builds the home screen: a looping image carousel, a grid of menu shortcuts and an auto-scrolling
 * headline list, plus buttons that call back into the host MainActivity. init wires the buttons,
 * builds a one-placeholder carousel and a grid from the locally stored menu string, then fires two
 * GET requests whose responses come back through listener1, keyed by an int type. The prefetch
 * response (type 0) loads the user, unread count, menu order and slider images and rebuilds grid
 * and carousel; the public-message response (type 3) fills the headline list. A long press on a
 * removable grid item enters close mode, and closing an item rewrites the menu string, stores it
 * locally and posts it to the server (type 2).
 */
package com.example.lion.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ViewFactory;

import com.example.lion.LoginActivity;
import com.example.lion.MainActivity;
import com.example.lion.MessageActivity;
import com.example.lion.R;
import com.example.lion.SysApplication;
import com.example.lion.adapter.HeadlinesAdapter;
import com.example.lion.adapter.IndexMenuAdapter;
import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.ADInfo;
import com.example.lion.entity.Headlines;
import com.example.lion.entity.Messages;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.menu.IndexMenu;
import com.example.lion.menu.MenuManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndexFragment extends BaseFragment {
	private GridView grid_view_menu;
	private ListView lv_headlines;
	/**
	 * Shared with the grid adapter: setMenu empties and refills this same instance, so a notify on
	 * the existing adapter is enough to show the new items.
	 */
	private List<IndexMenu> listItems = new ArrayList<IndexMenu>();
	/**
	 * Replaced by each headline response; the row click listener reads it by position, so it must
	 * match what the adapter shows.
	 */
	private List<Headlines> h_listItems;
	/**
	 * Carousel pages, always two more than infos: a copy of the last page in front and a copy of
	 * the first page at the end.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private MainActivity context;
	private IndexMenuAdapter adapter;
	private HeadlinesAdapter h_adapter;
	private ImageView menu_but;
	private TextView tv_nearbyr;
	private CycleViewPager cycleViewPager;
	/**
	 * Starts empty, so the first carousel build falls back to a single entry with a null URL.
	 */
	private String[] imageUrls = new String[0];

	/**
	 * Non-null means the headline auto-scroll is running; initHeadlines checks this to avoid
	 * starting a second timer.
	 */
	Timer autoUpdate;

	/**
	 * Selected headline row, kept across list rebuilds and advanced by the timer.
	 */
	int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_index, null);
		context = (MainActivity) getActivity();
		grid_view_menu = (GridView) v.findViewById(R.id.grid_view_menu);
		lv_headlines = (ListView) v.findViewById(R.id.lv_headlines);
		menu_but = (ImageView) v.findViewById(R.id.menu_but);
		tv_nearbyr = (TextView) v.findViewById(R.id.tv_nearbyr);
		// Found through the activity's fragment manager, and it must be assigned before init,
		// because initADInfo calls it at once.
		cycleViewPager = (CycleViewPager) context.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// Runs after every view field is assigned, since the listeners and builders dereference
		// them.
		init();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer holds the list view; a new view starts a new one with the next headlines.
		if (autoUpdate != null) {
			autoUpdate.cancel();
			autoUpdate = null;
		}
	}

	public void init() {
		menu_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.toggleMenu();
			}
		});
		tv_nearbyr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.goNearby();
			}
		});
		initADInfo();
		initMenu();
		// The trailing int is the request type that listener1 switches on: 0 is the prefetch GET
		// and 3 the public-message GET; the two responses can arrive in either order.
		new HttpAsyncTask(listener1).execute(HttpTool.URL + "/api/home/prefetch", 0);
		new HttpAsyncTask(listener1).execute(HttpTool.URL + "/api/message/listForPublic", 3);
	}

	/**
	 * Turns data.list into Headlines; a JSONException stops parsing at the bad entry, but earlier
	 * entries are kept and still shown.
	 */
	private void initHeadlines(JSONObject data) {
		h_listItems = new ArrayList<Headlines>();
		try {
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject object = list.getJSONObject(i);
				Headlines newuser = Headlines.getMessages(object);
				h_listItems.add(newuser);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		h_adapter = new HeadlinesAdapter(context, h_listItems);
		lv_headlines.setAdapter(h_adapter);

		lv_headlines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Headlines headlines = h_listItems.get(position);
				Messages messages = new Messages();
				messages.setTitle(headlines.getTitle());
				messages.setContent(headlines.getContent());
				messages.setMessageTime(headlines.getPublicTime());
				messages.setImages(headlines.getImages());
				// MessageActivity reads this static field, so it has to be set before the activity
				// starts.
				MessageActivity.messages = messages;
				Intent intent = new Intent(context, MessageActivity.class);
				startActivity(intent);
			}
		});
		
		// The timer is created only once per view, even though each type 3 response rebuilds the list.
		// Every 3000 ms it moves the selection one row and wraps to 0 at the end. The first tick
		// runs at once and selects row 1. An empty list keeps index at 0.
		if(autoUpdate == null){		
			autoUpdate = new Timer();
			autoUpdate.schedule(new TimerTask() {
				@Override
				public void run() {			
					context.runOnUiThread(new Runnable(){
						public void run(){
							// With 3 rows the selection runs 1, 2, 0, 1 and so on; a row count
							// that shrank below index also wraps to 0.
							index++;					
							if(index >= lv_headlines.getCount()){					
								index = 0;							
							}
							lv_headlines.setLayoutAnimation(getAnimationController());
							((ListView)lv_headlines).setSelection(index);
						}
					});
				}
			}, 0, 3000);		
		}
	}
	
	/**
	 * Each row fades from transparent to opaque while sliding down from one own height above, both
	 * over 300 ms; the 0.5 delay starts each next row 150 ms after the previous one. A new
	 * controller is built on every timer tick.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration=300;
		AnimationSet set = new AnimationSet(true);  
		        
		Animation animation = new AlphaAnimation(0.0f, 1.0f);  
		animation.setDuration(duration);  
		set.addAnimation(animation);  
		          
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
		     0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		animation.setDuration(duration);  
		set.addAnimation(animation);  
		        
		LayoutAnimationController controller = new LayoutAnimationController(set,0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		
		return controller;  	        
		
	}
	
	/**
	 * Rebuilds infos from imageUrls and hands the carousel its pages. With 3 URLs, infos has 3
	 * entries and views 5: [copy of 2, 0, 1, 2, copy of 0], which lets the pager wrap at both
	 * ends.
	 */
	private void initADInfo() {
		// Removing a list's own elements from itself leaves it empty.
		infos.removeAll(infos);
		// 当imageUrls为1以下时
		if (imageUrls.length < 1) {
			ADInfo info = new ADInfo();
			info.setUrl(null);
			info.setContent("图片-->" + 0);
			infos.add(info);
		} else {
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setUrl(imageUrls[i]);
				info.setContent("图片-->" + i);
				infos.add(info);
			}
		}
		views.removeAll(views);
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageViewToAdInfo(context, infos.get(infos.size() - 1)));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageViewToAdInfo(context, infos.get(i)));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageViewToAdInfo(context, infos.get(0)));
		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, null);
		// 设置轮播
		cycleViewPager.setWheel(true);
		// 设置轮播时间为5000ms
		cycleViewPager.setTime(5000);
	}

	/**
	 * Expects the keys member, unReadCount, sort and sliderImgs; a missing key throws
	 * JSONException, and every step done before it keeps its effect.
	 */
	private void prefetch(JSONObject object) {
		try {
			JSONObject maintainer = object.getJSONObject("member");
			User.user = User.getUser(maintainer);
			// A member object that does not parse into a user sends the app back to login: it
			// clears the activity stack above login, finishes this activity and calls the
			// application exit.
			if (User.user == null) {
				context.showToast("网络异常");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				context.finish();
				SysApplication.getInstance().exit();
			} else {
				int unReadCount = object.getInt("unReadCount");
				MenuManage.message.setCount("" + unReadCount);
				context.initData();
				DbManage dbManageMember = new DbManage(context, null);
				// Caches the raw member JSON locally under the key userId followed by "member".
				dbManageMember.update(maintainer.get("userId") + "member", maintainer.toString());
				String sort = object.getString("sort");
				setMenu(sort);
				JSONArray sliderImgs = object.getJSONArray("sliderImgs");
				setADInfo(sliderImgs);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads the cached menu string under userId + "menu" when a user is loaded, otherwise under
	 * the plain key "menu".
	 */
	private void initMenu() {
		if (User.user != null) {
			DbManage dbManage = new DbManage(context, null);
			String menus = dbManage.get(User.user.getUserId()+"menu");
			setMenu(menus);
		} else {
			DbManage dbManage = new DbManage(context, null);
			String str = dbManage.get("menu");
			setMenu(str);
		}
	}

	private void setADInfo(JSONArray data) {
		// Each path is prefixed with HttpTool.ImagePath; an entry that fails to read stays null in
		// the array.
		imageUrls = new String[data.length()];
		for (int i = 0; i < data.length(); i++) {
			try {
				System.out.println("" + data.get(i));
				imageUrls[i] = HttpTool.ImagePath + data.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initADInfo();
	}

	/**
	 * Parses the string into MenuManage, then keeps only items that are default or marked as
	 * added; the grid listeners and the close callback are set again on every call.
	 */
	private void setMenu(String menu_str) {
		listItems.removeAll(listItems);
		MenuManage.setMenu(menu_str);
		for (int i = 0; i < MenuManage.getMenus().size(); i++) {
			IndexMenu indexMenu = MenuManage.getMenus().get(i);
			if (indexMenu.isIsdefault()) {
				listItems.add(indexMenu);
			} else if (indexMenu.isAdd()) { 
				listItems.add(indexMenu); 
			}
		}
		if (adapter == null) {
			adapter = new IndexMenuAdapter(context, listItems);
			grid_view_menu.setAdapter(adapter);
		} else {
			// Only reached after the first call, when the adapter already wraps listItems.
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}
		grid_view_menu.setOnItemClickListener(new ItemClickListener());
		grid_view_menu.setOnItemLongClickListener(new ItemLongClickListener());
		// Fired when the close control of an item is tapped in close mode: it leaves close mode in
		// MenuManage, then drops the item.
		adapter.setListener(new IndexMenuAdapter.Listener() {

			@Override
			public void close(IndexMenu indexMenu) {
				MenuManage.close();
				updataMenu(indexMenu);
			}
		});
	}

	/**
	 * Orders 4 to 10 map to MenuManage items that get unmarked as added; any other order changes
	 * nothing but still saves and re-sends the menu. Needs User.user to be non-null for the
	 * storage key.
	 */
	public void updataMenu(IndexMenu indexMenu) {
		switch (indexMenu.getOrder()) {
		case 4:
			MenuManage.userInfo.setAdd(false);
			break;
		case 5:
			MenuManage.myMachine.setAdd(false);
			break;
		case 6:
			MenuManage.faulty.setAdd(false);
			break;
		case 7:
			MenuManage.collect.setAdd(false);
			break;
		case 8:
			MenuManage.comment.setAdd(false);
			break;
		case 9:
			MenuManage.settings.setAdd(false);
			break;
		case 10:
			MenuManage.address.setAdd(false);
			break;
		default:
			break;
		}
		String menu_str = MenuManage.getMenuStr();
		setMenu(menu_str);
		DbManage dbManage = new DbManage(context, null);
		dbManage.update(User.user.getUserId()+"menu", menu_str);
		// Type 2 is the only POST; doInBackground sends the current menu string as value.
		new HttpAsyncTask(listener1).execute(HttpTool.URL + "/api/home/sortSet",
				2);
	}

	/**
	 * Shared by all four request types. A response with status 0 counts as success, and any other
	 * status shows the server message; unparseable JSON shows a generic failure toast.
	 */
	private HttpAsyncTask.Listener listener1 = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int type) {

		}

		@Override
		public void onPostExecute(String result, int type) {

			switch (type) {
			case 0:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						JSONObject data = object.getJSONObject("data");
						prefetch(data);
					} else {
						context.showToast("" + object.get("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			// Type 1 expects data as an array of image paths and sends it straight to setADInfo.
			case 1:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						JSONArray data = object.getJSONArray("data");
						setADInfo(data);
					} else {
						context.showToast("" + object.get("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			// A sort save returns nothing to apply, so only an error is reported.
			case 2:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status != 0) {
						context.showToast("" + object.get("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			case 3:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						JSONObject data = object.getJSONObject("data");
						initHeadlines(data);
					} else {
						context.showToast("" + object.get("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}

		// Type 0 reads userId from local storage because User.user is not yet loaded before
		// prefetch; type 3 adds no parameters.
		@Override
		public HttpParameter doInBackground(HttpParameter httpParameter,
				int type, Object... values) {
			switch (type) {
			case 0:
				httpParameter.add("token", User.token);
				DbManage dbManage = new DbManage(context, null);
				httpParameter.add("userId",
						dbManage.get("userId"));
				break;
			case 1:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				break;
			case 2:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				httpParameter.add("value", MenuManage.getMenuStr());
				break;
			}
			return httpParameter;
		}

		@Override
		public boolean isPost(int type) {
			// Any type not listed falls through to POST.
			boolean b = true;
			switch (type) {
			case 0:
				b = false;
				break;
			case 1:
				b = false;
				break;
			case 2:
				b = true;
				break;
			case 3:
				b = false;
				break;
			}
			return b;
		}

		@Override
		public void fail(int type) {
		}
	};

	/**
	 * While close mode is shown, a tap only rebuilds the grid from the current menu string instead
	 * of navigating; otherwise the item's order selects the screen.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (MenuManage.closeShow()) {
				String menu_str = MenuManage.getMenuStr();
				setMenu(menu_str);
			} else {
				// The position indexes listItems, which matches the grid because the adapter is
				// built on that same list.
				IndexMenu indexMenu = listItems.get(position);
				switch (indexMenu.getOrder()) {
				case 1:
					context.goRepairs();
					break;
				case 2:
					context.goMyOrder();
					break;
				case 3:
					context.goMessage();
					break;
				case 4:
					context.goUserInfo();
					break;
				case 5:
					context.goMyMachine();
					break;
				case 6:
					context.goFaulty();
					break;
				case 7:
					context.goCollect();
					break;
				case 8:
					context.goComment();
					break;
				case 9:
					context.goSettings();
					break;
				case 10:
					context.goAddress();
					break;
				case 12:
					context.goAdd();
					break;
				default:
					break;
				}
			}
		}

	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Orders 1, 2, 3 and 12 are fixed items: returning false leaves the long press
			// unconsumed and shows no close control.
			boolean b = true;
			IndexMenu indexMenu = listItems.get(position);
			if (indexMenu.getOrder() == 12 || indexMenu.getOrder() == 1 || indexMenu.getOrder() == 3
					|| indexMenu.getOrder() == 2) {
				b = false;
			} else {
				// Marks this item for close mode, then rebuilds the grid so its close control
				// appears.
				MenuManage.showClose(indexMenu);
				String menu_str = MenuManage.getMenuStr();
				setMenu(menu_str);
			}
			return b;
		}

	}
}
