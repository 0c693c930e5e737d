/*
 * Hosts the app's main screen: a side menu of account shortcuts and three bottom buttons that swap
 * fragments in one content container. onCreate sets up static image-loading options and a static
 * self reference, and looks up the views. initBottomMenu wires the bottom buttons, then initView
 * starts the managers, fills the header and shows the index fragment. Each bottom button stages
 * hiding all fragments on one transaction, recolours the buttons, then adds its fragment on first
 * use or shows the existing one; buy and sell act only when a user is logged in. onStart consumes
 * the static initType flag to refresh after returning.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.lion.entity.User;
import com.example.lion.fragment.BuyFragment;
import com.example.lion.fragment.IndexFragment;
import com.example.lion.fragment.SellFragment;
import com.example.lion.http.HttpTool;
import com.example.lion.manage.LionManage;
import com.example.lion.manage.ModelManage;
import com.example.lion.manage.PushSet;
import com.example.lion.menu.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

@SuppressLint("CommitTransaction")
public class MainActivity extends BaseActivity {

	/**
	 * One-shot refresh request read in onStart: 1 reloads the menu header from User.user, 2
	 * reinitialises the index fragment, and any other value does nothing.
	 */
	public static int initType = 0;

	/**
	 * Read only in onKeyDown; while true, any key press toggles the menu and is consumed before
	 * the back-press logic runs.
	 */
	private boolean mIsShow = false;

	private SlidingMenu mMenu;

	public WindowManager windowManager;
	public DisplayMetrics dm;

	private LinearLayout LinearLayout_user_info;
	private LinearLayout LinearLayout_my_machine;
	private LinearLayout LinearLayout_help;
	private LinearLayout LinearLayout_collect;
	private LinearLayout LinearLayout_settings;
	private LinearLayout LinearLayout_share;

	private TextView tv_nickName;
	private TextView tv_integral;
	private ImageView iv_logoName;

	private ImageView rad_index;
	private ImageView rad_buy;
	private ImageView rad_sell;
	public FragmentManager fragmentManager;
	private IndexFragment indexFragment;
	private BuyFragment buyFragment;
	private SellFragment sellFragment;

	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0.
	 */
	private long mkeyTime;

	public static int disPlayWidth;

	/**
	 * Set in onCreate; the static goLogin dereferences it, so it must not run before this activity
	 * has been created.
	 */
	public static MainActivity mainActivity;

	/**
	 * One shared loader for all screens; it is initialised in onCreate, and the options below
	 * choose placeholders per kind of image.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions options;
	public static DisplayImageOptions options_user,options_adinfo;
	public static DisplayImageOptions options_10;
	public static Bitmap defaultImageBitmap;
	public static Bitmap errorImageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with the application object, whose exit() is called on logout
		// and on the confirmed double back press.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		fragmentManager = getSupportFragmentManager();
		defaultImageBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.default_image);
		errorImageBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.default_image);
		// Must run before any displayImage call, including the avatar load that initData makes
		// through initView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// General images use the same placeholder while loading, for an empty URI and on failure,
		// and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// Same caching, but with the default head image, for avatars here and on the maintainer
		// screen.
		options_user = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image_default)
				.showImageForEmptyUri(R.drawable.head_image_default)
				.showImageOnFail(R.drawable.head_image_default).cacheInMemory(true)
				.cacheOnDisk(true).build();
		options_adinfo = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_image)
				.showImageForEmptyUri(R.drawable.banner_image)
				.showImageOnFail(R.drawable.banner_image).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Same as options, except the displayer rounds the corners with a radius of 10 pixels.
		options_10 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		// All views are looked up before initBottomMenu and initView, which attach listeners to
		// them and write into them.
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		LinearLayout_user_info = (LinearLayout) this.findViewById(R.id.LinearLayout_user_info);
		LinearLayout_my_machine=(LinearLayout)this.findViewById(R.id.LinearLayout_my_machine);
		LinearLayout_help=(LinearLayout)this.findViewById(R.id.LinearLayout_help);
		LinearLayout_collect=(LinearLayout)this.findViewById(R.id.LinearLayout_collect);
		LinearLayout_settings=(LinearLayout)this.findViewById(R.id.LinearLayout_settings);
		LinearLayout_share=(LinearLayout)this.findViewById(R.id.LinearLayout_share);

		tv_nickName=(TextView)this.findViewById(R.id.tv_nickName);
		tv_integral=(TextView)this.findViewById(R.id.tv_integral);
		iv_logoName=(ImageView)this.findViewById(R.id.iv_logoName);

		rad_index=(ImageView) this.findViewById(R.id.rad_index);
		rad_buy=(ImageView) this.findViewById(R.id.rad_buy);
		rad_sell=(ImageView) this.findViewById(R.id.rad_sell);

		initBottomMenu();
		initView();
	}
	/**
	 * 隐藏所有Fragment并重置底部按钮背景
	 *
	 */
	public void hideFragments(FragmentTransaction ft) {
		// Only stages hide operations on the caller's transaction; the caller then stages its own
		// add or show on the same transaction.
		hideFragment(ft, indexFragment);
		hideFragment(ft, buyFragment);
		hideFragment(ft, sellFragment);
		// Resetting all three buttons to the unselected colour lets each click handler then mark
		// only its own button.
		rad_index.setBackgroundColor(0xFF5CC8F7);
		rad_buy.setBackgroundColor(0xFF5CC8F7);
		rad_sell.setBackgroundColor(0xFF5CC8F7);
	}


	// 初始化快速导航菜单
	private void initBottomMenu() {


		// The index tab keeps the side menu swipeable; its fragment is created and added on first
		// use and only shown afterwards, so its state is kept.
		rad_index.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				mMenu.setScrollable(true);
				rad_index.setBackgroundColor(0XFFB1DD4A);
				if (indexFragment == null) {
					indexFragment = new IndexFragment();
					addFragment(ft, R.id.realtabcontent, indexFragment, false);
				} else {
					showFragment(ft, R.id.realtabcontent, indexFragment, false);
				}
			}
		});
		rad_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps are ignored when no user is logged in; while buy is shown, swiping the side
				// menu is disabled.
				if (User.user != null) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					hideFragments(ft);
					mMenu.setScrollable(false);
					rad_buy.setBackgroundColor(0XFFB1DD4A);
					if (buyFragment == null) {
						buyFragment = new BuyFragment();
						addFragment(ft, R.id.realtabcontent, buyFragment, false);
					} else {
						showFragment(ft, R.id.realtabcontent, buyFragment, false);
					}
				}
			}
		});
		rad_sell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same guard and menu lock as the buy button, for the sell fragment.
				if (User.user != null) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					hideFragments(ft);
					mMenu.setScrollable(false);
					rad_sell.setBackgroundColor(0XFFB1DD4A);
					if (sellFragment == null) {
						sellFragment = new SellFragment();
						addFragment(ft, R.id.realtabcontent, sellFragment, false);
					} else {
						showFragment(ft, R.id.realtabcontent, sellFragment, false);
					}
				}
			}
		});

	}




	/**
	 * Delegates to the sliding menu; onKeyDown calls it while mIsShow is set.
	 */
	public void toggleMenu() {
		mMenu.toggle();
	}

	private void initView() {
		// Both managers are initialised first; showShare later reads LionManage's share paths.
		ModelManage.init(getApplicationContext());
		LionManage.init();
		initData();
		indexFragment = new IndexFragment();
		
		// The index tab is the initial content, so indexFragment is non-null from here on, which
		// the initType 2 branch in onStart relies on.
		addFragment(fragmentManager.beginTransaction(), R.id.realtabcontent, indexFragment, false);
		// The header area and the avatar both open the user-info screen.
		LinearLayout_user_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goUserInfo();
			}
		});

		iv_logoName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goUserInfo();
			}
		});

		LinearLayout_my_machine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyMachine();
			}
		});
		LinearLayout_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSettings();
			}
		});
		LinearLayout_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHelp();
			}
		});
		LinearLayout_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goCollect();
			}
		});

		LinearLayout_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goShare();
			}
		});
	}

	public void initData() {
		// Does nothing when no user is logged in, which leaves the header fields as the layout
		// sets them.
		if ( User.user != null) {
			// Push tag registration is best effort: any exception is ignored so the header is
			// still filled.
			try{
				new PushSet().setTag(MainActivity.this, User.user.getUserId()) ;
				}catch(Exception e){
					
				}
			// The avatar URL is HttpTool.ImagePath followed by the user's logo path, loaded with
			// the avatar placeholder options.
			imageLoader.displayImage(HttpTool.ImagePath
	                + User.user.getLogoImg(), iv_logoName,options_user);
			tv_integral.setText(User.user.getIntegral() + "");
			tv_nickName.setText(User.user.getNickName());
		}
	}

	// 跳转到分享
	public void goShare() {
		showShare();
	}
	// 跳转到附近
	public void goNearby() {
		Intent intent = new Intent(this, NearbyrActivity.class);
		startActivity(intent);
	}
	// 跳转到维修记录
	public void goRepairs() {
		Intent intent = new Intent(this, RepairsActivity.class);
		startActivity(intent);
	}
	// 跳转到我的订单
	public void goMyOrder() {
		Intent intent = new Intent(this, OrderListActivity.class);
		startActivity(intent);
	}
	// 跳转到消息
	public void goMessage() {
		Intent intent = new Intent(this, MessageListActivity.class);
		startActivity(intent);
	}
	// 跳转到增值服务
	public void goAdd() {
		Intent intent = new Intent(this, AddFunctionActivity.class);
		startActivity(intent);
	}

	// 跳转到个人信息
	public void goUserInfo() {
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
	}

	// 跳转到我的设备
	public void goMyMachine() {

		// Sets the target's static tag to 0 before launching it; goCollect and goAddress follow
		// the same pattern.
		MyMachineActivity.tag=0;
		Intent intent = new Intent(this, MyMachineActivity.class);
		startActivity(intent);
	}
	// 跳转到帮助
	public void goHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
	
	//跳转到报修
	public void goFaulty() {
		Intent intent = new Intent(this, FaultyListActivity.class);
		startActivity(intent);
	}

	
	// 跳转到收藏
	public void goCollect() {
		CollectActivity.tag=0;
		Intent intent = new Intent(this, CollectActivity.class);
		startActivity(intent);
	}

	// 跳转到评论
	public void goComment() {
		Intent intent = new Intent(this, CommentListActivity.class);
		startActivity(intent);
	}
	
	// 跳转到设置
	public void goSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	// 跳转到地址
	public void goAddress() {
		AddressListActivity.tag=0;
		Intent intent = new Intent(this, AddressListActivity.class);
		startActivity(intent);
	}

	// 跳转到客服中心
	public void goService() {

	}

	/**
	 * Static, so it needs no instance, but it uses mainActivity from onCreate. CLEAR_TOP removes
	 * activities above an existing login screen, then every registered activity is exited and this
	 * one finished.
	 */
	public static void goLogin() {
		Intent intent = new Intent(mainActivity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainActivity.startActivity(intent);
		SysApplication.getInstance().exit();
		mainActivity.finish();
	}





	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While mIsShow is set, any key just toggles the menu and is consumed.
		if (mIsShow) {
			toggleMenu();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Double press to exit: a first press at t=10000 ms gives 10000 > 2000, so it stores
			// 10000 and shows the prompt. A press at 11500 gives 1500 and exits, while one at
			// 12500 gives 2500, prompts again and resets the time.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				showToast("再按一次退出程序");
			} else {
				SysApplication.getInstance().exit();
				this.finish();
			}
		} else {
			// Keys other than back get the default handling; every back press is consumed.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void onStart() {
        super.onStart();
		// onStart runs each time the activity becomes visible again, so this is where another
		// screen's requested refresh is applied.
		if(initType==1)
			{
				initData();
			}
		else if(initType==2)
		{
			indexFragment.init();
		}
		// Resetting the flag makes the refresh happen once, not on every later onStart.
		initType=0;

    }



	@SuppressLint("SdCardPath")
	private void showShare() {
		// The SDK is initialised before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("快来加入工程狮!注册送礼包");
		// The title link, the text, the URL, the comment and the site URL all use
		// LionManage.shareHtmlPath, set up in initView.
		oks.setTitleUrl(LionManage.shareHtmlPath);
		oks.setText("快来加入工程狮"+ LionManage.shareHtmlPath);
		oks.setImagePath("/data/data/com.dtBank.app.service/lib/libjnixcld.so");
		oks.setImageUrl(LionManage.shareHtmlImagePath);
		oks.setUrl(LionManage.shareHtmlPath);
		oks.setComment("快来加入工程狮"+ LionManage.shareHtmlPath);
		oks.setSite( getString(R.string.app_name));
		oks.setSiteUrl(LionManage.shareHtmlPath);
		oks.show(this);
	}


}
