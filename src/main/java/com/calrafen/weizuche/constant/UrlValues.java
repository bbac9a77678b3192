/*
 * Builds every server endpoint the app calls as a static string, each formed by appending a fixed
 * path to BASE_URL. Class initialization runs top to bottom: BASE_URL first gets its literal
 * default, the static block then replaces it with the value read from systemSetting.properties,
 * and only after that are the endpoint fields concatenated, so they all carry the configured base.
 * Each endpoint is computed once, at that moment, and assigning BASE_URL later leaves the existing
 * endpoint strings unchanged. The groups cover system, user, car, location, rental, order,
 * feedback and payment calls.
 */
package com.calrafen.weizuche.constant;

import com.calrafen.weizuche.tools.ReadProperties;

/**
 * All members are public, static and not final, so callers read them directly without an instance,
 * and any one can be reassigned at run time, which changes only that field. For example, with a
 * base of B, URL_LOGIN holds B followed by /user/login.
 */
public class UrlValues {

	//////////////////////////////////////////////基本URL///////////////////////////////////////////
	//基本URL
	public static String BASE_URL = "http://203.0.113.10:10080/app";
	static {
		// This block must stay above the endpoint fields: static initializers run in textual
		// order, so moving it below them would leave every endpoint built on the literal default
		// while BASE_URL alone held the configured value. Whatever getProperty returns replaces
		// the default outright; were it null, each endpoint would start with the text null, as
		// Java string concatenation renders it.
		BASE_URL=ReadProperties.getProperty("BASE_URL","systemSetting.properties");

	}
	
	//////////////////////////////////////////////系统////////////////////////////////////////
	// 提交手机信息
	public static String URL_DEVICE_INFO = BASE_URL + "/sys/submitMobileInfo";
	//获取session
	public static String URL_GET_SESSION = BASE_URL + "/sys/getSession";
	//更新版本
	public static String URL_UPDATE_VERSION = BASE_URL + "/sys/updateVersion";
	//服务器时间
	public static String URL_SERVER_TIME = BASE_URL + "/sys/serverTime";

	////////////////////////////////////////用户//////////////////////////////////////////////
	// 获取验证码
	public static String URL_GET_VALIDE_CODE = BASE_URL + "/user/getValidateCode";
	//注册
	public static String URL_REGISTER = BASE_URL + "/user/register";
	//登陆
	public static String URL_LOGIN=BASE_URL+"/user/login";
	//图片上传
	public static String URL_PIC_UPLOAD = BASE_URL + "/user/center/picUpload";
	//用户信息查询
	public static String URL_USER_INFO=BASE_URL+"/user/center/userInfo";
	//修改密码
	public static String URL_UPDATE_PWD = BASE_URL + "/user/center/updatePwd";
	//修改用户信息
	public static String URL_UPDATE_USER_INFO = BASE_URL
			+ "/user/center/updateUserInfo";
	// 优惠券列表
	public static String URL_COUPONS = BASE_URL + "/user/center/couponList";
	// 优惠券添加
	public static String URL_ADD_COUPON = BASE_URL + "/user/center/couponAdd";
	// 获取钱包信息
	public static String URL_RANSOM = BASE_URL + "/user/center/ransom";
	//忘记密码
	public static String URL_GETBACK_PWD = BASE_URL + "/user/getbackPwd";
	
	///////////////////////////////////////车////////////////////////////////////////////////
	//品牌列表
	public static String URL_BRANDS = BASE_URL + "/car/brandList";
	//车系列表
	public static String URL_SERIES = BASE_URL + "/car/seriesList";
	
	///////////////////////////////////////站//////////////////////////////////////
	//城市列表
	public static String URL_CITIES = BASE_URL + "/location/cityList";
	//车站列表
	public static String URL_STATIONS=BASE_URL+"/location/stationList";
	//车站列表查询
	public static String URL_STATIONS_QUERY=BASE_URL+"/location/stationQuery";
	//充电桩列表
	public static String URL_CHARGE_STATIONS=BASE_URL+"/location/chargeStationList";
	
	/////////////////////////////////////按生人租车///////////////////////////////////////////
	//按生人租车列表
	public static String URL_CARS=BASE_URL+"/car/slr/queryList";
	//按生人租车列表车详情
	public static String URL_CAR_DETAIL=BASE_URL+"/car/slr/carDetail";
	
	/////////////////////////////////////按天租车///////////////////////////////////////////
	//按天租车列表
	public static String URL_CARS_DIVIDE_TIME=BASE_URL+"/car/hr/queryList";
	//按天租车列表车详情
	public static String URL_CAR_DETIAL_DIVIDE_TIME=BASE_URL+"/car/hr/carDetail";
	//按天租车价格明细
	public static String URL_PRICE_DETIAL_DIVIDE_TIME=BASE_URL+"/car/hr/priceDetail";
	
	/////////////////////////////////////按生人租车///////////////////////////////////////////
	//价格详情
	public static String URL_PRICE_DETAIL = BASE_URL + "/car/slr/priceDetail";
	//车站车列表
	public static String URL_STATION_CARS = BASE_URL + "/car/getStationCars";
	//按天租车车辆列表
	public static String URL_GET_CITY_CARS = BASE_URL + "/car/hr/getCityCars";
	
	//////////////////////////////////////还车/////////////////////////////////////////
	//默认城市
	public static String URL_DEFAULT_CITY = BASE_URL + "/location/cityInfo";
	//还车车站列表
	public static String URL_RETURN_STATIONS = BASE_URL
			+ "/location/returnStations";
	//车站电子围栏
	public static String URL_STATION_ENCLOSURE = BASE_URL
			+ "/location/stationEnclosure";
	
	/////////////////////////////////////////订单/////////////////////////////////////////
	//新建订单
	public static String URL_ORDER = BASE_URL + "/order/orderSubmit";
	//订单列表
	public static String URL_ORDERS = BASE_URL + "/order/orderList";
	//订单详情
	public static String URL_ORDER_DETAIL = BASE_URL + "/order/orderDetail";
	//订单延时
	public static String URL_ORDER_DELAY = BASE_URL + "/order/delayOrder";
	//订单取消
	public static String URL_CANCEL_ORDER = BASE_URL + "/order/cancleOrder";
	
	/////////////////////////////////////////系统/////////////////////////////////////////
	//意见反馈
	public static String URL_FEEDBACK = BASE_URL + "/opinion/feedback";
	
	/////////////////////////////////////////////支付/////////////////////////////////////////
	//余额支付
	public static String URL_ACCOUNT_PAY=BASE_URL+"/payment/remaining/pay";
	//银联支付
	public static String URL_UP_PAY=BASE_URL+"/payment/unionpay/createOrder";
	//获取支付方式
	public static String GET_PAYMENT_CONFIG=BASE_URL+"/payment/getPaymentConfig";
	
}
