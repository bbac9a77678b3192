/*
 * Shows one time-share rental car's details, lets the user pick pickup and return times and a
 * return station, fetches the price breakdown and hands it all to OrderConfirmationActivity.
 * Startup runs initWidget (views, title, car-detail request) and getData (server-time request),
 * and each request reports back through its own Handler, which parses the JSON "data" field with
 * Gson and updates the screen. The server time is kept in MyApplication.serverTime and moved one
 * minute ahead every 60 seconds by serverTimeTick, and both time dialogs build their dates from
 * it. A pickup must be chosen before a return time, and a price is requested only after a return
 * time passes the checks against the car's unavailable periods.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.model.DivideTimeCarDetailModel;
import com.calrafen.weizuche.model.DivideTimeCarDetailModel.UnavailableDate;
import com.calrafen.weizuche.model.DivideTimeCarDetailPriceModel;
import com.calrafen.weizuche.model.DivideTimeCarDetailPriceModel.priceItem;
import com.calrafen.weizuche.model.DivideTimeCarStationsModel;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.tools.DateUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TimeUtils;
import com.calrafen.weizuche.tools.Utils;
import com.calrafen.weizuche.view.DialogUtil;
import com.calrafen.weizuche.view.DialogUtil.ClickNo;
import com.calrafen.weizuche.view.DialogUtil.ClickYes;
import com.calrafen.weizuche.view.ListViewForScrollView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <dt><span class="strong">Description:</span></dt> <dd>分时租赁-车辆详情</dd>
 */
@SuppressLint("SimpleDateFormat")
public class DivideCarDetailActivity extends BaseActivity {

    /**
     * Log 日志TAG
     */
    private static final String TAG = "DivideCarDetailActivity";

    /**
     * Shows the total followed by 元. It is first set from the server total in GetPriceHandler,
     * then rewritten by every checkbox change in the price list.
     */
    public TextView tv_amount;
    private Button btn_sure_order;

    /** 车名称 */
    private TextView car_name;

    /**
     * Shows the pickup station name from the detail response.
     */
    private TextView get_car_location;
    /** 车牌号 */
    private TextView license_plate;

    /**
     * Builds every dialog on this screen: the pickup and return time pickers and the
     * return-station list.
     */
    protected DialogUtil dialogUtil;
    private ImageView iv_banner;
    private RelativeLayout rl_get_car;
    private RelativeLayout rl_return_car;
    /**
     * loadState shows either this layout or success_layout. The content layout is hidden in
     * initView until the car detail has loaded.
     */
    private LinearLayout failure_layout;
    private TextView no_data_prompt_tv;
    private LinearLayout success_layout;
    /** 排量 */
    private TextView swept_volume;
    /** 传动 */
    private TextView transmission;
    /** 经度 */
    private double longitude;
    /** 纬度 */
    private double latitude;
    /** 车辆Id */
    private String carId = "";
    /** 网点id */
    private String stationId = "";
    /**
     * Request parameters shared by every request from this screen. getCarPrice and getStations
     * clear and refill it, and the retry set up by loadState(FAILURE) sends whatever it holds at
     * that moment.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /** 分时租赁-车辆详情 */
    private DivideTimeCarDetailModel divideTimeCarDetail = new DivideTimeCarDetailModel();
    /** 分时租赁-价格详情 */
    private DivideTimeCarDetailPriceModel priceModel = new DivideTimeCarDetailPriceModel();

    /** 网点 */
    private ArrayList<DivideTimeCarStationsModel> divideTimeCarStation = new ArrayList<DivideTimeCarStationsModel>();
    private Dialog dialog_stations;
    /**
     * Show the chosen pickup and return strings. The return dialog opens only while the pickup
     * text is nonempty, and it re-reads the pickup from this text.
     */
    private TextView tv_time_get_car;
    private TextView tv_time_return_car;
    /**
     * Pickup time as "yyyy-MM-dd HH:mm", sent as pickCarDate. It is "" until chosen and is set to
     * null when a chosen time is rejected.
     */
    private String take_car_time = "";
    /**
     * Return time in the same format, sent as returnCarDate. A new pickup resets it to "", and a
     * rejected return time sets it to null.
     */
    private String return_car_time = "";
    /**
     * Holds whichever time dialog is open, so the ClickYes callbacks can read that dialog's
     * NumberPicker values.
     */
    private Dialog dialog_take;

    /**
     * Parsed pickup and return instants, checked again against the clock on order submit. Each is
     * null when unset or rejected.
     */
    private Date start_borrow_time;
    private Date end_borrow_time;

