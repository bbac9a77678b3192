/*
 * Acts as the settings hub: it opens the help, terms, feedback, about and contact screens, offers
 * logout when logged in, and runs a version check that can download and install a new APK. A check
 * click starts a NetAsyncTask that returns to handler with what 3. There handler parses the reply
 * into updateVersionBean and either downloads at once when the update is forced or asks the user
 * first. downLoadApk saves the file on a worker thread through getFileFromServer, then launches
 * the installer. Failures and a missing SD card come back to handler as what 1 and 2.
 */
package com.calrafen.weizuche.activity.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.MemberProtocolActivity;
import com.calrafen.weizuche.bean.UpdateVersionBean;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.user.UserSharedPreferences;
import com.calrafen.weizuche.view.ItemPersonalView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 说明:设置中心
 */
public class SetCenterActivity extends BaseActivity {

  private ItemPersonalView item_check_version, item_user_help, item_use_items, item_opinion;

  private ItemPersonalView item_about_weizuche, item_contact_way;
  private Button btn_quit;

  /**
   * Holds the count of declined optional updates. It is reloaded from UserSharedPreferences inside
   * the negative-button handler each time instead of being kept between clicks.
   */
  private int num = 0;


  private void findView() {
    item_check_version = (ItemPersonalView) f(R.id.item_check_version);
    item_user_help = (ItemPersonalView) f(R.id.item_user_help);
    item_use_items = (ItemPersonalView) f(R.id.item_use_items);
    item_opinion = (ItemPersonalView) f(R.id.item_opinion);
    item_about_weizuche = (ItemPersonalView) f(R.id.item_about_weizuche);
    item_contact_way = (ItemPersonalView) f(R.id.item_contact_way);

    btn_quit = (Button) f(R.id.btn_quit);

  }

  @Override
  protected int initContentView() {
    return R.layout.activity_set_center;
  }

  @Override
  public void initWidget() {
    findView();
    TitleManager.getInstance(this).showBack(R.string.set);

    item_check_version.setOnClickListener(this);
    item_user_help.setOnClickListener(this);
    item_use_items.setOnClickListener(this);
    item_opinion.setOnClickListener(this);
    item_about_weizuche.setOnClickListener(this);
    item_contact_way.setOnClickListener(this);

    // Logout is offered only when the stored isLogin flag is true; otherwise the button is hidden
    // and never gets a listener.
    if (!SPUtils.getBoolean(getApplicationContext(), "isLogin", false)) {
      btn_quit.setVisibility(View.GONE);
    } else {
      btn_quit.setVisibility(View.VISIBLE);
      btn_quit.setOnClickListener(this);
    }

  }

