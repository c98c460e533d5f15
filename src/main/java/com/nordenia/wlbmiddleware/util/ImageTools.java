package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片工具：图片目录、服务器图片地址、压缩、保存、转换
 */
public class ImageTools {

	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 800;

	/** /wlb 下的子目录（不存在时创建），以 / 结尾；没有存储卡时为"" */
	private static String getWlbDir(Context context, int dirId) {
		String path = WlbMiddlewareApplication.getDefalutDir(context,
				WlbMiddlewareApplication.DIR + context.getString(dirId) + "/");
		if (!path.equals("")) {
			new File(path).mkdirs();
		}
		return path;
	}

	/** 拍照和图片缓存目录 */
	public static String getPhotoPath(Context context) {
		return getWlbDir(context, R.string.img_dir);
	}

	/** 头像缓存目录 */
	public static String getHeadPortraitCachePath(Context context) {
		return getWlbDir(context, R.string.headportrait_dir);
	}

	/** 保存图片的目录（相册目录下），没有存储卡时为"" */
	public static String getSavePictureCachePath(Context context) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return "";
		}
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ WlbMiddlewareApplication.DIR;
	}

	/** 服务器上相对路径的图片地址，带上账套参数 */
	public static String getServerImageUrl(String path, Context context) {
		String guid = WlbMiddlewareApplication.CURRSERVERGUID;
		try {
			guid = URLEncoder.encode(guid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format("http://%s:%s/%s?connectsys=%s&guid=%s", WlbMiddlewareApplication.SERVERADDRESS,
				WlbMiddlewareApplication.SERVERPORT, path, WlbMiddlewareApplication.CONNECTSYS, guid);
	}

	/** 按比例缩小读入图片，最长边不超过 MAX_SIDE；读不了返回 null */
	public static Bitmap compressBySize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 以 JPEG 保存到 path 目录下的 photoName */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, photoName));
			try {
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** JPEG 字节 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** Base64 字符串转为缩略图，解不开返回 null */
	public static Bitmap stringtoSmallBitmap(String string) {
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 删除目录下的全部文件（含子目录中的） */
	public static void deleteAllPhoto(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				deleteAllPhoto(file.getAbsolutePath());
			}
			file.delete();
		}
	}
}
