/*
 * A background service retries cancelling orders listed in the static cancelOrders map, which maps
 * an order id to a time in milliseconds. From onCreate, message 0 repeats every SLEEP_TIME: it
 * logs the map, sends a cancel request for each entry older than DEADLINE and schedules itself
 * again. Each response arrives as message 1, and a valid JSON reply removes that order from the
 * map. When a poll finds the map empty, the service stops itself, and onDestroy drops the pending
 * message 0.
 */
package com.calrafen.weizuche.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 订单15分钟未成功取消，需要重试
 */
public class OrderCancelService extends Service {
	/**
	 * 3000 * 60 * 5 = 900,000 ms, which is 15 minutes.
	 */
	public static final long DEADLINE           = 3000 * 60 * 5L;
	/**
	 * Poll interval of 20 seconds.
	 */
	public static final long SLEEP_TIME = 20000L;

	//key:orderId   value:cancelTime
	public static Map<String, Long> cancelOrders = new ConcurrentHashMap<>();
	protected static final Object TAG = "OrderCancelService";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		L.i(TAG, "onCreate 启动服务 OrderCancelService");
		// The first poll runs SLEEP_TIME after creation, not right away.
		handler.sendEmptyMessageDelayed(0, SLEEP_TIME);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		L.i(TAG, "--- onStart -- ");
		super.onStart(intent, startId);
	}
	
	private void try2CancelOrders() {
		if(cancelOrders != null && cancelOrders.size() > 0) {
			L.i(TAG, "遍历集合，如果超过时间，尝试连接网络，取消订单");
			// Iteration goes over a ConcurrentHashMap, whose iterators tolerate entries being
			// added or removed by other code during the loop.
			Iterator<Map.Entry<String, Long>> iterator =  cancelOrders.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Long>  entry = iterator.next();
				if(entry != null){
					String orderId = entry.getKey();
					Long cancelTime = entry.getValue();
					// An entry added 16 minutes ago gives elapsed 960,000 > 900,000, so a request
					// is sent. The entry stays until a successful response removes it, so each
					// later poll sends the request again.
					long elapsed = System.currentTimeMillis() - cancelTime;
					L.i(TAG, "距离倒计时结束时间" + elapsed);
					L.i(TAG, "DEADLINE" + DEADLINE);
					if(elapsed > DEADLINE) {
						reqNet2CancelOrder(orderId);
					}
				}
			}
		} else {
			L.i(TAG, "没有需要取消的订单数据，停止线程");
			// Reached only on a poll that finds nothing left to cancel.
			OrderCancelService.this.stopSelf();
		}
	}
	
	private void logCancelOrders() {
		if(cancelOrders != null && cancelOrders.size() > 0) {
			for(Iterator<Map.Entry<String, Long>> it = cancelOrders.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, Long> entry = it.next();
				if(entry != null){
					L.i(TAG, entry.getKey() + ": " + entry.getValue());
				}
			}
		} else {
			L.i(TAG, "待取消订单集合中没有数据");
		}
	}
	
	private Handler  handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
				case 0: {
					logCancelOrders();
					try2CancelOrders();
					// Rescheduling happens after every poll, including the one that called
					// stopSelf.
					handler.sendEmptyMessageDelayed(0, SLEEP_TIME);
					break;
				}
				case 1: {
					// A null result is the only sign of a network failure or timeout; the order
					// stays in the map and is retried on the next poll.
					if (msg.obj == null) {
						L.e(TAG, "取消订单操作失败，无网络连接或者连接超时");
					} else {
						String result = msg.obj.toString();
						if(JsonUtil.valid(result)) {
							L.i(TAG, "订单取消成功！");
							Bundle bundle = msg.getData();
							if(bundle != null) {
								// The order id is read back from the message data under
								// NetAsyncTask.SIGN, the key that reqNet2CancelOrder also puts
								// into the request parameters.
								String orderId = bundle.getString(NetAsyncTask.SIGN);
								if(!S.isEmpty(orderId)) {
									cancelOrders.remove(orderId);
								}
							}
						}
					}
					break;
				}
			}
		}
	};
	
	/**
	 * 发起网络请求，取消订单
	 * @param orderId
	 */
	private void reqNet2CancelOrder(String orderId) {
		L.i(TAG, "发起网络请求，取消订单" + orderId);
		Map<String, String> reqParams = new HashMap<>();
		reqParams.put("orderId", orderId);
		reqParams.put(NetAsyncTask.SIGN, orderId);
		// The handler and code 1 passed here match the case 1 branch of handleMessage that
		// processes the response.
		new NetAsyncTask(getApplicationContext(), handler, 1, false).execute(UrlValues.URL_CANCEL_ORDER, reqParams);
	}
	
	@Override
	public void onDestroy() {
		L.i(TAG, " --- onDestroy ---");
		// Only the polling message is removed, so a response already posted as message 1 can still
		// arrive.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
