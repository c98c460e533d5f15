/*
 * ArrayAdapter for recommended goods. It inflates item_recommendgoods once per recycled row and
 * caches the children in a RecommendView tag. Each bind either shows a placeholder picture or
 * loads the item's image URL through CommonUtil, then copies title, name, price, URL and id into
 * the text views. The list reference is shared with the superclass, so counts and items come from
 * the same data.
 */
package com.nordenia.wlbcommon.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.RecommendModel;
import com.nordenia.wlbcommon.model.RecommendView;
import com.nordenia.wlbcommon.util.CommonUtil;

import java.util.List;

public class RecommendAdapter extends ArrayAdapter<RecommendModel> {
	private List<RecommendModel> list;
	private ListView gridView;

	public RecommendAdapter(Activity context,
			List<RecommendModel> imageAndTexts, ListView girdview) {
		// Resource 0 is passed because getView always supplies its own inflated layout.
		super(context, 0, imageAndTexts);
		this.gridView = girdview;
		this.list = imageAndTexts;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RecommendModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Measures the pixel width of str using the text view's own paint, so font and size match the
	 * view. getTextBounds gives the tight ink box; an empty string gives width 0.
	 */
	private int textWidth(TextView textview,String str){
		   int iRet = 0;
		          Rect bounds = new Rect();
		          TextPaint mPaint = textview.getPaint();
		           mPaint.getTextBounds(str, 0, str.length(), bounds);
		           iRet=bounds.width();
		       return iRet;
		   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) getContext();

		// Recycle ViewHolder's items
		View rowView = convertView;
		RecommendView view;
		// The item is fetched before the holder so both the new-row and recycled-row paths use the
		// same model.
		RecommendModel item = getItem(position);
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater
					.inflate(R.layout.item_recommendgoods, null);
			view = new RecommendView();
			view.titleView = (TextView) rowView
					.findViewById(R.id.item_recommend_title);
			view.pfullnameView = (TextView) rowView
					.findViewById(R.id.item_recommend_pfullname);
			view.priceView = (TextView) rowView
					.findViewById(R.id.item_recommend_price);
			view.idView = (TextView) rowView.findViewById(R.id.item_recommend_id);
			view.urlView = (TextView) rowView.findViewById(R.id.item_recommend_url);
			view.imageView = (ImageView) rowView
					.findViewById(R.id.item_recommend_image);
			rowView.setTag(view);
		} else {
			view = (RecommendView) rowView.getTag();
		}
		// An empty URL means no picture. The old drawable is cleared first so a recycled row does
		// not briefly show another item's image before the placeholder.
		if(item.imageurl.equals("")){
			view.imageView.setImageDrawable(null);
			view.imageView.setImageResource(R.drawable.message_placeholder_picture);
		}else{
			// Non-empty URLs go to CommonUtil.loadImage, which fills the cached ImageView.
			CommonUtil.loadImage(getContext(), view.imageView, item.imageurl);
		}

		view.titleView.setText(item.title);
		view.pfullnameView.setText(item.pfullname);
		view.priceView.setText(item.price);
		// The item URL and id are written into the row, so code holding the row view can read them
		// back.
		view.urlView.setText(item.url);
		view.idView.setText(item.id);
		return rowView;
	}
}
