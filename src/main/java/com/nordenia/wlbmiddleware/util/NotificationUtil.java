/*
 * Builds and posts status-bar notifications whose tap opens an activity, and cancels them by id.
 * The public show methods fill a NotificationConfig and wrap the target intent with wrapIntent.
 * They then turn the config into a Notification, through getBuilder on API 11 and above or the
 * legacy constructor in getNotification below that, and hand it to the system NotificationManager.
 * The id passed to notify decides replacement: posting again with the same id replaces the shown
 * notification, and cancel removes it by that id. NotificationConfig carries the fields between
 * these steps and needs a Context, because its constructor reads the default ticker from
 * resources.
 */
package com.nordenia.wlbmiddleware.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nordenia.wlbmiddleware.R;

public class NotificationUtil {

	/**
	 * 显示带有标题的通知栏信息
	 * 
	 * @param context
	 * @param title
	 */
	public static void showSimpleNotification(Context context,String ticker, String title ,String content, int iconid) {
		// Both the context and a non-empty title are required; an empty title string also throws
		// NullPointerException, not IllegalArgumentException.
		if (null == context) {
			throw new NullPointerException("context can't be null");
		}

		if (TextUtils.isEmpty(title)) {
			throw new NullPointerException("title should have content");
		}

		NotificationConfig con = new NotificationConfig(context);
		con.ticker = ticker;
		con.title = title;
		con.text = content;
		con.when = System.currentTimeMillis();
		con.smalliconid = iconid;
		// When called from an Activity, the tap reopens that same activity class; from any other
		// context it starts the package's launcher activity instead.
		Intent intent = context instanceof Activity ? new Intent(context, context.getClass())
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK lets the activity start from the notification outside an existing task, and
		// CLEAR_TOP closes activities above an existing instance so the target comes to the front
		// rather than being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.intent = wrapIntent(context, intent);
		// 创建一个NotificationManager的引用
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 把Notification传递给NotificationManager
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Fixed id 0, so each call replaces the notification previously posted by this
			// overload.
			mNotificationManager.notify(0, getBuilder(context, con).getNotification());
		} else {
			mNotificationManager.notify(0, getNotification(context, con));
		}
	}
	
	
	/**
	 * Same flow as the overload above, but the caller picks the id, so several notifications can
	 * be shown at once and each can be cancelled on its own with cancel(context, id).
	 */
	public static void showSimpleNotification(Context context,int id,String ticker, String title ,String content, int iconid) {
		if (null == context) {
			throw new NullPointerException("context can't be null");
		}

		if (TextUtils.isEmpty(title)) {
			throw new NullPointerException("title should have content");
		}

		NotificationConfig con = new NotificationConfig(context);
		con.ticker = ticker;
		con.title = title;
		con.text = content;
		con.when = System.currentTimeMillis();
		con.smalliconid = iconid;
		Intent intent = context instanceof Activity ? new Intent(context, context.getClass())
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.intent = wrapIntent(context, intent);
		// 创建一个NotificationManager的引用
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 把Notification传递给NotificationManager
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mNotificationManager.notify(id, getBuilder(context, con).getNotification());
		} else {
			mNotificationManager.notify(id, getNotification(context, con));
		}
	}

	/**
	 * 通知某个具体的类
	 * 
	 * @param context
	 * @param cls
	 *            通知所指向的类
	 */
	public static void showNotification4ActivityForward(Context context,
			Class<?> cls, String title, String text, int largeIcon) {
		if (null == context) {
			throw new NullPointerException("context can't be null");
		}

		if (null == cls) {
			throw new NullPointerException("cls can't be null");
		}
		NotificationConfig con = new NotificationConfig(context);
		con.title = title;
		con.text = text;
		// One resource id serves as both the small icon and, decoded into a bitmap, the large
		// icon; -1 skips the decoding, and getBuilder then falls back to the launcher icon.
		con.smalliconid = largeIcon;
		if (largeIcon != -1) {
			con.largeIcon = BitmapFactory.decodeResource(context.getResources(),
					largeIcon);
		}
		// 点击该通知后要跳转的Activity
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.intent = wrapIntent(context, intent);
		// 创建一个NotificationManager的引用
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Fixed id 1, shared with showNotification(Context, Notification), so either call
			// replaces what the other one showed.
			mNotificationManager.notify(1, getBuilder(context, con).getNotification());
		} else {
			mNotificationManager.notify(1, getNotification(context, con));
		}
	}

	public static void showNotification(Context context, Notification noti) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notimanager.notify(1, noti);

	}
	
	public static void showNotification(Context context, int id, Notification noti) {
		NotificationManager notimanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notimanager.notify(id, noti);

	}

	/**
	 * Same builder setup as the config overload but from loose arguments, with the post time
	 * always taken as now and no launcher-icon fallback when smallIconid is -1.
	 */
	private static NotificationCompat.Builder getBuilder(Context context, String title,
			String text, String info, String ticker, int smallIconid,
			Bitmap largeIcon, PendingIntent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentText(text);
		builder.setContentInfo(info);
		builder.setSmallIcon(smallIconid);
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		builder.setLargeIcon(largeIcon);
		builder.setTicker(ticker);
		return builder;
	}

	@SuppressWarnings("deprecation")
	public static NotificationCompat.Builder getBuilder(Context context, NotificationConfig con) {
		if (null == con) {
			throw new NullPointerException("notification null message is not allowed");
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(con.title);
		builder.setWhen(con.when);
		builder.setContentText(con.text);
		builder.setContentInfo(con.info);
		if (con.smalliconid != -1) {
			builder.setSmallIcon(con.smalliconid);
		} else {
			builder.setSmallIcon(R.drawable.ic_launcher);
		}
		if (con.intent != null) {
			builder.setContentIntent(con.intent);
		}
		builder.setLargeIcon(con.largeIcon);
		builder.setTicker(con.ticker);
		return builder;
	}

	@SuppressWarnings({ "deprecation", "deprecation" })
	public static Notification getNotification(Context context,
			NotificationConfig con) {
		Notification notification = null;
		// API 11 and above go through NotificationCompat; below that the legacy constructor and
		// setLatestEventInfo are used, and only this branch sets FLAG_AUTO_CANCEL so the
		// notification clears itself when tapped.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			notification = getBuilder(context, con).getNotification();
		} else {
			notification = new Notification(con.smalliconid, con.ticker,
					con.when);
			notification.setLatestEventInfo(context, con.title, con.text,
					con.intent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		return notification;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means that an intent matching one already wrapped
	 * (same component, action and data) reuses that PendingIntent and overwrites its extras
	 * instead of creating a new one.
	 */
	public static PendingIntent wrapIntent(Context context, Intent intent) {
		return PendingIntent.getActivity(context, 0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void cancel(Context context, int id) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * Mutable holder passed from the show methods to getBuilder and getNotification; when defaults
	 * to the moment the object is created and smalliconid to -1, meaning use the launcher icon.
	 */
	public final static class NotificationConfig {
		/** 消息来临时的简要提示 */
		public String ticker;
		/** 通知的标题 */
		public String title;
		/** 通知的具体内容 */
		public String text;
		/** 通知的附加信息 */
		public String info;
		/** 显示的时间 */
		public long when = System.currentTimeMillis();
		/** 通知的小图标 */
		public int smalliconid = -1;
		/** 大的显示图标 */
		public Bitmap largeIcon;
		/** 点击通知之后跳转的Activity */
		public PendingIntent intent;

		/**
		 * The ticker starts as the app's new-message string, so callers that never set ticker
		 * still get one.
		 */
		public NotificationConfig(Context context) {
			ticker = context.getString(R.string.natification_newmsg);
		}

	}

}
