/*
 * Decodes local image files with power-of-two downsampling close to a target size, and loads
 * drawable resources.
 */
package com.calrafen.weizuche.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/**
	 * 加载本地图片,按控件大小压缩。控件还没有大小(宽高为0)时不压缩;文件不存在或无法解码时返回null
	 */
	public static Bitmap getLoacalBitmap(String path, int reqW, int reqH) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (reqW > 0 && reqH > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample while the halved image still covers the target. Example:
			// 2000x1500 with a 400x300 target gives 4, which decodes to 500x375.
			while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Drawable getResImg(Context c, int resId) {
		return c.getResources().getDrawable(resId);
	}
}
