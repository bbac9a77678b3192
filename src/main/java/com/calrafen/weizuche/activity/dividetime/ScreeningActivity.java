/*
 * Lets the user pick filters for time-share rentals and keeps them in the shared static
 * MyApplication.ScreeningData: a body type from radio buttons, a brand and series chosen in
 * BrandOrSeriesFilterActivity, and a price range on a two-thumb bar of eight steps. On start,
 * backShowFilterData copies that shared state back into the widgets, and the title bar's reset
 * clears it and runs the same copy again. The brand and series pickers report back through
 * onActivityResult. The confirm button turns the widget state into the divide* strings and reopens
 * MainActivity's class with the divide-time page selected.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calrafen.weizuche.CarType;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.selfdrive.BrandOrSeriesFilterActivity;
import com.calrafen.weizuche.bean.Brand;
import com.calrafen.weizuche.bean.Series;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.view.DialogUtil;
import com.calrafen.weizuche.view.SeekBarPressure;

/**
 * 分时租赁筛选页
 */
@SuppressLint("Recycle")
public class ScreeningActivity extends BaseActivity {

	/**
	 * 车型选择按钮:不限、轿车、MPV、越野车
	 */
	private RadioButton rd_btn_all, rd_btn_car, rd_btn_mpv, rd_btn_jeep;
	/**
	 * 车型编号:1 轿车、2 MPV、3 越野车，不限时为空
	 */
	private String carType = "";
	/**
	 * Tapping a row opens its picker; the text views show the chosen name, or the "any brand" /
	 * "any series" text when nothing is chosen.
	 */
	private RelativeLayout rl_brand, rl_series;
	private TextView car_brand, car_series;
	/**
	 * 价格范围条
	 */
	private SeekBarPressure seek;
	protected DialogUtil dialogUtil;

	/**
	 * 确定按钮
	 */
	private TextView sure_btn;

	/**
	 * Filled from price at the thumb indices only when confirm is pressed.
	 */
	private String min_price = "";
	private String max_price = "";
	private int min_index;// 最低价格档位
	private int max_index;// 最高价格档位
	/**
	 * Each index matches a seek bar step, and the last entry means no upper limit. On confirm,
	 * index 0 and the last index both become an empty string, so neither end sends a bound.
	 */
	private String[] price = { "0", "20", "40", "60", "80", "100", "120",
			"不限" };

	/**
	 * Read once when the activity is built and used only for its class, as the target of the
	 * confirm Intent.
	 */
	MainActivity mainActivity = MyApplication.getmMainActivity();

	@Override
	protected int initContentView() {
		return R.layout.activity_screening;
	}

	@Override
	public void initWidget() {
		initTitle();
		initView();
	}

	@Override
	public void widgetClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.rl_brand:
			bundle.putBoolean("isBrand", true);
			// Request code 1 pairs with the resultCode 1 check in onActivityResult; request 2
			// pairs with result 2 in the same way.
			startActivityForResult(BrandOrSeriesFilterActivity.class, bundle, 1);
			break;
		case R.id.rl_series:
			// The series list depends on a brand, so its brandId is passed along, and without a
			// brand the picker is not opened.
			if (MyApplication.ScreeningData.brand == null) {
				T.showShort(this, "请先选择品牌");
				return;
			}
			bundle.putBoolean("isBrand", false);
			bundle.putString("brandId",
					MyApplication.ScreeningData.brand.brandId);
			startActivityForResult(BrandOrSeriesFilterActivity.class, bundle, 2);
			break;
		case R.id.sure_btn:
			Intent intent = new Intent(this, mainActivity.getClass());
			// 判断是否选择车型：不限、轿车、MPV、越野车
			if (rd_btn_car.isChecked()) {
				carType = "1";
				MyApplication.ScreeningData.carType = CarType.CAR;
			} else if (rd_btn_mpv.isChecked()) {
				carType = "2";
				MyApplication.ScreeningData.carType = CarType.MVP;
			} else if (rd_btn_jeep.isChecked()) {
				carType = "3";
				MyApplication.ScreeningData.carType = CarType.JEEP;
			} else {
				MyApplication.ScreeningData.carType = CarType.ALL;
				carType = "";
			}

