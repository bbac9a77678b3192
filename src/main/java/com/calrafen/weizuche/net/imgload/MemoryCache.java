/*
 * Wraps one static LruCache sized in bytes and capped at an eighth of the maximum heap, so every
 * instance reads and clears the same entries.
 */
package com.calrafen.weizuche.net.imgload;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存: 图片放在一个静态的 LRU 表里(按字节计, 占堆的八分之一), 所以每个实例,
 * 包括只为清空缓存新建的实例, 看到的都是同一批图片。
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
		// Null keys or bitmaps are skipped, so a failed load caches nothing.
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