  /**
   * Streams the file at path in 1024-byte chunks into weizuche.apk in the external storage root.
   * While copying, it drives pd's bar with bytes read and its label with megabytes. It returns
   * null when external storage is not mounted and lets connection or write exceptions propagate to
   * the caller.
   */
  protected static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
    // 如果相等的话表示sdcard存在
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      URL url = new URL(path);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(5000);
      // 获取到文件的大小
      pd.setMax(conn.getContentLength());
      InputStream is = conn.getInputStream();
      File file = new File(Environment.getExternalStorageDirectory(), "weizuche.apk");
      FileOutputStream fos = new FileOutputStream(file);
      BufferedInputStream bis = new BufferedInputStream(is);
      byte[] buffer = new byte[1024];
      int len;
      int total = 0;
      while ((len = bis.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
        total += len;
        // 获取当前下载量
        pd.setProgress(total);
        // For example, a 5,242,880-byte file after 1,048,576 bytes have been read shows
        // "1.00M/5.00M".
        float all = conn.getContentLength() / 1024f / 1024f;
        float now = total / 1024f / 1024f;
        pd.setProgressNumberFormat(String.format("%.2fM/%.2fM", now, all));
      }
      fos.close();
      bis.close();
      is.close();
      return file;
    } else {
      return null;
    }
  }

  /**
   * Hands the saved file to whichever activity views the APK MIME type, which on Android is the
   * package installer.
   */
  protected void installApk(File file) {
    Intent intent = new Intent();
    // 执行动作
    intent.setAction(Intent.ACTION_VIEW);
    // 执行的数据类型
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    startActivity(intent);
  }

  /**
   * Requires updateVersionBean to be set, because the worker thread reads its downloadUrl. Only
   * handler calls this, and only after parsing that bean.
   */
  private void downLoadApk() {
    // 进度条
    final ProgressDialog pd = new ProgressDialog(this);
    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pd.setMessage("正在下载更新");
    // Checking storage here lets the user get the what 2 message before any dialog or thread
    // starts.
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      Message msg = new Message();
      msg.what = 2;
      handler.sendMessage(msg);
    } else {
      pd.show();
      new Thread() {
        @Override
        public void run() {
          try {
            File file = getFileFromServer(updateVersionBean.downloadUrl, pd);
            // Waits three seconds after the download returns before launching the installer and
            // closing this screen.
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
  }

  /**
   * Runs on the main thread. Cases what 1 and 2 only show toasts, and what 3 carries the
   * version-check reply in msg.obj. A null reply, or one that JsonUtil.valid rejects, produces no
   * message here.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 1:
          T.showShort("下载新版本失败");
          break;
        case 2:
          T.showShort("SD卡不可用");
          break;
        case 3:
          if (msg.obj != null) {
            String json = msg.obj.toString();
            if (JsonUtil.valid(json)) {
              String data = JsonUtil.getOriginData(json);
              Log.e("json", json.toString());
              if (!S.isEmpty(data)) {
                updateVersionBean = GsonUtils.parse2Bean(data, UpdateVersionBean.class);
                if (updateVersionBean != null) {
                  // The flags arrive as strings, so only the exact text "true" counts. Any other
                  // value, including null, means no update is needed or the update is not forced.
                  if ("true".equals(updateVersionBean.needUpdate)) {
                    if ("true".equals(updateVersionBean.forceUpdate)) {
                      downLoadApk();
                    } else {
                      new AlertDialog.Builder(SetCenterActivity.this).setTitle("版本升级")
                              .setMessage(updateVersionBean.newVersionDesc + "\n确认升级吗?")
                              .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                  downLoadApk();
                                }
                              }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                  // Counts refusals in preferences: a stored 4 becomes 5 and is
                                  // saved. A refusal when 5 is already stored calls
                                  // UserSharedPreferences.clear() instead of saving.
                                  num = UserSharedPreferences.getUpdateNum();
                                  if (num != 5) {
                                    num = num + 1;
                                    UserSharedPreferences.setUpdateNum(num);
                                    UserSharedPreferences.rememberPref();
                                  } else {
                                    UserSharedPreferences.clear();
                                  }
                                }
                              }).show();
                    }
                  } else {
                    T.showShort("您已经是最新版本，不需要更新！");
                  }
                } else {
                  T.showShort("获取服务器更新信息失败");
                }
              } else {
                T.showShort("获取服务器更新信息失败");
              }
            }
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Set by handler from the latest check reply and read later by downLoadApk's worker thread.
   */
  private UpdateVersionBean updateVersionBean;

  @Override
  public void widgetClick(View v) {
    switch (v.getId()) {
      case R.id.item_check_version: {
        T.showShort(this, "检查版本");
        Map<String, String> reqParams = new HashMap<String, String>();
        // systemType-系统类型(1:Android)
        reqParams.put("systemType", "1");
        // currentVersion-当前版本号
        MyApplication app = (MyApplication) getApplication();
        reqParams.put("currentVersion", "" + app.getVersion());
        // Passing 3 makes the reply arrive in handler under the what 3 case.
        new NetAsyncTask(this, handler, 3, false, false).execute(UrlValues.URL_UPDATE_VERSION,
                reqParams);
        break;
      }

      case R.id.item_user_help:
        startActivity(UserHelpActivity.class);
        break;

      case R.id.item_use_items:
        startActivity(MemberProtocolActivity.class);
        break;

      case R.id.item_opinion:
        startActivity(OpinionActivity.class);
        break;

      case R.id.item_about_weizuche:
        startActivity(AboutActivity.class);
        break;

      case R.id.item_contact_way:
        startActivity(ContactWayActivity.class);
        break;

      // Logout resets the screening and filter data, clears the stored user and requests a new
      // session. It then points the main page at self-drive and closes this screen.
      case R.id.btn_quit:
        MyApplication.ScreeningData.clearScreeningData();
        MyApplication.setFilterData2Default();
        UserUtils.cleanUser(getApplicationContext());
        UserUtils.getSessionFromBackAndLogin();
        MainActivity.mainPage = MainSelect.SELF_DRIVE;
        AppManager.getAppManager().finishActivity();
        break;
      default:
        break;
    }
  }

}
