/*
 * Collects self-drive rental filters: pickup and return days and times, car type, a price range
 * and a brand and series, and shows them again when the screen reopens. Every choice is written
 * straight into static fields on MyApplication (getCarCalendar, rtnCarCalendar, carType, minPrice,
 * maxPrice, brand, series), so the values outlive this activity and backShowFilterData can restore
 * them. Days are picked in a PopupWindows calendar. A pickup day then opens the wheel time picker,
 * and a return day copies the pickup hour and minute. The confirm button turns the stored state
 * into request fields on MyApplication.Screening_Self_Data and starts MainActivity. On creation
 * the screen also asks for the server time and then moves the stored copy forward once a minute.
 */
package com.calrafen.weizuche.activity.selfdrive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.weizuche.CarType;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.bean.Brand;
import com.calrafen.weizuche.bean.Series;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.CalendarHelper;
import com.calrafen.weizuche.tools.DateUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TimeUtils;
import com.calrafen.weizuche.tools.Utils;
import com.calrafen.weizuche.view.RangeSeekBar;
import com.calrafen.weizuche.view.RangeSeekBar.OnRangeSeekBarChangeListener;
import com.calrafen.weizuche.view.calendar.CalendarPicker;
import com.calrafen.weizuche.view.calendar.KCalendar;
import com.calrafen.weizuche.view.calendar.KCalendar.OnCalendarClickListener;
import com.calrafen.weizuche.view.calendar.KCalendar.OnCalendarDateChangedListener;
import com.calrafen.weizuche.view.timepicker.WheelTimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 自驾筛选页面
 */
public class RentCarFilteActivity extends BaseActivity {

    /**
     * Date-only layout for formatting today's date, so the calendar click handler can compare a
     * tapped day with today at day granularity.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    /** 长租、短租日期选中标志 */
    private ImageView iv_long_date_rent, iv_short_date_rent, iv_flag_rent_date;
    /** 车型 ：轿车，MPV,越野 */
    private RadioButton rb_all_type, rb_car, rb_MPV, rb_jeep;
    /** 取车、还车的时间选选择按钮 */
    private TextView tv_get_car_date, tv_return_car_date;
    /** 品牌，系列 */
    private TextView tv_filter_brand, tv_filter_series;
    private RadioGroup rg_filter_car_type;
    private RelativeLayout rl_get_car_date, rl_return_car_date;
    /** 价格区间 */
    private LinearLayout ll_filter_price_level;
    /**
     * Slider positions 0 to 7 are price steps, not prices; getPriceLevel and showBackSeekBar
     * convert between the two.
     */
    private RangeSeekBar<Integer> seekBar;
    private Button btn_sure;
    private ImageView iv_get_car_date;
    private ImageView iv_return_car_date;
    /** 自驾中的日历控件 */
    private CalendarPicker calendarPicker1, calendarPicker2;
    /**
     * Copies of the pickup and return times, refreshed by showPickDateText and showRtnDateText.
     * startDate gates the return-date popup and is the lower bound for a return day.
     */
    Date startDate, endDate;

    private WheelTimePicker wheelTimePicker1;

    /**
     * Cleared after the first pickup time is chosen on this activity instance, so that one time
     * also discards any return date left in MyApplication.
     */
    private boolean isFirst = true;
    /**
     * Last accepted day string from a calendar popup, parsed as year before the first dash, month
     * between the dashes and day in the last two characters. Both popups share it, and a rejected
     * tap sets it back to null.
     */
    String date = null;

    /**
     * Passed to PopupWindows as clickType to decide whether a chosen day sets the pickup or the
     * return calendar.
     */
    int GET_CAR_POP = 1;
    int RETURN_CAR_POP = 2;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
    @Override
    protected int initContentView() {
        return R.layout.activity_filter_rentcar;
    }

    /**
     * Binds the widget fields and adds the price slider to its container. It must run before
     * initView, which attaches listeners to these fields.
     */
    private void findView() {
        iv_long_date_rent = f(R.id.iv_long_date_rent);
        iv_short_date_rent = f(R.id.iv_short_date_rent);
        iv_flag_rent_date = f(R.id.iv_flag_rent_date);
        rb_all_type = f(R.id.rb_all_type);
        rb_car = f(R.id.rb_car);
        rb_MPV = f(R.id.rb_MPV);
        rb_jeep = f(R.id.rb_jeep);
        rl_get_car_date = f(R.id.rl_get_car_date);
        tv_get_car_date = f(R.id.tv_get_car_date);
        tv_return_car_date = f(R.id.tv_return_car_date);
        rl_return_car_date = f(R.id.rl_return_car_date);
        tv_filter_brand = f(R.id.tv_filter_brand);
        tv_filter_series = f(R.id.tv_filter_series);
        rg_filter_car_type = f(R.id.rg_filter_car_type);
        ll_filter_price_level = f(R.id.ll_filter_price_level);
        btn_sure = f(R.id.btn_sure);
        iv_get_car_date = f(R.id.iv_get_car_date);
        iv_return_car_date = f(R.id.iv_return_car_date);
        // The range 0..7 gives eight steps, one for each case in getPriceLevel.
        seekBar = new RangeSeekBar<Integer>(0, 7, this);
        ll_filter_price_level.addView(seekBar);
    }

