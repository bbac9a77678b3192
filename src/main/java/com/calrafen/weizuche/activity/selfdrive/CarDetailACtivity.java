/*
 * Shows one rental car's details, lets the user choose a pick-up and a return date-time, then
 * fetches and shows the rental price for that span before passing car and price on to the order
 * screen. The car and station ids arrive as JSON in the launching intent. Both network replies
 * come back through the handler, tagged 0 for car detail and 1 for price detail, and each reply
 * redraws the screen through refreshViews. The chosen times live in the shared static calendars
 * MyApplication.getCarCalendar and rtnCarCalendar: the calendar popup sets the pick-up day, the
 * wheel time picker then sets its hour and minute, and the return popup copies that time of day
 * onto the return day. Each choice is checked against the car's booked ranges before old prices
 * are cleared and new ones requested, and ticking optional price items adds their price to the
 * shown total.
 */
package com.calrafen.weizuche.activity.selfdrive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.CarBean;
import com.calrafen.weizuche.bean.PriceDetailBean;
import com.calrafen.weizuche.bean.PriceOption;
import com.calrafen.weizuche.bean.RentCarBean;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.service.CalendarHelper;
import com.calrafen.weizuche.tools.BitmapUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.ScreenUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TimeUtils;
import com.calrafen.weizuche.tools.Utils;
import com.calrafen.weizuche.view.ListViewForScrollView;
import com.calrafen.weizuche.view.calendar.KCalendar;
import com.calrafen.weizuche.view.timepicker.WheelTimePicker;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CarDetailACtivity extends BaseActivity{

	private TextView tv_car_name;
	private TextView tv_car_transmission,tv_car_swept_Volume;
	private RelativeLayout rl_get_car_date;
	private TextView tv_get_car_date;
	/**
	 * Holds the last shown pick-up time as epoch milliseconds in text form; showPickDateText reads
	 * it back to rebuild the pick-up calendar after that calendar has been cleared.
	 */
	private TextView tv_get_car_datetime;
	private TextView tv_return_car_date;
	private RelativeLayout rl_return_car_date;
	private ImageView iv_get_car_date;
	private ImageView iv_return_car_date;
	private TextView tv_amount;
	private RelativeLayout rl_getcar_loc;
	private TextView tv_get_car_loc;
	private Button btn_sure_order;
	private ImageView iv_banner;
	private ListViewForScrollView lv4sv_price_items;//价格列表
	private WheelTimePicker wheelTimePicker1;//时间选择器
	private WheelTimePicker wheelTimePicker2;//时间选择器
	private String originalTotalPrice;//保存上一次的租金结果,便于更改租金选项时重新计算
	/**
	 * Last day tapped in the calendar popup, in yyyy-MM-dd form; reopening the popup shows its
	 * month and marks it. It is stored before the tap is validated, so a refused day is remembered
	 * too.
	 */
	String date = null;
	boolean isSelected = false;
	/**
	 * Tags passed to PopupWindows to say which time the calendar sets; any value other than
	 * GET_CAR_POP is handled as the return popup.
	 */
	int GET_CAR_POP = 1;
	int RETURN_CAR_POP = 2;
	/**
	 * Date-only pattern; DateFormat.parse reads from the start of the text, so on a "yyyy-MM-dd
	 * HH:mm:ss" value it keeps the day and ignores the time.
	 */
	private static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Fully booked days, which a tap refuses, and partly booked days, filled from the car's booked
	 * ranges each time a popup opens; being fields, they keep the entries added by earlier popups.
	 */
	List<String> allDayList = new ArrayList<String>();
	List<String> HalfDayList = new ArrayList<String>();
	/**
	 * Formatted pick-up and return times; an empty string means no time is chosen, which the order
	 * button and the return row both test.
	 */
	private String take_car_time = ""; //取车时间
	private String return_car_time = "";//还车时间
	/**
	 * Dates behind the shown times, used by the clash checks and the day-order checks;
	 * showRtnDateText sets end_borrow_time only when a return calendar exists and does not clear
	 * it.
	 */
	private Date start_borrow_time;//开始租用时间
	private Date end_borrow_time;//结束租用时间
	/**
	 * Last return time that passed the clash check; a later return choice that clashes falls back
	 * to a copy of it.
	 */
	private Date lastRtnCarCalendar = null; //最终保持的还车时间
	private boolean checkedReturn = false;//判断还车时间默认还是选择后的
	/**
	 * Arrow rotations for the two date rows, kept apart so each row animates its own arrow.
	 */
	private RotateAnimation ra1 = getRotateAnim();
	private RotateAnimation ra2 = getRotateAnim();
	private boolean isPickGetCarDate = false;
	private List<CarOptionItem> carOptionItems;
	/**
	 * Rows of the price list; priceItemsAdapter keeps this very list object, so it is changed in
	 * place and not replaced.
	 */
	private List<PriceOption> priceOptions;
	private CarOptionsAdapter carOptionsAdapter;
	private PriceItemsAdapter priceItemsAdapter;
	/**
	 * Moment the screen opened; validAndReqNet4Price uses it as the earliest allowed time, while
	 * validGetCarCalendar compares with the current moment instead.
	 */
	private Calendar currentCalendar;
	private RentCarBean rentCarBean;
	private CarBean carBean;
	private PriceDetailBean priceDetailBean;
	//what为0时是车辆详情,为1时是价格详情
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both cases run the same steps: an empty reply shows a no-connection toast, a reply
			// JsonUtil rejects is dropped without a message, and the data part is parsed with Gson
			// before refreshViews redraws the car and price parts together.
			switch (msg.what) {
			case 0:
				if(msg.obj==null||S.isEmpty(msg.obj.toString())){
					T.showShort("网络无连接");
					break;
				}
				String json = msg.obj.toString();
				if(JsonUtil.valid(json)){
					String data = JsonUtil.getOriginData(json);
					if(S.isEmpty(data)){
						T.showShort("网络响应错误");
						break;
					}
					L.i(this, data);
					Gson gson = new Gson();
					carBean = gson.fromJson(data, new TypeToken<CarBean>(){}.getType());
					if(carBean!=null){
						refreshViews();
					}
				}
				break;
			case 1:
				if(msg.obj==null||S.isEmpty(msg.obj.toString())){
					T.showShort("网络无连接");
					break;
				}
				String priceJson = msg.obj.toString();
				if(JsonUtil.valid(priceJson)){
					String data = JsonUtil.getOriginData(priceJson);
					if(S.isEmpty(data)){
						T.showShort("网络响应错误");
						break;
					}
					L.i(this, data);
					Gson gson = new Gson();
					priceDetailBean = gson.fromJson(data, new TypeToken<PriceDetailBean>(){}.getType());
					if(priceDetailBean!=null){
						refreshViews();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	public double amount = 0.0;
	@Override
	protected int initContentView() {
		return R.layout.activity_car_detail2;
	}
	/**
	 * Binds the views and registers the activity as click listener for the order button and both
	 * date rows, which widgetClick tells apart by id.
	 */
	private void findView(){
		tv_car_name = f(R.id.tv_car_name);
		tv_car_transmission = f(R.id.tv_car_transmission);
		tv_car_swept_Volume = f(R.id.tv_car_sweptVolume);
		rl_get_car_date = f(R.id.rl_get_car_date);
		tv_get_car_date = f(R.id.tv_get_car_date);
		tv_get_car_datetime = f(R.id.tv_get_car_datetime);
		tv_return_car_date = f(R.id.tv_return_car_date);
		rl_return_car_date = f(R.id.rl_return_car_date);
		iv_get_car_date = f(R.id.iv_get_car_date);
		iv_return_car_date = f(R.id.iv_return_car_date);
		lv4sv_price_items = f(R.id.lv4sv_price_items);
		tv_amount = f(R.id.tv_amount);
		rl_getcar_loc = f(R.id.rl_getcar_loc);
		tv_get_car_loc = f(R.id.tv_get_car_loc);
		btn_sure_order = f(R.id.btn_sure_order);
		iv_banner = f(R.id.iv_banner);
		btn_sure_order.setOnClickListener(this);
		rl_get_car_date.setOnClickListener(this);
		rl_return_car_date.setOnClickListener(this);
	}
	//初始化时间选择器
	private void initDatePickerDialog() {
		// The picker is built once and shown by the pick-up calendar popup through sharePopup
		// after a day is tapped; its callback completes the pick-up time and runs the follow-up
		// checks.
		wheelTimePicker1 = new WheelTimePicker(this,tv_get_car_date,new WheelTimePicker.OnGetTimeListener() {
			
			@Override
			public void onGetTimeListener(int hour,int minute) {
				// Closed first, so the picker is gone whichever branch follows.
				wheelTimePicker1.cancel();
				// The day must already have been set by the calendar popup; reaching the time
				// picker without it throws.
				if(MyApplication.getCarCalendar==null){
					throw new RuntimeException("日历控件没有启动,直接进入到时间控件");
				}else{
					// This keeps the day chosen in the calendar popup and replaces only the time of
					// day.
					MyApplication.getCarCalendar.set(Calendar.HOUR_OF_DAY, hour);
					MyApplication.getCarCalendar.set(Calendar.MINUTE, minute);
				}
				// A time not later than now is cleared inside the check and nothing else is
				// updated.
				if(!validGetCarCalendar()){
					return;
				}
				if(null!=MyApplication.getCarCalendar){
					start_borrow_time = MyApplication.getCarCalendar.getTime();
					// Checked only when the car has booked ranges. On a clash the pick-up calendar
					// is cleared, and showPickDateText then restores the previous pick-up time
					// from tv_get_car_datetime if one had been shown.
					if(null != carBean.getUnavailableDate() && carBean.getUnavailableDate().size() != 0
							&& !validateStartTime(start_borrow_time)){	//所选取车时间落在已租用时间段内
						Log.e("start_borrow_time", "start_borrow_time被选择1111");
						T.showShort(CarDetailACtivity.this, "该时段内此车已被租用,请重新选择");
						MyApplication.getCarCalendar = null;
						showPickDateText();
					}else if( start_borrow_time != null && end_borrow_time != null 
							&& Utils.formatString2DateYMD(TimeUtils.formatTimeGlobalYMD(start_borrow_time)).getTime() 
							>= Utils.formatString2DateYMD(TimeUtils.formatTimeGlobalYMD(end_borrow_time)).getTime())
					{	//取车日期不早于还车日期时清空还车时间
						MyApplication.rtnCarCalendar = null;
						//tv_get_car_date设置值
						showPickDateText();
						Log.e("end_borrow_time", "end_borrow_time!=null");
						// With the return calendar null this resets the return text and
						// return_car_time, but end_borrow_time keeps its earlier value.
						showRtnDateText();
						//清空价格显示
						lv4sv_price_items.setVisibility(View.GONE);
						tv_amount.setText(" ");
					}else{
						// An accepted new pick-up time also drops the return choice and its
						// fallback, so the return day must be picked again; with the return
						// calendar now null, validAndReqNet4Price sends no request here.
						MyApplication.rtnCarCalendar = null;
						lastRtnCarCalendar = null;
						Log.e("end_borrow_time", "时间选择器全通");
						//保存取车时间
						showPickDateText();
						showRtnDateText();
						cleanPrices();
						validAndReqNet4Price();
					}
				}
			}
		});
	}
	
	/**
	 * 验证取车时间的合理性
	 * @return
	 */
	private boolean validGetCarCalendar(){
		// Returns true only when a pick-up calendar exists and lies strictly after the current
		// moment; a missing one also clears the return calendar, and one at or before now is
		// cleared and its text refreshed.
		boolean result = false;
		Calendar currentCalendar = Calendar.getInstance();
		Date currentDate = new Date();
		currentCalendar.setTime(currentDate);
		if(null==MyApplication.getCarCalendar){
			MyApplication.rtnCarCalendar = null;
			T.showShort("请先设置取车时间");
		}else if(MyApplication.getCarCalendar.compareTo(currentCalendar)<=0){
			T.showShort("取车时间不合理,请重新设置");
			MyApplication.getCarCalendar=null;
			showPickDateText();
		}else{
			result = true;
		}
		return result;
	}
	/**
	 * 清除之前时间选择的执行价格
	 */
	private void cleanPrices(){
		// The prices of the times chosen before are cleared, so that none is ordered for the new
		// times; the next price response brings theirs.
		priceDetailBean = null;
		// Cleared in place because priceItemsAdapter holds this same list object.
		priceOptions.clear();
		tv_amount.setText(" ");
		priceItemsAdapter.notifyDataSetChanged();
	}
	
	private void validAndReqNet4Price(){
		// Requests a price only when both times exist, neither is before the moment the screen
		// opened, and the return is strictly after the pick-up; the compareTo test rejects equal
		// times.
		if(MyApplication.rtnCarCalendar!=null && MyApplication.getCarCalendar!=null
				&& !MyApplication.getCarCalendar.before(currentCalendar)
				&& !MyApplication.rtnCarCalendar.before(currentCalendar)
				&& !MyApplication.rtnCarCalendar.before(MyApplication.getCarCalendar)
				&& (MyApplication.rtnCarCalendar.compareTo(MyApplication.getCarCalendar)!=0)
			){
			reqNet4Price();
		}
	}
	/**
	 * Turns the view half a turn, 0 to 180 degrees around its centre, over 800 ms; fillAfter keeps
	 * the arrow turned once the animation ends.
	 */
	private RotateAnimation getRotateAnim(){
		RotateAnimation ra = new RotateAnimation(0, 180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(800);
		ra.setFillAfter(true);//动画执行完后是否停留在执行完的状态
		return ra;
	}
	@Override
	public void initWidget() {
		// Order matters: views are bound first, the shared calendars are reset so earlier picks
		// are not shown, the price list and adapter exist before any reply can arrive, and the
		// intent's car is read before reqNet needs it.
		findView();
		TitleManager.getInstance(this).showBack(R.string.car_detail);
		currentCalendar = Calendar.getInstance(Locale.CHINA);
		Date currentDate = new Date();
		currentCalendar.setTime(currentDate);
		MyApplication.setNullCalendar();
		showPickDateText();
		showRtnDateText();
		priceOptions = new ArrayList<PriceOption>();
		priceItemsAdapter = new PriceItemsAdapter(priceOptions);
		lv4sv_price_items.setAdapter(priceItemsAdapter);
		getBundle();
		reqNet();
		initDatePickerDialog();
	}
	private void reqNet(){
		// Without a car from the intent nothing is loaded; otherwise the reply arrives in the
		// handler's case 0.
		if(rentCarBean==null){
			T.showShort("系统错误,请稍后重试");
		}else{
			Map<String,String> reqParams = new HashMap<String,String>();
			reqParams.put("carId", rentCarBean.carId);
			reqParams.put("stationId", rentCarBean.stationId);
			new NetAsyncTask(this, handler).execute(UrlValues.URL_CAR_DETAIL, reqParams);
		}
	}
	private void reqNet4Price(){
		// Empty station or car ids end the request with no message, and both times must be set.
		// The times are sent as TimeUtils.formatTimeGlobal text, and the extra argument 1 routes
		// the reply to the handler's price case.
		if(rentCarBean==null){
			T.showShort("系统错误,请稍后重试");
		}else if(S.isEmpty(rentCarBean.stationId)||S.isEmpty(rentCarBean.carId)){
			
		}else if(MyApplication.getCarCalendar==null||MyApplication.rtnCarCalendar==null){
			T.showShort("选择的时间有误,请稍后重试");
		}else{
			Map<String,String> reqParams = new HashMap<String,String>();
			reqParams.put("stationId", rentCarBean.stationId);
			reqParams.put("carId", rentCarBean.carId);
			reqParams.put("pickCarDate", TimeUtils.formatTimeGlobal(MyApplication.getCarCalendar.getTime()));
			reqParams.put("returnCarDate", TimeUtils.formatTimeGlobal(MyApplication.rtnCarCalendar.getTime()));
			
			new NetAsyncTask(this, handler,1).execute(UrlValues.URL_PRICE_DETAIL, reqParams);
		}
	}
	private void getBundle(){
		// The launching screen passes the rental car as JSON under "car"; with no extras
		// rentCarBean stays null and reqNet shows an error.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			String carStr = bundle.getString("car");
			rentCarBean = GsonUtils.parse2Bean(carStr, RentCarBean.class);
		}
	}
	protected void refreshViews() {
			// Redraws every part that has data, whichever reply triggered it; an empty field
			// leaves its view's current text as it is.
			if(carBean!=null&&!S.isEmpty(carBean.carName)){
				tv_car_name.setText(carBean.carName);
			}
			if(carBean!=null&&!S.isEmpty(carBean.transmission)){
				tv_car_transmission.setText(carBean.transmission);
			}
			if(carBean!=null&&!S.isEmpty(carBean.sweptVolume)){
				tv_car_swept_Volume.setText(carBean.sweptVolume);
			}
					if(carBean!=null&&!S.isEmpty(carBean.carBigPic)){
						ImageLoader.getInstance(getApplicationContext()).displayImage(carBean.carBigPic,iv_banner,R.drawable.default_car_big);
					}
			if (null != carBean && !S.isEmpty(carBean.addressGetCar)) {
				tv_get_car_loc.setText(carBean.addressGetCar);
			}
		if(priceDetailBean!=null){
			// A missing or empty item list leaves the rows as they were.
			if(priceDetailBean.priceItem!=null&&priceDetailBean.priceItem.size()>0){
				if(priceOptions==null){
					priceOptions = new ArrayList<PriceOption>();
				}else{
					// Refilled in place since the adapter holds this list.
					priceOptions.clear();
				}
				priceOptions.addAll(priceDetailBean.priceItem);
				lv4sv_price_items.setVisibility(View.VISIBLE);//显示列表
				priceItemsAdapter.notifyDataSetChanged();
			}
		}
		if(priceDetailBean!=null&&!S.isEmpty(priceDetailBean.totalPrice)){
			// Kept as the floor for unticking optional items; ticks change
			// priceDetailBean.totalPrice but never this copy.
			originalTotalPrice = priceDetailBean.totalPrice;
			tv_amount.setText(priceDetailBean.totalPrice+"元");
		}else{
			tv_amount.setText(" ");
		}
	}
	/**
	 * Builds one option entry with its icon for each non-empty carBean field among sweptVolume,
	 * transmission, capacity, gps, reverseImage and fuel, in that order.
	 */
	private void setCarOptionItems(){
		carOptionItems = new ArrayList<CarOptionItem>();
		if(!S.isEmpty(carBean.sweptVolume)){
			carOptionItems.add(new CarOptionItem("排量"+carBean.sweptVolume,R.drawable.car_opt3));
		}
		if(!S.isEmpty(carBean.transmission)){
			carOptionItems.add(new CarOptionItem(carBean.transmission,R.drawable.car_opt1_zidong));
		}
		if(!S.isEmpty(carBean.capacity)){
			carOptionItems.add(new CarOptionItem(carBean.capacity+"座",R.drawable.car_opt2_capcity));
		}
		if(!S.isEmpty(carBean.gps)){
			carOptionItems.add(new CarOptionItem("GPS导航",R.drawable.car_opt4_gps));
		}
		if(!S.isEmpty(carBean.reverseImage)){
			carOptionItems.add(new CarOptionItem("倒车影像",R.drawable.car_opt5));
		}
		if(!S.isEmpty(carBean.fuel)){
			carOptionItems.add(new CarOptionItem("耗油"+carBean.fuel+"#",R.drawable.car_opt6));
		}
	}
	class CarOptionsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null or empty carOptionItems gives zero rows.
			return carOptionItems!=null&&carOptionItems.size()>0?carOptionItems.size():0;
		}

		@Override
		public Object getItem(int position) {
			return carOptionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarOptionItem carOption = carOptionItems.get(position);
			// A new row is inflated on every call and convertView is not reused. The icon gets a
			// 16 dp square bound before it is set left of the text, since setCompoundDrawables
			// draws only with bounds set.
			View view = View.inflate(getApplicationContext(), R.layout.item_car_opt, null);
			TextView tv1 = (TextView)view.findViewById(R.id.tv);
			Drawable icon = BitmapUtils.getResImg(getApplicationContext(), carOption.imgResId);
			int px = ScreenUtils.getInstance(getApplicationContext()).dip2px(16);
			icon.setBounds(0, 0, px, px);
			tv1.setCompoundDrawables(icon, null, null, null);
			tv1.setText(carOption.itemName);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.LEFT;
			tv1.setLayoutParams(lp);
			return view;
		}
		
	}

	//价格项
	class PriceItemsAdapter extends BaseAdapter{

		/**
		 * The same list object as the activity's priceOptions.
		 */
		private List<PriceOption> options;
		PriceItemsAdapter(List<PriceOption> options){
			this.options = options;
		}
		@Override
		public int getCount() {
			return options!=null&&options.size()>0?options.size():0;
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
			// Rows are recycled, with their child views cached in a ViewHolder on the tag.
			if(convertView==null){
				convertView = View.inflate(getApplicationContext(), R.layout.item_price_opt, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_quantity = (TextView) convertView
						.findViewById(R.id.tv_quantity);
				holder.tv_unit = (TextView) convertView
						.findViewById(R.id.tv_unit);
				holder.cb_required = (CheckBox) convertView.findViewById(R.id.cb_required);
				
				// The locked-look drawable goes on the first three positions only when their row
				// is inflated; a recycled row keeps whatever drawable its first position gave it.
				if(position==0||position==1||position==2){
					Drawable locked = getResources().getDrawable(R.drawable.selector_rentcar_cb1);
					locked.setBounds(0, 0, locked.getMinimumWidth(), locked.getMinimumHeight());
					holder.cb_required.setCompoundDrawables(null, null, locked,null);
				}
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final PriceOption option = options.get(position);
			// Each bind resets the item's checked flag; the required or optional state is
			// reapplied further down.
			option.isChecked=false;
			holder.tv_name.setText(" ");
			holder.tv_price.setText(" ");
			holder.tv_quantity.setText(" ");
			holder.tv_unit.setText(" ");
			// The listener is attached before setChecked runs below, so a state change made while
			// binding also runs it.
			holder.cb_required.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					option.isChecked=isChecked;
					//若前后任一值为空,则直接退出
					if(S.isEmpty(option.price)||S.isEmpty(option.quantity)){
						return;
					}
					// Works from the current total, which already holds earlier ticks, and from
					// originalTotalPrice of the last price reply as the floor.
					Double totalPrice = S.getNumber(priceDetailBean.totalPrice);
					Double orignalTotalPriceD = S.getNumber(originalTotalPrice);
					Double price = S.getNumber(option.price);
					if(totalPrice!=null&&price!=null&&orignalTotalPriceD!=null){
						// Only optional items, marked "0", change the total; required ones, marked
						// "1", stay checked and never add.
						if("0".equals(option.required)){
							DecimalFormat df = new DecimalFormat("0.00");
							// With a total of 300.00 and an optional item priced 50, ticking gives
							// 350.00 and unticking gives 300.00 again; an untick while the total
							// is already at or below 300.00 changes nothing, so the total never
							// falls under the reply's value.
							if(isChecked){
								BigDecimal total = new BigDecimal(totalPrice.doubleValue());
								total = total.add(new BigDecimal(price.doubleValue()));
								priceDetailBean.totalPrice=df.format(total);
								tv_amount.setText(priceDetailBean.totalPrice+"元");
							}else if(totalPrice <= orignalTotalPriceD){//已不高于原始总价,则不再减少
								
							}else{
								BigDecimal total = new BigDecimal(totalPrice.doubleValue());
								BigDecimal money = total.subtract(new BigDecimal(price.doubleValue()));
								priceDetailBean.totalPrice=df.format(money);
								tv_amount.setText(priceDetailBean.totalPrice+"元");
							}
						}
					}
				}
			});
			if(option!=null){
				if(!S.isEmpty(option.itemName)){
					holder.tv_name.setText(option.itemName+":");
				}
				if(!S.isEmpty(option.unitPriceName)){
					holder.tv_price.setText(option.unitPriceName);
				}
				if(!S.isEmpty(option.quantity)){
					holder.tv_quantity.setText(option.quantity);
				}
				if(!S.isEmpty(option.price)){
					holder.tv_unit.setText(option.price);
				}
				// Required items show checked and cannot be toggled; optional ones start unchecked
				// each time the row is bound.
				if("1".equals(option.required)){
					holder.cb_required.setChecked(true);
					holder.cb_required.setClickable(false);
				}else if("0".equals(option.required)){
					holder.cb_required.setClickable(true);
					holder.cb_required.setChecked(false);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a price row's views on its tag so findViewById runs once per inflated row.
	 */
	static class ViewHolder{
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_quantity;
		public TextView tv_unit;
		public CheckBox cb_required;
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure_order:
			// The order needs both times shown, the car detail, and a price reply; cleanPrices
			// sets priceDetailBean to null, so after a time change the button waits for the new
			// price.
			if(S.isEmpty(take_car_time)){
				T.showShort("请选择取车时间");
				return;
			}else if(S.isEmpty(return_car_time)){
				T.showShort("请选择还车时间");
				return;
			}
			if(carBean==null||priceDetailBean==null){
				T.showShort("获取租金价格信息失败,请重新获取");
				return;
			}
			Bundle bundle = new Bundle();
			// Car and price, with any ticked extras already in totalPrice, go to the order screen
			// as JSON under "car" and "priceDetail".
			bundle.putString("car", GsonUtils.getString(carBean));
			bundle.putString("priceDetail", GsonUtils.getString(priceDetailBean));
			startActivity(SureOrderActivity.class,bundle);
			break;
		case R.id.rl_get_car_date://取车日期
			if(carBean==null){
				T.showShort("未获取到该车辆详情信息,请重新加载");
				return;
			}
			// The row stays disabled while its popup is open and is enabled again on dismiss, so
			// one tap cannot open two popups.
			rl_get_car_date.setClickable(false);
			iv_get_car_date.startAnimation(ra1);
			PopupWindows popupWindow1 = new PopupWindows(this, rl_get_car_date, GET_CAR_POP);
			popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					rl_get_car_date.setClickable(true);
				}
			});
			break;
		case R.id.rl_return_car_date://归还日期
			if(carBean==null){
				T.showShort("未获取到该车辆详情信息,请重新加载");
				return;
			}
			// The return popup needs a pick-up time first, since the return copies its hour and
			// minute.
			if(S.isEmpty(take_car_time)){
				T.showShort("请选择取车时间");
				return;
			}
			if(MyApplication.getCarCalendar==null){
				T.showShort("请先设置取车时间");
				return;
			}
			rl_return_car_date.setClickable(false);
			iv_return_car_date.startAnimation(ra2);
			PopupWindows popupWindow2 = new PopupWindows(this, rl_return_car_date, RETURN_CAR_POP);
			popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					rl_return_car_date.setClickable(true);
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * 设置取车日期文字
	 */
	private void showPickDateText(){
		String preGetStr = getResources().getString(R.string.time_get_car2);
		// With no pick-up calendar the text is reset, then the calendar is rebuilt from the
		// milliseconds kept in tv_get_car_datetime and shown again; with nothing kept it stays
		// cleared and take_car_time stays empty.
		if(null==MyApplication.getCarCalendar){
			tv_get_car_date.setText(preGetStr);
			String preTime = tv_get_car_datetime.getText().toString();
			take_car_time = "";
			if(preTime.equals("")){
				return;
			}
			Calendar getCarCalendar = Calendar.getInstance();
			getCarCalendar.setTimeInMillis(Long.parseLong(preTime));
			MyApplication.getCarCalendar = getCarCalendar;
		}
		start_borrow_time = MyApplication.getCarCalendar.getTime(); 
		take_car_time = TimeUtils.formatTimeCN(MyApplication.getCarCalendar.getTime());
		tv_get_car_date.setText(preGetStr+"  "+take_car_time);
		// Stored as milliseconds text so the pick-up can be restored later.
		tv_get_car_datetime.setText(""+start_borrow_time.getTime());
	}
	private void showRtnDateText(){
		String preGetStr = getResources().getString(R.string.time_return_car2);
		// Only a set return calendar updates end_borrow_time; a null one resets the text and
		// return_car_time.
		if(null==MyApplication.rtnCarCalendar){
			tv_return_car_date.setText(preGetStr);
			return_car_time = "";
		}else{
			end_borrow_time = MyApplication.rtnCarCalendar.getTime(); 
			Log.e("end_borrow_time", ""+end_borrow_time.getTime());
			return_car_time = TimeUtils.formatTimeCN(MyApplication.rtnCarCalendar.getTime());
			tv_return_car_date.setText(preGetStr+"  "+return_car_time);
		}
		
	}
	
	/**
	 * 判断取车时间点是否不在已租用时间段内
	 * @param getCarTime
	 */
	private boolean validateStartTime(Date getCarTime){ 
		// The pick-up clashes when it lies strictly inside a booked range: with a booking from
		// 10:00 to 12:00, 11:00 is busy while 10:00 and 12:00 are both allowed. Ranges are parsed
		// as "yyyy-MM-dd HH:mm:ss", and the first clash ends the loop.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");	//秒固定为00
		String getCarDateStr = simpleDateFormat.format(getCarTime);
		Date getCarDate = TimeUtils.getDate(getCarDateStr,"yyyy-MM-dd HH:mm:ss");
		Date endDate = new Date();
		Date startDate = new Date();
		boolean isBusy = false;
		for (int i = 0; i < carBean.unavailableDate.size(); i++) {
			startDate = TimeUtils.getDate(carBean.unavailableDate.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss");// 租用段开始时间
			endDate = TimeUtils.getDate(carBean.unavailableDate.get(i).getEndTime(), "yyyy-MM-dd HH:mm:ss");// 租用段结束时间
			Log.e("getCarTime", ""+getCarTime.getTime());
			Log.e("getCarDateLong", ""+getCarDate.getTime());
			Log.e("getCarDate", ""+getCarDate);
			Log.e("startTime", ""+startDate.getTime());
			Log.e("endTime", ""+endDate.getTime());
			if (getCarTime.getTime() < endDate.getTime() && getCarTime.getTime() > startDate.getTime()) {  // 此区间时间段不合理
				isBusy = true;
				break;
			}
		}
		return !isBusy;
	}
	/**
	 * 判断取车到还车的时间段是否与已租用时间段无冲突
	 * @param getCarTime
	 * @param returnCarTime
	 */
	private boolean validateEndTime(Date getCarTime, Date returnCarTime){ 
		// Both times are cut to whole minutes. The span clashes when the return lies strictly
		// inside a booking, or when a booking's start or end lies strictly between pick-up and
		// return: pick-up 09:00 and return 13:00 against a 10:00 to 12:00 booking is busy because
		// 10:00 falls between.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");	//秒固定为00
		String getCarDateStr = simpleDateFormat.format(getCarTime);
		Date getCarDate = TimeUtils.getDate(getCarDateStr,"yyyy-MM-dd HH:mm:ss");
		String returnCarDateStr = simpleDateFormat.format(returnCarTime);
		Date returnCarDate = TimeUtils.getDate(returnCarDateStr,"yyyy-MM-dd HH:mm:ss");
		Date endDate2 = new Date();
		Date startDate2 = new Date();
		boolean isBusy = false;
		for (int i = 0; i < carBean.unavailableDate.size(); i++) {
			startDate2 = TimeUtils.getDate(carBean.unavailableDate.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss");// 租用段开始时间
			endDate2 = TimeUtils.getDate(carBean.unavailableDate.get(i).getEndTime(), "yyyy-MM-dd HH:mm:ss");// 租用段结束时间
			if ((returnCarDate.getTime() < endDate2.getTime() && returnCarDate.getTime() > startDate2.getTime())
					|| (startDate2.getTime() < returnCarDate.getTime() && startDate2.getTime() > getCarDate.getTime()) 
					|| (endDate2.getTime() < returnCarDate.getTime() && endDate2.getTime() > getCarDate.getTime())) {  // 此区间时间段不合理
				isBusy = true;
				break;
			}
		}
		return !isBusy;
	}
	
	   
    /**
     * Full-screen calendar popup shown at the bottom of the window as soon as it is built;
     * clickType decides whether a tapped day sets the pick-up or the return.
     */
    public class PopupWindows extends PopupWindow {  
        public PopupWindows(Context mContext,View parent, final int clickType) {  
              
            View view = View.inflate(mContext, R.layout.popupwindow_calendar,  null); 
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_popup);  
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  
            // A background drawable is set so that touches outside the content can dismiss the
            // popup.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);  
            this.setOutsideTouchable(true);  
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);  
            this.update(); 
            
            final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);  
            final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);  
            Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);  
            popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");  
	         
	        // date is in yyyy-MM-dd form: the year is the text before the first dash and the month
	        // the text between the two dashes.
	        if(date!=null){
	        //显示上次选中的日期所在月份
	    	int  years = Integer.parseInt(date.substring(0, date.indexOf("-")));
	        int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
	        popupwindow_calendar_month.setText(years +"年" +month+"月");
			calendar.showCalendar(years,month); 
	    	calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
	        }
	        
	        Calendar startDay = Calendar.getInstance();
            Calendar endDay = Calendar.getInstance();
	        Date starDate = null,endDate = null;
	        // Marks booked ranges by day: a range over several days marks the days from
	        // TimeUtils.printDay as full and its first and last days as half, while a range within
	        // one day marks that day as half. Only full days are refused on tap.
	        if(carBean.getUnavailableDate() != null){
		        for(int i = 0; i < carBean.getUnavailableDate().size(); i++){
		        	try {
						// FORMATTER reads just the date part of the booking's start and end.
						starDate = FORMATTER.parse(carBean.getUnavailableDate().get(i).getStartTime());//开始租用时间的日期
						Log.e("starDate", carBean.getUnavailableDate().get(i).getStartTime());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
		        	try {
						endDate = FORMATTER.parse(carBean.getUnavailableDate().get(i).getEndTime());//结束租用时间的日期
						Log.e("endDate", carBean.getUnavailableDate().get(i).getEndTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
		        	startDay.setTime(starDate);
		            endDay.setTime(endDate);
		            if (Utils.formatString2DateYMD(TimeUtils.formatTimeGlobalYMD(endDate)).getTime() != Utils.formatString2DateYMD(TimeUtils.formatTimeGlobalYMD(starDate)).getTime()) {	//开始租用和结束租用不是同一天
		            	allDayList.addAll(TimeUtils.printDay(startDay, endDay));	//标记全天被租用的日期
		            	calendar.addMarks(allDayList, R.drawable.calendar_all_day_b);
		            	for (int j = 0; j < allDayList.size(); j++) {
							Log.e("j", ""+allDayList.get(j));
						}
		            	HalfDayList.add(FORMATTER.format(starDate));
		            	HalfDayList.add(FORMATTER.format(endDate));
		            	calendar.addMarks(HalfDayList, R.drawable.calendar_half_day_b);
		            	for (int j = 0; j < HalfDayList.size(); j++) {
		            		Log.e("j2", ""+HalfDayList.get(j));
		            	}
					}else{
						HalfDayList.add(FORMATTER.format(starDate));
						calendar.addMarks(HalfDayList, R.drawable.calendar_half_day_b);
					}
		        }
	        }
             
	        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {  
	            @SuppressLint("ResourceAsColor")
				@Override  
	            public void onCalendarClick(int row, int col, String dateFormat) {  
	            	// Any tap enables the pick-up row again.
	            	rl_get_car_date.setClickable(true);
	                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));  
	                  
	                // Taps on spill-over days of a neighbouring month only page the calendar; the
	                // -11 cases cover the year change, e.g. showing month 1 and tapping a day of
	                // month 12 gives 1 - 12 = -11, so it pages back.
	                if (calendar.getCalendarMonth() - month == 1// 点击的是上个月的日期  
	                        || calendar.getCalendarMonth() - month == -11) {  
	                    calendar.lastMonth();  
	   
	                } else if (month - calendar.getCalendarMonth() == 1 // 点击的是下个月的日期  
	                        || month - calendar.getCalendarMonth() == -11) {  
	                    calendar.nextMonth();  
	                } else {  
	                	// Stored before the checks, so the popup reopens on this day's month even
	                	// when the day is refused.
	                	date = dateFormat;
	               	 Date dateNow = new Date();
	   				String dateNowStr = FORMATTER.format(dateNow);
	   				// Days are compared at midnight, so today is allowed and any earlier day is
	   				// refused.
	   				if (Utils.formatString2DateYMD(dateFormat).getTime() < Utils.formatString2DateYMD(dateNowStr).getTime()) {   //如果选择的日期小于今天则不让点击
	   					isSelected = false;
	   					if (clickType == GET_CAR_POP) {
	   						Log.e("getcar", "1");
	   						T.showShort("请选择正确的取车日期");
	   					}else { 
	   						Log.e("renturncar", "1");
	   						T.showShort("请选择正确的还车日期");
	   					}
	   				}else if((clickType == GET_CAR_POP && end_borrow_time != null 	//如果取车时间是在点击还车时间之后不让点击
	   						&& Utils.formatString2DateYMD(date).getTime() >= end_borrow_time.getTime() && checkedReturn)){	//checkedReturn当还车时间重置到默认且重新选择取车时间的时候不让通过
	   					// A pick-up day at or after the return time is refused only while
	   					// checkedReturn is true.
	   					Log.e("getcar", "2");
	   					T.showShort("请选择正确的取车日期");
	   				}else if ( (clickType != GET_CAR_POP && start_borrow_time != null 	//如果还车日期不晚于取车时间则不让点击
	   						&& Utils.formatString2DateYMD(date).getTime() <= start_borrow_time.getTime()) ){
	   					// The tapped day at midnight is compared with the exact pick-up time: a
	   					// pick-up at 09:00 on day D refuses day D, whose midnight is earlier, and
	   					// accepts day D+1 onward.
	   					Log.e("renturncar", "3");
	   					T.showShort("请选择正确的还车日期");
	   				}else if(allDayList.contains(dateFormat)){	//全天被租用的日期不让点击
						isSelected = false;
						if(clickType == GET_CAR_POP){
							T.showShort("当前取车日期已被占用");
						}else{
							T.showShort("当前还车日期已被占用");
						}
						
	   				}else { 
	   					// Accepted: the day is highlighted and the popup closed before the shared
	   					// calendar is written.
	   					isSelected = true;
	   					calendar.removeAllBgColor();  
						calendar.setCalendarDayBgColor(dateFormat, getResources().getColor(R.color.color_calendar_selected_bg)); 
						dismiss();
	   					int  years = Integer.parseInt(date.substring(0, date.indexOf("-")));
	   					// The day is the last two characters of the date text; java.util.Calendar
	   					// months start at 0, hence month-1 below.
	   					int day = Integer.parseInt(date.substring(date.length()-2, date.length()));
	   					if (clickType == GET_CAR_POP) { 
							if(MyApplication.getCarCalendar==null){
								MyApplication.getCarCalendar = Calendar.getInstance();
							}
							// Pick-up is set to midnight of the day; the wheel picker shown next
							// supplies the hour and minute and runs the remaining checks.
							MyApplication.getCarCalendar.set(years, month-1, day,0,0);
							wheelTimePicker1.sharePopup();
	   					}else {
	   						if(MyApplication.rtnCarCalendar==null){
	   							MyApplication.rtnCarCalendar = Calendar.getInstance();
	   						}else if(MyApplication.rtnCarCalendar.before(MyApplication.getCarCalendar)){
	   							MyApplication.rtnCarCalendar = null;
	   							showRtnDateText();
	   							MyApplication.rtnCarCalendar = Calendar.getInstance();
	   						}
	   						// The return takes the pick-up's hour and minute, so the rental covers
	   						// whole days: pick-up at 09:30 on day D and return day D+2 give a
	   						// return at 09:30 on D+2.
	   						MyApplication.rtnCarCalendar.set(years, month-1, day, MyApplication.getCarCalendar.get(Calendar.HOUR_OF_DAY),
	   																		MyApplication.getCarCalendar.get(Calendar.MINUTE));
	   						CalendarHelper.validCalendar();
	   						// Guards the case where the return calendar is null after the helper
	   						// call.
	   						if(MyApplication.rtnCarCalendar != null){
	   							end_borrow_time = MyApplication.rtnCarCalendar.getTime();
	   						}
	   						if(null != carBean.getUnavailableDate() && carBean.getUnavailableDate().size() != 0){
	   							// On a clash the return falls back to a copy of the last accepted
	   							// return, or null if there is none, and the method returns before
	   							// any text or price changes.
	   							if( !validateEndTime(start_borrow_time, end_borrow_time)){	//所选租用时间段与已租用时间段冲突
	   								Log.e("start_borrow_time", "start_borrow_time被选择3333");
	   								T.showShort(CarDetailACtivity.this, "该时段内此车已被租用,请重新选择");
	   								/**
	   								 * 还车时间回归为之前保存的时间点
	   								 */
	   								MyApplication.rtnCarCalendar=null;
	   								if(lastRtnCarCalendar!=null){	//先置空,然后把上次的值保存进去
	   									Calendar cal = Calendar.getInstance();
	   									cal.setTime(lastRtnCarCalendar);
	   									MyApplication.rtnCarCalendar=cal;
	   								}
	   								end_borrow_time = null;
	   								return;
	   							}else{
	   								// Kept as the fallback for a later clash.
	   								lastRtnCarCalendar = MyApplication.rtnCarCalendar.getTime();
	   							}
	   						}
	   						
	   						//保存还车时间
	   						showPickDateText();
	   						showRtnDateText();
	   						cleanPrices();
	   						validAndReqNet4Price();
	   						
	   					}
	   				}
	                }  
	          
	         }  
	        });  
	          
	        /** 
	         * 监听周或月切换 
	         */  
	        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {  
	            @Override  
	            public void onCalendarDateChanged(int year, int month) {  
	                // Keeps the month title in step with paging and taps on spill-over days.
	                popupwindow_calendar_month.setText(year + "年" + month + "月");  
	            }  
	        });    
	          
	        RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);  
	        popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	                calendar.lastMonth();  
	                
	            }  
	        });  
	          
	        RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view  
	                .findViewById(R.id.popupwindow_calendar_next_month);  
	        popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	                calendar.nextMonth();  
	            }  
	        });  
	          
	        // 确定  
	        popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {  
	              
	            @Override  
	            public void onClick(View v) {  
	                // Confirm only closes the popup; a day takes effect when it is tapped.
	                dismiss();
	            }  
	        });  
	          
        }  
    }
	/**
	 * Label and drawable resource id for one car option row shown by CarOptionsAdapter.
	 */
	class CarOptionItem{
		public int imgResId;
		public String itemName;
		public CarOptionItem(String itemName,int imgResId) {
			super();
			this.imgResId = imgResId;
			this.itemName = itemName;
		}
	}
	
}
