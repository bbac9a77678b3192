/*
 * Runs one Baidu LocationClient, set for GPS and BD-09 coordinates, and forwards each fix to one
 * optional listener. Client callbacks are reposted to the main thread, and the listener is read
 * and called there. A client binds, gets the service through MsgBinder, sets a listener and calls
 * locYours to start or refresh positioning. onDestroy clears the listener, drops queued deliveries
 * and stops the client.
 */
package com.calrafen.weizuche.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calrafen.weizuche.tools.L;

/**
 * 定位服务: 包装百度 LocationClient 的绑定服务。界面绑定后把自己设为 LocListener 并调用
 * locYours(), 每次定位结果都在主线程交给监听者。服务销毁时停止定位。
 */
public class LocService extends Service {

	private static final Object TAG = "LocService";

	/**
	 * 定位结果的回调
	 */
	public interface LocListener {
		void onGetLocListener(BDLocation loc);
	}

	public class MsgBinder extends Binder {
		public LocService getService() {
			return LocService.this;
		}
	}

	private final MsgBinder binder = new MsgBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClient locationClient;
	private LocListener locListener;

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Positions are sent to the server in Baidu's BD-09 latitude/longitude.
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null fix is still passed on to the listener; only the log line needs a
						// value.
						if (location != null) {
							L.i(TAG, "定位结果: " + location.getLatitude() + "," + location.getLongitude() + " "
									+ location.getAddrStr());
						}
						if (locListener != null) {
							locListener.onGetLocListener(location);
						}
					}
				});
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * null 取消回调
	 */
	public void setLocListener(LocListener locListener) {
		this.locListener = locListener;
	}

	/**
	 * 定位当前位置: 未启动时启动定位, 已启动时请求一次新的定位
	 */
	public void locYours() {
		// The first call starts the client; later calls ask the running client for one more fix.
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	@Override
	public void onDestroy() {
		locListener = null;
		// Dropping queued posts keeps a fix that arrived just before destruction from being
		// delivered.
		handler.removeCallbacksAndMessages(null);
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		super.onDestroy();
	}
}
