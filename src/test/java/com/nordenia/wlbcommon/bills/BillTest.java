package com.nordenia.wlbcommon.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbfastcode.StubServerTest;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;
import com.synelia.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Enter a bill, keep it in the local list, submit it, print it by Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BillTest extends StubServerTest {

	/** Loads products, customers and stocks into the local database, as the server settings screen does. */
	private void downloadBaseData() {
		LinkSetParentActivity linkset = Robolectric.buildActivity(LinkSetParentActivity.class).setup().get();
		linkset.findViewById(com.nordenia.wlbmiddleware.R.id.btn_updateserver).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitUntil(() -> SQLiteTemplate.getDBInstance().getCount("select 1 from t_base_ptype", null) > 0);
	}

	private static Intent next(Activity a, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// the login's own start of the home screen is still queued
		while (r != null && r.requestCode < 0) {
			r = shadowOf(a).getNextStartedActivityForResult();
		}
		assertEquals(String.valueOf(r.intent), requestCode, r.requestCode);
		return delivered(r.intent);
	}

	/** The system hands an activity a parcelled copy of the intent, not the sender's objects. */
	private static Intent delivered(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Starts a new sale bill from the list, picks the customer and two products, and edits the first line. */
	private SaleBill enterSaleBill(BillList list) {
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, next(list, 9)).setup().get();

		bill.findViewById(R.id.textview_bfullname).performClick();
		Intent pick = next(bill, 6);
		shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("typeid", "00001").putExtra("name", "华东机电有限公司"));

		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		pick = next(bill, 1);
		HashMap<String, Double> price = new HashMap<>();
		price.put("P0001", 120.0);
		price.put("P0002", 150.0);
		HashMap<String, Double> discount = new HashMap<>();
		discount.put("P0001", 1.0);
		discount.put("P0002", 1.0);
		shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("ptypeidlis", new ArrayList<>(List.of("P0001", "P0002")))
				.putExtra("ptypepricelis", price).putExtra("ptypediscountlis", discount));

		// the line editor opens on the first new line: sell 3 of it
		Intent edit = next(bill, 7);
		PtypeDetailInfo detail = Robolectric.buildActivity(PtypeDetailInfo.class, edit).setup().get();
		((EditText) detail.findViewById(R.id.ptype_qty)).setText("3");
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		assertTrue(detail.isFinishing());
		shadowOf(bill).receiveResult(edit, shadowOf(detail).getResultCode(), delivered(shadowOf(detail).getResultIntent()));
		assertEquals(2, ((ListView) bill.findViewById(R.id.listview_detail_list)).getAdapter().getCount());
		assertEquals("4", ((android.widget.TextView) bill.findViewById(R.id.textview_qtyall)).getText().toString());
		return bill;
	}

	/** Connects the print screen to the paired printer 00:11:22:33:44:55, prints, and returns what the printer got. */
	private String printOnPairedPrinter(ABillPrint print) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		print.findViewById(R.id.btnConnect).performClick();
		Intent choose = next(print, 1);
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, choose).setup().get();
		ListView paired = devices.findViewById(R.id.paired_devices);
		shadowOf(paired).performItemClick(0);
		shadowOf(print).receiveResult(choose, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		waitUntil(() -> ABillPrint.mService.getState() == com.synelia.BluetoothService.STATE_CONNECTED);

		print.findViewById(R.id.btnPrint).performClick();
		BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] buf = new byte[8192];
		int n = sink.read(buf);
		String printed = new String(buf, 0, n, Charset.forName("GBK"));
		// once disconnected, printing asks for the printer
		print.findViewById(R.id.btnDisconnect).performClick();
		print.findViewById(R.id.btnPrint).performClick();
		assertEquals("请先连接蓝牙打印设备", ShadowToast.getTextOfLatestToast());
		return printed;
	}

	private static void checkAllRows(BillList list) {
		ViewGroup title = list.findViewById(R.id.title_layout);
		find(title, CheckBox.class).performClick();
	}

	/** The first view of the given class in a view tree. */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void savesASaleBillWithTwoLinesAndSubmitsItFromTheList() {
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = enterSaleBill(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());

		list.onActivityResult(9, Activity.RESULT_OK, null);
		ListView rows = list.findViewById(R.id.ListView01);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(rows.getHeight() > 0);
		checkAllRows(list);
		int before = server.data().get("bills") == null ? 0 : ((List<?>) server.data().get("bills")).size();
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertEquals("成功提交1张单据", waitForToast());

		List<?> bills = (List<?>) server.data().get("bills");
		assertEquals(before + 1, bills.size());
		Map<?, ?> stored = (Map<?, ?>) bills.get(bills.size() - 1);
		assertEquals(11L, ((Number) ((Map<?, ?>) stored).get("vchtype")).longValue());
		assertEquals("00001", stored.get("btypeid"));
		assertEquals("", stored.get("arrivedate")); // no date picked
		List<?> lines = (List<?>) stored.get("details");
		assertEquals(2, lines.size());
		assertEquals(3.0, ((Number) ((Map<?, ?>) lines.get(0)).get("qty")).doubleValue(), 0);
		assertEquals(360.0, ((Number) ((Map<?, ?>) lines.get(0)).get("total")).doubleValue(), 0);
	}

	@Test
	public void aSaleBillWithoutCustomerIsNotSaved() {
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, next(list, 9)).setup().get();
		ShadowToast.reset();
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.BillParent_msg_enterctype), ShadowToast.getTextOfLatestToast());
		assertEquals(0L, (long) SQLiteTemplate.getDBInstance().getCount("select 1 from dlyndx", null));
	}

	@Test
	public void printsTheBillToAPairedPrinter() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("票据打印机");
		shadowOf(adapter).setBondedDevices(Set.of(printer));

		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = enterSaleBill(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		BillPrint print = Robolectric.buildActivity(BillPrint.class, next(bill, 54)).setup().get();

		String printed = printOnPairedPrinter(print);
		assertTrue(printed, printed.contains("销售单"));
		assertTrue(printed, printed.contains("客户:华东机电有限公司"));
		assertTrue(printed, printed.contains("轴承座"));
	}

	@Test
	public void opensAServerBillReadOnly() {
		logIn("admin", "123");
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		// as the sales detail report opens the bill behind a row
		new BillFactory(list, SQLiteTemplate.getDBInstance()).viewRemoteBill(11, 3001, false);
		waitUntil(() -> {
			Intent n = shadowOf(list).peekNextStartedActivity();
			return n != null && n.hasExtra("data");
		});
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, delivered(shadowOf(list).getNextStartedActivity())).setup().get();
		assertEquals("华东机电有限公司", ((android.widget.TextView) bill.findViewById(R.id.textview_bfullname)).getText().toString());
		assertEquals(2, ((ListView) bill.findViewById(R.id.listview_detail_list)).getAdapter().getCount());

		// a draft kept on the server opens the same way
		new BillFactory(list, SQLiteTemplate.getDBInstance()).viewRemoteBill(11, 4001, true);
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		SaleBill draft = Robolectric.buildActivity(SaleBill.class, delivered(shadowOf(list).getNextStartedActivity())).setup().get();
		assertEquals("北方重工集团", ((android.widget.TextView) draft.findViewById(R.id.textview_bfullname)).getText().toString());
		assertEquals("草稿待确认", ((android.widget.TextView) draft.findViewById(R.id.textview_summary)).getText().toString());
	}

	/** Hands the next started picker (skipping queued non-result starts) the chosen row. */
	private static void pick(Activity a, String typeid, String name) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		while (r != null && r.requestCode < 0) {
			r = shadowOf(a).getNextStartedActivityForResult();
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("typeid", typeid).putExtra("name", name));
	}

	/** Picks one product at a price and discount through the product picker; the line editor it opens is left to the caller. */
	private static void pickProduct(AllBillParent bill, String ptypeid, double price, double discount) {
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		shadowOf(bill).receiveResult(next(bill, 1), Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("ptypeidlis", new ArrayList<>(List.of(ptypeid)))
				.putExtra("ptypepricelis", new HashMap<>(Map.of(ptypeid, price)))
				.putExtra("ptypediscountlis", new HashMap<>(Map.of(ptypeid, discount))));
	}

	/** Adds products through the product picker, leaving any opened line editor unused. */
	private static void addLines(AllBillParent bill, String... ptypeids) {
		HashMap<String, Double> price = new HashMap<>();
		HashMap<String, Double> discount = new HashMap<>();
		for (String p : ptypeids) {
			price.put(p, 100.0);
			discount.put(p, 1.0);
		}
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		Intent pick = next(bill, 1);
		shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("ptypeidlis", new ArrayList<>(List.of(ptypeids)))
				.putExtra("ptypepricelis", price).putExtra("ptypediscountlis", discount));
		while (shadowOf(bill).getNextStartedActivityForResult() != null) {
		}
	}

	@Test
	public void savesOrderReturnAndTransferBillsFromTheirLists() throws Exception {
		logIn("admin", "123");
		downloadBaseData();
		for (int vchtype : new int[] { 151, 150, 45, 21 }) {
			BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", vchtype)).setup().get();
			shadowOf(list).clickMenuItem(R.id.abtn_add);
			Intent start = next(list, 9);
			AllBillParent bill = (AllBillParent) Robolectric.buildActivity(
					Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
			if (vchtype == 21) {
				bill.findViewById(R.id.textview_kfullname).performClick();
				pick(bill, "00001", "成品仓");
				bill.findViewById(R.id.textview_kfullname2).performClick();
				pick(bill, "0000200001", "原料一库");
			} else {
				bill.findViewById(R.id.textview_bfullname).performClick();
				pick(bill, vchtype == 150 ? "00003" : "00001", "往来单位");
			}
			addLines(bill, "P0001");
			ShadowToast.reset();
			shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
			assertEquals(vchtype + " " + start, bill.getString(R.string.savesuccess), waitForToast());
			list.onActivityResult(9, Activity.RESULT_OK, null);
			assertEquals(String.valueOf(vchtype), 1, ((ListView) list.findViewById(R.id.ListView01)).getAdapter().getCount());
		}
	}

	@Test
	public void savesASaleOrderTemplateAndOpensItFromTheTemplateList() {
		logIn("admin", "123");
		downloadBaseData();
		SaleOrderBillList list = Robolectric.buildActivity(SaleOrderBillList.class, new Intent().putExtra("pageparam", 151)).setup().get();
		SaleOrderBill bill = newSaleOrder(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_savetemplet);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		find(ask.getWindow().getDecorView(), EditText.class).setText("常用订单");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
		assertTrue(bill.isFinishing());

		list.onActivityResult(9, Activity.RESULT_OK, null);
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		android.view.MenuItem slot = menu.findItem(R.id.abtn_overflowmenu_templet1);
		assertTrue(slot.isVisible());
		assertEquals("常用订单", slot.getTitle().toString());
		list.onOptionsItemSelected(slot);
		SaleOrderBill fromTemplate = Robolectric.buildActivity(SaleOrderBill.class, next(list, 46)).setup().get();
		assertEquals("华东机电有限公司", ((android.widget.TextView) fromTemplate.findViewById(R.id.textview_bfullname)).getText().toString());
		assertEquals(1, ((ListView) fromTemplate.findViewById(R.id.listview_detail_list)).getAdapter().getCount());
	}

	@Test
	public void keepsTheTemplateLinesInAnAccountDatabaseUpgradedFromVersion7() {
		logIn("admin", "123");
		// the account database as version 7 left it, without the template tables, is upgraded when next opened
		SQLiteTemplate.getDBInstance().execSQL("drop table bakdlytemplet");
		SQLiteTemplate.getDBInstance().getDatabase().setVersion(7);
		SQLiteTemplate.freeDBInstance();
		downloadBaseData();
		SaleOrderBillList list = Robolectric.buildActivity(SaleOrderBillList.class, new Intent().putExtra("pageparam", 151)).setup().get();
		SaleOrderBill bill = newSaleOrder(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_savetemplet);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		find(ask.getWindow().getDecorView(), EditText.class).setText("常用订单");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
		assertEquals(1, (int) SQLiteTemplate.getDBInstance().getIntFromSQL("select count(*) from bakdlytemplet where ptypeid=?", new String[] { "P0001" }));
	}

	private static void collectListViews(View v, List<ListView> out) {
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectListViews(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void aHeaderFieldSwitchedOffInBillConfigIsHiddenInANewBill() {
		logIn("admin", "123");
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_djpz);
		BillConfig config = Robolectric.buildActivity(BillConfig.class, delivered(shadowOf(list).getNextStartedActivity())).setup().get();
		idle();
		List<ListView> tables = new ArrayList<>();
		collectListViews(config.findViewById(R.id.pager), tables);
		assertEquals(2, tables.size());
		boolean switched = false;
		for (ListView table : tables) {
			com.nordenia.wlbmiddleware.adapter.TableAdapter rows = (com.nordenia.wlbmiddleware.adapter.TableAdapter) table.getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				if ("摘要".equals(rows.getCellValueByString("titlename", i)) && "11".equals(rows.getCellValueByString("datatype", i))) {
					find(rows.getView(i, null, table), CheckBox.class).performClick();
					switched = true;
				}
			}
		}
		assertTrue(switched);
		shadowOf(config).clickMenuItem(R.id.actionbar_billconfig_save);
		assertTrue(config.isFinishing());

		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, next(list, 9)).setup().get();
		assertEquals(View.GONE, bill.findViewById(R.id.ll_summary).getVisibility());
		assertEquals(View.VISIBLE, bill.findViewById(R.id.ll_customer).getVisibility());
	}

	@Test
	public void aPrintFieldSwitchedOnIsPrinted() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Set.of(printer));
		logIn("admin", "123");
		downloadBaseData();

		com.nordenia.wlbcommon.sysmanagement.BillPrintFieldConfig config =
				Robolectric.buildActivity(com.nordenia.wlbcommon.sysmanagement.BillPrintFieldConfig.class).setup().get();
		ListView table = config.findViewById(R.id.billconfig_list);
		com.nordenia.wlbmiddleware.adapter.TableAdapter rows = (com.nordenia.wlbmiddleware.adapter.TableAdapter) table.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if ("printcode".equals(rows.getCellValueByString("name", i))) {
				find(rows.getView(i, null, table), CheckBox.class).performClick();
			}
		}
		shadowOf(config).clickMenuItem(R.id.actionbar_billconfig_save);
		assertTrue(config.isFinishing());

		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = enterSaleBill(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		String printed = printOnPairedPrinter(Robolectric.buildActivity(BillPrint.class, next(bill, 54)).setup().get());
		assertTrue(printed, printed.contains("CP-001"));
	}

	@Test
	public void printAtOnceNeedsTheRemotePromptAndIsSentWithTheSubmit() {
		logIn("admin", "123");
		downloadBaseData();
		com.nordenia.wlbcommon.sysmanagement.PrintRemoteConfig config =
				Robolectric.buildActivity(com.nordenia.wlbcommon.sysmanagement.PrintRemoteConfig.class).setup().get();
		CheckBox prompt = config.findViewById(R.id.ck_enableprintremote);
		CheckBox atOnce = config.findViewById(R.id.ck_printinmmediately);
		atOnce.performClick();
		assertEquals(config.getString(R.string.remind_enableprintremote), ShadowToast.getTextOfLatestToast());
		assertTrue(!atOnce.isChecked());
		prompt.performClick();
		atOnce.performClick();
		shadowOf(config).clickMenuItem(R.id.actionbar_billconfig_save);
		assertTrue(config.isFinishing());

		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = enterSaleBill(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
		list.onActivityResult(9, Activity.RESULT_OK, null);
		checkAllRows(list);
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertEquals("成功提交1张单据", waitForToast());
		List<?> bills = (List<?>) server.data().get("bills");
		assertEquals("1", ((Map<?, ?>) bills.get(bills.size() - 1)).get("print"));
	}

	@Test
	public void picksABatchForTheBatchProductInTheLineEditor() {
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = newSaleBill(list);
		pickProduct(bill, "P0002", 260.0, 1.0);

		Intent edit = next(bill, 7);
		PtypeDetailInfo detail = Robolectric.buildActivity(PtypeDetailInfo.class, edit).setup().get();
		detail.findViewById(R.id.ptype_button_blockno).performClick();
		Intent choose = next(detail, 19);
		com.nordenia.wlbcommon.common.BlockNoSelecter picker =
				Robolectric.buildActivity(com.nordenia.wlbcommon.common.BlockNoSelecter.class, choose).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
		shadowOf(detail).receiveResult(choose, shadowOf(picker).getResultCode(), delivered(shadowOf(picker).getResultIntent()));
		assertEquals("B2402", ((EditText) detail.findViewById(R.id.ptype_blockno)).getText().toString());
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(edit, shadowOf(detail).getResultCode(), delivered(shadowOf(detail).getResultIntent()));
		Map<?, ?> line = (Map<?, ?>) ((ListView) bill.findViewById(R.id.listview_detail_list)).getAdapter().getItem(0);
		assertEquals("B2402", line.get("blockno"));
		assertEquals("2024-02-10", line.get("prodate"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aScannedSerialNumberAddsItsProductAtTheCustomersLivePrice() {
		logIn("admin", "123");
		downloadBaseData();
		SQLiteTemplate.getDBInstance().execSQL(
				"update t_sys_config set value = 'true' where name in ('scanqrcodeforsalebill', 'btimelyprice')", new Object[0]);
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, next(list, 9)).setup().get();
		bill.findViewById(R.id.textview_bfullname).performClick();
		pick(bill, "00002", "北方重工集团");
		// the price list changed on the server after the download: the live price is the new one
		// (北方重工 has price code 2, 一级批发价: preprice1)
		for (Object p : (List<?>) server.data().get("products")) {
			if ("P0003".equals(((Map<?, ?>) p).get("typeid"))) {
				((Map<String, Object>) p).put("preprice1", 930);
			}
		}

		shadowOf(bill).clickMenuItem(R.id.abtn_barcode);
		shadowOf(bill).receiveResult(next(bill, 12), Activity.RESULT_OK, new Intent().putExtra("barcode", "KZQ-0001"));
		ListView lines = bill.findViewById(R.id.listview_detail_list);
		waitUntil(() -> lines.getAdapter().getCount() == 1);
		Map<?, ?> line = (Map<?, ?>) lines.getAdapter().getItem(0);
		assertEquals("P0003", line.get("typeid"));
		assertEquals(930.0, Double.parseDouble(line.get("price").toString()), 0);
	}

	private static void pairPrinter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Set.of(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
	}

	@Test
	public void printsSubmittedBillsFromTheList() throws Exception {
		pairPrinter();
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = enterSaleBill(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
		list.onActivityResult(9, Activity.RESULT_OK, null);
		checkAllRows(list);
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertEquals("成功提交1张单据", waitForToast());
		// submitted bills show once "all" is ticked
		list.findViewById(R.id.checkBox_all).performClick();
		checkAllRows(list);
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_print);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		Intent start = shadowOf(list).getNextStartedActivity();
		while (!BillListPrint.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(list).getNextStartedActivity();
		}
		String printed = printOnPairedPrinter(Robolectric.buildActivity(BillListPrint.class, delivered(start)).setup().get());
		assertTrue(printed, printed.contains("华东机电有限公司"));
		assertTrue(printed, printed.contains("510.00"));
	}

	@Test
	public void printsATransferBill() throws Exception {
		pairPrinter();
		logIn("admin", "123");
		downloadBaseData();
		BillList transfers = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 21)).setup().get();
		shadowOf(transfers).clickMenuItem(R.id.abtn_add);
		TransferringBill transfer = Robolectric.buildActivity(TransferringBill.class, next(transfers, 9)).setup().get();
		transfer.findViewById(R.id.textview_kfullname).performClick();
		pick(transfer, "00001", "成品仓");
		transfer.findViewById(R.id.textview_kfullname2).performClick();
		pick(transfer, "0000200001", "原料一库");
		addLines(transfer, "P0001");
		shadowOf(transfer).clickMenuItem(R.id.abtn_overflowmenu_print);
		String printed = printOnPairedPrinter(Robolectric.buildActivity(TransferringBillPrint.class, next(transfer, 54)).setup().get());
		assertTrue(printed, printed.contains("原料一库"));
		assertTrue(printed, printed.contains("轴承座"));
	}

	@Test
	public void theOldBillConfigSwitchesAFieldOff() {
		logIn("admin", "123");
		BillConfigOld config = Robolectric.buildActivity(BillConfigOld.class, new Intent().putExtra("vchtype", 11)).setup().get();
		ListView table = config.findViewById(R.id.billconfig_list);
		com.nordenia.wlbmiddleware.adapter.TableAdapter rows = (com.nordenia.wlbmiddleware.adapter.TableAdapter) table.getAdapter();
		String datatype = null;
		for (int i = 0; i < rows.getCount() && datatype == null; i++) {
			if ("摘要".equals(rows.getCellValueByString("titlename", i))) {
				datatype = rows.getCellValueByString("datatype", i);
				find(rows.getView(i, null, table), CheckBox.class).performClick();
			}
		}
		shadowOf(config).clickMenuItem(R.id.actionbar_billconfig_save);
		assertTrue(config.isFinishing());
		assertEquals(0L, (long) SQLiteTemplate.getDBInstance().getCount(
				"select 1 from t_base_vchconfig where vchtype = 11 and datatype = ? and visible = 1", new String[] { datatype }));
	}

	/** A new sale order from the list, with the customer picked and one line of 轴承座. */
	private SaleOrderBill newSaleOrder(SaleOrderBillList list) {
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleOrderBill bill = Robolectric.buildActivity(SaleOrderBill.class, next(list, 9)).setup().get();
		bill.findViewById(R.id.textview_bfullname).performClick();
		pick(bill, "00001", "华东机电有限公司");
		addLines(bill, "P0001");
		return bill;
	}

	/** A new sale bill from the list, with the customer picked. */
	private SaleBill newSaleBill(BillList list) {
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, next(list, 9)).setup().get();
		bill.findViewById(R.id.textview_bfullname).performClick();
		pick(bill, "00001", "华东机电有限公司");
		return bill;
	}

	@Test
	public void aScannedBarcodeWithoutAUnitRowAddsItsProductInTheDefaultUnit() {
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		SaleBill bill = Robolectric.buildActivity(SaleBill.class, next(list, 9)).setup().get();
		// the downloaded data has no unit rows for the goods' barcodes
		shadowOf(bill).clickMenuItem(R.id.abtn_barcode);
		shadowOf(bill).receiveResult(next(bill, 12), Activity.RESULT_OK, new Intent().putExtra("barcode", "6900000000011"));
		ListView lines = bill.findViewById(R.id.listview_detail_list);
		assertEquals(1, lines.getAdapter().getCount());
		Map<?, ?> line = (Map<?, ?>) lines.getAdapter().getItem(0);
		assertEquals("P0001", line.get("typeid"));
		assertEquals("1", String.valueOf(line.get("unit")));
	}

	@Test
	public void anUnknownScannedCodeAfterAnEditStillAsksToSaveOnLeaving() {
		logIn("admin", "123");
		downloadBaseData();
		org.robolectric.shadows.ShadowBuild.setModel("SQ50"); // scanner model: codes come by broadcast
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = newSaleBill(list);
		bill.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", "NO-SUCH-CODE".getBytes()).putExtra("length", 12));
		assertEquals(bill.getString(R.string.BillParent_msg_noptypebybarcode), waitForToast());
		bill.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!bill.isFinishing()); // the picked customer is not thrown away without asking
	}

	@Test
	public void aPickedProductWithoutDiscountIsSavedAtItsFullPrice() {
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = newSaleBill(list);
		pickProduct(bill, "P0001", 120.0, 0.0);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		assertEquals(120.0, db.getDoubleFromSQL("select discountprice from bakdly", null), 0);
		assertEquals(120.0, db.getDoubleFromSQL("select discounttotal from bakdly", null), 0);
		assertEquals(120.0, db.getDoubleFromSQL("select tax_total from bakdly", null), 0);
	}

	@Test
	public void aBillWithALineThatCannotBeSentStaysUnsubmittedOnThePhone() {
		logIn("admin", "123");
		downloadBaseData();
		// default unit: the second one; 电机外壳 (P0002) has no second unit, so its line has no rate
		SQLiteTemplate.getDBInstance().execSQL("update t_sys_config set value = '1' where name = 'idefaultunit'", new Object[0]);
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 151)).setup().get();
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		AllBillParent bill = Robolectric.buildActivity(SaleOrderBill.class, next(list, 9)).setup().get();
		bill.findViewById(R.id.textview_bfullname).performClick();
		pick(bill, "00001", "华东机电有限公司");
		addLines(bill, "P0001", "P0002");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
		list.onActivityResult(9, Activity.RESULT_OK, null);
		checkAllRows(list);
		int before = server.data().get("bills") == null ? 0 : ((List<?>) server.data().get("bills")).size();
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertEquals(list.getString(R.string.connect_error), waitForToast());
		assertEquals(before, server.data().get("bills") == null ? 0 : ((List<?>) server.data().get("bills")).size());
		assertEquals(1L, (long) SQLiteTemplate.getDBInstance().getCount("select 1 from dlyndx where submitcount = 0", null));
		assertEquals(2L, (long) SQLiteTemplate.getDBInstance().getCount("select 1 from bakdly", null));
	}

	@Test
	public void theBillConfigSavesAfterTheScreenIsRecreated() {
		logIn("admin", "123");
		org.robolectric.android.controller.ActivityController<BillConfig> screen =
				Robolectric.buildActivity(BillConfig.class, new Intent().putExtra("vchtype", 11)).setup();
		idle();
		int headerRows = ((ListView) screen.get().findViewById(R.id.lvShow)).getAdapter().getCount();
		screen.recreate(); // e.g. on rotation
		idle();
		// the header tab shows the same bill type's fields again
		assertEquals(headerRows, ((ListView) screen.get().findViewById(R.id.lvShow)).getAdapter().getCount());
		shadowOf(screen.get()).clickMenuItem(R.id.actionbar_billconfig_save);
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void theDoneKeyInTheTemplateNameFieldKeepsTheDialog() {
		logIn("admin", "123");
		downloadBaseData();
		SaleOrderBillList list = Robolectric.buildActivity(SaleOrderBillList.class, new Intent().putExtra("pageparam", 151)).setup().get();
		SaleOrderBill bill = newSaleOrder(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_savetemplet);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = find(ask.getWindow().getDecorView(), EditText.class);
		name.setText("常用订单");
		name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); // the soft keyboard's key, no key event
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(bill.getString(R.string.savesuccess), waitForToast());
	}

	@Test
	public void confirmingTheProductionDateUnchangedKeepsTheLinesDate() {
		logIn("admin", "123");
		downloadBaseData();
		BillList list = Robolectric.buildActivity(BillList.class, new Intent().putExtra("pageparam", 11)).setup().get();
		SaleBill bill = newSaleBill(list);
		pickProduct(bill, "P0002", 260.0, 1.0);
		PtypeDetailInfo detail = Robolectric.buildActivity(PtypeDetailInfo.class, next(bill, 7)).setup().get();
		detail.findViewById(R.id.ptype_button_blockno).performClick();
		Intent choose = next(detail, 19);
		com.nordenia.wlbcommon.common.BlockNoSelecter picker =
				Robolectric.buildActivity(com.nordenia.wlbcommon.common.BlockNoSelecter.class, choose).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
		shadowOf(detail).receiveResult(choose, shadowOf(picker).getResultCode(), delivered(shadowOf(picker).getResultIntent()));
		android.widget.TextView prodate = detail.findViewById(R.id.ptype_prodate);
		assertEquals("2024-02-10", prodate.getText().toString());
		detail.findViewById(R.id.ll_prodate).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "OK"
		idle();
		assertEquals("2024-02-10", prodate.getText().toString());
	}
}
