/*
 * Wires background features to the connected back-end system and turns pushed message broadcasts
 * into notifications. initService installs start and stop listeners on the application object.
 * Depending on CONNECTSYS, these register a high-priority broadcast receiver, toggle the
 * notification and sign-in services, and start or stop the floating window service. The receiver
 * parses each message's JSON and picks the activity class its notification opens. It then posts
 * either a summary notification or one carrying a task, schedule or audit-bill model. Before
 * posting, it reports the message as read through one of two setMsgRead requests that read the
 * shared static msgid, so msgid is always assigned first.
 */
package com.nordenia.wlbcommon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.model.AuditBillHistoryModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillListModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillNdxModel;
import com.nordenia.wlbcommon.model.ScheduleDetailModel;
import com.nordenia.wlbcommon.model.TaskModel;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbmiddleware.service.SigninService;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-message audit state (vchtype, vchcode, vchname, ndxModel and the two lists) lives in
 * instance fields that setDetailData overwrites for each audit message, so a later message
 * replaces what an earlier one stored.
 */
public class ServiceHelper {

	/**
	 * Activity class chosen by MessageReceiver for the notification to open; setTaskData,
	 * setScheduleData and setDetailData read it, so the receiver assigns it before calling them.
	 */
	Class<?> activity;
	Context mContext;
	SharePreferenceUtil util;

	private String vchtype;
	private int vchcode;
	private String vchname;
	/**
	 * Shared by every instance and both setMsgRead variants: it holds "-1" for summary messages
	 * and the server's msgid otherwise.
	 */
	private static String msgid = "";
	/**
	 * One receiver object is registered by the start listener and unregistered by the stop
	 * listener; unregistering needs this same instance.
	 */
	private MessageReceiver receiver = new MessageReceiver();
	private ArrayList<AuditBillListModel> detailList = new ArrayList<AuditBillListModel>();
	private ArrayList<AuditBillHistoryModel> historyList = new ArrayList<AuditBillHistoryModel>();
	private AuditBillNdxModel ndxModel = new AuditBillNdxModel();
	
	WlbMiddlewareApplication industrytradeApplication = WlbMiddlewareApplication.getInstance();

	public ServiceHelper(WlbMiddlewareApplication industrytradeApplication, Context mContext,SharePreferenceUtil util) {

	
		this.mContext = mContext;
		this.util = util;
	}