			// Example: thumbs at steps 1 and 7 give min_price "20" and max_price "不限". Below, the
			// minimum is kept as "20" and the maximum becomes "" because 7 is the last index.
			min_price = price[min_index];
			max_price = price[max_index];

			L.e("max_price", "" + max_price);
			L.e("min_price", "" + min_price);

			// 不限时为空,不再按车型筛选
			MyApplication.ScreeningData.divideCarType = carType;

			// Step 0 is a price of 0, so it is sent as no lower bound.
			if (min_index != 0) {
				MyApplication.ScreeningData.divideMixPrice = min_price;
			} else {
				MyApplication.ScreeningData.divideMixPrice = "";
			}
			if (max_index != (price.length - 1)) {
				MyApplication.ScreeningData.divideMaxPrice = max_price;
			} else {
				MyApplication.ScreeningData.divideMaxPrice = "";
			}
			// IDs are written here on confirm, whatever onActivityResult stored in divideBrand and
			// divideSeries.
			if (MyApplication.ScreeningData.brand == null) {
				MyApplication.ScreeningData.divideBrand = "";
			} else {
				MyApplication.ScreeningData.divideBrand = MyApplication.ScreeningData.brand.brandId;
			}
			if (MyApplication.ScreeningData.series == null) {
				MyApplication.ScreeningData.divideSeries = "";
			} else {
				MyApplication.ScreeningData.divideSeries = MyApplication.ScreeningData.series.seriesId;
			}

