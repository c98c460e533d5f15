/*
 * Chooses several photos from the device's pictures. PhotoChooserHelper reads them from the
 * MediaStore and groups them in albums ("全部图片" first); the grid shows the photos of one album
 * and the album list at the bottom switches between them. The extra "paths" holds the photos
 * chosen before, which start checked. 完成 returns every checked path in the extra "photos".
 */
package com.nordenia.wlbmiddleware.photochooser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.model.Bucket;
import com.nordenia.wlbmiddleware.model.Photo;
import com.nordenia.wlbmiddleware.util.PhotoChooserHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PhotoDisplayActivity extends ActivitySupportParent {

	private GridView gv_photodisplay;
	private LinearLayout ll_buckets;
	private ListView lv_bucket;
	private LinearLayout ll_choosebucket;
	private TextView tv_choosebucket;

	/** 所有分组, 全部图片在第一位 */
	private List<Bucket> buckets = new ArrayList<Bucket>();
	/** 当前分组的照片 */
	private List<Photo> photos = new ArrayList<Photo>();
	private int currentBucket = 0;
	/** 已选照片的路径 */
	private ArrayList<String> selected;

	private PhotoAdapter photoAdapter;
	private BucketAdapter bucketAdapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photodisplay);
		getActionBar().setTitle(R.string.selectpricture);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		selected = getIntent().getStringArrayListExtra("paths");
		if (selected == null) {
			selected = new ArrayList<String>();
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_placeholder_picture)
				.showImageForEmptyUri(R.drawable.message_placeholder_picture)
				.showImageOnFail(R.drawable.message_placeholder_picture)
				.cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options, mContext);

		PhotoChooserHelper helper = new PhotoChooserHelper(mContext);
		helper.buildBuckets();
		// getBuckets gives null when the device has no picture.
		List<Bucket> found = helper.getBuckets();
		if (found != null) {
			buckets = found;
		}

		gv_photodisplay = (GridView) findViewById(R.id.gv_photodisplay);
		ll_buckets = (LinearLayout) findViewById(R.id.ll_buckets);
		lv_bucket = (ListView) findViewById(R.id.lv_bucket);
		ll_choosebucket = (LinearLayout) findViewById(R.id.ll_choosebucket);
		tv_choosebucket = (TextView) findViewById(R.id.tv_choosebucket);

		photoAdapter = new PhotoAdapter();
		gv_photodisplay.setAdapter(photoAdapter);
		gv_photodisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position).path;
				if (selected.contains(path)) {
					selected.remove(path);
				} else {
					selected.add(path);
				}
				photoAdapter.notifyDataSetChanged();
			}
		});

		bucketAdapter = new BucketAdapter();
		lv_bucket.setAdapter(bucketAdapter);
		lv_bucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBucket(position);
				ll_buckets.setVisibility(View.GONE);
			}
		});

		ll_choosebucket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_buckets.setVisibility(ll_buckets.getVisibility() == View.VISIBLE
						? View.GONE : View.VISIBLE);
			}
		});

		showBucket(0);
	}

	/**
	 * 显示某一分组的照片
	 */
	private void showBucket(int position) {
		currentBucket = position;
		if (position < buckets.size()) {
			photos = buckets.get(position).photos;
			tv_choosebucket.setText(buckets.get(position).name);
		}
		photoAdapter.notifyDataSetChanged();
		bucketAdapter.notifyDataSetChanged();
		gv_photodisplay.setSelection(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.photochoosemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_complete) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("photos", selected);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// An open album list is closed first.
		if (ll_buckets.getVisibility() == View.VISIBLE) {
			ll_buckets.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Photo getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photolist, null);
			}
			ImageView iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
			CheckBox vcheck = (CheckBox) convertView.findViewById(R.id.vcheck);
			String path = photos.get(position).path;
			ImageLoader.getInstance().displayImage(path, iv_item, options);
			vcheck.setChecked(selected.contains(path));
			return convertView;
		}
	}

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Bucket getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bucketlist, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView tv_bucketname = (TextView) convertView.findViewById(R.id.tv_bucketname);
			TextView tv_photoamount = (TextView) convertView.findViewById(R.id.tv_photoamount);
			ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			Bucket bucket = buckets.get(position);
			ImageLoader.getInstance().displayImage(bucket.thumbnail, img, options);
			tv_bucketname.setText(bucket.name);
			tv_photoamount.setText(bucket.count + "张");
			iv_select.setVisibility(position == currentBucket ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
