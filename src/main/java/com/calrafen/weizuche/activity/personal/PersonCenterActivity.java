/*
 * Shows the signed-in user's profile and opens the screens that edit it. Each onResume reads the
 * stored userId and starts a NetAsyncTask whose reply comes back to the handler. A valid reply is
 * parsed into a UserDetail, kept in user, and pushed into the views by setView. The click handling
 * reads user to pass the stored ID-card and licence picture URLs to RegisterActivity. Until a
 * reply has arrived, those two upload rows have no click listener at all. Before each launch of
 * RegisterActivity, this screen resets and sets that activity's static fields, which
 * RegisterActivity relies on.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.view.ItemPersonModifyView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述: 个人中心设置界面</p>
 */
public class PersonCenterActivity extends BaseActivity {
	/**日志输出标志*/
    private static final Object TAG = "PersonCenterActivity";
    /** 身份证认证 */
    private TextView tv_info_idupload;
    /**驾驶证认证*/
    private TextView tv_info_drivecardupload;
    /**姓名显示*/
    private TextView tv_name_value;
    /**性别显示*/
    private TextView tv_gender;
    /**身份证上传 */
    private RelativeLayout item_uploadidpic;
    /**驾驶证上传 */
    private RelativeLayout item_uploaddrivecard;
	/**手机号码*/
    private TextView tv_phone_num_value;
    /**修改密码*/
    private ItemPersonModifyView item_modify_pwd;
    /**应急联系人设置*/
    private ItemPersonModifyView item_emergency_set;
    /**地址设置*/
    private ItemPersonModifyView item_address;
    /**姓名设置父布局*/
    private RelativeLayout rl_name_set;
    /**性别单选按钮组*/
    private RadioGroup rg_gender;
    /**用户相关的所有信息*/
    private UserDetail user;
    
    /**
	 * <p>
	 * 加载布局
	 * </p>
	 *
	 * @return R.layout.activity_person_center2
	 */
	@Override
	protected int initContentView() {
		return R.layout.activity_person_center2;
	}
	
	/**
	 * Looks up every view held in the fields; initWidget calls it before attaching any listener,
	 * so it has to run first.
	 */
	private void findView(){
		tv_info_idupload = (TextView) f(R.id.tv_info_idupload);
        tv_info_drivecardupload = (TextView) f(R.id.tv_info_drivecardupload);
        tv_name_value = (TextView) f(R.id.tv_name_value);
        tv_gender = (TextView) f(R.id.tv_gender);
        item_uploadidpic = (RelativeLayout) f(R.id.item_uploadidpic);
        item_uploaddrivecard = (RelativeLayout) f(R.id.item_uploaddrivecard);
        tv_phone_num_value = (TextView) f(R.id.tv_phone_num_value);
        item_modify_pwd = (ItemPersonModifyView) f(R.id.item_modify_pwd);
        item_emergency_set = (ItemPersonModifyView) f(R.id.item_emergency_set);
        item_address = (ItemPersonModifyView) f(R.id.item_address);
        rl_name_set = (RelativeLayout) f(R.id.rl_name_set);
        rg_gender = (RadioGroup) f(R.id.rg_gender);
	}

	/**
	 * <p>
	 * 初始化控件
	 * </p>
	 */
	@Override
	public void initWidget() {
		// These static flags belong to RegisterActivity and outlive its instances, so they are
		// cleared each time this screen is built.
		RegisterActivity.idUploadSuccess = false;//获取在上传图片成功之后修改页面UI
		RegisterActivity.driverCardUploadSuccess = false;//获取在上传图片成功之后修改页面UI
		findView();
		TitleManager.getInstance(this)
			.showBack(R.string.person_info);
		// Only the four rows that need no loaded data get listeners here; the two upload rows get
		// theirs in setView.
		item_modify_pwd.setOnClickListener(this);
		item_emergency_set.setOnClickListener(this);
		item_address.setOnClickListener(this);
		rl_name_set.setOnClickListener(this);
	}
	