    /**
     * Price panel. It stays hidden until a price response arrives and is hidden again when the
     * pickup changes or a return time is refused.
     */
    private LinearLayout ll_price_detail;
    /** 价格详情List */
    private List<priceItem> priceOption;

    private ListViewForScrollView lv_price;
    /**
     * Bound once in initView to the priceOption list object. GetPriceHandler refills that same
     * list in place, so the adapter sees the new rows after notifyDataSetChanged.
     */
    DivideTimeCarDetailAdapter priceAdapter;

    private TextView take_car_loc;
    private TextView return_car_loc;

    /** 总费用 */
    double amout_price;

    double frontmoney;
    double insurance_price;
    /** 日租金 */
    double day_price;
    double mi_price;

    /**
     * Minute of the chosen pickup time. The return time reuses it as its own minute and the return
     * dialog receives it, so a rental always spans whole hours; for example, a pickup at 10:35
     * gives a return at some hour and 35 minutes.
     */
    private int get_car_minute;
    private TextView return_car_location;
    private RelativeLayout rl_getcar_loc;
    private RelativeLayout rl_returncar_loc;

    /**
     * One Handler per request type. Each is created just before its request and passed to the
     * task, which posts the response through it.
     */
    TaskHandler taskHandler;
    GetPriceHandler priceHandler;
    StationHandler stationHandler;
    /** 还车网点经纬度 */
    public double returnLatitude;
    /**
     * Return station coordinates. They start equal to the pickup coordinates, and 0 means not
     * known, which blocks opening the return map.
     */
    public double returnLongitude;
    /**
     * Periods when the car is already booked, taken from the detail response. When this is null or
     * empty, both overlap checks are skipped.
     */
    private ArrayList<UnavailableDate> unavailableDate;

    /**
     * Server total from the last price response. The checkbox listener adds the checked optional
     * items on top of it.
     */
    private double initial_price;

    /** 默认还车网点id */
    public String returnStationId;

    /**
     * The four screen states accepted by loadState.
     */
    private int SUCCESS = 0;
    private int NO_DATA = 1;
    private int FAILURE = 2;
    private int GET_DATA_NULL = 3;

    private List<String> itemIdList = new ArrayList<String>();

    @Override
    protected int initContentView() {
        return R.layout.activity_divide_time_car_detail2;
    }

    /**
     * Looks up the views and registers this activity as the click listener for the location rows,
     * the time rows and the order button. It also hides the price panel, binds the still empty
     * price list to its adapter and stores this instance in MyApplication.
     */
    private void initView() {
        dialogUtil = new DialogUtil(this);
        success_layout = (LinearLayout) f(R.id.success_layout);
        success_layout.setVisibility(View.GONE);
        failure_layout = (LinearLayout) f(R.id.failure_layout);
        no_data_prompt_tv = (TextView) failure_layout.findViewById(R.id.no_data_prompt_tv);
        iv_banner = (ImageView) f(R.id.iv_banner);
        car_name = (TextView) f(R.id.car_name);
        swept_volume = (TextView) f(R.id.swept_volume);
        transmission = (TextView) f(R.id.transmission);
        license_plate = (TextView) f(R.id.license_plate);
        rl_get_car = (RelativeLayout) f(R.id.rl_get_car);
        rl_return_car = (RelativeLayout) f(R.id.rl_return_car);
        tv_time_get_car = (TextView) f(R.id.tv_time_get_car);
        tv_time_return_car = (TextView) f(R.id.tv_time_return_car);
        take_car_loc = (TextView) f(R.id.take_car_loc);
        return_car_loc = (TextView) f(R.id.return_car_loc);
        lv_price = (ListViewForScrollView) f(R.id.lv_price);
        ll_price_detail = (LinearLayout) f(R.id.ll_price_detail);
        tv_amount = (TextView) f(R.id.tv_amount);
        btn_sure_order = (Button) f(R.id.btn_sure_order);
        get_car_location = (TextView) f(R.id.take_car_lacation);
        return_car_location = (TextView) f(R.id.return_car_location);
        return_car_location.setOnClickListener(this);
        rl_getcar_loc = (RelativeLayout) f(R.id.rl_getcar_loc);
        rl_getcar_loc.setOnClickListener(this);
        rl_returncar_loc = (RelativeLayout) f(R.id.rl_returncar_loc);
        rl_returncar_loc.setOnClickListener(this);

        rl_get_car.setOnClickListener(this);
        rl_return_car.setOnClickListener(this);
        btn_sure_order.setOnClickListener(this);

        /** 初始化隐藏价格详情 */
        ll_price_detail.setVisibility(View.GONE);
        /** 初始化数据 */
        priceOption = new ArrayList<priceItem>();
        // priceOption must stay the same list object from here on, because the adapter keeps only
        // this reference.
        priceAdapter = new DivideTimeCarDetailAdapter(priceOption);
        lv_price.setAdapter(priceAdapter);
        MyApplication.setmDivideCarDetailActivity(DivideCarDetailActivity.this);
    }

