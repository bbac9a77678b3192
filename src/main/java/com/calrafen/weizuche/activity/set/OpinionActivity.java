/*
 * Collects feedback text and sends it to the feedback URL together with the stored user id.
 * Tapping the title's right button builds the request and starts a NetAsyncTask, which returns its
 * result through handler. A reply that passes JsonUtil.valid shows thanks and closes the screen.
 */
package com.calrafen.weizuche.activity.set;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 说明:意见反馈
 */
public class OpinionActivity extends BaseActivity {

  private EditText et_opinion;

  @Override
  protected int initContentView() {
    return R.layout.activity_opinion;
  }

  @Override
  public void initWidget() {
    TitleManager.getInstance(this).showOpinionTitle();
    et_opinion = (EditText) f(R.id.et_opinion);
    // The hint takes the app name from the client_app_name string resource, so each build shows
    // its own name.
    et_opinion.setHint("请输入您对" + this.getResources().getString(R.string.client_app_name) + "的意见和建议");
  }

  @Override
  public void widgetClick(View v) {
    switch (v.getId()) {
      case R.id.ibn_title_right: // 发送意见
        Map<String, String> reqParams = new HashMap<String, String>();
        // When no userId has been stored, the request sends an empty userId, because the
        // preference lookup defaults to "".
        reqParams.put("userId", SPUtils.getString(getApplicationContext(), "userId", ""));
        reqParams.put("content", et_opinion.getText().toString());
        new NetAsyncTask(this, handler).execute(UrlValues.URL_FEEDBACK, reqParams);
        break;
      default:
        break;
    }
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // A null result is reported as no network. A non-null reply that JsonUtil.valid rejects
      // shows nothing here and leaves the screen open.
      if (msg.obj == null) {
        T.showShort(StrValues.ERR_NO_NET);
      } else if (JsonUtil.valid(msg.obj.toString())) {
        T.showShort("感谢您的意见和建议");
        AppManager.getAppManager().finishActivity();
      }
    }
  };

}
