package com.calrafen.weizuche.core;

import static org.junit.Assert.assertNotNull;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Launcher → WelcomeActivity → session, device info and version check with the server → HomeActivity. */
	@Test
	public void startReachesHome() {
		AppHost host = new AppHost();
		host.launch();
		assertNotNull(host.until(HomeActivity.class, 20000));
	}
}
