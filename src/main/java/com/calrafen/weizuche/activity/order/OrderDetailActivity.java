/*
 * Shows one rental order's details. The previous screen passes the order as JSON under
 * "orderBean", and its orderId is posted to the order-detail URL through NetAsyncTask. The
 * handler's case 0 passes the reply to responseOrderDetail, which parses it into orderDetailBean
 * and calls refreshView to fill the views and decide which actions appear. For status code "0", a
 * cancel link in the title bar opens a confirmation dialog whose request is handled in case 1. On
 * success the order is dropped from OrderCancelService.cancelOrders and the screen closes.
 */
package com.calrafen.weizuche.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.bean.OrderDetailBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.service.OrderCancelService;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

	private View layout_no_network;
	private TextView tv_no_network;

	private Button btn_continue_rent;// 继续租车
	private Button btn_control;// 车辆控制

	private ImageView iv_car;// 车图片
	private TextView tv_car_name;
	private TextView tv_transmission_capcity;
	private TextView tv_license;
	private TextView tv_order_number;
	private TextView tv_order_status;// 订单状态
	private TextView tv_shop_loc;
	private TextView tv_amount;// 订单总额
	private TextView tv_paid_value;
	private TextView tv_need2pay_value;
	private TextView tv_pay_way_value;
	private TextView tv_trade_date_value;

	private TextView tv_pick_car_date_value;
	private TextView tv_rtn_car_date_value;
	private TextView tv_period_of_rent_value;
	private TextView tv_get_car_loc;

	private OrderBean orderBean;// 上个界面传递过来的数据
	/**
	 * Filled only by responseOrderDetail and null until a detail reply parses, so a continue-rent
	 * tap before then only shows the error toast.
	 */
	private OrderDetailBean orderDetailBean;

	@Override
	protected int initContentView() {

		return R.layout.activity_order_detail3;
	}

	private void findView() {

		layout_no_network = f(R.id.layout_no_network);
		tv_no_network = layout_no_network
				.findViewById(R.id.tv_no_network);
		btn_continue_rent = f(R.id.btn_continue_rent);
		btn_control = f(R.id.btn_control);

		iv_car = f(R.id.iv_car);
		tv_car_name = f(R.id.tv_car_name);
		tv_transmission_capcity = f(R.id.tv_transmission_capcity);
		tv_shop_loc = f(R.id.tv_shop_loc);
		tv_license = f(R.id.tv_license);
		tv_order_number = f(R.id.tv_order_number);
		tv_order_status = f(R.id.tv_order_status);
		tv_pay_way_value = f(R.id.tv_pay_way_value);
		tv_amount = f(R.id.tv_amount);
		tv_paid_value = f(R.id.tv_paid_value);
		tv_need2pay_value = f(R.id.tv_need2pay_value);
		tv_trade_date_value = f(R.id.tv_trade_date_value);

		tv_pick_car_date_value = f(R.id.tv_pick_car_date_value);
		tv_rtn_car_date_value = f(R.id.tv_rtn_car_date_value);
		tv_period_of_rent_value = f(R.id.tv_period_of_rent_value);
		tv_get_car_loc = f(R.id.tv_get_car_loc);
	}

	@Override
	public void initWidget() {

		findView();
		// getBundleArgs must run before the check below because it is what sets orderBean; with no
		// extras, orderBean stays null.
		getBundleArgs();
		// A missing order or empty orderId shows the error overlay instead of sending a request,
		// because reqNet needs the id; tapping its text hides the overlay and finishes this
		// activity through AppManager.
		if (orderBean == null || S.isEmpty(orderBean.orderId)) {
			layout_no_network.setVisibility(View.VISIBLE);
			tv_no_network.setText("数据错误,点击后退");
			tv_no_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					layout_no_network.setVisibility(View.GONE);
					AppManager.getAppManager().finishActivity();
				}
			});
		} else {

			reqNet();
		}

		// The title and button listeners are set on both paths; the buttons stay hidden (layout)
		// until refreshView shows them for the loaded order.
		TitleManager.getInstance(this).showBack(R.string.order_detail);
		btn_continue_rent.setOnClickListener(this);
		btn_control.setOnClickListener(this);
	}

	/**
	 * 请求网络
	 */
	private void reqNet() {

		// orderId is the only request parameter; the handler's case 0, the detail branch,
		// processes the reply.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("orderId", orderBean.orderId);
		new NetAsyncTask(OrderDetailActivity.this, handler).execute(
				UrlValues.URL_ORDER_DETAIL, reqParams);
	}

	/**
	 * 刷新视图
	 */
	private void refreshView() {

		// Also guards direct calls, even though responseOrderDetail already checks for null. Most
		// text fields below fall back to a blank, "0元" or an "unknown" label when their value is
		// empty, so the layout's own text does not remain.
		if (orderDetailBean == null)
			return;
		// 车名称
		if (!S.isEmpty(orderDetailBean.carName))
			tv_car_name.setText(orderDetailBean.carName);
		else
			tv_car_name.setText(" ");
		// 排量变速箱
		if (!S.isEmpty(orderDetailBean.sweptVolume)
				&& !S.isEmpty(orderDetailBean.transmission))
			tv_transmission_capcity.setText(orderDetailBean.sweptVolume
					+ orderDetailBean.transmission);
		else
			tv_transmission_capcity.setText(" ");
		// 车牌号
		if (!S.isEmpty(orderDetailBean.license))
			tv_license.setText(orderDetailBean.license);
		else
			tv_license.setText(orderDetailBean.license);
		// 车图片，显示需要图片异步加载
		if (!S.isEmpty(orderDetailBean.carPic)) {
			// Loaded asynchronously with default_car_small as the placeholder; with no carPic the
			// image view is left as it is.
			ImageLoader.getInstance(this).displayImage(orderDetailBean.carPic,
					iv_car, R.drawable.default_car_small);
		}
		// 订单号
		if (!S.isEmpty(orderDetailBean.orderNumber))
			tv_order_number.setText("订单号:" + orderDetailBean.orderNumber);
		else
			tv_order_number.setText("订单号未知");
		// 订单状态
		if (!S.isEmpty(orderDetailBean.orderStatusName))
			tv_order_status.setText("订单状态:" + orderDetailBean.orderStatusName);
		else
			tv_order_status.setText("订单状态未知");
		// 门店名称
		if (!S.isEmpty(orderDetailBean.stationName))
			tv_shop_loc.setText(orderDetailBean.stationName);
		else
			tv_shop_loc.setText(" ");
		// 订单总额
		if (!S.isEmpty(orderDetailBean.orderAmount))
			tv_amount.setText(orderDetailBean.orderAmount + "元");
		else
			tv_amount.setText("0元");
		// 已付金额
		if (!S.isEmpty(orderDetailBean.paidMoney))
			tv_paid_value.setText(orderDetailBean.paidMoney + "元");
		else
			tv_paid_value.setText("0元");
		// 需付金额
		if (!S.isEmpty(orderDetailBean.needPay))
			tv_need2pay_value.setText(orderDetailBean.needPay + "元");
		else
			tv_need2pay_value.setText("0元");
		// 支付方式
		if (!S.isEmpty(orderDetailBean.payWay)) {
			// payWay "1" shows in-store payment and "0" shows online payment; any other value
			// leaves the field blank.
			if ("1".equals(orderDetailBean.payWay))
				tv_pay_way_value.setText("门店支付");
			else if ("0".equals(orderDetailBean.payWay))
				tv_pay_way_value.setText("在线支付");
			else
				tv_pay_way_value.setText(" ");
		} else
			tv_pay_way_value.setText(" ");
		// 交易时间
		if (!S.isEmpty(orderDetailBean.tradeDate))
			tv_trade_date_value.setText(orderDetailBean.tradeDate);
		else
			tv_trade_date_value.setText(" ");
		// 取车时间
		if (!S.isEmpty(orderDetailBean.pickCarDate))
			tv_pick_car_date_value.setText(orderDetailBean.pickCarDate);
		else
			tv_pick_car_date_value.setText(" ");
		// 还车时间
		if (!S.isEmpty(orderDetailBean.returnCarDate))
			tv_rtn_car_date_value.setText(orderDetailBean.returnCarDate);
		else
			tv_rtn_car_date_value.setText(" ");

		// 门店地址
		if (!S.isEmpty(orderDetailBean.stationAddress))
			tv_get_car_loc.setText(orderDetailBean.stationAddress);
		else
			tv_get_car_loc.setText(" ");

		// 租车时间
		if (!S.isEmpty(orderDetailBean.pickCarDate)
				&& !S.isEmpty(orderDetailBean.returnCarDate)) {

			// Both dates must match yyyy-MM-dd HH:mm exactly, or ParseException blanks the rental
			// period. If either date is empty, this block is skipped and the period view is left
			// unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date pickCarDate;
			Date returnCarDate;
			try {
				pickCarDate = sdf.parse(orderDetailBean.pickCarDate);
				returnCarDate = sdf.parse(orderDetailBean.returnCarDate);
				Calendar c1 = Calendar.getInstance();
				c1.setTime(pickCarDate);
				Calendar c2 = Calendar.getInstance();
				c2.setTime(returnCarDate);
				// divideTime gets the pick-up and return times as Calendars in that order; an
				// empty result is shown as a blank.
				String periodOfRentCar = TimeUtils.divideTime(c1, c2);
				if (!S.isEmpty(periodOfRentCar))
					tv_period_of_rent_value.setText(periodOfRentCar);
				else
					tv_period_of_rent_value.setText(" ");
			} catch (ParseException e) {
				e.printStackTrace();
				tv_period_of_rent_value.setText(" ");
			}
		}

		// 判断用车是否显示用车界面
		if (!S.isEmpty(orderDetailBean.useCar)) {
			// Only useCar "1" makes vehicle control visible and clickable; any other value, or an
			// empty one, hides it and gives it the gray background.
			if ("1".equals(orderDetailBean.useCar)) {// 显示用车
				btn_control.setVisibility(View.VISIBLE);
				btn_control.setBackgroundResource(R.drawable.bg_btn);
				btn_control.setClickable(true);
			} else {// 不显示用车
				btn_control.setVisibility(View.GONE);
				btn_control.setBackgroundResource(R.drawable.gray_btn_bg);
				btn_control.setClickable(false);
			}
		} else {// 类型未知也不显示用车
			btn_control.setVisibility(View.GONE);
			btn_control.setClickable(false);
			btn_control.setBackgroundResource(R.drawable.gray_btn_bg);
		}

		// 判断订单是否可续租
		if (!S.isEmpty(orderDetailBean.orderStatusCode)) {

			// Status "0" is the only state that allows both continuing the rental and cancelling;
			// the cancel action uses the title bar's right text.
			if ("0".equals(orderDetailBean.orderStatusCode)) {
				// 状态为0时显示续租与取消订单
				btn_continue_rent.setVisibility(View.VISIBLE);
				btn_continue_rent.setBackgroundResource(R.drawable.bg_btn);
				btn_continue_rent.setClickable(true);

				// getRightText is checked for null; when it is null, no cancel link appears even
				// for status "0".
				TextView tvInRightTitle = TitleManager.getInstance(
						OrderDetailActivity.this).getRightText();
				if (tvInRightTitle != null) {
					tvInRightTitle.setVisibility(View.VISIBLE);
					tvInRightTitle.setText(getResources().getString(
							R.string.cancel_order));
					tvInRightTitle.setCompoundDrawables(null, null, null, null);
					tvInRightTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Only opens a confirmation dialog; nothing is sent unless the user
							// confirms.
							reqNet2CancelOrder();
						}
					});
				}
			} else {
				TextView tvInRightTitle = TitleManager.getInstance(
						OrderDetailActivity.this).getRightText();
				if (tvInRightTitle != null
						) {// 其他状态隐藏取消订单
					tvInRightTitle.setVisibility(View.GONE);
				}
				btn_continue_rent.setVisibility(View.GONE);
				btn_continue_rent.setBackgroundResource(R.drawable.gray_btn_bg);
				btn_continue_rent.setClickable(false);
			}
		} else {
			// With no status code, only the continue-rent button is hidden; the title's right text
			// is not touched on this path.
			btn_continue_rent.setVisibility(View.GONE);
			btn_continue_rent.setClickable(false);
			btn_continue_rent.setBackgroundResource(R.drawable.gray_btn_bg);
		}
	}

	/**
	 * 请求取消订单
	 */
	private void reqNet2CancelOrder() {

		// The orderId check is repeated when the user confirms, and if it fails the generic
		// no-network toast is shown. The cancel request passes 1 to NetAsyncTask and is handled in
		// case 1 of handler; pressing 否 just dismisses the dialog.
		new AlertDialog.Builder(OrderDetailActivity.this).setTitle("取消订单")
				.setMessage("确认取消订单吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (orderBean != null && !S.isEmpty(orderBean.orderId)) {
							Map<String, String> reqParams = new HashMap<String, String>();
							reqParams.put("orderId", orderBean.orderId);
							new NetAsyncTask(OrderDetailActivity.this,
									handler, 1).execute(UrlValues.URL_CANCEL_ORDER,
									reqParams);
						}	else
							T.showShort(StrValues.ERR_NO_NET);
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * 解析订单详情
	 * 
	 * @param json
	 */
	private void responseOrderDetail(String json) {

		// An empty reply is reported as a network error. A reply that JsonUtil.valid rejects, or
		// whose data part is empty, leaves the screen unchanged with no message.
		if (S.isEmpty(json)) {
			T.showShort(StrValues.ERR_NO_NET);
		} else {
			if (JsonUtil.valid(json)) {
				String data = JsonUtil.getOriginData(json);
				if (!S.isEmpty(data)) {
					orderDetailBean = GsonUtils.parse2Bean(data,
							OrderDetailBean.class);
					if (orderDetailBean != null) {
						// 刷新视图
						refreshView();
					}
				}
			}
		}
	}

	/**
	 * Receives both network replies; msg.what tells which request answered, and a null msg.obj is
	 * shown as the no-network toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 详情

				if (msg.obj == null) {
					T.showShort(StrValues.ERR_NO_NET);
				} else {

					responseOrderDetail(msg.obj.toString());
				}
				break;
			case 1:// 取消订单

				if (msg.obj == null) {
					T.showShort(StrValues.ERR_NO_NET);
				} else {
					String json = msg.obj.toString();
					// Only a reply that passes JsonUtil.valid counts as a cancellation. The order
					// id is then removed from OrderCancelService.cancelOrders and the detail
					// screen is closed; an invalid reply gives no feedback.
					if (JsonUtil.valid(json)) {
						T.showShort("订单取消");
						OrderCancelService.cancelOrders.remove(orderBean.orderId);
						AppManager.getAppManager().finishActivity();// 关闭当前
																	// 订单详情界面
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * 获取 保存的上一个界面的数据
	 */
	private void getBundleArgs() {
		// Expects the order as a JSON string under "orderBean" and parses it into OrderBean;
		// without extras, orderBean keeps its current value, which is null on a fresh start.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 订单的json字符串
			String orderBeanStr = bundle.getString("orderBean");
			orderBean = GsonUtils.parse2Bean(orderBeanStr, OrderBean.class);
		}
	}

	@Override
	public void widgetClick(View v) {

		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// 继续租车
		case R.id.btn_continue_rent:
			// 跳转到支付界面
			if (orderBean == null||orderDetailBean==null||S.isEmpty(orderDetailBean.needPay)) {
				T.showShort(StrValues.ERR_NO_NET);
			} else{
				
				// Reached only once the detail has loaded with a needPay value. The amount still
				// owed is copied into orderBean before it is serialized under "order", and it is
				// also sent as "dingjin" along with the pick-up time and the fromOrderDetail flag,
				// which marks this screen as the source.
				orderBean.needPay = orderDetailBean.needPay;
				String orderBeanStr = GsonUtils.getString(orderBean);
				bundle.putString("order", orderBeanStr);
				bundle.putString("take_car_time", orderDetailBean.pickCarDate);
				bundle.putBoolean("fromOrderDetail", true);// 来自订单详情界面的付款
				bundle.putString("dingjin", orderDetailBean.needPay);
				// 从订单详情跳转到支付界面
				startActivity(PayActivity.class, bundle);
			}
			break;
		// 车辆控制
		case R.id.btn_control:
			// Opens vehicle control for this order's id and then finishes this activity, so
			// leaving that screen does not come back here.
			bundle.putString("orderId", orderBean.orderId);
			startActivity(VehicleControlActivity.class, bundle);
			finish();
			break;

		default:
			break;
		}
	}
}
