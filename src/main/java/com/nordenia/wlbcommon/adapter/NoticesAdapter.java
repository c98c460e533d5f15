/*
 * ArrayAdapter for notice rows. It keeps its own reference to the same list it hands to the
 * superclass, so getCount and getItem read that list directly. getView inflates item_noticeinfo
 * once per recycled row and caches its child views in a NoticeView tag. It then loads the author
 * image, shows or hides the notice-picture view, and writes the text fields from the NoticeModel.
 */
package com.nordenia.wlbcommon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.util.CommonUtil;

import java.util.List;

public class NoticesAdapter extends ArrayAdapter<NoticeModel> {
	private List<NoticeModel> list;
	private ListView gridView;

	
	public NoticesAdapter(Activity context, ListView gridview,
			List<NoticeModel> imageAndTexts) {
		// Resource 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default row.
		super(context, 0, imageAndTexts);
		this.list = imageAndTexts;
		this.gridView = gridview;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NoticeModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the Activity given to the constructor, whose layout inflater builds new
		// rows.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		NoticeView view;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_noticeinfo, null);

			view = new NoticeView();

			view.authorView = (TextView) rowView
					.findViewById(R.id.item_notice_name);
			view.titleView = (TextView) rowView
					.findViewById(R.id.item_notice_title);
			view.contextView = (TextView) rowView
					.findViewById(R.id.item_notice_context);
			view.dateView = (TextView) rowView
					.findViewById(R.id.item_notice_date);
			view.idView = (TextView) rowView.findViewById(R.id.item_notice_id);
			view.replayCountView = (TextView) rowView
					.findViewById(R.id.item_notice_comment_count);

			view.authorImageView = (ImageView) rowView
					.findViewById(R.id.item_notice_authorimage);
			view.noticeImageView = (ImageView) rowView
					.findViewById(R.id.item_notice_noticeimage);
			rowView.setTag(view);
		} else {
			view = (NoticeView) rowView.getTag();
		}

		NoticeModel item = getItem(position);

		CommonUtil.loadOperatorImage(getContext(), view.authorImageView,item.authorpicurl);

		// Visibility is set in both branches because a recycled row keeps the state from whichever
		// notice it last showed.
		if (item.haspicture) {
			view.noticeImageView.setVisibility(View.VISIBLE);
		} else {
			view.noticeImageView.setVisibility(View.GONE);
		}

		// String.valueOf turns the count into text; a bare int given to setText would be looked up
		// as a string resource id.
		view.replayCountView.setText(String.valueOf(item.replaycount));
		view.authorView.setText(item.author);
		view.titleView.setText(item.title);
		view.contextView.setText(item.context);
		view.dateView.setText(item.dateformat);
		// The record value sits in a row view so code holding the row can read it back.
		view.idView.setText(item.rec);
		return rowView;
	}
	
	/**
	 * Holder for the eight child views of one row, filled once at inflation and reused on every
	 * later bind of that row.
	 */
	class NoticeView {
		public TextView authorView = null;
		public TextView titleView = null;
		public TextView dateView = null;
		public TextView contextView = null;
		public TextView replayCountView = null;
		public TextView idView = null;
		public ImageView authorImageView = null;
		public ImageView noticeImageView = null;
	}
}
