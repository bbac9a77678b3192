/*
 * Shows an about screen with the launcher icon as its logo and text read from an asset file chosen
 * by MyApplication.comCode. initWidget binds the views, sets the back title and loads that text.
 * Tapping the logo twice within two seconds clears both the file and memory image caches. The tap
 * state lives in the static isFirst flag: clearImgCacheOnSecondTap sets it, and mHandler clears it
 * after a delayed message.
 */
package com.calrafen.weizuche.activity.set;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.imgload.FileCache;
import com.calrafen.weizuche.net.imgload.MemoryCache;
import com.calrafen.weizuche.tools.IOUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;

import java.io.IOException;

/**
 * 
 * 说明:关于微租车
 */
public class AboutActivity extends BaseActivity {

  private TextView tv_content;
  private ImageView iv_logo;


  @Override
  protected int initContentView() {
    return R.layout.activity_about;
  }

  /**
   * 功能:获取Id
   */
  private void findView() {
    tv_content = (TextView) f(R.id.tv_content);
    iv_logo = (ImageView) f(R.id.iv_logo);
  }

  @Override
  public void initWidget() {
    findView();
    TitleManager.getInstance(this).showBack(R.string.about_client_app_name);
    iv_logo.setOnClickListener(this);

    String detailsText = null;


    try {
      iv_logo.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_launcher));
      // An empty comCode falls back to the default about text. A code that matches none of the
      // listed values leaves detailsText null, so the layout's own text stays.
      if (S.isEmpty(MyApplication.comCode)) {
        detailsText = IOUtils.toString(getAssets().open("about_wzc.txt"));
      } else if ("PD00001".equals(MyApplication.comCode)) {
        detailsText = IOUtils.toString(getAssets().open("about_pd.txt"));
      } else if ("JK00001".equals(MyApplication.comCode)) {
        detailsText = IOUtils.toString(getAssets().open("about_jk.txt"));
      } else if ("ZJ00001".equals(MyApplication.comCode)) {
        detailsText = IOUtils.toString(getAssets().open("about_zj.txt"));
      } else if ("LB00001".equals(MyApplication.comCode)) {
        detailsText = IOUtils.toString(getAssets().open("about_lb.txt"));
      } else if ("KH00001".equals(MyApplication.comCode)) {
        detailsText = IOUtils.toString(getAssets().open("about_kh.txt"));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (detailsText != null) {
      tv_content.setText(detailsText);
    }
  }

  @Override
  public void widgetClick(View v) {
    switch (v.getId()) {
      case R.id.iv_logo: // 彩蛋
        clearImgCacheOnSecondTap();
        break;
      default:
        break;
    }
  }

  /**
   * This flag is true while the first tap's two-second window is open. Being static, it is shared
   * by every instance of this screen.
   */
  private static boolean isFirst = false;
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      isFirst = false;
    }
  };

  // 2秒内触发两次则清除图片缓存
  private void clearImgCacheOnSecondTap() {
    if(!isFirst){
      isFirst=true;
      Toast.makeText(getApplicationContext(), "恭喜您发现彩蛋", Toast.LENGTH_SHORT).show();
      mHandler.sendEmptyMessageDelayed(0, 2000);
    }else{
      FileCache fc = new FileCache(this);
      MemoryCache mc = new MemoryCache(); 
      fc.clear();
      mc.clear();
      T.showShort("清除图片缓存成功");
    }
  }

}
