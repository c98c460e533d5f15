package com.nordenia.wlbcommon.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity;
import com.nordenia.wlbcommon.storemanagement.Overlay;
import com.nordenia.wlbfastcode.StubServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends StubServerTest {

	/** The rows a report list shows. */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** The rows loaded, without the list's load-more footer, which shows before the first page comes. */
	private static int rowCount(Activity a) {
		ListView list = list(a);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Map<?, ?> row(Activity a, int i) {
		return (Map<?, ?>) list(a).getAdapter().getItem(i);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void stockReportShowsStockMovedByTheStoredBills() {
		logIn("admin", "123");
		StockReportCound cound = Robolectric.buildActivity(StockReportCound.class).setup().get();
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		StockReportActivity report = open(StockReportActivity.class, shadowOf(cound).getNextStartedActivity());
		waitUntil(() -> rowCount(report) == 3);
		// 轴承座: 30 + 6 in stock, 6 bought in, 10 sold (bill 3001)
		assertEquals("轴承座", row(report, 0).get("pfullname"));
		assertEquals("32", row(report, 0).get("qty"));
		// admin holds the right 查看成本价, so the cost totals show: 32*80 + 12*150 + 3*600
		assertTrue(text(report, R.id.tv_hj), text(report, R.id.tv_hj).contains("6160"));
	}

	@Test
	public void salesReportTotalsTheServersSalesBills() {
		logIn("admin", "123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CSaleReportActivity.class);
		intent.putExtra("startDate", "2024-03-01");
		intent.putExtra("endDate", "2024-03-31");
		CSaleReportActivity report = open(CSaleReportActivity.class, intent);
		waitUntil(() -> rowCount(report) == 1);
		assertEquals("华东机电有限公司", row(report, 0).get("cfullname"));
		assertTrue(text(report, R.id.tv_sum), text(report, R.id.tv_sum).contains("2180"));
	}

	@Test
	public void userWithoutTheRightsSeesNoCostsAndCannotSignIn() {
		logIn("zs", "zs123");
		StockReportActivity report = open(StockReportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StockReportActivity.class));
		waitUntil(() -> rowCount(report) == 3);
		assertTrue(text(report, R.id.tv_hj), text(report, R.id.tv_hj).startsWith("合计数量：47"));
		assertTrue(text(report, R.id.tv_hj), !text(report, R.id.tv_hj).contains("金额"));

		LocationOverlayActivity map = Robolectric.buildActivity(LocationOverlayActivity.class).setup().get();
		map.findViewById(R.id.btn_signin).performClick();
		assertEquals("您没有签到的权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLocateButtonAsksForAFix() {
		logIn("admin", "123");
		LocationOverlayActivity map = Robolectric.buildActivity(LocationOverlayActivity.class).setup().get();
		ShadowToast.reset();
		map.findViewById(R.id.button1).performClick();
		assertEquals("正在定位...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSignWithoutAPositionStaysOffTheTrack() {
		logIn("admin", "123");
		List<Object> signs = (List<Object>) server.data().get("signs");
		for (String x : new String[] { "121.47", "" }) {
			Map<String, Object> sign = new HashMap<>((Map<String, Object>) signs.get(0));
			sign.put("userrec", "5");
			sign.put("signdate", System.currentTimeMillis());
			sign.put("x", x);
			sign.put("y", x.isEmpty() ? "" : "31.23");
			signs.add(sign);
		}
		SigininReportCound cound = open(SigininReportCound.class, new Intent(RuntimeEnvironment.getApplication(), SigininReportCound.class));
		((RadioGroup) cound.findViewById(R.id.radiobtn_signin).getParent()).getChildAt(1).performClick();
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		waitUntil(() -> shadowOf(cound).peekNextStartedActivity() != null);
		SigninDetailsReportActivity details = open(SigninDetailsReportActivity.class, shadowOf(cound).getNextStartedActivity());
		assertEquals(2, list(details).getAdapter().getCount());
		shadowOf(details).clickMenuItem(R.id.actionbutton_signinpath);
		ShadowToast.reset();
		Overlay track = open(Overlay.class, shadowOf(details).getNextStartedActivity());
		assertFalse(track.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSignInMapShowsAgainAfterARotation() {
		logIn("admin", "123");
		org.robolectric.android.controller.ActivityController<LocationOverlayActivity> map =
				Robolectric.buildActivity(LocationOverlayActivity.class).setup();
		map.recreate();
		assertTrue(map.get().findViewById(R.id.btn_signin).isShown());
	}

	@Test
	public void theSignInPathOfTheReportKeepsItsPeriod() {
		logIn("admin", "123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SigninReportActivity.class);
		intent.putExtra("startDate", "2024-03-01");
		intent.putExtra("endDate", "2024-03-31");
		SigninReportActivity report = open(SigninReportActivity.class, intent);
		shadowOf(report).clickMenuItem(R.id.actionbutton_signinpath);
		Intent track = shadowOf(report).getNextStartedActivity();
		assertEquals("2024-03-01", track.getStringExtra("startDate"));
		assertEquals("2024-03-31", track.getStringExtra("endDate"));
	}

	@Test
	public void saleDetailRowOpensTheServerBill() {
		logIn("admin", "123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleDetailReportActivity.class);
		intent.putExtra("startDate", "2024-03-01");
		intent.putExtra("endDate", "2024-03-31");
		SaleDetailReportActivity report = open(SaleDetailReportActivity.class, intent);
		waitUntil(() -> rowCount(report) == 2);
		assertEquals("XS-20240305-001", row(report, 0).get("number"));
		list(report).performItemClick(null, 0, 0);
		waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
		Intent bill = shadowOf(report).getNextStartedActivity();
		assertEquals(11, bill.getIntExtra("vchtype", 0));
		assertTrue(bill.getStringExtra("data"), bill.getStringExtra("data").contains("XS-20240305-001"));
	}

	@Test
	public void purchaseReportsShowTheServersPurchaseBills() {
		logIn("admin", "123");
		for (Class<? extends Activity> cls : List.of(PBuyReportActivity.class, VBuyReportActivity.class, BuyDetailReportActivity.class)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			intent.putExtra("startDate", "2024-03-01");
			intent.putExtra("endDate", "2024-03-31");
			Activity report = open(cls, intent);
			waitUntil(() -> rowCount(report) == 1);
			assertTrue(cls.getSimpleName() + ": " + text(report, R.id.tv_sum), text(report, R.id.tv_sum).contains("480"));
		}
	}

	@Test
	public void signInAtTheDevicePositionShowsInTheSignInReport() {
		logIn("admin", "123");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);

		LocationOverlayActivity map = Robolectric.buildActivity(LocationOverlayActivity.class).setup().get();
		idle();
		map.findViewById(R.id.btn_signin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_prompt)).setText("拜访客户");
		dialog.findViewById(R.id.btn_signin).performClick();
		assertEquals("签到成功", waitForToast());
		List<?> signs = (List<?>) server.data().get("signs");
		Map<?, ?> sign = (Map<?, ?>) signs.get(signs.size() - 1);
		assertEquals("121.47", sign.get("x"));
		assertEquals("拜访客户", sign.get("comment"));

		map.findViewById(R.id.btn_SigininReport).performClick();
		SigininReportCound cound = open(SigininReportCound.class, shadowOf(map).getNextStartedActivity());
		// 签到明细
		((RadioGroup) cound.findViewById(R.id.radiobtn_signin).getParent()).getChildAt(1).performClick();
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		waitUntil(() -> shadowOf(cound).peekNextStartedActivity() != null);
		SigninDetailsReportActivity details = open(SigninDetailsReportActivity.class, shadowOf(cound).getNextStartedActivity());
		assertEquals(1, list(details).getAdapter().getCount());
		assertTrue(list(details).getHeight() > 0);
		assertEquals("拜访客户", row(details, 0).get("details"));
		assertEquals("手动签到", row(details, 0).get("signfrom"));
	}
}
