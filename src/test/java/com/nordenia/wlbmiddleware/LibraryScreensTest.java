package com.nordenia.wlbmiddleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.search.SearchBTypeActivity;
import com.nordenia.wlbfastcode.LoginActivity;
import com.nordenia.wlbfastcode.StubServerTest;
import com.nordenia.wlbmiddleware.baseinfo.AddCtypeActivity;
import com.nordenia.wlbmiddleware.baseinfo.AtypecwInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.BtypeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.DepartmentInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.EmloyeeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.StockInfoActivity;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.photochooser.PhotoDisplayActivity;
import com.nordenia.wlbmiddleware.photochooser.PictureActivity;
import com.nordenia.wlbmiddleware.plugin.PluginDetailActivity;
import com.nordenia.wlbmiddleware.plugin.PluginMainActivity;
import com.nordenia.wlbmiddleware.sysmanagement.AboutActivity;
import com.nordenia.wlbmiddleware.sysmanagement.LogoutActivity;
import com.nordenia.wlbmiddleware.sysmanagement.UserFreedBack;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;

import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The wlbmiddleware library screens, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest extends StubServerTest {
	private final String hostSys = WlbMiddlewareApplication.CONNECTSYS;

	@After
	public void restoreHost() {
		WlbMiddlewareApplication.CONNECTSYS = hostSys;
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Logs in, then downloads the base data through the server settings' update button (a host other than fastcode). */
	private SQLiteTemplate downloadBaseData(String user, String password) {
		logIn(user, password);
		return updateBaseData();
	}

	/** The server settings' update button; after a first download it loads what changed since (usediffupdate). */
	private SQLiteTemplate updateBaseData() {
		WlbMiddlewareApplication.CONNECTSYS = "carsale";
		LinkSetParentActivity linkSet = Robolectric.buildActivity(LinkSetParentActivity.class,
				new Intent().putExtra("isLogin", true)).setup().get();
		linkSet.findViewById(R.id.btn_updateserver).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("基础资料更新成功", waitForToast());
		return SQLiteTemplate.getDBInstance();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> customer(String typeid) {
		for (Object c : (List<Object>) server.data().get("customers"))
			if (typeid.equals(((Map<String, Object>) c).get("typeid")))
				return (Map<String, Object>) c;
		return null;
	}

	private static List<String> rows(Activity picker) {
		ListView list = (ListView) picker.findViewById(R.id.listView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tvFullName)).getText().toString());
		}
		return names;
	}

	@Test
	public void downloadsTheBaseDataIntoTheLocalDatabase() {
		SQLiteTemplate db = downloadBaseData("admin", "123");
		assertEquals(3, (int) db.getIntFromSQL("select count(*) from t_base_ptype", new String[] {}));
		assertEquals("华东机电有限公司", db.getStringFromSQL("select fullname from t_base_btype where typeid=?", new String[] { "00001" }));
		assertTrue(db.isExistsBySQL("select 1 from t_base_menulimit where loginid=? and menuid=?", new String[] { "5", "19" }));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void downloadSkipsAnEmptyEntryOfAList() {
		List<Object> recommend = (List<Object>) server.data().get("recommend");
		Map<String, Object> second = new java.util.LinkedHashMap<>((Map<String, Object>) recommend.get(0));
		second.put("rec", 2);
		recommend.addAll(java.util.Arrays.asList(null, second));
		SQLiteTemplate db = downloadBaseData("admin", "123");
		assertEquals(2, (int) db.getIntFromSQL("select count(*) from t_sys_recommend", new String[] {}));
		assertEquals("2", db.getStringFromSQL("select value from t_sys_config where name=?", new String[] { "recommendmaxrec" }));
	}

	@Test
	public void picksProductsWithLiveQtyAndPrice() {
		SQLiteTemplate db = downloadBaseData("admin", "123");
		db.execSQL("update t_sys_config set value='true' where name='btimelyprice'");
		Intent intent = new Intent().putExtra("btypeid", "00001").putExtra("ktypeid", "00001").putExtra("isMulSelect", true)
				.putExtra("displayQty", true).putExtra("displayPrice", true).putExtra("billvchtype", 11);
		PtypeInfoActivity picker = Robolectric.buildActivity(PtypeInfoActivity.class, intent).setup().get();
		waitUntil(() -> rows(picker).size() == 3);
		picker.findViewById(R.id.baseinfo_button_ok).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productPickerOpensWhenASettingHasNoRow() {
		SQLiteTemplate db = downloadBaseData("admin", "123");
		db.execSQL("delete from t_sys_config where name='btimelyprice'"); // a database made before the setting
		PtypeInfoActivity picker = Robolectric.buildActivity(PtypeInfoActivity.class, new Intent().putExtra("btypeid", "00001")
				.putExtra("ktypeid", "00001").putExtra("isMulSelect", true).putExtra("billvchtype", 11)).setup().get();
		waitUntil(() -> rows(picker).size() == 3);
	}

	@Test
	public void picksACashOrBankAccount() {
		downloadBaseData("admin", "123");
		updateBaseData(); // a download of the changes only keeps the accounts
		AtypecwInfoActivity picker = Robolectric.buildActivity(AtypecwInfoActivity.class,
				new Intent().putExtra("cashorbank", true).putExtra("vchtype", 34)).setup().get();
		idle();
		assertEquals(List.of("现金", "银行存款"), rows(picker));
	}

	@Test
	public void customerPickerShowsOnlyTheCustomersOfTheUsersRights() {
		downloadBaseData("zs", "zs123");
		Activity picker = Robolectric.buildActivity(BtypeInfoActivity.class,
				new Intent().putExtra("isclient", "1").putExtra("searchtext", "")).setup().get();
		idle();
		assertEquals(List.of("华东机电有限公司", "北方重工集团"), rows(picker));
		ListView list = (ListView) picker.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("00002", shadowOf(picker).getResultIntent().getStringExtra("typeid"));
	}

	@Test
	public void stockDepartmentAndEmployeePickersListTheLocalTables() {
		downloadBaseData("zs", "zs123");
		assertEquals(List.of("成品仓", "+原料仓区"), rows(Robolectric.buildActivity(StockInfoActivity.class).setup().get()));
		assertEquals(List.of("总经办", "生产部", "质检部"), rows(Robolectric.buildActivity(DepartmentInfoActivity.class).setup().get()));
		assertEquals(5, rows(Robolectric.buildActivity(EmloyeeInfoActivity.class).setup().get()).size());
	}

	@Test
	public void photoChooserReturnsTheChosenPhotos() {
		ArrayList<String> chosen = new ArrayList<>(List.of("/sdcard/DCIM/1.jpg"));
		PhotoDisplayActivity chooser = Robolectric.buildActivity(PhotoDisplayActivity.class,
				new Intent().putStringArrayListExtra("paths", chosen)).setup().get();
		shadowOf(chooser).clickMenuItem(R.id.action_complete);
		assertEquals(chosen, shadowOf(chooser).getResultIntent().getStringArrayListExtra("photos"));
	}

	@Test
	public void listsThePluginsOfThePluginServer() {
		WlbMiddlewareApplication.PLUGINSERVER = "http://127.0.0.1:" + server.port() + "/plugins";
		PluginMainActivity plugins = Robolectric.buildActivity(PluginMainActivity.class).setup().get();
		ListView list = (ListView) plugins.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(plugins).getNextStartedActivity();
		PluginDetailActivity page = Robolectric.buildActivity(PluginDetailActivity.class, detail).setup().get();
		assertEquals("外勤签到插件", ((TextView) page.findViewById(R.id.item_detail)).getText().toString());
		ImageView icon = (ImageView) page.findViewById(R.id.item_image);
		waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32); // the 32-px icon from its address, not the placeholder
		page.findViewById(R.id.item_openapp).performClick(); // 开通 downloads the plug-in and offers to install it
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(page).getNextStartedActivity().getType());
	}

	@Test
	public void logoutPageLogsOutAndRestartsTheLogin() {
		logIn("zs", "zs123");
		LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class,
				new Intent().putExtra("login", "com.nordenia.wlbfastcode.LoginActivity")).setup().get();
		logout.logout(null);
		assertEquals("", WlbMiddlewareApplication.OPERATORID);
		Intent restart = shadowOf(logout).getNextStartedActivity();
		assertEquals("com.nordenia.wlbfastcode.LoginActivity", restart.getComponent().getClassName());
		// the login screen it reopens waits for a user (a login request would run at once here)
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
		idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void feedbackSendsAMessageInTheUmengConversation() {
		UserFreedBack feedback = Robolectric.buildActivity(UserFreedBack.class).setup().get();
		assertTrue(feedback.isFinishing());
		Intent started = shadowOf(feedback).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
		screen.findViewById(android.R.id.button1).performClick(); // an empty message is not sent
		((EditText) screen.findViewById(android.R.id.message)).setText("扫码后数量不对");
		((EditText) screen.findViewById(android.R.id.input)).setText("13800000000");
		screen.findViewById(android.R.id.button1).performClick();
		assertEquals("扫码后数量不对", new FeedbackAgent(screen).getDefaultConversation().getReplyList().get(0).getContent());
		assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getCount());
	}

	/** The device's last GPS fix, which the location stand-in reports (its address comes from PlaceGeocoder). */
	private static void setLocationFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Robolectric keeps geocoder results per Geocoder instance; this one answers every instance, as a device's geocoder does. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address place = new Address(Locale.CHINA);
			place.setAdminArea("广东省");
			place.setLocality("广州市");
			place.setSubLocality("天河区");
			place.setThoroughfare("天河路");
			return List.of(place);
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void addsACustomerWithTheAddressOfALocationFix() {
		downloadBaseData("zs", "zs123");
		setLocationFix();
		AddCtypeActivity add = Robolectric.buildActivity(AddCtypeActivity.class, new Intent().putExtra("cpartype", "")
				.putExtra("cparcode", "").putExtra("cpartypeid", "")).setup().get();
		EditText name = (EditText) add.findViewById(R.id.et_fullname);
		shadowOf(add).setCurrentFocus(name); // the field being typed into holds the window focus
		shadowOf(add).clickMenuItem(R.id.action_submit);
		assertEquals("全名不能为空", waitForToast());

		name.setText("南方机械厂");
		add.findViewById(R.id.btn_autogetAddress).performClick();
		idle();
		assertEquals("广东省广州市天河区天河路", ((EditText) add.findViewById(R.id.et_address)).getText().toString());
		shadowOf(add).clickMenuItem(R.id.action_submit);
		assertEquals("客户【南方机械厂】已保存", waitForToast());
		waitUntil(() -> ((TextView) add.findViewById(R.id.tv_partype)).getText().toString().equals("客户"));
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		assertEquals("广东省广州市天河区天河路", db.getStringFromSQL("select telandaddress from t_base_btype where fullname=?", new String[] { "南方机械厂" }));
		assertTrue(db.isExistsBySQL("select 1 from t_base_btypelimit b join t_base_btype t on t.typeid=b.typeid where t.fullname=? and b.loginid=?",
				new String[] { "南方机械厂", "2" }));
	}

	@Test
	public void showsAndDeletesAPicture() {
		String path = "file://" + new File("stubs/server/Pics/PTypeImages/P0001_2.png").getAbsolutePath();
		PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, new Intent().putExtra("path", path)).setup().get();
		waitUntil(() -> picture.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(shadowOf(picture).getOptionsMenu().findItem(R.id.action_delete).isEnabled());
		shadowOf(picture).clickMenuItem(R.id.action_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(picture.isFinishing());
		assertEquals(path, shadowOf(picture).getResultIntent().getStringExtra("path"));
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void looksUpACustomerUpdatesItsAddressAndShowsItsFunds() {
		downloadBaseData("zs", "zs123");
		setLocationFix();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		SearchBTypeActivity search = Robolectric.buildActivity(SearchBTypeActivity.class).setup().get();
		View locate = search.findViewById(com.nordenia.wlbcommon.R.id.btn_getaddress);
		assertEquals(View.VISIBLE, locate.getVisibility()); // zs may change customer addresses
		locate.performClick();
		assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());
		search.findViewById(com.nordenia.wlbcommon.R.id.baseinfo_button_search).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(6, pick.requestCode);
		Activity picker = Robolectric.buildActivity(BtypeInfoActivity.class, pick.intent).setup().get();
		idle();
		ListView list = (ListView) picker.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TextView address = (TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_address);
		assertEquals("021-50000001 上海市浦东新区", address.getText().toString());

		locate.performClick();
		waitUntil(() -> address.getText().toString().equals("广东省广州市天河区天河路"));
		assertEquals("广东省广州市天河区天河路", customer("00001").get("address"));
		assertEquals("广东省广州市天河区天河路", SQLiteTemplate.getDBInstance().getStringFromSQL("select telandaddress from t_base_btype where typeid=?", new String[] { "00001" }));

		((ViewPager) search.findViewById(com.nordenia.wlbcommon.R.id.pager)).setCurrentItem(1);
		waitUntil(() -> ((TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_bank)).getText().toString().equals("工商银行"));
		assertEquals("2180", ((TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_artotal)).getText().toString());
	}

	/** The customer look-up's tabs are process-wide singletons: a screen left open by another test must not hold them. */
	private static void newCustomerTabs() throws Exception {
		for (Class<?> tab : List.of(com.nordenia.wlbcommon.search.SearchFragmentDeptBaseInfo.class,
				com.nordenia.wlbcommon.search.SearchFragmentDeptFundMsg.class)) {
			java.lang.reflect.Field f = tab.getDeclaredField("f");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void customerLookUpTakesTheAddressOnADeviceWithoutTelephony() throws Exception {
		downloadBaseData("zs", "zs123");
		setLocationFix(); // and no device id, as on a tablet
		newCustomerTabs();
		SearchBTypeActivity search = Robolectric.buildActivity(SearchBTypeActivity.class).setup().get();
		search.findViewById(com.nordenia.wlbcommon.R.id.baseinfo_button_search).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("typeid", "00001"));
		search.findViewById(com.nordenia.wlbcommon.R.id.btn_getaddress).performClick();
		TextView address = (TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_address);
		waitUntil(() -> address.getText().toString().equals("广东省广州市天河区天河路"));
		newCustomerTabs();
	}

	@Test
	public void customerLookUpShowsTheAccountTabAfterARotation() throws Exception {
		downloadBaseData("zs", "zs123");
		newCustomerTabs();
		org.robolectric.android.controller.ActivityController<SearchBTypeActivity> search =
				Robolectric.buildActivity(SearchBTypeActivity.class).setup();
		search.recreate();
		((ViewPager) search.get().findViewById(com.nordenia.wlbcommon.R.id.pager)).setCurrentItem(1);
		idle();
		assertEquals(View.VISIBLE, search.get().findViewById(com.nordenia.wlbcommon.R.id.tv_bank).getVisibility());
		search.get().findViewById(com.nordenia.wlbcommon.R.id.baseinfo_button_search).performClick();
		shadowOf(search.get()).receiveResult(shadowOf(search.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("typeid", "00001"));
		assertEquals("021-50000001 上海市浦东新区", ((TextView) search.get().findViewById(com.nordenia.wlbcommon.R.id.tv_address)).getText().toString());
		newCustomerTabs();
	}

	@Test
	public void productPicturesPageShowsThePicturesOfTheProduct() {
		logIn("zs", "zs123");
		// as SearchFragmentBaseInfo starts it
		Activity pictures = Robolectric.buildActivity(com.nordenia.wlbcommon.search.GoodsPictureActivity.class,
				new Intent().putExtra("typeid", "P0002")).setup().get();
		LinearLayout dots = (LinearLayout) pictures.findViewById(R.id.indicator);
		waitUntil(() -> dots.getChildCount() == 1);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.view_pager);
		waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
	}

	/** The system device picker answers with the device the user tapped. */
	private static void pickDevice(Activity screen, String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		screen.sendBroadcast(new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	/** MyBluetoothManager takes the screen it is called from; no screen of this app calls it yet, so a bare one does. */
	@Test
	public void picksBluetoothPrintersAfterTurningBluetoothOn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MyBluetoothManager.getInstance(screen).getBluetoothDevice(MyBluetoothManager.BluetoothDeviceType.PRINTER);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		for (int state : new int[] { BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON }) {
			screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
			idle();
		}
		assertEquals("android.bluetooth.devicepicker.action.LAUNCH", shadowOf(screen).getNextStartedActivity().getAction());
		pickDevice(screen, "00:11:22:33:44:01", "打印机");
		waitUntil(() -> ShadowToast.showedToast("蓝牙打印机连接成功"));
		// another pick, of a device that reports no name
		MyBluetoothManager.getInstance(screen).getBluetoothDevice(MyBluetoothManager.BluetoothDeviceType.PRINTER);
		pickDevice(screen, "00:11:22:33:44:02", null);
		MyBluetoothManager.destroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aboutPageOffersTheServersNewerVersion() {
		// the request's version is the protocol's (17), not the app's: the record is offered all the same
		((Map<String, Object>) server.data().get("apk")).put("apkVerCode", 17);
		logIn("zs", "zs123");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.update).performClick();
		waitUntil(() -> "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("3.68"));
	}

	@Test
	public void olderCustomerLookUpShowsTheChosenCustomerAndItsFunds() {
		downloadBaseData("zs", "zs123");
		Activity search = Robolectric.buildActivity(com.nordenia.wlbcommon.search.SearchBTypeActivityOld.class).setup().get();
		search.findViewById(com.nordenia.wlbcommon.R.id.btn_searchbtype_search).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("typeid", "00001"));
		idle();
		assertEquals("华东机电有限公司", ((TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_name)).getText().toString());
		assertEquals("021-50000001", ((TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_phone)).getText().toString());
		search.findViewById(com.nordenia.wlbcommon.R.id.btn_report_fundmsg).performClick();
		waitUntil(() -> ((TextView) search.findViewById(com.nordenia.wlbcommon.R.id.tv_artotal)).getText().toString().equals("2180"));
	}

	/** The older product look-up with the product picked and its stock shown. */
	private Activity olderProductLookUp(String typeid) {
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // selecting the shown item again fires nothing, as on a device
		downloadBaseData("zs", "zs123");
		Activity search = Robolectric.buildActivity(com.nordenia.wlbcommon.search.SearchProjectActivityOLd.class).setup().get();
		search.findViewById(com.nordenia.wlbcommon.R.id.btn_projectsearchnum).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("typeid", typeid));
		TextView stock = (TextView) search.findViewById(com.nordenia.wlbcommon.R.id.et_projectstock);
		waitUntil(() -> stock.getText().length() > 0);
		return search;
	}

	@Test
	public void olderProductLookUpShowsTheChosenProductAndItsStock() {
		Activity search = olderProductLookUp("P0001");
		TextView stock = (TextView) search.findViewById(com.nordenia.wlbcommon.R.id.et_projectstock);
		assertEquals("轴承座", ((TextView) search.findViewById(com.nordenia.wlbcommon.R.id.et_projectname)).getText().toString());
		assertEquals("32.0000", stock.getText().toString()); // opening 36, sold 10, bought 6
		search.findViewById(com.nordenia.wlbcommon.R.id.btn_report_pricemsg).performClick();
		idle(); // the tab fills the form again (while the spinner selects as on a device)
		ListView prices = search.findViewById(com.nordenia.wlbcommon.R.id.ll_pricemsg).findViewById(com.nordenia.wlbcommon.R.id.listView);
		assertEquals("150.0", ((Map<?, ?>) prices.getAdapter().getItem(0)).get("price")); // 零售价
	}

	@Test
	public void olderProductLookUpShowsNoStockInAUnitThatIsNotSet() {
		Activity search = olderProductLookUp("P0002");
		TextView stock = (TextView) search.findViewById(com.nordenia.wlbcommon.R.id.et_projectstock);
		// P0002 has no second unit, so its rate is 0
		((android.widget.Spinner) search.findViewById(com.nordenia.wlbcommon.R.id.spinner_projectunit)).setSelection(1);
		idle();
		assertEquals("", stock.getText().toString());
	}
}
