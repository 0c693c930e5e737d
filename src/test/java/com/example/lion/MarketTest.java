/*
 * Exercises the market tabs of the main screen: listing goods, opening their details, calling,
 * showing the map, and closing a member's own goods. tab finds the fragment's list, pull drives
 * the pull-to-refresh layout with touch events, and find locates a row by its name. An expired
 * login is simulated by swapping User.token, which is restored in finally so later steps keep a
 * working token. The sell test stops the main screen and restarts it so that the sell list
 * reloads.
 */
package com.example.lion;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.example.lion.dialog.BigImageDialog;
import com.example.lion.dialog.CallDialog;
import com.example.lion.entity.Goods;
import com.example.lion.entity.User;
import com.example.lion.fragment.BuyFragment;
import com.example.lion.fragment.SellFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/** Opens a tab and waits for its list (fragments of exactly class {@code c}: SellFragment may extend BuyFragment). */
	private static ListView tab(final MainActivity main, int button, final Class<?> c) throws Exception {
		App.click(main, button);
		final ListView[] l = new ListView[1];
		Wait.until(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Exact class equality is used, as the helper's comment explains. If several
				// fragments match, the last one seen wins.
				if (f != null && f.getClass() == c && f.getView() != null) {
					l[0] = (ListView) f.getView().findViewById(R.id.content_view);
				}
			}
			// The wait also needs at least one row, so callers never see a list that has not
			// loaded yet.
			return l[0] != null && l[0].getAdapter().getCount() > 0;
		});
		return l[0];
	}

	private static View at(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first row whose name matches, or -1. Every row is built anew through at.
	 */
	private static int find(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (name.equals(text(at(l, i), R.id.name))) {
				return i;
			}
		}
		return -1;
	}

	/** Scrolls the list to its top (dy > 0) or end, drags its PullToRefreshLayout by dy, returns its head or foot text. */
	private static TextView pull(ListView l, float dy) {
		// Moving to the first or last row puts the list at the edge the drag needs. Idling for 100
		// ms lets that selection settle before the touches.
		l.setSelection(dy > 0 ? 0 : l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup ptrl = (ViewGroup) l.getParent();
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 0, dy / 2, dy, dy };
		for (int i = 0; i < 4; i++) {
			// A drag is a down, two moves and an up at x 10, from y 300 to 300 + dy. Each event is
			// recycled once it has been dispatched.
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 10, 300 + ys[i], 0);
			ptrl.dispatchTouchEvent(e);
			e.recycle();
		}
		// Children 1 and 2 of the layout are its header and footer, the same indexes
		// refreshAndLoadMore uses.
		return (TextView) ptrl.getChildAt(dy > 0 ? 1 : 2);
	}

	@Test
	public void buyTabListsOpenGoodsAndDetailsCallAndMap() throws Exception {
		MainActivity main = App.login();
		final ListView list = tab(main, R.id.rad_buy, BuyFragment.class);
		final int n = list.getAdapter().getCount();
		// A record whose price is null yields no Goods.
		assertNull(Goods.getGoods(new JSONObject("{userId:1,productId:1,name:a,info:b,addTime:c,price:null}")));
		// 小松破碎锤 is closed, so the buy tab leaves it out, while the sell test below still finds it.
		assertEquals(-1, find(list, "小松破碎锤"));
		View r = at(list, find(list, "三一SY215C挖掘机"));
		assertEquals("个人", text(r, R.id.userType));
		int i = find(list, "挖掘机液压泵总成");
		r = at(list, i);
		assertEquals("商家 小松 PC200系列 PC210-10 12800.0元", text(r, R.id.userType) + " " + text(r, R.id.model) + " "
				+ text(r, R.id.price) + text(r, R.id.unit));
		assertTrue(text(r, R.id.addTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// Loading more at the end finds nothing new, and a refresh brings back the same rows, so
		// the count stays n both times.
		final TextView foot = pull(list, -200);
		Wait.until(() -> "没有更多数据".equals(foot.getText().toString()));
		assertEquals(n, list.getAdapter().getCount());
		final TextView head = pull(list, 200);
		Wait.until(() -> "刷新成功".equals(head.getText().toString()));
		assertEquals(n, list.getAdapter().getCount());
		String token = User.token;
		// The server rejects this token, the app asks to log in again, and the header shows 刷新失败
		// while the list keeps its rows.
		User.token = "expired";
		try {
			pull(list, 200);
			App.awaitToast("请重新登录");
		} finally {
			User.token = token;
		}
		assertEquals("刷新失败", head.getText().toString());
		assertEquals(n, list.getAdapter().getCount());

		// The details screen is started by the main activity, which hosts the fragment, so the
		// intent is taken from main.
		list.performItemClick(r, i, 0);
		GoodsDetailsActivity d = App.next(main);
		// Here the close control is hidden and the bottom menu shown. The sell test shows the
		// reverse for a member's own goods.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.close).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_menu).getVisibility());
		assertEquals("挖掘机液压泵总成 12800.0元 原厂拆机件，质保三个月 黄伟 13705770005", App.text(d, R.id.tv_name) + " "
				+ App.text(d, R.id.tv_price) + App.text(d, R.id.tv_unit) + " " + App.text(d, R.id.tv_describe) + " "
				+ App.text(d, R.id.tv_contactName) + " " + App.text(d, R.id.tv_contactTelphone));
		assertEquals(text(r, R.id.addTime), App.text(d, R.id.tv_datetime));
		// The picture carousel is a platform fragment, so it is found through getFragmentManager
		// rather than the support manager.
		CycleViewPager cycle = (CycleViewPager) d.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) cycle.getView().findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		App.click(d, R.id.iv_big_image);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof BigImageDialog && big.isShowing());
		assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_image)).getAdapter().getCount());
		App.click(d, R.id.iv_cel);
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CallDialog && call.isShowing());
		assertEquals("13705770005", text(call.getWindow().getDecorView(), R.id.tv_tel));
		call.findViewById(R.id.btn_call).performClick();
		// The dial intent is only checked, never opened. It must carry ACTION_DIAL and a tel URI
		// with the contact number.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13705770005", dial.getAction() + " " + dial.getData());

		App.click(d, R.id.ll_address);
		MapActivity map = App.next(d);
		assertEquals("浙江省 温州市 鹿城区 五马街道府前街5号", App.text(map, R.id.name));
		// The map is centred on the goods' coordinates, to within 1e-9.
		MapStatus status = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus();
		assertEquals(27.7868, status.target.latitude, 1e-9);
		assertEquals(120.6290, status.target.longitude, 1e-9);
	}

	@Test
	public void sellTabClosesOwnGoodsAndShowsTheLabel() throws Exception {
		MainActivity main = App.login();
		final ListView list = tab(main, R.id.rad_sell, SellFragment.class);
		// This closed item shows the close label in the sell tab. Its price reads 面议.
		int closed = find(list, "小松破碎锤");
		View r = at(list, closed);
		assertEquals(View.VISIBLE, r.findViewById(R.id.close).getVisibility());
		assertEquals("面议", text(r, R.id.price) + text(r, R.id.unit));
		int open = -1;
		// Keeps the last row whose close label is GONE, which is an item that is still open.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (at(list, i).findViewById(R.id.close).getVisibility() == View.GONE) {
				open = i;
			}
		}
		assertTrue("the demo member has no open goods", open >= 0);
		final String name = text(at(list, open), R.id.name);

		list.performItemClick(r, closed, 0);
		GoodsDetailsActivity d = App.next(main);
		assertEquals("面议", App.text(d, R.id.tv_price) + App.text(d, R.id.tv_unit));
		list.performItemClick(at(list, open), open, 0);
		d = App.next(main);
		assertEquals(name, App.text(d, R.id.tv_name));
		assertEquals(View.GONE, d.findViewById(R.id.bottom_menu).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.close).getVisibility());
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Stopping main here means that restarting and starting it later reloads the sell list.
		in.callActivityOnStop(main);
		String token = User.token;
		User.token = "expired";
		try {
			// With the rejected token, closing fails: the details screen stays open and
			// SellFragment.tag stays 0.
			App.click(d, R.id.close);
			App.awaitToast("请重新登录");
		} finally {
			User.token = token;
		}
		assertFalse(d.isFinishing());
		assertEquals(0, SellFragment.tag);
		App.click(d, R.id.close);
		App.awaitToast("已关闭");
		assertTrue(d.isFinishing());

		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		// Once main restarts, the wait ends when the reloaded row shows the close label. The
		// now-closed item has also left the buy tab.
		Wait.until(() -> at(list, find(list, name)).findViewById(R.id.close).getVisibility() == View.VISIBLE);
		assertEquals(0, SellFragment.tag);
		assertEquals(-1, find(tab(main, R.id.rad_buy, BuyFragment.class), name));
	}
}
