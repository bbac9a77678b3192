/*
 * Shows the user's wallet amounts and payout account. The first figures come from intent data, and
 * a later network reply overwrites them. The request is sent only for a stored userId. The reply
 * comes back on the handler, which calls refreshView. A failed or invalid reply leaves on screen
 * whatever the intent data put there.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.RansomTradeBean;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description : 我的钱包
 * 先显示个人中心传来的 userDetail(可用余额、冻结金额),再用 URL_RANSOM 取钱包信息
 * (RansomTradeBean: 余额、冻结金额、帐号、帐号名称)刷新.
 */
public class AccountInfoActivity extends BaseActivity {
	private TextView tv_account_money_value;
	private TextView tv_frozen_money_value;
	private TextView et_payaccount_value;
	private TextView et_payname_value;

	@Override
	protected int initContentView() {
		return R.layout.activity_account_info;
	}

	private void findView() {
		tv_account_money_value = f(R.id.tv_account_money_value);
		tv_frozen_money_value = f(R.id.tv_frozen_money_value);
		et_payaccount_value = f(R.id.et_payaccount_value);
		et_payname_value = f(R.id.et_payname_value);
	}

	@Override
	public void initWidget() {
		// The views must be looked up first, because showMoney below writes straight into them.
		findView();
		TitleManager.getInstance(this).showBack(R.string.info_account_money);

		String userDetailStr = getIntent().getStringExtra("userDetail");
		// A missing or unparsable userDetail leaves the layout's own text until the wallet reply
		// arrives.
		if (!S.isEmpty(userDetailStr)) {
			UserDetail userDetail = GsonUtils.parse2Bean(userDetailStr, UserDetail.class);
			if (userDetail != null) {
				showMoney(userDetail.availableFund, userDetail.frozenAmount);
			}
		}

		reqNet();
	}

	@Override
	public void widgetClick(View v) {

	}

	/**
	 * 获取钱包信息
	 */
	private void reqNet() {
		// Without a stored userId the saved user is cleared and no request is sent, so the figures
		// stay as they are.
		String userId = SPUtils.getString(getApplicationContext(), "userId", null);
		if (S.isEmpty(userId)) {
			UserUtils.cleanUser(getApplicationContext());
			T.showShort("请重新登录");
		} else {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("userId", userId);
			new NetAsyncTask(this, handler).execute(UrlValues.URL_RANSOM, reqParams);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what 0 is processed. Any other code falls to default and is ignored.
			switch (msg.what) {
			case 0:
				if (msg.obj == null) {
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				String json = msg.obj.toString();
				L.i(this, "钱包信息: " + json);
				// An invalid reply, empty data or a failed parse leaves the current figures
				// unchanged.
				if (JsonUtil.valid(json)) {
					String data = JsonUtil.getOriginData(json);
					if (!S.isEmpty(data)) {
						RansomTradeBean ransom = GsonUtils.parse2Bean(data, RansomTradeBean.class);
						if (ransom != null) {
							refreshView(ransom);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private void refreshView(RansomTradeBean ransom) {
		showMoney(ransom.availableFunds, ransom.freezingFunding);
		// Account number and name are written only when non-empty, so empty fields keep the
		// earlier text. The two amounts, by contrast, are always rewritten.
		if (!S.isEmpty(ransom.accountNumber)) {
			et_payaccount_value.setText(ransom.accountNumber);
		}
		if (!S.isEmpty(ransom.accountName)) {
			et_payname_value.setText(ransom.accountName);
		}
	}

	/**
	 * 显示可用余额和冻结金额,空值显示 0
	 */
	private void showMoney(String available, String frozen) {
		// Example: available "12.5" and frozen null show as "12.5元" and "0元".
		tv_account_money_value.setText((S.isEmpty(available) ? "0" : available) + "元");
		tv_frozen_money_value.setText((S.isEmpty(frozen) ? "0" : frozen) + "元");
	}

}
