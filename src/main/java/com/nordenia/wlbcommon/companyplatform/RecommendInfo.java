/*
 * Lists recommended products stored in the local t_sys_recommend table, ten per page, newest rec
 * first. onCreate loads the first page, then asks NewMessageHelper to sync the table and, through
 * its callback, inserts any new rows at the top. A broadcast receiver registered in onStart
 * repeats that sync when a recommendation push arrives and plays the notice sound. Tapping a row
 * opens RecommendImage; the long-press menu opens it too or deletes the row from the table and the
 * list.
 */
package com.nordenia.wlbcommon.companyplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.adapter.RecommendAdapter;
import com.nordenia.wlbcommon.messages.NewMessageHelper;
import com.nordenia.wlbcommon.model.RecommendModel;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐商品界面
 */
public class RecommendInfo extends ActivitySupportParent {

	private LoadMoreListView listView;
	private final int countPerPage = 10;
	private RecommendAdapter mAdapter;
	private List<RecommendModel> listRecommendgoods = new ArrayList<>();
	private static final String[] infodialog = WlbMiddlewareApplication.getInstance().getResources()
			.getStringArray(R.array.infodialog);
	/**
	 * receiverRegisted tracks whether receiver is registered, so onStart never registers it twice
	 * and onStop or onDestroy never unregister it when it is not.
	 */
	private RecommendReceiver receiver = new RecommendReceiver();
	private boolean receiverRegisted = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_recommendinfo);
		// Show the Up button in the action bar.
		getActionBar().setTitle(R.string.information_recommendgoods);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (LoadMoreListView) findViewById(R.id.recommendinfo_listview);
		listView.setListItem(listRecommendgoods);
		// Each load-more request passes skip straight to GetGridData as its paging offset.
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int skip) {
				GetGridData(skip);
			}
		});

		mAdapter = new RecommendAdapter(RecommendInfo.this, listRecommendgoods,
				listView);
		listView.setListItem(listRecommendgoods);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				showItemDetailInfo(position); //进入详情界面
			}
		});
		listView.setOnItemLongClickListener(new ListviewOnLongClick());
		// Local rows are shown first; the sync then adds new ones at the top without playing the
		// notice sound.
		GetGridData(0);
		refreshNewMessage(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "RecommendInfop");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "RecommendInfop");
	}

	// ListView选择菜单
	class ListviewOnLongClick implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.hint).setItems(infodialog,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 用户选择
							if (whichButton == 0) {
								showItemDetailInfo(position); // 进入详情界面
							} else {
								// 删除信息
								RecommendModel data = listRecommendgoods.get(position);
								// The row is deleted from the table by its rec id before it leaves
								// the in-memory list, and refresh redraws the list view.
								db.execSQL(String.format("delete from t_sys_recommend where rec = %s", data.id));
								listRecommendgoods.remove(position);
								listView.refresh();
							}
						}
					}).create();

			dlg.show();
			return true;
		}
	}

	/**
	 * 进入详情页面
	 */
	private void showItemDetailInfo(int position) {// 打开详情
		// Copies the row's fields as extras under the names RecommendImage reads; url carries the
		// same value as imageurl.
		Intent intent = new Intent();
		intent.putExtra("title", listRecommendgoods.get(position).title);
		intent.putExtra("pfullname", listRecommendgoods.get(position).pfullname);
		intent.putExtra("price", listRecommendgoods.get(position).price);
		intent.putExtra("context", listRecommendgoods.get(position).context);
		intent.putExtra("url", listRecommendgoods.get(position).url);
		intent.setClass(mContext, RecommendImage.class);
		mContext.startActivity(intent);
	}

	/**
	 * 接收到新消息
	 */
	private void refreshNewMessage(final boolean isNoticeService){
		// NewMessageHelper is given "GetRecommend", the local table name and "recommend", and its
		// callback reports newCount, the number of new rows; isNoticeService tells appendGridData
		// whether to play the sound.
		NewMessageHelper rh = new NewMessageHelper(mContext);
		rh.refreshNewMessage("GetRecommend", "t_sys_recommend", "recommend", new RemoteTableToLocalTableHelper.OnLoadOver() {
			@Override
			public void onLoaded(int newCount) {
				appendGridData(newCount, isNoticeService);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration carries MESSAGE_PERMISSION, so only senders holding it are delivered here,
		// and priority 20 places this receiver ahead of lower-priority receivers of the same
		// ordered broadcast.
		if (!receiverRegisted) {
			IntentFilter recommendIntentFilter = new IntentFilter();
			recommendIntentFilter.addAction("com.nordenia.wlb.service.MESSAGE_RECOMMEND");
			recommendIntentFilter.setPriority(20);
			mContext.registerReceiver(receiver, recommendIntentFilter, WlbMiddlewareApplication.MESSAGE_PERMISSION, null);
			receiverRegisted = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While the screen is locked the receiver stays registered so pushes still refresh the
		// list; otherwise stopping releases it, and onDestroy releases it in any remaining case.
		if (!isLockScreen()) {
			if (receiverRegisted) {
				mContext.unregisterReceiver(receiver);
				receiverRegisted = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegisted) {
			mContext.unregisterReceiver(receiver);
			receiverRegisted = false;
		}
	}
	/**
	 * Appends up to countPerPage rows after the first skip rows, e.g. skip 10 asks for rows 11 to
	 * 20, then passes the table's row count to loadComplete.
	 */
	private void GetGridData(int skip) {
		listRecommendgoods.addAll(db.queryForList(new SQLiteTemplate.RowMapper<RecommendModel>() {

			@Override
			public RecommendModel mapRow(Cursor cursor, int index) {
				RecommendModel data = new RecommendModel();
				data.id = cursor.getString(cursor.getColumnIndex("rec"));
				data.title = cursor.getString(cursor.getColumnIndex("title"));
				data.pfullname = cursor
						.getString(cursor.getColumnIndex("pfullname"));

				// The stored double price is turned into display text by ComFunc.PriceZeroToEmpty.
				data.price = ComFunc.PriceZeroToEmpty(cursor
						.getDouble(cursor.getColumnIndex("price")));
				data.context = cursor.getString(cursor
						.getColumnIndex("comment"));
				String imgName = cursor.getString(cursor
						.getColumnIndex("picname"));
				try {
					// The encoded picture name follows picpath; an empty combination leaves
					// imageurl "", and url copies imageurl either way so the detail screen sees
					// the same value.
					imgName = URLEncoder.encode(imgName, "UTF-8");
					String imgfullName = cursor.getString(cursor
							.getColumnIndex("picpath"))
							+ imgName;
					data.imageurl = "";

					if (!imgfullName.equals(""))
						data.imageurl = ImageTools.getServerImageUrl(
								imgfullName, mContext);
					data.url = data.imageurl;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return data;
			}
		}, "select rec,title,price,picpath,picname,pfullname,comment from t_sys_recommend order by rec desc", new String[]{}, skip, countPerPage));
		listView.loadComplete(db.getCount("select 1 from t_sys_recommend", null));
	}

	/**
	 * Reads the newest newCount rows and mapRow inserts each at its row index, so newCount 2 puts
	 * the two newest rows at positions 0 and 1 above the rows already shown; the returned list is
	 * discarded. A push also plays the notice sound, even if nothing new arrived.
	 */
	private void appendGridData(int newCount, boolean isNoticeService) {
		//收到Push刷新显示，或者有新消息
		if (isNoticeService || newCount != 0) {
			db.queryForList(new SQLiteTemplate.RowMapper<RecommendModel>() {
				@Override
				public RecommendModel mapRow(Cursor cursor, int index) {
					RecommendModel data = new RecommendModel();
					data.id = cursor.getString(cursor.getColumnIndex("rec"));
					data.title = cursor.getString(cursor.getColumnIndex("title"));
					data.pfullname = cursor.getString(cursor
							.getColumnIndex("pfullname"));

					data.price = ComFunc.PriceZeroToEmpty(cursor
							.getDouble(cursor.getColumnIndex("price")));
					data.context = cursor.getString(cursor
							.getColumnIndex("comment"));
					String imgName = cursor.getString(cursor
							.getColumnIndex("picname"));
					try {
						imgName = URLEncoder.encode(imgName, "UTF-8");
						String imgfullName = cursor.getString(cursor
								.getColumnIndex("picpath"))
								+ imgName;
						data.imageurl = "";

						if (!imgfullName.equals("")) {
							data.imageurl = ImageTools.getServerImageUrl(
									imgfullName, mContext);
						}
						data.url = data.imageurl;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					listRecommendgoods.add(index, data);
					return data;
				}
			}, "select rec,title,price,picpath,picname,pfullname,comment from t_sys_recommend order by rec desc", new String[]{}, 0, newCount);
			listView.loadComplete(db.getCount("select 1 from t_sys_recommend", null));
			if (isNoticeService) {
				getWlbMiddlewareApplication().playNotice();
			}
		}
	}

	private class RecommendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// abortBroadcast stops this ordered broadcast from reaching lower-priority receivers
			// once this screen has handled it.
			if (intent.getAction().equals("com.nordenia.wlb.service.MESSAGE_RECOMMEND")) {
				refreshNewMessage(true);
				abortBroadcast();
			}
		}
	}
}
