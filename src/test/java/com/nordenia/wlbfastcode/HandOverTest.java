package com.nordenia.wlbfastcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordenia.wlbfastcode.bill.BatchMessage;
import com.nordenia.wlbfastcode.bill.BillHandOver;
import com.nordenia.wlbfastcode.bill.BillScanCode;
import com.nordenia.wlbfastcode.report.HandoverWorkProcessListActivity;
import com.nordenia.wlbfastcode.userconfig.UserConfigActivity;
import com.nordenia.wlbfastcode.workprocess.HandOverOnlineActivity;
import com.nordenia.wlbmiddleware.scanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Home screen, work process, hand-over by scanning a work order, hand-over list. */
@RunWith(RobolectricTestRunner.class)
public class HandOverTest extends StubServerTest {
	private static final String ORDER_1001 = "{\"functype\":\"bill\",\"dbname\":\"演示帐套\",\"vchtype\":190,\"vchcode\":1001}";
	private static final String USER_LS = "{\"functype\":\"fastcodeuserinfo\",\"dbname\":\"演示帐套\",\"_typeid\":\"00003\",\"fullname\":\"李四\"}";

	@Test
	public void homeShowsTheAccountAndOpensOnlyTheMenusOfTheRights() {
		MainActivity main = logIn("ww", "ww123");
		assertEquals("演示帐套", ((TextView) main.findViewById(R.id.accountname)).getText().toString());

		assertEquals("您没有使用该功能的权限", toastAfter(() -> main.findViewById(R.id.handover).performClick()));
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.completiontest).performClick();
		Intent scan = started(main, 12).intent;
		assertEquals(BillScanCode.class.getName(), scan.getComponent().getClassName());
		assertEquals(174, scan.getIntExtra("vchtype", 0));

