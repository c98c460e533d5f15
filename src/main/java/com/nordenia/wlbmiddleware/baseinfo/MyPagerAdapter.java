/*
 * Pager adapter that makes one ImageView per map in a caller-owned list and loads each image from
 * a server URL through AsyncImageLoader. It also grows an indicator LinearLayout with dots as
 * positions are instantiated. The list is kept by reference, so items the caller adds are seen.
 * Image callbacks find their target view by its tag, the image URL, in the pager or list view. An
 * image whose view is gone or retagged is therefore not applied. The deprecated nested
 * PictureAdapter does the same for a ListView with recycled rows.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.util.ImageTools;

import java.util.List;
import java.util.Map;

class MyPagerAdapter extends PagerAdapter {
	Context mContext;
	ViewPager mPager;
	List<? extends Map<String, ?>> mList;
	AsyncImageLoader loader;
	LinearLayout  mLayout;

	public MyPagerAdapter() {
		super();
	}

	/**
	 * mLayout stays null with this constructor, while instantiateItem reads mLayout for every
	 * page.
	 */
	public MyPagerAdapter(Context context,
			List<? extends Map<String, ?>> list, ViewPager pager) {
		super();
		mContext = context;
		mList = list;
		mPager = pager;
		loader = new AsyncImageLoader(true);
	}
	
	public MyPagerAdapter(Context context,
			List<? extends Map<String, ?>> list, ViewPager pager, LinearLayout  layout) {
		super();
		mContext = context;
		mList = list;
		mPager = pager;
		mLayout = layout;
		loader = new AsyncImageLoader(true);
	}

	@Deprecated
	class PictureAdapter extends BaseAdapter {
		Context mContext;
		List<? extends Map<String, ?>> mList;
		AsyncImageLoader loader;
		ListView mListView;

		public PictureAdapter() {
			super();
		}

		public PictureAdapter(Context context,
				List<? extends Map<String, ?>> list) {
			super();
			mContext = context;
			mList = list;
			loader = new AsyncImageLoader(true);
		}

		public PictureAdapter(Context context,
				List<? extends Map<String, ?>> list, ListView listView) {
			super();
			mContext = context;
			mList = list;
			mListView = listView;
			loader = new AsyncImageLoader(true);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return (Map<String, Object>) mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_imageview_listview, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Concatenating with "" turns a missing "picpath" value into the string "null", so
			// only an empty stored value reaches the placeholder branch.
			String picpath = "" + getItem(position).get("picpath");
			if ("".equals(picpath)) {
				holder.path = picpath;
				holder.img.setTag(null);
				holder.img
						.setImageResource(R.drawable.message_placeholder_picture);
			} else {
				holder.path = ImageTools
						.getServerImageUrl(picpath, mContext);

				// The view is tagged with its URL so the callback can find it; a recycled row
				// retagged with another URL no longer matches the old callback.
				holder.img.setTag(holder.path);
				Drawable cacheImage = loader.loadDrawable(holder.path,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(
									Drawable imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (imageDrawable != null
										&& imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});

				// Whatever loadDrawable returns at once is shown now; the callback later replaces
				// it if the view still carries the URL.
				holder.img.setImageDrawable(cacheImage);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			String path;
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView itself, so identity is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView imgView = new ImageView(mContext);
		// Relative path from the stored name, e.g. "a.jpg" gives "Pics/PTypeImages/a.jpg", then
		// turned into a full server URL below.
		String picpath = "Pics/PTypeImages/" + mList.get(position).get("name");
		if ("".equals(picpath)) {
			imgView.setImageResource(R.drawable.message_placeholder_picture);
		} else {
			picpath = ImageTools.getServerImageUrl(picpath, mContext);
			imgView.setTag(picpath);
			Drawable cacheImage = loader.loadDrawable(picpath,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Looks up by tag rather than using imgView directly, so a page
							// destroyed before the image arrives is skipped.
							ImageView imageViewByTag = (ImageView) mPager
									.findViewWithTag(imageUrl);
							if (imageDrawable != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});

			imgView.setImageDrawable(cacheImage);

		}

		container.addView(imgView);
		// Adds dots until there is one past position, so pages instantiated out of order still
		// have enough; e.g. position 2 with no dots adds three. The first dot ever added starts
		// highlighted, and destroyItem never removes dots.
		while (mLayout.getChildCount() <= position) {
			ImageView  dotimg = new ImageView(mContext);
			dotimg.setImageResource(R.drawable.dot1_w);
			if(mLayout.getChildCount() == 0){
				dotimg.setImageResource(R.drawable.dot2_w);
			}
			mLayout.addView(dotimg);
		}
		return imgView;
	}

}
