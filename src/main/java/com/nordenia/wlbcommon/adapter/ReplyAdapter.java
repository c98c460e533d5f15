/*
 * Binds a list of ReplayModel entries to rows of the item_noticereplay layout. The adapter keeps
 * its own reference to the given list, so getCount and getItem read that list directly. getView
 * inflates a row only when no recycled view is offered, keeps the looked-up child views in a
 * ReplyView holder stored as the row's tag, and on reuse reads that holder back instead of
 * searching the view tree again.
 */
package com.nordenia.wlbcommon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.ReplayModel;
import com.nordenia.wlbcommon.oa.MeasuredTextView;

import java.util.List;

public class ReplyAdapter extends ArrayAdapter<ReplayModel> {

	public ReplyAdapter(Activity activity,
			List<ReplayModel> imageAndTexts) {
		// Resource id 0 is passed because getView inflates its own layout rather than using
		// ArrayAdapter's default text row.
		super(activity, 0, imageAndTexts);
		list=imageAndTexts;
	}
	
	private List<ReplayModel> list;

	public int getCount() {
		return list.size();
	}

	public ReplayModel getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the position, so ids shift when entries are added or removed before a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		ReplyView view;
		if (convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_noticereplay, null);
			
			view = new ReplyView();
			view.authorView = (TextView) convertView.findViewById(R.id.item_notice_name);
			view.contextView = (MeasuredTextView) convertView.findViewById(R.id.item_notice_context);
			view.dateView = (TextView) convertView.findViewById(R.id.item_notice_date);
			view.idView = (TextView) convertView.findViewById(R.id.item_notice_id);
			view.contextImageView = (ImageView) convertView.findViewById(R.id.item_notice_image);
			convertView.setTag(view);
		}
		else
		{
			view = (ReplyView) convertView.getTag();
		}
		
		final ReplayModel model=getItem(position);
		// Visibility is set in both branches because a recycled row may still show the image state
		// of the entry it held before.
		if(model.haspicture){
			view.contextImageView.setVisibility(View.VISIBLE);
		}else{
			view.contextImageView.setVisibility(View.GONE);
		}
		view.authorView.setText(model.author);
		view.contextView.setText(model.context);
		view.dateView.setText(model.date);
		view.idView.setText(model.id);
		
		
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class ReplyView {
	    public TextView authorView = null;
	    public TextView dateView = null;
	    public MeasuredTextView contextView = null;
	    public TextView idView = null;
	    public ImageView contextImageView=null;
	}

}
