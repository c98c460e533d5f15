/*
 * Shows a swipeable gallery of zoomable images whose URLs come from the picpath and picname intent
 * extras, and saves the current page's image as a JPEG. onCreate reads the extras and writes an
 * "n/total" title into either the flat title bar or the action bar. For module "noticereply" with
 * a nonzero sourceid it first asks the server to convert the notice images and builds the pager
 * only if the reply code is 0; otherwise it builds the pager at once. mPageIndex is shared by the
 * title, the page listener and save, while the adapter's load callbacks set canMenubeUse and
 * refresh the menu so the save action follows each load result.
 */
package com.nordenia.wlbcommon.oa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.photoview.PhotoView;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片预览 - 依据传递的 picpath、picname 等参数浏览图片
 */
public class ImageBrowseActivity extends ActivitySupportParent
{

	/**
	 * Zero-based, taken from the "index" extra and then kept current by onPageSelected; titles
	 * show it plus one.
	 */
	private int mPageIndex = 0;						//要显示的图片的索引(位置)
	private ImagePagerAdapter mImageAdapter = null;
	private ViewPager mViewPager = null;            //ViewPager用来实现左右滑动
	/**
	 * Set false whenever a page is created or a load fails, and true when a bitmap arrives;
	 * onPrepareOptionsMenu reads it after each invalidateOptionsMenu call.
	 */
	private boolean canMenubeUse = false;           //保存菜单是否可用
	/**
	 * Read from the "piclength" extra and used only as the title's denominator; it is not compared
	 * with pathList's size.
	 */
	int countAll = 0;                               //  图片总个数
	String picpath;
	String picname;
	/**
	 * Null until initImagePagerAdapter runs, and save indexes into it, so the pager must be built
	 * before a save is requested.
	 */
	ArrayList<String> pathList;
	ProgressBar loading; //进度条

	private String module;
	private String sourceid;
	private String id_2;

	public static final String EXTRA_IMAGES = "extra_images";

