/*
 * Loads remote images into ImageViews through three tiers. First the shared MemoryCache is checked
 * on the calling thread. Then, on a pool thread, the FileCache file is tried, and after that an
 * HTTP download that is saved to that file. A weak map from each ImageView to the last URL
 * requested for it lets a late result be dropped once the view has asked for another URL. Results
 * are applied on the main thread through a Handler.
 */
package com.calrafen.weizuche.net.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calrafen.weizuche.tools.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载: 依次查内存缓存、文件缓存, 再在后台线程下载。每个 ImageView 记住最后请求的 url,
 * 复用的列表行只显示自己的图片。
 */
public class ImageLoader {

	private static final Object TAG = "ImageLoader";
	// 解码后图片的最大边长(像素)
	private static final int MAX_SIZE = 800;
	private static ImageLoader instance;

	private final MemoryCache memoryCache = new MemoryCache();
	private final FileCache fileCache;
	/**
	 * At most five loads run at once; further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let discarded views drop out. The map is synchronized because pool threads read it
	 * while the main thread writes it.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton holds no screen.
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, 0);
	}

	/**
	 * @param defaultResId shown while loading, for an empty url and when loading fails; 0 for none
	 */
	public void displayImage(String url, ImageView imageView, int defaultResId) {
		if (url == null || url.trim().length() == 0) {
			// Forgetting the view here makes any pending load for it see a mismatch and discard
			// its result.
			imageViews.remove(imageView);
			if (defaultResId > 0) {
				imageView.setImageResource(defaultResId);
			}
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultResId > 0) {
			imageView.setImageResource(defaultResId);
		}
		executor.submit(new PhotoLoader(url, imageView, defaultResId));
	}

	/**
	 * True when the view's latest requested URL differs from url, which means this result is
	 * stale.
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		return !url.equals(imageViews.get(imageView));
	}

	private Bitmap getBitmap(String url) {
		File file = fileCache.getFile(url);
		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null without writing the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.w(TAG, "图片下载失败 " + conn.getResponseCode() + ": " + url);
				return null;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			bitmap = decodeFile(file);
			if (bitmap == null) {
				// A download that does not decode as a picture is deleted, so the next request
				// downloads it again instead of reading a bad cache file.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			L.w(TAG, "图片下载失败: " + url + " " + e);
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes a cached file, halved until neither side is above MAX_SIZE; null when it is
	 * missing or not a picture.
	 */
	private Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int scale = 1;
		// Example: 3000x2000 halves to 1500x1000, then to 750x500, so inSampleSize is 4.
		while (bounds.outWidth / scale > MAX_SIZE || bounds.outHeight / scale > MAX_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;
		private final int defaultResId;

		PhotoLoader(String url, ImageView imageView, int defaultResId) {
			this.url = url;
			this.imageView = imageView;
			this.defaultResId = defaultResId;
		}

		@Override
		public void run() {
			// Checked before the slow work, so a request overtaken while it waited in the queue
			// skips the download.
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, because the view may have been rebound
					// during the download.
					if (imageViewReused(url, imageView)) {
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else if (defaultResId > 0) {
						imageView.setImageResource(defaultResId);
					}
				}
			});
		}
	}
}
