/*
 * Copies streams in 4096-byte chunks, either into a UTF-8 string or into a file in the app's
 * external folder; both public methods close the input stream.
 */
package com.calrafen.weizuche.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具类
 */
public class IOUtils {

	/** 读出全部内容(UTF-8)并关闭流 */
	public static String toString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// Decoding runs only after all bytes are collected, so a multibyte character split across
		// chunks stays whole.
		return out.toString("UTF-8");
	}

	/**
	 * 把流保存到sd卡的ywx目录下,返回文件的绝对路径,失败时返回null
	 */
	public static String toSDFile(InputStream in, String fileName) {
		if (in == null || fileName == null) {
			return null;
		}
		OutputStream out = null;
		try {
			File file = FileUtils.getRootFile(fileName);
			out = new FileOutputStream(file);
			copy(in, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			L.w("IOUtils", "保存文件失败: " + e.getMessage());
			return null;
		} finally {
			FileUtils.close(in);
			FileUtils.close(out);
		}
	}

	/**
	 * copy leaves both streams open; the callers close them.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
