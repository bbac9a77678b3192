/*
 * Holds fixed text for the app: user-facing error and hint messages, the folder and file names for
 * images on the SD card, and the content and help-link sentences for social sharing.
 */
package com.calrafen.weizuche.constant;

public class StrValues {
	/////////////////////////////////////////提示////////////////////////////////////////////
	public static String ERR_NO_NET = "网络无连接,请稍后重试";
	/**
	 * The message strings here are static but not final, so unlike the file names below they can
	 * be reassigned at run time.
	 */
	public static String ERR_SESSION_OUT = "与服务器连接超时,请稍后重试";
	public static String INFO_VALID_CODE = "一分钟只能获取一次验证码";

	
	/////////////////////////////////////////sd卡////////////////////////////////////////////
	//sd卡中图片文件夹名
	public static final String ROOT_DIR = "ywx";
	// sd卡中头像文件名
	public static final String HEAD_FILE = "headPic.png";
	// sd卡中身份证图片文件名
	public static final String ID_FILE = "id.png";
	// sd卡中驾照图片文件名
	public static final String DRIVECARD_FILE = "drivercard.png";
	
	/////////////////////////////////////////调用QQ/////////////////////////////////////////
	//Descriptor
	public static final String DESCRIPTOR = "com.umeng.share";
	//qq的提示
	private final static String TIPS = "请移步官方网站 ";
	/**
	 * TIPS and END_TIPS are private pieces; the two public fields below put a help link between
	 * them to form a whole sentence, joined at compile time.
	 */
	private final static String END_TIPS = ", 查看相关说明.";
	public final static String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请"
			+ END_TIPS;
	public static final String TENCENT_OPEN_URL = TIPS
			+ "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;
	//分享内容
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
	//分享图片连接
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
	//跳转连接
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	//分享标题
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
}
