package com.nordenia.wlbmiddleware.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.model.AppListModel;
import com.nordenia.wlbmiddleware.plugin.PluginDetailActivity;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;

import java.util.ArrayList;

/**
 * 插件列表: icon, name and description of each plugin; a tap opens its detail page.
 */
public class AppListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AppListModel> appList;
	/**
	 * An icon that arrives later is set on the row that still shows that url (the image views are
	 * tagged with their url), since rows are reused while the list scrolls.
	 */
	private ListView listView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(true);

	public AppListAdapter(Context context, ArrayList<AppListModel> appList, ListView listView) {
		this.mContext = context;
		this.appList = appList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public AppListModel getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app, null);
		}
		ImageView item_image = (ImageView) convertView.findViewById(R.id.item_image);
		TextView item_appname = (TextView) convertView.findViewById(R.id.item_appname);
		TextView item_discription = (TextView) convertView.findViewById(R.id.item_discription);

		final AppListModel app = appList.get(position);
		item_appname.setText(app.appname);
		item_discription.setText(app.discription);

		item_image.setTag(app.imageurl);
		item_image.setImageResource(R.drawable.message_placeholder_picture);
		if (!app.imageurl.equals("")) {
			Drawable cachedImage = asyncImageLoader.loadDrawable(app.imageurl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageView != null && imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage != null) {
				item_image.setImageDrawable(cachedImage);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PluginDetailActivity.class);
				intent.putExtra("appList", app);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
