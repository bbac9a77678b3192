package com.calrafen.weizuche.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
	@Test
	public void explore() {
		long t0 = System.currentTimeMillis();
		AppHost host = new AppHost();
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		System.out.println("home " + (System.currentTimeMillis() - t0));
		home.findViewById(R.id.rl_personal).performClick();
		LoginActivity login = host.until(LoginActivity.class, 5000);
		System.out.println("login " + login);
		login.findViewById(R.id.tv_title_right).performClick();
		RegisterActivity reg = host.until(RegisterActivity.class, 5000);
		System.out.println("reg " + reg);
		((EditText) reg.findViewById(R.id.et_register_phone)).setText("13900000099");
		reg.findViewById(R.id.tv_get_valid_code).performClick();
		host.run(1500);
		System.out.println("code " + AppHost.server().lastCode("13900000099") + " toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("total " + (System.currentTimeMillis() - t0));
	}
}
