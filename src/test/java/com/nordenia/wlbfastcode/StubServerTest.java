package com.nordenia.wlbfastcode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the stand-in ERP server on a free loopback port and points the app at it through its saved server list. */
public abstract class StubServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host's settings are static and outlive a test: each test starts from this app's own.
		WlbMiddlewareApplication.CONNECTSYS = "fastcode";
		WlbMiddlewareApplication.THEMES = "othername";
		WlbMiddlewareApplication.DEFINED_ACTIONBAR = false;
		server = new StubServer("stubs/server/data.json", 0).start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// ToastUtil shows toasts through threads of its own and keeps the last one in a static field:
		// let them show within this test, and let the next test start without it.
		Thread.sleep(100);
		idle();
		Field toast = ToastUtil.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
	}

	/** Runs posted work until the condition holds (AsyncTasks run on real threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String waitForToast() {
		ShadowToast.reset();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves the stand-in server in the app's server list, as the server settings screen stores it. */
	protected void saveServer(String name) {
		SQLiteTemplate.getSysDBInstance().execSQL(
				"insert into t_sys_serverlist (name,address,port,guid,current,sys,deletebaseinfo) values (?,?,?,?,0,null,'False')",
				new Object[] { name, "127.0.0.1", String.valueOf(server.port()), "{6F9A1C2E-3B4D-4E5F-8A7B-1C2D3E4F5A6B}" });
	}

	protected LoginActivity startLogin() {
		saveServer("本机");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(com.nordenia.wlbmiddleware.R.id.login_imgbtn_account).performClick();
		idle();
		android.app.AlertDialog chooser = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0);
		idle();
		return login;
	}

	protected static void typeLogin(Activity login, String user, String password) {
		((EditText) login.findViewById(com.nordenia.wlbmiddleware.R.id.login_edittext_id)).setText(user);
		((EditText) login.findViewById(com.nordenia.wlbmiddleware.R.id.login_edittext_psw)).setText(password);
		login.findViewById(com.nordenia.wlbmiddleware.R.id.login_btn_login).performClick();
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	protected MainActivity logIn(String user, String password) {
		LoginActivity login = startLogin();
		typeLogin(login, user, password);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull(next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
