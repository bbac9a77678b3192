/*
 * Shows the personal-center page: the head picture and item rows whose clicks open detail pages or
 * a photo popup for the head image. Each resume sends a user-info request keyed by the stored
 * userId. Its reply, the head-picture upload reply and the downloaded picture path all come back
 * to one Handler, told apart by msg.what 0, 1 and 2. The parsed user detail and the flag saying
 * the head picture was downloaded are static, so every instance shares them and they outlive it.
 * setHeadImg shows a chosen picture and then uploads it.
 */
package com.calrafen.weizuche.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.personal.AccountInfoActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.MyCouponActivity;
import com.calrafen.weizuche.activity.personal.PersonCenterActivity;
import com.calrafen.weizuche.activity.personal.Share2FriendsActivity;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.net.ImgDownloadTask;
import com.calrafen.weizuche.net.ImgUploadTask;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.BitmapUtils;
import com.calrafen.weizuche.tools.FileUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TakePhotoUtil;
import com.calrafen.weizuche.view.ItemPersonalView;
import com.calrafen.weizuche.view.circleImg.CircularImage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonCenterFragment extends BaseFragment{

	private CircularImage iv_head;	
	private ItemPersonalView item_person_info;
	private ItemPersonalView item_person_account;
	private ItemPersonalView item_person_coupon;
	private ItemPersonalView item_person_newfriend;//分享给朋友
	
	/**
	 * Set from each user-info reply that parses. The account row reads it and turns it into JSON
	 * for AccountInfoActivity. It is null until the first reply arrives.
	 */
	public static UserDetail userDetail;
    /**
     * Becomes true once a downloaded head picture is decoded and shown. After that, the user-info
     * reply reads the file on external storage instead of downloading again. Because it is static,
     * it stays true for the rest of the process.
     */
    public static boolean  hasLoadHeadPic = false;
	@Override
	protected int initContentView() {
		
		return R.layout.layout_personal_center;
	}
	
	private void findView(){
		iv_head = (CircularImage)f(R.id.iv_head);
		item_person_info = (ItemPersonalView) f(R.id.item_person_info);
		item_person_account = (ItemPersonalView) f(R.id.item_person_account);
		item_person_coupon = (ItemPersonalView) f(R.id.item_person_coupon);
		item_person_coupon.setTextViewColor(getResources().getColor(R.color.gray));
		item_person_newfriend = (ItemPersonalView) f(R.id.item_person_newfriend);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so the static-free fields and
		// the Handler stay with it while the views are looked up again below.
		setRetainInstance(true);
		findView();
		setData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the user info on every resume, including returns from the pages opened in
		// onClick, so userDetail and the head picture follow the server.
		reqNetInfo();
	}
	
	/**
	 * 检查用户是否已经登录
	 * 未登录,就跳转到登录页面
	 */
	private void isJump2Login() {
		boolean isLogin = SPUtils.getBoolean(getActivity(), "isLogin", false);
		if(!isLogin){			
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromMain", true);
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent,LoginActivity.REQUEST_4_LOGIN);
			return;
		}
	}
	
	protected void setData() {
		
		iv_head.setOnClickListener(this);
		item_person_info.setOnClickListener(this);
		item_person_account.setOnClickListener(this);
		item_person_newfriend.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_head: //点击拍照
			TakePhotoUtil.getInstance(getActivity(), iv_head).sharePopup();
			break;
		case R.id.item_person_info://个人信息
			((BaseActivity)getActivity()).startActivity(PersonCenterActivity.class);
			break;
		case R.id.item_person_account://账户
			if(userDetail != null){//userDetail对象从个人信息接口返回
				// The bean is put in the Bundle as a JSON string under the key userDetail.
				String userDetailStr = GsonUtils.getString(userDetail);
				Bundle bundle = new Bundle();
				bundle.putString("userDetail", userDetailStr);
				((BaseActivity)getActivity()).startActivity(AccountInfoActivity.class, bundle);
			} else {
				T.showShort("用户信息不存在,请重新登录");
				UserUtils.cleanUser(getActivity()); //注销用户,弹出登录页面
			}
			break;
		case R.id.item_person_coupon://优惠券
			((BaseActivity)getActivity()).startActivity(MyCouponActivity.class);
			break;
		case R.id.item_person_newfriend://分享给朋友
			((BaseActivity)getActivity()).startActivity(Share2FriendsActivity.class);
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so the view updates below run
	 * there; what 0 is the user info, what 1 the upload reply, what 2 the downloaded file path.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg!=null){
				switch(msg.what){
				case 0://回调请求到的用户数据
					if(msg.obj != null){
						// Only a reply that JsonUtil.valid accepts is used. Any other non-null
						// reply is dropped without a message, and only a null reply shows the
						// no-network toast.
						if(JsonUtil.valid(msg.obj.toString())){
							String data = JsonUtil.getOriginData(msg.obj.toString());
							L.i(this, "请求用户个人信息返回的data数据: " + data);
							if (!S.isEmpty(data)) {
								userDetail = GsonUtils.parse2Bean(data, UserDetail.class);
								if(!S.isEmpty(userDetail.headPic)){
									// headPic is a server path joined to BASE_URL; for example, a
									// headPic of a/b.png becomes BASE_URL followed by a/b.png.
									String headPicUrl = UrlValues.BASE_URL + userDetail.headPic;
									if(!hasLoadHeadPic){
										// Passes what code 2, so the result lands in case 2 below,
										// which reads msg.obj as a local file path.
										new ImgDownloadTask(getActivity(), handler, 2, StrValues.HEAD_FILE).execute(headPicUrl);
									}else {
										File f = new File(Environment.getExternalStorageDirectory(),"/ywx/headPic.png");
										if(f.exists()){
											String filePath = f.getAbsolutePath();
											// Decoded to iv_head's current size. If the file is
											// missing or the decode returns null, the current
											// image is left as it is.
											Bitmap bitmap = BitmapUtils.getLoacalBitmap(filePath, iv_head.getWidth(), iv_head.getHeight());
											if(bitmap != null){
												iv_head.setImageBitmap(bitmap);
											}
										}
									}
								}else {
									// The server has no head picture, so the bundled default is
									// shown.
									iv_head.setImageResource(R.drawable.person_head);
								}
							}
						}
					}else {
						T.showShort(StrValues.ERR_NO_NET);
					}
					break;
				case 1://上传头像回调数据
					if(msg.obj != null){
						L.i(this, "上传驾照照片返回的数据: " + msg.obj.toString());
						String json = msg.obj.toString();
						// On a valid reply the break leaves the switch before the failure toast. A
						// null or invalid reply goes on to that toast.
						if(JsonUtil.valid(json)){
							T.showShort("上传用户头像成功.");
							break;
						}
					}
					T.showShort("上传失败,请稍后重试");
					break;
				case 2://回调下载的头像
					if(msg.obj != null){
						String fileStr = msg.obj.toString();
						if(!S.isEmpty(fileStr)){
							Bitmap bitmap = BitmapUtils.getLoacalBitmap(fileStr, iv_head.getWidth(), iv_head.getHeight());
							if(bitmap != null){
								iv_head.setImageBitmap(bitmap);
								hasLoadHeadPic = true;
							}
						}
					}
					break;
				}
			}
		};
	};
	
	/**
	 * 显示头像并上传
	 * @param imgPath
	 */
	public void setHeadImg(String imgPath){
		// An empty path or an image that does not decode shows the default head and skips the
		// upload. The upload only starts after the picture is shown.
		if(!S.isEmpty(imgPath)){
			Bitmap bitMap = BitmapUtils.getLoacalBitmap(imgPath, iv_head.getWidth(), iv_head.getHeight());
			if(bitMap != null){
				iv_head.setImageBitmap(bitMap);
				//上传图片
				reqNet4UploadHeadPic(imgPath);
				return;
			}
		}
		
		iv_head.setImageResource(R.drawable.person_head);
	}
	
	/**
	 * 上传头像
	 * @param imgPath
	 */
	private void reqNet4UploadHeadPic(String imgPath) {
		L.i(this, "上传个人头像");
		if(S.isEmpty(imgPath)){
			return;
		}
		
		boolean isLogin = SPUtils.getBoolean(getActivity(), "isLogin", false);
		String userId = SPUtils.getString(getActivity(), "userId", null);
		// Needs both the login flag and a stored userId. If either is missing, the user is cleared
		// and the login page opens, with no upload.
		if(!isLogin || S.isEmpty(userId)){
			//重新登录
			UserUtils.cleanUser(getActivity()); //注销用户,弹出登录页面
			T.showShort("请先登录");
			BaseActivity mainActivity = ((BaseActivity)getActivity());
			mainActivity.startActivity(LoginActivity.class);
			return;
		}

		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", userId);
		reqParams.put("picType", 3+"");//3:个人头像
		reqParams.put("picName", FileUtils.getPicName(imgPath));
		String fileParamName = "pic";
		// Arguments are the URL, the text parameters, the form name for the file and the local
		// file path. what 1 routes the reply to case 1 of the Handler.
		new ImgUploadTask(getActivity(), handler, 1, true).execute(UrlValues.URL_PIC_UPLOAD, reqParams , fileParamName , imgPath);
		
	}

	//发送获取个人信息网络请求
	private void reqNetInfo() {
		String userId =SPUtils.getString(getActivity().getApplicationContext(), "userId", null);
		// With no stored userId no request is sent, so userDetail keeps whatever value it had.
		if(S.isEmpty(userId)){
			T.showShort("请重新登录");
			return;
		}
		L.i(this, "userId = "+userId);
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", userId);
		// No what code is passed; case 0 of the Handler handles the user data this request
		// returns.
		new NetAsyncTask(getActivity(), handler).execute(UrlValues.URL_USER_INFO,reqParams );
		
	}
}
