package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbfastcode.LoginActivity;
import com.nordenia.wlbfastcode.StubServerTest;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The server settings reached from the login screen, and the app update. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest extends StubServerTest {

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Picks a server by name in the list dialog the settings screen shows. */
	private static void pick(String name) {
		idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).stream().map(String::valueOf).toList().indexOf(name));
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean saved(String name) {
		return SQLiteTemplate.getSysDBInstance().isExistsBySQL("select 1 from t_sys_serverlist where name=?", new String[] { name });
	}

	@Test
	public void addsTestsAndDeletesAServer() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn_settings).performClick();
		LinkSetParentActivity linkset = next(login, LinkSetParentActivity.class);

		// add: a server without a name is refused
		linkset.findViewById(R.id.btn_addserver).performClick();
		ServerConfig add = next(linkset, ServerConfig.class);
		type(add, R.id.webconfigure_address, "127.0.0.1");
		type(add, R.id.webconfigure_port, String.valueOf(server.port()));
		add.findViewById(R.id.webconfigure_Ok).performClick();
		assertEquals("服务器名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		type(add, R.id.webconfigure_name, "车间服务器");
		add.findViewById(R.id.webconfigure_Ok).performClick();
		waitUntil(add::isFinishing);
		assertEquals("{6F9A1C2E-3B4D-4E5F-8A7B-1C2D3E4F5A6B}", SQLiteTemplate.getSysDBInstance()
				.getStringFromSQL("select guid from t_sys_serverlist where name=?", new String[] { "车间服务器" }));

		// test it: success, then failure once the server is gone
		linkset.findViewById(R.id.btn_testserver).performClick();
		pick("车间服务器");
		TestServerAddress test = next(linkset, TestServerAddress.class);
		TextView result = (TextView) test.findViewById(R.id.testserver_edttestresult);
		test.findViewById(R.id.testserver_btntest).performClick();
		waitUntil(() -> result.getText().toString().endsWith("服务器连接成功"));
		server.stop();
		test.findViewById(R.id.testserver_btntest).performClick();
		waitUntil(() -> result.getText().toString().endsWith("服务器连接失败"));

		// delete it
		linkset.findViewById(R.id.btn_editserver).performClick();
		pick("车间服务器");
		ServerConfig edit = next(linkset, ServerConfig.class);
		assertEquals("车间服务器", ((EditText) edit.findViewById(R.id.webconfigure_name)).getText().toString());
		edit.findViewById(R.id.webconfigure_delete).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertFalse(saved("车间服务器"));
	}

	@Test
	public void downloadsTheNewerAppAndHandsItToTheInstaller() throws Exception {
		server.data().put("version", 18);
		LoginActivity login = startLogin();
		typeLogin(login, "zs", "zs123");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/apk/wlbfastcode.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
