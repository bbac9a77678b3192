package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.TestSteps.ok;
import static com.calrafen.weizuche.TestSteps.register;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.TestSteps.session;
import static com.calrafen.weizuche.TestSteps.uploadDocuments;

import android.app.Dialog;
import android.widget.ListView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.TestSteps;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.manager.MainSelect;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the hourly screens, as steps the tests share; and a user of the server made over HTTP. */
class Hourly {
	static final String PASSWORD = "pass1234";

	/** Fresh position, server time, city and filter (MyApplication is static across the tests of a JVM). */
	static void reset() {
		MyApplication.location = null;
		MyApplication.serverTime = null;
		MyApplication.setDefaultCurrentCity();
		MyApplication.ScreeningData.clearScreeningData();
		MainActivity.mainPage = MainSelect.SELF_DRIVE;
	}

	/** Launcher → home → 分时: the hourly list of the located city, with its cars loaded. */
	static MainActivity openList(AppHost host) {
		reset();
		return TestSteps.openList(host, R.id.rl_divide_time);
	}

	static void tapRow(ListView lv, int i) {
		int position = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, i), position, lv.getAdapter().getItemId(position));
	}

	/** In the time dialog in front: sets the pickers (by id, value pairs) and presses 确定. */
	static void pick(AppHost host, int... idsAndValues) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < idsAndValues.length; i += 2) {
			((NumberPicker) dialog.findViewById(idsAndValues[i])).setValue(idsAndValues[i + 1]);
		}
		dialog.findViewById(R.id.layout_yes).performClick();
		host.run(300);
	}

	// ---- a user of the server, with its own session ----
	final String phone;
	private final String session;

	/** Registers phone and uploads both documents (the server approves pictures that decode). */
	Hourly(String phone) throws Exception {
		this.phone = phone;
		session = session();
		register(session, phone, PASSWORD);
		uploadDocuments(session);
	}

	/** Books an hourly car for the period (makes an unavailable window of that car). */
	void book(String carId, String stationId, String from, String to) throws Exception {
		ok("/order/orderSubmit", session, "carId", carId, "pickStationId", stationId, "returnStationId", stationId,
				"payWay", "2", "itemIds", "", "orderSources", "3", "pickCarDate", from, "returnCarDate", to);
	}
}
