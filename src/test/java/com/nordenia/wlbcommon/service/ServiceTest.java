package com.nordenia.wlbcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbmiddleware.service.SigninService;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbfastcode.StubServerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The background services ServiceHelper starts for the oa, carsale and stockmanage hosts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends StubServerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void autoSignInAtTheServersSignTimeReachesTheServer() {
		// an oa host: its login brings the automatic sign-in times
		WlbMiddlewareApplication.CONNECTSYS = "oa";
		server.data().put("autosign", "1");
		logIn("admin", "123");
		WlbMiddlewareApplication app = WlbMiddlewareApplication.getInstance();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		new ServiceHelper(app, app, new SharePreferenceUtil(app, WlbMiddlewareApplication.SAVE_FILENAME)).initService();
		app.startService(true, false, false);
		Robolectric.buildService(SigninService.class, next(app, SigninService.class)).create();
		idle();
		assertEquals(0, autoSigns());
		List<Map<String, Object>> signs = (List<Map<String, Object>>) server.data().get("signs");

		// time passes task by task until 09:00 (the service reads the wall clock, which the looper does not move, so
		// idling on past the sign would sign again): it signs once
		for (int task = 0; task < 100000 && autoSigns() == 0; task++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		waitUntil(() -> signs.size() == 2);
		Map<String, Object> sign = signs.get(1);
		assertEquals(WlbMiddlewareApplication.SIGN_AUTO, sign.get("signfrom"));
		assertEquals(WlbMiddlewareApplication.OPERATORID, sign.get("userrec"));
		assertEquals("121.47", sign.get("x"));
		assertEquals("31.23", sign.get("y"));
		assertEquals(1, autoSigns());
	}

	private static int autoSigns() {
		return SQLiteTemplate.getDBInstance().getCount("select * from t_store_signin where signfrom=? and baidux='121.47'",
				new String[] { WlbMiddlewareApplication.SIGN_AUTO }).intValue();
	}

	@Test
	public void floatingWindowOpensAShortcutMenu() {
		logIn("admin", "123");
		WlbMiddlewareApplication app = WlbMiddlewareApplication.getInstance();
		WlbMiddlewareApplication.CONNECTSYS = "carsale";
		SQLiteTemplate.getDBInstance().execSQL("insert into t_sys_shortcutmenu (menuid,loginid,menuname,param,sys) values (?,?,?,?,?)",
				new Object[] { 5, WlbMiddlewareApplication.OPERATORID, "销售单", 11, "carsale" });

		new ServiceHelper(app, app, new SharePreferenceUtil(app, WlbMiddlewareApplication.SAVE_FILENAME)).initService();
		app.startService(false, false, true);
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, next(app, FloatWindowService.class));
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
		List<View> screens = new ArrayList<>(windows.getViews());
		service.create();
		idle();
		View small = added(windows, screens);
		assertTrue(((TextView) small.findViewById(R.id.percent)).getText().toString().endsWith("%"));

		small.findViewById(R.id.small_window_layout).performClick();
		ListView menus = (ListView) added(windows, screens).findViewById(R.id.fastmenu);
		assertEquals(1, menus.getAdapter().getCount());
		menus.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("5", open.getStringExtra("menuid"));
		assertEquals("11", open.getStringExtra("param"));
		assertEquals(small, added(windows, screens));

		app.stopService();
		service.destroy();
		assertEquals(screens, windows.getViews());
	}

	/** The one floating window shown besides the screens. */
	private static View added(ShadowWindowManagerImpl windows, List<View> screens) {
		List<View> views = new ArrayList<>(windows.getViews());
		views.removeAll(screens);
		assertEquals(1, views.size());
		return views.get(0);
	}

	/** The next service the app starts, once it is of the given class. */
	private static Intent next(Context app, Class<?> cls) {
		Intent i;
		while ((i = shadowOf((android.app.Application) app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		throw new AssertionError(cls.getName());
	}
}
