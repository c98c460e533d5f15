package com.nordenia.wlbcommon.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.companyplatform.InforDetail;
import com.nordenia.wlbcommon.companyplatform.RecommendImage;
import com.nordenia.wlbcommon.companyplatform.RecommendInfo;
import com.nordenia.wlbcommon.companyplatform.SalesPromotionInfo;
import com.nordenia.wlbfastcode.StubServerTest;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends StubServerTest {

	/** A device has an ANDROID_ID, which the upload puts in its address; Robolectric's is empty. */
	@Before
	public void deviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** The texts a row of the list shows, or those of a whole screen. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String row(ListView lv, int i) {
		ListAdapter a = lv.getAdapter();
		return texts(a.getView(i, null, lv));
	}

	/** The rows of a list (header and footer rows of an XListView left out). */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(row(lv, i));
		}
		return out;
	}

	static int indexOf(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (row(lv, i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Picks item N of the choice dialog that the action opens. */
	static void pick(Runnable action, int item) {
		ShadowAlertDialog.reset();
		action.run();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Opens the screen a started intent names, as the system would. */
	static <T extends Activity> T open(Class<T> cls, Intent started) {
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void returnResult(Activity caller, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		ShadowActivity s = shadowOf(finished);
		shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
	}

	static NoticesListActivity openNotices() {
		NoticesListActivity list = Robolectric.buildActivity(NoticesListActivity.class).setup().get();
		idle();
		return list;
	}

	static ListView noticeList(Activity list) {
		return (ListView) list.findViewById(R.id.xlist);
	}

	@Test
	public void writesNoticeToTwoReceiversRepliesWithPhotoAndReadsBothBack() throws Exception {
		logIn("zs", "zs123");
		NoticesListActivity list = openNotices();
		waitUntil(() -> rows(noticeList(list)).size() == 1);

		// 张三 writes a notice to 李四 and 王五
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
		NoticeEditActivity edit = open(NoticeEditActivity.class, toEdit);
		assertEquals(View.GONE, edit.findViewById(R.id.btn_delete).getVisibility()); // a new notice has nothing to delete
		((EditText) edit.findViewById(R.id.edit_title)).setText("四月检修");
		((EditText) edit.findViewById(R.id.edit_context)).setText("四月五日停线检修");
		edit.findViewById(R.id.textview_sendto).performClick();
		Intent toUsers = shadowOf(edit).getNextStartedActivityForResult().intent;
		CheckUserActivity users = open(CheckUserActivity.class, toUsers);
		ListView lv = (ListView) users.findViewById(R.id.lv_users);
		waitUntil(() -> lv.getAdapter() != null);
		// sorted by pinyin: li, wang, zhang
		assertTrue(indexOf(lv, "李四") < indexOf(lv, "王五") && indexOf(lv, "王五") < indexOf(lv, "张三"));
		shadowOf(lv).performItemClick(indexOf(lv, "李四"));
		shadowOf(lv).performItemClick(indexOf(lv, "王五"));
		shadowOf(users).clickMenuItem(R.id.action_confirm);
		returnResult(edit, toUsers, users);
		assertEquals("李四,王五", ((TextView) edit.findViewById(R.id.textview_sendto)).getText().toString());
		pick(() -> edit.findViewById(R.id.textview_announcementtype).performClick(), 1);
		assertEquals("制度", ((TextView) edit.findViewById(R.id.textview_announcementtype)).getText().toString());
		shadowOf(edit).clickMenuItem(R.id.action_submit);
		waitUntil(edit::isFinishing);
		assertEquals("0003,0004", last("notices").get("noticerid"));
		returnResult(list, toEdit, edit);
		waitUntil(() -> rows(noticeList(list)).size() == 2);
		assertTrue(rows(noticeList(list)).get(1).contains("四月检修"));

		// 李四, a receiver, replies to it with a photo
		logIn("ls", "ls123");
		NoticesListActivity list2 = openNotices();
		waitUntil(() -> rows(noticeList(list2)).size() == 2);
		int at = indexOf(noticeList(list2), "四月检修");
		shadowOf(noticeList(list2)).performItemClick(at);
		Intent toDetail = shadowOf(list2).getNextStartedActivityForResult().intent;
		NoticeDetail detail = open(NoticeDetail.class, toDetail);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("李四,王五"));
		detail.findViewById(R.id.notice_reply).performClick();
		Intent toReply = shadowOf(detail).getNextStartedActivityForResult().intent;
		ReplyActivity reply = open(ReplyActivity.class, toReply);
		((EditText) reply.findViewById(R.id.edit_context)).setText("收到，已安排");
		reply.findViewById(R.id.tochoosepic).performClick();
		Intent toPhotos = shadowOf(reply).getNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<>();
		picked.add("file://" + photo().getPath());
		shadowOf(reply).receiveResult(toPhotos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photos", picked));
		shadowOf(reply).clickMenuItem(R.id.action_submit);
		waitUntil(reply::isFinishing);
		returnResult(detail, toReply, reply);
		assertTrue(rows((ListView) detail.findViewById(R.id.notice_replaylist)).get(0).contains("收到，已安排"));

		// the server keeps the reply with its picture; 张三 reads notice and reply back
		Map<String, Object> stored = last("noticereplies");
		String picname = (String) stored.get("picname");
		assertTrue(picname.endsWith(".jpg"));
		byte[] served = new java.net.URL("http://127.0.0.1:" + server.port() + "/" + stored.get("picpath") + picname).openStream().readAllBytes();
		assertTrue(android.graphics.BitmapFactory.decodeByteArray(served, 0, served.length) != null);
		logIn("zs", "zs123");
		NoticesListActivity list3 = openNotices();
		waitUntil(() -> rows(noticeList(list3)).size() == 2);
		shadowOf(noticeList(list3)).performItemClick(indexOf(noticeList(list3), "四月检修"));
		NoticeDetail detail3 = open(NoticeDetail.class, shadowOf(list3).getNextStartedActivityForResult().intent);
		ListView replies = (ListView) detail3.findViewById(R.id.notice_replaylist);
		waitUntil(() -> rows(replies).size() == 1);
		assertTrue(rows(replies).get(0).contains("李四"));
		assertTrue(rows(replies).get(0).contains("收到，已安排"));

		// the author of the notice deletes the reply
		pick(() -> shadowOf(replies).performItemClick(replies.getHeaderViewsCount()), 1);
		waitUntil(() -> detail3.findViewById(R.id.text_noreply).getVisibility() == View.VISIBLE);
		assertEquals(0, ((List<?>) server.data().get("noticereplies")).size());
	}

	@Test
	public void confirmingReceiversBeforeTheListHasLoadedKeepsThem() {
		logIn("zs", "zs123");
		NoticesListActivity list = openNotices();
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		NoticeEditActivity edit = open(NoticeEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		edit.findViewById(R.id.textview_sendto).performClick();
		Intent toUsers = shadowOf(edit).getNextStartedActivityForResult().intent;
		CheckUserActivity users = open(CheckUserActivity.class, toUsers);
		ListView lv = (ListView) users.findViewById(R.id.lv_users);
		waitUntil(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(indexOf(lv, "李四"));
		shadowOf(users).clickMenuItem(R.id.action_confirm);
		returnResult(edit, toUsers, users);

		// opened again, confirmed at once: the list is still on its way
		edit.findViewById(R.id.textview_sendto).performClick();
		Intent again = shadowOf(edit).getNextStartedActivityForResult().intent;
		CheckUserActivity users2 = Robolectric.buildActivity(CheckUserActivity.class, again).create().get();
		shadowOf(users2).clickMenuItem(R.id.action_confirm);
		assertEquals(false, users2.isFinishing());
		ListView lv2 = (ListView) users2.findViewById(R.id.lv_users);
		waitUntil(() -> lv2.getAdapter() != null);
		shadowOf(users2).clickMenuItem(R.id.action_confirm);
		returnResult(edit, again, users2);
		assertEquals("李四", ((TextView) edit.findViewById(R.id.textview_sendto)).getText().toString());
	}

	@Test
	public void replyPicturesOfADeletedNoticeCannotBeSaved() {
		logIn("ls", "ls123");
		WlbMiddlewareApplication.THEMES = "flattheme";
		WlbMiddlewareApplication.DEFINED_ACTIONBAR = true;
		last("notices").put("deleted", true);
		// as NoticeDetail opens a reply's pictures
		Intent intent = new Intent().putExtra("picpath", "Pics/Notice/").putExtra("picname", "n1_1.png").putExtra("piclength", 1)
				.putExtra("index", 0).putExtra("module", "noticereply").putExtra("id", "1").putExtra("sourceid", "1");
		org.robolectric.android.controller.ActivityController<ImageBrowseActivity> c = Robolectric.buildActivity(ImageBrowseActivity.class, intent);
		c.get().setTheme(R.style.FlatThemes); // the flat host's theme: a custom title bar, no action bar
		ImageBrowseActivity browse = c.setup().get();
		ShadowToast.reset();
		browse.findViewById(R.id.ptype_button_scan).performClick();
		idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browsesAndSavesTheNoticePictures() {
		logIn("ls", "ls123");
		NoticesListActivity list = openNotices();
		waitUntil(() -> rows(noticeList(list)).size() == 1);
		shadowOf(noticeList(list)).performItemClick(1);
		NoticeDetail detail = open(NoticeDetail.class, shadowOf(list).getNextStartedActivityForResult().intent);
		android.widget.GridView grid = (android.widget.GridView) detail.findViewById(R.id.notice_picgrid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ImageBrowseActivity browse = open(ImageBrowseActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("1/1", browse.getActionBar().getTitle().toString());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browse.findViewById(R.id.image_vp);
		waitUntil(() -> pager.getChildCount() == 1 && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& pager.getChildAt(0).isEnabled());
		ShadowToast.reset();
		shadowOf(browse).clickMenuItem(R.id.action_savepicture);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
	}

	@Test
	public void managerDeletesANoticeFromItsEditScreen() {
		logIn("admin", "123");
		NoticesListActivity list = openNotices();
		waitUntil(() -> rows(noticeList(list)).size() == 1);
		shadowOf(noticeList(list)).performItemClick(1);
		Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
		NoticeDetail detail = open(NoticeDetail.class, toDetail);
		detail.findViewById(R.id.notice_edit).performClick();
		Intent toEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
		NoticeEditActivity edit = open(NoticeEditActivity.class, toEdit);
		assertEquals("三月生产安排", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
		waitUntil(() -> "通知".equals(((TextView) edit.findViewById(R.id.textview_announcementtype)).getText().toString()));
		edit.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(edit::isFinishing);
		returnResult(detail, toEdit, edit);
		returnResult(list, toDetail, detail);
		assertEquals(0, rows(noticeList(list)).size());
		assertEquals(true, last("notices").get("deleted"));
	}

	@Test
	public void userWithoutViewRightSeesNoNotices() {
		logIn("ww", "ww123");
		ShadowToast.reset();
		NoticesListActivity list = openNotices();
		assertEquals("您没有查看公告的权限", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(noticeList(list)).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void recommendationsComeFromThePushedStream() {
		logIn("ls", "ls123");
		RecommendInfo info = Robolectric.buildActivity(RecommendInfo.class).setup().get();
		ListView lv = (ListView) info.findViewById(R.id.recommendinfo_listview);
		waitUntil(() -> rows(lv).size() == 1);
		assertTrue(rows(lv).get(0).contains("新品推荐：控制器"));
		shadowOf(lv).performItemClick(0);
		RecommendImage image = open(RecommendImage.class, shadowOf(info).getNextStartedActivity());
		assertEquals("新品推荐：控制器", ((TextView) image.findViewById(R.id.recommendinfo_txttitle)).getText().toString());
		assertEquals("980", ((TextView) image.findViewById(R.id.recommendinfo_price)).getText().toString());

		// a new one reaches the open screen through the message service's MESSAGE_RECOMMEND (it rings: any sound plays)
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
		Map<String, Object> added = new java.util.LinkedHashMap<>(last("recommend"));
		added.put("rec", 2);
		((List<Object>) server.data().get("recommend")).add(added);
		Robolectric.buildService(com.nordenia.wlbcommon.service.NotificationService.class).create();
		waitUntil(() -> rows(lv).size() == 2);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void newPromotionsAreAddedOnTopOfTheKeptOnes() {
		logIn("ls", "ls123");
		SalesPromotionInfo first = Robolectric.buildActivity(SalesPromotionInfo.class).setup().get();
		ListView lv1 = (ListView) first.findViewById(R.id.promotioninfo_listview);
		waitUntil(() -> rows(lv1).size() == 1);
		assertTrue(rows(lv1).get(0).contains("2024年03月01日"));

		Map<String, Object> added = new java.util.LinkedHashMap<>(last("promotion"));
		added.put("rec", 2);
		added.put("title", "四月促销");
		((List<Object>) server.data().get("promotion")).add(added);
		SalesPromotionInfo again = Robolectric.buildActivity(SalesPromotionInfo.class).setup().get();
		ListView lv = (ListView) again.findViewById(R.id.promotioninfo_listview);
		waitUntil(() -> rows(lv).size() == 2);
		idle();
		assertEquals(2, rows(lv).size());
		assertTrue(rows(lv).get(0).contains("四月促销"));
		shadowOf(lv).performItemClick(1);
		InforDetail detail = open(InforDetail.class, shadowOf(again).getNextStartedActivity());
		assertEquals("三月促销", ((TextView) detail.findViewById(R.id.notice_txttitle)).getText().toString());
		assertEquals("轴承座满100件九折", ((TextView) detail.findViewById(R.id.notice_txtcontext)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> last(String table) {
		List<Map<String, Object>> rows = (List<Map<String, Object>>) server.data().get(table);
		return rows.get(rows.size() - 1);
	}

	/** A small real picture in the app's storage, as the photo chooser would return it. */
	static File photo() throws Exception {
		File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "p1.png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}
}
