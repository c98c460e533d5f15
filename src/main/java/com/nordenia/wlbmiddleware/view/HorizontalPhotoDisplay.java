/*
 * Horizontal scroll strip that shows one 72 dp square thumbnail per image path, loaded through
 * Universal Image Loader. The constructor reads size attributes, inflates a LinearLayout container
 * as the only child, and renders the still-empty path list. setmPaths replaces the list, clears
 * the container and rebuilds it through setPhotoDisplay. Each thumbnail carries its path as a tag
 * and gets the click listener held at build time, so setOnImageClick must come before setmPaths
 * for new thumbnails to respond.
 */
package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 横向滚动选择图片列表
 * 
 * 
 */
public class HorizontalPhotoDisplay extends HorizontalScrollView {

	Context mContext;

	/**
	 * 图片路径
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();

	private LinearLayout container;
	AsyncImageLoader asyncImageLoader;

	TypedArray a;

	/**
	 * 图片点击事件监听器
	 */
	private OnImgClick mOnImageClick;
	private DisplayImageOptions options;

	public HorizontalPhotoDisplay(Context context) {
		this(context, null);
	}

	public HorizontalPhotoDisplay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalPhotoDisplay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		a = context.obtainStyledAttributes(attrs,
				R.styleable.horizontalPhotoDisplay);
		// The values are read at styleable indexes 0, 1 and 3 as pixel dimensions. Width defaults
		// to -1 (match parent) and height to 100 px. The third value is passed where
		// FrameLayout.LayoutParams expects gravity.
		int scrollview_width = (int) a.getDimension(0, -1);
		int scrollview_height = (int) a.getDimension(1, 100);
		int scrollview_weight = (int) a.getDimension(3, 1);
		android.widget.FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(
				scrollview_width, scrollview_height, scrollview_weight);
		setLayoutParams(layoutparam);

		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.horizontalphotoview, null);
		addView(container);
		// After recycle the stored TypedArray must not be read again.
		a.recycle();

		// These options keep images in memory, but setPhotoDisplay replaces them right away with a
		// version that turns memory caching off.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_placeholder_picture)
				.showImageForEmptyUri(R.drawable.message_placeholder_picture)
				.showImageOnFail(R.drawable.message_placeholder_picture)
				.cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options, mContext);

		// With the empty initial list this adds no thumbnails; it only reuses the container added
		// above.
		setPhotoDisplay(mPaths);
		asyncImageLoader = new AsyncImageLoader(true);
	}

	public void clearCache() {
		asyncImageLoader.clearCache();
	}

	/**
	 * 外部调用传过来的路径
	 * 
	 * @param paths
	 */
	public void setmPaths(final ArrayList<String> paths) {
		// The caller's list is kept by reference, not copied.
		mPaths = paths;
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		setPhotoDisplay(paths);
	}

	/**
	 * 显示图片
	 * 
	 * @param paths
	 */
	public void setPhotoDisplay(final ArrayList<String> paths) {

		// Reuses the existing first child as the container, and inflates a new one only if the
		// scroll view has no child.
		if (getChildCount() > 0) {
			container = (LinearLayout) getChildAt(0);
		} else {
			container = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.horizontalphotoview, null);
			addView(container);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_placeholder_picture)
				.showImageForEmptyUri(R.drawable.message_placeholder_picture)
				.showImageOnFail(R.drawable.message_placeholder_picture)
				.cacheInMemory(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options, mContext);

		ImageView tempImgView;

		for (int i = 0; i < paths.size(); i++) {
			tempImgView = (ImageView) LayoutInflater.from(mContext).inflate(
					R.layout.item_horizontalphotoview, null);

			// Converts 72 dp to pixels; for example, a display density of 2.0 gives 144 px per
			// side.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 72,
					mContext.getResources().getDisplayMetrics());
			tempImgView.setLayoutParams(new FrameLayout.LayoutParams(px, px));

			// The path tag lets the shared click listener tell which image was tapped.
			tempImgView.setTag(paths.get(i));
			tempImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// This takes the listener set at this moment; a later setOnImageClick does not reach
			// thumbnails already built.
			tempImgView.setOnClickListener(mOnImageClick);
			container.addView(tempImgView);

			String url = paths.get(i);
			String path = url.replace("file://", "");
			File file = new File(path);
			file.exists();
			ComFunc.imageloaderinit(options, mContext);
			ImageLoader.getInstance().displayImage(url, tempImgView,
					options);
		}
	}

	public OnImgClick getOnImageClick() {
		return mOnImageClick;
	}

	/**
	 * 设置图片点击事件
	 * 
	 * @param onImageClick
	 */
	public void setOnImageClick(OnImgClick onImageClick) {
		mOnImageClick = onImageClick;
	}

	/**
	 * Subtype of View.OnClickListener, so clicks arrive with the tapped ImageView, whose tag holds
	 * the path.
	 */
	public interface OnImgClick extends View.OnClickListener {
	}
}
