/*
 * Books car c7 from end to end. Before the app starts, a server user is registered with its
 * documents. The test then taps c7's row, sets both times through picker dialogs and checks the
 * total against the checked optional items. It runs the return-station dialog through confirm,
 * cancel and choose, then submits from the confirmation screen, logs in there and pays. Finally it
 * compares the amounts and station that PayActivity receives with the sum built from the price
 * rows.
 */
package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.text;
import static com.calrafen.weizuche.dividetime.Hourly.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.activity.dividetime.DivideTimeCarMapActivity;
import com.calrafen.weizuche.activity.dividetime.OrderConfirmationActivity;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.model.DivideTimeCarListModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** A car's detail, pick-up and return times, optional items, the return station, the order and payment. */
@RunWith(RobolectricTestRunner.class)
public class DetailOrderTest {

	@Test
	public void booksACarWithOptionalItemsAndAnotherReturnStation() throws Exception {
		// The registered user is only used later, at the login the confirmation screen asks for.
		Hourly user = new Hourly("13300000001");
		AppHost host = new AppHost();
		MainActivity main = openList(host);
		ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		for (int i = 0; i < carCount(lv); i++) {
			// Adapter positions include the list's header views, so the data index i is shifted by
			// the header count before getItem.
			if ("c7".equals(((DivideTimeCarListModel) lv.getAdapter().getItem(i + lv.getHeaderViewsCount())).getCarId())) {
				tapRow(lv, i);
			}
		}
		final DivideCarDetailActivity detail = host.until(DivideCarDetailActivity.class, 10000);
		// Waits for both the server time and the bound plate, so the detail has finished loading
		// before the time dialogs are used.
		assertTrue(host.until(() -> MyApplication.serverTime != null && "京B00001".equals(text(detail, R.id.license_plate)), 10000));
		assertEquals("中关村站", text(detail, R.id.return_car_location));

		// pick-up in 10 minutes, return tomorrow at 12: the price rows come
		detail.findViewById(R.id.rl_get_car).performClick();
		pick(host, R.id.np_minitue, 1);
		assertFalse(text(detail, R.id.tv_time_get_car).isEmpty());
		detail.findViewById(R.id.rl_return_car).performClick();
		pick(host, R.id.np_weekday, 1, R.id.np_hour, 12);
		final ListView prices = (ListView) detail.findViewById(R.id.lv_price);
		// Three rows appear only once both times are set: rent, insurance and seat, in that order.
		assertTrue(host.until(() -> prices.getAdapter().getCount() == 3, 10000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_price_detail).getVisibility());
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = prices.getAdapter().getView(i, null, prices);
		}
		// Each amount is its text with 元 stripped; for example, "30元" becomes 30.
		BigDecimal rent = amount(rows[0]), insurance = amount(rows[1]), seat = amount(rows[2]);

		// the total is the rent plus the checked optional items, also after the rows are bound again
		((CheckBox) rows[1].findViewById(R.id.cb_item)).performClick();
		((CheckBox) rows[2].findViewById(R.id.cb_item)).performClick();
		// BigDecimal.equals also compares scale, so "90.00" would not equal 90. The total must be
		// written with the same decimals as the rows.
		assertEquals(rent.add(insurance).add(seat), total(detail));
		((CheckBox) rows[1].findViewById(R.id.cb_item)).performClick();
		assertEquals(rent.add(seat), total(detail));
		((CheckBox) rows[1].findViewById(R.id.cb_item)).performClick();
		// Rows are bound again into their own views, as on scrolling; the checked items must stay
		// counted in the total.
		for (int i = 0; i < 3; i++) {
			prices.getAdapter().getView(i, rows[i], prices);
		}
		BigDecimal sum = rent.add(insurance).add(seat);
		assertEquals(sum, total(detail));

