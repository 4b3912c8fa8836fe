/*
 * Robolectric tests follow a purchase from the course screen to a paid order. They cover adding a
 * class to the order list, confirming and paying with Alipay or WeChat Pay, managing the cart in
 * the order centre, and viewing bought orders. Server records are checked through entries and
 * find, which look up records such as "lines" and "orders" by a key field. Each payment outcome is
 * chosen with PayTask.setPaidForTest and WXStandIn.setPaidForTest. resetPay clears both before and
 * after every test, so one test's outcome never carries into the next. Write storage permission is
 * granted in setup, so no flow here stops at a permission prompt.
 */
package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alipay.sdk.app.PayTask;
import com.drarovik.main.activity.AuditionDetailsAct;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.ConfirmOrderAct;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.me.OrderDetailsAct;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-19: add to the order list or buy now, confirm and pay, the order cart, purchased orders. */
public class OrderJobsTest extends JobTestBase {

	@Before
	public void examAndUnpaid() {
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtthetype", "初级会计");
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// resetPay is both the @After method and called here, so payment state is cleared even if
		// an earlier test class left it set.
		resetPay();
	}

	@After
	public void resetPay() {
		WXStandIn.reset();
		PayTask.setPaidForTest(false);
	}

	/** The course screen as the app opens it from the grid of a main tab (0: classes, 1: packages). */
	private AuditionDetailsAct details(int tab, int position) {
		pick((AdapterView<?>) tab(tab).findViewById(R.id.gridView), position);
		// follow(main) finds the details screen only because the pick started it from main.
		return follow(main);
	}

	/** A logged-in user buys the second class of the home tab at once: the confirm screen. */
	private ConfirmOrderAct buyNow(String phone) {
		login(phone);
		// buyNow(1) resolves to the int overload inherited from JobTestBase, not back to this
		// String method.
		return buyNow(1);
	}

	/** The row of {@code list} that shows {@code text}. */
	private static View row(ViewGroup list, String text) {
		// Only direct children are scanned, so for an AdapterView only rows currently laid out can
		// match, and the first match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists every text in the list, to show what was there instead.
		throw new AssertionError(text + " not in " + texts(list));
	}

	@Test
	public void addCourseToOrderList() {
		String uid = login("13800001601");
		AuditionDetailsAct details = details(0, 0);
		// without the network nothing is added, and it says so
		NetworkInfo online = network(null);
		click(details.findViewById(R.id.ll_add_order));
		assertEquals("\u52a0\u5165\u8ba2\u5355\u5931\u8d25", toast());
		// The failed add must leave no order line stored for this user.
		assertTrue(entries("lines", "uid", uid).isEmpty());
		network(online);
		click(details.findViewById(R.id.ll_add_order));
		assertEquals("\u5df2\u52a0\u5165\u8ba2\u5355\u4e2d", toast());
		List<JsonObject> lines = entries("lines", "uid", uid);
		// Exactly one unpaid line is stored, for product 101 of type 2 and jgcid 9101.
		assertEquals(1, lines.size());
		assertEquals("101", lines.get(0).get("proid").getAsString());
		assertEquals("2", lines.get(0).get("protype").getAsString());
		assertEquals("9101", lines.get(0).get("jgcid").getAsString());
		assertFalse(lines.get(0).get("paid").getAsBoolean());

		click(details.findViewById(R.id.ll_yes_order));
		ConfirmOrderAct confirm = follow(details);
		// The confirm screen receives the line's detailid and displays the line's orderid.
		assertEquals(lines.get(0).get("detailid").getAsString(), confirm.getIntent().getStringExtra("detailid"));
		List<String> texts = texts(confirm);
		assertTrue(texts.toString(), texts.contains("初级会计实务精讲班"));
		assertTrue(texts.toString(), texts.contains("￥ 199"));
		assertEquals(lines.get(0).get("orderid").getAsString(), text(confirm, R.id.tv_orderid));
	}

