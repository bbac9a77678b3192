/*
 * Shows a fixed contact-information layout under a back title. The screen has no clickable widgets
 * of its own, so widgetClick does nothing.
 */
package com.calrafen.weizuche.activity.set;

import android.view.View;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;

/**
 * 
 * 说明:联系方式
 */
public class ContactWayActivity extends BaseActivity {


  @Override
  protected int initContentView() {
    return R.layout.activity_way_contact;
  }

  @Override
  public void initWidget() {
    TitleManager.getInstance(this).showBack(R.string.contact_way);

  }

  @Override
  public void widgetClick(View v) {
  }

}
