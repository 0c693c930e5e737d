/*
 * Robolectric tests of account and home flows: register, login, forgotten password, the home menu
 * grid, messages, share, help, settings with update download, and double back to exit. They talk
 * to a server over HTTP through the App helpers, use App.server to read captchas and change the
 * advertised version, and poll asynchronous results with Wait.until. The private helpers lay lists
 * out at a fixed size so rows exist, join grid names, name the next started activity, read the
 * server's stored menu sort, press back and synthesize a drag.
 */
package com.example.lion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.User;
import com.example.lion.http.HttpTool;
import com.example.lion.menu.MenuManage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses the form's button and waits for its step hint. */
	private static void step(Activity a, String text, String hint) throws Exception {
		// Text starting with abc or new, the prefixes these tests' passwords use, goes to the
		// password field; anything else goes to the plain text field.
		App.type(a, text.startsWith("abc") || text.startsWith("new") ? R.id.et_pass : R.id.et_text, text);
		App.click(a, R.id.but_button);
		Wait.until(() -> hint.equals(App.text(a, R.id.tv_hint)));
	}

	private static View row(AdapterView<?> list, int position) {
		// An exact 480x4000 measure and layout makes the adapter create rows for the short lists
		// used here, so getChildAt reaches them; the index is shifted by the first visible
		// position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String names(GridView grid) {
		String s = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Joins each cell's name with commas, e.g. "一键报修,我的订单".
			s += (i > 0 ? "," : "") + ((TextView) row(grid, i).findViewById(R.id.name)).getText();
		}
		return s;
	}

	private static String started(Activity a) {
		// The greedy regex strips everything up to the last dot, e.g.
		// com.example.lion.CollectActivity becomes CollectActivity.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** The sort string the server keeps for the logged-in member. */
	private static String serverSort() throws Exception {
		InputStream in = new URL(HttpTool.URL + "/api/home/prefetch?token=" + User.token + "&userId=" + User.user.getUserId()).openStream();
		// The \A delimiter reads the whole response in one token; data.sort is taken from the
		// JSON.
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("sort");
	}

	private static void back(Activity a) {
		// Asserts the key was consumed, so an unhandled back press fails the test.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	private static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at y 300, five moves of dy/5 each, then up at 300 + dy; e.g. dy 400 passes 380,
		// 460, 540, 620 and 700, so the first step passes the slop and the rest track the pull.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	@Test
	public void registerWithCodeAndCheckedPassword() throws Exception {
		String phone = App.newPhone();
		LoginActivity login = App.open(LoginActivity.class);
		App.click(login, R.id.register);
		ForgetOrRegister reg = App.next(login);
		assertEquals("注册", App.text(reg, R.id.title));
		// Seven digits fail the phone format check, so a toast appears and the form stays on the
		// phone step.
		App.type(reg, R.id.et_text, "1380000");
		App.click(reg, R.id.but_button);
		assertEquals("手机号码格式不对", toast());
		assertEquals("请输入手机号码", App.text(reg, R.id.tv_hint));
		step(reg, phone, "请输入验证码");
		// back moves from the captcha step to the phone step, and pressing the button again
		// resends the code.
		App.click(reg, R.id.back);
		assertEquals("请输入手机号码", App.text(reg, R.id.tv_hint));
		App.click(reg, R.id.but_button);
		App.awaitToast("已发送验证码");
		assertEquals("请输入验证码", App.text(reg, R.id.tv_hint));
		// A five-digit captcha is rejected before it reaches the server's check.
		App.type(reg, R.id.et_text, "12345");
		App.click(reg, R.id.but_button);
		assertEquals("验证码格式不对", toast());
		step(reg, App.server.captchaOf(phone), "请输入密码");
		// Six all-digit characters are still refused.
		App.type(reg, R.id.et_pass, "123456");
		App.click(reg, R.id.but_button);
		assertEquals("密码格式不对！不能为纯数字", toast());
		step(reg, "abc123", "请再次输入密码");
		// A mismatched confirmation keeps the form on the second-password step.
		App.type(reg, R.id.et_pass, "abc124");
		App.click(reg, R.id.but_button);
		assertEquals("密码不一致！重新输入", toast());
		assertEquals("请再次输入密码", App.text(reg, R.id.tv_hint));
		App.type(reg, R.id.et_pass, "abc123");
		App.click(reg, R.id.but_button);
		// Finishing registration logs in, opens the main screen and finishes both form screens.
		MainActivity main = App.awaitNext(reg);
		assertTrue(reg.isFinishing() && login.isFinishing());
		// The default nickname ends with the phone's last four digits, e.g. 13812345678 gives
		// 用户5678.
		String nick = "用户" + phone.substring(7);
		Wait.until(() -> nick.equals(App.text(main, R.id.tv_nickName)));
		assertEquals("0", App.text(main, R.id.tv_integral));
	}

	@Test
	public void loginFillsSideMenuAndIsRemembered() throws Exception {
		LoginActivity login = App.open(LoginActivity.class);
		// Ten digits fail the username format check with an immediate toast.
		App.type(login, R.id.username, "1380000000");
		App.type(login, R.id.password, "abc123");
		App.click(login, R.id.login_button);
		assertEquals("用户名格式不对!请输入手机号码", toast());
		App.type(login, R.id.username, "13800000000");
		App.type(login, R.id.password, "abc999");
		App.click(login, R.id.login_button);
		// A wrong password waits for the server's reply and opens nothing.
		App.awaitToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());

		MainActivity main = App.login();
		Wait.until(() -> "张先生".equals(App.text(main, R.id.tv_nickName)));
		assertEquals("320", App.text(main, R.id.tv_integral));
		ImageView logo = (ImageView) main.findViewById(R.id.iv_logoName);
		// Polls until the avatar has loaded as a 48px-wide bitmap.
		Wait.until(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 48);

		// A fresh login screen is prefilled with the last successful credentials.
		LoginActivity again = App.open(LoginActivity.class);
		assertEquals("13800000000", App.text(again, R.id.username));
		assertEquals("abc123", App.text(again, R.id.password));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String phone = App.newPhone();
		App.register(phone);
		LoginActivity login = App.open(LoginActivity.class);
		App.click(login, R.id.forget);
		ForgetOrRegister forget = App.next(login);
		assertEquals("忘记密码", App.text(forget, R.id.title));
		step(forget, phone, "请输入验证码");
		step(forget, App.server.captchaOf(phone), "请输入新密码");
		// The back key steps back one stage, from new password to captcha, so the captcha has to
		// be entered again.
		back(forget);
		assertEquals("请输入验证码", App.text(forget, R.id.tv_hint));
		step(forget, App.server.captchaOf(phone), "请输入新密码");
		step(forget, "new456", "请再次输入新密码");
		App.type(forget, R.id.et_pass, "new456");
		App.click(forget, R.id.but_button);
		// Saving returns to a login screen with a toast and finishes the form.
		LoginActivity back = App.awaitNext(forget);
		assertEquals("修改成功,请重新登录", toast());
		assertTrue(forget.isFinishing());
		// The old password now fails and the new one logs in.
		App.type(back, R.id.username, phone);
		App.type(back, R.id.password, "abc123");
		App.click(back, R.id.login_button);
		App.awaitToast("密码错误");
		App.login(phone, "new456");
		assertEquals(phone, User.user.getTelphone());
	}

	@Test
	public void homeShowsMenuSliderAndMovingHeadlines() throws Exception {
		MainActivity main = App.login();
		GridView grid = (GridView) main.findViewById(R.id.grid_view_menu);
		// Waits for both the profile and the seven default tiles.
		Wait.until(() -> "张先生".equals(App.text(main, R.id.tv_nickName)) && grid.getAdapter().getCount() == 7);
		assertEquals("一键报修,我的订单,消息公告,个人资料,我的机器,常见故障,更多", names(grid));
		View pager = main.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content).getView();
		assertEquals(5, ((ViewPager) pager.findViewById(R.id.viewPager)).getAdapter().getCount());
		// The pager adapter reports five pages while three indicator dots are drawn.
		assertEquals(3, ((LinearLayout) pager.findViewById(R.id.layout_viewpager_indicator)).getChildCount());

		ListView headlines = (ListView) main.findViewById(R.id.lv_headlines);
		// The headline list advances by itself; the next step must come more than two seconds
		// after the first.
		Wait.until(() -> headlines.getAdapter() != null && headlines.getFirstVisiblePosition() == 1);
		long start = System.currentTimeMillis();
		Wait.until(() -> headlines.getFirstVisiblePosition() == 2);
		assertTrue(System.currentTimeMillis() - start > 2000);
		assertEquals(3, headlines.getAdapter().getCount());
		headlines.performItemClick(row(headlines, 0), 0, 0);
		MessageActivity msg = App.next(main);
		assertEquals("夏季设备保养提醒", App.text(msg, R.id.title));
		assertTrue(App.text(msg, R.id.content).length() > 0);

		// A second main screen is set up and destroyed; after 3.1 s and idling the main looper,
		// its headline list must still hold the same layout animation, so no step ran after
		// destroy.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		ListView lv = (ListView) closed.get().findViewById(R.id.lv_headlines);
		Wait.until(() -> lv.getLayoutAnimation() != null);
		closed.pause().stop().destroy();
		Object shown = lv.getLayoutAnimation();
		Thread.sleep(3100);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, lv.getLayoutAnimation());
	}

	@Test
	public void menuTilesOpenTheirScreensAndCanBeChosenAndRemoved() throws Exception {
		MainActivity main = App.register();
		String userId = User.user.getUserId();
		GridView grid = (GridView) main.findViewById(R.id.grid_view_menu);
		// The last tile opens the add-function screen.
		grid.performItemClick(row(grid, grid.getAdapter().getCount() - 1), grid.getAdapter().getCount() - 1, 0);
		AddFunctionActivity add = App.next(main);
		GridView options = (GridView) add.findViewById(R.id.grid_view_menu);
		assertEquals(7, options.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			// Leaves every option added except row 3: for i other than 3 the toggle is clicked
			// when menu i + 3 is not added, and for row 3 when it is.
			if (i == 3 ^ !MenuManage.getMenus().get(i + 3).isAdd()) {
				row(options, i).findViewById(R.id.isAdd).performClick();
			}
		}
		// Tapping the tile itself, not its toggle, opens that screen without saving.
		options.performItemClick(row(options, 3), 3, 0);
		assertEquals("CollectActivity", started(add));
		App.click(add, R.id.ok);
		assertTrue(add.isFinishing());
		// OK stores the sort locally under userId + "menu"; the server copy is checked after the
		// reload below.
		assertEquals("4,5,6,8,9,10", new DbManage(main, null).get(userId + "menu"));
		User member = User.user;
		main.onStart();
		// onStart reloads the member, seen as User.user becoming a new object.
		Wait.until(() -> User.user != member);
		assertEquals("4,5,6,8,9,10", serverSort());
		// The grid now lists ten tiles, matching the ten screens each tile must open in order
		// below.
		assertEquals("一键报修,我的订单,消息公告,个人资料,我的机器,常见故障,评论,设置,地址信息,更多", names(grid));
		String[] screens = { "RepairsActivity", "OrderListActivity", "MessageListActivity", "UserInfoActivity", "MyMachineActivity",
				"FaultyListActivity", "CommentListActivity", "SettingsActivity", "AddressListActivity", "AddFunctionActivity" };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(row(grid, i), i, 0);
			assertEquals(screens[i], started(main));
		}

		// A long press on the first tile is refused and shows no close mark, while the fifth tile
		// gets one.
		assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 0), 0, 0));
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.close).getVisibility());
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 4), 4, 0));
		assertEquals(View.VISIBLE, row(grid, 4).findViewById(R.id.close).getVisibility());
		// While the close mark shows, a tap only hides it and starts nothing.
		grid.performItemClick(row(grid, 4), 4, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, row(grid, 4).findViewById(R.id.close).getVisibility());
		grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, 4), 4, 0);
		// Removing the fifth tile drops 5 from the sort both locally and, after polling, on the
		// server.
		row(grid, 4).findViewById(R.id.close).performClick();
		assertEquals("一键报修,我的订单,消息公告,个人资料,常见故障,评论,设置,地址信息,更多", names(grid));
		assertEquals("4,6,8,9,10", new DbManage(main, null).get(userId + "menu"));
		Wait.until(() -> "4,6,8,9,10".equals(serverSort()));
	}

	@Test
	public void messagesListRefreshLoadMoreAndOpen() throws Exception {
		MainActivity main = App.login();
		GridView grid = (GridView) main.findViewById(R.id.grid_view_menu);
		Wait.until(() -> "张先生".equals(App.text(main, R.id.tv_nickName)));
		// The unread count drives the badge on the third tile: hidden at 0, otherwise showing the
		// number.
		String unread = MenuManage.message.getCount();
		TextView badge = (TextView) row(grid, 2).findViewById(R.id.count);
		assertEquals("0".equals(unread) ? View.GONE : View.VISIBLE, badge.getVisibility());
		if (!"0".equals(unread)) {
			assertEquals(unread, badge.getText().toString());
		}
		grid.performItemClick(row(grid, 2), 2, 0);
		MessageListActivity list = App.next(main);
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		Wait.until(() -> lv.getAdapter().getCount() == 4);
		int shown = 0;
		// Counts unread dots over the four rows and expects the total to match the badge.
		for (int i = 0; i < 4; i++) {
			shown += row(lv, i).findViewById(R.id.unread).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(unread, shown + "");
		assertEquals("订单已接单", ((TextView) row(lv, 0).findViewById(R.id.title)).getText().toString());
		View refresh = list.findViewById(R.id.refresh_view);
		// A 400px downward drag refreshes; child 1 of the layout is the header bar.
		pull(refresh, 400);
		Wait.until(() -> ((TextView) ((ViewGroup) refresh).getChildAt(1)).getText().equals("刷新成功"));
		// After refreshing, the first row shows as read.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.unread).getVisibility());
		// An upward drag loads more; child 2 is the footer, which reports no more data while the
		// count stays at 4.
		pull(refresh, -400);
		Wait.until(() -> ((TextView) ((ViewGroup) refresh).getChildAt(2)).getText().equals("没有更多数据"));
		assertEquals(4, lv.getAdapter().getCount());
		lv.performItemClick(row(lv, 1), 1, 1);
		MessageActivity msg = App.next(list);
		assertEquals("订单待支付", App.text(msg, R.id.title));
		assertEquals("2024-06-06 16:30", App.text(msg, R.id.time));

		// Back on the main screen, onStart re-reads the unread count, now 0, which hides the
		// badge.
		main.onStart();
		Wait.until(() -> "0".equals(MenuManage.message.getCount()));
		assertEquals(View.GONE, row(grid, 2).findViewById(R.id.count).getVisibility());
	}

	@Test
	public void shareOpensChooserWithInvitation() throws Exception {
		MainActivity main = App.login();
		App.click(main, R.id.LinearLayout_share);
		// Sharing goes through a chooser wrapping an ACTION_SEND whose text starts with the share
		// page URL.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("快来加入工程狮!注册送礼包", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("快来加入工程狮" + HttpTool.HTTPURL + "fx.html"));
	}

	@Test
	public void helpTopicsOpenTheirPages() throws Exception {
		MainActivity main = App.login();
		App.click(main, R.id.LinearLayout_help);
		HelpActivity help = App.next(main);
		ListView lv = (ListView) help.findViewById(R.id.lv_help);
		String[] titles = { "如何一键报修", "如何查看订单状态", "如何添加功能按钮", "如何删除功能按钮", "如何实名验证", "如何添加地址" };
		String[] pages = { "yjbx", "ckdd", "tjgn", "scgn", "smyz", "tjdz" };
		assertEquals(6, lv.getAdapter().getCount());
		// Each of the six topics opens a web page at HTTPURL plus its page name and .html, titled
		// like the row.
		for (int i = 0; i < 6; i++) {
			assertEquals(titles[i], ((TextView) row(lv, i).findViewById(R.id.title)).getText().toString());
			lv.performItemClick(row(lv, i), i, 0);
			HttpWordActivity page = App.next(help);
			assertEquals(titles[i], App.text(page, R.id.title));
			assertEquals(HttpTool.HTTPURL + pages[i] + ".html", shadowOf((WebView) page.findViewById(R.id.wv_http_word)).getLastLoadedUrl());
		}
	}

	/**
	 * Clicks a control, expects the web page screen, and checks its title and loaded URL.
	 */
	private static void link(Activity from, int id, String title, String url) throws Exception {
		App.click(from, id);
		HttpWordActivity page = App.next(from);
		assertEquals(title, App.text(page, R.id.title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_http_word)).getLastLoadedUrl());
	}

	@Test
	public void settingsAboutUpdateLawAndLogout() throws Exception {
		MainActivity main = App.login();
		App.click(main, R.id.LinearLayout_settings);
		SettingsActivity settings = App.next(main);
		App.click(settings, R.id.about);
		AboutUsActivity about = App.next(settings);
		assertEquals("工程狮", App.text(about, R.id.app_name));
		assertTrue(App.text(about, R.id.introduction).contains("一键报修"));
		assertEquals("V1.0", App.text(about, R.id.version));
		// With the server on version 1.0 the check only reports the current version; after
		// switching to 1.1 it offers an update dialog.
		App.click(about, R.id.check_version);
		App.awaitToast("您已是最新版本 V1.0");
		App.server.setVersion("1.1");
		// finally restores version 1.0 on the server even if this part fails, so later tests are
		// not offered an update.
		try {
			App.click(about, R.id.check_version);
			Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("检测到有新版本 1.1,是否更新？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
			dialog.findViewById(R.id.btn_ok).performClick();
		} finally {
			App.server.setVersion("1.0");
		}
		// A one-element array lets the polling lambda keep the intent it found.
		Intent[] install = new Intent[1];
		Wait.until(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("content://com.example.lion.fileprovider/apk/lion-user.apk", install[0].getData().toString());
		// The cached download must have the same length as the served package file.
		assertEquals(new File("stubs/data/lion-user.apk").length(), new File(about.getCacheDir(), "lion-user.apk").length());
		link(about, R.id.tv_service_terms, "服务条款", HttpTool.HTTPURL + "fwtk.html");
		link(about, R.id.tv_law, "法律声明", HttpTool.HTTPURL + "flsm.html");
		link(about, R.id.tv_web, "官方网站", HttpTool.HTTPURL);

		// Law and logout are driven on the settings screen that is still open behind the about
		// screens.
		App.click(settings, R.id.law);
		LawActivity law = App.next(settings);
		assertTrue(shadowOf((WebView) law.findViewById(R.id.wv_law_terms)).getLastLoadedUrl().startsWith(HttpTool.IP + "/gcs/views/template"));
		App.click(settings, R.id.logout);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Logout opens login from main and finishes both main and settings.
		assertTrue(main.isFinishing() && settings.isFinishing());
	}

	@Test
	public void backTwiceClosesLoginAndMain() throws Exception {
		LoginActivity login = App.open(LoginActivity.class);
		// The first back press only toasts; the second one closes the screen.
		back(login);
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());
		back(login);
		assertTrue(login.isFinishing());
		MainActivity main = App.login();
		// Clears the login screen's toast so the next check reads a fresh one from main.
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}
}
