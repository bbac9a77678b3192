/*
 * Shows the member registration protocol, reading the text from an asset file chosen by
 * MyApplication.comCode.
 */
package com.calrafen.weizuche.activity;

import android.view.View;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.IOUtils;
import com.calrafen.weizuche.tools.S;

import java.io.IOException;

public class MemberProtocolActivity extends BaseActivity {
	private TextView tv_content;

	@Override
	protected int initContentView() {
		return R.layout.activity_member_protocol;
	}

	@Override
	public void initWidget() {
		tv_content = (TextView) f(R.id.tv_content);
		TitleManager.getInstance(this).showBack(
				R.string.member_registration_protocol);

		String str = null;
		try {
			// An empty comCode selects the default protocol file; a code not listed leaves str
			// null, so the TextView keeps its layout text.
			if (S.isEmpty(MyApplication.comCode)) {
				str = IOUtils.toString(getAssets().open("protocol_wzc.txt"));
			} else if ("PD00001".equals(MyApplication.comCode)) {
				str = IOUtils.toString(getAssets().open("protocol_pd.txt"));

			} else if ("JK00001".equals(MyApplication.comCode)) {
				str = IOUtils.toString(getAssets().open("protocol_jk.txt"));

			} else if ("ZJ00001".equals(MyApplication.comCode)) {
				str = IOUtils.toString(getAssets().open("protocol_zj.txt"));

			} else if ("LB00001".equals(MyApplication.comCode)) {
				str = IOUtils.toString(getAssets().open("protocol_lb.txt"));

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (str != null) {
			tv_content.setText(str);

		}

	}

	@Override
	public void widgetClick(View v) {

	}
}
