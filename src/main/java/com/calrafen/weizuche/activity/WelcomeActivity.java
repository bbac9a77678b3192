/*
 * Splash screen that picks a branded image from MyApplication.comCode, registers a receiver for
 * the "sendToWel" action and starts WzcService, then leaves for the guide or home screen through
 * jumpActivity. The update-check reply comes back to the handler, which starts a forced APK
 * download, asks the user in a dialog, or waits and moves on. Download failures and a missing SD
 * card come back to the same handler as messages 1 and 2. A received broadcast shows a
 * network-problem popup whose buttons also call jumpActivity, and back presses are ignored.
 */
package com.calrafen.weizuche.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.UpdateVersionBean;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.WzcService;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.user.UserSharedPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {
	private static final Object TAG = WelcomeActivity.class.getSimpleName();
	private ImageView container;
	private int num = 0;
	final String ACTION_NAME = "sendToWel";


	@Override
	protected int initContentView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initWidget() {
		// Any comCode other than the five listed values, including an empty one, falls back to the
		// generic g4 image.
		container = (ImageView) f(R.id.container);
		if (S.isEmpty(MyApplication.comCode)) {
			container.setImageDrawable(getResources().getDrawable(R.drawable.g4));
		}else {
			if ("PD00001".equals(MyApplication.comCode)) {
				container.setImageDrawable(getResources().getDrawable(R.drawable.pangda_g));
			} else if ("JK00001".equals(MyApplication.comCode)) {
				container.setImageDrawable(getResources().getDrawable(R.drawable.jike_g));
			} else if ("ZJ00001".equals(MyApplication.comCode)) {
				container.setImageDrawable(getResources().getDrawable(R.drawable.zhongjin_g));
			} else if ("LB00001".equals(MyApplication.comCode)) {
				container.setImageDrawable(getResources().getDrawable(R.drawable.laobing_g));
			} else if ("KH00001".equals(MyApplication.comCode)) {
				container.setImageDrawable(getResources().getDrawable(R.drawable.kaihua_g));
			}else {
				container.setImageDrawable(getResources().getDrawable(R.drawable.g4));
			}
		}
		Message.obtain();
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired, because unregistering a receiver that was never registered throws.
		registerBoradcastReceiver();
		startService();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播   
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	//广播接收器   
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ACTION_NAME)){
				// The popup is anchored to the splash image view and centred on the screen.
				showPopWindow(context, container);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void widgetClick(View v) {

	}

	@Override 
	public void onBackPressed() { 
	    // 屏蔽返回键，不调用父类的方法
	} 

	/**
	 * 检查版本
	 */
	public void reqNet4Update() {
		// The server gets systemType "1" and the installed version from MyApplication; the reply
		// arrives in handler as message Request_UPDATE.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("systemType", "1");
		MyApplication app = (MyApplication) getApplication();
		reqParams.put("currentVersion", "" + app.getVersion());
		new NetAsyncTask(WelcomeActivity.this, handler,Request_UPDATE, false,false).execute(UrlValues.URL_UPDATE_VERSION, reqParams);
		
	}
	
	private static final int Request_UPDATE = 3;
	
	private void startService(){
	    // This activity is registered with MyApplication before the service starts, and WzcService
	    // receives a bundle under "come_in" with all_request and fromWelcom both set to true.
	    MyApplication.setmWelcomeActivity(this);
		Intent service = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("all_request", true);
		bundle.putBoolean("fromWelcom",true);
		service.putExtra("come_in", bundle);
        service.setClass(getApplicationContext(),WzcService.class);
		startService(service);
	}
	

	private UpdateVersionBean updateVersionBean;
	/**
	 * Messages 1 and 2 come from downLoadApk and always end by leaving the splash screen;
	 * Request_UPDATE carries the version-check reply.
	 */
	private Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
			
			switch (msg.what) {
			case 1:
				T.showShort("下载新版本失败");
				jumpActivity();
				break;
			case 2:
				T.showShort("SD卡不可用");
				jumpActivity();
				break;
			case Request_UPDATE:
				if (msg.obj != null) {
					String json = msg.obj.toString();
					if (JsonUtil.valid(json)) {
						String data = JsonUtil.getOriginData(json);
						Log.e("json", json.toString());
						if (!S.isEmpty(data)) {
							updateVersionBean = GsonUtils.parse2Bean(data,UpdateVersionBean.class);
							// Starting a download or showing the dialog breaks out early so the
							// splash screen stays; a null or invalid reply, empty data or no
							// needed update falls through to the delay and jumpActivity.
							if (updateVersionBean != null && "true".equals(updateVersionBean.needUpdate)) {
								// On a forced update the login data is cleared and the download
								// starts with no choice for the user.
								if ("true".equals(updateVersionBean.forceUpdate)) {
									// 清空登录信息
									UserSharedPreferences.clear();
									downLoadApk();
									break;
								} else {
									showDialog();
									break;
								}
							}
						} else {
							T.showShort("获取服务器更新信息失败");
						}
					}
				}
				try {
					// This sleeps for three seconds on the handler's thread before moving on, so
					// the splash image stays up that long.
					Thread.sleep(3000);
				} catch (Exception e) { 
				}
				jumpActivity();
				break;
			default:
				break;
			}
		};
	}; 

	/**
	 * 弹出提示框
	 */
	private void showDialog() {
		// The dialog can't be cancelled, so the user must pick yes (clear login data and download)
		// or no (continue to the next screen).
		AlertDialog.Builder builder = new AlertDialog.Builder(
				WelcomeActivity.this);
		builder.setTitle("版本升级");
		builder.setMessage(updateVersionBean.newVersionDesc + "\n确认升级吗?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 清空登录信息
				UserSharedPreferences.clear();
				downLoadApk();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				jumpActivity();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框 
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		// Without mounted external storage no download is attempted; message 2 reports this and
		// moves on, and the progress dialog is never shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			return;
		} else{
			pd.show();
		}
		// The download runs off the main thread. On success it waits three seconds, launches the
		// installer and finishes the current activity through AppManager. Any exception dismisses
		// the dialog and posts message 1.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(
							updateVersionBean.downloadUrl, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
					AppManager.getAppManager().finishActivity();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace(); 
				} 
			} 
		}.start(); 
	} 

	/**
	 * Streams the file at path into weizuche.apk in the external storage root in 1 KB reads, and
	 * returns null if storage isn't mounted.
	 */
	protected static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// The progress maximum is the Content-Length in bytes, so setProgress(total) is also
			// counted in bytes.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),"weizuche.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
					// The label is shown in megabytes; for example, 524288 of 2097152 bytes reads
					// as 0.50M/2.00M.
					float all = conn.getContentLength()/1024f/1024f;
					float percent = total/1024f/1024f;
				pd.setProgressNumberFormat(String.format("%.2fM/%.2fM",percent,all));
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	protected void installApk(File file) { 
		Intent intent = new Intent(); 
		intent.setAction("android.intent.action.VIEW"); 
		// The downloaded file is opened with the package-archive MIME type so the system installer
		// handles it.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
		startActivity(intent); 
	}

	public void jumpActivity() {
		// The showed_guide preference defaults to false, so a first run goes to GuideActivity and
		// later runs go to HomeActivity; finish removes the splash from the back stack.
		startActivity(SPUtils.getBoolean(this, "showed_guide", false) ? HomeActivity.class : GuideActivity.class);
		finish();
	}

	// popWindow 显示
	private void showPopWindow(Context context, View parent) {
		View vPopWindow = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_welcom, null, false);
		// The popup is a focusable window built from dialog_welcom, and both of its buttons
		// dismiss it and continue through jumpActivity.
		PopupWindow popWindow = new PopupWindow(vPopWindow,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 处理提示框中的一些常用部件 (一行提示语句， 一个设置按钮， 一个取消按钮)

		TextView title = (TextView) vPopWindow.findViewById(R.id.title);
		title.setText("网络有问题,请设置..");
		// 处理主体按钮
		Button okButton = (Button) vPopWindow.findViewById(R.id.setButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing() && popWindow != null) {
					popWindow.dismiss();
				}
				// 进入主界面，并打开无线网络设置
				jumpActivity();
				// jumpActivity runs first, and then the wireless settings screen is started.
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		// 处理取消按钮
		Button cancleButton = (Button) vPopWindow
				.findViewById(R.id.negativeButton);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// 取消
				jumpActivity();
			}
		});
		// 显示提示框(并设置显示位置)
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	} 
}
