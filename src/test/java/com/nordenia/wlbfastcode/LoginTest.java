package com.nordenia.wlbfastcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubServerTest {

	@Test
	public void appStartsWithTheLoginScreen() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(WlbMiddlewareApplication.class, app.getClass());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		idle();
		assertEquals(false, login.isFinishing());
	}

	@Test
	public void logsInWithTheRightPasswordOnly() {
		LoginActivity login = startLogin();
		typeLogin(login, "zs", "wrong");
		assertEquals("用户名或密码错误", waitForToast());
		MainActivity main = logIn("zs", "zs123");
		assertEquals(false, main.isFinishing());
	}
}
