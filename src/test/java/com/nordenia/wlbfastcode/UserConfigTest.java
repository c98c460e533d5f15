package com.nordenia.wlbfastcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nordenia.wlbfastcode.userconfig.ChangePassword;
import com.nordenia.wlbfastcode.userconfig.UserConfigActivity;
import com.nordenia.wlbmiddleware.baseinfo.GoodsPictureActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** User settings and product pictures. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigTest extends StubServerTest {

	/** Opens the user settings from the home screen's title menu button. */
	private UserConfigActivity openSettings(String user, String password) {
		MainActivity main = logIn(user, password);
		main.findViewById(R.id.btn_title_menu).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserConfigActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UserConfigActivity.class, next).setup().get();
	}

	@Test
	public void showsTheUsersQRCodeAndLogsOut() throws Exception {
		UserConfigActivity settings = openSettings("zs", "zs123");
		assertEquals("zs", ((TextView) settings.findViewById(R.id.currentLoginName)).getText().toString());
		ImageView qr = (ImageView) settings.findViewById(R.id.imgTwoDimensionCode);
		waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
		Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
		JSONObject user = new JSONObject(text);
		assertEquals("fastcodeuserinfo", user.getString("functype"));
		assertEquals("00002", user.getString("_typeid"));
		assertEquals("张三", user.getString("fullname"));

		settings.findViewById(R.id.ll_loginOut).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
		assertTrue(settings.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void changesThePasswordOnlyWhenTheNewOnesMatch() {
		UserConfigActivity settings = openSettings("zs", "zs123");
		settings.findViewById(R.id.ll_updatePwd).performClick();
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.et_before_password)).setText("zs123");
		((EditText) change.findViewById(R.id.et_password)).setText("new456");
		((EditText) change.findViewById(R.id.et_password2)).setText("new465");
		shadowOf(change).clickMenuItem(R.id.action_confirm);
		TextView message = (TextView) change.findViewById(R.id.tv_message);
		waitUntil(() -> message.getText().toString().equals("两次新密码不一致!"));
		assertFalse(change.isFinishing());

		((EditText) change.findViewById(R.id.et_password2)).setText("new456");
		shadowOf(change).clickMenuItem(R.id.action_confirm);
		waitUntil(change::isFinishing);
		Map<String, Object> zs = ((List<Map<String, Object>>) server.data().get("users")).get(1);
		assertEquals(ComFunc.stringToMD5("new456").toLowerCase(), zs.get("password"));
		// the next start logs in by itself with the new password
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = startLogin();
		typeLogin(login, "zs", "zs123");
		assertEquals("用户名或密码错误", waitForToast());
		assertFalse(logIn("zs", "new456").isFinishing());
	}

	@Test
	public void showsTheProductPicturesTheServerLists() {
		logIn("zs", "zs123");
		// as BaseInfoActivity.toPtypeImg starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsPictureActivity.class).putExtra("typeid", "P0001");
		GoodsPictureActivity pictures = Robolectric.buildActivity(GoodsPictureActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) pictures.findViewById(com.nordenia.wlbmiddleware.R.id.view_pager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) pictures.findViewById(com.nordenia.wlbmiddleware.R.id.indicator);
		waitUntil(() -> dots.getChildCount() == 2);
		// each page loads its picture from the server
		ImageView first = (ImageView) pager.getChildAt(0), second = (ImageView) pager.getChildAt(1);
		waitUntil(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
	}
}
