package com.calrafen.weizuche.selfdrive;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	@Test
	public void explore() {
		AppHost host = new AppHost();
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		home.findViewById(R.id.rl_self_dirve).performClick();
		final MainActivity main = host.until(MainActivity.class, 10000);
		assertNotNull(main);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2, 10000);
		System.out.println("city " + ((TextView) main.findViewById(R.id.tv_city)).getText() + " loc " + MyApplication.location
				+ " count " + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()) + " toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("addr " + ((TextView) main.findViewById(R.id.actv_address)).getText());
	}
}
