package com.nordenia.wlbfastcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbfastcode.baseinfo.CustomActivity;
import com.nordenia.wlbfastcode.baseinfo.CustomOnlineActivity;
import com.nordenia.wlbfastcode.baseinfo.SerialNoActivity;
import com.nordenia.wlbfastcode.baseinfo.SerialNoMessage;
import com.nordenia.wlbfastcode.bill.BatchMessage;
import com.nordenia.wlbfastcode.bill.BillCheckAccept;
import com.nordenia.wlbfastcode.bill.UserDefineActivity;
import com.nordenia.wlbfastcode.common.IDHelper;
import com.nordenia.wlbfastcode.report.CompleteCheckListActivity;
import com.nordenia.wlbfastcode.stock.StockOnlineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Check acceptance: the bill, its pickers and the check-in list. */
@RunWith(RobolectricTestRunner.class)
public class CheckAcceptTest extends StubServerTest {

	/** Opens the check-acceptance bill of a scanned work order, as MainActivity does with BillScanCode's answer. */
	private BillCheckAccept openBill(int vchcode) {
		logIn("zs", "zs123");
		Intent scanned = new Intent().putExtra("barcode",
				"{\"functype\":\"bill\",\"dbname\":\"演示帐套\",\"vchtype\":190,\"vchcode\":" + vchcode + "}");
		BillCheckAccept bill = Robolectric.buildActivity(BillCheckAccept.class, scanned.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), BillCheckAccept.class)).setup().get();
		waitUntil(() -> ((TextView) bill.findViewById(R.id.edtPFullName)).getText().length() > 0);
		return bill;
	}

	/** Starts the screen of that class the activity opened for a result, once it has, and returns it built. */
	private static <T extends Activity> T opened(Activity from, Class<T> cls) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextForResult(from, cls)) != null);
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	private static Intent nextForResult(Activity from, Class<?> cls) {
		for (ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null;
				i = shadowOf(from).getNextStartedActivityForResult())
			if (cls.getName().equals(i.intent.getComponent().getClassName())) return i.intent;
		return null;
	}

	/** Lets the screen's short delays (its progress dialog) pass. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The last screen of that class the activity started (with or without a result). */
	private static Intent started(Activity from, Class<?> cls) {
		Intent last = null;
		for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
			if (cls.getName().equals(i.getComponent().getClassName())) last = i;
		return last;
	}

	/** Hands the finished screen's result back to the one that opened it. */
	private static void returnResult(Activity from, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Taps the row that shows the text, once the list has loaded it. */
	private static void clickRow(ListView list, String text) {
		waitUntil(() -> rowOf(list, text) >= 0);
		int i = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int rowOf(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (textOf(list.getAdapter().getView(i, null, list)).contains("|" + text + "|")) return i;
		return -1;
	}

	private static String textOf(View v) {
		if (v instanceof TextView) return "|" + ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textOf(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Submits the bill and confirms the server's warning that the order is not finished yet. */
	private static void submitConfirmed(BillCheckAccept bill) {
		shadowOf(bill).clickMenuItem(R.id.btn_submit);
		BatchMessage confirm = opened(bill, BatchMessage.class);
		shadowOf(confirm).clickMenuItem(R.id.btn_ok);
		returnResult(bill, confirm);
		waitUntil(bill::isFinishing);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> lastCheckBill() {
		List<Map<String, Object>> bills = (List<Map<String, Object>>) server.data().get("checkbills");
		return bills.get(bills.size() - 1);
	}

	/** Fills the required user-defined field through UserDefineActivity. */
	private static void fillUserDefine(BillCheckAccept bill, String inspector) {
		bill.findViewById(R.id.btnUserdefine).performClick();
		UserDefineActivity ud = opened(bill, UserDefineActivity.class);
		((EditText) ud.findViewById(IDHelper.getViewID(ud, "edtUserdefine01"))).setText(inspector);
		shadowOf(ud).clickMenuItem(R.id.btn_ok);
		returnResult(bill, ud);
	}

	@Test
	public void checksInAWorkOrderWithStockBatchAndDate() {
		BillCheckAccept bill = openBill(1002);
		assertEquals("电机外壳", ((TextView) bill.findViewById(R.id.edtPFullName)).getText().toString());
		// the server's version (16.5) shows the waste row
		assertEquals(View.VISIBLE, bill.findViewById(R.id.layoutWaste).getVisibility());
		bill.findViewById(R.id.btnStock).performClick();
		Intent stock = new Intent().putExtra("typeid", "00003").putExtra("fullname", "不良品仓");
		shadowOf(bill).receiveResult(nextForResult(bill, StockOnlineActivity.class), Activity.RESULT_OK, stock);
		fillUserDefine(bill, "张三");
		((EditText) bill.findViewById(R.id.edtGoodQty)).setText("8");
		((EditText) bill.findViewById(R.id.edtBlockNo)).setText("B2403");
		bill.findViewById(R.id.btnDate).performClick();
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2024, 2, 15);
		date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("2024-03-15", ((EditText) bill.findViewById(R.id.edtProdate)).getText().toString());

		submitConfirmed(bill);

		Map<String, Object> saved = lastCheckBill();
		assertEquals("00003", saved.get("ktypeid"));
		assertEquals("B2403", saved.get("blockno"));
		assertEquals("2024-03-15", saved.get("prodate"));
		assertEquals("张三", saved.get("custom01"));
		assertEquals(8.0, ((Number) saved.get("genuineqty")).doubleValue(), 0);
	}

	@Test
	public void picksAStockFromTheTree() {
		BillCheckAccept bill = openBill(1001);
		assertEquals("成品仓", ((EditText) bill.findViewById(R.id.edtStock)).getText().toString());
		bill.findViewById(R.id.edtStock).performClick();
		StockOnlineActivity stocks = opened(bill, StockOnlineActivity.class);
		ListView list = (ListView) stocks.findViewById(R.id.listView);
		clickRow(list, "+原料仓区");
		waitUntil(() -> rowOf(list, "原料一库") >= 0);
		shadowOf(stocks).clickMenuItem(R.id.action_up);
		waitUntil(() -> rowOf(list, "不良品仓") >= 0);
		((EditText) stocks.findViewById(R.id.baseinfo_edittext_key)).setText("二库");
		stocks.findViewById(R.id.baseinfo_button_search).performClick();
		clickRow(list, "原料二库");
		returnResult(bill, stocks);
		assertEquals("原料二库", ((EditText) bill.findViewById(R.id.edtStock)).getText().toString());
	}

	@Test
	public void userDefinedFieldsRefuseAnEmptyRequiredField() {
		BillCheckAccept bill = openBill(1001);
		bill.findViewById(R.id.edtUserdefine).performClick();
		UserDefineActivity ud = opened(bill, UserDefineActivity.class);
		assertEquals("检验员:", ((TextView) ud.findViewById(IDHelper.getViewID(ud, "tvUserdefine01"))).getText().toString());
		assertEquals(View.GONE, ud.findViewById(IDHelper.getViewID(ud, "linearlayout03")).getVisibility());
		shadowOf(ud).clickMenuItem(R.id.btn_ok);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ud.isFinishing());
		((EditText) ud.findViewById(IDHelper.getViewID(ud, "edtUserdefine01"))).setText("李工");
		((EditText) ud.findViewById(IDHelper.getViewID(ud, "edtUserdefine02"))).setText("L-07");
		shadowOf(ud).clickMenuItem(R.id.btn_ok);
		returnResult(bill, ud);
		submitConfirmed(bill);
		assertEquals("李工", lastCheckBill().get("custom01"));
		assertEquals("L-07", lastCheckBill().get("custom02"));
	}

	@Test
	public void picksCustomFieldsForGoodGoods() {
		BillCheckAccept bill = openBill(1001);
		fillUserDefine(bill, "张三");
		bill.findViewById(R.id.btnCustom).performClick();
		CustomActivity custom = opened(bill, CustomActivity.class);
		assertEquals("红色", ((TextView) custom.findViewById(R.id.txtCustom01)).getText().toString());
		custom.findViewById(R.id.txtCustom01).performClick();
		CustomOnlineActivity values = opened(custom, CustomOnlineActivity.class);
		ListView list = (ListView) values.findViewById(R.id.listView);
		clickRow(list, "+灰色系");
		clickRow(list, "深灰");
		returnResult(custom, values);
		assertEquals("深灰", ((TextView) custom.findViewById(R.id.txtCustom01)).getText().toString());
		// its first page is asked for at once, as the request's thread may: field 2's chooser lists field 2's values
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		custom.findViewById(R.id.txtCustom02).performClick();
		CustomOnlineActivity sizes = opened(custom, CustomOnlineActivity.class);
		ShadowPausedAsyncTask.overrideExecutor(null);
		clickRow((ListView) sizes.findViewById(R.id.listView), "大号");
		returnResult(custom, sizes);
		shadowOf(custom).clickMenuItem(R.id.btn_Ok);
		returnResult(bill, custom);
		submitConfirmed(bill);
		assertEquals("0000300002", lastCheckBill().get("c1typeid"));
		assertEquals("00001", lastCheckBill().get("c2typeid"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void serialNumbersRefuseARepeatAndAreGeneratedFromARule() {
		BillCheckAccept bill = openBill(1003);
		fillUserDefine(bill, "张三");
		((EditText) bill.findViewById(R.id.edtGoodQty)).setText("2");
		bill.findViewById(R.id.btnSerialNo).performClick();
		SerialNoActivity sn = opened(bill, SerialNoActivity.class);
		((EditText) sn.findViewById(1)).setText("KZQ-9");
		((EditText) sn.findViewById(2)).setText("KZQ-9");
		shadowOf(sn).clickMenuItem(R.id.action_sumbit);
		later();
		Intent[] shown = new Intent[1];
		waitUntil(() -> (shown[0] = started(sn, SerialNoMessage.class)) != null);
		SerialNoMessage msg = Robolectric.buildActivity(SerialNoMessage.class, shown[0]).setup().get();
		assertEquals("第1行和第2行序列号重复。", ((TextView) msg.findViewById(R.id.msg)).getText().toString().trim());

		shadowOf(sn).clickMenuItem(R.id.action_createrule);
		android.app.Dialog rule = ShadowDialog.getLatestDialog();
		((EditText) rule.findViewById(R.id.edittext_firstword)).setText("KZQ-");
		((EditText) rule.findViewById(R.id.edittext_startnumber)).setText("11");
		((EditText) rule.findViewById(R.id.edittext_length)).setText("4");
		rule.findViewById(R.id.button_sure).performClick();
		later();
		waitUntil(() -> ((EditText) sn.findViewById(2)).getText().toString().equals("KZQ-0012"));
		shadowOf(sn).clickMenuItem(R.id.action_sumbit);
		later();
		waitUntil(sn::isFinishing);
		returnResult(bill, sn);
		assertEquals("KZQ-0011", ((EditText) sn.findViewById(1)).getText().toString());
		submitConfirmed(bill);
		List<Map<String, Object>> serials = (List<Map<String, Object>>) lastCheckBill().get("serialno");
		assertEquals("KZQ-0011", serials.get(0).get("serialno"));
		assertEquals("KZQ-0012", serials.get(1).get("serialno"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void serialNumbersSaveAgainAfterTheQuantityIsLowered() {
		// an order of 30 controllers, all given serials, then only 15 checked in
		((List<Map<String, Object>>) server.data().get("workorders")).get(2).put("qty", 30);
		BillCheckAccept bill = openBill(1003);
		fillUserDefine(bill, "张三");
		bill.findViewById(R.id.btnSerialNo).performClick();
		SerialNoActivity sn = opened(bill, SerialNoActivity.class);
		shadowOf(sn).clickMenuItem(R.id.action_createrule);
		android.app.Dialog rule = ShadowDialog.getLatestDialog();
		((EditText) rule.findViewById(R.id.edittext_firstword)).setText("KZQ-");
		rule.findViewById(R.id.button_sure).performClick();
		later();
		shadowOf(sn).clickMenuItem(R.id.action_sumbit);
		later();
		waitUntil(sn::isFinishing);
		returnResult(bill, sn);

		((EditText) bill.findViewById(R.id.edtGoodQty)).setText("15");
		bill.findViewById(R.id.btnSerialNo).performClick();
		SerialNoActivity again = opened(bill, SerialNoActivity.class);
		shadowOf(again).clickMenuItem(R.id.action_sumbit);
		later();
		// the 30 stored serials hold no repeat: only the count differs from 15, and saving goes on once confirmed
		assertNull(started(again, SerialNoMessage.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(again::isFinishing);
		returnResult(bill, again);
		assertEquals("30", ((EditText) bill.findViewById(R.id.edtGoodQty)).getText().toString());
	}

	@Test
	public void theCheckInListShowsSubmittedBillsAndSearches() {
		BillCheckAccept bill = openBill(1001);
		fillUserDefine(bill, "张三");
		((EditText) bill.findViewById(R.id.edtGoodQty)).setText("5");
		submitConfirmed(bill);
		String number = (String) lastCheckBill().get("billnumber");
		CompleteCheckListActivity list = Robolectric.buildActivity(CompleteCheckListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> rowOf(rows, number) >= 0);
		assertTrue(textOf(rows.getAdapter().getView(rowOf(rows, number), null, rows)).contains("|轴承座|"));
		((EditText) list.findViewById(R.id.baseinfo_edittext_key)).setText("电机");
		list.findViewById(R.id.baseinfo_button_search).performClick();
		waitUntil(() -> rowOf(rows, number) < 0);
	}
}
