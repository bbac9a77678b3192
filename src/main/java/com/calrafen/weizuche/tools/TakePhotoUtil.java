/*
 * Lets the user take a photo or pick one from the gallery, and turns the result into a scaled
 * image file. sharePopup shows a three-item dialog; takePhoto or pickPhoto starts the camera or
 * the picker for a result, and the activity's onActivityResult then calls loadImgFromTakePhoto or
 * loadImgFromGallery. The camera's output path is kept in a static field, so the static loaders
 * can read it without the instance that started the camera. Images are scaled proportionally and
 * written through FileUtils.getRootFile.
 */
package com.calrafen.weizuche.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/从相册选图。在Activity上启动相机(请求码3023)或相册(请求码3021),
 * 结果由该Activity的onActivityResult交给这里的静态方法处理。
 */
public class TakePhotoUtil {

	public static final int REQUEST_GALLERY = 3021;
	public static final int REQUEST_CAMERA = 3023;
	// 相机拍摄的照片保存在ywx目录下的这个文件
	private static final String CAMERA_FILE = "camera.jpg";

	/**
	 * Set in takePhoto before the camera starts; it is null until the first takePhoto call, and
	 * each later call overwrites it.
	 */
	private static String imgPathFromCamera;

	private Activity activity;

	private TakePhotoUtil(Activity act) {
		this.activity = act;
	}

	/**
	 * @param target 显示照片的控件,照片由Activity的onActivityResult设置到它上面
	 */
	public static TakePhotoUtil getInstance(Activity act, ImageView target) {
		// Each call returns a new instance bound to act.
		return new TakePhotoUtil(act);
	}

	/** 弹出选择框:拍照、从相册选择、取消 */
	public void sharePopup() {
		// A finishing activity can't host a dialog, so nothing is shown.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从相册选择", "取消" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the list index: 0 is the camera, 1 is the gallery, and 2
						// (cancel) only dismisses the dialog.
						if (which == 0) {
							takePhoto();
						} else if (which == 1) {
							pickPhoto();
						}
					}
				}).show();
	}

	private void takePhoto() {
		File file = FileUtils.getRootFile(CAMERA_FILE);
		// 先删掉上次的照片,取消拍照时就不会拿到旧照片
		file.delete();
		imgPathFromCamera = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera to write the full photo to this file rather than returning
		// only a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		start(intent, REQUEST_CAMERA, "相机功能没有找到");
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, REQUEST_GALLERY, "相册功能没有找到");
	}

	private void start(Intent intent, int requestCode, String errMsg) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			T.showShort(activity, errMsg);
		}
	}

	/** 相机最近一次拍照要写入的文件路径 */
	public static String getImgPathFromCamera() {
		return imgPathFromCamera;
	}

	/**
	 * 相册选中图片的文件路径;取不到路径时把图片复制到ywx目录下
	 */
	public static String loadImgFromGallery(Activity a, Intent data) {
		if (a == null || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// A file URI already carries the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// For content URIs, asks the provider for the DATA column; that path is returned only
			// if it is non-null and readable.
			cursor = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
			L.w("TakePhotoUtil", "查询图片路径失败: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			// Fallback when no readable path exists: copies the stream to gallery.jpg via
			// IOUtils.toSDFile; a URI that can't be opened gives null.
			return IOUtils.toSDFile(a.getContentResolver().openInputStream(uri), "gallery.jpg");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 拍照得到的图片,缩放到w×h以内后保存,返回保存的路径。
	 * 相机返回了缩略图就用它,否则读取相机写入的文件。
	 */
	public static String loadImgFromTakePhoto(Activity a, Intent data, int w, int h) {
		Bitmap bmp = null;
		Bundle extras = data == null ? null : data.getExtras();
		// The camera may put a small Bitmap in the "data" extra; when one is present it is used
		// instead of the file.
		if (extras != null && extras.get("data") instanceof Bitmap) {
			bmp = scale((Bitmap) extras.get("data"), w, h);
		} else {
			bmp = getLocImg(imgPathFromCamera, w, h);
		}
		// The .png name makes saveBitmap2File write PNG; the result is null when no bitmap was
		// loaded.
		return saveBitmap2File(bmp, "camera_small.png");
	}

	/** 加载本地图片,缩放到w×h以内;失败时返回null */
	public static Bitmap getLocImg(String path, int w, int h) {
		return scale(BitmapUtils.getLoacalBitmap(path, w, h), w, h);
	}

	/** 保存到sd卡ywx目录下,返回路径;失败时返回null */
	public static String saveBitmap2File(Bitmap bmp, String fileName) {
		if (bmp == null || fileName == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			File file = FileUtils.getRootFile(fileName);
			out = new FileOutputStream(file);
			// The format follows the extension, case-insensitively, and anything not ending in
			// .png is written as JPEG. Quality 90 only affects JPEG, since PNG is lossless.
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bmp.compress(format, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			L.w("TakePhotoUtil", "保存图片失败: " + e.getMessage());
			return null;
		} finally {
			FileUtils.close(out);
		}
	}

	/** 系统裁剪界面,裁出正方形小图 */
	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks the crop screen for a 1:1 region scaled to 128×128 and returned as a Bitmap in the
		// result's "data" extra.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** 等比缩放到w×h以内 */
	private static Bitmap scale(Bitmap bmp, int w, int h) {
		// Images already inside the box, and any non-positive box, come back as the same Bitmap
		// object, unscaled.
		if (bmp == null || w <= 0 || h <= 0 || (bmp.getWidth() <= w && bmp.getHeight() <= h)) {
			return bmp;
		}
		// The smaller ratio keeps the aspect and fits both sides: 1000×500 into 200×200 gives
		// min(0.2, 0.4) = 0.2, so 200×100. Math.max(1, …) stops a side from rounding to 0.
		float ratio = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * ratio)),
				Math.max(1, Math.round(bmp.getHeight() * ratio)), true);
	}
}