	private void setView() {
		// 如果用户信息对象不为空 则加载并显示 数据
        if (user != null) {
            // Each value is checked on its own: an empty name shows a single space, and an empty
            // phone shows an empty string.
            String name = user.name;
            String gender = user.gender;
            String phone = user.phoneNum;
            if (!S.isEmpty(name)) {
                tv_name_value.setText(name);
            } else {
                tv_name_value.setText(" ");
            }
            // Gender "1" checks male and "0" checks female. Any other non-empty value leaves the
            // group's selection as it was, while an empty value clears it with check(-1).
            if (!S.isEmpty(gender)) {
                if ("1".equals(gender)) {
                    rg_gender.check(R.id.rb_male);
                } else if ("0".equals(gender)) {
                    rg_gender.check(R.id.rb_female);
                }
            } else {
                rg_gender.check(-1);
            }
            if (!S.isEmpty(phone)) {
                // Only the masked form from S.hiddenMobile reaches the screen; the full number
                // stays in user.
                String hiddenPhone = S.hiddenMobile(phone);
                tv_phone_num_value.setText(hiddenPhone);
            } else {
                tv_phone_num_value.setText("");
            }
            // Setting a click listener also makes a view clickable, so these calls come before the
            // status switches, whose setClickable calls then decide the final state. If a status
            // is empty, its switch is skipped and the row stays clickable.
            item_uploadidpic.setOnClickListener(this);
            item_uploaddrivecard.setOnClickListener(this);
            // 如果身份证认证标识不为空 则加载数据按照相应标识进行UI显示
            if (!S.isEmpty(user.idStatus)) {
                int idStatus = S.getInteger(user.idStatus);
                // Only status 2 (rejected) and 3 (incomplete) leave the row clickable; 0, 1 and any
                // unknown value disable it. The text comes from UserDetail.PIC_STATUS at the same
                // index as the status.
                switch (idStatus) {
                    case 0:// 待审核
                        tv_info_idupload.setText(UserDetail.PIC_STATUS[0]);
                        item_uploadidpic.setClickable(false);
                        break;

                    case 1:// 审核成功
                        tv_info_idupload.setText(UserDetail.PIC_STATUS[1]);
                        item_uploadidpic.setClickable(false);
                        break;
                    case 2:// 审核失败
                        tv_info_idupload.setText(UserDetail.PIC_STATUS[2]);
                        item_uploadidpic.setClickable(true);
                        break;
                    case 3:// 资料不全
                        tv_info_idupload.setText(UserDetail.PIC_STATUS[3]);
                        item_uploadidpic.setClickable(true);
                        break;
                    default:
                        tv_info_idupload.setText("非法状态");
                        item_uploadidpic.setClickable(false);
                        break;
                }
            }
            // 如果驾驶证认证标识不为空 则加载数据按照相应标识进行UI显示
            if (!S.isEmpty(user.driverStatus)) {
                int driverStatus = S.getInteger(user.driverStatus);
                // Same mapping as the ID-card switch: 2 and 3 leave the licence row clickable,
                // while 0, 1 and unknown values disable it.
                switch (driverStatus) {
                    case 0: {// 待审核
                        tv_info_drivecardupload.setText(UserDetail.PIC_STATUS[0]);
                        item_uploaddrivecard.setClickable(false);
                        break;
                    }
                    case 1: {// 审核成功
                        tv_info_drivecardupload.setText(UserDetail.PIC_STATUS[1]);
                        item_uploaddrivecard.setClickable(false);
                        break;
                    }
                    case 2: {// 审核失败
                        tv_info_drivecardupload.setText(UserDetail.PIC_STATUS[2]);
                        item_uploaddrivecard.setClickable(true);
                        break;
                    }
                    case 3:{// 资料不全
                        tv_info_drivecardupload.setText(UserDetail.PIC_STATUS[3]);
                        item_uploaddrivecard.setClickable(true);
                        break;
                    }
                    default:{
                        tv_info_drivecardupload.setText("非法状态");
                        item_uploaddrivecard.setClickable(false);
                        break;
                    }
                }
            }
        }
	}

