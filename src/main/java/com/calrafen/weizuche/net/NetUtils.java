/*
 * Checks device connectivity and performs blocking HTTP calls. GET and form POST go through Apache
 * HttpClient's DefaultHttpClient, and multipart file upload goes through Commons HttpClient with
 * the app's session cookie. The GET and POST helpers first call isConnnected and return null when
 * offline. Otherwise they share getRespose, which yields the body text only for status 200.
 * Android rejects network I/O on the main thread, so callers run these methods off it.
 */
package com.calrafen.weizuche.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetUtils {

	private static final String TAG = "NetUtil";

	/**
	 * 判断是否存在网络
	 * 
	 * @param context
	 *            上下文
	 * @return true存在有效的网络环境 false不存在有效的网络环境
	 */
	public static boolean isConnnected(Context context) {
		// Returns true at the first NetworkInfo that reports connected. A null context, a missing
		// service, or a list with no connected entry gives false.
		if (context != null) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr != null) {
				NetworkInfo[] networkInfos = connectMgr.getAllNetworkInfo();
				if (networkInfos != null) {
					for (NetworkInfo net : networkInfos) {
						if (net != null && net.isConnected()) {
							L.i(TAG, "the net is ok");
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param strUrl
	 * @param context
	 * @return
	 */
	public static String getResponseForGet(String strUrl, Context context) {
		String result = null;
		// When offline no request is built and null is returned, the same value as a failed call.
		if (isConnnected(context)) {
			HttpGet httpRequest = new HttpGet(strUrl);
			result = getRespose(httpRequest);
		}
		return result;
	}

	/**
	 * 通过GET方式返回数据
	 * 
	 * @param strUrl
	 * @param reqParams
	 * @param context
	 * @return
	 */
	public static String getResponseForGet(String strUrl,
			Map<String, String> reqParams, Context context) {
		String result = null;
		if (isConnnected(context)) {
			String theUrl = strUrl;
			// Parameters are URL-encoded as UTF-8 and appended after "?" in the map's iteration
			// order, e.g. {a=1, b=x y} gives strUrl?a=1&b=x+y. strUrl is expected to have no query
			// string of its own.
			if (reqParams != null && !reqParams.isEmpty()) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				for (Entry<String, String> entry : reqParams.entrySet()) {
					formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				theUrl = strUrl + "?" + URLEncodedUtils.format(formparams, "UTF-8");
			}
			HttpGet httpRequest = new HttpGet(theUrl);
			result = getRespose(httpRequest);
		}
		return result;
	}

	/**
	 * 
	 * @param url
	 * @param nameValuePairs
	 * @param context
	 * @return
	 */
	public static String getResponseForPost(String url,
			List<NameValuePair> nameValuePairs, Context context) {
		String result = null;
		if (isConnnected(context) && url != null
				&& "" != url) {
			HttpPost request = new HttpPost(url);
			try {
				// No charset is passed, so the form uses the library's default. The encoding
				// exception is caught and leaves result null.
				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
						nameValuePairs);
				request.setEntity(requestHttpEntity);
				result = getRespose(request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 
	 * @param httpUriRequest
	 * @return
	 */
	public static String getRespose(HttpUriRequest httpUriRequest) {
		// Each call makes a new DefaultHttpClient, so cookies and connections do not carry over
		// between requests. Statuses other than 200, protocol errors and I/O errors all give null.
		String result = "";
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpUriRequest);
			int resCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resCode) {
				HttpEntity httEntity = response.getEntity();
				// The whole body is read into memory, decoded with the response's declared charset
				// or the library default when none is declared.
				result = EntityUtils.toString(httEntity);
				Log.i(TAG, "results=" + result);
				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 * @param reqParams
	 * @param fileParamName
	 * @param filePath
	 * @return
	 */
	public static String postFile(String url, Map<String, String> reqParams,
			String fileParamName, String filePath) {
		// Bad input returns "": no path, a missing or empty file, no URL, or no part name. A
		// failed or non-200 upload returns null, so callers can tell the two cases apart.
		if (S.isEmpty(filePath)) {
			L.w(TAG, "接收的参数filePath为空");
			return "";
		}
		File file = new File(filePath); 
		if (file==null||!file.exists()) {
			L.w(TAG, "指定的路径的文件不存在:"+"file= "+filePath);
			return "";
		}
		if (!file.exists()) {
			L.w(TAG, "上传的文件不存在");
			return "";
		}
		if (file.length()<=0) {
			L.w(TAG, "上传的文件不存在");
			return "";
		}
		if (S.isEmpty(url)) {
			L.w(TAG, "接收的url为空");
			return "";
		}
		if (S.isEmpty(fileParamName)) {
			L.w(TAG, "接收的参数为空fileParamName");
			return "";
		}
		HttpClient client = new HttpClient();
		PostMethod postMethod = new PostMethod(url);
		// The session id from MyApplication is sent as the JSESSIONID cookie so the upload runs in
		// the app's session. The 30-second limit covers only opening the connection, not reading
		// the response.
		postMethod.setRequestHeader("Cookie", "JSESSIONID="
				+ MyApplication.sessionid);
		client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
		// A null reqParams throws on size() inside this try; the catch logs it and the method
		// returns null after the finally.
		try {
			// FilePart：用来上传文件的类,file即要上传的文件
			Part[] parts = new Part[reqParams.size() + 1];
			int i = 0;
			for (Entry<String, String> entry : reqParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				parts[i] = new StringPart(key, value);
				i++;
			}
			// 把文件放到Part的最后一个位置上
			parts[reqParams.size()] = new FilePart(fileParamName, file);

			// Example: two parameters give three parts, strings at 0 and 1 and the file at 2,
			// written in that order as multipart/form-data.
			postMethod.setRequestEntity(new MultipartRequestEntity(parts,
					postMethod.getParams()));
			// The body is read before the finally releases the connection, which happens on every
			// path out of this try.
			client.executeMethod(postMethod);
			if (postMethod.getStatusCode() == HttpStatus.SC_OK) {
				// 读取内容
				return postMethod.getResponseBodyAsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 释放连接
			postMethod.releaseConnection();
		}
		return null;
	}

}
