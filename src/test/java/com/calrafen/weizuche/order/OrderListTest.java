/*
 * Checks the order tab's list: cb_order toggles between current and history orders, and a late
 * reply for one mode must not fill the list shown for the other. It also checks that OrderAdapter
 * does not carry one order's car picture over to a recycled row. rowText builds row 0 afresh from
 * the adapter each time it is called, so it reads the adapter's current data rather than a view
 * that may already be stale.
 */
package com.calrafen.weizuche.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.order.OrderDetailActivity;
import com.calrafen.weizuche.adapter.OrderAdapter;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.fragment.main.OrderManageFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	/** The order tab lists current orders, cb_order switches to history and back, and a row opens its detail. */
	@Test
	public void listsCurrentAndHistoryOrdersAndOpensDetail() throws Exception {
		Orders user = new Orders("13100000001");
		// One order stays open and the other is cancelled over HTTP, so each of the two modes
		// holds exactly one order, which makes getCount() == 1 a check on the mode.
		JsonObject open = user.submit(), cancelled = user.submit();
		user.call("/order/cancleOrder", "orderId", cancelled.get("orderId").getAsString());
		AppHost host = new AppHost();
		MainActivity main = user.openOrders(host);
		final ListView list = (ListView) main.findViewById(R.id.lv_order);
		assertTrue(host.until(() -> list.getCount() == 1, 5000));
		assertEquals("订单号:" + open.get("orderNumber").getAsString(), rowText(list, R.id.tv_car_name));
		assertEquals("待支付", rowText(list, R.id.tv_status));
		// A no-network toast here would mean the list request failed, and the count check above
		// could then pass on stale data.
		assertFalse(ShadowToast.showedToast(StrValues.ERR_NO_NET));

		CheckBox history = (CheckBox) main.findViewById(R.id.cb_order);
		// back to current orders while history is still loading: the late history reply does not show as current
		history.performClick();
		history.performClick();
		host.run(1000);
		assertEquals("待支付", rowText(list, R.id.tv_status));
		history.performClick();
		// Both the count and the cancelled order's number are needed: a count of one alone would
		// also match the open order.
		assertTrue(host.until(() -> list.getCount() == 1
				&& rowText(list, R.id.tv_car_name).endsWith(cancelled.get("orderNumber").getAsString()), 5000));
		assertEquals("已取消", rowText(list, R.id.tv_status));
		// Switching back reloads the current orders, and the 200 ms run lets that reply arrive
		// before the row is read.
		history.performClick();
		host.run(200);
		assertEquals("订单号:" + open.get("orderNumber").getAsString(), rowText(list, R.id.tv_car_name));

		// This is the open order's row, so the detail must show its number once it has loaded.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderDetailActivity detail = host.until(OrderDetailActivity.class, 5000);
		assertNotNull(detail);
		assertTrue(host.until(() -> ("订单号:" + open.get("orderNumber").getAsString())
				.equals(((TextView) detail.findViewById(R.id.tv_order_number)).getText().toString()), 5000));
	}

	/** A recycled row of an order without a car picture shows the default car, not the previous order's car. */
	@Test
	public void recycledRowWithoutPictureShowsDefaultCar() throws Exception {
		Orders user = new Orders("13100000002");
		AppHost host = new AppHost();
		MainActivity main = user.openOrders(host);
		// The adapter needs the fragment, which MainActivity holds under its ORDER_MANAGE tag.
		OrderManageFragment fragment = (OrderManageFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.ORDER_MANAGE);
		// withPicture is the bean the server returned for a real submit, so it carries the car
		// picture; without is an empty bean with no picture field.
		OrderBean withPicture = new Gson().fromJson(user.submit(), OrderBean.class), without = new OrderBean();
		List<OrderBean> rows = new ArrayList<OrderBean>();
		rows.add(withPicture);
		rows.add(without);
		// An adapter built here, and not attached to the list, lets the test pass its own
		// convertView.
		OrderAdapter adapter = new OrderAdapter(fragment, rows);
		ListView parent = (ListView) main.findViewById(R.id.lv_order);
		View row = adapter.getView(0, null, parent);
		final ImageView car = (ImageView) row.findViewById(R.id.iv_car);
		// Waits until the picture has replaced the default drawable, so the recycled view starts
		// out showing another order's car.
		assertTrue(host.until(() -> shadowOf(car.getDrawable()).getCreatedFromResId() != R.drawable.default_car_small, 10000));
		// Giving the filled row back as convertView for position 1 is the recycling case: the same
		// ImageView must be reset to default_car_small.
		adapter.getView(1, row, parent);
		assertEquals(R.drawable.default_car_small, shadowOf(car.getDrawable()).getCreatedFromResId());
	}

	static String rowText(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}
}
