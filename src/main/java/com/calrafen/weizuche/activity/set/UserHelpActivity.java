/*
 * Shows two help paragraphs under a back title and has no click handling. Each paragraph is built
 * from resources by joining a step string, the weizuche name string and the next step string.
 */
package com.calrafen.weizuche.activity.set;

import android.view.View;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;

/**
 * 
 * 说明:用户帮助
 */
public class UserHelpActivity extends BaseActivity {

  private TextView help_text1, help_text2;

  @Override
  protected int initContentView() {
    return R.layout.activity_user_help;
  }

  @Override
  public void initWidget() {
    TitleManager.getInstance(this).showBack(R.string.user_help);
    help_text1 = (TextView) f(R.id.help_text1);
    // help_text1 reads step1 + name + step2 and help_text2 reads step3 + name + step4, so none of
    // the step strings contains the app name itself.
    help_text1.setText(getResources().getString(R.string.hint_help_step1)
            + getResources().getString(R.string.weizuche)
            + getResources().getString(R.string.hint_help_step2));
    help_text2 = (TextView) f(R.id.help_text2);
    help_text2.setText(getResources().getString(R.string.hint_help_step3)
            + getResources().getString(R.string.weizuche)
            + getResources().getString(R.string.hint_help_step4));
  }

  @Override
  public void widgetClick(View v) {}

}
