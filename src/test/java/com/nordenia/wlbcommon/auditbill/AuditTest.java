package com.nordenia.wlbcommon.auditbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordenia.wlbcommon.service.NotificationService;
import com.nordenia.wlbcommon.service.ServiceHelper;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbfastcode.StubServerTest;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AuditTest extends StubServerTest {
	private final String hostSys = WlbMiddlewareApplication.CONNECTSYS;

	@Test
	public void approvesOneBillAndRejectsAnother() {
		logIn("admin", "123");
		AuditBillMain main = start(AuditBillMain.class, new Intent());
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter().getCount() == 1);

		AuditBillNdxList list = openList(main, grid);
		ListView rows = (ListView) list.findViewById(R.id.xlist);
		waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);

		AuditBillDetail reject = openDetail(list, rows, 1);
		reject.findViewById(R.id.reject).performClick();
		assertEquals("单据已退回", waitForToast());
		ListView history = (ListView) reject.findViewById(R.id.lv_auditHistory);
		waitUntil(() -> history.getAdapter().getCount() == 1);
		assertEquals(3L, ((Number) bill("3004").get("audit")).longValue());

		AuditBillDetail approve = openDetail(list, rows, 0);
		approve.findViewById(R.id.audit).performClick();
		Intent toContent = next(approve, AuditContent.class);
		AuditContent content = start(AuditContent.class, toContent);
		((EditText) content.findViewById(R.id.content)).setText("同意发货");
		content.submitAudit(null);
		assertEquals("审批通过", waitForToast());
		waitUntil(() -> approve.isFinishing() && list.isFinishing() && grid.getAdapter().getCount() == 0);

		Map<String, Object> approved = bill(toContent.getStringExtra("vchcode"));
		assertEquals("同意发货", last(approved).get("content"));
		assertEquals(2L, ((Number) approved.get("audit")).longValue());
		AuditBillMain again = start(AuditBillMain.class, new Intent());
		waitUntil(() -> ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount() == 0);
	}

	@Test
	public void approvalBeyondStockAsksFirstAndALateDecisionIsRefused() {
		logIn("admin", "123");
		AuditBillMain main = start(AuditBillMain.class, new Intent());
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		AuditBillNdxList list = openList(main, grid);
		ListView rows = (ListView) list.findViewById(R.id.xlist);
		waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		AuditBillDetail detail = openDetail(list, rows, 1);
		detail.findViewById(R.id.audit).performClick();
		AuditContent content = start(AuditContent.class, next(detail, AuditContent.class));
		content.submitAudit(null);
		ErrorMessage ask = start(ErrorMessage.class, next(content, ErrorMessage.class));
		assertEquals("库存不足：\n控制器：需要6，库存3\n确定仍要审批通过吗？", ((TextView) ask.findViewById(R.id.msg)).getText().toString());
		assertEquals(1L, ((Number) bill("3004").get("audit")).longValue());
		ask.findViewById(R.id.ptype_button_scan).performClick();
		assertEquals("审批通过", waitForToast());
		waitUntil(() -> detail.isFinishing() && list.isFinishing());
		assertEquals(2L, ((Number) bill("3004").get("audit")).longValue());

		detail.findViewById(R.id.reject).performClick();
		ErrorMessage refused = start(ErrorMessage.class, next(detail, ErrorMessage.class));
		assertEquals("单据不存在或已审批", ((TextView) refused.findViewById(R.id.msg)).getText().toString());
		assertEquals(View.GONE, refused.findViewById(R.id.ptype_button_scan).getVisibility());
	}

	@Test
	public void pushedApprovalBecomesANotificationThatOpensTheBill() {
		logIn("admin", "123");
		WlbMiddlewareApplication app = WlbMiddlewareApplication.getInstance();
		SubmitAudit.submitAudit(app, "8", "3003", "0", "同意");
		assertEquals("审批通过", waitForToast());
		WlbMiddlewareApplication.CONNECTSYS = "bossoffice";
		new ServiceHelper(app, app, new SharePreferenceUtil(app, WlbMiddlewareApplication.SAVE_FILENAME)).initService();
		app.startService(false, true, false);
		Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create();

		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitUntil(() -> notes.getNotification(5) != null);
		Intent open = shadowOf(notes.getNotification(5).contentIntent).getSavedIntent();
		AuditBillDetail detail = start(AuditBillDetail.class, open);
		assertEquals("销售订单 XD-20240308-001", ((TextView) detail.findViewById(R.id.billname)).getText().toString());
		waitUntil(() -> server.data().get("msgread") != null && ((List<?>) server.data().get("msgread")).size() == 1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void transferBillsWithACounterpartyAreListed() {
		logIn("admin", "123");
		Map<String, Object> transfer = new java.util.LinkedHashMap<>(bill("3004"));
		transfer.put("vchcode", 3005);
		transfer.put("vchtype", 21);
		transfer.put("vchname", "调拨单");
		((List<Object>) server.data().get("bills")).add(transfer);
		AuditBillMain main = start(AuditBillMain.class, new Intent());
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 0);
		AuditBillNdxList list = start(AuditBillNdxList.class, shadowOf(main).getNextStartedActivityForResult().intent);
		ListView rows = (ListView) list.findViewById(R.id.xlist);
		waitUntil(() -> ((EditText) list.findViewById(R.id.et_keyword)).getHint().toString().equals("制单人|往来单位"));
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void theBillTypesShowAgainAfterARotation() {
		logIn("admin", "123");
		WlbMiddlewareApplication.DEFINED_ACTIONBAR = true;
		ActivityController<AuditBillMain> screen = Robolectric.buildActivity(AuditBillMain.class, new Intent()).setup();
		screen.recreate();
		GridView grid = (GridView) screen.get().findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
	}

	/**
	 * Starts a screen as the library's host does: its screens draw their own title bar (DEFINED_ACTIONBAR), so they
	 * run without the fastcode app's action bar.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		WlbMiddlewareApplication.DEFINED_ACTIONBAR = true;
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	@After
	public void restoreHost() {
		WlbMiddlewareApplication.DEFINED_ACTIONBAR = false;
		WlbMiddlewareApplication.CONNECTSYS = hostSys;
	}

	private AuditBillNdxList openList(AuditBillMain main, GridView grid) {
		grid.performItemClick(null, 0, 0);
		Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
		return start(AuditBillNdxList.class, toList);
	}

	private AuditBillDetail openDetail(AuditBillNdxList list, ListView rows, int row) {
		rows.performItemClick(null, rows.getHeaderViewsCount() + row, 0);
		return start(AuditBillDetail.class, next(list, AuditBillDetail.class));
	}

	/** The next screen the activity starts, once it is of the given class (screens started before are passed over). */
	private static Intent next(Activity from, Class<?> cls) {
		waitUntil(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			if (i != null && !i.getComponent().getClassName().equals(cls.getName())) shadowOf(from).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(cls.getName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> bill(String vchcode) {
		for (Object b : (List<Object>) server.data().get("bills"))
			if (String.valueOf(((Map<String, Object>) b).get("vchcode")).equals(vchcode)) return (Map<String, Object>) b;
		throw new AssertionError(vchcode);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> last(Map<String, Object> bill) {
		List<Object> h = (List<Object>) bill.get("history");
		return (Map<String, Object>) h.get(h.size() - 1);
	}
}