		// the return-station dialog closed without a choice keeps the pick-up station's position
		stationDialog(host, detail).findViewById(R.id.layout_yes).performClick();
		// Opening the return-station map shows where the return station now lies.
		detail.findViewById(R.id.rl_returncar_loc).performClick();
		DivideTimeCarMapActivity map = host.until(DivideTimeCarMapActivity.class, 10000);
		// 39.984 is the latitude of the pick-up station, 中关村站, because no return station was
		// chosen.
		assertEquals(39.984, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
		map.findViewById(R.id.tv_title_left).performClick();
		// assertSame shows that going back resumes the same detail instance rather than a new one.
		assertSame(detail, host.until(DivideCarDetailActivity.class, 10000));
		// then 西二旗站 is chosen
		Dialog dialog = stationDialog(host, detail);
		ListView stations = (ListView) dialog.findViewById(R.id.lv_return_car_station);
		assertEquals(3, stations.getAdapter().getCount());
		// Row 0 of the three stations is 西二旗站.
		stations.performItemClick(stations.getAdapter().getView(0, null, stations), 0, 0);
		dialog.findViewById(R.id.layout_yes).performClick();
		assertEquals("西二旗站", text(detail, R.id.return_car_location));
		assertEquals("北京市海淀区西二旗大街1号", text(detail, R.id.return_car_loc));
		// a row tapped and then cancelled: a later 确定 with no row keeps 西二旗站, on the label and in the order
		dialog = stationDialog(host, detail);
		stations = (ListView) dialog.findViewById(R.id.lv_return_car_station);
		// Row 2 is only tapped; the cancel that follows must drop it, so the next 确定 without a row
		// keeps 西二旗站.
		stations.performItemClick(stations.getAdapter().getView(2, null, stations), 2, 2);
		dialog.findViewById(R.id.layout_no).performClick();
		stationDialog(host, detail).findViewById(R.id.layout_yes).performClick();
		assertEquals("西二旗站", text(detail, R.id.return_car_location));

		// the order: log in from the confirmation, submit, pay what the server charges for the same items
		detail.findViewById(R.id.btn_sure_order).performClick();
		OrderConfirmationActivity confirm = host.until(OrderConfirmationActivity.class, 10000);
		// s1 is the id the order carries for 西二旗站.
		assertEquals("s1", confirm.getIntent().getStringExtra("returnStationId"));
		// toPlainString writes the sum without an exponent and with its own scale, matching the
		// screen's text.
		assertEquals(sum.toPlainString() + "元", text(confirm, R.id.tv_order_total));
		confirm.findViewById(R.id.btn_pay).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = host.until(LoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.et_login_phone)).setText(user.phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// After logging in, the app returns to the same confirmation instance, so its order and
		// total are still there.
		assertSame(confirm, host.until(OrderConfirmationActivity.class, 10000));
		confirm.findViewById(R.id.btn_pay).performClick();
		PayActivity pay = host.until(PayActivity.class, 10000);
		assertNotNull(pay);
		// The detail screen is finishing by the time payment opens.
		assertTrue(detail.isFinishing());
		JsonObject order = JsonParser.parseString(pay.getIntent().getStringExtra("order")).getAsJsonObject();
		// The order's stationName is the pick-up station, while the return station (s1) differs.
		assertEquals("中关村站", order.get("stationName").getAsString());
		// The deposit and the order amount from the server both equal the sum built from the three
		// price rows.
		assertEquals(sum, new BigDecimal(pay.getIntent().getStringExtra("dingjin")));
		assertEquals(sum, new BigDecimal(order.get("orderAmount").getAsString()));
	}

	/** Taps the return station; the dialog of the stations the car may be returned to. */
	private static Dialog stationDialog(AppHost host, DivideCarDetailActivity detail) {
		detail.findViewById(R.id.return_car_location).performClick();
		// Waits for a dialog that holds the station list, so an earlier time dialog is not taken
		// for it.
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_return_car_station) != null, 10000));
		return ShadowDialog.getLatestDialog();
	}

	private static BigDecimal amount(View row) {
		// Strips the 元 suffix from a price row's amount before parsing.
		return new BigDecimal(((TextView) row.findViewById(R.id.tv_item_amount)).getText().toString().replace("元", ""));
	}

	private static BigDecimal total(DivideCarDetailActivity detail) {
		// Parses the detail's total the same way as a row amount, so both compare at the same
		// scale.
		return new BigDecimal(text(detail, R.id.tv_amount).replace("元", ""));
	}
}
