/*
 * Scans the device's external image store for JPEG and PNG files and groups them into albums keyed
 * by bucket display name, plus a synthetic all-images album. buildBuckets must run first: it fills
 * the shared bucketList map and allPhotos list, which getBuckets, getBucketNames, getPhotosByBuket
 * and getAllPhotos then read without querying again.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.nordenia.wlbmiddleware.model.Bucket;
import com.nordenia.wlbmiddleware.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoChooserHelper {

	Context mContext;
	HashMap<String, Bucket> bucketList = new HashMap<String, Bucket>();
	List<Photo> allPhotos;

	/**
	 * Leaves mContext null, so buildBuckets fails at getContentResolver, which is outside its try
	 * block, unless the context constructor was used.
	 */
	public PhotoChooserHelper() {
	}

	public PhotoChooserHelper(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Rebuilds from scratch on each call by clearing the map and replacing allPhotos. Rows come
	 * sorted newest first by date taken, but the loop walks from the last row backwards, so every
	 * album and the all-images list are filled oldest first. Files that are missing or empty, or
	 * that lie under the app's own photo or head-portrait cache directories, are skipped.
	 */
	public HashMap<String, Bucket> buildBuckets() {

		ContentResolver cr = mContext.getContentResolver();
		allPhotos = new ArrayList<Photo>();
		bucketList.clear();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? ",
				new String[] { "image/jpeg", "image/jpg", "image/png" },
				MediaStore.Images.Media.DATE_TAKEN + " desc");
		int allcount = 0;
		try {
			// A null cursor throws here and is caught by the outer catch, leaving the map empty.
			// On an empty cursor the row read throws inside the inner try and is caught, the loop
			// ends, and only an all-images album with count 0 is added.
			cursor.moveToLast();
			do {
				try {
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// 文件是否存在 且是否有大小
				File file = new File(path);
				if (!file.exists() || file.length() == 0) {
					// Inside a do-while, continue jumps to the moveToPrevious condition, so a
					// skipped row still moves the cursor on.
					continue;
				}
				// 移除拍照目录和头像缓存目录的照片
				if (path.contains(ImageTools.getPhotoPath(mContext))
						|| path.contains(ImageTools
								.getHeadPortraitCachePath(mContext))) {
					continue;
				}
				path = "file://" + path;
				String photoid = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String bucketName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String bucketId = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

				// 取出分组
				Bucket bucket = bucketList.get(bucketName);
				if (null == bucket) {
					// 新建一个分组
					bucket = new Bucket();
					bucket.id = bucketId;
					bucket.name = bucketName;
					bucket.photos = new ArrayList<Photo>();
					bucketList.put(bucketName, bucket);
				}

				Photo photo = new Photo();
				photo.id = photoid;
				photo.path = path;
				bucket.name = bucketName;
				bucket.count += 1;
				allcount += 1;
				// Inserting at count - 1 is the same as appending, because count has just grown by
				// one for this photo; allcount works the same way.
				bucket.photos.add(bucket.count - 1, photo);
				// 记录所有的照片
				allPhotos.add(allcount - 1, photo);
				} catch (Exception e) {
					// A bad row is logged and skipped without stopping the scan.
					e.printStackTrace();
				}
			} while (cursor.moveToPrevious());

			// 加入全部照片分组
			Bucket bucket = new Bucket();
			// The name matches the map key, and getBuckets and getAllPhotos compare against it to
			// recognise this album.
			bucket.name = "全部图片";
			bucket.count = allcount;
			bucket.photos = allPhotos;
			bucketList.put("全部图片", bucket);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return bucketList;
	}

	/**
	 * Returns null when buildBuckets has not run or filled nothing. Each album's thumbnail becomes
	 * its first, oldest photo. An album with no photos, such as an empty all-images album, makes
	 * get(0) throw, and the whole result is then null. Apart from the all-images album placed
	 * first, albums follow HashMap order, which is unspecified.
	 */
	public List<Bucket> getBuckets() {
		if (bucketList.size() <= 0) {
			return null;
		}
		//如果直接从buckets.keySet()遍历获得数据，buckets数据是无序的
		//需要另外处理

		// 遍历 得到Bucket
		Iterator<Map.Entry<String, Bucket>> map = bucketList.entrySet().iterator();
		List<Bucket> buckets = new ArrayList<Bucket>();

		try {
			while (map.hasNext()) {
				Map.Entry<String, Bucket> entry = map.next();
				Bucket bucket = entry.getValue();
				// 第一张作为缩略图
				bucket.thumbnail = bucket.photos.get(0).path;

				// 直接放到第一个位置，保证全部图片分组始终显示在第一位
				if (bucket.name.equals("全部图片")) {
					buckets.add(0, bucket);
				} else {
					buckets.add(bucket);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
			
		}
		return buckets;
	}

	/**
	 * 获取分组名
	 * 
	 * @return
	 */
	public List<String> getBucketNames() {
		List<String> bucketnames = new ArrayList<String>();

		Iterator<Map.Entry<String, Bucket>> map = bucketList.entrySet().iterator();
		while (map.hasNext()) {
			Map.Entry<String, Bucket> entry = map.next();
			Bucket bucket = entry.getValue();
			bucketnames.add(bucket.name);
		}

		return bucketnames;
	}

	/**
	 * 根据分组名取出该分组内的照片
	 * 
	 * @param bucketName
	 * @return
	 */
	public List<Photo> getPhotosByBuket(String bucketName) {
		// Returns the album's own list rather than a copy, so caller changes show up in
		// bucketList; an unknown name gives a new empty list, and a null name throws.
		List<Photo> photos = new ArrayList<Photo>();

		Iterator<Map.Entry<String, Bucket>> map = bucketList.entrySet().iterator();
		List<Bucket> buckets = new ArrayList<Bucket>();
		while (map.hasNext()) {
			Map.Entry<String, Bucket> entry = map.next();
			Bucket bucket = entry.getValue();
			buckets.add(bucket);
		}

		for (Bucket bucket : buckets) {
			if (bucketName.equals(bucket.name)) {
				photos = bucket.photos;
			}
		}

		return photos;
	}

	/**
	 * 使用 getPhotosByBuket(String bucketName) 会更高效
	 * 
	 * @return
	 */
	public List<Photo> getAllPhotos() {
		// Collects every album except the all-images one, in HashMap order, so each photo appears
		// once.
		List<Photo> photos = new ArrayList<Photo>();

		Iterator<Map.Entry<String, Bucket>> map = bucketList.entrySet().iterator();
		while (map.hasNext()) {
			Map.Entry<String, Bucket> entry = map.next();
			Bucket bucket = entry.getValue();
			if (!"全部图片".equals(bucket.name)) {
				photos.addAll(bucket.photos);
			}
		}

		return photos;
	}

}
