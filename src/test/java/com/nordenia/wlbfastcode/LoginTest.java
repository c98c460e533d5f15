package com.nordenia.wlbfastcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbfastcode.workprocess.HandOverOnlineActivity;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app starts on the login screen and logs in to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubServerTest {
	private final String demoIp = WlbMiddlewareApplication.TESTSERVERIP, demoPort = WlbMiddlewareApplication.TESTSERVERPORT;

	/** Points the app's demo-server setting at the stand-in server; restoreDemoServer sets it back. */
	private void demoServerHere() {
		WlbMiddlewareApplication.TESTSERVERIP = "localhost";
		WlbMiddlewareApplication.TESTSERVERPORT = String.valueOf(server.port());
	}

	@After
	public void restoreDemoServer() {
		WlbMiddlewareApplication.TESTSERVERIP = demoIp;
		WlbMiddlewareApplication.TESTSERVERPORT = demoPort;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String accountName(MainActivity main) {
		return text(main, R.id.accountname);
	}

	/** A toast shown since the last ShadowToast.reset() (the screen may ask the server while it starts). */
	private static String toast() {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static MainActivity opened(LoginActivity login) {
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void appStartsWithTheLoginScreen() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(WlbMiddlewareApplication.class, app.getClass());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		idle();
		assertEquals(false, login.isFinishing());
		assertEquals("工序扫码", text(login, com.nordenia.wlbmiddleware.R.id.tv_conectsys));
	}

	@Test
	public void logsInWithTheRightPasswordOnly() {
		LoginActivity login = startLogin();
		typeLogin(login, "zs", "wrong");
		assertEquals("用户名或密码错误", waitForToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
		typeLogin(login, "zs", "zs123");
		assertEquals("演示帐套", accountName(opened(login)));
	}

	@Test
	public void picksTheUserFromTheServersList() {
		LoginActivity login = startLogin();
		AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(com.nordenia.wlbmiddleware.R.id.login_imgbtn_user).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != servers
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("李四", shadowOf(users).getItems()[2].toString());
		shadowOf(users).clickOnItem(2);
		idle();
		assertEquals("李四", text(login, com.nordenia.wlbmiddleware.R.id.login_edittext_id));
		((EditText) login.findViewById(com.nordenia.wlbmiddleware.R.id.login_edittext_psw)).setText("ls123");
		login.findViewById(com.nordenia.wlbmiddleware.R.id.login_btn_login).performClick();
		opened(login);

		// a server without users answers an empty list
		((List<?>) server.data().get("users")).clear();
		LoginActivity again = startLogin();
		ShadowToast.reset();
		again.findViewById(com.nordenia.wlbmiddleware.R.id.login_imgbtn_user).performClick();
		assertEquals("没有查询到数据", toast());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void remembersThePasswordAndLogsInAutomatically() {
		logIn("zs", "zs123");
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("演示帐套", accountName(opened(next)));

		// the password was changed on the server: the automatic login fails once, then stops
		for (Map<String, Object> u : (List<Map<String, Object>>) server.data().get("users")) {
			if ("zs".equals(u.get("logincode"))) {
				u.put("password", "0");
			}
		}
		ShadowToast.reset();
		LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户名或密码错误", toast());
		assertNull(shadowOf(refused).peekNextStartedActivity());
		LoginActivity manual = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zs", text(manual, com.nordenia.wlbmiddleware.R.id.login_edittext_id));
		assertEquals("", text(manual, com.nordenia.wlbmiddleware.R.id.login_edittext_psw));
	}

	@Test
	public void logsInToTheDemoServer() {
		demoServerHere();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(com.nordenia.wlbmiddleware.R.id.tv_yszt).performClick();
		MainActivity main = opened(login);
		assertEquals("演示帐套", accountName(main));
		// the demo user's rights are kept under the operator the app keeps for it ("1"): 交接 opens
		main.findViewById(R.id.handover).performClick();
		assertEquals(HandOverOnlineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logsInWithTheTypedPasswordWhenTheDemoLoginFails() {
		demoServerHere();
		LoginActivity demo = startLogin();
		demo.findViewById(com.nordenia.wlbmiddleware.R.id.tv_yszt).performClick();
		opened(demo);
		// the next start logs in to the demo server again, which now refuses
		server.data().put("accountversion", 18);
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("帐套版本高于服务器程序版本，请先升级服务器", toast());
		server.data().put("accountversion", 17);
		typeLogin(login, "ls", "ls123");
		opened(login);
		assertEquals("3", WlbMiddlewareApplication.OPERATORID);
	}

	@Test
	public void refusesWhenTheVersionsDoNotMatch() {
		server.data().put("version", 16);
		server.data().put("accountversion", 16);
		LoginActivity login = startLogin();
		typeLogin(login, "zs", "zs123");
		assertEquals(login.getString(com.nordenia.wlbmiddleware.R.string.mobilebigger), waitForToast());

		server.data().put("version", 17);
		server.data().put("accountversion", 18);
		typeLogin(login, "zs", "zs123");
		assertEquals("帐套版本高于服务器程序版本，请先升级服务器", waitForToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
