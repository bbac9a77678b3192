/*
 * Builds the app's confirmation and picker dialogs on top of one host Activity. Each custom
 * builder puts a layout into a new Dialog stored in the shared dialog field, sets the button
 * labels, wires the yes/no areas to the caller's callbacks, shows the dialog and returns it. The
 * date builders seed NumberPicker wheels from the current time, about half an hour ahead in
 * five-minute steps. The station builder lets the user pick a return station from a list. On
 * confirm, it writes that station's name, address, coordinates and id into the host screen and a
 * DivideCarDetailActivity.
 */
package com.calrafen.weizuche.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.adapter.ReturnCarStationAdapter;
import com.calrafen.weizuche.model.DivideTimeCarStationsModel;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

public class DialogUtil {
	private Activity activity;
	/**
	 * Holds the most recently built custom dialog; the button listeners dismiss whatever this
	 * field refers to when they run.
	 */
	private Dialog dialog;
	/**
	 * Values from the last tapped station in the return-station list; these four fields keep their
	 * values across dialogs built by the same instance.
	 */
	private String return_loc = "";
	private String return_location = "";
	private DivideCarDetailActivity dcdActivity;//为了直接就能设置activity中的经纬度，传递一个activity的实例进来。
	private double returnLatitude =0;
	private double returnLongitude =0;
	protected static final Object TAG = "DialogUtil";
	
	
	
	public DialogUtil(Activity activity) {
		this.activity = activity;

	}