	@Test
	public void confirmOrderAndPay() {
		ConfirmOrderAct confirm = buyNow("13800001701");
		String orderId = text(confirm, R.id.tv_orderid);
		assertTrue(texts(confirm).contains("经济法基础精讲班"));

		// With Alipay set to fail, the screen stays open, yet the order already holds the name and
		// paytype "Zfb", so contact details are saved before the payment outcome.
		pay(confirm, "张三", "13912345678");
		assertEquals("支付失败", toast());
		assertFalse(confirm.isFinishing());
		JsonObject order = find("orders", "OrderID", orderId);
		assertEquals("张三", order.get("realname").getAsString());
		assertEquals("Zfb", order.get("paytype").getAsString());
		assertFalse(order.get("paid").getAsBoolean());

		PayTask.setPaidForTest(true);
		pay(confirm, "张三", "13912345678");
		assertEquals("支付成功!", toast());
		assertTrue(confirm.isFinishing());
		// On success the screen finishes with RESULT_OK, which the order centre uses in
		// viewPurchasedOrders.
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// Alipay told the server
		assertTrue(find("orders", "OrderID", orderId).get("paid").getAsBoolean());
	}

	@Test
	public void confirmOrderChecksContactFields() {
		ConfirmOrderAct confirm = buyNow("13800001702");
		String orderId = text(confirm, R.id.tv_orderid);
		// A padded name is rejected; the number that follows starts 199 and is rejected, while
		// numbers starting 139 are accepted elsewhere.
		pay(confirm, " 张 ", "13912345678");
		assertEquals("填写正确的姓名!", toast());
		pay(confirm, "张三", "19912345678");
		assertEquals("输入的手机格式不正确!", toast());
		// The stored name stays empty, so failed validation saves nothing and leaves the submit
		// button usable.
		assertEquals("", find("orders", "OrderID", orderId).get("realname").getAsString());
		assertTrue(confirm.findViewById(R.id.tv_add_order).isEnabled());
	}

	@Test
	public void payWithWeChat() {
		ConfirmOrderAct confirm = buyNow("13800001703");
		String orderId = text(confirm, R.id.tv_orderid);
		click(confirm.findViewById(R.id.ll_weixin));
		pay(confirm, "李四", "13812345678");
		// After reset the WeChat API reports no app, so this attempt stops at the install toast.
		assertEquals("您还没有安装微信", toast());

		// Any setPaidForTest call, even with false, lets the next attempt reach
		// WXPayEntryActivity.
		WXStandIn.setPaidForTest(false);
		pay(confirm, "李四", "13812345678");
		// The WeChat answer is started from the application, not from confirm, so it is read from
		// the application's queue.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Old toasts are cleared so toast() reads the one raised by the entry activity.
		ShadowToast.reset();
		assertTrue(open(WXPayEntryActivity.class, answer).isFinishing());
		assertEquals("微信支付失败或取消", toast());
		assertFalse(confirm.isFinishing());
		assertEquals("Wx", find("orders", "OrderID", orderId).get("paytype").getAsString());
		assertFalse(find("orders", "OrderID", orderId).get("paid").getAsBoolean());

		WXStandIn.setPaidForTest(true);
		pay(confirm, "李四", "13812345678");
		answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShadowToast.reset();
		open(WXPayEntryActivity.class, answer);
		assertEquals("微信支付成功", toast());
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// WeChat Pay told the server
		assertTrue(find("orders", "OrderID", orderId).get("paid").getAsBoolean());
	}