	/**
	 * Only these listeners react to the application's start and stop events, so this runs before
	 * those events fire. For example, with CONNECTSYS "oa" the start listener registers all three
	 * actions, toggles notifications and auto sign-in, and skips the floating window. With
	 * "carsale" it toggles sign-in and the floating window only; with "stockmanage" only the
	 * floating window.
	 */
	public void initService() {
		industrytradeApplication = WlbMiddlewareApplication.getInstance();
		// 设置开启服务时执行事件
		industrytradeApplication.setOnExecuteStartServiceListenner(new WlbMiddlewareApplication.OnExecuteStartServiceListenner() {
			@Override
			public void onExecuteChildStartService(boolean autoSigh, boolean autoMessage, boolean hasMenu) {
				if (WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice") || WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
					IntentFilter filter = new IntentFilter();
					// The audit action is added for both systems, while the task and schedule
					// actions are added only for oa.
					if (WlbMiddlewareApplication.CONNECTSYS.equals("oa") || WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice")) {
						filter.addAction("com.nordenia.wlb.service.MESSAGE_AUDIT");
					}
					if (WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
						filter.addAction("com.nordenia.wlb.service.MESSAGE_TASK");
						filter.addAction("com.nordenia.wlb.service.MESSAGE_SCHEDULE");
					}
					// Priority 10 makes this receiver run before lower-priority receivers of an
					// ordered broadcast, and abortBroadcast in onReceive keeps those from seeing
					// it. Only senders holding MESSAGE_PERMISSION are delivered.
					filter.setPriority(10);
					industrytradeApplication.registerReceiver(receiver, filter, WlbMiddlewareApplication.MESSAGE_PERMISSION, null);

					startAutoMessage(autoMessage);
				}
				if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale") || WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
					startAutoSign(autoSigh);
				}
				if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale") || WlbMiddlewareApplication.CONNECTSYS.equals("stockmanage")) {
					startFloatWindowService(hasMenu,mContext);
				}
			}
		});
		industrytradeApplication.setOnExecuteStopServiceListenner(new WlbMiddlewareApplication.OnExecuteStopServiceListenner() {
			@Override
			public void onExecuteChildStopService() {
				// Turns features off whatever flags were passed at start, using the same
				// CONNECTSYS checks as the start listener.
				if (WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice") || WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
					try {
						// unregisterReceiver throws IllegalArgumentException when the receiver is
						// not registered, such as a stop without a start. Catching it lets the
						// stop path go on to stop the other services.
						industrytradeApplication.unregisterReceiver(receiver);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					startAutoMessage(false);
				}
				if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale") || WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
					startAutoSign(false);
				}
				if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale") || WlbMiddlewareApplication.CONNECTSYS.equals("stockmanage")) {
					// Stopped here directly, because startFloatWindowService only ever starts the
					// service.
					Intent intent = new Intent();
					intent.setClass(mContext, FloatWindowService.class);
					mContext.stopService(intent);
				}
			}
		});
	}

	
	  // 开启、关闭桌面消息
	public static void startAutoMessage(boolean autoMessage) {
	    // true starts and false stops the notification service, always against the application
	    // instance rather than a passed context.
	    if (autoMessage) {
	      NotificationService.actionStart(WlbMiddlewareApplication.getInstance());
	    } else {
	      NotificationService.actionStop(WlbMiddlewareApplication.getInstance());
	    }
	  }
	  
	
	public void startAutoSign(boolean autoSigh) {
		if (autoSigh) {
		    	SigninService.actionStart(WlbMiddlewareApplication.getInstance());
		    } else {
		    	SigninService.actionStop(WlbMiddlewareApplication.getInstance());
		    }
	}
	
	/**
	 * Does nothing when hasMenu is false; stopping is left to the stop listener.
	 */
	public static void startFloatWindowService(boolean hasMenu,Context mContext) {
	    if (hasMenu) {
	      // 启动悬浮菜单服务
	      Intent intent = new Intent();
	      intent.setClass(mContext, FloatWindowService.class);
	      mContext.startService(intent);
	    }
	  }
		

	/**
	 * Handles the task, schedule and audit actions, each of whose message extra is a JSON object
	 * with moremsg, operatorid and content keys.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.nordenia.wlb.service.MESSAGE_AUDIT")
						|| action.equals("com.nordenia.wlb.service.MESSAGE_SCHEDULE")
						|| action.equals("com.nordenia.wlb.service.MESSAGE_TASK")) {
					// Called before any parsing, so the broadcast is consumed even when its JSON
					// is malformed and the catch below fires.
					abortBroadcast();
					String title = intent.getStringExtra("title");
					String message = intent.getStringExtra("message");
					if (action.equals("com.nordenia.wlb.service.MESSAGE_TASK")) {
						// A missing moremsg, operatorid, vchtype or vchcode key throws
						// JSONException, caught at the end of onReceive, and nothing is posted.
						JSONObject result = new JSONObject(message);
						// moremsg "true" marks a summary: the notification opens the main menu
						// screen; otherwise it opens the detail screen with a parsed model.
						if (result.getString("moremsg").equals("true")) {
							activity = Class.forName("com.nordenia.wlboamenu.OAMainActivity");
						} else {
							activity = Class.forName("com.nordenia.wlboa.taskmanage.TaskDetailActivity");
						}
						int id = 4;
						// Messages for another operator are dropped after having been consumed.
						if (result.getString("operatorid").equals(WlbMiddlewareApplication.OPERATORID)) {
							final String vchtype = result.getString("vchtype");
							final String vchcode = result.getString("vchcode");

							if (result.getString("moremsg").equals("true")) {
								// The summary path reports the message read with msgid "-1"
								// instead of a server id.
								msgid = "-1";
								setMsgRead(vchtype, vchcode);
								WlbMiddlewareApplication.getInstance().setNotiType(title,
										result.getString("content"), activity, id);
							} else {
								setTaskData(result, title, id, vchtype, vchcode);
							}
						}

					} else if (action.equals("com.nordenia.wlb.service.MESSAGE_SCHEDULE")) {
						JSONObject result = new JSONObject(message);
						if (result.getString("moremsg").equals("true")) {
							activity = Class.forName("com.nordenia.wlboamenu.OAMainActivity");
						} else {
							activity = Class.forName("com.nordenia.wlboa.schedule.AddScheduleActivity");
						}
						int id = 5;
						if (result.getString("operatorid").equals(WlbMiddlewareApplication.OPERATORID)) {
							final String vchtype = result.getString("vchtype");
							final String vchcode = result.getString("vchcode");

							if (result.getString("moremsg").equals("true")) {
								msgid = "-1";
								setMsgRead(vchtype, vchcode);

								WlbMiddlewareApplication.getInstance().setNotiType(title,
										result.getString("content"), activity, id);
							} else {
								setScheduleData(result, title, id, vchtype, vchcode);
							}
						}
					} else if (action.equals("com.nordenia.wlb.service.MESSAGE_AUDIT")) {
						JSONObject result = new JSONObject(message);

						if (result.getString("moremsg").equals("true")) {
							// Only the summary target depends on the system: oa opens its main
							// menu, others open the audit bill list.
							if (WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
								activity = Class.forName("com.nordenia.wlboamenu.OAMainActivity");
							} else {
								activity = Class.forName("com.nordenia.wlbcommon.auditbill.AuditBillMain");
							}
						} else {
							activity = Class.forName("com.nordenia.wlbcommon.auditbill.AuditBillDetail");
						}
						int id = 5;
						// Audit notifications also need a t_base_menulimit row for menu "610" and
						// the current operator.
						if (result.getString("operatorid").equals(WlbMiddlewareApplication.OPERATORID)
								&& hasPermission("610")) {
							if (result.getString("moremsg").equals("true")) {
								msgid = "-1";
								setMsgRead();

								WlbMiddlewareApplication.getInstance().setNotiTypeByParam(title,
										result.getString("content"), activity, id, 5);
							} else {
								setDetailData(result, title, message, id);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private boolean hasPermission(String menuid) {
		// True when at least one row matches the menu id and the logged-in operator.
		String sql = "select 1 from t_base_menulimit where menuid=? and loginid=?";
		return SQLiteTemplate.getDBInstance().isExistsBySQL(sql, new String[] { menuid, WlbMiddlewareApplication.OPERATORID });
	}

	/**
	 * Checks for a non-empty object and the current operator again, then copies the data object's
	 * fields into a ScheduleDetailModel. msgid is assigned before parsing, so a missing field
	 * still leaves msgid changed while skipping the read report and the notification.
	 */
	private void setScheduleData(JSONObject result, String title, int id, String vchtype, String vchcode) {
		try {
			if (result.length() >= 1) {
				if (result.getString("operatorid").equals(WlbMiddlewareApplication.OPERATORID)) {
					msgid = result.getString("msgid");
					JSONObject jObj = result.getJSONObject("data");
					ScheduleDetailModel model = new ScheduleDetailModel();
					model.rec = jObj.getString("rec");
					model.title = jObj.getString("title");
					model.content = jObj.getString("content");
					model.starttime = jObj.getString("starttime");
					model.endtime = jObj.getString("endtime");
					model.createtime = jObj.getString("createtime");
					model.repeattype = jObj.getString("repeattype");
					model.repeatenddate = jObj.getString("repeatenddate");
					model.remindtype = jObj.getString("remindtype");
					model.sourceid = jObj.getString("sourceid");
					String content = result.getString("content");

					// Reported read only after every field has parsed.
					setMsgRead(vchtype, vchcode);
					WlbMiddlewareApplication.getInstance().setNotiTypeByParam(title, content,
							(Class<?>) activity, id, model, true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a source code to a display label; unknown codes give "". from must not be null, since
	 * the first comparison calls equals on it.
	 */
	public static String getDisplayDevice(String from) {
		return from.equals("mobile") ? "移动端" : "wlbserver".equals(from) ? "服务端"
				: "cmnet".equals(from) ? "财贸.Net" : "";
	}

	/**
	 * Follows setScheduleData but builds a TaskModel, taking operatorid from the outer message and
	 * every other field from data; any missing key ends the method before setMsgRead.
	 */
	private void setTaskData(JSONObject result, String title, int id, String vchtype, String vchcode) {

		try {
			if (result.length() >= 1) {
				if (result.getString("operatorid").equals(WlbMiddlewareApplication.OPERATORID)) {
					msgid = result.getString("msgid");
					JSONObject jObj = result.getJSONObject("data");
					TaskModel model = new TaskModel();
					model.operatorid = result.getString("operatorid");
					model.rec = jObj.getString("rec");
					model.isover = jObj.getString("isover");
					model.userpicname = jObj.getString("userpicname");
					model.userpicpath = jObj.getString("userpicpath");
					model.operatorname = jObj.getString("operatorname");
					model.title = jObj.getString("title");
					model.content = jObj.getString("content");
					model.executor = jObj.getString("executor");
					model.createtime = jObj.getString("createtime");
					model.executorname = jObj.getString("executorname");
					model.leadercode = jObj.getString("leadercode");
					model.leadername = jObj.getString("leadername");
					model.taskfrom = jObj.getString("taskfrom");
					model.modifytime = jObj.getString("modifytime");
					model.replaycount = jObj.getString("replaycount");
					model.sourceid = jObj.getString("sourceid");
					model.iscmsend = jObj.getString("iscmsend");
					model.ordertime = jObj.getString("ordertime");
					model.hasschedule = jObj.getString("hasschedule");
					model.picpath = jObj.getString("picpath");
					model.picname = jObj.getString("picname");
					model.remindtype = jObj.getString("remindtype");
					model.starttime = jObj.getString("starttime");
					model.endtime = jObj.getString("endtime");
					model.prioritytype = jObj.getString("prioritytype");
					model.recordcount = jObj.getString("recordcount");
					String content = result.getString("content");

					setMsgRead(vchtype, vchcode);
					WlbMiddlewareApplication.getInstance().setNotiTypeByParam(title, content, activity, id, model,
							true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses an audit message into the instance fields and posts a notification carrying them.
	 * vchcode must be a decimal integer string, or NumberFormatException escapes this method's
	 * JSONException catch and reaches onReceive.
	 */
	protected void setDetailData(JSONObject result, String title, String message, int id) {
		try {
			if (result.length() >= 1) {
				if (result.getString("operatorid").equals(WlbMiddlewareApplication.OPERATORID)) {
					vchtype = result.getString("vchtype");
					vchcode = Integer.parseInt(result.getString("vchcode"));
					vchname = result.getString("vchname");
					msgid = result.getString("msgid");
					String content = result.getString("content");
					// Only the first ndx entry is used; an empty ndx array throws JSONException
					// and nothing is posted.
					JSONObject ndxObject = result.getJSONArray("ndx").getJSONObject(0);
					ndxModel = new AuditBillNdxModel();
					ndxModel.billname = ndxObject.getString("billname");
					ndxModel.btypename = ndxObject.getString("btypename");
					ndxModel.employee = ndxObject.getString("employee");
					// The "\\n" pattern is a backslash followed by n in the text, not a line
					// break. Each is replaced with the nextrow string resource: "a\nb" as four
					// characters becomes a, the resource text, then b.
					ndxModel.billdetail =
							ndxObject.getString("billdetail").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.btypedetail =
							ndxObject.getString("btypedetail").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.employeedetail =
							ndxObject.getString("employeedetail").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.billdetailinfo =
							ndxObject.getString("billdetailinfo").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.btypedetailinfo =
							ndxObject.getString("btypedetailinfo").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
					ndxModel.employeedetailinfo =
							ndxObject.getString("employeedetailinfo").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));

					// New lists replace the old ones, so lists handed to an earlier notification
					// are not altered by this parse.
					detailList = new ArrayList<AuditBillListModel>();
					for (int i = 0; i < result.getJSONArray("detail").length(); i++) {
						JSONObject jsonObject = result.getJSONArray("detail").getJSONObject(i);
						AuditBillListModel model = new AuditBillListModel();
						model.left = jsonObject.getString("leftline").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
						model.right = jsonObject.getString("rightline").replace("\\n", ComFunc.getRString(mContext, R.string.nextrow));
						model.title = jsonObject.getString("firstline");
						model.price = jsonObject.getString("price");
						model.total = jsonObject.getString("total");
						// getInt accepts integers or numeric strings and throws JSONException for
						// anything else, skipping the whole notification.
						model.valuecolorbgnidx = jsonObject.getInt("valuecolorbgnidx");
						model.valuecolorendidx = jsonObject.getInt("valuecolorendidx");
						detailList.add(model);
					}
					historyList = new ArrayList<AuditBillHistoryModel>();
					for (int i = 0; i < result.getJSONArray("history").length(); i++) {
						JSONObject jsonObject = result.getJSONArray("history").getJSONObject(i);
						AuditBillHistoryModel model = new AuditBillHistoryModel();
						model.auditer = jsonObject.getString("auditer");
						model.type = jsonObject.getString("type");
						model.date = jsonObject.getString("date");
						model.content = jsonObject.getString("content");
						historyList.add(model);
					}

					// Runs only after both lists have parsed, so a bad detail or history entry
					// leaves the message unreported.
					setMsgRead();

					// 通知栏，发消息
					WlbMiddlewareApplication.getInstance().setNotiTypeByParam(title, content, (Class<?>) activity, id,
							vchcode, vchtype, vchname, ndxModel, detailList, historyList);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget request with FuncType updatemsgstate for audit messages; the success and
	 * error callbacks are empty, so a failed report is not retried.
	 */
	protected static void setMsgRead() {
		HttpUtils.httpGetArray(WlbMiddlewareApplication.getInstance().getBaseContext(), new String[] { "FuncType" },
				new String[] { "updatemsgstate" }, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {

						// Parameters are built inside this callback, so msgid is read when
						// HttpUtils invokes it rather than when setMsgRead is called.
						params.add(new BasicNameValuePair("operatorid", WlbMiddlewareApplication.OPERATORID));
						params.add(new BasicNameValuePair("msgid", msgid));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {

					}
				}, false);
	}

	/**
	 * Used for task and schedule messages: sends UpdateOaRemindMsgState with vchcode and vchtype
	 * added to operatorid and the shared msgid.
	 */
	protected static void setMsgRead(final String vchtype, final String vchcode) {
		HttpUtils.httpGetArray(WlbMiddlewareApplication.getInstance().getBaseContext(), new String[] { "FuncType" },
				new String[] { "UpdateOaRemindMsgState" }, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {

						params.add(new BasicNameValuePair("operatorid", WlbMiddlewareApplication.OPERATORID));
						params.add(new BasicNameValuePair("msgid", msgid));
						params.add(new BasicNameValuePair("vchcode", vchcode));
						params.add(new BasicNameValuePair("vchtype", vchtype));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {

					}
				}, false);
	}
}
