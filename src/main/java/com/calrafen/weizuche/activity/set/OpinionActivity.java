package com.calrafen.weizuche.activity.set;

import android.view.View;
import android.widget.EditText;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;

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
    et_opinion.setHint("请输入您对" + this.getResources().getString(R.string.client_app_name) + "的意见和建议");
  }

  @Override
  public void widgetClick(View v) {

  }

}
