/*
 * Robolectric tests that drive the order screens against the test server: the order list with its
 * sorting and search, an in-progress order through acceptance, calling and cancelling, a cash
 * payment followed by a rating, and a compensation payment. Each test logs in or registers through
 * App, usually places an order with order(main) from MachineRepairTest, and moves it to a new
 * status with App.server.moveOrder. It then reopens the order with open(main, status), so the
 * screen reads the changed state. The static OrderIngActivity.order and PayActivity.order are read
 * or cleared to check which order a screen was given. Both payment paths end in confirmPay.
 */
package com.example.lion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.lion.dialog.CallDialog;
import com.example.lion.dialog.OkDialog;
import com.example.lion.dialog.PopDialog;
import com.example.lion.entity.Order;
import com.example.lion.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.lion.MachineRepairTest.grid;
import static com.example.lion.MachineRepairTest.open;
import static com.example.lion.MachineRepairTest.order;
import static com.example.lion.MachineRepairTest.resume;
import static com.example.lion.MachineRepairTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void myOrdersNewestFirstSearchableAndEachStatusOpensItsScreen() throws Exception {
		MainActivity main = App.login();
		OrderListActivity orders = grid(main, 1);
		ListView lv = (ListView) orders.findViewById(R.id.content_view);
		// The list is filled asynchronously, so getCount is read only after an adapter exists and
		// at least eight rows are in.
		Wait.until(() -> lv.getAdapter() != null && lv.getCount() >= 8);
		int all = lv.getCount();
		// "9" sorts after any time string that starts with a lower digit, so row 0 always passes.
		// Each later time must compare less than or equal to the one before it, as strings, which
		// checks newest-first order.
		String last = "9";
		for (int i = 0; i < all; i++) {
			String status = row(lv, i, R.id.stauts), time = row(lv, i, R.id.submitTime);
			assertTrue(time + " after " + last, time.compareTo(last) <= 0);
			last = time;
			lv.performItemClick(null, i, 0);
			// The status decides the screen: 待支付 opens OrderPayActivity, 已完成 opens
			// OrderFinishActivity, 待赔偿 opens OrderIndemnityActivity, and any other status opens
			// OrderIngActivity. The status is used as the assertion message, so a failure shows
			// which row broke.
			Activity screen = App.next(orders);
			Class<?> expected = "待支付".equals(status) ? OrderPayActivity.class : "已完成".equals(status) ? OrderFinishActivity.class
					: "待赔偿".equals(status) ? OrderIndemnityActivity.class : OrderIngActivity.class;
			assertEquals(status, expected, screen.getClass());
			if (screen instanceof OrderIngActivity) {
				// The three step labels act as a progress bar. Exactly one of them has a
				// background, and its text must equal the row's status; for example, an 已接单 row
				// lights tv_receiving.
				int[] steps = { R.id.tv_release, R.id.tv_receiving, R.id.tv_repair };
				int lit = 0;
				for (int step : steps) {
					if (screen.findViewById(step).getBackground() != null) {
						lit++;
						assertEquals(status, App.text(screen, step));
					}
				}
				assertEquals(1, lit);
				// Cancel is visible only while the order is 待接单 or 已接单. In every other in-progress
				// status it is INVISIBLE, not GONE.
				boolean cancellable = "待接单".equals(status) || "已接单".equals(status);
				assertEquals(status, cancellable ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.tv_cancel).getVisibility());
			}
		}
		// Each entry is {query, the single expected status, the expected money text, or "" when
		// the money view is hidden}. The query "￥240" finds the order shown as "￥240.0", and the
		// date query finds one 待接单 order that shows no money.
		String[][] searches = { { "待支付", "待支付", "￥240.0" }, { "￥240", "待支付", "￥240.0" }, { "2024-06-08", "待接单", "" } };
		for (String[] q : searches) {
			App.type(orders, R.id.query, q[0]);
			assertEquals(1, lv.getCount());
			assertEquals(q[1], row(lv, 0, R.id.stauts));
			// A fresh row built with a null convertView reflects the filtered adapter data at this
			// moment.
			TextView money = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.money);
			assertEquals(q[2], money.getVisibility() == View.VISIBLE ? money.getText().toString() : "");
		}
		App.type(orders, R.id.query, "CAT320D");
		// A machine-code query must narrow the list to a non-empty strict subset, and every
		// remaining row must contain the code.
		assertTrue(lv.getCount() > 0 && lv.getCount() < all);
		for (int i = 0; i < lv.getCount(); i++) {
			assertTrue(row(lv, i, R.id.machineCode).contains("CAT320D"));
		}
		lv.performItemClick(null, 0, 0);
		// Row 0 of the filtered list opens an in-progress screen whose static order carries the
		// matching machine.
		assertTrue(OrderIngActivity.order.getMachine().getMachineCode().contains("CAT320D"));
		// After the list comes back to the front it reloads all rows, so the filter does not
		// persist. Row 0 must then hand over the newest order, matched by submit time.
		resume(orders);
		Wait.until(() -> lv.getCount() == all);
		lv.performItemClick(null, 0, 0);
		assertEquals(row(lv, 0, R.id.submitTime), OrderIngActivity.order.getSubmitTime());
	}

	@Test
	public void orderInProgressShowsMaintainerOnceAcceptedCallsAndCancels() throws Exception {
		// A newly registered account has no other orders, so each open(main, status) below finds
		// the order placed here.
		MainActivity main = App.register();
		String id = order(main);
		OrderIngActivity ing = open(main, "待接单");
		// Before acceptance the maintainer block is GONE and cancelling is offered.
		assertEquals(View.GONE, ing.findViewById(R.id.ll_maintainer).getVisibility());
		assertEquals(View.VISIBLE, ing.findViewById(R.id.tv_cancel).getVisibility());

		// Moving the order to RECEIVE on the server is what makes the reopened screen show the
		// maintainer block and light tv_receiving instead of tv_release.
		App.server.moveOrder(id, Order.ORDER_STATUS_RECEIVE, null, null, null, "202");
		ing = open(main, "已接单");
		assertTrue(ing.findViewById(R.id.tv_receiving).getBackground() != null && ing.findViewById(R.id.tv_release).getBackground() == null);
		assertEquals(View.VISIBLE, ing.findViewById(R.id.ll_maintainer).getVisibility());
		assertEquals("陈师傅", App.text(ing, R.id.tv_maintainer_user));
		// The call icon opens a CallDialog showing the maintainer's number. Its button starts an
		// ACTION_DIAL intent with a tel: URI, so the number is only put into the dialler.
		App.click(ing, R.id.iv_call);
		CallDialog call = (CallDialog) ShadowDialog.getLatestDialog();
		assertEquals("13705770002", ((TextView) call.findViewById(R.id.tv_tel)).getText().toString());
		call.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(ing).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13705770002", dial.getDataString());

		// Cancelling asks for a reason in a PopDialog. Confirming it shows 取消成功 and closes the
		// screen.
		App.click(ing, R.id.tv_cancel);
		PopDialog pop = (PopDialog) ShadowDialog.getLatestDialog();
		((TextView) pop.findViewById(R.id.et_input)).setText("机器自己修好了");
		pop.findViewById(R.id.btn_ok).performClick();
		App.awaitToast("取消成功");
		assertTrue(ing.isFinishing());
		// The reopened order is 取消中: tv_receiving carries that label, the release step is hidden,
		// and the typed reason is stored as the order's remark.
		ing = open(main, "取消中");
		assertEquals("取消中", App.text(ing, R.id.tv_receiving));
		assertEquals(View.INVISIBLE, ing.findViewById(R.id.tv_release).getVisibility());
		assertEquals("机器自己修好了", OrderIngActivity.order.getRemark());
	}

	@Test
	public void payInCashThenEvaluateAndFindItInMyComments() throws Exception {
		// With no order set, PayActivity finishes as soon as it is opened.
		PayActivity.order = null;
		assertTrue(App.open(PayActivity.class).isFinishing());
		MainActivity main = App.register();
		String id = order(main);
		// The two amounts are shown as given ("￥180", "￥60"), while the total is their sum printed
		// as a decimal, 180 + 60 = "￥240.0", on both the bill and the pay screen.
		App.server.moveOrder(id, Order.ORDER_STATUS_WAITPAY, "180", "60", "更换液压泵密封件", "203");
		OrderPayActivity bill = open(main, "待支付");
		assertEquals("￥180", App.text(bill, R.id.tv_money));
		assertEquals("￥60", App.text(bill, R.id.tv_accessoriesMoney));
		assertEquals("￥240.0", App.text(bill, R.id.tv_all_money));
		assertEquals("更换液压泵密封件", App.text(bill, R.id.tv_stoppageInfo));
		App.click(bill, R.id.but_pay);
		PayActivity pay = App.next(bill);
		assertEquals("￥240.0", App.text(pay, R.id.tv_all_money));
		((ListView) pay.findViewById(R.id.list)).performItemClick(null, 1, 0);
		confirmPay(pay, "提示：你选择了线下现金支付");
		// A successful payment also finishes the bill screen that started PayActivity.
		assertTrue(bill.isFinishing());

		OrderFinishActivity done = open(main, "已完成");
		assertEquals("已完成", App.text(done, R.id.tv_stauts));
		App.click(done, R.id.but_comment);
		CommentDetailsActivity details = App.next(done);
		// With no rating yet, CommentDetailsActivity shows an OkDialog once its data has loaded,
		// so the test waits for it. The dialog's OK opens CommentActivity.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof OkDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		CommentActivity comment = App.next(details);
		assertEquals("刘师傅", App.text(comment, R.id.tv_name));
		// Each press of OK is refused with 请评分 while any bar is still unrated. The loop rates one
		// bar after each refusal, so the third refusal still has one bar unrated. rb_serviceAtt
		// gets 1 star and the other two get 4.
		int[] bars = { R.id.rb_serviceTec, R.id.rb_serviceEff, R.id.rb_serviceAtt };
		for (int bar : bars) {
			App.click(comment, R.id.but_ok);
			assertEquals("请评分", ShadowToast.getTextOfLatestToast());
			((RatingBar) comment.findViewById(bar)).setRating(bar == R.id.rb_serviceAtt ? 1 : 4);
		}
		App.type(comment, R.id.et_input, "修得又快又好");
		App.click(comment, R.id.but_ok);
		App.awaitToast("评论成功");
		assertTrue(comment.isFinishing());
		// Bringing the details screen back reloads it; the member section then shows this user's
		// nickname, the typed text and the stars just given.
		resume(details);
		Wait.until(() -> details.findViewById(R.id.ll_member).getVisibility() == View.VISIBLE);
		assertEquals(User.user.getNickName(), App.text(details, R.id.user_name));
		assertEquals("修得又快又好", App.text(details, R.id.maintainerContent));
		assertEquals(1f, ((RatingBar) details.findViewById(R.id.rb_serviceAtt)).getRating(), 0);
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.rb_serviceTec)).getRating(), 0);

		main.goComment();
		CommentListActivity comments = App.next(main);
		ListView lv = (ListView) comments.findViewById(R.id.content_view);
		Wait.until(() -> lv.getAdapter() != null && lv.getCount() == 1);
		assertEquals("刘师傅", row(lv, 0, R.id.name));
		// The comment list must still hold its single entry after a refresh and a load-more.
		MachineRepairTest.refreshAndLoadMore(comments);
		lv.performItemClick(null, 0, 0);
		// Opening a comment that already exists must not raise the rating prompt, so the latest
		// dialog must be the same object as before the click.
		Dialog before = ShadowDialog.getLatestDialog();
		CommentDetailsActivity shown = App.next(comments);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_member).getVisibility());
		assertEquals("修得又快又好", App.text(shown, R.id.maintainerContent));
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void indemnityOrderPaysThroughTheSimulatedAlipay() throws Exception {
		MainActivity main = App.register();
		String id = order(main);
		// A compensation of 500 with 0 for accessories is shown as the total "￥500.0".
		App.server.moveOrder(id, Order.ORDER_STATUS_COMPENSATE, "500", "0", "维修不当，赔偿机主", "205");
		OrderIndemnityActivity bill = open(main, "待赔偿");
		assertEquals("￥500.0", App.text(bill, R.id.tv_all_money));
		assertEquals("鹿城工程机械维修店", App.text(bill, R.id.tv_maintainer_user));
		// This pay button goes straight to PayActivity, and confirmPay checks the simulated Alipay
		// message without picking a method first.
		App.click(bill, R.id.but_pay);
		PayActivity pay = App.next(bill);
		confirmPay(pay, "提示：该操作只是模拟支付宝操作");
		assertTrue(bill.isFinishing());
		// Once the compensation is paid, the order is found under 已完成.
		assertNotNull(open(main, "已完成"));
	}

	/**
	 * confirmPay presses pay_ok and checks only the start of the OkDialog message. After OK is
	 * pressed it waits for 支付已确认, then requires that PayActivity is finishing and the dialog is
	 * dismissed.
	 */
	private static void confirmPay(PayActivity pay, String message) throws Exception {
		App.click(pay, R.id.pay_ok);
		OkDialog ok = (OkDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ok.findViewById(R.id.tv_message)).getText().toString().startsWith(message));
		ok.findViewById(R.id.btn_ok).performClick();
		App.awaitToast("支付已确认");
		assertTrue(pay.isFinishing());
		assertFalse(ok.isShowing());
	}
}
