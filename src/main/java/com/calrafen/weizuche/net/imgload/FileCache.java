/*
 * Maps image URLs to files in an imgcache folder under the app's cache directory and creates the
 * folder on construction; getFile only names the file and does not create it.
 */
package com.calrafen.weizuche.net.imgload;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存: 放在应用缓存目录的 imgcache 文件夹里, 文件名是图片 url 的哈希值。
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "imgcache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * 删除所有缓存的图片
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}
}
