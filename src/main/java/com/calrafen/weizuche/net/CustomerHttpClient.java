/*
 * Builds one shared Apache HttpClient on first use, with 30-second pool, connect and read
 * timeouts, and sends every request through it. The get and post helpers first merge
 * MyApplication.comCode into the caller's parameter map, then send the map as a query string or a
 * form body. When asked, they attach MyApplication.sessionid as a JSESSIONID cookie. When a
 * session is needed but sessionid is empty, the post variants call
 * UserUtils.getSessionFromBackAndLogin and return null without sending anything. Most failures end
 * as a null result rather than an exception; the stream variant hands the caller an open response
 * stream.
 */
package com.calrafen.weizuche.net;

import android.util.Log;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class CustomerHttpClient {
    private static final String TAG = "CustomerHttpClient";
    private static final String CHARSET = "UTF-8";
    /**
     * Created on the first getHttpClient call and reused by every later request, so all threads
     * share its connection pool and default params.
     */
    private static DefaultHttpClient customerHttpClient;

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private CustomerHttpClient() {
    }

    /**
     * 获取HttpClient对象
     */
    public static synchronized HttpClient getHttpClient() {
        // Because the method is synchronized, two threads arriving together cannot each build a
        // client.
        if (null == customerHttpClient) {
            HttpParams params = new BasicHttpParams();
            /* 从连接池中取连接的超时时间 */
            ConnManagerParams.setTimeout(params, 30000);
            /* 连接超时 */
            HttpConnectionParams.setConnectionTimeout(params, 30000);
             /* 请求超时 */
            HttpConnectionParams.setSoTimeout(params, 30000);
 

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // With Expect: 100-continue, a request with a body sends its headers first and waits
            // for the server's go-ahead before sending the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
            SchemeRegistry schReg = new SchemeRegistry();
            // A later scheme of the same name replaces the earlier one: http without a port uses 80.
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 8080));
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // 使用线程安全的连接管理来创建HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            // The params given here are the defaults for each request; params set on an individual
            // request take precedence, and the timeout overload of post relies on that.
            customerHttpClient = new DefaultHttpClient(conMgr, params);
        }
        return customerHttpClient;
    }

    /**
     * Puts comCode into the caller's map in place when MyApplication.comCode is non-empty,
     * creating a HashMap if reqParams is null. A reused map therefore keeps the entry. With
     * comCode null or empty, a null map stays null and nothing is added.
     */
    private static Map<String,String> setCustomAppParams(Map<String,String> reqParams){
        if(MyApplication.comCode!=null && !MyApplication.comCode.equals("")){
            if(reqParams == null){
                reqParams = new HashMap<String, String>();
            }
            // Overwrites any comCode value the caller already put in the map.
            reqParams.put("comCode", MyApplication.comCode);
        }
        return reqParams;
    }
    
    /**
     * GET请求
     */
    public static String get(String url,Map<String,String> reqParams,boolean useCookieSession){
    	// param stays null when there are no parameters, and the url is then used unchanged.
    	String param = null;
    	reqParams = setCustomAppParams(reqParams);
    	if(reqParams != null){
    		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
    		for(Map.Entry<String, String> entry:reqParams.entrySet()){
    			formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
    		}
    		// Gives application/x-www-form-urlencoded text; for example, {q="a b", n="1"} becomes
    		// q=a+b&n=1, in whatever order the map iterates.
    		param = URLEncodedUtils.format(formparams,CHARSET);
    	}
    	String theUrl = url;
    	if(!S.isEmpty(param)){
    		// The parameters are joined with '?', so url should not already carry a query string.
    		theUrl = theUrl+"?"+param;
    	}
    	HttpGet getMethod = new HttpGet(theUrl);
		Log.i(TAG, theUrl);
		if(useCookieSession){
			// Unlike post, get does not check sessionid or start a new login before attaching the
			// cookie.
			getMethod.setHeader("Cookie", "JSESSIONID="+ MyApplication.sessionid);
		}
        HttpResponse response;
        try {
            response = CustomerHttpClient.getHttpClient().execute(getMethod);
            Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());
            // 响应体只能读取一次,先读出再记录和返回
            HttpEntity resEntity = response.getEntity();
            String result = (resEntity == null) ? null : EntityUtils.toString(resEntity, "utf-8");
            Log.i(TAG, "result = "+result);
            // The body is read before the status check so that it is logged in both cases; a
            // non-200 status is reported through T.showShort and gives null.
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                T.showShort(MyApplication.getContext(), "服务器响应错误");
                return null;
            }
            return result;
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    	return null;
    }

    /**
     * 发送 post请求
     *
     * @param reqParams 请求参数
     */
    public static String post(String url, Map<String, String> reqParams,boolean useCookieSession) {
        // Returns the body decoded as UTF-8, or null on failure, on a non-200 status, on a missing
        // entity, or when a session is needed but absent.
        try {
            HttpPost request = new HttpPost(url);
            reqParams = setCustomAppParams(reqParams);
            if(reqParams != null){
                List <NameValuePair> formparams = new ArrayList <NameValuePair> ();
                for(Map.Entry<String, String> entry:reqParams.entrySet()){
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                // Building the form entity can throw UnsupportedEncodingException, which is caught
                // below.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,CHARSET);
                request.setEntity(entity);
            }
            //不需要登录肯定不用sessionid
            //需要检验是否登录,如果没登录,就重新登录,
            HttpClient client = CustomerHttpClient.getHttpClient();
            if(useCookieSession){
            	//sessionid为空,重新获取并返回null
            	if(S.isEmpty(MyApplication.sessionid)){
            		L.w(TAG, "sessionId 为空,重新获取");
            		// Nothing is sent here. The caller gets the same null as for a failed request,
            		// so it must call again later to get a result.
            		UserUtils.getSessionFromBackAndLogin();
            		return null;
            	}else{
            		request.setHeader("Cookie", "JSESSIONID="+ MyApplication.sessionid);
            	}
            }
        	HttpResponse response = client.execute(request);
	         // Unlike get, a non-200 reply is not shown to the user, only logged; its body is
	         // consumed so that the connection goes back to the pool.
	         if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	        	L.w(TAG, "服务器响应错误");
	        	if (response.getEntity() != null) response.getEntity().consumeContent();
	            return null;
	         }
	         HttpEntity resEntity = response.getEntity();
	         // EntityUtils.toString reads the whole body, which lets the pooled connection be
	         // reused.
	         return (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
        }catch (UnsupportedEncodingException e1){
            Log.w(TAG, e1.getMessage());
        }catch (ClientProtocolException e2){
            Log.w(TAG, e2.getMessage());
        }catch (IOException e3){ 
        	e3.printStackTrace();
            L.w(TAG, e3.getMessage());
        }
        return null;
    }
    
    /**
     * 设置连接时间
     */
    public static String post(String url, Map<String, String> reqParams,boolean useCookieSession, int connectionTimeout) {
        // Same request as post above, but connectionTimeout in milliseconds is used as both the
        // connect and the read timeout for this call. For example, 5000 gives 5 s each, while
        // other requests keep the client's values, normally 30000.
        HttpParams clientParams = null;
        // Saved so that the finally block can put the request's own timeout values back.
        int originalConnectionTimeout = 0;
        int originalSoTimeout = 0;
        try {
            HttpPost request = new HttpPost(url);
            reqParams = setCustomAppParams(reqParams);
            if(reqParams != null){
                List <NameValuePair> formparams = new ArrayList <NameValuePair> ();
                for(Map.Entry<String, String> entry:reqParams.entrySet()){
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,CHARSET);
                request.setEntity(entity);
            }
            HttpClient client = CustomerHttpClient.getHttpClient();
            
            // These params belong to this request alone and override the shared client's for it.
            clientParams = request.getParams();
            // These are read from the request's params; if the request has no timeouts set,
            // HttpConnectionParams reports 0 for both.
            originalConnectionTimeout = HttpConnectionParams.getConnectionTimeout(clientParams);
            originalSoTimeout = HttpConnectionParams.getSoTimeout(clientParams);
            // The timeouts are set before the session check, so the early null return below still
            // passes through finally.
            HttpConnectionParams.setConnectionTimeout(clientParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(clientParams, connectionTimeout);

            if(useCookieSession){
            	//sessionid为空,重新获取并返回null
            	if(S.isEmpty(MyApplication.sessionid)){
            		L.w(TAG, "sessionId 为空,重新获取");
            		UserUtils.getSessionFromBackAndLogin();
            		return null;
            	}else{
            		request.setHeader("Cookie", "JSESSIONID="+ MyApplication.sessionid);
            	}
            }
        	HttpResponse response = client.execute(request);
	          if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		      	  L.w(TAG, "服务器响应错误");
		      	  if (response.getEntity() != null) response.getEntity().consumeContent();
		          return null;
	          }
	          HttpEntity resEntity = response.getEntity();
	          return (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
        }catch (UnsupportedEncodingException e1){
            Log.w(TAG, e1.getMessage());
        }catch (ClientProtocolException e2){
            Log.w(TAG, e2.getMessage());
        }catch (IOException e3){ 
        	e3.printStackTrace();
            L.w(TAG, e3.getMessage());
        }finally {
        	  //需要还原
            if (clientParams != null) {
                HttpConnectionParams.setConnectionTimeout(clientParams, originalConnectionTimeout);
                HttpConnectionParams.setSoTimeout(clientParams, originalSoTimeout);
            }
        }
        return null;
    }

    /**
     * 发送 post请求,返回响应的数据流
     */
    public static InputStream post(String url) {
	    // Returns the open response content stream, which the caller must read and close; the
	    // pooled connection stays in use until then. This variant always needs a session and sends
	    // no parameters and no comCode, so the POST has no body.
	    InputStream in = null;
        try {
            HttpPost request = new HttpPost(url);
            HttpClient client = CustomerHttpClient.getHttpClient();
            if(S.isEmpty(MyApplication.sessionid)){
        		L.w(TAG, "sessionId 为空,重新获取");
        		UserUtils.getSessionFromBackAndLogin();
	            return in;
        	}else{
        		if(!S.isEmpty(MyApplication.sessionid)){
            		request.setHeader("Cookie", "JSESSIONID="+ MyApplication.sessionid);
            	}	
        		HttpResponse response = client.execute(request);
			    // On a non-200 status the body is consumed so that the connection can return to
			    // the pool before null is returned.
			    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		            L.w(TAG, "服务器响应错误");
		            if (response.getEntity() != null) response.getEntity().consumeContent();
		            return null;
		        }
		        HttpEntity resEntity = response.getEntity();
		        resEntity.getContentLength();
	        	in = resEntity.getContent();
        	}
        } catch (UnsupportedEncodingException e1) {
            Log.w(TAG, e1.getMessage());
        } catch (ClientProtocolException e2) {
            Log.w(TAG, e2.getMessage()); 
        } catch (IOException e3) { 
        	e3.printStackTrace(); 
            L.w(TAG, e3.getMessage());
		}
        return in;
    }

}
