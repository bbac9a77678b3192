package com.calrafen.weizuche.net.imgload;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存。The bitmaps live in one static LRU map (an eighth of the heap, counted in
 * bytes), so every instance, including a fresh one made only to clear it, sees the same pictures.
 */
public class MemoryCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public MemoryCache() {
	}

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