    @Override
    public void initWidget() {
        // The car-detail request starts after initView, because its handler writes straight into
        // these views and into loadState's layouts.
        initView();
        initTitle();
        getCarDetailData();
    }

    @Override
    protected void getData() {
        super.getData();
        // Server time is fetched separately from the car detail. Both time dialogs read
        // MyApplication.serverTime, which this response refreshes.
        getServerTime();

    }

    /**
     * 获取系统时间
     */
    public void getServerTime() {
        // Replies go to the activity-level handler, which stores the time and starts
        // serverTimeTick.
        new NetAsyncTask(DivideCarDetailActivity.this, handler).execute(UrlValues.URL_SERVER_TIME);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rl_getcar_loc:
                // 跳转到地图
                if (longitude != 0 && latitude != 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, DivideTimeCarMapActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    T.showShort("很抱歉未获取到取车网点地址的经纬度");
                }
                break;

            // Order submit rechecks both instants against the device clock, since either may have
            // fallen into the past after it was picked. It then requires both time strings and a
            // price model.
            case R.id.btn_sure_order:

                // The instant checks run only when both instants are set. Unset or rejected times
                // are caught by the string check that follows.
                if (start_borrow_time != null && end_borrow_time != null) {
                    if (end_borrow_time.getTime() < System.currentTimeMillis()
                            || end_borrow_time.getTime() <= start_borrow_time.getTime()) {
                        Toast.makeText(getApplicationContext(), "请选择正确的还车时间", Toast.LENGTH_SHORT).show();

                        break;

                    }
                    if (start_borrow_time.getTime() < System.currentTimeMillis()
                            || start_borrow_time.getTime() >= end_borrow_time.getTime()) {
                        Toast.makeText(getApplicationContext(), "请选择正确的取车时间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                /** 判断是否设置了取还车时间 ， 否： 提示请选择取还车时间 ； */
                if (S.isEmpty(return_car_time) || S.isEmpty(take_car_time)) {
                    T.showShort(this, "请选择取还车时间");
                } else {
                    /** 是： 显示 订单确认页面 并传值 */
                    if (priceModel != null) {
                        // Reached only with a price model. After a new pickup or an empty price
                        // response priceModel is null, and the tap does nothing. The model carries
                        // the total as last rewritten by the checkbox listener.
                        Intent intent = new Intent();
                        intent.setClass(this, OrderConfirmationActivity.class);
                        intent.putExtra("divideTimeCarDetail", divideTimeCarDetail);
                        intent.putExtra("priceModel", priceModel);
                        intent.putExtra("take_car_time", take_car_time);
                        intent.putExtra("return_car_time", return_car_time);

                        /** 获取选择的还车网点id */
                        if (!S.isEmpty(rtnStationId)) {
                            // A nonempty rtnStationId wins over the default station id from the
                            // detail. With neither, no returnStationId extra is sent.
                            L.i(TAG, "选择的还车网点id是 ：" + rtnStationId);
                            intent.putExtra("returnStationId", rtnStationId);
                        } else {
                            if (!S.isEmpty(returnStationId)) {
                                L.i(TAG, "选择默认还车网点id ：" + returnStationId);
                                intent.putExtra("returnStationId", returnStationId);
                            }
                        }
                        // Stops the minute tick before leaving. onDestroy removes it too and also
                        // clears the run flag.
                        handler.removeCallbacks(serverTimeTick);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_get_car:
                // 显示日期选择框 取车时间
                dialog_take = dialogUtil.customTwoButtonDialogGetCar("取车时间", "确定", "取消", 0, new ClickYes() {

                    @Override
                    public void onClickYes() {
                        // A picker value v gives v*5+5 minutes after server time, so the earliest
                        // pickup is 5 minutes ahead. For example, value 3 gives 20 minutes, so a
                        // server time of 10:12 yields a pickup at 10:32.
                        int minutes = ((NumberPicker) dialog_take.findViewById(R.id.np_minitue)).getValue() * 5 + 5;

                        Date d = DateUtils.addMins(MyApplication.serverTime, minutes);
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String format = sf.format(d);
                        take_car_time = format;
                        get_car_minute = 0;
                        start_borrow_time = d;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(d);
                        get_car_minute = calendar.get(Calendar.MINUTE);
                        // The pickup is built from server time but checked against the device
                        // clock. A rejected time nulls both the instant and the string.
                        if (d.getTime() < System.currentTimeMillis()) {
                            Toast.makeText(getApplicationContext(), "取车时间不能小于当前时间，请重新选择", Toast.LENGTH_SHORT).show();
                            start_borrow_time = null;
                            take_car_time = null;
                        } else {
                            // A new pickup invalidates the earlier return time and price, so both
                            // are dropped and the panel hidden. The user must then choose a return
                            // time again, which fetches a fresh price.
                            if (priceModel != null) {
                                priceModel = null;
                            }
                            if (!S.isEmpty(return_car_time)) {
                                return_car_time = "";
                                tv_time_return_car.setText(return_car_time);
                            }

                            if (ll_price_detail.getVisibility() == View.VISIBLE) {
                                // 隐藏价格详情
                                ll_price_detail.setVisibility(View.GONE);
                            }
                            // With booked periods present, the pickup must not fall strictly
                            // inside one of them (see validateStartTime). Without them, the pickup
                            // is shown directly.
                            if (!(unavailableDate == null || unavailableDate.size() == 0)) {
                                if (validateStartTime(start_borrow_time)) {
                                    tv_time_get_car.setText(take_car_time);
                                } else {
                                    T.showShort(DivideCarDetailActivity.this, "该时段内此车已被租用,请重新选择");
                                    // 被拒绝的取车时间不再用于价格和订单,须重新选择
                                    start_borrow_time = null;
                                    take_car_time = null;
                                    tv_time_get_car.setText("");
                                }
                            } else {
                                tv_time_get_car.setText(take_car_time);
                            }

                        }
                    }
                }, new ClickNo() {

                    @Override
                    public void onClickNo() {
                    }
                });
                break;
            case R.id.rl_return_car:
                // 显示日期选择框 还车时间
                if (tv_time_get_car.getText().equals("")) {
                    Toast.makeText(getApplicationContext(), "请先选择取车时间", Toast.LENGTH_SHORT).show();

                } else {

                    // The dialog receives get_car_minute, the minute the return time will carry.
                    dialog_take = dialogUtil.customTwoButtonDialogDateSelect("还车时间", "确定", "取消", true, get_car_minute, new ClickYes() {

                        @Override
                        public void onClickYes() {
                            // days is the day offset from the server date, and hour is the hour of
                            // day for the return.
                            int days = ((NumberPicker) dialog_take.findViewById(R.id.np_weekday)).getValue();
                            int hour = ((NumberPicker) dialog_take.findViewById(R.id.np_hour)).getValue();

                            Date date = MyApplication.serverTime;

                            // The pickup is re-read from the displayed text, so the return checks
                            // use exactly the pickup the user sees.
                            start_borrow_time = DateUtils.parse(tv_time_get_car.getText().toString(), "yyyy-MM-dd HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
                            // The day is the server date plus days, the hour comes from the picker
                            // and the minute from the pickup. For example, days 1, hour 9 and
                            // pickup minute 5 give the next day's date followed by "09:05".
                            String day_str = df.format(date.getTime() + days * 24 * 60 * 60 * 1000);
                            return_car_time = day_str + (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (get_car_minute < 10 ? ("0" + get_car_minute) : ("" + get_car_minute));

                            end_borrow_time = Utils.formatString2Date(return_car_time);
                            // A return time in the past by the device clock, or not after the
                            // pickup, is refused; a return equal to the pickup counts as wrong.
                            if (end_borrow_time.getTime() < System.currentTimeMillis() || end_borrow_time.getTime() <= start_borrow_time.getTime()) {
                                Toast.makeText(getApplicationContext(), "请选择正确的还车时间", Toast.LENGTH_SHORT).show();
                                end_borrow_time = null;
                                return_car_time = null;
                            } else {
                                // With booked periods present, the whole window is checked for
                                // overlap before the price is requested.
                                if (!(unavailableDate == null || unavailableDate.size() == 0)) {
                                    if (validateEndTime(start_borrow_time, end_borrow_time)) {
                                        tv_time_return_car.setText(return_car_time);
                                        // 访问接口获取价格详情，显示在下面的 价格明细里面
                                        getCarPrice();
                                    } else {
                                        T.showShort(DivideCarDetailActivity.this, "该时段内此车已被租用,请重新选择");
                                        // 被拒绝的还车时间与其价格不再显示,须重新选择
                                        end_borrow_time = null;
                                        return_car_time = null;
                                        priceModel = null;
                                        tv_time_return_car.setText("");
                                        ll_price_detail.setVisibility(View.GONE);
                                    }
                                } else {
                                    tv_time_return_car.setText(return_car_time);
                                    // 访问接口获取价格详情，显示在下面的 价格明细里面
                                    getCarPrice();
                                }

                            }

                        }
                    }, new ClickNo() {

                        @Override
                        public void onClickNo() {
                        }
                    });
                }
                break;

            case R.id.return_car_location:

                // 访问接口获取还车网点
                getStations();
                break;

            case R.id.rl_returncar_loc:
                // 跳转到地图
                if (returnLatitude != 0 && returnLongitude != 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, DivideTimeCarMapActivity.class);
                    intent.putExtra("latitude", returnLatitude);
                    intent.putExtra("longitude", returnLongitude);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    T.showShort("很抱歉未获取到还车网点地址的信息");
                }
                break;

            default:
                break;
        }
    }

    private void initTitle() {
        // The title's back button finishes this activity.
        TitleManager.getInstance(this).showBack(R.string.car_detail, new TitleCallback() {

            @Override
            public void handler(View view) {
                finish();
            }
        });
    }

    private void getCarDetailData() {
        double i = 1;
        Log.e("i", "" + i);

        // Reads the car, the station and the coordinates from the starting intent. The detail is
        // requested only when both carId and stationId are nonempty; otherwise GET_DATA_NULL shows
        // a prompt whose tap closes the screen.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        // Return coordinates start equal to the pickup coordinates, matching the default return
        // station that initData sets to the pickup station.
        returnLatitude = latitude;
        returnLongitude = longitude;
        carId = getIntent().getStringExtra("carId");
        stationId = getIntent().getStringExtra("stationId");
        taskHandler = new TaskHandler();
        if (carId != null && carId.length() != 0 && stationId != null && stationId.length() != 0) {
            map.put("carId", carId);
            map.put("stationId", stationId);

            new DivideTimeDetailTask(this, taskHandler, 1, true).execute(UrlValues.BASE_URL + "/car/hr/carDetail", map);
        } else {
            loadState(GET_DATA_NULL);
        }
    }

    /**
     * Requests the price for the chosen window with both times in "yyyy-MM-dd HH:mm". It passes
     * false as showLoading, while the detail and station requests pass true.
     */
    private void getCarPrice() {
        priceHandler = new GetPriceHandler();
        map.clear();
        map.put("carId", carId);
        map.put("stationId", stationId);
        map.put("pickCarDate", take_car_time);
        map.put("returnCarDate", return_car_time);
        new GetPriceTask(this, priceHandler, 1, false).execute(UrlValues.BASE_URL + "/car/hr/priceDetail", map);
    }

    /**
     * Sends only carId. The response goes to StationHandler, which opens the station list.
     */
    private void getStations() {
        stationHandler = new StationHandler();

        map.clear();
        map.put("carId", carId);

        new DivideTimeDetailTask(this, stationHandler, 1, true).execute(UrlValues.BASE_URL + "/location/returnStations", map);
    }

    /**
     * Fills the views from the parsed detail. The return station name and address default to the
     * pickup station's, returnStationId defaults to its id, and the booked periods are cached for
     * both validators.
     */
    private void initData() {
        ImageLoader.getInstance(this).displayImage(divideTimeCarDetail.getCarBigPic(), iv_banner);
        car_name.setText(divideTimeCarDetail.getCarName());

        swept_volume.setText(divideTimeCarDetail.getSweptVolume());
        transmission.setText(divideTimeCarDetail.getTransmission());
        license_plate.setText(divideTimeCarDetail.getLicense());

        get_car_location.setText(divideTimeCarDetail.getStationName());
        take_car_loc.setText(divideTimeCarDetail.getAddressGetCar());
        return_car_location.setText(divideTimeCarDetail.getStationName());
        return_car_loc.setText(divideTimeCarDetail.getAddressGetCar());

        unavailableDate = divideTimeCarDetail.getUnavailableDate();

        /** 还车网点 */
        returnStationId = divideTimeCarDetail.getStationId();

    }

    /**
     * Returns false when the pickup lies strictly inside any unavailable period. Seconds are
     * zeroed by formatting with ":00" and re-parsing, and both ends of a period are exclusive; for
     * example, with a period from 10:00 to 12:00, a pickup at 12:00 passes and one at 11:59 fails.
     */
    private boolean validateStartTime(Date pickupTime) {
        boolean booleanResult = true;// 不被包含

        Date getCarTime = new Date();
        Date startTime = new Date();
        Date endTime = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        String getCar_str = sdf.format(pickupTime);
        getCarTime = TimeUtils.getDate(getCar_str, "yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < unavailableDate.size(); i++) {
            startTime = TimeUtils.getDate(unavailableDate.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss");
            endTime = TimeUtils.getDate(unavailableDate.get(i).getEndTime(), "yyyy-MM-dd HH:mm:ss");

            if (getCarTime.before(endTime) && getCarTime.after(startTime)) {// 在不可用时段内
                booleanResult = false;
                break;
            }

        }
        return booleanResult;
    }

    /**
     * Rejects the window when the return lies strictly inside a period, or when a period's start
     * or end lies strictly between pickup and return. For example, with a period from 10:00 to
     * 12:00, pickup 09:00 and return 13:00 fails because 10:00 lies between them, while pickup
     * 12:00 and return 14:00 passes because every comparison is strict.
     */
    private boolean validateEndTime(Date pickupTime, Date returnTime) {
        boolean booleanResult = true;// 不被包含
        Date getCarTime = new Date();
        Date returnCarTime = new Date();
        Date startTime = new Date();
        Date endTime = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        String getCar_str = sdf.format(pickupTime);
        getCarTime = TimeUtils.getDate(getCar_str, "yyyy-MM-dd HH:mm:ss");
        String returnCar_str = sdf.format(returnTime);
        returnCarTime = TimeUtils.getDate(returnCar_str, "yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < unavailableDate.size(); i++) {
            startTime = TimeUtils.getDate(unavailableDate.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss");
            endTime = TimeUtils.getDate(unavailableDate.get(i).getEndTime(), "yyyy-MM-dd HH:mm:ss");
            if ((returnCarTime.before(endTime) && returnCarTime.after(startTime)) || startTime.before(returnCarTime) && startTime.after(getCarTime)
                    || (endTime.before(returnCarTime) && endTime.after(getCarTime))) {
                booleanResult = false;
                break;
            }
        }
        return booleanResult;
    }

    /**
     * Shows either the content or the failure layout. FAILURE turns the failure layout into a
     * tap-to-retry of the detail request with the shared map, GET_DATA_NULL makes a tap finish the
     * activity, and NO_DATA leaves it unclickable.
     */
    private void loadState(int state) {
        if (state == SUCCESS) {
            success_layout.setVisibility(View.VISIBLE);
            failure_layout.setVisibility(View.GONE);
            failure_layout.setClickable(false);
        } else if (state == NO_DATA) {
            success_layout.setVisibility(View.GONE);
            failure_layout.setVisibility(View.VISIBLE);
            failure_layout.setClickable(false);
            no_data_prompt_tv.setText(getResources().getString(R.string.list_no_car_data));
        } else if (state == FAILURE) {
            success_layout.setVisibility(View.GONE);
            failure_layout.setVisibility(View.VISIBLE);
            failure_layout.setClickable(true);
            no_data_prompt_tv.setText(getResources().getString(R.string.load_failure));
            failure_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    new DivideTimeDetailTask(DivideCarDetailActivity.this, taskHandler, 1, true).execute(UrlValues.BASE_URL + "/car/hr/carDetail", map);
                }
            });
        } else if (state == GET_DATA_NULL) {
            success_layout.setVisibility(View.GONE);
            failure_layout.setVisibility(View.VISIBLE);
            failure_layout.setClickable(true);
            no_data_prompt_tv.setText(getResources().getString(R.string.check_return));
            failure_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
    }

    /**
     * Both task classes only pass their arguments on. The detail and station requests share
     * DivideTimeDetailTask, and the price request uses GetPriceTask.
     */
    public class DivideTimeDetailTask extends NetAsyncTask {

        public DivideTimeDetailTask(Context context, Handler handler, int what, boolean showLoading) {
            super(context, handler, what, showLoading);
        }
    }

    public class GetPriceTask extends NetAsyncTask {

        public GetPriceTask(Context context, Handler handler, int what, boolean showLoading) {
            super(context, handler, what, showLoading);
        }
    }

    // 1，加载车辆详细信息
    class TaskHandler extends Handler {

        public TaskHandler() {
        };

        public TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * A null obj leads to FAILURE, and a JSON parse error also gives FAILURE. A body that
         * JsonUtil.valid rejects leaves the screen as it was.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                String json = (String) msg.obj;
                Log.e("json", json);
                Log.e("obj", msg.obj.toString());
                if (JsonUtil.valid(json)) {
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        String data = jo.optString("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            divideTimeCarDetail = gson.fromJson(data, new TypeToken<DivideTimeCarDetailModel>() {
                            }.getType());
                            // Gson returns null for "", so an absent data field ends here as
                            // NO_DATA.
                            if (divideTimeCarDetail == null || data.length() == 0) {
                                loadState(NO_DATA);
                            } else {
                                loadState(SUCCESS);
                                initData();
                            }

                        } else {
                            Log.e("result", "data=null");
                            loadState(NO_DATA);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("result", "没解析出来");
                        loadState(FAILURE);
                    }
                }
            } else {
                loadState(FAILURE);
            }
        };
    }

    // 2，加载费用明细
    class GetPriceHandler extends Handler {

        public GetPriceHandler() {
        };

        public GetPriceHandler(Looper looper) {
            super(looper);
        }

        /**
         * On success it shows the price panel, keeps the server total as initial_price and refills
         * the list. Empty data sets priceModel to null, so order submit does nothing until a new
         * price arrives; a null obj, an invalid body or a parse error changes nothing.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                String json = (String) msg.obj;
                Log.e("json", json);
                if (JsonUtil.valid(json)) {
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        String data = jo.optString("data");
                        // optString gives "" for a missing data field, which would parse to null.
                        if (!S.isEmpty(data)) {
                            Gson gson = new Gson();
                            priceModel = gson.fromJson(data, new TypeToken<DivideTimeCarDetailPriceModel>() {
                            }.getType());

                            if (ll_price_detail.getVisibility() == View.GONE) {
                                // 价格显示
                                ll_price_detail.setVisibility(View.VISIBLE);
                            }

                            // The server's total holds the required items; checked optional items
                            // are added to it.
                            initial_price = Double.parseDouble(priceModel.getTotalPrice());

                            // Clearing in place keeps the list object that priceAdapter holds.
                            if (priceOption == null) {
                                priceOption = new ArrayList<priceItem>();
                            } else {
                                priceOption.clear();
                            }

                            priceOption.addAll(priceModel.getPriceItem());

                            priceAdapter.notifyDataSetChanged();
                            // The total shown starts at the server total. Rebinding rows can fire
                            // the checkbox listener, which then rewrites it from the items' stored
                            // check states.
                            tv_amount.setText(initial_price + "元");

                        } else {
                            Log.e("result", "data=null");
                            priceModel = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("result", "没解析出来");
                    }
                }
            }
        }
    }

    class StationHandler extends Handler {

        public StationHandler() {
        };

        public StationHandler(Looper looper) {
            super(looper);
        }

        /**
         * Replaces the station list with the parsed array and opens the return-station dialog with
         * it. Both dialog callbacks passed here do nothing.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                String json = (String) msg.obj;
                Log.e("json", json);
                if (JsonUtil.valid(json)) {
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        String data = jo.optString("data");
                        // optString gives "" for a missing data field, which would parse to null.
                        if (!S.isEmpty(data)) {
                            Gson gson = new Gson();
                            divideTimeCarStation.clear();
                            divideTimeCarStation = gson.fromJson(data, new TypeToken<ArrayList<DivideTimeCarStationsModel>>() {
                            }.getType());

                            dialog_stations = dialogUtil.twoButtonDialogReturnCarStation(DivideCarDetailActivity.this, "还车网点", "确定", "取消", divideTimeCarStation, new ClickYes() {

                                @Override
                                public void onClickYes() {
                                }
                            }, new ClickNo() {

                                @Override
                                public void onClickNo() {
                                }
                            });

                        } else {
                            Log.e("result", "data=null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("result", "没解析出来");
                    }
                }
            }
        }
    }

    /**
     * Lists the price items with a checkbox each. getCount is 0 for a null or empty list.
     */
    public class DivideTimeCarDetailAdapter extends BaseAdapter {
        private List<priceItem> options;

        public DivideTimeCarDetailAdapter(List<priceItem> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            if (options != null && options.size() > 0) {
                return options.size();
            } else {
                return 0;
            }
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
                convertView = View.inflate(getApplicationContext(), R.layout.layout_car_detail_price, null);
                holder = new ViewHolder();
                holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                holder.tv_item_amount = (TextView) convertView.findViewById(R.id.tv_item_amount);
                holder.cb_item = (CheckBox) convertView.findViewById(R.id.cb_item);

                // Positions 0, 1 and 3 get a different checkbox drawable. It is set only when a
                // row is first inflated, so a recycled row keeps the drawable of the position it
                // was created for.
                if (position == 0 || position == 1 || position == 3) {
                    Drawable drawable = getResources().getDrawable(R.drawable.selector_rentcar_cb1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.cb_item.setCompoundDrawables(null, null, drawable, null);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the listener below updates this exact item's check state.
            final priceItem option = options.get(position);
            holder.tv_item_name.setText(option.getItemName());
            holder.tv_price.setText(option.getUnitPriceName());
            holder.tv_quantity.setText(option.getQuantity());
            holder.tv_item_amount.setText(option.getPrice());

            // The listener is attached before setChecked below, so a rebind also fires it; the
            // total is therefore summed from the items' stored check states.
            holder.cb_item.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton v, boolean checked) {
                    option.setCheacked(checked);
                    // 改变价格: 初始总价加上所有勾选的非必选项
                    BigDecimal allAmount = BigDecimal.valueOf(initial_price);
                    // For example, an initial_price of 100 with an optional "20元" item checked and
                    // a "15元" item unchecked gives 120.00.
                    for (priceItem item : options) {
                        // Only items with required "0" change the total. Required "1" rows are
                        // forced checked and cannot be clicked below. The item price string
                        // carries a "元" suffix, which must be removed before BigDecimal can parse it.
                        if (item.isCheacked() && item.getRequired().equals("0")) {
                            allAmount = allAmount.add(new BigDecimal(item.getPrice().replace("元", "")));
                        }
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // The total is formatted to two decimals and written back into priceModel, so
                    // OrderConfirmationActivity receives it. The next price response replaces the
                    // model.
                    priceModel.setTotalPrice(decimalFormat.format(allAmount));
                    tv_amount.setText(priceModel.getTotalPrice() + "元");
                    Log.e("check——amount", "" + priceModel.getTotalPrice());
                }
            });
            // Items with required "1" are forced checked, made unclickable and marked checked on
            // the model. Items with "0" get their stored state back, and any other value leaves
            // the recycled checkbox as it was.
            if (option.getRequired().equals("1")) {
                holder.cb_item.setChecked(true);
                holder.cb_item.setClickable(false);
                option.setCheacked(true);
            } else if (option.getRequired().equals("0")) {
                holder.cb_item.setChecked(option.isCheacked());
                holder.cb_item.setClickable(true);
            }
            return convertView;
        }

        /**
         * Stored in the row's tag, so findViewById runs only when a row is inflated.
         */
        class ViewHolder {
            public TextView tv_item_name;
            public TextView tv_price;
            public TextView tv_quantity;
            public TextView tv_item_amount;
            public CheckBox cb_item;
        }

    }

    /** 每分钟推进一次本地保存的服务器时间 */
    Runnable serverTimeTick = new Runnable() {

        @Override
        public void run() {
            // Stops rescheduling once isRunTimeThread is false, which onDestroy sets.
            if (MyApplication.isRunTimeThread) {
                MyApplication.serverTime = DateUtils.addMins(MyApplication.serverTime, 1);
                handler.postDelayed(this, 60000);
            }
        }
    };
    /**
     * Receives the server time as "yyyy-MM-dd HH:mm:ss", stores it, turns the run flag on and
     * schedules the first minute tick. A reply with a null obj changes nothing.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (null != msg.obj) {
                String retVal = msg.obj.toString();
                MyApplication.isRunTimeThread = true;
                MyApplication.serverTime = DateUtils.parse(retVal, "yyyy-MM-dd HH:mm:ss");
                handler.postDelayed(serverTimeTick, 60000);
            }
        };
    };

    @Override
    protected void onDestroy() {
        // 离开页面后不再推进服务器时间,也不再持有此页面
        handler.removeCallbacks(serverTimeTick);
        MyApplication.isRunTimeThread = false;
        super.onDestroy();
    }

    /**
     * Preferred over returnStationId on order submit when nonempty. It is null from this
     * declaration.
     */
    public String rtnStationId = null;

}