	public static final String EXTRA_INDEX = "extra_index";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_browse);
		mViewPager = (ViewPager) findViewById(R.id.image_vp);
		loading = (ProgressBar) findViewById(R.id.loading);

		Intent intent = getIntent();
		picpath = intent.getStringExtra("picpath");
		picname = intent.getStringExtra("picname");
		// Both default to 0 when missing; for example index 2 with piclength 5 gives the title
		// "3/5", while no extras at all give "1/0".
		mPageIndex = intent.getIntExtra("index", 0);
		countAll=intent.getIntExtra("piclength", 0);

		//**** 设置actionbar
		if (WlbMiddlewareApplication.THEMES.equals("flattheme"))
		{
			// The flat theme uses the custom title bar and its save button instead of the menu
			// item.
			initBOTitleBar();
		}
		else
		{
			// Other themes show the up arrow; onOptionsItemSelected answers it by finishing the
			// activity.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(new StringBuilder(String.valueOf(mPageIndex + 1)).append("/").append(countAll).toString());
		}

		//***** 获取传递过来的参数
		module = getIntent().hasExtra("module") ? getIntent().getStringExtra("module") : "";
		// Missing extras become "" and "0", so the server call happens only when the caller passes
		// module "noticereply" together with a sourceid other than "0".
		sourceid=getIntent().hasExtra("sourceid") ? getIntent().getStringExtra("sourceid") : "0";
		if(module.equals("noticereply") && !sourceid.equals("0")){
			getCMNetNoticeImage();
		}
		else{
			initImagePagerAdapter();
		}


	}

	/**
	 * 初始化标题栏
	 */
	@SuppressLint("ResourceAsColor")
	private void initBOTitleBar()
	{
		// Sets the title once from the starting index; later page changes update it through
		// changeTitle and txt_title.
		FlatTitleWithScan(new StringBuilder(String.valueOf(mPageIndex + 1)).append("/").append(countAll).toString());
		getScanButton().setText("保存");
		getScanButton().setTextColor(getResources().getColor(R.color.black));
		getScanButton().setBackgroundDrawable(null);

		getScanButton().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Saves whichever page mPageIndex points at when the button is clicked.
				if (pathList != null)
				{
					save(mPageIndex);
				}

			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Under the flat theme the item is left as inflated; otherwise its icon and enabled state
		// follow canMenubeUse, re-evaluated each time the adapter calls invalidateOptionsMenu.
		MenuItem item = menu.findItem(R.id.action_savepicture);

		if (WlbMiddlewareApplication.THEMES.equals("flattheme"))
		{
		}
		else
		{
			if (canMenubeUse == false)
			{
				item.setIcon(R.drawable.actionbar_actionbutton_save_flattheme);
				item.setEnabled(false);
			}
			else
			{
				item.setIcon(R.drawable.actionbar_actionbutton_save);
				item.setEnabled(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	//加载菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater menuing = new MenuInflater(mContext);
		menuing.inflate(R.menu.menu_savepicture, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Both branches still fall through to the superclass handler.
		if (itemId == R.id.action_savepicture)
		{
			save(mPageIndex);
		}
		else if (itemId == android.R.id.home)
		{
			// Clears the pager's page views before finishing.
			mViewPager.removeAllViews();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * 请求转换通知回复中的图片，成功后再加载图片
	 */
	private void getCMNetNoticeImage()
	{
		// Requests FuncType ConvertCMNetNoticeImage. If the reply code is not 0, the JSON cannot
		// be read or the request errors, no adapter is set and the pager stays empty.
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" }, new String[] { "ConvertCMNetNoticeImage" }, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>()
		{
			@Override
			public void doHttpSucess(JSONObject result)
			{
				try
				{
					if (result.getInt("code") == 0)
					{
						initImagePagerAdapter();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new HttpAsyncTaskBase.OnHttpProcessListener()
		{
			@Override
			public boolean doHttpProcess(List<NameValuePair> nameValuePairs)
			{
				JSONObject param = new JSONObject();
				try
				{
					param.put("module", module);
					param.put("sourceid", sourceid);
					// The module and sourceid pair is serialized, compressed with CompressUtils,
					// and sent as the form field "json".
					nameValuePairs.add(new BasicNameValuePair("json", CompressUtils.compressString(param.toString())));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Returns true whether or not the json field was added.
				return true;
			}
		}, new HttpAsyncTaskBase.OnHttpErroListener()
		{
			@Override
			public void doHttpError()
			{
			}
		},
				false);
	}

	/**
	 * Loads the URL at pathList[posion] again through ImageLoader and writes the bitmap only when
	 * loading completes with a non-null result; failures and cancellations do nothing.
	 */
	private void save(int posion)
	{
		ImageLoader.getInstance().loadImage(pathList.get(posion), new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
			{
				if (bitmap != null)
				{
					Calendar nowCal = Calendar.getInstance();
					// The file name is the current time in milliseconds plus ".jpg".
					String strFileName = new StringBuilder(String.valueOf(String.valueOf(nowCal.getTimeInMillis()))).append(".jpg").toString();

					String strPath = ImageTools.getSavePictureCachePath(mContext);
					// An empty save path means there is nowhere to write, so only an error toast
					// is shown.
					if (strPath.equals(""))
					{
						ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepatherror), strPath));
					}
					else
					{
						try
						{
							File destDir = new File(strPath);
							if (!destDir.exists())
							{
								// Creates any missing directories before the file is created
								// inside them.
								destDir.mkdirs();
							}
							File imageFile = new File(new StringBuilder(String.valueOf(strPath)).append("/").append(strFileName).toString());
							imageFile.createNewFile();
							FileOutputStream fos = new FileOutputStream(imageFile);
							// Quality 50 on JPEG's 0 to 100 scale.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
							fos.flush();
							fos.close();
							ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepathhint), strPath));
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		});

	}

	/**
	 * 保存图片文件
	 * @param strFileName	文件名(含扩展名)
	 * @param drawable		位图
	 */
	public void saveImage(String strFileName, BitmapDrawable drawable)
	{
		// Writes the same way as save's callback, but from a BitmapDrawable and a caller-chosen
		// file name; a null drawable does nothing.
		if (drawable != null)
		{
			String strPath = ImageTools.getSavePictureCachePath(mContext);
			if (strPath.equals(""))
			{
				ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepatherror), strPath));
			}
			else
			{
				Bitmap bitmap = drawable.getBitmap();
				try
				{
					File destDir = new File(strPath);
					if (!destDir.exists())
					{
						destDir.mkdirs();
					}
					File imageFile = new File(new StringBuilder(String.valueOf(strPath)).append("/").append(strFileName).toString());
					imageFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.flush();
					fos.close();
					ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepathhint), strPath));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * 初始化ImageAdapter的方法
	 */
	private void initImagePagerAdapter()
	{
		// Builds the URL list with CommonUtil from picpath and picname; the adapter keeps this
		// same list.
		pathList = CommonUtil.getImageUrlList(mContext, picpath, picname);
		mImageAdapter = new ImagePagerAdapter(mContext, pathList);

		mViewPager.setAdapter(mImageAdapter);
		// Must follow setAdapter, because before that the pager has no pages to select.
		mViewPager.setCurrentItem(mPageIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the shared index in step with swipes so the title and save use the visible
				// page.
				mPageIndex = position;

				changeTitle();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	private void changeTitle()
	{
		// For example, swiping to position 4 with countAll 7 shows "5/7".
		String title = new StringBuilder(String.valueOf(mPageIndex + 1)).append("/").append(countAll).toString();
		if (WlbMiddlewareApplication.THEMES.equals("flattheme"))
		{
			txt_title.setText(title);
		}
		else
		{
			getActionBar().setTitle(title);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Page label for the statistics service, paired with onPageEnd in onPause.
		StatService.onPageStart(this, "ImageBrowseActivityp");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, "ImageBrowseActivityp");
	}

	/**
	 * Creates one PhotoView per page on demand; getCount and instantiateItem read pathList and
	 * options, which only the (Context, ArrayList) constructor sets.
	 */
	public class ImagePagerAdapter extends PagerAdapter
	{

		Context mContext;
		ArrayList<String> pathList;
		// 展示图片的参数
		private DisplayImageOptions options;
		ArrayList<Drawable> mData;

		public ImagePagerAdapter(ArrayList<Drawable> data)
		{
			mData = data;
		}

		public ImagePagerAdapter(Context context, ArrayList<String> pathlist)
		{
			mContext = context;
			pathList = pathlist;

			// Uses a failure placeholder, memory and disk caching, EXIF orientation, integer
			// subsampling, and RGB_565, which stores two bytes per pixel instead of ARGB_8888's
			// four.
			options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.preview_image_failure).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
			ComFunc.imageloaderinit(options, ImageBrowseActivity.this);
		}

		public ImagePagerAdapter()
		{
		}
		@Override
		public int getCount()
		{
			return pathList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Pages are keyed by their own view, because instantiateItem returns the PhotoView it
			// added.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object); //删除页卡
		}
		@Override
		public int getItemPosition(Object object)
		{
			// The PagerAdapter default reports POSITION_UNCHANGED, so notifyDataSetChanged would
			// not rebuild pages that already exist.
			return super.getItemPosition(object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{

			// Disables saving until this page's load reports a bitmap; since the pager also
			// creates neighbouring pages, the flag reflects the most recent load event.
			canMenubeUse = false;
			invalidateOptionsMenu();

			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			photoView.setBackgroundColor(getResources().getColor(R.color.imgbg_lightblack));

			ComFunc.imageloaderinit(options, mContext);

			ImageLoader.getInstance().displayImage(pathList.get(position), photoView, options, new ImageLoadingListener()
			{

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					// One spinner is shared by all pages, shown at each start and hidden on
					// failure or completion.
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					// Disables saving and the view, and swaps in the failure placeholder.
					canMenubeUse = false;
					invalidateOptionsMenu();

					loading.setVisibility(View.GONE);
					ImageView image = (ImageView) view;
					image.setEnabled(false);
					image.setImageResource(R.drawable.preview_image_failure);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
				{
					loading.setVisibility(View.GONE);
					// A null bitmap is treated like a failure: placeholder, disabled view, save
					// disabled.
					if (bitmap == null)
					{
						canMenubeUse = false;
						ImageView image = (ImageView) view;
						image.setImageResource(R.drawable.preview_image_failure);
						image.setEnabled(false);
					}
					else
					{
						view.setEnabled(true);
						canMenubeUse = true;
					}

					// Refreshes the menu in both cases so onPrepareOptionsMenu picks up the new
					// flag.
					invalidateOptionsMenu();

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{

				}
			}, new ImageLoadingProgressListener()
			{

				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total)
				{

				}
			});

			// The view added here is the same object returned below, which isViewFromObject and
			// destroyItem rely on.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}
	}

	class ViewCache
	{
		PhotoView view;
	}
}
