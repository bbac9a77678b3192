/*
 * Uploads a file with optional form fields on a background thread and sends the server's reply to
 * a Handler. doInBackground reads up to four positional arguments (URL, parameter map, file field
 * name, file path) and passes them to NetUtils.postFile. If requested, a loading indicator is
 * shown from onPreExecute until onPostExecute. The class also holds a multipart/form-data writer
 * over HttpURLConnection. Its toUploadFile sets the shared static BOUNDARY, and setConn,
 * setParamsArgs and setFileArgs all build headers from it, so it must be set before any of them
 * run.
 */
package com.calrafen.weizuche.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calrafen.weizuche.tools.IOUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.LoadingUtil;
import com.calrafen.weizuche.tools.S;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class ImgUploadTask extends AsyncTask<Object, Void, String>{
	
	private static final Object TAG="ImgUploadTask";
	
	private Activity activity;	
	private Handler handler;
	private boolean isConnected;
	private int flag;
	/**
	 * Created only when the network is connected and showLoading is true, which is why
	 * onPostExecute checks it for null.
	 */
	private LoadingUtil loadingUtil;
	private boolean showLoading;
	public ImgUploadTask(Activity activity,Handler handler,int flag,boolean showLoading){
		this.activity=activity;
		this.handler=handler;
		this.isConnected=false; 
		this.flag=flag;
		this.showLoading=showLoading;
	}	
	
	@Override
	protected void onPreExecute() {
		 
		// activity must not be null, because getApplicationContext is called on it without a
		// check.
		if(NetUtils.isConnnected(activity.getApplicationContext())){
			this.isConnected=true;
			if (showLoading) {
				this.loadingUtil = new LoadingUtil(activity);
				loadingUtil.startShowLoading();
			}
		}
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Object... params) {	
		String result;
		if (!isConnected) {
			L.v(TAG, "网络无连接");
			result=null;
		}else {
			if (params[0]==null||!(params[0] instanceof String)) {
				throw new RuntimeException("NetAsyncTask没有访问的路径参数");
			}			
			String urlStr=(String)params[0];//请求的路径参数
			L.i(this, "请求的地址是 :"+urlStr);
			Map<String, String> reqParams=null;
			// A missing or non-Map second argument leaves reqParams null. The cast is unchecked,
			// so the map's keys and values are assumed to be Strings.
			if (params.length>=2&&params[1]!=null&&
					params[1] instanceof Map<?, ?>) {
				reqParams=(Map<String, String>)params[1];//post请求队列
			}
			String fileKey=null;
			if (params.length>=3&&params[2]!=null&&
					params[2] instanceof String) {
				fileKey=(String)params[2];//post请求文件仓库关键字
			}else {
				// Apart from the URL, fileKey is the only required argument; without it the task
				// throws on the background thread.
				throw new RuntimeException("NetAsyncTask接受的参数fileKey为null");
			}
			
			String filePath=null;
			// filePath is optional here; when it is absent, null is passed on to
			// NetUtils.postFile.
			if (params.length>=4&&params[3]!=null&&
					params[3] instanceof String) {				
				filePath=(String)params[3];//post请求文件路径
			}
			
			result = NetUtils.postFile(urlStr, reqParams, fileKey, filePath);
			
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (loadingUtil!=null) {
			loadingUtil.stopShowLoading();
		}
		// This check only logs; the handler still receives the empty or null result.
		if (TextUtils.isEmpty(result)) {
			L.i(this, "网络访问的数据为空,请检查接口是否正确");
		}
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = flag;				
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	
	
	/** 
     * 设置属性域 
     */  
    private static String CHARSET      =  "utf-8";            //设置编码  
    /**
     * Shared by every instance, and replaced with a fresh 36-character UUID string at the start of
     * each toUploadFile call.
     */
    private static String BOUNDARY     =  null;  
    private static String PREFIX       =  "--";               // ,前缀常量  
    private static String LINE_END     =  "\r\n";             // ,换行常量  
    private static String CONTENT_TYPE =  "multipart/form-data"; // 内容类型  
	
    /** 
     * 文件上传 
     */  
    private String toUploadFile(String urlStr, Map<String, String> reqParams,String fileKey, String filePath) {  
        // This must run before setConn and the part builders, because each of them reads BOUNDARY.
        BOUNDARY = UUID.randomUUID().toString();               // 随机生成边界字符串       
        if (S.isEmpty(filePath)) {
			L.i(this, "toUploadFile()接收的参数filePath为空");
			return null;
		}		
        File file = new File(filePath);  
        // file.length() is 0 both for an empty file and for one whose size cannot be read, so both
        // cases are rejected with null.
        if (file==null||!file.exists()||file.length()<=0) {
			L.i(this, "文件不存在,或者不可读");
			return null;
		}
       
        try {  
            URL url = new URL(urlStr);  
            // openConnection does not connect yet; getOutputStream below opens the connection with
            // the settings from setConn.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
            setConn(conn);  
              
            /** 
             * 当文件不为空，把文件包装并且上传 
             */  
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  
            /** 
             * 设置 上传参数 Key/Value 
             */  
            if (reqParams != null && reqParams.size() > 0) {  
                // Each field becomes its own part before the file part, in the order that
                // reqParams.keySet() returns.
                for (String key : reqParams.keySet()) {  
                    String argStr=setParamsArgs(reqParams, key);
                    L.i(TAG, key+"="+argStr+"##");
                    dos.write(argStr.getBytes(CHARSET));  
                }  
            }  
            /** 
             * 设置文件部分的头部 
             */  
            String argStr=setFileArgs(fileKey, file);
            L.i(TAG, file.getName()+"="+argStr+"##");
            dos.write(argStr.getBytes(CHARSET));  
          
            InputStream is = new FileInputStream(file);  
            // Copies the file in chunks of up to 1024 bytes; read returns -1 at the end of the
            // file.
            byte[] bytes = new byte[1024];  
            int len = 0;  
            while ((len = is.read(bytes)) != -1) {  
                /** 
                 * 向输出流写入文件内容 
                 */  
                dos.write(bytes, 0, len);  
            }  
            /** 
             * 将输入流关闭
             */  
            is.close();  
            /** 
             * 写入结束边界 
             */  
            dos.write(LINE_END.getBytes(CHARSET));  
            // Closes the body: with boundary B, the file bytes are followed by CRLF, then --B--,
            // then CRLF.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET);  
            dos.write(end_data);  
            dos.flush();  
            // getResponseCode finishes the request and reads the status. Any status other than 200
            // ends with the text "request error" rather than null, so null only means a missing or
            // empty file.
            int res = conn.getResponseCode();  
            L.i(TAG, "response code:" + res);  
            if (res == 200) { 
                conn.getResponseMessage();
                L.i(TAG, "request success");  
                return getResponseStr(conn);  
            }  
            L.e(TAG, "request error");  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
            L.e(TAG, "request error");  
            return "request error";
        } catch (IOException e) {  
            e.printStackTrace();  
            L.e(TAG, "request error");  
            return "request error";
        }  
        return "request error";  
    }  
  
  
    /**
     * Builds one text part. For key "name", value "Tom" and boundary B, the result is --B CRLF,
     * Content-Disposition: form-data; name="name" CRLF CRLF, then Tom CRLF. A null value is
     * appended as the text null.
     */
    private String setParamsArgs(Map<String, String> reqParams,String key){
    	StringBuffer sb = new StringBuffer();  
        sb.append(PREFIX);  
        sb.append(BOUNDARY);  
        sb.append(LINE_END);  
        /** 
         * name里面的值为服务器端需要的参数key 
         */  
  
        sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END).append(LINE_END);  
        sb.append(reqParams.get(key)).append(LINE_END);  
        return sb.toString();
    }
    /**
     * The empty line closes the part headers, and toUploadFile writes the raw file bytes right
     * after it. Content-Type is image/pjpeg whatever the file's real type.
     */
    private String setFileArgs(String fileKey,File file){
    	StringBuffer sb = new StringBuffer();  
        sb.append(PREFIX);  
        sb.append(BOUNDARY);  
        sb.append(LINE_END);  
        /** 
         * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png 
         */  
        sb.append("Content-Disposition:form-data; name=\"" + fileKey + "\"; filename=\"" +  
                file.getName() + "\"" + LINE_END);  
        sb.append("Content-Type:image/pjpeg" + LINE_END); // 这里配置的Content-type很重要的 ，用于服务器端辨别文件的类型的  
        sb.append(LINE_END);  
        return sb.toString();
    }

    /** 
     * 获取响应信息 
     */  
    private String getResponseStr(HttpURLConnection conn) throws IOException {  
        // Called only after a 200 status; the body text is logged at error level before it is
        // returned.
        InputStream input = conn.getInputStream();  
        String result=IOUtils.toString(input);  
        L.e(TAG, "result : " + result);  
        return result;  
    }  
  
  
  
    /** 
     * 设置连接,请求参数 
     */  
    private void setConn(HttpURLConnection conn) throws ProtocolException {  
        /** 
         * 设置连接超时时间 和 读取超时时间 
         */  
    	conn.setReadTimeout(30000);  
        conn.setConnectTimeout(30000);  
        conn.setDoInput(true); // 允许输入流  
        conn.setDoOutput(true); // 允许输出流  
        conn.setUseCaches(true); // 允许缓存  
        conn.setRequestMethod("POST"); // 请求方式  
        conn.setRequestProperty("Charset", CHARSET); // 设置编码  
        conn.setRequestProperty("connection", "keep-alive");  
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)"); 
        // This boundary must match the one in every part. It does, because BOUNDARY is set before
        // setConn and does not change until the next toUploadFile call.
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);  
    }  
}