		main.findViewById(R.id.btn_title_menu).performClick();
		started(main, UserConfigActivity.class);
	}

	@Test
	public void setsTheWorkProcessThroughTheTreeAndThenScans() {
		MainActivity main = logIn("zs", "zs123");
		main.findViewById(R.id.handover).performClick();
		Intent set = started(main, 53).intent;
		assertEquals("sethandover", set.getStringExtra("handovertype"));
		HandOverOnlineActivity tree = Robolectric.buildActivity(HandOverOnlineActivity.class, set).setup().get();
		ListView list = tree.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 4);
		assertEquals("+机加工", rowText(list, 0));

		clickRow(list, 0); // into the folder
		waitUntil(() -> rows(list) == 3 && rowText(list, 0).equals("下料"));
		shadowOf(tree).clickMenuItem(R.id.action_up);
		waitUntil(() -> rows(list) == 4 && rowText(list, 0).equals("+机加工"));

		((EditText) tree.findViewById(R.id.baseinfo_edittext_key)).setText("下料");
		tree.findViewById(R.id.baseinfo_button_search).performClick();
		waitUntil(() -> rows(list) == 1);
		assertEquals("下料", rowText(list, 0));
		clickRow(list, 0);
		assertTrue(tree.isFinishing());

		shadowOf(main).receiveResult(set, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
		Intent scan = started(main, 12).intent;
		assertEquals(BillScanCode.class.getName(), scan.getComponent().getClassName());
		assertEquals(191, scan.getIntExtra("vchtype", 0));
		BillHandOver bill = openBill(main, scan, ORDER_1001);
		waitUntil(() -> text(bill, R.id.edtPFullName).equals("轴承座"));
		// the saved process is now the one the bill hands over from
		assertEquals("下料 (1/4)", text(bill, R.id.edtHandoverWorkProcess));
	}

	@Test
	public void handsOverPartOfTheOrderToTheScannedReceiver() {
		MainActivity main = logIn("zs", "zs123");
		BillHandOver bill = openBill(main, setWorkProcess(main, "下料"), ORDER_1001);
		waitUntil(() -> text(bill, R.id.edtPFullName).equals("轴承座"));
		assertEquals("100", text(bill, R.id.edtHandOverQty));
		assertEquals("车削", text(bill, R.id.edtWorkProcess));
		assertEquals("张三", text(bill, R.id.edtHandoverPerson));

		// a camera frame showing the receiver's QR code, read by the scan screen's decoder
		bill.findViewById(R.id.edtWorkPerson).performClick();
		IntentForResult scan = started(bill, 2);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		android.hardware.Camera camera = android.hardware.Camera.open();
		capture.onPreviewFrame(qrFrame(USER_LS, camera.getParameters().getPreviewSize()), camera);
		waitUntil(capture::isFinishing);
		shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("李四", text(bill, R.id.edtWorkPerson));

		((EditText) bill.findViewById(R.id.edtHandOverQty)).setText("30");
		((EditText) bill.findViewById(R.id.edtSummary)).setText("首批");
		assertEquals("提交成功", toastAfter(() -> shadowOf(bill).clickMenuItem(R.id.btn_submit)));
		assertTrue(bill.isFinishing());

		List<Map<String, Object>> bills = table("handoverbills");
		assertEquals(1, bills.size());
		Map<String, Object> saved = bills.get(0);
		assertEquals("0000100001", saved.get("gxtypeid"));
		assertEquals("0000100002", saved.get("gxtypeid2"));
		assertEquals("00003", saved.get("receivertypeid"));
		assertEquals(30.0, ((Number) saved.get("qty")).doubleValue(), 0);
		assertTrue(saved.get("summary").toString().endsWith("首批"));
		Map<?, ?> at = (Map<?, ?>) table("workorders").get(0).get("atprocess");
		assertEquals(70.0, ((Number) at.get("0000100001")).doubleValue(), 0);
		assertEquals(30.0, ((Number) at.get("0000100002")).doubleValue(), 0);
	}

	@Test
	public void refusesAZeroQuantityAndOneOverWhatTheProcessHolds() {
		BillHandOver bill = loadedBillWithReceiver();
		((EditText) bill.findViewById(R.id.edtHandOverQty)).setText("0");
		shadowOf(bill).clickMenuItem(R.id.btn_submit);
		Intent error = started(bill, BatchMessage.class);
		assertTrue(error.getStringExtra("msg").contains("数量不能为零"));

		((EditText) bill.findViewById(R.id.edtHandOverQty)).setText("150");
		shadowOf(bill).clickMenuItem(R.id.btn_submit);
		error = started(bill, BatchMessage.class);
		assertEquals(false, error.getBooleanExtra("isConfirm", true));
		BatchMessage message = Robolectric.buildActivity(BatchMessage.class, error).setup().get();
		assertEquals("移交数量超过可移交数量\n工序：下料\n可移交数量：100\n本次数量：150", text(message, R.id.msg));
		assertNull(shadowOf(message).getOptionsMenu().findItem(R.id.btn_ok));
		assertTrue(table("handoverbills").isEmpty());
	}

	@Test
	public void aConfirmedServerWarningSubmitsAgainWithoutTheCheck() {
		BillHandOver bill = loadedBillWithReceiver();
		// pick a next process that skips one of the order's route
		bill.findViewById(R.id.edtWorkProcess).performClick();
		IntentForResult pick = started(bill, 53);
		HandOverOnlineActivity next = Robolectric.buildActivity(HandOverOnlineActivity.class, pick.intent).setup().get();
		ListView list = next.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 3);
		assertEquals("装配", rowText(list, 1));
		clickRow(list, 1);
		shadowOf(bill).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(next).getResultIntent());
		assertEquals("装配", text(bill, R.id.edtWorkProcess));

		((EditText) bill.findViewById(R.id.edtHandOverQty)).setText("20");
		shadowOf(bill).clickMenuItem(R.id.btn_submit);
		IntentForResult warn = started(bill, 47);
		BatchMessage message = Robolectric.buildActivity(BatchMessage.class, warn.intent).setup().get();
		assertTrue(text(message, R.id.msg).startsWith("下道工序【装配】不是工艺路线中的下一道工序【车削】"));
		assertTrue(table("handoverbills").isEmpty());

		shadowOf(message).clickMenuItem(R.id.btn_ok);
		assertTrue(message.isFinishing());
		shadowOf(bill).receiveResult(warn.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
		waitUntil(bill::isFinishing);
		assertEquals("00002", table("handoverbills").get(0).get("gxtypeid2"));
	}

	@Test
	public void refusesAQRCodeThatIsNoWorkOrder() {
		MainActivity main = logIn("zs", "zs123");
		Intent scanIntent = setWorkProcess(main, "下料");
		BillHandOver[] bill = new BillHandOver[1];
		assertEquals("扫描的不是可交接的单据二维码", toastAfter(() -> bill[0] = openBill(main, scanIntent, USER_LS)));
		assertEquals("", text(bill[0], R.id.edtPFullName));

		// scanning again from the bill: a bill QR of another kind
		shadowOf(bill[0]).clickMenuItem(R.id.btn_barcode);
		IntentForResult rescan = started(bill[0], 12);
		BillScanCode scan = Robolectric.buildActivity(BillScanCode.class, rescan.intent).setup().get();
		Intent result = typeCode(scan, ORDER_1001.replace("190", "174"));
		assertEquals("只能扫描生产单的二维码", toastAfter(() -> shadowOf(bill[0]).receiveResult(rescan.intent, Activity.RESULT_OK, result)));
		assertEquals("", text(bill[0], R.id.edtPFullName));
	}

	@Test
	public void theListShowsTheSubmittedBillsPagedAndSearched() {
		for (int i = 1; i <= 25; i++) {
			table("handoverbills").add(new java.util.LinkedHashMap<>(Map.of("vchcode", 6000 + i, "vchtype", 191,
					"gxjjnumber", String.format("GXJJ-20240310-%03d", i), "date", "2024-03-10", "ptypeid", "P0001",
					"gxtypeid", "0000100001", "gxtypeid2", "0000100002", "qty", i, "sourcevchcode", i % 5 == 0 ? 1002 : 1001)));
		}
		MainActivity main = logIn("zs", "zs123");
		BillScanCode scan = Robolectric.buildActivity(BillScanCode.class, setWorkProcess(main, "下料")).setup().get();
		// codeOk offers the scan screen's options, and leaves a code in the box unsent
		((EditText) scan.findViewById(com.nordenia.wlbmiddleware.R.id.codereturn)).setText(ORDER_1001);
		scan.findViewById(com.nordenia.wlbmiddleware.R.id.codeOk).performClick();
		assertTrue(!scan.isFinishing());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent open = started(scan, HandoverWorkProcessListActivity.class);

		HandoverWorkProcessListActivity billList = Robolectric.buildActivity(HandoverWorkProcessListActivity.class, open).setup().get();
		ListView list = billList.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 20);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("GXJJ-20240310-025", ((TextView) first.findViewById(R.id.tvGXJJNumber)).getText().toString());
		assertEquals("下料-车削", ((TextView) first.findViewById(R.id.tvHandover)).getText().toString());
		list.getAdapter().getView(20, null, list).performClick(); // the "more" footer
		waitUntil(() -> rows(list) == 25);

		((EditText) billList.findViewById(R.id.baseinfo_edittext_key)).setText("-007");
		billList.findViewById(R.id.baseinfo_button_search).performClick();
		waitUntil(() -> rows(list) == 1);
		View only = list.getAdapter().getView(0, null, list);
		assertEquals("数量:7", ((TextView) only.findViewById(R.id.tvQty)).getText().toString());
		// the hint offers 派工单号: the number of the bill's work order finds its bills
		((EditText) billList.findViewById(R.id.baseinfo_edittext_key)).setText("SC-20240301-002");
		billList.findViewById(R.id.baseinfo_button_search).performClick();
		waitUntil(() -> rows(list) == 5);
	}

	@Test
	public void theTreeLoadsMoreProcessesPageByPage() {
		for (int i = 1; i <= 20; i++)
			table("workprocesses").add(new java.util.LinkedHashMap<>(Map.of("typeid", String.format("%05d", 100 + i),
					"parid", "00000", "usercode", "GX9" + i, "fullname", "工序" + i)));
		MainActivity main = logIn("zs", "zs123");
		main.findViewById(R.id.handover).performClick();
		HandOverOnlineActivity tree = Robolectric.buildActivity(HandOverOnlineActivity.class, started(main, 53).intent).setup().get();
		ListView list = tree.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 20);
		list.getAdapter().getView(20, null, list).performClick(); // the "more" footer
		waitUntil(() -> rows(list) == 24);
		assertEquals("工序20", rowText(list, 23));
	}

	@Test
	public void aProcessSwitchedOnTheScanScreenIsTheOneTheNextBillHandsOverFrom() {
		atProcess().put("0000100002", 40.0);
		MainActivity main = logIn("zs", "zs123");
		Intent scanIntent = setWorkProcess(main, "下料");
		BillScanCode scan = Robolectric.buildActivity(BillScanCode.class, scanIntent).setup().get();
		scan.findViewById(com.nordenia.wlbmiddleware.R.id.codeOk).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("switchhandover", started(scan, HandOverOnlineActivity.class).getStringExtra("handovertype"));
		shadowOf(scan).clickMenuItem(R.id.btn_changeworkprocess);
		HandOverOnlineActivity tree = Robolectric.buildActivity(HandOverOnlineActivity.class, started(scan, HandOverOnlineActivity.class)).setup().get();
		assertEquals("选择工序", tree.getActionBar().getTitle().toString());
		ListView list = tree.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 4);
		((EditText) tree.findViewById(R.id.baseinfo_edittext_key)).setText("车削");
		tree.findViewById(R.id.baseinfo_button_search).performClick();
		waitUntil(() -> rows(list) == 1);
		clickRow(list, 0);
		assertTrue(tree.isFinishing());

		// back on the same scan screen: the work order now opens at the switched process
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, typeCode(scan, ORDER_1001));
		BillHandOver bill = Robolectric.buildActivity(BillHandOver.class, started(main, BillHandOver.class)).setup().get();
		waitUntil(() -> text(bill, R.id.edtPFullName).equals("轴承座"));
		assertEquals("车削 (2/4)", text(bill, R.id.edtHandoverWorkProcess));
		assertEquals("40", text(bill, R.id.edtHandOverQty));
		assertEquals("装配", text(bill, R.id.edtWorkProcess));
	}

	@Test
	public void picksAnotherHandOverProcessAndScansTheHandOverPersonInTheBill() {
		atProcess().put("00002", 40.0);
		BillHandOver bill = loadedBillWithReceiver();
		bill.findViewById(R.id.edtHandoverWorkProcess).performClick();
		IntentForResult pick = started(bill, 1);
		HandOverOnlineActivity from = Robolectric.buildActivity(HandOverOnlineActivity.class, pick.intent).setup().get();
		ListView list = from.findViewById(R.id.listView);
		waitUntil(() -> rows(list) == 2); // the processes holding work, without the next one (车削)
		assertEquals("下料", rowText(list, 0));
		assertEquals("装配", rowText(list, 1));
		clickRow(list, 1);
		shadowOf(bill).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(from).getResultIntent());
		waitUntil(() -> text(bill, R.id.edtHandoverWorkProcess).equals("装配 (3/4)"));
		assertEquals("40", text(bill, R.id.edtHandOverQty));
		assertEquals("包装", text(bill, R.id.edtWorkProcess));

		bill.findViewById(R.id.edtHandoverPerson).performClick();
		IntentForResult scan = started(bill, 3);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK, typeCode(capture, USER_LS.replace("00003", "00004").replace("李四", "王五")));
		assertEquals("王五", text(bill, R.id.edtHandoverPerson)); // shown only: packgeBillData sends no field for it

		assertEquals("提交成功", toastAfter(() -> shadowOf(bill).clickMenuItem(R.id.btn_submit)));
		Map<String, Object> saved = table("handoverbills").get(0);
		assertEquals("00002", saved.get("gxtypeid"));
		assertEquals("00004", saved.get("gxtypeid2"));
		assertEquals(40.0, ((Number) saved.get("qty")).doubleValue(), 0);
		assertEquals(0.0, ((Number) atProcess().get("00002")).doubleValue(), 0);
	}

	// ---- helpers ----

	/** The latest screen of this class that the activity started (waits for it when it is started from an answer). */
	private static Intent started(Activity a, Class<?> screen) {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** The screen that the activity started for this request (waits for it when it is started from an answer). */
	private static IntentForResult started(Activity a, int requestCode) {
		IntentForResult[] found = new IntentForResult[1];
		waitUntil(() -> {
			for (IntentForResult i; found[0] == null && (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
				if (i.requestCode == requestCode) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Quantities of work order 1001 at each process. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> atProcess() {
		return (Map<String, Object>) table("workorders").get(0).get("atprocess");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) server.data().get(name);
	}

	/** Sets the work process from home by searching the tree; returns the scan screen it opens. */
	private Intent setWorkProcess(MainActivity main, String name) {
		main.findViewById(R.id.handover).performClick();
		Intent set = started(main, 53).intent;
		HandOverOnlineActivity tree = Robolectric.buildActivity(HandOverOnlineActivity.class, set).setup().get();
		ListView list = tree.findViewById(R.id.listView);
		waitUntil(() -> rows(list) > 0);
		((EditText) tree.findViewById(R.id.baseinfo_edittext_key)).setText(name);
		tree.findViewById(R.id.baseinfo_button_search).performClick();
		waitUntil(() -> rows(list) == 1);
		clickRow(list, 0);
		shadowOf(main).receiveResult(set, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
		return started(main, 12).intent;
	}

	/** Work order 1001 loaded at its first process, with 李四 scanned as the receiver. */
	private BillHandOver loadedBillWithReceiver() {
		MainActivity main = logIn("zs", "zs123");
		BillHandOver bill = openBill(main, setWorkProcess(main, "下料"), ORDER_1001);
		waitUntil(() -> text(bill, R.id.edtPFullName).equals("轴承座"));
		bill.findViewById(R.id.edtWorkPerson).performClick();
		IntentForResult scan = started(bill, 2);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		shadowOf(bill).receiveResult(scan.intent, Activity.RESULT_OK, typeCode(capture, USER_LS));
		return bill;
	}

	/** A camera preview frame (NV21) showing the code as a QR image made by zxing. */
	private static byte[] qrFrame(String text, android.hardware.Camera.Size size) {
		try {
			java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
			hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
			int side = Math.min(size.width, size.height);
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			java.util.Arrays.fill(frame, (byte) 0xff);
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (m.get(x, y)) frame[y * size.width + x] = 0;
			return frame;
		} catch (com.google.zxing.WriterException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the action and returns the toast it shows (ToastUtil posts from a thread of its own). */
	private static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types the code into the scan screen and confirms it with Enter, as a hand scanner does. */
	private static Intent typeCode(CaptureActivity capture, String code) {
		EditText box = capture.findViewById(com.nordenia.wlbmiddleware.R.id.codereturn);
		box.setText(code);
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(capture.isFinishing());
		return shadowOf(capture).getResultIntent();
	}

	private BillHandOver openBill(MainActivity main, Intent scanIntent, String code) {
		BillScanCode scan = Robolectric.buildActivity(BillScanCode.class, scanIntent).setup().get();
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, typeCode(scan, code));
		Intent open = started(main, BillHandOver.class);
		return Robolectric.buildActivity(BillHandOver.class, open).setup().get();
	}

	private static int rows(ListView list) {
		idle();
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(com.nordenia.wlbmiddleware.R.id.tvFullName)).getText().toString();
	}

	private static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