    @Override
    public void initWidget() {
        // Views are bound first because initView and the reset callback both dereference these
        // fields.
        findView();

        // 从服务器获取当前时间
        getServerTime();
        // 初始化数据
        initView();

        /** 重置筛选条件 */
        TitleManager.getInstance(this).showFilter(new TitleCallback() {
            // Reset: puts back the date placeholders, lets MyApplication.setFilterData2Default
            // reset the stored filters, restores the brand and series labels, selects all types
            // and widens the slider to its full 0..7 range.
            public void handler(View view) {
                initDatePicker();
                MyApplication.setFilterData2Default();
                tv_filter_brand.setText(getResources().getString(R.string.all_brand));
                tv_filter_series.setText(getResources().getString(R.string.all_series));
                // RadioGroup.check fires the change listener only when the checked id really
                // changes. When all types is already checked, the colours and carType are not
                // touched here.
                rg_filter_car_type.check(R.id.rb_all_type);
                seekBar.setSelectedMinValue(0);
                seekBar.setSelectedMaxValue(7);
            }
        });

    }

    /**
     * 初始化页面的显示数据
     */
    private void initView() {
        // 初始 把seekBar上的焦点让开
        iv_flag_rent_date.setFocusable(true);
        // Focus in touch mode goes to the flag image instead of the slider.
        iv_flag_rent_date.setFocusableInTouchMode(true);
        // 价格段监听事件
        seekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
            // Both thumbs are turned into price strings at once. For example, positions 2 and 5
            // store "150" and "300".
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                String min = getPriceLevel(minValue);
                String max = getPriceLevel(maxValue);
                MyApplication.minPrice = min;
                MyApplication.maxPrice = max;
            }
        });

        // widgetClick below handles these same view ids.
        btn_sure.setOnClickListener(this);
        rl_get_car_date.setOnClickListener(this);
        rl_return_car_date.setOnClickListener(this);

        rg_filter_car_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            // The colour is reset on all four buttons and then only the checked one turns white.
            // getCarType then copies the selection into MyApplication.carType.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all_type:
                        setRb2Normal();
                        rb_all_type.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case R.id.rb_car:
                        setRb2Normal();
                        rb_car.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case R.id.rb_MPV:
                        setRb2Normal();
                        rb_MPV.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case R.id.rb_jeep:
                        setRb2Normal();
                        rb_jeep.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                getCarType();
            }
        });

        tv_filter_brand.setOnClickListener(this);
        tv_filter_series.setOnClickListener(this);
        /** 日历控件 */
        initDatePicker();// 初始化日期选择的显示内容(时间）
        initDatePickerDialog();
        /** 数据返显 */
        backShowFilterData();
    }

    /**
     * <pre>
     *     获取服务器的时间
     * </pre>
     */
    public void getServerTime(){

        /****************获取的服务器的时间************/
        new NetAsyncTask(this,serverTimeHandler).execute(UrlValues.URL_SERVER_TIME);
    }

    /**
     * The flag is checked on each run. Once MyApplication.isRunTimeThread is false, a run neither
     * advances the time nor posts itself again, so the loop ends.
     */
    Runnable serverTimeTick = new Runnable(){
        @Override
        public void run(){
            if(MyApplication.isRunTimeThread){
                MyApplication.serverTime = DateUtils.addMins(MyApplication.serverTime,1.0);
                // Advances the stored server time by one minute every 60 seconds, so it stays
                // current without asking the server again. Only one such loop runs.
                handler.postDelayed(this,1000*60);
            }
        }
    };
    /**
     * Receives the server-time response from NetAsyncTask in msg.obj and parses it with the
     * pattern "yyyy-MM-dd HH:mm:ss".
     */
    Handler serverTimeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // A null result leaves serverTime and the running flag as they were.
            if(msg.obj != null) {
                String retVal = msg.obj.toString();
                // The old flag is read before being set, so a tick is scheduled only when no loop
                // was flagged. For example, the first response posts the tick, and a later
                // response while the flag is true only replaces serverTime.
                boolean running = MyApplication.isRunTimeThread;
                MyApplication.isRunTimeThread = true;
                MyApplication.serverTime = DateUtils.parse(retVal,"yyyy-MM-dd HH:mm:ss");
                if (!running)
                    handler.postDelayed(serverTimeTick,1000*60);
            }
        }
    };

    /**
     * 接收日期消息：arg1 年，arg2 月，obj 日
     */
    private Handler handler = new Handler() {
        // Message layout: arg1 is the year, arg2 the month passed unchanged to Calendar.set (so
        // 0-based), obj a boxed day. isPickGetCarDate chooses which calendar gets it. This handler
        // is also the queue that serverTimeTick is posted on.
        @Override
        public void handleMessage(Message msg) {
            if (isPickGetCarDate) {
                if (MyApplication.getCarCalendar == null) {
                    MyApplication.getCarCalendar = Calendar.getInstance();
                }
                // Calendar.set with five arguments leaves seconds and milliseconds as they were,
                // and sets the time of day to 00:00.
                MyApplication.getCarCalendar.set(msg.arg1, msg.arg2, (Integer) msg.obj, 0, 0);
                showPickDateText();
                // The arrow animation keeps its end pose because fillAfter is set; cancel plus
                // reset returns it to its start.
                if (ra1 != null) {
                    ra1.cancel();
                    ra1.reset();
                }
            } else {
                if (MyApplication.rtnCarCalendar == null) {
                    MyApplication.rtnCarCalendar = Calendar.getInstance();
                }
                MyApplication.rtnCarCalendar.set(msg.arg1, msg.arg2, (Integer) msg.obj, 0, 0);
                showRtnDateText();
                if (ra2 != null) {
                    ra2.cancel();
                    ra2.reset();
                }
            }
        }
    };

    /**
     * Restores the labels, the car type and the slider from MyApplication. It runs after initView
     * has attached the radio listener, so each check below also recolours the buttons.
     */
    private void backShowFilterData() {
        showPickDateText(); // 取，还车的时间
        showRtnDateText();
        if (MyApplication.brand != null)
            tv_filter_brand.setText(MyApplication.brand.brandName);
        else
            tv_filter_brand.setText("不限品牌");
        if (MyApplication.series != null)
            tv_filter_series.setText(MyApplication.series.seriesName);
        else
            tv_filter_series.setText("不限车系");
        // Each enum value checks its matching radio button; MVP maps to rb_MPV.
        switch (MyApplication.carType) {
            case ALL:
                rg_filter_car_type.check(R.id.rb_all_type);
                break;
            case CAR:
                rg_filter_car_type.check(R.id.rb_car);
                break;
            case MVP:
                rg_filter_car_type.check(R.id.rb_MPV);
                break;
            case JEEP:
                rg_filter_car_type.check(R.id.rb_jeep);
                break;

        }
        // Slider restored last, from the price strings.
        showBackSeekBar();

    }

    /**
     * Inverse of getPriceLevel: "200" and "500" give positions 3 and 6. A string outside the table
     * leaves the defaults, 0 for min and 7 for max.
     */
    private void showBackSeekBar() {
        int min = 0, max = 7;
        if ("0".equals(MyApplication.minPrice))
            min = 0;
        else if ("100".equals(MyApplication.minPrice))
            min = 1;
        else if ("150".equals(MyApplication.minPrice))
            min = 2;
        else if ("200".equals(MyApplication.minPrice))
            min = 3;
        else if ("250".equals(MyApplication.minPrice))
            min = 4;
        else if ("300".equals(MyApplication.minPrice))
            min = 5;
        else if ("500".equals(MyApplication.minPrice))
            min = 6;
        else if ("NaN".equals(MyApplication.minPrice))
            min = 7;

        if ("0".equals(MyApplication.maxPrice))
            max = 0;
        else if ("100".equals(MyApplication.maxPrice))
            max = 1;
        else if ("150".equals(MyApplication.maxPrice))
            max = 2;
        else if ("200".equals(MyApplication.maxPrice))
            max = 3;
        else if ("250".equals(MyApplication.maxPrice))
            max = 4;
        else if ("300".equals(MyApplication.maxPrice))
            max = 5;
        else if ("500".equals(MyApplication.maxPrice))
            max = 6;
        else if ("NaN".equals(MyApplication.maxPrice))
            max = 7;

        // Both thumbs are set directly from the stored strings; nothing here checks that min is
        // not above max.
        seekBar.setSelectedMaxValue(max);
        seekBar.setSelectedMinValue(min);
    }

    /**
     * 将滑块位置转换为价格档位
     */
    protected String getPriceLevel(Integer value) {
        // Values outside 0..7 return null. Position 7 gives "NaN", which btn_sure sends as an
        // empty max price, just as "0" becomes an empty min price.
        String retVal = null;
        switch (value) {
            case 0:
                retVal = "0";
                break;
            case 1:
                retVal = "100";
                break;
            case 2:
                retVal = "150";
                break;
            case 3:
                retVal = "200";
                break;
            case 4:
                retVal = "250";
                break;
            case 5:
                retVal = "300";
                break;
            case 6:
                retVal = "500";
                break;
            case 7:
                retVal = "NaN";
                break;
        }
        return retVal;
    }

    /**
     * Resets all four buttons to black so that only the newly checked one ends up white.
     */
    private void setRb2Normal() {
        rb_all_type.setTextColor(getResources().getColor(R.color.black));
        rb_car.setTextColor(getResources().getColor(R.color.black));
        rb_MPV.setTextColor(getResources().getColor(R.color.black));
        rb_jeep.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 取车时间显示
     * 在切换到日历的时候，文本框要根据选择的时间显示日期
     */
    private void showPickDateText() {
        // Besides the label, this refreshes startDate. With no pickup calendar only the label
        // prefix is shown and startDate keeps its old value.
        String preGetStr = getResources().getString(R.string.time_get_car2);
        if (MyApplication.getCarCalendar == null) {
            tv_get_car_date.setText(preGetStr);
        } else {
            startDate = MyApplication.getCarCalendar.getTime();
            tv_get_car_date.setText(preGetStr + "  " + TimeUtils.formatTimeCN(MyApplication.getCarCalendar.getTime())); // 格式化时间
        }
    }

    /**
     * Same as showPickDateText for the return side, refreshing endDate only when rtnCarCalendar is
     * set.
     */
    private void showRtnDateText() {
        String preGetStr = getResources().getString(R.string.time_return_car2);
        if (MyApplication.rtnCarCalendar == null) {
            tv_return_car_date.setText(preGetStr);
        } else {
            endDate = MyApplication.rtnCarCalendar.getTime();
            tv_return_car_date.setText(preGetStr + "  " + TimeUtils.formatTimeCN(MyApplication.rtnCarCalendar.getTime()));
        }
    }

    /**
     * 显示长短租标志
     *
     * @param start
     *            开始时间
     * @param end
     *            结束时间
     */
    private void showShortOrLongRent(Date start, Date end) {
        // Does nothing until both calendars exist. Callers refresh startDate and endDate first
        // because the parameters are those fields.
        if (MyApplication.rtnCarCalendar == null || MyApplication.getCarCalendar == null) {
            return;
        }
        /** 若还车时间 早于去车时间的一个月，就是短租，否则是长租 */
        Calendar calendar = Calendar.getInstance();
        // The threshold is pickup plus one calendar month; Calendar.add clamps the day, so the
        // 31st goes to the 30th in a 30-day month.
        calendar.setTime(start);
        calendar.add(Calendar.MONTH, 1);
        // A rental is short only when the return time is strictly after pickup and strictly before
        // the threshold. Pickup on the 10th at 09:00 with return on the 9th of next month is
        // short; return at 09:00 on the 10th, or any return not after pickup, is long.
        if (end.before(calendar.getTime()) && (end.after(start))) {
            iv_short_date_rent.setImageResource(R.drawable.filter_short_rent_checked);
            iv_long_date_rent.setImageResource(R.drawable.filter_long_rent_uncheck);
        } else {
            iv_short_date_rent.setImageResource(R.drawable.filter_short_rent_uncheck);
            iv_long_date_rent.setImageResource(R.drawable.filter_long_rent_checked);
        }
    }

    /**
     * 从品牌，系列子页面返回 显示品牌和系列的文字
     */

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result code 1 mean the brand screen. The result bundle "bundle" carries the
        // brand as JSON under "brand". If parsing gives null, the stored brand becomes null but
        // the label keeps its old text.
        if (requestCode == 1 && resultCode == 1) {
            String brandStr = data.getBundleExtra("bundle").getString("brand");
            MyApplication.brand = GsonUtils.parse2Bean(brandStr, Brand.class);
            if (MyApplication.brand != null) {
                tv_filter_brand.setText(MyApplication.brand.brandName);
                // Series belongs to a brand, so the series goes back to its default when a new
                // brand is chosen.
                MyApplication.series = null;
                tv_filter_series.setText("不限车系");
            }
        }
        // Request and result code 2 mean the series screen, with JSON under "series"; a null parse
        // clears the stored series without changing the label.
        if (requestCode == 2 && resultCode == 2) {
            String seriesStr = data.getBundleExtra("bundle").getString("series");
            MyApplication.series = GsonUtils.parse2Bean(seriesStr, Series.class);
            if (MyApplication.series != null) {
                tv_filter_series.setText(MyApplication.series.seriesName);

            }
        }
    }

    /**
     * Separate arrow animations for the pickup and return rows, created during field
     * initialisation so they exist before any click.
     */
    private RotateAnimation ra1 = getRotateAnim();
    private RotateAnimation ra2 = getRotateAnim();
    /**
     * Chooses which calendar the date handler writes: true means pickup, false means return.
     */
    private boolean isPickGetCarDate = false;

    /**
     * 初始化取车、还车时间的提示文字
     */
    private void initDatePicker() {
        // These placeholders double as the 'nothing picked' marker: widgetClick compares the
        // pickup label with the same string.
        tv_get_car_date.setText(getResources().getString(R.string.time_get_car2));
        tv_return_car_date.setText(getResources().getString(R.string.time_return_car2));
    }

    /**
     * Builds the CalendarPicker day pickers for both rows and the wheel time picker for the pickup
     * time. Dismissing calendarPicker1 opens the wheel, so a pickup day is always followed by a
     * time choice.
     */
    private void initDatePickerDialog() {
        calendarPicker1 = new CalendarPicker(this, tv_get_car_date,
                new CalendarPicker.OnDayClickListener() {
                    @Override
                    public void onDayClickListener(Calendar calendar) {
                        // Any day tap stops the pickup arrow before the picker hides.
                        if (ra1 != null) {
                            ra1.cancel();
                            ra1.reset();
                        }

                        calendarPicker1.hidden(); //隐藏日历界面
                        if (MyApplication.getCarCalendar == null) {
                            MyApplication.getCarCalendar = Calendar.getInstance();
                        }
                        // The pickup time stays 00:00 until the wheel sets hour and minute.
                        MyApplication.getCarCalendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),0,0);
                    }
                });

        wheelTimePicker1 = new WheelTimePicker(this, tv_get_car_date, new WheelTimePicker.OnGetTimeListener() {
            @Override
            public void onGetTimeListener(int hour, int minute) {
                // The wheel assumes a pickup day is already stored. Both day paths in this class
                // create getCarCalendar before they open it.
                if (MyApplication.getCarCalendar == null)
                    throw new RuntimeException("没有从日历界面过来,这个非同一般的bug");
                MyApplication.getCarCalendar.set(Calendar.HOUR_OF_DAY, hour);
                MyApplication.getCarCalendar.set(Calendar.MINUTE, minute);
                // 还车时间的时分与取车时间保持一致
                if (MyApplication.rtnCarCalendar != null) {
                    MyApplication.rtnCarCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    MyApplication.rtnCarCalendar.set(Calendar.MINUTE, minute);
                }
                // On the first time chosen, the return date is dropped, so a return carried over
                // in MyApplication must be picked again.
                if (isFirst) {
                    MyApplication.rtnCarCalendar = null; // 清空还车时间
                    isFirst = false;
                }
                // 取车验证
                if (!CalendarHelper.validCalendar()) {
                    // 关闭时间选择界面
                    wheelTimePicker1.cancel();
                } else {
                    // Reached only when CalendarHelper.validCalendar() returns true; when it
                    // returns false the wheel closes and the labels are not refreshed.
                    if (MyApplication.getCarCalendar != null) {
                        startDate = MyApplication.getCarCalendar.getTime();
                        showPickDateText();
                        showRtnDateText();
                        wheelTimePicker1.cancel();
                    }
                }

            }
        });

        // Closing the pickup day picker hands straight on to the time wheel.
        calendarPicker1.setDismissPopupListener(new CalendarPicker.OnDismissPopupListener() {
            @Override
            public void onDismissPopupListener() {
                if (ra1 != null) {
                    ra1.cancel();
                    ra1.reset();
                }
                wheelTimePicker1.sharePopup();
            }
        });


        // A return day needs a pickup time first. Its hour and minute are copied from pickup, so
        // the gap between the two is whole days.
        calendarPicker2 = new CalendarPicker(this, tv_return_car_date,
                new CalendarPicker.OnDayClickListener() {
                    @Override
                    public void onDayClickListener(Calendar calendar) {

                        if (ra2 != null) {
                            ra2.cancel();
                            ra2.reset();
                        }
                        calendarPicker2.hidden();
                        if (MyApplication.getCarCalendar == null) {
                            T.showShort("请先设置取车时间");
                        } else {
                            if (MyApplication.rtnCarCalendar == null)
                                MyApplication.rtnCarCalendar = Calendar.getInstance();
                            MyApplication.rtnCarCalendar.set(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH),MyApplication.getCarCalendar.get(Calendar.HOUR_OF_DAY),
                                    MyApplication.getCarCalendar.get(Calendar.MINUTE));    // 还车时间的时分与取车时间保持一致
                            // The result of validCalendar is ignored here. The labels are redrawn
                            // from whatever state it leaves.
                            CalendarHelper.validCalendar();
                            // 显示还车时间
                            showPickDateText();
                            showRtnDateText();
                            // Called after both show methods because it reads the startDate and
                            // endDate fields they just refreshed.
                            showShortOrLongRent(startDate, endDate);
                        }
                    }
                });
        // Closing the return picker only resets its arrow; no time step follows.
        calendarPicker2.setDismissPopupListener(new CalendarPicker.OnDismissPopupListener() {
            @Override
            public void onDismissPopupListener() {
                if (ra2 != null) {
                    ra2.cancel();
                    ra2.reset();
                }
            }
        });
    }


    /**
     * Each date row turns off its own clickability while its popup is open, and the popup's
     * dismiss listener turns it back on, so a second tap cannot stack popups.
     */
    public void widgetClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_get_car_date :
                rl_get_car_date.setClickable(false);
                iv_get_car_date.startAnimation(ra1);

                // A day accepted in this popup sets the pickup day and then opens the time wheel.
                new PopupWindows(this, rl_get_car_date, GET_CAR_POP).setOnDismissListener(new OnDismissListener() {
                    public void onDismiss() {
                        rl_get_car_date.setClickable(true);
                    }
                });
                break;
            case R.id.rl_return_car_date :
                // Step1：判断是否选则了取车时间
                rl_return_car_date.setClickable(false);
                // 出发时间不能为空
                if (startDate == null || S.isEmpty(tv_get_car_date.getText().toString())
                        || S.isEqual(tv_get_car_date.getText().toString(), getResources().getString(R.string.time_get_car2))) {
                    // Blocked when startDate is null or the pickup label is empty or still the
                    // placeholder. Clickability is restored here because no popup will be
                    // dismissed to do it.
                    T.showShort("请先选择取车时间！");
                    rl_return_car_date.setClickable(true);
                    break;
                }

                iv_return_car_date.startAnimation(ra2);
                new PopupWindows(this, rl_return_car_date, RETURN_CAR_POP).setOnDismissListener(new OnDismissListener() {
                    public void onDismiss() {
                        rl_return_car_date.setClickable(true);
                    }
                });
                break;

            // The brand screen opens with request code 1 and comes back through onActivityResult.
            case R.id.tv_filter_brand: // 打开品牌筛选
                bundle.putBoolean("isBrand", true);
                startActivityForResult(BrandOrSeriesFilterActivity.class, bundle, 1);
                break;
            case R.id.tv_filter_series:
                // Series lists depend on a brand, so the chosen brand's id goes along with request
                // code 2.
                if (MyApplication.brand == null) {
                    T.showShort(this.getApplicationContext(), "请先选择品牌");
                    break;
                }
                bundle.putBoolean("isBrand", false);
                bundle.putString("brandId", MyApplication.brand.brandId);
                startActivityForResult(BrandOrSeriesFilterActivity.class, bundle, 2);
                break;
            // Converts the stored filter state into the request fields on Screening_Self_Data and
            // then opens MainActivity.
            case R.id.btn_sure : //从筛选中返回主页
                MainActivity.mainPage = MainSelect.SELF_DRIVE;
                MyApplication.Screening_Self_Data.clearScreeningData();
                // Times are sent only when both are set, both formatted as "yyyy-MM-dd HH:mm".
                if (MyApplication.getCarCalendar != null && MyApplication.rtnCarCalendar != null) {
                    Date getCarDate = MyApplication.getCarCalendar.getTime();
                    Date rtnCarDate = MyApplication.rtnCarCalendar.getTime();
                    MyApplication.Screening_Self_Data.selfTakeCarTime = DateUtils.format(getCarDate, "yyyy-MM-dd HH:mm");
                    MyApplication.Screening_Self_Data.selfReturnCarTime = DateUtils.format(rtnCarDate, "yyyy-MM-dd HH:mm");
                }
                if (MyApplication.carType != null) {

                    // Codes sent for car type: ALL sends an empty string (no type filter), CAR
                    // "1", MVP "2", JEEP "3".
                    switch (MyApplication.carType) {
                        case ALL:
                            MyApplication.Screening_Self_Data.selfCarType = "";
                            break;
                        case CAR:
                            MyApplication.Screening_Self_Data.selfCarType = "1";
                            break;
                        case MVP:
                            MyApplication.Screening_Self_Data.selfCarType = "2";
                            break;
                        case JEEP:
                            MyApplication.Screening_Self_Data.selfCarType = "3";
                            break;
                    }
                }

                // The open ends of the range go as empty strings. With the slider at 0..7, min "0"
                // and max "NaN" both become "".
                MyApplication.Screening_Self_Data.selfMixPrice = MyApplication.minPrice.equalsIgnoreCase("0") ? ""
                        : MyApplication.minPrice;
                MyApplication.Screening_Self_Data.selfMaxPrice = MyApplication.maxPrice.equalsIgnoreCase("NaN") ? ""
                        : MyApplication.maxPrice;
                // Brand and series are written only when chosen; otherwise the fields keep
                // whatever clearScreeningData left.
                if (MyApplication.brand != null) {
                    Log.e("brand", MyApplication.brand.brandId);
                    MyApplication.Screening_Self_Data.selfBrand = MyApplication.brand.brandId;
                }
                if (MyApplication.series != null) {
                    MyApplication.Screening_Self_Data.selfSeries = MyApplication.series.seriesId;
                }

                if (bundle != null)
                    startActivity(MainActivity.class);
                break;

        }
    }

    /**
     * Turns the arrow 180 degrees about its centre over 800 ms. fillAfter keeps it turned until a
     * handler cancels and resets it.
     */
    private RotateAnimation getRotateAnim() {
        RotateAnimation ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(800);
        ra.setFillAfter(true);
        return ra;
    }

    /**
     * 车型 checkBtn监听 切换时更新车型筛选数据
     */
    private void getCarType() {
        // Reads the group's checked id instead of the listener argument. An id outside the four
        // buttons, such as -1 after clearing, leaves carType unchanged.
        int resId = rg_filter_car_type.getCheckedRadioButtonId();
        switch (resId) {
            case R.id.rb_all_type:
                MyApplication.carType = CarType.ALL;
                break;
            case R.id.rb_car:
                MyApplication.carType = CarType.CAR;
                break;
            case R.id.rb_MPV:
                MyApplication.carType = CarType.MVP;
                break;
            case R.id.rb_jeep:
                MyApplication.carType = CarType.JEEP;
                break;
        }
    }

    /**
     * Full-screen month calendar popup that shows itself inside the constructor. clickType decides
     * whether an accepted day sets the pickup or the return calendar.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent, int clickType) {
            View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
            LinearLayout ll_popup_time = (LinearLayout) view.findViewById(R.id.ll_popup);
            view.findViewById(R.id.ll_unavailable_prompt).setVisibility(View.GONE); // 隐藏不可用提示
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());  // 设置点击窗口外边窗口消失
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // The popup is already visible when the constructor returns, so the caller's dismiss
            // listener is attached to a showing window.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);// 显示的年月文字
            final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);// 日历界面
            Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter); // 确认按钮
            // The header starts with KCalendar's current year and month, printed with 年 and 月.
            popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

            // With a day stored from an earlier pick, the popup opens on that month with the day
            // highlighted. After a pickup day, the return popup therefore opens on the pickup
            // month.
            if (date!=null){
                int years = Integer.parseInt(date.substring(0,
                        date.indexOf("-")));
                int month = Integer.parseInt(date.substring(date.indexOf("-")+
                        1, date.lastIndexOf("-")));
                popupwindow_calendar_month.setText(years + "年" + month + "月");
                calendar.showCalendar(years, month);
                calendar.setCalendarDayBgColor(date,R.drawable.calendar_date_focused);
            }

            calendar.setOnCalendarClickListener(new OnCalendarClickListener() {
                // A tap on a day from the next or previous month only turns the page. With month 1
                // showing, a tap on a month 12 day gives 1-12 = -11 and goes back; with 12
                // showing, a tap on month 1 gives 1-12 = -11 the other way and goes forward.
                public void onCalendarClick(int row, int col, String dateFormat) {
                    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

                    if (calendar.getCalendarMonth() - month == 1 || calendar.getCalendarMonth() - month == -11) {
                        calendar.lastMonth();
                    } else if (month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11) {
                        calendar.nextMonth();
                    } else {
                        calendar.removeAllBgColor();
                        calendar.setCalendarDayBgColor(dateFormat,
                                getResources().getColor(R.color.color_calendar_selected_bg));
                        // Stored before the checks below run, and shared by both popups. The enter
                        // button and the next popup opened read it; a rejected day is cleared again.
                        date = dateFormat;
                        // Both sides are parsed back from date-only strings, so the time of day is
                        // ignored: today is allowed and yesterday is rejected.
                        Date dateNow = new Date();
                        String dateNowStr = FORMATTER.format(dateNow);
                        if (Utils.formatString2DateYMD(dateFormat).getTime() < Utils.formatString2DateYMD(dateNowStr).getTime()) {
                            if (clickType == GET_CAR_POP)
                                T.showShort("请选择正确的取车日期");
                            else
                                T.showShort("请选择正确的还车日期");
                            date = null;
                        } else {
                            // A return day, parsed at midnight, must be strictly later than the
                            // full pickup instant. The same day as pickup therefore always fails,
                            // and the earliest return is the next day.
                            if (clickType != GET_CAR_POP && Utils.formatString2DateYMD(date).getTime() <= startDate.getTime()) {
                                T.showShort("请选择正确的还车日期");
                                date = null;
                            } else {
                                // Dismissing first fires the caller's listener, which makes the
                                // row clickable again before the calendars change.
                                dismiss();
                                int years = Integer.parseInt(date.substring(0,
                                        date.indexOf("-")));
                                int day = Integer.parseInt(date.substring(date.length() - 2,date.length()));
                                if (clickType == GET_CAR_POP) {
                                    if (MyApplication.getCarCalendar == null) {
                                        MyApplication.getCarCalendar = Calendar.getInstance();
                                    }
                                    // The month is parsed 1-based and Calendar months are 0-based,
                                    // so one is subtracted. The time is 00:00 until the wheel sets
                                    // it.
                                    MyApplication.getCarCalendar.set(years,month-1,
                                            day,0,0);
                                    // Opens the time wheel; its callback finishes the pickup by
                                    // setting hour and minute, validating and refreshing the
                                    // labels.
                                    wheelTimePicker1.sharePopup();

                                }
                                else {

                                    if (MyApplication.rtnCarCalendar == null)
                                        MyApplication.rtnCarCalendar = Calendar.getInstance();
                                    // The return day keeps the pickup hour and minute, matching
                                    // calendarPicker2's handler.
                                    MyApplication.rtnCarCalendar.set(years,month-1,
                                            day,
                                            MyApplication.getCarCalendar.get(Calendar.HOUR_OF_DAY),
                                            MyApplication.getCarCalendar.get(Calendar.MINUTE));
                                    // As in calendarPicker2, the validation result is ignored and
                                    // the labels and rental length are redrawn either way.
                                    CalendarHelper.validCalendar();
                                    showPickDateText();
                                    showRtnDateText();
                                    showShortOrLongRent(startDate, endDate);
                                }
                            }

                        }
                    }
                }
            });
            // Keeps the header in step when the page is turned by arrows or by taps on days of an
            // adjacent month.
            calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
                public void onCalendarDateChanged(int year, int month) {
                    popupwindow_calendar_month.setText(year + "年" + month + "月");
                }
            });
            // 查看上月
            RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
                    .findViewById(R.id.popupwindow_calendar_last_month);
            // Only turns the page; date is not changed.
            popupwindow_calendar_last_month.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    calendar.lastMonth();
                }
            });
            // 查看下月
            RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
                    .findViewById(R.id.popupwindow_calendar_next_month);
            popupwindow_calendar_next_month.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    calendar.nextMonth();
                }
            });
            // 点击确定
            popupwindow_calendar_bt_enter.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // The popup closes in every case. With no accepted day stored, nothing else
                    // happens.
                    dismiss();
                    if (date == null)
                        return;

                    // Parses the day stored in date by the last accepted calendar tap, using the
                    // same layout as the click handler.
                    int years = Integer.parseInt(date.substring(0,
                            date.indexOf("-")));
                    int month = Integer.parseInt(date.substring(date.indexOf("-")+
                            1, date.lastIndexOf("-")));
                    int day = Integer.parseInt(date.substring(date.length() - 2,date.length()));
                    // Same two outcomes as an accepted tap: a pickup day goes on to the time
                    // wheel, a return day gets the pickup hour and minute and refreshes the
                    // labels. The day is not checked again here.
                    if (clickType == GET_CAR_POP) {
                        if (MyApplication.getCarCalendar == null) {
                            MyApplication.getCarCalendar = Calendar.getInstance();
                        }
                        MyApplication.getCarCalendar.set(years,month-1,
                                day,0,0);
                        wheelTimePicker1.sharePopup();

                    }
                    else {

                        if (MyApplication.rtnCarCalendar == null)
                            MyApplication.rtnCarCalendar = Calendar.getInstance();
                        MyApplication.rtnCarCalendar.set(years,month-1,
                                day,
                                MyApplication.getCarCalendar.get(Calendar.HOUR_OF_DAY),
                                MyApplication.getCarCalendar.get(Calendar.MINUTE));
                        CalendarHelper.validCalendar();
                        showPickDateText();
                        showRtnDateText();
                        showShortOrLongRent(startDate, endDate);
                    }
                }

            });
        }

    }

}
