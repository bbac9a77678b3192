/*
 * Shows the confirmation screen for a time-based car rental and submits the order. On creation it
 * fills the car header, and one row per checked price item, from the intent extras, and builds a
 * comma-separated list of optional item ids as it goes. Pressing pay checks for a stored user,
 * then fetches the user's profile. When the profile shows an identity or licence status other than
 * "1", a dialog routes the user to upload documents instead of posting the order. A successful
 * order reply closes the car detail screen and opens the payment screen with the order JSON, the
 * pickup time and the total price.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.model.DivideTimeCarDetailModel;
import com.calrafen.weizuche.model.DivideTimeCarDetailPriceModel;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc:订单确认界面
 */

public class OrderConfirmationActivity extends BaseActivity {

	private TextView tv_car_name,tv_rent_price,tv_transmission_capcity,tv_shop_loc;
	private TextView tv_get_car_time,tv_return_car_time,tv_use_car_time;
	private TextView tv_order_total;
	private ImageView iv_car;
	private Button btn_pay;
	
	private LinearLayout ll_price;
	private RelativeLayout rl_use_coupon;

	protected DialogUtil dialogUtil;
	private UserDetail user;
	double day_price,mi_price,insurance_price,amount,frontmoney;
	boolean isInsurance;
	private List<DivideTimeCarDetailPriceModel.priceItem> priceOption;
	DivideTimeCarDetailModel divideTimeCarDetail;
	DivideTimeCarDetailPriceModel priceModel;
	private String take_car_time,return_car_time;
	private String returnStationId;

	TaskHandler taskHandler;
	/**
	 * Read once, when the activity object is built. TaskHandler finishes it, if it is still open,
	 * once an order is created.
	 */
	DivideCarDetailActivity mDivideCarDetailActivity=MyApplication.getmDivideCarDetailActivity();

	/**
	 * Receives the profile reply from reqNetInfo (what 0). A null obj is treated as no network,
	 * while invalid JSON or empty data ends silently without submitting. A parsed profile is first
	 * synced to local storage. If either idStatus or driverStatus is not "1", the break leaves the
	 * switch before reqNet2SubmitOrder, so no order is posted; for example idStatus "1" with
	 * driverStatus "2" shows the dialog. If parsing yields a null user, the order is still
	 * submitted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					if (JsonUtil.valid(msg.obj.toString())) {
						String data = JsonUtil.getOriginData(msg.obj.toString());
						L.i(this, "请求用户个人信息返回的data数据: " + data);
						if (!S.isEmpty(data)) {
							user = GsonUtils.parse2Bean(data, UserDetail.class);
							if (null != user) {
								updateLocalUserInfo(user);

								if (!"1".equals(user.idStatus)|| !"1".equals(user.driverStatus)) {
									dialog(user.userStatus);
									break;
								}
							}
							reqNet2SubmitOrder();
						}
					}
				} else {
					T.showShort(StrValues.ERR_NO_NET);
				}
				break;
			default:
				break;
			}
	  };
	};
	
	@Override
	protected int initContentView() {
		return R.layout.activity_order_confirmation;
	}
	
	@Override
	public void initWidget() {
		// Order matters: initView binds the widgets and handlers, and getIntentData loads the
		// models, before initData uses both.
		initTitle();
		initView();
		getIntentData();
		initData();
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// A null parse of the stored "user" JSON means no login. Local user data is cleared, a
			// session is requested again, and a dialog offers the login screen.
			String userStr = SPUtils.getString(getApplicationContext(), "user",null);
			User user = GsonUtils.parse2Bean(userStr, User.class);
			if (null == user) {
				
				// 清理个人信息
				UserUtils.cleanUser(getApplicationContext());
				// 回到服务器拿到TOken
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
				// Without the car model the order parameters cannot be built, so the flow stops
				// here with the no-network message.
				if (divideTimeCarDetail==null) {
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				reqNetInfo();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the order with the pickup and return times and stations from the intent, a fixed
	 * payWay "2" and orderSources "3", and the optional itemIds gathered by initPriceLayout. The
	 * reply goes to taskHandler, not to handler.
	 */
	private void reqNet2SubmitOrder() {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("carId",divideTimeCarDetail.getCarId());
		map.put("pickCarDate",take_car_time);
		map.put("returnCarDate",return_car_time );
		map.put("pickStationId",divideTimeCarDetail.getStationId());
		map.put("returnStationId", returnStationId);
		map.put("payWay", "2");
		map.put("itemIds", itemIds);
		map.put("orderSources", "3");

		new NetAsyncTask(this, taskHandler).execute(UrlValues.BASE_URL+ "/order/orderSubmit", map);	
		
	}
	private void initTitle() {
		TitleManager.getInstance(this).showBack(R.string.sure_rent,new TitleCallback() {
			@Override
			public void handler(View view) {
				finish();
			}
		});
	}
	
