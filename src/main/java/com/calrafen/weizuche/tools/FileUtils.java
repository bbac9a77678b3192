/*
 * Small file helpers: taking the name from a path, emptying a folder, byte copying, and finding
 * files in the app's folder on external storage. Failures are logged or ignored rather than
 * thrown.
 */
package com.calrafen.weizuche.tools;

import android.os.Environment;

import com.calrafen.weizuche.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	/** 路径中的文件名(含扩展名) */
	public static String getPicName(String path) {
		if (path == null) {
			return null;
		}
		// Without a slash, lastIndexOf gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 删除目录下的文件,目录本身保留 */
	public static void delFilesInDir(String dirPath) {
		if (dirPath == null) {
			return;
		}
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subfolders and their contents are left alone.
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/** 按字节复制文件,自动创建目标目录 */
	public static boolean copyFileWithByte(String src, String dst) {
		// Copying a file onto itself is refused, because opening the output would truncate the
		// source first.
		if (src == null || dst == null || src.equals(dst)) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File dstFile = new File(dst);
			if (dstFile.getParentFile() != null) {
				dstFile.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dstFile);
			IOUtils.copy(in, out);
			return true;
		} catch (IOException e) {
			L.w("FileUtils", "复制文件失败: " + e.getMessage());
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** sd卡上项目目录(ywx)中的文件,目录不存在时创建 */
	static File getRootFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.ROOT_DIR);
		dir.mkdirs();
		return new File(dir, fileName);
	}

	static void close(Closeable c) {
		if (c != null) {
			try {
				// Close failures are swallowed, so a failure on one stream does not stop the other
				// from closing.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
