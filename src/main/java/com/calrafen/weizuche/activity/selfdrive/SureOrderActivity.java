/*
 * Shows the confirm-rental screen for one car and turns it into an order. getBundleArgs reads the
 * car and price-detail JSON from the intent extras. refreshView, run on every resume, fills the
 * car summary, the price item list, the online and shop-pay totals and the pick-up and return
 * dates held in MyApplication. The radio group sets payWay and swaps the matching totals panel.
 * Pressing pay fetches the user's details first; the handler then either shows a status dialog or
 * calls submitOrder, whose reply opens PayActivity with the new order.
 */
package com.calrafen.weizuche.activity.selfdrive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.MyCouponActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.bean.CarBean;
import com.calrafen.weizuche.bean.Coupon;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.bean.PriceDetailBean;
import com.calrafen.weizuche.bean.PriceOption;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TimeUtils;
import com.calrafen.weizuche.view.DialogUtil;
import com.calrafen.weizuche.view.ListViewForScrollView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认租赁车辆,填写订单
 * 
 */
public class SureOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Used as the log tag when updateLocalUserInfo logs the rewritten user record.
	 */
	private static final Object TAG = SureOrderActivity.class.getSimpleName();
	private TextView tv_online_amount_value, tv_online_need_pay_money_value, tv_shop_amount_value,
			tv_shop_front_money_value, tv_shop_rent_money_value, tv_period, tv_pick_car_date_value,
			tv_rtn_car_date_value, tv_car_name, tv_rent_price, tv_transmission_capcity;
	private TextView tv_shop_loc;
	private Button btn_pay;
	private RadioGroup rg_change_pay;
	private RadioButton rb_online_pay, rb_shop_pay;
	private LinearLayout ll_online_pay, ll_shop_pay;
	private ImageView iv_car;
	private ListViewForScrollView lv4sv;
	private RelativeLayout rl_use_coupon;
	/**
	 * Set only by onActivityResult; submitOrder reads just its couponId, and no displayed total
	 * uses it.
	 */
	private Coupon theCoupon;
	private DialogUtil dialogUtil;
	/**
	 * Parsed from the "car" extra in getBundleArgs; while null, refreshView leaves the car summary
	 * untouched and the pay button only shows the no-network toast.
	 */
	private CarBean carBean;
	/**
	 * Parsed from the "priceDetail" extra; its priceItem list drives both the fee list and the
	 * itemIds sent with the order.
	 */
	private PriceDetailBean priceDetailBean;
	/**
	 * Filled from the user-detail response in the handler; dialog and its button listeners read
	 * its idStatus and driverStatus.
	 */
	private UserDetail user;
	/**
	 * This holds the shop-pay deposit after rounding, as shown for shop payment.
	 */
	Double earnestPrice = null;

	// 支付状态 1 门店支付 2 线上支付，默认线上支付
	private int payWay = 2;

	// 1 长租 2 短租
	private int orderSources = 2;

	@Override
	protected int initContentView() {
		return R.layout.activity_sure_order;
	}

	private void findView() {
		tv_online_amount_value = f(R.id.tv_online_amount_value);// 价格合计
		tv_online_need_pay_money_value = f(R.id.tv_online_need_pay_money_value);// 总共需要支付的金额（线上支付）
		tv_shop_amount_value = f(R.id.tv_shop_amount_value);// 价格合计（门店支付）
		tv_shop_front_money_value = f(R.id.tv_shop_front_money_value);// 预付定金（门店支付）
		tv_shop_rent_money_value = f(R.id.tv_shop_rent_money_value);// 首次支付租金（门店支付）
		tv_period = f(R.id.tv_period);// 租赁时间段（标题）
		tv_pick_car_date_value = f(R.id.tv_pick_car_date_value);// 概要（取车日期）
		tv_rtn_car_date_value = f(R.id.tv_rtn_car_date_value);// 概要（还车日期）
		iv_car = f(R.id.iv_car);// 车辆示意图
		tv_car_name = f(R.id.tv_car_name);// 车辆描述
		tv_rent_price = f(R.id.tv_rent_price);// 租赁单价
		tv_transmission_capcity = f(R.id.tv_transmission_capcity);// 变速箱变量
		tv_shop_loc = f(R.id.tv_shop_loc);// 门店地址
		btn_pay = f(R.id.btn_pay);// 支付按钮

		rg_change_pay = f(R.id.rg_change_pay);// 选择支付方式
		rb_online_pay = f(R.id.rb_online_pay);
		rb_shop_pay = f(R.id.rb_shop_pay);
		ll_online_pay = f(R.id.ll_online_pay);
		ll_shop_pay = f(R.id.ll_shop_pay);
		rl_use_coupon = f(R.id.rl_use_coupon);// 优惠券
		// 费用详情
		lv4sv = f(R.id.lv4sv);
		dialogUtil = new DialogUtil(this);
	}

	@Override
	public void initWidget() {
		// Views must be bound before the listeners below are attached to them.
		findView();
		TitleManager.getInstance(SureOrderActivity.this).showBack(R.string.sure_rent);
		btn_pay.setOnClickListener(this);
		rg_change_pay.setOnCheckedChangeListener(this);
		// Checking the online button fires onCheckedChanged, so payWay, colours and panels start
		// in the online state.
		rg_change_pay.check(R.id.rb_online_pay);
		rl_use_coupon.setOnClickListener(this);
		// Fills carBean and priceDetailBean, which refreshView reads when the screen resumes.
		this.getBundleArgs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on each resume also re-derives orderSources from the current pick-up and
		// return times.
		refreshView();
	}

	private void refreshView() {
		// 租赁信息刷新
		if (carBean != null) {
			if (!S.isEmpty(carBean.carBigPic)) {
				ImageLoader.getInstance(getApplicationContext()).displayImage(carBean.carBigPic, iv_car, R.drawable.default_car_small);
			}
			if (!S.isEmpty(carBean.carName)) {
				tv_car_name.setText(carBean.carName);
			} else {
				tv_car_name.setText(" ");
			}
			if (!S.isEmpty(carBean.transmission) && !S.isEmpty(carBean.sweptVolume)) {
				tv_transmission_capcity.setText(carBean.sweptVolume + "L " + carBean.transmission);
			} else {
				tv_transmission_capcity.setText(" ");
			}
			if (!S.isEmpty(carBean.dayPrice)) {
				tv_rent_price.setText(carBean.dayPrice + "元/日均");
			}
			if (!S.isEmpty(carBean.stationName)) {
				tv_shop_loc.setText(carBean.stationName);
			} else {
				tv_shop_loc.setText(" ");
			}
		}

		// Rebuilds the shared priceOptions list from scratch each refresh and puts it into a new
		// adapter.
		if (priceDetailBean != null && priceDetailBean.priceItem != null && priceDetailBean.priceItem.size() > 0) {
			if (priceOptions == null) {
				priceOptions = new ArrayList<PriceOption>();
			} else {
				priceOptions.clear();
			}
			for (PriceOption option : priceDetailBean.priceItem) {
				// Required items (required "1") always appear; optional ones appear only when
				// ticked.
				if ("1".equals(option.required) || option.isChecked) {
					priceOptions.add(option);
				}
			}
			PriceItemsAdapter priceItemAdapter = new PriceItemsAdapter(priceOptions);
			lv4sv.setAdapter(priceItemAdapter);
			if (!S.isEmpty(priceDetailBean.totalPrice)) {
				tv_shop_amount_value.setText(priceDetailBean.totalPrice + "元");
				tv_online_amount_value.setText(priceDetailBean.totalPrice + "元");
				tv_online_need_pay_money_value.setText(priceDetailBean.totalPrice + "元 ");
			}

			// A total that S.getNumber cannot read counts as 0.0, so the shop rent below becomes
			// minus the deposit.
			Double totalPrice = S.getNumber(priceDetailBean.totalPrice);

			if (totalPrice == null) {
				totalPrice = 0.0;
			}
			// 预付定金(门店支付)
			for (int i = 0; i < priceOptions.size(); i++) {
				// If several items carry the ORDERDEPOSIT id, the last one with a price wins.
				if ("ORDERDEPOSIT".equals(priceOptions.get(i).itemId)) {
					String price = priceOptions.get(i).price;
					if (!S.isEmpty(price)) {
						earnestPrice = S.getNumber(price);
					}
				}
			}
			if (earnestPrice == null) {
				earnestPrice = 0.0;
			}
			// The shop deposit is a tenth of the ORDERDEPOSIT price: a price of "500" gives 50.0,
			// and zero or negative values give 0.0.
			if (earnestPrice > 0) {
				earnestPrice = earnestPrice * .1;
			} else {
				earnestPrice = 0.0;
			}
			// new BigDecimal(double) takes the exact binary value, so rounding half-up to two
			// places settles values like 33.333 to 33.33.
			earnestPrice = new BigDecimal(earnestPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			tv_shop_front_money_value.setText(new DecimalFormat("0.00").format(earnestPrice) + "元");
			L.e("eeeee", "" + earnestPrice);
			// 首次支付租金（门店支付）
			double rentPrice = totalPrice - earnestPrice;
			rentPrice = new BigDecimal(rentPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			tv_shop_rent_money_value.setText(new DecimalFormat("0.00").format(rentPrice) + "元");
		}

		// 取还车时间刷新
		if (MyApplication.getCarCalendar != null && MyApplication.rtnCarCalendar != null) {
			tv_pick_car_date_value.setText(TimeUtils.formatTimeGlobal(MyApplication.getCarCalendar.getTime()));
			tv_rtn_car_date_value.setText(TimeUtils.formatTimeGlobal(MyApplication.rtnCarCalendar.getTime()));
			String divideTime = TimeUtils.divideTime(MyApplication.getCarCalendar, MyApplication.rtnCarCalendar);
			tv_period.setText(divideTime);
			// The digits before "天" are the day count: "8天…" gives 8, so orderSources is 1 (long
			// rent), while 6 gives 2; a non-numeric prefix is caught and leaves orderSources as it
			// was.
			if (!S.isEmpty(divideTime)) {
				try {
					// orderSources 1 长租 2 短租
					String dayStr = divideTime.substring(0, divideTime.indexOf("天"));
					int days = Integer.valueOf(dayStr);
					if (days >= 7) {
						orderSources = 1;
					} else {
						orderSources = 2;
					}
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 请求参数，车辆信息，价格信息
	public void getBundleArgs() {
		// A missing extra or empty string leaves the matching bean null; Gson reads CarBean and
		// PriceDetailBean straight from the JSON.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String carStr = bundle.getString("car");
			Gson gson = new Gson();
			if (!S.isEmpty(carStr)) {
				carBean = gson.fromJson(carStr, new TypeToken<CarBean>() {
				}.getType());
				L.e("eeeeeee", carBean.earnestPrice);
			}
			String priceDetailBeanStr = bundle.getString("priceDetail");
			if (!S.isEmpty(priceDetailBeanStr)) {
				priceDetailBean = gson.fromJson(priceDetailBeanStr, new TypeToken<PriceDetailBean>() {
				}.getType());
			}
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// Nothing is sent, and no message is shown, when either bean is missing or the car has no
		// stationId.
		if (carBean != null && priceDetailBean != null) {
			if (!S.isEmpty(carBean.stationId)) {
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("carId", carBean.carId);
				// Dates come from MyApplication's shared calendars, in the same format refreshView
				// displays them.
				if (MyApplication.getCarCalendar != null && MyApplication.rtnCarCalendar != null) {
					reqParams.put("pickCarDate", TimeUtils.formatTimeGlobal(MyApplication.getCarCalendar.getTime()));
					reqParams.put("returnCarDate", TimeUtils.formatTimeGlobal(MyApplication.rtnCarCalendar.getTime()));
				} else {
					T.showShort("请设置取还车时间");
					return;
				}

				if (theCoupon != null && !S.isEmpty(theCoupon.couponId)) {
					reqParams.put("couponId", theCoupon.couponId);
				}

				String itemIds = "";
				if (priceDetailBean != null && priceDetailBean.priceItem != null && priceDetailBean.priceItem.size() > 0) {
					for (PriceOption priceOption : priceDetailBean.priceItem) {
						if (priceOption.isChecked) {
							// Only ticked optional items (required not "1") are sent. For example,
							// items A and B give "A,B," and then "A,B" once the trailing comma is
							// dropped.
							if (!"1".equals(priceOption.required)) {
								itemIds += priceOption.itemId + ",";
							}
						}
					}
				}
				// Trimming the last character removes the comma appended after the final id; with
				// no ticked items the itemIds key is left out.
				if (!S.isEmpty(itemIds)) {
					// 去掉末尾的逗号
					itemIds = itemIds.substring(0, itemIds.length() - 1);
					reqParams.put("itemIds", itemIds);
				}
				reqParams.put("stationId", carBean.stationId);
				// payWay and orderSources are sent as their current numbers, set by the radio
				// group and refreshView.
				reqParams.put("payWay", payWay + "");

				reqParams.put("orderSources", orderSources + "");

				L.showMap(this, reqParams);

				// The reply comes back through handler, which passes it to responseOrder under
				// case 0.
				new NetAsyncTask(this, handler).execute(UrlValues.URL_ORDER, reqParams);
			}
		}
	}

	/**
	 * Runs on the main thread and routes network replies by msg.what: 0 is the order submission, 1
	 * is the user-detail lookup started by reqNetInfo. A null msg.obj is treated as no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: // 订单
				if (msg.obj != null) {
					responseOrder(msg.obj.toString());
				} else {
					T.showShort(StrValues.ERR_NO_NET);
				}
				break;
			case 1: // 用户详情
				if (msg.obj != null) {
					if (JsonUtil.valid(msg.obj.toString())) {
						String data = JsonUtil.getOriginData(msg.obj.toString());
						L.i(this, "请求用户个人信息返回的data数据: " + data);
						if (!S.isEmpty(data)) {
							user = GsonUtils.parse2Bean(data, UserDetail.class);
							if (user != null) {
								updateLocalUserInfo(user);
								// Any status other than "1" for ID or driving licence shows the
								// dialog, and break skips submitOrder; a detail that fails to
								// parse still goes on to submit.
								if (!"1".equals(user.idStatus) || !"1".equals(user.driverStatus)) {
									dialog(user.userStatus);
									break;
								}
							}

							submitOrder();
						}
					}
				} else {
					T.showShort(StrValues.ERR_NO_NET);
				}

				break;

			}

		}

		// Copies the server's userStatus into the "user" record in shared preferences when it
		// differs, so later reads of the stored user see the new status.
		private void updateLocalUserInfo(UserDetail user) {
			if (user != null) {
				String userStr = SPUtils.getString(getApplicationContext(), "user", null);
				User u = GsonUtils.parse2Bean(userStr, User.class);
				if (!S.isEmpty(user.userStatus)) {
					if (!u.status.equals(user.userStatus)) {
						u.status = user.userStatus;
						userStr = GsonUtils.getString(u);
						L.i(TAG, "最新的用户信息：" + userStr);
						if (!S.isEmpty(userStr)) {
							SPUtils.saveString(getApplicationContext(), "user", userStr);
						}
					}
				}
			}
		}
	};

	/**
	 * 处理提交订单的返回结果
	 * 
	 * @param json
	 */
	private void responseOrder(String json) {
		if (!S.isEmpty(json)) {
			L.i(this, json);
			boolean valid = JsonUtil.valid(json);
			if (valid) {
				String data = JsonUtil.getOriginData(json);
				if (!S.isEmpty(data)) {
					OrderBean orderBean = GsonUtils.parse2Bean(data, OrderBean.class);
					if (orderBean != null) {
						T.showShort("订单提交成功,进入支付");
						Bundle bundle = new Bundle();
						// PayActivity gets the raw order JSON under "order" and the order's
						// needPay amount under "dingjin".
						bundle.putString("order", data);
						// PayActivity gets what the submitted order asks: the total less the coupon
						// for online payment, the deposit for shop payment.
						bundle.putString("dingjin", orderBean.needPay);
						startActivity(PayActivity.class, bundle);
						// Closing this screen after starting payment means back from PayActivity
						// does not return to this confirmation.
						AppManager.getAppManager().finishActivity();
						return;
					}
				}
				L.i(this, data);
			}
			T.showShort("订单提交失败,请稍后重试");
		} else {
			T.showShort(StrValues.ERR_NO_NET);
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			if (carBean != null && priceDetailBean != null) {
				String userStr = SPUtils.getString(getApplicationContext(), "user", null);
				User user = GsonUtils.parse2Bean(userStr, User.class);
				if (user == null) {
					UserUtils.cleanUser(getApplicationContext());
					UserUtils.getSessionFromBackAndLogin();
					dialogUtil.alertDialogShow(new DialogUtil.ClickYes() {
						@Override
						public void onClickYes() {
							startActivity(LoginActivity.class);
						}
					}, new DialogUtil.ClickNo() {
						@Override
						public void onClickNo() {
						}
					}, "请先登录再操作！");
				} else {
					reqNetInfo();// 支付前请求用户个人信息，检查用户状态
				}
			} else {
				T.showShort(StrValues.ERR_NO_NET);
			}
			break;
		case R.id.rl_use_coupon:
			// Request code 0 is the one onActivityResult checks for a returned coupon.
			startActivityForResult(MyCouponActivity.class, null, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request and result code 0 with a non-empty, parsable "coupon" extra replace
		// theCoupon; any other return keeps the earlier choice.
		if (data != null) {
			if (requestCode == 0 && resultCode == 0) {
				String couponStr = data.getStringExtra("coupon");
				if (!S.isEmpty(couponStr)) {
					Coupon coupon = GsonUtils.parse2Bean(couponStr, Coupon.class);
					if (coupon != null) {
						theCoupon = coupon;
					}
				}
			}
		}
	}

	// 门店支付 ,线上支付
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// payWay 2 is online and 1 is shop payment; each case highlights its own button and shows
		// only its own totals panel.
		switch (checkedId) {
		case R.id.rb_online_pay:
			payWay = 2;
			rb_online_pay.setTextColor(getResources().getColor(R.color.deep_blue));
			rb_shop_pay.setTextColor(getResources().getColor(R.color.color_grays));
			ll_online_pay.setVisibility(View.VISIBLE);
			ll_shop_pay.setVisibility(View.GONE);
			break;
		case R.id.rb_shop_pay:
			payWay = 1;
			rb_online_pay.setTextColor(getResources().getColor(R.color.color_grays));
			rb_shop_pay.setTextColor(getResources().getColor(R.color.deep_blue));
			ll_shop_pay.setVisibility(View.VISIBLE);
			ll_online_pay.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 显示 是否按钮
	 */
	protected void dialog(String userStatus) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ("0".equals(user.idStatus) && "0".equals(user.driverStatus)) {

			builder.setMessage("您的驾照和身份证正在审核中，请耐心等待!");
		} else {
			if ("3".equals(user.idStatus) || "3".equals(user.driverStatus)) {

				builder.setMessage("您的驾照或者身份证资料不全,请上传!");
			} else if ("2".equals(user.idStatus) || "2".equals(user.driverStatus)) {
				builder.setMessage("您好，您的身份证或驾驶证信息审核不通过，请重新上传!");
			}
		}
		builder.setTitle("提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// A "3" on either status, or both statuses "2", opens registration at page 1 with
				// isBack2Self and canJump2Last true. A single "2" opens page 1 for ID or page 2
				// for the licence with both flags false. Any other case only closes the dialog.
				if ("3".equals(user.idStatus) || "3".equals(user.driverStatus)
						|| ("2".equals(user.idStatus) && "2".equals(user.driverStatus))) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isBack2Self", true);
					bundle.putBoolean("canJump2Last", true);
					bundle.putInt("comefrom", 2);
					// initPager is a static field, so it is set before startActivity for
					// RegisterActivity to read when it opens.
					RegisterActivity.initPager = 1;

					startActivity(RegisterActivity.class, bundle);
				} else {
					if ("2".equals(user.idStatus) && !"2".equals(user.driverStatus)) {
						RegisterActivity.initPager = 1;
						Bundle bundle = new Bundle();
						bundle.putBoolean("isBack2Self", false);
						bundle.putBoolean("canJump2Last", false);
						bundle.putInt("comefrom", 2);
						startActivity(RegisterActivity.class, bundle);
					} else if (!"2".equals(user.idStatus) && "2".equals(user.driverStatus)) {
						RegisterActivity.initPager = 2;
						Bundle bundle = new Bundle();
						bundle.putBoolean("isBack2Self", false);
						bundle.putBoolean("canJump2Last", false);
						bundle.putInt("comefrom", 2);
						startActivity(RegisterActivity.class, bundle);
					}

				}
			}
		});
		// While both papers are under review the dialog has only the confirm button.
		if (!("0".equals(user.idStatus) && "0".equals(user.driverStatus))) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void reqNetInfo() {
		// The user id is read from the "userId" preference, not from the stored "user" record
		// checked in widgetClick.
		String userId = SPUtils.getString(getApplicationContext(), "userId", null);// 读取用户ID
		if (S.isEmpty(userId)) {
			T.showShort("请重新登录");
		} else {
			L.i(this, "userId = " + userId);
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("userId", userId);
			// The extra argument 1 is the msg.what under which the handler receives this reply.
			new NetAsyncTask(this, handler, 1).execute(UrlValues.URL_USER_INFO, reqParams);
		}

	}

	/**
	 * Shared between refreshView, which refills it, and the adapter it hands to lv4sv.
	 */
	private List<PriceOption> priceOptions;

	class ViewHolder {
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_quantity;
		public TextView tv_unit;
	}

	/**
	 * Shows one row per price option; rows are recycled through the ViewHolder kept in each row's
	 * tag.
	 */
	class PriceItemsAdapter extends BaseAdapter {
		private List<PriceOption> options;

		PriceItemsAdapter(List<PriceOption> options) {
			this.options = options;
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_price_sure_order, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
				holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PriceOption option = options.get(position);

			// Reset every field first, so a recycled row never keeps text from an option whose
			// value here is empty.
			holder.tv_name.setText(" ");
			holder.tv_price.setText(" ");
			holder.tv_quantity.setText(" ");
			holder.tv_unit.setText(" ");

			if (option != null) {
				if (!S.isEmpty(option.itemName)) {
					// The name gets a trailing colon, while unitPriceName, quantity and price are
					// shown as received.
					holder.tv_name.setText(option.itemName + ":");
				}
				if (!S.isEmpty(option.unitPriceName)) {
					holder.tv_price.setText(option.unitPriceName);
				}
				if (!S.isEmpty(option.quantity)) {
					holder.tv_quantity.setText(option.quantity);
				}
				if (!S.isEmpty(option.price)) {
					holder.tv_unit.setText(option.price);
				}
			}

			return convertView;
		}
	}
}
