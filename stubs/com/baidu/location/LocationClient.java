package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the device's position), which no registry
 * serves. After start(), and on each requestLocation() while started, it hands one fix to every
 * registered listener on the main thread. The fix is read from the setting file
 * location.properties on the class path (stubs/location.properties): latitude, longitude, address.
 */
public class LocationClient {
	private static final String SETTING = "location.properties";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way, 1 when the client is not started (nothing is delivered). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped before the fix arrives delivers nothing.
				if (!started) {
					return;
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation readFix() {
		Properties p = new Properties();
		InputStream in = LocationClient.class.getClassLoader().getResourceAsStream(SETTING);
		if (in != null) {
			try {
				p.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				// An unreadable setting gives the fix of a device that finds no position.
			}
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		return new BDLocation(Double.parseDouble(p.getProperty("latitude", "0")),
				Double.parseDouble(p.getProperty("longitude", "0")), p.getProperty("address", ""), time);
	}
}
