/*
 * Looks up one key in a properties file from the app's assets, opening and parsing the whole file
 * on every call; returns null when the key is absent or the file can't be read.
 */
package com.calrafen.weizuche.tools;

import com.calrafen.weizuche.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets下的配置文件(如systemSetting.properties)
 */
public class ReadProperties {

	public static String getProperty(String key, String fileName) {
		InputStream in = null;
		try {
			in = MyApplication.getInstance().getAssets().open(fileName);
			Properties props = new Properties();
			props.load(in);
			return props.getProperty(key);
		} catch (IOException e) {
			L.e("ReadProperties", "读取配置文件失败: " + fileName);
			return null;
		} finally {
			// Runs on success and failure alike, so the asset stream is closed even when load
			// throws.
			FileUtils.close(in);
		}
	}
}
