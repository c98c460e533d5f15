/*
 * Shows one image, whose path comes from the launching intent, in a zoomable view, and lets the
 * user delete it by handing the path back to the caller. ImageLoader loads the image and
 * PhotoViewAttacher adds pinch-zoom. The load listener sets canMenubeUse and refreshes the options
 * menu, and onPrepareOptionsMenu reads that flag to enable or disable the delete item. Deleting
 * only asks for confirmation, returns the path with RESULT_OK and finishes; the caller has to act
 * on it. In the flat theme a title-bar button does the deleting instead, and the menu item state
 * is not toggled.
 */
package com.nordenia.wlbmiddleware.photochooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PictureActivity extends ActivitySupportParent
{
	private PhotoViewAttacher attacher;
	private ImageView image_vp;
	private ProgressBar loading;
	/**
	 * Stays "" when the intent carries no "path" extra; this is the value shown and the value
	 * returned on delete.
	 */
	String path = "";
	Context mContext = this;
	/**
	 * False until a load finishes with a non-null bitmap; onPrepareOptionsMenu reads it to enable
	 * delete.
	 */
	private boolean canMenubeUse = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		// The theme decides whether a custom flat title bar or the stock action bar with an up
		// button is used.
		if (WlbMiddlewareApplication.THEMES.equals("flattheme")) 
		{
			initBOTitleBar();
		}
		else
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle("图片");
		}
		loading = (ProgressBar) findViewById(R.id.loading);
		image_vp = (ImageView) findViewById(R.id.image_vp);
		if (getIntent().hasExtra("path"))
		{
			path = getIntent().getStringExtra("path");
		}
		
		image_vp.setTag(path); 
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of large
		// photos; failed and empty URIs get their own drawables.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.preview_image_failure)
		.showImageForEmptyUri(R.drawable.message_placeholder_picture) // 空时
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ComFunc.imageloaderinit(options, mContext);
		
		// Created before the load starts so the listener callbacks can call update(); zoom is
		// limited to between 0.5x and 10x.
		attacher=new PhotoViewAttacher(image_vp);
		attacher.setMinimumScale(0.5f);
		attacher.setMaximumScale(10.0f); 
		ComFunc.imageloaderinit(options, mContext);
		ImageLoader.getInstance().displayImage(path, image_vp, options,new ImageLoadingListener() 
		{
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
			{
				 // On failure the delete item is disabled, the spinner hidden and the view
				 // centered with the failure drawable; update() resyncs the zoom matrix with the
				 // new drawable.
				 canMenubeUse = false;
				 invalidateOptionsMenu();
				 loading.setVisibility(View.GONE);
				 ImageView iv =(ImageView)view;
				 FrameLayout.LayoutParams   params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			     params.gravity=Gravity.CENTER;
			     iv.setLayoutParams(params);
				 iv.setImageResource(R.drawable.preview_image_failure);
				 attacher.update();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
			{
				// A null bitmap counts as a failed load and gets the same failure display.
				if (bitmap==null)
				{
					canMenubeUse = false;
					 loading.setVisibility(View.GONE);
					 ImageView iv =(ImageView)view;
					 FrameLayout.LayoutParams   params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				     params.gravity=Gravity.CENTER;
				     iv.setLayoutParams(params);
					 iv.setImageResource(R.drawable.preview_image_failure);
					 attacher.update();
				}
				else
				{
					canMenubeUse = true;
					loading.setVisibility(View.GONE);
					attacher.update();
				}
				// Makes the system call onPrepareOptionsMenu again so the delete item follows the
				// new flag value.
				invalidateOptionsMenu();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
	
	private void initBOTitleBar() 
	{
		FlatTitleWithScan("图片");
		// The title bar's scan button is reused as a delete button with a delete icon.
		getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_delete_flattheme);
		getScanButton().setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				deletePicture();
			}
		});
	}
	
	/**
	 * Only reacts to an empty path, setting the placeholder as the view background; any other path
	 * does nothing.
	 */
	public void getBitmapUseAsyncImageLoader(String path) 
	{
		if(path.equals(""))
		{
			image_vp.setBackgroundResource(R.drawable.message_placeholder_picture);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_delete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// In the flat theme the item is left as inflated, whatever the load result.
		MenuItem delete_item = (MenuItem) menu.findItem(R.id.action_delete);
		if (!WlbMiddlewareApplication.THEMES.equals("flattheme")) 
		{
			if (!canMenubeUse)
			{
				delete_item.setIcon(R.drawable.actionbar_actionbutton_delete_flattheme);
				delete_item.setEnabled(false);
			}
			else
			{
				delete_item.setIcon(R.drawable.actionbar_actionbutton_delete);
				delete_item.setEnabled(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_delete)
		{
			// The dialog is asynchronous, so super still runs right away and the activity closes
			// only if the user confirms.
			deletePicture();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void recycleImageViewBitMap(ImageView iv) 
	{
		if (iv != null)
		{
			BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
			rceycleBitmapDrawable(bd);
		}
		
	}
	
	private void rceycleBitmapDrawable(BitmapDrawable bd) 
	{
		if (bd != null)
		{
			Bitmap bitmap = bd.getBitmap();
			rceycleBitmap(bitmap);
		}
	}
	
	private void rceycleBitmap(Bitmap bitmap) 
	{
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (bitmap != null && bitmap.isRecycled() == false) 
		{
			bitmap.recycle();
		}
	}
	
	private void deletePicture()
	{
		// The negative button has no action, so cancelling just dismisses the dialog and keeps the
		// activity open.
		new AlertDialog.Builder(mContext)
		.setTitle("删除图片")
		.setMessage("确定删除吗？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent data=new Intent();
				// The category and the "path" extra let the caller tell which picture to delete;
				// no file is removed here.
				data.addCategory("com.nordenia.wlboa.DELETEPIC");
				data.putExtra("path", path);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		}).show();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Page timing starts here and ends in onPause under the same page name, so the two names
		// must match.
		StatService.onPageStart(this,"PictureActivityp");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, "PictureActivityp");
	}
}
