/*
 * Converts between JSON text and Java objects with Gson, pulls the "data" member out of a response
 * envelope with org.json, and checks that envelope's "status" member. The three data getters each
 * catch JSONException themselves and return null rather than throwing. valid works on a raw
 * response and, for particular status codes, also starts session, identity or order actions in
 * UserUtils before reporting its result.
 */
package com.calrafen.weizuche.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static String TAG = "JsonValid";

	/**
	 * A new Gson is built on every call; a JsonSyntaxException from malformed input is not caught
	 * here and reaches the caller.
	 */
	public static <T> T jsonToBean(String jsonResult, Class<T> clz) {
		Gson gson = new Gson();
		T t = gson.fromJson(jsonResult, clz);
		return t;
	}

	// 将json字符串转换为object类型
	public static Object convertJsonToObject(String value) {
		Object object = new Object();
		Gson gson = new Gson();
		// Gson is given the runtime class Object, so it returns its default mapping for that type:
		// a map for a JSON object, a list for an array. The placeholder Object only supplies that
		// class.
		object = gson.fromJson(value, object.getClass());

		return object;
	}

	// 将object对象转换为json字符串
	public static String convertObjectToJson(Object object) {
		Gson gson = new Gson();
		String json = gson.toJson(object);
		return json;
	}
	
	
	public static String getOriginData(String json){
		String data=null;
		try {
			JSONObject jsonObject=new JSONObject(json);
			// optString returns "data" as text, so a nested object or array comes back as its JSON
			// string and a missing key gives an empty string. null is returned only when the outer
			// text fails to parse.
			data=jsonObject.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static <T> List<T> getListData(String json, Class<T> clz){
		try {
			JSONObject jsonObject=new JSONObject(json);
			String data=jsonObject.optString("data");
			if (data!=null) {
				 Gson gson = new Gson();
				 // getParameterized builds the runtime type ArrayList<clz> so Gson creates clz
				 // elements instead of generic maps; for example, clz = Foo.class reads
				 // [{..},{..}] into a two-element list of Foo.
				 return  gson.fromJson(data, TypeToken.getParameterized(ArrayList.class, clz).getType());  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Map<String,String> getData(String json){
		try {
			JSONObject jsonObject=new JSONObject(json);
			String data=jsonObject.optString("data");
			if (data!=null) {
				 Gson gson = new Gson();
				 // The anonymous TypeToken subclass keeps HashMap<String,String> at runtime, so
				 // each member of the "data" object is read as a string value.
				 return  gson.fromJson(data, new TypeToken<HashMap<String,String>>() {}.getType());  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 验证合格标准： 1、返回数据不为null 2、返回结构体内包含 status对象 3、status对象内包含 code、msg、success
	 * 属性
	 * 
	 * @param json
	 *            用参数json
	 * @return 验证结果: true:验证通过； false:验证失败
	 */
	public static boolean valid(String json) {
		boolean valid = false;
		if (S.isEmpty(json)) {
			L.w(TAG, "JsonValid.valid()接收的参数为空");
			return valid;
		}

		// The cut from the first "{" to the last "}" drops any text around the JSON. If "{" is
		// present but "}" is not, the end index is 0, which is below the start, and substring
		// throws.
		try {
			// 处理空白符号
			String body = json.substring(json.indexOf("{"),
					json.lastIndexOf("}") + 1);

			JSONObject root = new JSONObject(body);
			// getJSONObject throws when "status" is missing or is not an object, so such a
			// response ends in the catch and yields false.
			JSONObject status = root.getJSONObject("status");
			String code = status.optString("code");
			String msg = status.optString("msg");
			String success = status.optString("success");
			L.e(TAG, code+ "------------"+ success);
			// 是否为空
			if (S.isEmpty(code) || S.isEmpty(msg) || S.isEmpty(success)) {
				L.w(TAG, "返回的状态信息不完整");
				return valid;
			}
			
			// None of these branches returns, so after a UserUtils action the method still reaches
			// the ic0001 check below and yields false.
			if("ic0002".equals(code)){//未登录
				UserUtils.getSessionFromBackAndLogin();
			}
			if("ic0003".equals(code)){//未绑定
				UserUtils.getSessionFromBackAndLogin();
			}
			if("ec00025".equals(code)||
				"ec00027".equals(code)){//未绑定
				UserUtils.goIdCard();
			}
			if("ec00029".equals(code)){//会话注销 冻结
				UserUtils.CancellationLogin();
			}
			if("ec00030".equals(code)){//黑名单用户
				UserUtils.orderCancle();
			}
			// Boolean.valueOf is true only for "true", in any case, and this branch returns before
			// the ic0001 check.
			if("ec00035".equals(code)&&Boolean.valueOf(success)){//预约状态
				T.showShort(msg);
				return true;
			}
			
			// Any success text except exactly "false" passes here, e.g. "true" or "1".
			if ("ic0001".equals(code)&&!"false".equals(success)) {
				valid = true;
			} else { // code非正常值
				L.w(TAG, "返回的消息有问题 ----->原始json:" + json);
				T.showShort(msg);
				return valid;
			}
		} catch (JSONException | StringIndexOutOfBoundsException e) {
			// A body without braces (an error page) has no JSON to cut out.
			e.printStackTrace();
		}
		return valid;
	}
}