	/**
	 * <p>
	 * 点击响应
	 * </p>
	 *
	 * @param v
	 *            控件
	 */
	@Override
	public void widgetClick(View v) {
		// A fresh Bundle is made on each click; only the two upload cases fill it, and the other
		// screens start without extras.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// 照片上传
			case R.id.item_uploadidpic: {// Description：身份证上传
				// 如果图片URL不为空 则传递到下一Activity
				if (user != null && !S.isEmpty(user.idPic)) {
					bundle.putString("idPic", user.idPic);
				}
				// RegisterActivity reads these three keys in getBundleArgs. With isBack2Self
				// false, pressing back on its last page closes it instead of stepping back a page.
				bundle.putBoolean("isBack2Self", false);
				bundle.putBoolean("canJump2Last", false);
				bundle.putInt("comefrom", 1);
				// The static page index must be set before startActivity, because RegisterActivity
				// reads it while building its pager; 1 opens the ID-card step and 2 the licence
				// step.
				RegisterActivity.initPager = 1;
				startActivity(RegisterActivity.class, bundle);
				break;
			}
			case R.id.item_uploaddrivecard: {// Description：驾驶证上传
				// 如果图片URL不为空 则传递到下一Activity
				if (user != null && !S.isEmpty(user.driverCardPic)) {
					bundle.putString("driverCardPic", user.driverCardPic);
				}
				bundle.putBoolean("isBack2Self", false);
				bundle.putBoolean("canJump2Last", false);
				bundle.putInt("comefrom", 1);
				RegisterActivity.initPager = 2;
				startActivity(RegisterActivity.class, bundle);
				break;
			}
			// 修改密码
			case R.id.item_modify_pwd: {
				startActivity(ModifyPwdActivity.class);
				break;
			}
			// 应急联系人设置
			case R.id.item_emergency_set: {
				startActivity(EmergencyPersonSetActivity.class);
				break;
			}
			// 默认地址设置
			case R.id.item_address: {
				startActivity(NewAddressActivity.class);
				break;
			}
			// 姓名设置
			case R.id.rl_name_set: {
				startActivity(NameSetActivity.class);
				break;
			}
			default: {
				break;
			}
		}
	}
	
	/**
     * 功能: 自定义Handler 接收处理 用户详情后台数据
     */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 0 is handled, which is the same code passed to NetAsyncTask in
			// reqNet4UserInfo; other codes are ignored.
			switch (msg.what) {
				case 0:// 无异常
					if (msg.obj != null) {
						// A reply that fails JsonUtil.valid, has empty data or cannot be parsed is
						// dropped without a message, so the previous user and views stay as they
						// were.
						if (JsonUtil.valid(msg.obj.toString())) {
							String data = JsonUtil.getOriginData(msg.obj.toString());
							L.i(this, "请求用户个人信息返回的data数据: " + data);
	                        if (!S.isEmpty(data)) {
	                            UserDetail userDetail = GsonUtils.parse2Bean(data,UserDetail.class);
	                            if (userDetail != null) {
	                            	// setView runs here in the handler because it changes views.
	                            	user = userDetail;
	                            	setView();
	                            }
	                        }
						}
					} else {
						// A null result is the only case that shows the no-network toast.
						T.showShort(StrValues.ERR_NO_NET);
					}
					break;
				default:
					break;
			}
		}
	};
	
	
	private void reqNet4UserInfo() {
		String userId = SPUtils.getString(getApplicationContext(), "userId", null);
		// Without a stored userId nothing is requested, and the toast asks the user to log in
		// again.
		if (S.isEmpty(userId)) {
			T.showShort("请重新登录");
			return;
		}
		L.i(this, "userId = " + userId);
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", userId);
		new NetAsyncTask(this, handler, 0)
				.execute(UrlValues.URL_USER_INFO, reqParams);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume means edits made in the screens launched from here show up
        // when the user comes back.
        reqNet4UserInfo(); // 获取用户完整信息
    }
}
