/*
 * Downloads a file on a background thread by POSTing to a URL through
 * CustomerHttpClient.post(String), then passes the response stream and fileName to
 * IOUtils.toSDFile. The string that call returns, or null, is sent to the handler as a Message
 * whose what is flag.
 */
package com.calrafen.weizuche.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.calrafen.weizuche.tools.IOUtils;
import com.calrafen.weizuche.tools.L;

import java.io.InputStream;

public class ImgDownloadTask extends AsyncTask<Object, Void, String>{
	
	private static final Object TAG="ImgUploadTask";
	
	private Activity activity;	
	private Handler handler;
	/**
	 * Set on the UI thread in onPreExecute and read in doInBackground. It stays false unless an
	 * activity is given and NetUtils.isConnnected succeeds.
	 */
	private boolean isConnected;
	private int flag;
	private String fileName;
	public ImgDownloadTask(Activity activity,Handler handler,int flag,String fileName){
		this.activity=activity;
		this.handler=handler;
		this.isConnected=false; 
		this.flag=flag;
		this.fileName=fileName;
	}	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity==null) {
			this.isConnected=false;
		}else {
			if(NetUtils.isConnnected(activity.getApplicationContext())){
				this.isConnected=true;
			}
		}		
	}
	
	@Override
	protected String doInBackground(Object... params) {	
		String result;
		if (!isConnected) {
			L.v(TAG, "网络无连接");
			result=null;
		}else {
			// The first argument must be the URL string; otherwise the task throws a
			// RuntimeException on the background thread.
			if (params[0]==null||!(params[0] instanceof String)) {
				throw new RuntimeException("NetAsyncTask没有访问的路径参数");
			}			
			String urlStr=(String)params[0];//请求的路径参数
			L.i(this, "请求的地址是 :"+urlStr);
			InputStream in=CustomerHttpClient.post(urlStr);//使用post请求
			if (in==null) {
				L.i(this, "网络访问的数据获取的数据流为null");
				result=null;
			}else {
				result=IOUtils.toSDFile(in,fileName);
			}			
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// msg.obj is null when there was no connection or no stream; the handler has to tell those
		// cases apart from a real result.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = flag;				
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
}
