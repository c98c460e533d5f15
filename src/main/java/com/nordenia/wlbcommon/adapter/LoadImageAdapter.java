/*
 * Grid adapter that shows one image per URL. The constructor builds the URL list once through
 * CommonUtil and sets display options that cache in memory but not on disk. getView reuses rows
 * through a tag holding the ImageView and hands each URL to the shared ImageLoader with those
 * options.
 */
package com.nordenia.wlbcommon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoadImageAdapter extends BaseAdapter {
	Context mContext;
	private DisplayImageOptions options;
	public LoadImageAdapter() {

	}

	ArrayList<String> pathList;

	/**
	 * Only this constructor sets pathList and options. The no-argument constructor leaves both
	 * null, so getCount would throw a NullPointerException.
	 */
	public LoadImageAdapter(Context conext, String linkname, String links) {
		mContext = conext;
		pathList = CommonUtil.getImageUrlList(conext, linkname,links);
		// A placeholder is shown while loading, and RGB_565 halves bitmap memory compared with
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.message_placeholder_picture) // resource
																	// or
																	// drawable
	
	.cacheInMemory(true)
	.cacheOnDisk(false)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options,mContext);
	}

	public ArrayList<String> getImagePaths(Context context, String path) {

		ArrayList<String> ret = new ArrayList<String>();
		String[] filesname = path.split(",");

		String pictruepath = ImageTools.getPhotoPath(context);
		for (int i = 0; i < filesname.length; i++) {
			ret.add("file://" + pictruepath + filesname[i]);

		}
		return ret;

	}
	
	
	
	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public String getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		// On first use the ImageView is kept as the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_imageview_gridview, null);
			img = (ImageView) convertView.findViewById(R.id.notice_pic);
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		ComFunc.imageloaderinit(options,mContext);
		// ImageLoader loads asynchronously and binds the result to the recycled view given here.
		ImageLoader.getInstance().displayImage(getItem(position), img,options);
		return convertView;
	}

}
