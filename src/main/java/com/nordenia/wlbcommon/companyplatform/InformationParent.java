/*
 * Shared base for paged message screens that read title, text, time and picture columns from a
 * local SQLite table into listModel and show them through SalePromotionAdapter in a
 * LoadMoreListView. A subclass supplies listview, mAdapter, caption and the table name, and calls
 * GetGridData to append older pages and appendGridData to put newly arrived rows at the top. A
 * tap, or the first item of the long-press menu, opens InforDetail with the chosen row's fields;
 * any other menu item calls deleteItemInfo and drops the row from the list.
 */
package com.nordenia.wlbcommon.companyplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.SalePromotionModel;
import com.nordenia.wlbcommon.model.SalePromotionView;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InformationParent extends ActivitySupportParent {

	/**
	 * Resolved once when the class loads, from the application instance, so that instance must
	 * already exist; entry 0 is the detail action and every other entry deletes.
	 */
	private static final String[] infodialog = WlbMiddlewareApplication.getInstance().getResources()
			.getStringArray(R.array.infodialog);
	protected LoadMoreListView listview;
	protected SalePromotionAdapter mAdapter;
	/**
	 * The one list that the adapter, the click handlers and both loaders read and change;
	 * positions in the list view index straight into it.
	 */
	protected List<SalePromotionModel> listModel = new ArrayList<SalePromotionModel>();
	protected String caption = "";

	protected static final int countPerPage = 20; // 每页显示20条

	@Override
	protected void onStart() {
		super.onStart();
	}

	class ListviewOnLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.hint).setItems(
					infodialog, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (whichButton == 0) {
								showItemDetailInfo(position);
							} else {
								deleteItemInfo(position);
								// deleteItemInfo runs before the removal so it can still look up
								// the row at this position.
								listModel.remove(position);
								listview.refresh();
							}
						}
					}).create();

			dlg.show();
			// Consumes the long press, so no normal click follows it.
			return true;
		}
	}

	class ListviewOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			showItemDetailInfo(position);
		}
	}

	/**
	 * 进入详情页面
	 */
	private void showItemDetailInfo(int position) {// 打开详情
		SalePromotionModel data = listModel.get(position);
		Intent intent = new Intent();
		intent.putExtra("title", data.title);
		intent.putExtra("context", data.context);
		intent.putExtra("caption", caption);
		intent.putExtra("url", data.url);
		intent.setClass(mContext, InforDetail.class);
		mContext.startActivity(intent);
	}

	/**
	 * Hook for subclasses to remove the stored record; here it does nothing, so only the in-memory
	 * entry disappears.
	 */
	protected void deleteItemInfo(int position) {
	}

	/**
	 * Appends the next page of up to countPerPage rows, newest rec first, after the rows already
	 * loaded; skip is the number of rows to pass over, so skip 20 asks for rows 21 to 40. The
	 * table's total row count then goes to loadComplete.
	 */
	protected void GetGridData(int skip, String tableName) {
		listModel.addAll(db.queryForList(new SQLiteTemplate.RowMapper<SalePromotionModel>() {

			@Override
			public SalePromotionModel mapRow(Cursor cursor, int index) {
				SalePromotionModel data = new SalePromotionModel();
				data.id = cursor.getString(cursor.getColumnIndex("rec"));
				data.title = cursor.getString(cursor.getColumnIndex("title"));
				data.date = DateTimeToZHString(new Date(cursor.getLong(cursor.getColumnIndex("time"))));
				data.context = cursor.getString(cursor.getColumnIndex("comment"));

				String imgName = cursor.getString(cursor.getColumnIndex("picname"));
				try {
					// The picture name is URL-encoded and appended to picpath; when the result is
					// empty the url stays "", which the adapter treats as no picture. UTF-8 is a
					// charset every Java platform must support, so the catch is not expected to
					// run.
					imgName = URLEncoder.encode(imgName, "UTF-8");
					String imgfullName = cursor.getString(cursor.getColumnIndex("picpath")) + imgName;
					data.url = "";

					if (!imgfullName.equals("")) {
						data.url = ImageTools.getServerImageUrl(imgfullName, mContext);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return data;
			}
		}, String.format("select rec,title,[time],[comment],picpath,picname from %s order by rec desc", tableName), new String[] {}, skip, countPerPage));
		listview.loadComplete(db.getCount(String.format("select 1 from %s", tableName), null));
	}

	/**
	 * Runs when a push arrives or a refresh reported new rows. It reads the newest newCount rows
	 * and mapRow inserts each at its own row index, so with newCount 3 the rows indexed 0, 1 and 2
	 * land at positions 0 to 2 in newest-first order and older items shift down; the list returned
	 * by queryForList is not used. After a push the notice sound plays even when newCount is 0.
	 */
	protected void appendGridData(int newCount, String tableName,boolean isNoticeService) {
		//收到Push刷新显示，或者有新消息
		if (isNoticeService || newCount != 0) {
			db.queryForList(new SQLiteTemplate.RowMapper<SalePromotionModel>() {

				@Override
				public SalePromotionModel mapRow(Cursor cursor, int index) {
					SalePromotionModel data = new SalePromotionModel();
					data.id = cursor.getString(cursor.getColumnIndex("rec"));
					data.title = cursor.getString(cursor.getColumnIndex("title"));
					data.date = DateTimeToZHString(new Date(cursor.getLong(cursor.getColumnIndex("time"))));
					data.context = cursor.getString(cursor.getColumnIndex("comment"));

					String imgName = cursor.getString(cursor.getColumnIndex("picname"));
					try {
						imgName = URLEncoder.encode(imgName, "UTF-8");
						String imgfullName = cursor.getString(cursor.getColumnIndex("picpath")) + imgName;

						data.url = "";
						if (!imgfullName.equals("")) {
							data.url = ImageTools.getServerImageUrl(imgfullName, mContext);
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					listModel.add(index, data);
					return data;
				}
			}, String.format("select rec,title,[time],[comment],picpath,picname from %s order by rec desc", tableName), new String[] {}, 0, newCount);
			listview.loadComplete(db.getCount(String.format("select 1 from %s", tableName), null));
			if (isNoticeService) {
				WlbMiddlewareApplication.getInstance().playNotice();
			}
		}
	}

	/**
	 * Adapts listModel for the list view; item ids are simply positions, so they change when rows
	 * are added above or removed.
	 */
	public class SalePromotionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SalePromotionAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listModel.size();
		}

		@Override
		public SalePromotionModel getItem(int position) {
			return listModel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SalePromotionView holder = null;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// SalePromotionView tag, so recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_salespromotion, null);
				holder = new SalePromotionView();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_promotion_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_promotion_title);
				holder.contextView = (TextView) convertView.findViewById(R.id.item_promotion_context);
				holder.idView = (TextView) convertView.findViewById(R.id.item_promotion_id);
				holder.dateView = (TextView) convertView.findViewById(R.id.item_promotion_date);
				convertView.setTag(holder);
			} else {
				holder = (SalePromotionView) convertView.getTag();
			}
			SalePromotionModel data = getItem(position);
			// Rows without a picture hide the image view; recycled rows need the VISIBLE branch to
			// undo that. The url is kept as the image view's tag.
			if(data.url.equals(""))
				holder.imageView.setVisibility(View.GONE);
			else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setTag(data.url);
			}
			holder.titleView.setText(data.title);
			holder.dateView.setText(data.date);
			holder.contextView.setText(data.context);
			holder.idView.setText(data.id);
			holder.imageView.setTag(data.url);
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * 日期转换成中文字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public String DateTimeToZHString(Date date) {
		// Builds a new formatter from the zhdateformat string resource on each call;
		// SimpleDateFormat is not thread-safe, and a fresh instance per call is never shared.
		return new SimpleDateFormat(getRString(R.string.zhdateformat)).format(date);
	}
}