	private void initView() {
		iv_car = (ImageView) f(R.id.iv_car);
		tv_car_name = (TextView) f(R.id.tv_car_name);
		tv_rent_price = (TextView) f(R.id.tv_rent_price);
		tv_transmission_capcity=(TextView) f(R.id.tv_transmission_capcity);
		tv_shop_loc = (TextView) f(R.id.tv_shop_loc);
		ll_price=(LinearLayout) f(R.id.ll_price);
		tv_get_car_time=(TextView) f(R.id.tv_get_car_time);
		tv_return_car_time=(TextView) f(R.id.tv_return_car_time);
		tv_use_car_time=(TextView) f(R.id.tv_use_car_time);
		rl_use_coupon=(RelativeLayout) f(R.id.rl_use_coupon);
		tv_order_total=(TextView) f(R.id.tv_order_total);
		btn_pay=(Button) f(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		rl_use_coupon.setOnClickListener(this);
		taskHandler=new TaskHandler();
		dialogUtil = new DialogUtil(this);
	}
	
	private void getIntentData() {
		divideTimeCarDetail=(DivideTimeCarDetailModel) getIntent().getSerializableExtra("divideTimeCarDetail");
		priceModel=(DivideTimeCarDetailPriceModel) getIntent().getSerializableExtra("priceModel");
		take_car_time=getIntent().getStringExtra("take_car_time");
		return_car_time=getIntent().getStringExtra("return_car_time");
		returnStationId=getIntent().getStringExtra("returnStationId");
	}
	
	private void initData() {
		ImageLoader.getInstance(this).displayImage(divideTimeCarDetail.getCarBigPic(), iv_car, R.drawable.default_car_small);
		tv_car_name.setText(divideTimeCarDetail.getCarName());
		tv_transmission_capcity.setText(divideTimeCarDetail.getSweptVolume()+divideTimeCarDetail.getTransmission());
		tv_shop_loc.setText(divideTimeCarDetail.getAddressGetCar());
		// Reuses the list if it exists, so a repeated call does not duplicate items. A null or
		// empty item list from the server leaves it empty.
		if (priceOption==null) {
			priceOption=new ArrayList<DivideTimeCarDetailPriceModel.priceItem>();
		}else{
			priceOption.clear();
		}
		if (priceModel.getPriceItem()!=null&&priceModel.getPriceItem().size()>0) {
			priceOption.addAll(priceModel.getPriceItem());
		}
		initPriceLayout();
		// The total shown here is the same value later passed to the payment screen as "dingjin".
		tv_order_total.setText(priceModel.getTotalPrice()+"元");
		tv_get_car_time.setText(take_car_time);
		tv_return_car_time.setText(return_car_time);
	}
	
	/**
	 * Adds one inflated row to ll_price per checked item; unchecked items produce neither a row
	 * nor an id. The item with id "ORDERRENT" also fills the header rent price and the use time.
	 */
	private void initPriceLayout(){
		for (int i = 0; i <priceOption.size(); i++) {
			if (priceOption.get(i).isCheacked()) {
				if (priceOption.get(i).getItemId().equals("ORDERRENT")) {
					tv_rent_price.setText(priceOption.get(i).getUnitPriceName());
					tv_use_car_time.setText(priceOption.get(i).getQuantity());
				}
				// Only optional ("0") checked items go into itemIds, which reqNet2SubmitOrder
				// sends as the chosen extras, separated by commas. checkedCount and itemIds are
				// fields and are not reset here, so each call adds to them.
				if (priceOption.get(i).getRequired().equals("0")) {//非必选
					// For checked optional items with ids A then B: the first pass makes
					// checkedCount 1 and itemIds "A". The second makes it 2, appends the comma,
					// then adds "B", giving "A,B".
					checkedCount++;
					if (checkedCount > 1) {
						itemIds=itemIds+",";
					}
					itemIds=itemIds+priceOption.get(i).getItemId();
					Log.e("itemIds", itemIds);
				}
				
				LinearLayout ll_child_price=(LinearLayout) getLayoutInflater().inflate(R.layout.layout_order_car_price, null);
				TextView tv_item_name=(TextView) ll_child_price.findViewById(R.id.tv_item_name);
				tv_item_name.setText(priceOption.get(i).getItemName());
				TextView tv_price=(TextView) ll_child_price.findViewById(R.id.tv_price);
				tv_price.setText(priceOption.get(i).getUnitPriceName());
				TextView tv_quantity=(TextView) ll_child_price.findViewById(R.id.tv_quantity);
				tv_quantity.setText(priceOption.get(i).getQuantity());
				TextView tv_item_amount=(TextView) ll_child_price.findViewById(R.id.tv_item_amount);
				tv_item_amount.setText(priceOption.get(i).getPrice());
				ll_price.addView(ll_child_price);
			}
		}
	}
	
	/**
	 * Picks the message from the two statuses in priority order: both "0" means under review,
	 * either "3" means missing documents, and either "2" means rejected. For idStatus "3" with
	 * driverStatus "2", the missing-documents text wins.
	 */
	protected void dialog(String userStatus) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if ("0".equals(user.idStatus)&&"0".equals(user.driverStatus)) {
			builder.setMessage("您的驾照和身份证正在审核中，请耐心等待!");
		}else if ("3".equals(user.idStatus)||"3".equals(user.driverStatus)) {
			builder.setMessage("您的驾照或者身份证资料不全,请上传!");
		}else if ("2".equals(user.idStatus)||"2".equals(user.driverStatus)) {
			builder.setMessage("您好，您的身份证或驾驶证信息审核不通过，请重新上传!");
		}
		
		builder.setTitle("提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Sets RegisterActivity's static initPager before launching it, so it opens on the
				// matching page. Any "3", or both "2", starts at page 1 with isBack2Self and
				// canJump2Last true. Only idStatus "2" starts at page 1 with both false, and only
				// driverStatus "2" starts at page 2. Other combinations, such as both "0", just
				// close the dialog.
				if ("3".equals(user.idStatus)||"3".equals(user.driverStatus)||("2".equals(user.idStatus)&&"2".equals(user.driverStatus))) {//跳证件
					Bundle bundle=new Bundle();
					bundle.putBoolean("isBack2Self", true);
					bundle.putBoolean("canJump2Last", true);
					bundle.putInt("comefrom", 2);
					RegisterActivity.initPager=1;//先去身份证去吧
					startActivity(RegisterActivity.class,bundle);
				}else if ("2".equals(user.idStatus)&&!"2".equals(user.driverStatus)) {//跳身份证
					RegisterActivity.initPager=1;
					Bundle bundle=new Bundle();
					bundle.putBoolean("isBack2Self", false);
					bundle.putBoolean("canJump2Last", false);
					bundle.putInt("comefrom", 2);
					startActivity(RegisterActivity.class,bundle);
				}else if (!"2".equals(user.idStatus)&&"2".equals(user.driverStatus)) {//跳驾照
					RegisterActivity.initPager=2;
					Bundle bundle=new Bundle();
					bundle.putBoolean("isBack2Self", false);
					bundle.putBoolean("canJump2Last", false);
					bundle.putInt("comefrom", 2);
					startActivity(RegisterActivity.class,bundle);
				}
				
			}
		});
		// The cancel button is added unless both statuses are "0", so the under-review dialog
		// offers only the confirm button.
		if (!"0".equals(user.idStatus)||!"0".equals(user.driverStatus)) {//非待审核
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * 请求个人信息
	 */
	private void reqNetInfo() {
		// Uses the stored userId. If it is missing, the user is told to log in again and nothing
		// is requested; otherwise the reply arrives in handler with what 0.
		String userId = SPUtils.getString(getApplicationContext(),"userId", null);
		if (S.isEmpty(userId)) {
			T.showShort("请重新登录");
		} else {
			L.i(this, "userId = " + userId);
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("userId", userId);
			new NetAsyncTask(this, handler, 0).execute(
					UrlValues.URL_USER_INFO, reqParams);
		}
	}

	/**
	 * Copies a changed server userStatus into the stored User JSON under "user". An empty
	 * userStatus, or one equal to the stored status, leaves storage untouched.
	 */
	private void updateLocalUserInfo(UserDetail user) {
		if (null != user) {
			String userStr = SPUtils.getString(getApplicationContext(), "user",	null);
			User u = GsonUtils.parse2Bean(userStr, User.class);

			if (!S.isEmpty(user.userStatus) && !u.status.equals(user.userStatus)) {
				u.status = user.userStatus;
				userStr = GsonUtils.getString(u);
				L.i(TAG, "最新的用户信息：" + userStr);
				if (!S.isEmpty(userStr)) {
					SPUtils.saveString(getApplicationContext(), "user", userStr);
				}
			}
		}
	}
	
	/**
	 * Filled by initPriceLayout and sent as itemIds by reqNet2SubmitOrder. It stays empty when no
	 * optional item is checked.
	 */
	private int checkedCount=0;
	private String itemIds="";
	private static final Object TAG = "OrderConfirmationActivity";
	
	/**
	 * Handles the reply from reqNet2SubmitOrder. The no-argument constructor binds to the looper
	 * of the thread that creates it, here the main thread in initView.
	 */
	class TaskHandler extends Handler {

		public TaskHandler() {
		}
		
		public TaskHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String json = msg.obj.toString();
				if (JsonUtil.valid(json)) {
					Log.e("json", json);
					String data = JsonUtil.getOriginData(json);
					if (!S.isEmpty(data)) {
						OrderBean orderBean = GsonUtils.parse2Bean(data,OrderBean.class);
						// Only a parsed order moves on. The detail screen is finished if it is
						// still open, then PayActivity receives the order re-serialised as JSON,
						// the pickup time, and the total price under "dingjin", and AppManager's
						// finishActivity is called. Invalid JSON or a null order leaves the user
						// on this screen, and empty data is only logged.
						if (orderBean != null) {
							if (mDivideCarDetailActivity!=null&&!mDivideCarDetailActivity.isFinishing()) {
								mDivideCarDetailActivity.finish();
							}
							Bundle bundle = new Bundle();
							bundle.putString("order", GsonUtils.getString(orderBean));
							bundle.putString("take_car_time", take_car_time);
							bundle.putString("dingjin", priceModel.getTotalPrice());
							startActivity(PayActivity.class, bundle);
							AppManager.getAppManager().finishActivity();
						}
					} else {
						Log.e("result", "data=null");
					}

				}
			}
		}
	}

}