	/**
	 * Shows a standard two-button alert that can't be cancelled with Back or an outside tap, so
	 * the user must choose a button. Each button dismisses the alert before running its callback.
	 */
	public void alertDialogShow(final ClickYes clickYes,
			final ClickNo clickNo,String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(content);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						clickYes.onClickYes();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clickNo.onClickNo();
			}
		});

		builder.create().show();
	}
	
	//取卡时间  精确到分  只有多个分钟 
	public Dialog customTwoButtonDialogGetCar(String title,
			String yes_str, String no_str,int getCarMinute,
			final ClickYes clickYes, final ClickNo clickNo) {
		// Builds a dialog with a single minute wheel; each button runs its callback first and then
		// dismisses the dialog.
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(R.layout.dialogcustom_2button_getcar);

		TextView tv_yes = (TextView) dialog.findViewById(R.id.textView1);
		TextView tv_no = (TextView) dialog.findViewById(R.id.textView3);

		RelativeLayout layout_yes = (RelativeLayout) dialog
				.findViewById(R.id.layout_yes);
		RelativeLayout layout_no = (RelativeLayout) dialog
				.findViewById(R.id.layout_no);
		Time time = new Time();
		time.setToNow();
		NumberPicker np_minitue = (NumberPicker) dialog
				.findViewById(R.id.np_minitue);
			np_minitue.setMaxValue(12 - 1);
			np_minitue.setMinValue(0);
			// Picks the slot about half an hour ahead. The index is (minute / 5 + 6) mod 12, and
			// index i shows (i + 1) × 5. For minute 17, 3 + 6 = 9, shown as "50"; for minute 40, 8
			// + 6 = 14 wraps to 2, shown as "15".
			int minitue = (time.minute / 5+6) % 12;
			np_minitue.setValue(minitue);
			// A sum of 12 or more means the wrap crossed into the next hour; here that is only
			// logged.
			if(time.minute / 5+6 >=12){
				Log.e("minute", ""+time.minute);
			}
			
			np_minitue.setDisplayedValues(new String[] { "05", "10", "15",
					"20", "25", "30", "35", "40", "45", "50", "55", "60" });
			
		np_minitue.setFocusable(false);
		np_minitue.setFocusableInTouchMode(false);

		tv_yes.setText(yes_str);
		tv_no.setText(no_str);

		layout_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickYes.onClickYes();
				dialog.dismiss();
			}
		});

		layout_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNo.onClickNo();
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * Builds a day/hour/minute picker limited to today or tomorrow and to the current or next
	 * hour. With isReturn, the minute wheel holds one fixed entry showing getCarMinute; otherwise
	 * it offers twelve five-minute slots seeded half an hour ahead.
	 */
	public Dialog customTwoButtonDialogDateSelectByDivide(String title,
			String yes_str, String no_str,boolean isReturn,int getCarMinute,
			final ClickYes clickYes, final ClickNo clickNo) {
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(R.layout.dialogcustom_2button_date_by_divide);

		TextView tv_yes = (TextView) dialog.findViewById(R.id.textView1);
		TextView tv_no = (TextView) dialog.findViewById(R.id.textView3);

		RelativeLayout layout_yes = (RelativeLayout) dialog
				.findViewById(R.id.layout_yes);
		RelativeLayout layout_no = (RelativeLayout) dialog
				.findViewById(R.id.layout_no);
		Time time = new Time();
		time.setToNow();
		int day = 0;
		int hour = 0;

		NumberPicker np_minitue = (NumberPicker) dialog
				.findViewById(R.id.np_minitue);
		if(isReturn){
			// With min and max both 1, the wheel holds a single entry, the one label set below.
			np_minitue.setMaxValue(2 - 1);
			np_minitue.setMinValue(1);
			String minute_value;
			// Zero gets a two-digit label; other minutes are shown as passed, so 35 becomes "35分".
			if(getCarMinute == 0){
				minute_value = "00分";
			}else{
				minute_value = getCarMinute+"分";
			}
			// getCarMinute / 5 + 6 reaches 12 exactly when getCarMinute is 30 or more; for 35 it
			// gives 7 + 6 = 13, so the hour moves one ahead.
			if(getCarMinute/5+6 >=12){//还车时，分钟达到30后小时加1
				hour++;
			}
			Log.e("getCarMinute", getCarMinute+"");
			np_minitue.setDisplayedValues(new String[] { minute_value });
		}else{
			np_minitue.setMaxValue(12 - 1);
			np_minitue.setMinValue(0);
			// Index i shows i × 5 minutes, so this lands on now plus 30 minutes, rounded down to
			// five. Minute 17 gives index 9, "45分"; minute 40 gives 14 mod 12 = 2, "10分", and the
			// hour is bumped.
			int minitue = (time.minute / 5+6) % 12;
			np_minitue.setValue(minitue);
			if(time.minute / 5+6 >=12){//取车时，分钟达到30后小时加1
				hour++;
			}
			Log.e("minute", ""+time.minute);
			np_minitue.setDisplayedValues(new String[] { "00分", "05分", "10分", "15分",
					"20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分" });
		}
		np_minitue.setFocusable(false);
		np_minitue.setFocusableInTouchMode(false);
		

		NumberPicker np_hour = (NumberPicker) dialog.findViewById(R.id.np_hour);
		// The hour wheel spans only the current hour and the next; its value is the current hour
		// plus the bump from the minute step.
		np_hour.setMaxValue(time.hour + 1);
		np_hour.setMinValue(time.hour);
		hour += time.hour;
		np_hour.setValue(hour);//设置初始值
		Log.e("hour", ""+time.hour);
		if (hour >= 24) {
			day++;
			hour%=24;
		}
		np_hour.setFocusable(false);
		np_hour.setFocusableInTouchMode(false);

		// Labels follow the wheel's two values, zero-padded below 10; at 9 o'clock they read "09时"
		// and "10时".
		String[] hourLabels = new String[2];
		for (int i = 0; i < hourLabels.length; i++) {
			hourLabels[i] = (time.hour + i < 10 ? "0" + (time.hour + i)
					: (time.hour + i))
					+ "时";
		}
		np_hour.setDisplayedValues(hourLabels);

		String[] dayLabels = { "今天", "明天"};

		NumberPicker np_weekday = (NumberPicker) dialog
				.findViewById(R.id.np_weekday);
		np_weekday.setMaxValue(2 - 1);
		np_weekday.setMinValue(0);
		// The day wheel always opens on today, index 0, whatever the hour step produced.
		day = 0;
		np_weekday.setValue(day);
		np_weekday.setFocusable(false);
		np_weekday.setFocusableInTouchMode(false);
		np_weekday.setDisplayedValues(dayLabels);

		tv_yes.setText(yes_str);
		tv_no.setText(no_str);

		layout_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickYes.onClickYes();
				dialog.dismiss();
			}
		});

		layout_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNo.onClickNo();
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * Follows the same steps as the divide variant, but the hour wheel covers the whole day and
	 * the day wheel covers a week.
	 */
	public Dialog customTwoButtonDialogDateSelect(String title,
			String yes_str, String no_str,boolean isReturn,int getCarMinute,
			final ClickYes clickYes, final ClickNo clickNo) {
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(R.layout.dialogcustom_2button_date);

		TextView tv_yes = (TextView) dialog.findViewById(R.id.textView1);
		TextView tv_no = (TextView) dialog.findViewById(R.id.textView3);

		RelativeLayout layout_yes = (RelativeLayout) dialog
				.findViewById(R.id.layout_yes);
		RelativeLayout layout_no = (RelativeLayout) dialog
				.findViewById(R.id.layout_no);
		Time time = new Time();
		time.setToNow();
		int day = 0;
		int hour = 0;

		NumberPicker np_minitue = (NumberPicker) dialog
				.findViewById(R.id.np_minitue);
		if(isReturn){
			np_minitue.setMaxValue(2 - 1);
			np_minitue.setMinValue(1);
			String minute_value;
			if(getCarMinute == 0){
				minute_value = "00分";
			}else{
				minute_value = getCarMinute+"分";
			}
			if(getCarMinute/5+6 >=12){//还车时，分钟达到30后小时加1
				hour++;
			}
			Log.e("getCarMinute", getCarMinute+"");
			np_minitue.setDisplayedValues(new String[] { minute_value });
		}else{
			np_minitue.setMaxValue(12 - 1);
			np_minitue.setMinValue(0);
			int minitue = (time.minute / 5+6) % 12;
			np_minitue.setValue(minitue);
			if(time.minute / 5+6 >=12){//取车时，分钟达到30后小时加1
				hour++;
			}
			Log.e("minute", ""+time.minute);
			np_minitue.setDisplayedValues(new String[] { "00分", "05分", "10分", "15分",
					"20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分" });
		}
		
		np_minitue.setFocusable(false);
		np_minitue.setFocusableInTouchMode(false);
		

		NumberPicker np_hour = (NumberPicker) dialog.findViewById(R.id.np_hour);
		// Hour values run from 0 to 23, so each value is also its own label index.
		np_hour.setMaxValue(24 - 1);
		np_hour.setMinValue(0);
		hour += time.hour;
		np_hour.setValue(hour);//设置初始值
		Log.e("hour", ""+time.hour);
		if (hour >= 24) {
			day++;
			hour%=24;
		}
		np_hour.setFocusable(false);
		np_hour.setFocusableInTouchMode(false);

		String[] hourLabels = new String[24];
		for (int i = 0; i < hourLabels.length; i++) {
			hourLabels[i] = (i < 10 ? "0" + i : i) + "时";
		}
		np_hour.setDisplayedValues(hourLabels);

		// Days two to six are labelled by month and day. 86400000 is one day in milliseconds; the
		// largest product, 86400000 × 6 = 518400000, still fits in an int before it is added to
		// the long time.
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
		String[] dayLabels = { "今天", "明天", df.format(d.getTime() + 86400000 * 2),
				df.format(d.getTime() + 86400000 * 3),
				df.format(d.getTime() + 86400000 * 4),
				df.format(d.getTime() + 86400000 * 5),
				df.format(d.getTime() + 86400000 * 6)

		};

		NumberPicker np_weekday = (NumberPicker) dialog
				.findViewById(R.id.np_weekday);
		np_weekday.setMaxValue(7 - 1);
		np_weekday.setMinValue(0);
		day = 0;
		np_weekday.setValue(day);
		np_weekday.setFocusable(false);
		np_weekday.setFocusableInTouchMode(false);
		np_weekday.setDisplayedValues(dayLabels);

		tv_yes.setText(yes_str);
		tv_no.setText(no_str);

		layout_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickYes.onClickYes();
				dialog.dismiss();
			}
		});

		layout_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNo.onClickNo();
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * Shows the stations in a list. Tapping one highlights it and records its details, and Confirm
	 * copies them to the host screen. This dialog doesn't call clickYes or clickNo.
	 */
	public Dialog twoButtonDialogReturnCarStation(final DivideCarDetailActivity detailActivity, String title,
			 String yes_str, String no_str,final ArrayList<DivideTimeCarStationsModel> stationsModel,
			final ClickYes clickYes, final ClickNo clickNo) {
		final ReturnCarStationAdapter mAdapter = new ReturnCarStationAdapter(activity, stationsModel);
		
		dialog = new Dialog(activity ,R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_2button_return_car_address);
		dcdActivity  = detailActivity;
		// These labels are looked up in the host activity's layout, not in the dialog, so Confirm
		// updates the screen underneath.
		final TextView return_car_loc = (TextView) activity.findViewById(R.id.return_car_loc);
		final TextView return_car_location = (TextView) activity.findViewById(R.id.return_car_location);
		
		TextView tv_yes = (TextView) dialog.findViewById(R.id.textView1);
		TextView tv_no = (TextView) dialog.findViewById(R.id.textView3);
		tv_yes.setText(yes_str);
		tv_no.setText(no_str);

		ListView lv_return_car_station = (ListView) dialog
				.findViewById(R.id.lv_return_car_station);
		lv_return_car_station.setAdapter(mAdapter);

		RelativeLayout layout_yes = (RelativeLayout) dialog
				.findViewById(R.id.layout_yes);
		RelativeLayout layout_no = (RelativeLayout) dialog
				.findViewById(R.id.layout_no);

		//ListView的子项点击事件
		lv_return_car_station.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The adapter keeps the highlighted index; invalidating the data redraws the rows
				// so the highlight moves.
				mAdapter.setSelectItem(position);
	            mAdapter.notifyDataSetInvalidated();
	            
	            // Storing the tapped station's values here lets Confirm apply them without reading
	            // the list row again.
	            return_location = stationsModel.get(position).getStationName();
	            return_loc = stationsModel.get(position).getAddress();
	            returnLatitude = stationsModel.get(position).getLatitude();
	            returnLongitude = stationsModel.get(position).getLongitude();
			}
		});
		// 确认
		layout_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selection is applied only when the adapter reports a non-negative index;
				// otherwise Confirm just closes.
				int index = mAdapter.getSelectItem();
				if(index >=0){
					// A blank name or address leaves the existing label text unchanged.
					if(!S.isEmpty(return_location)){
						return_car_location.setText(return_location);
					}
					if(!S.isEmpty(return_loc)){
						return_car_loc.setText(return_loc);
					}
					// The coordinates come from the last tap, while the station id is read from
					// the list at the adapter's index; the same item click sets both.
					dcdActivity.returnLatitude  = returnLatitude;
					dcdActivity.returnLongitude = returnLongitude;
					DivideTimeCarStationsModel model = stationsModel.get(index);
					dcdActivity.rtnStationId  = model.stationId;
					L.i(TAG,"选择的还车网点id是 ："+ dcdActivity.rtnStationId);
				}
				dialog.dismiss();
			}
		});
		//取消
		layout_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without changing any field.
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	public interface ClickNo {
		public void onClickNo();
	}

	public interface ClickYes {
		public void onClickYes();
	}
}
