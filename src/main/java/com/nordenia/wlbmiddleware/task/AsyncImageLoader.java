package com.nordenia.wlbmiddleware.task;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：有缓存时直接返回，否则在后台线程下载，完成后在主线程回调ImageCallback
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/** 所有实例共用的下载线程 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final boolean useCache;

	/**
	 * @param useCache 为true时已加载的图片保存在内存缓存中，同一地址不再重复下载
	 */
	public AsyncImageLoader(boolean useCache) {
		this.useCache = useCache;
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader(true);
		}
		return instance;
	}

	public Drawable loadDrawable(String imageUrl, ImageCallback callback) {
		return loadDrawable(imageUrl, null, callback);
	}

	/**
	 * @param cacheDir 不为空时图片同时保存在该目录下，下次先从文件读取
	 * @return 缓存中的图片，没有时返回null，加载成功后回调callback
	 */
	public Drawable loadDrawable(final String imageUrl, final String cacheDir, final ImageCallback callback) {
		if (useCache) {
			synchronized (imageCache) {
				SoftReference<Drawable> ref = imageCache.get(imageUrl);
				if (ref != null && ref.get() != null) {
					return ref.get();
				}
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImage(imageUrl, cacheDir);
				if (drawable == null)
					return;
				if (useCache) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		});
		return null;
	}

	public void clearCache() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	private static Drawable loadImage(String imageUrl, String cacheDir) {
		File cacheFile = null;
		if (cacheDir != null && !cacheDir.equals("")) {
			cacheFile = new File(cacheDir, Integer.toHexString(imageUrl.hashCode()));
			if (cacheFile.exists()) {
				Drawable drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
				if (drawable != null)
					return drawable;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				if (cacheFile == null) {
					return Drawable.createFromStream(in, "src");
				}
				cacheFile.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(cacheFile);
				boolean written = false;
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					written = true;
				} finally {
					if (!written) {
						cacheFile.delete();
						out.close();
					}
				}
				return Drawable.createFromPath(cacheFile.getAbsolutePath());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
