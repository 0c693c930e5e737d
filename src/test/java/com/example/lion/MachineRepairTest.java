/*
 * Drives the machine, fault-list and repair screens end to end through the App helpers, against
 * the replacement server. Data passes between screens through static fields
 * (MachineActivity.machine, OrderIngActivity.order, RepairsActivity.address), which the tests read
 * after tapping rows. A screen that has been covered is refreshed by calling its onStart. Every
 * test first gets a logged-in member from App.register or App.login. The package-visible helpers
 * (grid, order, open, pickMachine, pickAddress, resume, row, refreshAndLoadMore) chain these
 * steps, and when the member has no machine or address they add one on first use.
 */
package com.example.lion;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lion.dialog.BigImageDialog;
import com.example.lion.dialog.ChoiceDialogUrl;
import com.example.lion.dialog.MenuDialog;
import com.example.lion.http.HttpTool;
import com.example.lion.logic.ImgFileListActivity;
import com.example.lion.logic.ImgsActivity;
import com.example.lion.manage.ModelManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MachineRepairTest {

	@Test
	public void addMachineThenListSearchEditAndDeleteIt() throws Exception {
		// A freshly registered member has no machines, which is why the list must show 0 rows
		// before anything is added.
		MainActivity main = App.register();
		App.click(main, R.id.LinearLayout_my_machine);
		MyMachineActivity list = App.next(main);
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		// The adapter is set only once the first load returns, so rows are not counted before
		// that.
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getCount());
		App.click(list, R.id.iv_add);
		MachineActivity m = App.next(list);
		assertEquals("新增机器", App.text(m, R.id.title));
		// Each save with a field missing is refused with a toast. Fields are checked in this
		// order: machine code, model, outgoing code, date, image.
		refused(m, "机号不能为空");
		App.type(m, R.id.et_machineCode, "SY-7001");
		refused(m, "机型不能为空");
		model(m);
		assertEquals("卡特彼勒 320系列 320D", App.text(m, R.id.et_model));
		refused(m, "出厂编号不能为空");
		App.type(m, R.id.et_outCode, "OUT-1");
		refused(m, "出厂日期不能为空");
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, so this is tomorrow's date. It is refused with a toast, and
		// the date field stays empty.
		date(m, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1);
		assertEquals("日期不能超过今天", ShadowToast.getTextOfLatestToast());
		assertEquals("", App.text(m, R.id.et_outDate));
		// Month 4 is zero-based, so the field shows 2020-5-6.
		date(m, 2020, 4, 6);
		assertEquals("2020-5-6", App.text(m, R.id.et_outDate));
		refused(m, "请上传图片");
		image(m);
		App.click(m, R.id.images);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BigImageDialog && ShadowDialog.getLatestDialog().isShowing());
		App.click(m, R.id.tv_add);
		App.awaitToast("添加成功");
		assertTrue(m.isFinishing());

		// Calling onStart on the list reloads it, which is why it then reaches one row.
		resume(list);
		Wait.until(() -> lv.getCount() == 1);
		assertEquals("SY-7001", row(lv, 0, R.id.machineCode));
		assertEquals("卡特彼勒 320系列 320D", row(lv, 0, R.id.model));
		// Each pair is a query and the row count it should leave. Typing alone filters the list,
		// with no button press. An empty query shows everything, and 小松 matches nothing. The query
		// text is also the assertion message.
		String[][] searches = { { "320D", "1" }, { "7001", "1" }, { "", "1" }, { "小松", "0" } };
		for (String[] s : searches) {
			App.type(list, R.id.query, s[0]);
			assertEquals(s[0], Integer.parseInt(s[1]), lv.getAdapter().getCount());
		}
		refreshAndLoadMore(list);
		assertEquals(1, lv.getCount());

		// Tapping a row stores that machine in MachineActivity.machine and starts the details
		// screen.
		lv.performItemClick(null, 0, 0);
		m = App.next(list);
		String img = MachineActivity.machine.getMachineImgs();
		assertTrue(img, img.startsWith("up") && img.endsWith(".png"));
		assertEquals("机器详情", App.text(m, R.id.title));
		assertEquals("2020-5-6", App.text(m, R.id.et_outDate));
		App.type(m, R.id.et_outCode, "OUT-2");
		App.click(m, R.id.tv_add);
		App.awaitToast("已更新");
		resume(list);
		// The tap is repeated until the reload has delivered the edited row. Each tap replaces
		// MachineActivity.machine with that row's current data.
		Wait.until(() -> {
			lv.performItemClick(null, 0, 0);
			return "OUT-2".equals(MachineActivity.machine.getOutCode());
		});
		// The image name is unchanged, so editing the outgoing code keeps the uploaded image.
		assertEquals(img, MachineActivity.machine.getMachineImgs());

		// A long press opens a MenuDialog. Its first item deletes the machine, and the list then
		// empties.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.lv_list);
		assertEquals("删除机器", items.getAdapter().getItem(0));
		items.performItemClick(null, 0, 0);
		App.awaitToast("已删除");
		Wait.until(() -> lv.getCount() == 0);
	}

	@Test
	public void faultListFiltersAndOpensEachFaultPage() throws Exception {
		MainActivity main = App.login();
		main.goFaulty();
		FaultyListActivity faults = App.next(main);
		ListView lv = (ListView) faults.findViewById(R.id.content_view);
		// The fault list only counts once the server's six fault types have loaded. Filtering by
		// 液压 leaves a single row.
		Wait.until(() -> lv.getAdapter() != null && lv.getCount() == 6);
		App.type(faults, R.id.query, "液压");
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		HttpWordActivity page = App.next(faults);
		assertEquals("液压系统无力", App.text(page, R.id.title));
		// The page loads the failure view from the server's base URL, keyed by the fault's id.
		assertEquals(HttpTool.URL + "/views/failure?failureId=2",
				shadowOf((WebView) page.findViewById(R.id.wv_http_word)).getLastLoadedUrl());
		App.type(faults, R.id.query, "");
		assertEquals(6, lv.getCount());
	}

	@Test
	public void repairRequestWithMachineMaintainerFaultAndAddressIsListedAsWaiting() throws Exception {
		// A fresh member starts with no favourite maintainers, so the favourites list below holds
		// exactly the one added here.
		MainActivity main = App.register();
		App.click(main, R.id.tv_nearbyr);
		NearbyrActivity near = App.next(main);
		ListView nl = (ListView) near.findViewById(R.id.content_view);
		Wait.until(() -> nl.getAdapter() != null && nl.getCount() > 0);
		nl.performItemClick(null, 0, 0);
		MaintainerActivity worker = App.next(near);
		String name = App.text(worker, R.id.name);
		// Tapping cell favourites the maintainer, and the 已收藏 toast confirms it.
		App.click(worker, R.id.cell);
		App.awaitToast("已收藏");

		// The static address is cleared, because an earlier test may have left one set. The submit
		// button checks the machine first and the address second.
		RepairsActivity.address = null;
		RepairsActivity r = grid(main, 0);
		App.click(r, R.id.but_submit);
		assertEquals("请选择报修机器", ShadowToast.getTextOfLatestToast());
		String code = pickMachine(r);
		assertEquals(code, App.text(r, R.id.tv_machine));
		App.click(r, R.id.but_submit);
		assertEquals("请选择报修地址", ShadowToast.getTextOfLatestToast());

		App.click(r, R.id.LinearLayout_worker);
		CollectActivity collect = App.next(r);
		ListView cl = (ListView) collect.findViewById(R.id.content_view);
		Wait.until(() -> cl.getAdapter() != null && cl.getCount() == 1);
		cl.performItemClick(null, 0, 0);
		// Tapping a favourite closes that list. onStart then lets the repair screen show the
		// chosen maintainer's name.
		resume(r);
		assertEquals(name, App.text(r, R.id.tv_worker));

		App.click(r, R.id.LinearLayout_fault);
		ChoiceDialogUrl faults = (ChoiceDialogUrl) ShadowDialog.getLatestDialog();
		ListView fl = (ListView) faults.findViewById(R.id.lv_list);
		Wait.until(() -> fl.getAdapter() != null && fl.getCount() == 6);
		// Position 1 in the fault dialog is the same 液压系统无力 fault that the fault-list test opens.
		fl.performItemClick(null, 1, 0);
		assertEquals("液压系统无力", App.text(r, R.id.tv_fault));

		pickAddress(r);
		assertEquals(RepairsActivity.address.getName(), App.text(r, R.id.tv_address));
		App.type(r, R.id.et_stopInfo, "大臂抬不起来");
		App.click(r, R.id.but_submit);
		App.awaitToast("发布成功!");
		assertTrue(r.isFinishing());

		// The new order is found in 我的订单 by its 待接单 status. Its details are then checked against
		// the machine, fault and maintainer chosen above.
		OrderIngActivity ing = open(main, "待接单");
		assertEquals(code, App.text(ing, R.id.tv_machineCode));
		assertEquals("液压系统无力", OrderIngActivity.order.getFailureTypeName());
		assertEquals(name, OrderIngActivity.order.getMaintainerName());
	}

	/** Opens the index tile at {@code position} (0 一键报修, 1 我的订单). */
	static <T extends Activity> T grid(MainActivity main, int position) throws Exception {
		((GridView) main.findViewById(R.id.grid_view_menu)).performItemClick(null, position, 0);
		// Tapping a tile starts its screen, and the intent is then opened.
		return App.next(main);
	}

	/** Submits a repair through 一键报修 (a machine and an address are added on first use); returns the order's id. */
	static String order(MainActivity main) throws Exception {
		RepairsActivity r = grid(main, 0);
		MachineRepairTest.pickMachine(r);
		MachineRepairTest.pickAddress(r);
		App.click(r, R.id.but_submit);
		// The repair screen finishes only after a successful submit, so the toast is read once it
		// has closed.
		Wait.until(r::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		open(main, "待接单");
		// No fault type was chosen here, so the order's fault name is empty.
		assertEquals("", OrderIngActivity.order.getFailureTypeName());
		return OrderIngActivity.order.getOrderId();
	}

	/** Opens 我的订单 and taps the order listed with {@code status}. */
	static <T extends Activity> T open(MainActivity main, String status) throws Exception {
		OrderListActivity orders = grid(main, 1);
		ListView lv = (ListView) orders.findViewById(R.id.content_view);
		// A one-element array lets the lambda hand back the matching row index, since a captured
		// local cannot be assigned.
		int[] at = { -1 };
		Wait.until(() -> {
			// The adapter check runs on every pass, because the list may not have loaded yet when
			// polling starts.
			for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) {
				if (status.equals(row(lv, i, R.id.stauts))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		lv.performItemClick(null, at[0], 0);
		return App.next(orders);
	}

	/** Picks the member's first machine for the repair, adding one first when there is none. */
	static String pickMachine(RepairsActivity r) throws Exception {
		App.click(r, R.id.LinearLayout_machine);
		MyMachineActivity list = App.next(r);
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		// An empty machine list never gets an adapter and starts MachineActivity instead. The wait
		// ends on whichever of the two happens first.
		Wait.until(() -> lv.getAdapter() != null || started(list, MachineActivity.class));
		if (lv.getAdapter() == null) {
			MachineActivity m = App.next(list);
			// Taking nanoTime modulo 100000 gives a code of up to five digits, which varies
			// between runs.
			App.type(m, R.id.et_machineCode, "M-" + System.nanoTime() % 100000);
			App.type(m, R.id.et_outCode, "OUT-9");
			model(m);
			date(m, 2019, 0, 1);
			image(m);
			App.click(m, R.id.tv_add);
			App.awaitToast("添加成功");
			resume(list);
			Wait.until(() -> lv.getAdapter() != null);
		}
		String code = row(lv, 0, R.id.machineCode);
		lv.performItemClick(null, 0, 0);
		// Picking a row closes the list and returns the machine to the repair screen. onStart then
		// lets that screen show it.
		assertTrue(list.isFinishing());
		resume(r);
		return code;
	}

	/** Picks the member's first address for the repair, adding one at the located place first when there is none. */
	static void pickAddress(RepairsActivity r) throws Exception {
		App.click(r, R.id.LinearLayout_address);
		AddressListActivity list = App.next(r);
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		// As with machines, an empty address list starts AddressActivity instead of setting an
		// adapter.
		Wait.until(() -> lv.getAdapter() != null || started(list, AddressActivity.class));
		if (lv.getAdapter() == null) {
			AddressActivity a = App.next(list);
			// Tapping the area fills name with the located place. Saving waits for that text to
			// appear.
			App.click(a, R.id.tv_area);
			Wait.until(() -> App.text(a, R.id.name).length() > 0);
			App.type(a, R.id.et_address, "88号");
			App.click(a, R.id.but_save);
			Wait.until(a::isFinishing);
			resume(list);
			Wait.until(() -> lv.getAdapter() != null);
		}
		lv.performItemClick(null, 0, 0);
		resume(r);
	}

	private static void refused(MachineActivity m, String message) {
		App.click(m, R.id.tv_add);
		// The toast is read straight after the click, so the refusal has to show its toast
		// synchronously.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void model(MachineActivity m) throws Exception {
		// Waits until ModelManage holds the top-level list for key "0", so the dialog opens with
		// brands in it.
		Wait.until(() -> !ModelManage.getModelList("0").isEmpty());
		App.click(m, R.id.ll_model);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("品牌", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		// The same dialog steps down three levels. Each tap on the first row picks a level, and
		// the third tap closes the dialog.
		for (int i = 0; i < 3; i++) {
			((ListView) d.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		}
		assertFalse(d.isShowing());
	}

	private static void date(MachineActivity m, int year, int month, int day) {
		App.click(m, R.id.ll_outDate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted, so the date field and
		// any toast are updated before they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a small PNG of the external storage through ImgFileListActivity and ImgsActivity. */
	private static void image(MachineActivity m) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		// A 24×16 PNG written under DCIM gives the folder list a folder to show. That row is then
		// found by comparing each item with dir.
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "excavator.png"));
		App.click(m, R.id.tv_images);
		ImgFileListActivity folders = App.next(m);
		ListView lv = (ListView) folders.findViewById(R.id.lv_file);
		for (int i = 0; i < lv.getCount(); i++) {
			if (dir.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, 0);
			}
		}
		ImgsActivity imgs = App.next(folders);
		((GridView) imgs.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		App.click(imgs, R.id.ok);
		assertTrue(imgs.isFinishing());
	}

	private static boolean started(Activity a, Class<?> c) {
		// peek leaves the intent queued, so App.next can still take it afterwards.
		android.content.Intent i = shadowOf(a).peekNextStartedActivity();
		return i != null && i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
	}

	/** The screen shows again (onStart), as when the screen above it closes. */
	static void resume(Activity a) {
		// Only onStart is called, on a new Instrumentation. That is enough for screens that reload
		// their data in onStart.
		new Instrumentation().callActivityOnStart(a);
	}

	static String row(ListView lv, int position, int id) {
		// A fresh row view is built from the adapter for the position, so this works for rows that
		// are not on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Pulls the list down (refresh), then up twice: the second load-more finds the end without asking. */
	static void refreshAndLoadMore(Activity a) throws Exception {
		ViewGroup layout = (ViewGroup) a.findViewById(R.id.refresh_view);
		String[] bars = { "刷新成功", "加载成功", "没有更多数据" };
		for (int i = 0; i < 3; i++) {
			long t = SystemClock.uptimeMillis();
			// The first drag goes down 400 px to refresh. The next two go up 400 px to load more.
			// Each gesture is a down, two moves and an up at x 100, starting from y 500.
			int dy = i == 0 ? 400 : -400;
			int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 2 }, { MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } };
			for (int[] e : moves) {
				layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 500 + e[1], 0));
			}
			// Child 1 of the refresh layout holds the header text and child 2 the footer text, and
			// each drag's expected message is read there.
			TextView bar = (TextView) layout.getChildAt(i == 0 ? 1 : 2);
			String want = bars[i];
			Wait.until(() -> want.equals(bar.getText().toString()));
		}
	}
}
