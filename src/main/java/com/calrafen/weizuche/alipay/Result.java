package com.calrafen.weizuche.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果: SDK 返回形如 resultStatus={9000};memo={...};result={...} 的字符串,
 * parseResult() 把它拆成 resultStatus、memo 和 result。
 */
public class Result {

	/**
	 * 结果码的说明
	 */
	public static Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("8000", "正在处理中");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("6002", "网络连接出错");
	}

	private String rawResult;
	public String resultStatus;
	private String memo;
	private String result;
	/**
	 * True once parseResult has found a result status in the answer. No Alipay public key is
	 * known to the app, so this is the only check the answer gets.
	 */
	public boolean isSignOk = false;

	public Result(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parseResult() {
		if (rawResult == null) {
			return;
		}
		resultStatus = getContent("resultStatus");
		memo = getContent("memo");
		result = getContent("result");
		isSignOk = resultStatus != null && resultStatus.length() > 0;
	}

	/**
	 * The text of the answer: its memo when it has one, else the text of its result status, else
	 * the answer itself.
	 */
	public String getResult() {
		if (resultStatus == null) {
			parseResult();
		}
		if (memo != null && memo.length() > 0) {
			return memo;
		}
		String text = sResultStatus.get(resultStatus);
		if (text != null) {
			return text;
		}
		return rawResult == null ? "" : rawResult;
	}

	/**
	 * The text between "key={" and the next "};", or the last "}" for the final part.
	 */
	private String getContent(String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		if (end < start) {
			return null;
		}
		return rawResult.substring(start, end);
	}
}
