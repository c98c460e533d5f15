package com.nordenia.wlbcommon.auditbill.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.model.AuditBillMainModel;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;

import java.util.ArrayList;

/**
 * 单据审核首页的宫格适配器：每格一个待审核的单据类型（图标、名称、待审核数量）
 */
public class AuditBillMainAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AuditBillMainModel> mList;
	private GridView mGridView;
	private AsyncImageLoader mLoader = new AsyncImageLoader(true);

	public AuditBillMainAdapter(Context context, ArrayList<AuditBillMainModel> list, GridView gridView) {
		mContext = context;
		mList = list;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AuditBillMainModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_auditbillmain, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.count = (TextView) convertView.findViewById(R.id.item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AuditBillMainModel model = getItem(position);
		holder.name.setText(model.vchname);
		// 没有待审核单据时不显示数量
		if (model.count == null || model.count.equals("") || model.count.equals("0")) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(model.count);
		}
		holder.image.setTag(model.imageurl);
		Drawable cachedImage = null;
		if (model.imageurl != null && !model.imageurl.equals("")) {
			cachedImage = mLoader.loadDrawable(model.imageurl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
		}
		if (cachedImage == null) {
			holder.image.setImageResource(R.drawable.message_placeholder_picture);
		} else {
			holder.image.setImageDrawable(cachedImage);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView count;
	}
}
