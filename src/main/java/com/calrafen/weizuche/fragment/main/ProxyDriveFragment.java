/*
 * Gives BaseFragment the proxy-drive tab's layout; the click handler is empty, so clicks routed
 * here have no effect.
 */
package com.calrafen.weizuche.fragment.main;

import android.view.View;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseFragment;

/**
 * 代驾页: MainActivity 的代驾标签,只显示静态内容,不请求网络.
 */
public class ProxyDriveFragment extends BaseFragment {

	@Override
	protected int initContentView() {
		return R.layout.layout_proxy_drive;
	}

	@Override
	public void onClick(View v) {

	}

}