			// The static page selector is set before the launch so MainActivity opens on the
			// divide-time page.
			MainActivity.mainPage = MainSelect.DIVIDE_TIME;
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns its choice as JSON under "brand" inside a Bundle extra named
		// "bundle", and GsonUtils turns it back into a Brand. A null result leaves the labels and
		// stored data unchanged.
		if (requestCode == 1 && resultCode == 1) {
			String brandStr = data.getBundleExtra("bundle").getString("brand");
			MyApplication.ScreeningData.brand = GsonUtils.parse2Bean(brandStr,
					Brand.class);
			if (MyApplication.ScreeningData.brand != null) {
				car_brand.setText(MyApplication.ScreeningData.brand.brandName);
				MyApplication.ScreeningData.divideBrand = MyApplication.ScreeningData.brand.brandName;
				// 换了品牌,原来的车系不再属于它
				car_series.setText("不限车系");
				MyApplication.ScreeningData.series = null;
				MyApplication.ScreeningData.divideSeries = "";
			}
		}
		// Same pattern for the series picker, with request and result code 2 and the JSON under
		// "series".
		if (requestCode == 2 && resultCode == 2) {
			String seriesStr = data.getBundleExtra("bundle").getString("series");
			MyApplication.ScreeningData.series = GsonUtils.parse2Bean(
					seriesStr, Series.class);
			if (MyApplication.ScreeningData.series != null) {
				car_series.setText(MyApplication.ScreeningData.series.seriesName);
				MyApplication.ScreeningData.divideSeries = MyApplication.ScreeningData.series.seriesName;
			}
		}
	}

	private void initTitle() {
		// The first callback closes the screen; the second clears every filter.
		TitleManager.getInstance(this)
				.showFilter(new TitleCallback() {

					@Override
					public void handler(View view) {
						finish();
					}
				}, new TitleCallback() {

					@Override
					public void handler(View view) {
						reset();
					}
				});
	}

	/**
	 * backShowFilterData runs after every view it touches has been found, and after setMoney so
	 * the bar already has its labels when the thumbs are placed.
	 */
	private void initView() {
		// 品牌
		rl_brand = (RelativeLayout) f(R.id.rl_brand);
		rl_series = (RelativeLayout) f(R.id.rl_series);
		car_brand = (TextView) f(R.id.car_brand);
		car_series = (TextView) f(R.id.car_series);
		rd_btn_all = (RadioButton) f(R.id.rd_btn_all);
		rd_btn_car = (RadioButton) f(R.id.rd_btn_car);
		rd_btn_mpv = (RadioButton) f(R.id.rd_btn_mpv);
		rd_btn_jeep = (RadioButton) f(R.id.rd_btn_jeep);

		seek = (SeekBarPressure) f(R.id.seek);
		// Labels line up index for index with the price array; only the first carries the currency
		// sign.
		String[] money = { "￥0", "20", "40", "60", "80", "100", "120", "不限" };

		seek.setMoney(money);
		backShowFilterData();

		sure_btn = (TextView) f(R.id.sure_btn);

		dialogUtil = new DialogUtil(this);

		rl_brand.setOnClickListener(this);
		rl_series.setOnClickListener(this);
		sure_btn.setOnClickListener(this);

		seek.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBarPressure seekBar,
					double progressLow, double progressHigh, int mprogressLow,
					int mprogressHigh, double max, double min) {
				// Thumb positions are only stored here; they are turned into prices when confirm
				// is pressed.
				min_index = mprogressLow;
				max_index = mprogressHigh;

			}

		});

	}

	private void reset() {
		// Clears the shared data first, so the read-back that follows shows the defaults.
		// invalidate redraws the bar with the new thumb positions.
		MyApplication.ScreeningData.clearScreeningData();
		backShowFilterData();
		seek.invalidate();
	}

	/**
	 * 回显筛选数据
	 */
	private void backShowFilterData() {
		// 车品牌
		if (MyApplication.ScreeningData.brand != null) {
			car_brand.setText(MyApplication.ScreeningData.brand.brandName);
			MyApplication.ScreeningData.divideBrand = MyApplication.ScreeningData.brand.brandId;
		} else {
			car_brand.setText("不限品牌");
			MyApplication.ScreeningData.divideBrand = "";
		}
		// 车系
		if (MyApplication.ScreeningData.series != null) {
			car_series.setText(MyApplication.ScreeningData.series.seriesName);
			MyApplication.ScreeningData.divideSeries = MyApplication.ScreeningData.series.seriesId;
		} else {
			car_series.setText("不限车系");
			MyApplication.ScreeningData.divideSeries = "";
		}
		// 回显车型
		if (S.isEmpty(MyApplication.ScreeningData.divideCarType))
			MyApplication.ScreeningData.divideCarType = "0";

		// An empty car type is written back as "0", which selects the "any" radio button. Values
		// outside 0–3 leave the radio group as it was.
		switch (Integer.valueOf(MyApplication.ScreeningData.divideCarType)) {
		case 0:
			rd_btn_all.setChecked(true);
			break;
		case 1:
			rd_btn_car.setChecked(true);
			break;
		case 2:
			rd_btn_mpv.setChecked(true);
			break;
		case 3:
			rd_btn_jeep.setChecked(true);
			break;
		default:
			break;
		}
		// 回显价格范围
		showBackSeekBar();
	}

	/**
	 * Reverses the price array so the stored strings put the thumbs back. Example: divideMixPrice
	 * "" or "0" gives step 0, and "60" gives step 3. An empty divideMaxPrice falls through to 7,
	 * the no-limit step, and so does any value not listed.
	 */
	private void showBackSeekBar() {
		int min;
		int max;
		if ("".equals(MyApplication.ScreeningData.divideMixPrice)
				|| "0".equals(MyApplication.ScreeningData.divideMixPrice))
			min = 0;
		else if ("20".equals(MyApplication.ScreeningData.divideMixPrice)) {
			min = 1;
		} else if ("40".equals(MyApplication.ScreeningData.divideMixPrice)) {
			min = 2;
		} else if ("60".equals(MyApplication.ScreeningData.divideMixPrice)) {
			min = 3;
		} else if ("80".equals(MyApplication.ScreeningData.divideMixPrice)) {
			min = 4;
		} else if ("100".equals(MyApplication.ScreeningData.divideMixPrice)) {
			min = 5;
		} else if ("120".equals(MyApplication.ScreeningData.divideMixPrice)) {
			min = 6;
		} else
			min = 7;

		if ("0".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 0;
		} else if ("20".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 1;
		} else if ("40".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 2;
		} else if ("60".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 3;
		} else if ("80".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 4;
		} else if ("100".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 5;
		} else if ("120".equals(MyApplication.ScreeningData.divideMaxPrice)) {
			max = 6;
		} else
			max = 7;
		// Keeping the indices in step means pressing confirm without moving a thumb sends the same
		// range again.
		min_index = min;
		max_index = max;

		seek.setProgressLowInt(min_index);
		seek.setProgressHighInt(max_index);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("loc :" + location.getAddrStr());
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
			}
		}
	}

}
