/*
 * Shows one notice passed in through the launching Intent, with its attached images and a paged
 * list of replies, and lets the user reply, delete a reply, view pictures or open the notice
 * editor. onCreate reads the notice and its permission object in setInitView, hides buttons in
 * dealWithDisplay, and only when the network is available sets up the image grid and requests the
 * first page of replies. Reply pages come from loadReplayList, which sends pageindex as an offset
 * equal to the number of replies already held. The shared replycount is changed by loading,
 * deleting and returning from the reply screen, and it decides whether the list or the no-reply
 * text is visible. Results from the edit screen are passed on to the caller and close this screen.
 */
package com.nordenia.wlbcommon.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.adapter.LoadImageAdapter;
import com.nordenia.wlbcommon.adapter.ReplyAdapter;
import com.nordenia.wlbcommon.model.NoticeDetailLimit;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.model.ReplayModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.XListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetail extends ActivitySupportParent implements View.OnClickListener {
	TextView notice_author, notice_sendto, notice_title, notice_context,
			notice_date, notice_replaycount, text_noreply;
	LinearLayout ll_loading;
	ImageView notice_authorimage;

	TextView notice_reply, notice_edit;

	GridView notice_gridview;
	/**
	 * Backing list shared with replyAdapter, so any change to it must be followed by a notify or a
	 * fresh setAdapter call before the list view shows it.
	 */
	List<ReplayModel> replylist = new ArrayList<ReplayModel>();
	XListView notice_replaylist;

	NoticeModel noticeModel;
	ReplyAdapter replyAdapter;

	LoadImageAdapter imageAdapter;

	/**
	 * Offset sent as "pageindex". It stays 0 for the first request, which is the only one that
	 * shows the loading bar, and is then set to the adapter's count before each further page.
	 */
	int pageindex = 0;
	/**
	 * Total reply count. It starts from noticeModel.replaycount, is overwritten by the server's
	 * recordcount on each load, and goes up or down by one on add or delete.
	 */
	int replycount = 0;
	NoticeDetailLimit noticeLimit = new NoticeDetailLimit();// 该通知的操作权限

	/**
	 * infodialog is shown for replies that have pictures and always ends with the view-picture and
	 * cancel labels. infodialog2 is shown for replies without pictures and can stay empty, in
	 * which case showDialog shows nothing.
	 */
	private ArrayList<String> infodialog = new ArrayList<String>();
	private ArrayList<String> infodialog2 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_noticedetail);

		if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
			FlatTitle(R.string.noticetitle);
		} else {
			getActionBar().setTitle(R.string.noticetitle);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// setInitView must run before dealWithDisplay because it fills noticeModel, noticeLimit
		// and the button views that dealWithDisplay reads.
		setInitView();
		dealWithDisplay();

		if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
			ToastUtil.showMessage(mContext, R.string.network_error);
		} else {
			// An empty imagename means the notice has no attachments, so the grid is hidden and no
			// adapter is created.
			if (noticeModel.imagename.equals("")) {
				notice_gridview.setVisibility(View.GONE);
			} else {
				notice_gridview.setVisibility(View.VISIBLE);

				initGridViewUseUIL();
				// A sourceid of "0" skips the image conversion request. Any other value asks the
				// server to convert the images, and the grid is refreshed when the server answers
				// with code 0.
				if (!noticeModel.sourceid.equals("0")) {
					getCMNetNoticeImage();
				}
			}
			// The count from the Intent sets the first visibility state; the server's recordcount
			// replaces it once replies load.
			replycount = noticeModel.replaycount;
			dealWithReplyView(replycount);

			if (replycount > 0) {
				loadReplayList();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home only sets an OK result with mode "edit" and leaves the rest to the superclass
		// handler.
		case android.R.id.home:
			Intent intent = new Intent();
			intent.putExtra("mode", "edit");
			setResult(Activity.RESULT_OK, intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 根据权限加载通知弹出框
	 */
	private void setIniInfoDialog() {
		// Labels are appended without clearing, so this relies on being called once, from
		// setInitView during onCreate.
		if (noticeLimit.hasReply()) {
			infodialog.add("回复");
			infodialog2.add("回复");
		}
		// Delete is offered only with modify permission and when the logged-in user wrote the
		// notice or is a manager.
		if (noticeLimit.hasModify()
				&& (noticeModel.authorid
						.equals(WlbMiddlewareApplication.LOGINCODE) || WlbMiddlewareApplication.ISMANAGER)) {

			infodialog.add("删除");
			infodialog2.add("删除");
		}
		infodialog.add("查看图片");
		infodialog.add("取消");
		// With no reply permission and no right to delete, infodialog2 stays empty and its dialog
		// is suppressed, while infodialog still holds two entries.
		if (infodialog2.size() > 0) {
			infodialog2.add("取消");// 有可选项时才添加“取消”
		}
	}

	private void setInitView() {
		// Both the notice and its permissions arrive as serializable extras, "detail" and
		// "noticeLimit"; the default NoticeDetailLimit in the field is replaced by whatever the
		// extra holds.
		noticeModel = (NoticeModel) getIntent().getSerializableExtra("detail");
		noticeLimit = (NoticeDetailLimit) getIntent().getSerializableExtra(
				"noticeLimit");
		setIniInfoDialog();
		notice_author = (TextView) findViewById(R.id.notice_author);
		notice_sendto = (TextView) findViewById(R.id.notice_sendto);
		notice_title = (TextView) findViewById(R.id.notice_title);
		notice_context = (TextView) findViewById(R.id.notice_context);
		notice_date = (TextView) findViewById(R.id.notice_date);
		notice_replaycount = (TextView) findViewById(R.id.notice_replaycount);
		text_noreply = (TextView) findViewById(R.id.text_noreply);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		notice_authorimage = (ImageView) findViewById(R.id.notice_authorimage);
		notice_replaylist = (XListView) findViewById(R.id.notice_replaylist);

		notice_gridview = (GridView) findViewById(R.id.notice_picgrid);
		notice_edit = (TextView) findViewById(R.id.notice_edit);
		notice_edit.setOnClickListener(this);
		notice_reply = (TextView) findViewById(R.id.notice_reply);
		notice_reply.setOnClickListener(this);

		System.out.println("名称  "+noticeModel.author);
		notice_author.setText(noticeModel.author);
		notice_title.setText(noticeModel.title);
		notice_context.setText(noticeModel.context);
		notice_date.setText(noticeModel.dateformat);
		// An empty noticerid means the notice went to the whole company, so a fixed string is
		// shown instead of recipient names.
		if (noticeModel.noticerid.equals("")) {
			notice_sendto.setText(getResources().getString(
					R.string.notice_allcompany));
		} else {
			notice_sendto.setText(noticeModel.noticername);
		}
		replyAdapter = new ReplyAdapter(this, replylist);
		notice_replaylist.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				// The offset is the number of replies already held. For example, with 20 replies
				// loaded the next request asks from pageindex 20. stopLoadMore runs right away,
				// before the asynchronous response arrives.
				pageindex = replyAdapter.getCount();
				loadReplayList();
				notice_replaylist.stopLoadMore();
			}
		});
		notice_replaylist.setAdapter(replyAdapter);

		CommonUtil.loadOperatorImage(mContext, notice_authorimage,
				noticeModel.authorpicurl);
		notice_replaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int location,
					long arg3) {
				// The location reported by the list counts header rows, so they are subtracted to
				// index into replylist.
				int position = (int) (location - notice_replaylist
						.getHeaderViewsCount());
				final ReplayModel item = replylist.get(position);
				// The menu is picked by whether the reply has pictures, so the view-picture label
				// appears only for replies with pictures.
				if (item.haspicture) {
					showDialog(item, position, infodialog);
				} else {
					showDialog(item, position, infodialog2);
				}
			}
		});
	}

	private void getCMNetNoticeImage() {
		HttpUtils.httpGetObject(mContext,
				new String[] { "FuncType" },
				new String[] { "ConvertCMNetNoticeImage" },
				-1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// A code of 0 means the conversion finished, and refreshing the grid
							// adapter makes it reload the converted images.
							if (result.getInt("code") == 0) {
								imageAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// The module and sourceid are packed as JSON, compressed by CompressUtils
						// and sent as the single "json" parameter.
						JSONObject param = new JSONObject();
						try {
							param.put("module", "notice");
							param.put("sourceid", noticeModel.sourceid);

							nameValuePairs
									.add(new BasicNameValuePair("json",
											CompressUtils.compressString(param
													.toString())));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
					}
				}, false);
	}

	/**
	 * 显示回复的删除与查看图片
	 * 
	 * @param item
	 * @param position
	 * @param info
	 */
	private void showDialog(final ReplayModel item, final int position,
			final ArrayList<String> info) {
		// An empty label list opens no dialog at all.
		if (info.size() != 0) {
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.hint)
					.setItems(info.toArray(new String[info.size()]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Actions are chosen by comparing label text, so these strings
									// must match those added in setIniInfoDialog. Any other label,
									// including cancel, only dismisses.
									String text = info.get(whichButton);
									if (text.equals("回复")) {
										Intent intent = new Intent();
										intent.putExtra("rec",
												noticeModel.rec);
										intent.putExtra("sourceid",
												noticeModel.sourceid);
										// The tapped reply's author id is sent as "secoundReplay"
										// so that the new reply is addressed to that user.
										intent.putExtra("secoundReplay",
												item.authorid);
										intent.putExtra("funcType",
												"ReplyNotice");

										intent.setClass(mContext,
												ReplyActivity.class);
										// onActivityResult adds the returned reply to the top of
										// the list.
										startActivityForResult(intent, TO_REPLY);
									} else if (text.equals("删除")) {
										deleteNoticeReply(item, position);
									} else if (text.equals("查看图片")) {
										toImageBrowse(item);
									} else {
										dialog.dismiss();
									}
								}
							}).create();
			dlg.show();
		}

	}

	/**
	 * 查看大图
	 * 
	 * @param item
	 */
	public void toImageBrowse(ReplayModel item) {
		// piclength is the number of comma-separated names, e.g. "a.jpg,b.jpg" gives 2. An empty
		// picname still gives 1, because Java's split returns one empty element.
		String[] nameArray = item.picname.split(",");
		int piclength = nameArray.length;
		Intent intent = new Intent();
		intent.putExtra("picpath", item.picpath);
		intent.putExtra("picname", item.picname);
		intent.putExtra("piclength", piclength);
		// Browsing a reply's pictures always starts at the first image.
		intent.putExtra("index", 0);// 开始位置
		intent.putExtra("module", "noticereply");
		intent.putExtra("id", item.id);
		intent.putExtra("sourceid", item.sourceid);

		intent.setClass(mContext, ImageBrowseActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 删除通知回复
	 * 
	 * @param item
	 * @param position
	 */
	private void deleteNoticeReply(final ReplayModel item, final int position) {
		HttpUtils.httpGetObject(mContext,
				new String[] { "FuncType" },
				new String[] { "DeleteNoticeReply" }, R.string.loading,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// The server's message is shown whatever the result. Only code "0",
							// compared here as a string, removes the reply at the position
							// captured when the dialog opened.
							ToastUtil.showMessage(mContext,
									result.getString("message"));
							if (result.getString("code").equals("0")) {
								replylist.remove(position);
								notice_replaylist.setAdapter(replyAdapter);
							} else {
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// Reached only after a successful removal, because the failure and
						// exception paths return above and leave the count unchanged.
						replycount -= 1;
						noticeModel.replaycount = replycount;
						notice_replaycount.setText(String.valueOf(replycount));

						// Deleting the last reply swaps the list for the no-reply text.
						if (replycount == 0) {
							text_noreply.setVisibility(android.view.View.VISIBLE);
							notice_replaylist.setVisibility(View.GONE);
						} else {
							replyAdapter.notifyDataSetChanged();
							CommonUtil.setListViewHeightBasedOnChildren(notice_replaylist);
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// The reply's own id is sent as "rec" together with its sourceid to
						// identify the reply to delete.
						nameValuePairs.add(new BasicNameValuePair("rec",
								item.id));
						nameValuePairs.add(new BasicNameValuePair("sourceid",
								item.sourceid));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext,
								R.string.connect_error);
					}
				}, false);
	}

	private void initGridViewUseUIL() {
		notice_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int location,
					long arg3) {
				String[] nameArray = noticeModel.imagename.split(",");
				int piclength = nameArray.length;
				Intent intent = new Intent();
				intent.putExtra("picpath", noticeModel.imagepath);
				intent.putExtra("picname", noticeModel.imagename);
				intent.putExtra("piclength", piclength);
				// The clicked grid position becomes the start index, so the image browser opens at
				// the tapped picture.
				intent.putExtra("index", location);
				intent.putExtra("module", "notice");
				intent.putExtra("id", noticeModel.rec);
				intent.putExtra("sourceid", noticeModel.sourceid);

				intent.setClass(mContext, ImageBrowseActivity.class);
				mContext.startActivity(intent);
				Log.i("---onItemClick---", "调阅LookImageDialogActivity");
			}
		});
		// 设置适配器
		imageAdapter = new LoadImageAdapter(mContext, noticeModel.imagepath,
				noticeModel.imagename);
		notice_gridview.setAdapter(imageAdapter);
		// Called after setAdapter so the adapter's items exist when the grid height is computed.
		CommonUtil.setGridViewHeightBasedOnChildren(notice_gridview);

	}

	/**
	 * 加载回复
	 */
	private void loadReplayList() {
		// Only the first page shows the loading bar; later pages rely on the list's own load-more
		// footer.
		if (pageindex == 0) {
			ll_loading.setVisibility(View.VISIBLE);
		}
		HttpUtils.httpGetArray(mContext,
				new String[] { "FuncType" },
				new String[] { "GetNoticeReplay" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						JSONObject jsonObject;
						for (int i = 0; i < result.length(); i++) {
							try {
								jsonObject = result.getJSONObject(i);
								ReplayModel model = new ReplayModel();
								// When secondaryusername is non-empty the author line joins both
								// user names around a fixed separator, showing who answered whom.
								if (jsonObject.getString("secondaryusername").equals("")) {
									model.author = jsonObject
											.getString("username");
								} else {
									model.author = jsonObject
											.getString("username")
											+ " 回复 "
											+ jsonObject
													.getString("secondaryusername");
								}
								model.authorid = jsonObject
										.getString("replayid");
								model.context = jsonObject
										.getString("content");
								// replaytime is read as epoch milliseconds and formatted for
								// display by CommonUtil.
								model.date = CommonUtil.DateTimeToNoticeString("",
										new Date(jsonObject
												.getLong("replaytime")));
								model.sourceid = jsonObject
										.getString("sourceid");
								model.id = jsonObject.getString("rec");
								model.haspicture = jsonObject
										.getBoolean("haspicture");
								// picpath and picname are optional keys and default to empty
								// strings.
								model.picpath = jsonObject.has("picpath") ? jsonObject
										.getString("picpath") : "";
								model.picname = jsonObject.has("picname") ? jsonObject
										.getString("picname") : "";
								String userpicpath = jsonObject.getString("userpicpath");
								String userpicname = jsonObject.getString("userpicname");
								// An avatar URL is built only when both the path and the name are
								// non-empty. The name is URL-encoded as UTF-8 and appended to the
								// path before being resolved to a server URL.
								if (userpicpath.equals("")||userpicname.equals("")) {
									model.authorpicurl="";
								}else {
									model.authorpicurl = ImageTools.getServerImageUrl(
											userpicpath
													+ URLEncoder.encode(userpicname,
															"UTF-8"),
											mContext);
								}
								// Each row carries recordcount, so after the loop replycount holds
								// the last row's value. An empty page leaves it unchanged.
								replycount = jsonObject.getInt("recordcount");
								replylist.add(model);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						ll_loading.setVisibility(View.GONE);
						notice_replaycount.setText(String.valueOf(replycount));
						if (replycount == 0) {
							text_noreply.setVisibility(android.view.View.VISIBLE);
							notice_replaylist.setVisibility(View.GONE);
						} else {
							replyAdapter.notifyDataSetChanged();
							// The number of rows in this page is passed so the list can decide
							// whether to hide its load-more footer.
							notice_replaylist.hidePullLoad(result.length());
							CommonUtil.setListViewHeightBasedOnChildren(notice_replaylist);
						}
						Log.i("---", "result:" + result.toString());
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// Paging uses the configured page size with the offset in pageindex,
						// scoped to this notice's rec and sourceid.
						nameValuePairs.add(new BasicNameValuePair("pagesize",
								WlbMiddlewareApplication.PAGESIZE));
						nameValuePairs.add(new BasicNameValuePair("pageindex",
								String.valueOf(pageindex)));
						nameValuePairs.add(new BasicNameValuePair("noticerec",
								noticeModel.rec));
						nameValuePairs.add(new BasicNameValuePair("sourceid",
								noticeModel.sourceid));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ll_loading.setVisibility(View.GONE);
						ToastUtil.showMessage(mContext,
								R.string.connect_error);
					}
				}, false);
	}

	/**
	 * 无相应权限时，隐藏编辑与回复按钮
	 */
	private void dealWithDisplay() {
		// Edit is hidden unless the user wrote the notice or is a manager, and the next check also
		// hides it without modify permission. Both checks must pass for it to stay visible.
		if (!(noticeModel.authorid.equals(WlbMiddlewareApplication.LOGINCODE))
				&& !WlbMiddlewareApplication.ISMANAGER) {
			notice_edit.setVisibility(View.GONE);
		}

		if (!noticeLimit.hasModify()) {
			notice_edit.setVisibility(View.GONE);
		}
		if (!noticeLimit.hasReply()) {
			notice_reply.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notice_edit) {
			// Both buttons check the network before opening another screen and show a toast
			// instead when it is unavailable.
			if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
				ToastUtil.showMessage(mContext, R.string.network_error);
			} else {
				Intent intent = new Intent();
				intent.putExtra("rec", noticeModel.rec);
				intent.putExtra("sourceid", noticeModel.sourceid);
				Bundle bundle = new Bundle();
				// The whole notice is passed as "detail" so that the editor can prefill it.
				bundle.putSerializable("detail", noticeModel);
				intent.putExtras(bundle);
				intent.setClass(mContext, NoticeEditActivity.class);
				// The edit result closes this screen.
				startActivityForResult(intent, TO_EDIT);
			}
		} else if (v.getId() == R.id.notice_reply) {
			if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
				ToastUtil.showMessage(mContext, R.string.network_error);
			} else {
				Intent intent = new Intent();
				intent.putExtra("rec", noticeModel.rec);
				intent.putExtra("sourceid", noticeModel.sourceid);
				intent.putExtra("funcType", "ReplyNotice");
				intent.setClass(mContext, ReplyActivity.class);
				startActivityForResult(intent, TO_REPLY);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled; a cancelled reply or edit leaves this screen unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_REPLY) {
				ReplayModel replayModel = (ReplayModel) data
						.getSerializableExtra("reply");
				// A returned reply is inserted at index 0, so the newest reply shows first without
				// reloading. The count then goes up by one and the visibility is recomputed.
				replylist.add(0, replayModel);
				replyAdapter.notifyDataSetChanged();
				replycount += 1;
				noticeModel.replaycount = replycount;
				dealWithReplyView(replycount);
			} else if (requestCode == TO_EDIT) {
				Intent intent = new Intent();
				String mode = data.getStringExtra("mode");
				// The mode from the editor is forwarded unchanged, and deleterec is added only
				// when the mode is "delete" so that the caller can drop that notice.
				if (mode.equals("delete")) {
					intent.putExtra("deleterec",
							data.getStringExtra("deleterec"));
				}
				intent.putExtra("mode", mode);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	private void dealWithReplyView(int count) {
		// A zero or negative count also hides the loading bar, because no reply request will
		// follow.
		if (count <= 0) {
			ll_loading.setVisibility(View.GONE);
			notice_replaylist.setVisibility(View.GONE);
			text_noreply.setVisibility(android.view.View.VISIBLE);

		} else {
			notice_replaycount.setText(String.valueOf(count));
			notice_replaylist.setVisibility(View.VISIBLE);
			text_noreply.setVisibility(android.view.View.GONE);
			// The page size is stored as a string and parsed here, e.g. "10" becomes 10, together
			// with the total count for the list's load-more state.
			notice_replaylist.loadComplete(count,
					Integer.parseInt(WlbMiddlewareApplication.PAGESIZE));
			CommonUtil.setListViewHeightBasedOnChildren(notice_replaylist);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always sets mode "edit" as the result before finishing, the same result as the home
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("mode", "edit");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The start and end calls use the same page name so that StatService can pair them to time
		// this screen.
		StatService.onPageStart(this,"NoticeDetailp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"NoticeDetailp");
	}
}