	@Test
	public void manageOrderCart() {
		String uid = login("13800001801");
		// Three lines are added: package 0 from tab 1, then classes 0 and 1 from tab 0.
		click(details(1, 0).findViewById(R.id.ll_add_order));
		click(details(0, 0).findViewById(R.id.ll_add_order));
		AuditionDetailsAct details = details(0, 1);
		click(details.findViewById(R.id.ll_add_order));
		click(details.findViewById(R.id.iv_order));
		OrderCenterAct center = follow(details);
		click(center.findViewById(R.id.btn_switch_off));
		ViewGroup cart = (ViewGroup) center.findViewById(R.id.listView);
		List<String> texts = texts(cart);
		assertTrue(texts.toString(), texts.contains("套餐班级") && texts.contains("单科班级"));
		assertTrue(texts.toString(), texts.contains("初级会计全科套餐") && texts.contains("经济法基础精讲班"));

		click(center.findViewById(R.id.tv_add_order));
		assertEquals("请选择要支付的课程", toast());
		click(row(cart, "经济法基础精讲班").findViewById(R.id.single_checkBox));
		// Only the single class is checked: 159.0.
		assertEquals("￥159.0", text(center, R.id.tv_price));
		click(row(cart, "套餐班级").findViewById(R.id.store_checkBox));
		// Checking the package group adds it: 159 + 399 gives 558.0, with a count of 2.
		assertEquals("￥558.0", text(center, R.id.tv_price));
		assertEquals("生成订单(2)", text(center, R.id.tv_add_order));

		// In edit mode the delete action removes the checked lines once the dialog's positive
		// button confirms.
		click(center.findViewById(R.id.tv_editor));
		click(center.findViewById(R.id.tv_detas));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		List<JsonObject> left = entries("lines", "uid", uid);
		// Only the unchecked class, product 101, is left on the server.
		assertEquals(1, left.size());
		assertEquals("101", left.get(0).get("proid").getAsString());
		texts = texts(cart);
		assertTrue(texts.toString(), texts.contains("初级会计实务精讲班"));
		assertFalse(texts.toString(), texts.contains("初级会计全科套餐") || texts.contains("经济法基础精讲班"));

		click(center.findViewById(R.id.tv_editor));
		click(center.findViewById(R.id.all_checkBox));
		click(center.findViewById(R.id.tv_add_order));
		ConfirmOrderAct confirm = follow(center);
		assertEquals(left.get(0).get("detailid").getAsString(), confirm.getIntent().getStringExtra("detailid"));
		texts = texts(confirm);
		assertTrue(texts.toString(), texts.contains("初级会计实务精讲班"));
		// The confirm screen here shows the price with one decimal, unlike the direct add path's
		// "￥ 199".
		assertTrue(texts.toString(), texts.contains("￥ 199.0"));
	}

	@Test
	public void viewPurchasedOrders() {
		login("13800001901");
		AuditionDetailsAct details = details(0, 2);
		click(details.findViewById(R.id.ll_add_order));
		click(details.findViewById(R.id.iv_order));
		OrderCenterAct center = follow(details);
		click(center.findViewById(R.id.btn_switch_off));
		click(center.findViewById(R.id.all_checkBox));
		click(center.findViewById(R.id.tv_add_order));
		ConfirmOrderAct confirm = follow(center);
		String orderId = text(confirm, R.id.tv_orderid);
		PayTask.setPaidForTest(true);
		pay(confirm, "王五", "15912345678");
		// Confirm's result is delivered to the order centre as an activity result, so it can
		// refresh its bought list.
		shadowOf(center).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
		settle();

		click(center.findViewById(R.id.btn_switch_on));
		ViewGroup bought = (ViewGroup) center.findViewById(R.id.list_courses);
		List<String> texts = texts(bought);
		// Exactly one class group header must appear, so the bought list shows the order only
		// once.
		assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "单科班级"));
		assertTrue(texts.toString(), texts.contains("初级会计实务冲刺班"));
		assertTrue(texts.toString(), texts.contains("课时：2"));
		View child = row(bought, "初级会计实务冲刺班");
		((AdapterView<?>) bought).performItemClick(child, bought.indexOfChild(child), 0);
		OrderDetailsAct order = follow(center);
		texts = texts(order);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(orderId, "王五", "15912345678", "￥99.00", "初级会计实务冲刺班")));
	}

	@Test
	public void leaveOrderCenterWhileLoading() {
		login("13800001902");
		List<Runnable> loading = new ArrayList<Runnable>();
		// AsyncTasks are queued in loading instead of running, so the order centre's load stays
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<OrderCenterAct> center = Robolectric.buildActivity(OrderCenterAct.class, new Intent()).setup();
		click(center.get().findViewById(R.id.backButton));
		center.pause().stop().destroy();
		// the orders arrive after the screen is gone
		loading.forEach(Runnable::run);
		settle();
		assertTrue(center.get().isFinishing());
	}
}
