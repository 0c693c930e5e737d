/*
 * Robolectric tests for the address book, the nearby map of maintainers and shops, and favourites.
 * Helpers read list cells by building rows through the adapter and send synthetic touch drags to
 * the PullToRefreshLayout. They also read the layout's head and foot text to know when a refresh
 * or load-more has finished, and list the titles of the map's Marker overlays. Server answers
 * arrive asynchronously, so checks wait with Wait.until. back() re-runs onStart to act as a return
 * to a screen. The static picked addresses on RepairsActivity and UserInfoActivity are cleared
 * after each test so one test's pick does not reach the next.
 */
package com.example.lion;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.example.lion.entity.User;
import com.yz.view.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/**
	 * These are the two addresses the add-address map resolves: HOME at its starting centre, and
	 * HILL after drag(mv, 3300, 2900).
	 */
	private static final String HOME = "浙江省 温州市 瑞安市 万松路88号", HILL = "浙江省 温州市 瑞安市 隆山路32号";

	/** A drag on a view from (100, 300) by (dx, dy). */
	private static void drag(View v, float dx, float dy) {
		// The DOWN event is at (100, 300). Both MOVEs and the UP are at (100 + dx, 300 + dy), and
		// all events share time 0; for example, dx = 0 and dy = 200 ends at (100, 500).
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100 + (i > 0 ? dx : 0), 300 + (i > 0 ? dy : 0), 0));
		}
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.content_view);
	}

	private static int count(ListView l) {
		// The count is -1 before any adapter is set, so a wait for a count of 0 cannot pass before
		// the first answer arrives.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/**
	 * A null convertView makes the adapter build a new row each call, so values reflect the
	 * adapter's data at the time of the call.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private static String cell(ListView l, int i, int id) {
		return ((TextView) row(l, i).findViewById(id)).getText().toString();
	}

	private static boolean isDefault(ListView l, int i) {
		// A row counts as the default address when its isCheck image was created from
		// check_true_yuan.
		return shadowOf(((ImageView) row(l, i).findViewById(R.id.isCheck)).getDrawable()).getCreatedFromResId() == R.drawable.check_true_yuan;
	}

	/** Pulls the list down to refresh (again after each answer) until the condition holds. */
	private static void refreshUntil(final Activity a, final java.util.concurrent.Callable<Boolean> c) throws Exception {
		// The condition is tested first, and a refresh pull is sent only when it fails. Each retry
		// by Wait.until therefore sends one pull, and the condition is checked again after that
		// refresh had time to answer.
		Wait.until(() -> {
			if (c.call()) {
				return true;
			}
			pull(a, 200);
			return false;
		});
	}

	private static void refresh(final Activity a) throws Exception {
		// The head text 刷新成功 marks a completed refresh.
		refreshUntil(a, () -> "刷新成功".equals(bar(a, 1)));
	}

	/** The head (1) or foot (2) line of the pull-to-refresh layout. */
	private static String bar(Activity a, int i) {
		return ((TextView) ((PullToRefreshLayout) a.findViewById(R.id.refresh_view)).getChildAt(i)).getText().toString();
	}

	/** Scrolls the list to its top or end and pulls it down to refresh (200) or up to load more (-200). */
	private static void pull(Activity a, int dy) {
		ListView l = list(a);
		// The list is moved to its top or last row so the layout accepts the pull. Idling the main
		// looper applies the selection before the drag.
		l.setSelection(dy > 0 ? 0 : l.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(a.findViewById(R.id.refresh_view), 0, dy);
	}

	/** The screen comes back to the front: its onStart runs again. */
	private static void back(Activity a) {
		// Only onStart is called, with no onRestart or onResume. The waits after each back() show
		// that these screens reload their lists in onStart.
		new android.app.Instrumentation().callActivityOnStart(a);
	}

	private static void longPress(ListView l, int i, String option) {
		// The long-click listener is called directly. The option dialog's first entry must be the
		// expected action before it is chosen.
		l.getOnItemLongClickListener().onItemLongClick(l, null, i, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		assertEquals(option, menu.getAdapter().getItem(0));
		menu.performItemClick(null, 0, 0);
	}

	private static List<String> names(ListView l, int id) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < count(l); i++) {
			r.add(cell(l, i, id));
		}
		return r;
	}

	/**
	 * Only Marker overlays are collected, in overlay order. Other overlays on the map are skipped,
	 * so the count of overlays can be higher than this list.
	 */
	private static List<String> markers(BaiduMap map) {
		List<String> r = new ArrayList<String>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				r.add(((Marker) o).getTitle());
			}
		}
		return r;
	}

	private static RepairsActivity repairs(MainActivity main) throws Exception {
		final GridView menu = (GridView) main.findViewById(R.id.grid_view_menu);
		// The menu grid is filled asynchronously; item 0 opens RepairsActivity.
		Wait.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 3);
		menu.performItemClick(null, 0, 0);
		return App.next(main);
	}

	@After
	public void forgetPicks() {
		// Both fields are static, so a picked address would otherwise survive into the next test.
		RepairsActivity.address = null;
		UserInfoActivity.address = null;
	}

	@Test
	public void addressesAddPickSetDefaultLookEditDelete() throws Exception {
		MainActivity main = App.register();
		String nick = User.user.getNickName(), tel = User.user.getTelphone();
		RepairsActivity repairs = repairs(main);
		// In pick mode an empty address list opens AddressActivity on its own. back(pick) then
		// reloads the list as empty and must not open it a second time.
		App.click(repairs, R.id.LinearLayout_address);
		final AddressListActivity pick = App.next(repairs);
		final AddressActivity add = App.awaitNext(pick);
		back(pick);
		Wait.until(() -> count(list(pick)) == 0);
		assertNull(shadowOf(pick).getNextStartedActivity());
		// The add screen resolves HOME at its start centre, 27.7877, 120.6318. It fills the
		// contact and phone from the logged-in user.
		Wait.until(() -> HOME.equals(App.text(add, R.id.name)));
		MapView mv = (MapView) add.findViewById(R.id.bmapView);
		MapStatus s = mv.getMap().getMapStatus();
		assertEquals(27.7877, s.target.latitude, 1e-6);
		assertEquals(120.6318, s.target.longitude, 1e-6);
		assertEquals("添加地址", App.text(add, R.id.tv_title));
		assertEquals(nick, App.text(add, R.id.et_user));
		assertEquals(tel, App.text(add, R.id.et_tel));
		// Dragging the map moves its centre, and the new centre resolves to HILL. iv_back_my
		// returns to the start position, and a second drag resolves HILL again.
		drag(mv, 3300, 2900);
		Wait.until(() -> HILL.equals(App.text(add, R.id.name)));
		App.click(add, R.id.iv_back_my);
		Wait.until(() -> HOME.equals(App.text(add, R.id.name)));
		drag(mv, 3300, 2900);
		Wait.until(() -> HILL.equals(App.text(add, R.id.name)));
		// et_address takes the street part of the resolved name, without the province, city and
		// district.
		assertEquals("隆山路32号", App.text(add, R.id.et_address));
		// A contact of one space is refused as empty. A 10-digit phone is refused, and the
		// 11-digit one is accepted.
		App.type(add, R.id.et_user, " ");
		App.click(add, R.id.but_save);
		App.awaitToast("联系人不能为空");
		App.type(add, R.id.et_user, "李四");
		App.type(add, R.id.et_tel, "1391111222");
		App.click(add, R.id.but_save);
		App.awaitToast("电话格式不对");
		App.type(add, R.id.et_tel, "13911112222");
		App.click(add, R.id.but_save);
		Wait.until(add::isFinishing);
		back(pick);
		final ListView pl = list(pick);
		Wait.until(() -> count(pl) == 1);
		// The three cells are compared as one string so a failure shows all of them.
		assertEquals("[李四, 13911112222, " + HILL + "]", "[" + cell(pl, 0, R.id.user_name) + ", " + cell(pl, 0, R.id.tel) + ", " + cell(pl, 0, R.id.address_name) + "]");
		// The first saved address becomes the default.
		assertTrue(isDefault(pl, 0));
		// In pick mode, tapping a row finishes the list, and the repair screen shows the picked
		// address when it comes back.
		pl.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		back(repairs);
		assertEquals(HILL, App.text(repairs, R.id.tv_address));

		// Opened from the main menu, the same list is in manage mode: tapping a row edits it
		// instead of picking it.
		main.goAddress();
		final AddressListActivity manage = App.next(main);
		final ListView l = list(manage);
		Wait.until(() -> count(l) == 1);
		App.click(manage, R.id.iv_add);
		final AddressActivity add2 = App.next(manage);
		Wait.until(() -> HOME.equals(App.text(add2, R.id.name)));
		// Saving without changes stores HOME with the user's own name as contact. It is added as
		// row 1 and is not the default.
		App.click(add2, R.id.but_save);
		Wait.until(add2::isFinishing);
		back(manage);
		Wait.until(() -> count(l) == 2);
		assertEquals(HOME, cell(l, 1, R.id.address_name));
		assertEquals(nick, cell(l, 1, R.id.user_name));
		assertTrue(isDefault(l, 0) && !isDefault(l, 1));
		// Making row 1 the default moves it to the top. The refresh checks that the server keeps
		// that order.
		row(l, 1).findViewById(R.id.isCheck).performClick();
		Wait.until(() -> HOME.equals(cell(l, 0, R.id.address_name)) && isDefault(l, 0) && !isDefault(l, 1));
		refresh(manage);
		assertTrue(HOME.equals(cell(l, 0, R.id.address_name)) && isDefault(l, 0) && !isDefault(l, 1));

		// The look button opens a map centred on the stored coordinates of HILL, with its marker
		// at the centre.
		row(l, 1).findViewById(R.id.look_address).performClick();
		MapActivity map = App.next(manage);
		assertEquals(HILL, App.text(map, R.id.name));
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertEquals(27.8033, bm.getMapStatus().target.latitude, 1e-3);
		assertEquals(120.6118, bm.getMapStatus().target.longitude, 1e-3);
		assertEquals(bm.getMapStatus().target, ((Marker) bm.getOverlays().get(0)).getPosition());

		l.performItemClick(null, 1, 0);
		AddressActivity edit = App.next(manage);
		assertEquals("修改地址", App.text(edit, R.id.tv_title));
		// In edit mode tv_area holds the province, city and district with a trailing space, and
		// et_address holds the street.
		assertEquals("[浙江省 温州市 瑞安市 , 隆山路32号, 李四, 13911112222]", "[" + App.text(edit, R.id.tv_area) + ", "
				+ App.text(edit, R.id.et_address) + ", " + App.text(edit, R.id.et_user) + ", " + App.text(edit, R.id.et_tel) + "]");
		App.click(edit, R.id.tv_area);
		Wait.until(() -> HOME.equals(App.text(edit, R.id.name)));
		App.type(edit, R.id.et_user, "王五");
		// The space typed inside the street is not kept: the saved name is the area followed by
		// "隆山路33号".
		App.type(edit, R.id.et_address, "隆山路 33号");
		App.click(edit, R.id.but_save);
		Wait.until(edit::isFinishing);
		back(manage);
		Wait.until(() -> "王五".equals(cell(l, 1, R.id.user_name)));
		assertEquals("浙江省 温州市 瑞安市 隆山路33号", cell(l, 1, R.id.address_name));
		assertEquals(2, count(l));

		// Deleting leaves only HOME.
		longPress(l, 1, "删除地址");
		Wait.until(() -> count(l) == 1);
		assertEquals(HOME, cell(l, 0, R.id.address_name));
	}

	/** Adds an address for the member logged in now, straight to the server. */
	static void postAddress(String name) throws Exception {
		// The form body carries the current User.token and userId, fixed coordinates and contact
		// fields, and the URL-encoded name. User.user must be logged in before this is called.
		// Scanner with the \A delimiter reads the whole response, which must report "status":0.
		HttpURLConnection c = (HttpURLConnection) new URL(com.example.lion.http.HttpTool.URL + "/api/address/add").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("token=" + User.token + "&userId=" + User.user.getUserId() + "&lat=27.79&lon=120.63&contactTelphone=13900000000&contactName=A&name="
				+ URLEncoder.encode(name, "UTF-8")).getBytes("UTF-8"));
		out.close();
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":0"));
	}

	@Test
	public void addressListPagesByTen() throws Exception {
		MainActivity main = App.register();
		// Eleven addresses are one more than the first page of ten.
		for (int i = 1; i <= 11; i++) {
			postAddress("浙江省 温州市 瑞安市 " + i + "号");
		}
		main.goAddress();
		final AddressListActivity a = App.next(main);
		final ListView l = list(a);
		Wait.until(() -> count(l) == 10);
		pull(a, -200);
		Wait.until(() -> count(l) == 11);
		// The second load-more returns no new rows, yet its foot text still passes from 正在加载... to
		// 加载成功.
		pull(a, -200);
		assertEquals("正在加载...", bar(a, 2));
		Wait.until(() -> "加载成功".equals(bar(a, 2)));
		// Once a page came back empty, the next load-more shows 没有更多数据 at once.
		pull(a, -200);
		assertEquals("没有更多数据", bar(a, 2));
		// A refresh goes back to the first page of ten. Load-more then works again, and the
		// eleventh address is last, in the order it was added.
		refreshUntil(a, () -> count(l) == 10);
		pull(a, -200);
		Wait.until(() -> count(l) == 11);
		assertEquals("浙江省 温州市 瑞安市 11号", cell(l, 10, R.id.address_name));
	}

	@Test
	public void nearbyMapListTabsAndMaintainer() throws Exception {
		MainActivity main = App.login();
		// An activity destroyed before its data arrives must not add overlays later; idling runs
		// the pending main-looper tasks.
		NearbyrActivity gone = Robolectric.buildActivity(NearbyrActivity.class).create().destroy().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((MapView) gone.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
		main.findViewById(R.id.tv_nearbyr).performClick();
		final NearbyrActivity n = App.next(main);
		final ListView l = list(n);
		final BaiduMap map = ((MapView) n.findViewById(R.id.bmapView)).getMap();
		Wait.until(() -> count(l) == 3);
		// The map is centred on the user's position at zoom 16.
		assertEquals(27.7877, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(120.6318, map.getMapStatus().target.longitude, 1e-6);
		assertEquals(16f, map.getMapStatus().zoom, 0);
		// The list and the markers share one order, and there are five overlays for three markers.
		assertEquals("[王师傅, 陈师傅, 周师傅]", names(l, R.id.name).toString());
		assertEquals("[王师傅, 陈师傅, 周师傅]", markers(map).toString());
		assertEquals(5, map.getOverlays().size());
		List<String> d = names(l, R.id.distance);
		// Distances under a kilometre are whole metres with three digits, such as "450m"; longer
		// ones are kilometres with one decimal, such as "1.2km".
		assertTrue(d.toString(), d.get(0).matches("[1-9]\\d{2}m") && d.get(1).matches("1\\.\\dkm") && d.get(2).matches("\\d\\.\\dkm"));
		// Overlay 1 is the second marker, whose title matches the second list row; clicking it
		// opens an info window.
		Marker m = (Marker) map.getOverlays().get(1);
		map.clickMarker(m);
		assertNotNull(map.getInfoWindow());
		assertEquals("陈师傅", m.getTitle());

		// Switching tabs replaces both the list and the markers.
		App.click(n, R.id.ll_shop);
		Wait.until(() -> "[鹿城工程机械维修店, 瓯海挖机维修中心, 龙湾机械服务部]".equals(names(l, R.id.name).toString()));
		assertEquals(names(l, R.id.name), markers(map));
		App.click(n, R.id.ll_ptjob);
		Wait.until(() -> "[刘师傅, 赵师傅]".equals(names(l, R.id.name).toString()));
		assertEquals("[刘师傅, 赵师傅]", markers(map).toString());
		// Load-more and refresh on this tab keep the same two rows. The overlay count drops to 4,
		// so the earlier markers were removed.
		pull(n, -200);
		Wait.until(() -> "加载成功".equals(bar(n, 2)));
		refresh(n);
		assertEquals("[刘师傅, 赵师傅]", names(l, R.id.name).toString());
		assertEquals(4, map.getOverlays().size());

		l.performItemClick(null, 1, 0);
		MaintainerActivity p = App.next(n);
		// The detail screen masks the middle four digits of the phone and shows type,
		// certification, prestige, VIP level and address. The type icon is onlyone_ioc for this
		// row and shop_ioc for the shop row.
		assertEquals("[赵师傅, 137****0004, 兼职, 未认证, 85%, VIP1, 浙江省温州市瓯海区景山街道景山路8号]", show(p).toString());
		assertEquals(R.drawable.onlyone_ioc, shadowOf(((ImageView) p.findViewById(R.id.type_ioc)).getDrawable()).getCreatedFromResId());
		App.click(n, R.id.ll_shop);
		Wait.until(() -> count(l) == 3);
		l.performItemClick(null, 0, 0);
		p = App.next(n);
		assertEquals("[鹿城工程机械维修店, 137****0005, 店铺, 已认证, 97%, VIP4, 浙江省温州市鹿城区五马街道府前街5号]", show(p).toString());
		assertEquals(R.drawable.shop_ioc, shadowOf(((ImageView) p.findViewById(R.id.type_ioc)).getDrawable()).getCreatedFromResId());
	}

	private static List<String> show(Activity a) {
		List<String> r = new ArrayList<String>();
		// The seven fields are read in a fixed order so a whole screen can be compared as one
		// list.
		for (int id : new int[] { R.id.name, R.id.tel, R.id.type, R.id.certification, R.id.prestige_f, R.id.vip, R.id.adderss }) {
			r.add(App.text(a, id));
		}
		return r;
	}

	@Test
	public void collectSearchOpenRemoveAndPick() throws Exception {
		MainActivity main = App.register();
		main.findViewById(R.id.tv_nearbyr).performClick();
		final NearbyrActivity n = App.next(main);
		final ListView nl = list(n);
		Wait.until(() -> count(nl) == 3);
		nl.performItemClick(null, 0, 0);
		MaintainerActivity p = App.next(n);
		// Favouriting answers with 已收藏; a person and then a shop are saved.
		App.click(p, R.id.cell);
		App.awaitToast("已收藏");
		App.click(n, R.id.ll_shop);
		Wait.until(() -> "鹿城工程机械维修店".equals(cell(nl, 0, R.id.name)));
		nl.performItemClick(null, 0, 0);
		p = App.next(n);
		App.click(p, R.id.cell);
		App.awaitToast("已收藏");

		App.click(main, R.id.LinearLayout_collect);
		final CollectActivity c = App.next(main);
		final ListView l = list(c);
		Wait.until(() -> count(l) == 2);
		// The favourites list shows the most recent first; the type column reads 店铺 for shops and
		// 个人 for people.
		assertEquals("[鹿城工程机械维修店, 王师傅]", names(l, R.id.name).toString());
		assertEquals("[店铺, 个人]", names(l, R.id.type).toString());
		// Search filters at once with no server wait. It matches the type text as well as part of
		// a name.
		App.type(c, R.id.query, "店铺");
		assertEquals("[鹿城工程机械维修店]", names(list(c), R.id.name).toString());
		App.type(c, R.id.query, "王");
		assertEquals("[王师傅]", names(list(c), R.id.name).toString());
		list(c).performItemClick(null, 0, 0);
		assertEquals("王师傅", App.text(App.<Activity>next(c), R.id.name));
		// A refresh brings back both entries even though the search box still holds its last
		// query.
		pull(c, 200);
		Wait.until(() -> count(list(c)) == 2);
		// Row 1 is removed through the long-press menu. A later load-more finds no more rows.
		longPress(list(c), 1, "取消收藏");
		App.awaitToast("取消成功");
		Wait.until(() -> "[鹿城工程机械维修店]".equals(names(list(c), R.id.name).toString()));
		pull(c, -200);
		Wait.until(() -> "加载成功".equals(bar(c, 2)));
		assertEquals("[鹿城工程机械维修店]", names(list(c), R.id.name).toString());
	}
}
