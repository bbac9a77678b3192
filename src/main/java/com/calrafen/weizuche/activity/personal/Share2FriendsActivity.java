/*
 * Shares the app's title and text through the system chooser. Each row is first aimed at one
 * target package, and the aim is dropped when nothing in that package can take the share.
 */
package com.calrafen.weizuche.activity.personal;

import android.content.Intent;
import android.view.View;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;

/**
 * 
 * Description : 分享给朋友
 * 通过系统的分享选择器发送应用的文字和链接(StrValues.SOCIAL_*);
 * QQ、微信两行在已安装该应用时只发给它,否则列出所有能接收文字的应用.
 */
public class Share2FriendsActivity extends BaseActivity {

	/**
	 * The package names used to aim the share intent.
	 */
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	private static final String PACKAGE_WEIXIN = "com.tencent.mm";

	@Override
	protected int initContentView() {
		return R.layout.activity_share;
	}

	@Override
	public void initWidget() {
		TitleManager.getInstance(this).showBack(R.string.share2friends);

		f(R.id.rl_share_qq).setOnClickListener(this);
		f(R.id.rl_share_weixin_friends).setOnClickListener(this);
		f(R.id.rl_share_weixin_the_friend).setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.rl_share_qq:
			share(PACKAGE_QQ);
			break;
		case R.id.rl_share_weixin_friends:
		// Both WeChat rows send the same intent to the same package.
		case R.id.rl_share_weixin_the_friend:
			share(PACKAGE_WEIXIN);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送分享内容
	 * @param packageName 目标应用,未安装时由用户在选择器中挑选
	 */
	private void share(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, StrValues.SOCIAL_TITLE);
		intent.putExtra(Intent.EXTRA_TEXT, StrValues.SOCIAL_CONTENT);
		// Setting the package limits which activities can match the intent.
		intent.setPackage(packageName);
		// resolveActivity is null when no activity in that package accepts ACTION_SEND with
		// text/plain. Clearing the package then lets the chooser list every app that does.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent.setPackage(null);
		}
		// The chooser is shown even when a package is set, in which case it offers just that app.
		startActivity(Intent.createChooser(intent, getString(R.string.share2friends)));
	}

}
