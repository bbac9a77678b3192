/*
 * Runs a three-step flow in a pager: values entered on the first step (phone, password, code) are
 * kept by changePage, and steps 1 and 2 take the ID-card and driving-licence photos. The page can
 * change through jump2Pager, changePage, the handler's message 1, or the starting index in the
 * static initPager. Each of these moves the rg_pots dots along with the pager for pages 0 to 2.
 * Photos come back through onActivityResult, which uses the current page to decide which card an
 * image belongs to, saves a resized copy and asks the visible step fragment to show and upload it.
 * Back closes the screen, except on the last page when isBack2Self is set.
 */
package com.calrafen.weizuche.activity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioGroup;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.fragment.register.Step1Fragment;
import com.calrafen.weizuche.fragment.register.Step2Fragment;
import com.calrafen.weizuche.fragment.register.Step3Fragment;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TakePhotoUtil;
import com.calrafen.weizuche.view.NoSlideViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述: 注册界面Activity,里面包含3个viewpager页面</p>
 */
public class RegisterActivity extends BaseActivity{
	/**日志输出标志*/
    private static final Object TAG = "RegisterActivity";
	/**页面指示圆点*/
    private RadioGroup rg_pots;
    /**
     * The current item doubles as the step number that onActivityResult and handleBack branch on.
     */
    private NoSlideViewPager viewpager_register;
    /**
     * 在拍照和从相册选择片粗返回后 是否进行跳页到上一页
     */
    public boolean canJump2Last = true;
    /**
     * 点击返回键时是否返回到上一页
     */
    public boolean isBack2Self = false;
    /**
     * 标识数据在何界面传过来
     */
    public int comefrom = -1;

    /** 身份证认证照片上传URL */
    public String urlIdPic;
    /** 驾驶证认证照片上传URL */
    public String urlDriverCardPic;
        
    /**
     * Filled by initPager in step order; onActivityResult casts entries 1 and 2 to Step2Fragment
     * and Step3Fragment, so that order has to hold.
     */
    private List<BaseFragment> fragmentsList ;
    
    /**
     * 该路径保存手动拍照的照片
     */
    public String idImgPath ;
    /**
     * idImgPath and driverCardImgPath get the path of the resized copy saved in onActivityResult,
     * or null when the image could not be loaded.
     */
    public String driverCardImgPath ;
    public String driverCardImgPath1 ;
    private String imagePath;
    
    /**
     * 记录注册页面输入的信息
     */
    private String phone;//用户电话号码
    private String password;//设置密码
    private String validCode;//验证码
    
    /**
     * viewpager加载最后一个页面标识
     */
    public static boolean idUploadSuccess = false;
    public static boolean driverCardUploadSuccess = false;
    /**
     * Static, so a caller such as PersonCenterActivity sets it before starting this activity;
     * initWidget accepts only 0 to 2, and onDestroy puts it back to 0.
     */
    public static int initPager = 0;
    
    /**
	 * <p>
	 * 加载布局
	 * </p>
	 *
	 * @return R.layout.activity_register
	 */
	@Override
	protected int initContentView() {
		return R.layout.activity_register;
	}
	
	/**
	 * <p>
	 * 查找控件
	 * </p>
	 */
	private void findView(){
		rg_pots = (RadioGroup) f(R.id.rg_pots);
        viewpager_register = (NoSlideViewPager) f(R.id.viewpager_register);
	}
	
	private void getBundleArgs() {
		// With no extras, the fields keep their declared defaults (canJump2Last true, isBack2Self
		// false, comefrom -1); with extras present, a missing key reads as false, 0 or null
		// instead.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.isBack2Self = bundle.getBoolean("isBack2Self");
			this.canJump2Last = bundle.getBoolean("canJump2Last");
			this.comefrom = bundle.getInt("comefrom");
			this.urlDriverCardPic = bundle.getString("driverCardPic");
			this.urlIdPic = bundle.getString("idPic");
		}
	}

	/**
	 * <p>
	 * 初始化控件
	 * </p>
	 */
	@Override
	public void initWidget() {
		findView();
		getBundleArgs();
		TitleManager.getInstance(this).showBack(R.string.register,
			new TitleCallback() {
				@Override
				public void handler(View view) {
					handleBack();
				}
			});
		// Dot one is checked up front so the indicator has a state even when initPager is out of
		// range and the pager stays on page 0.
		rg_pots.check(R.id.rb_pot1);
		
		// The list must exist before the adapter is created, since getCount and getItem read it
		// directly.
		initPager();
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return fragmentsList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentsList.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }
        };
        viewpager_register.setAdapter(fragmentPagerAdapter);
        // For example, initPager 2 opens the licence step with the third dot checked; a value of 3
        // or -1 is ignored.
        if (initPager >= 0 && initPager <= 2) {
            viewpager_register.setCurrentItem(initPager, true);
            switch (initPager) {
                case 0: {
                    rg_pots.check(R.id.rb_pot1);
                    break;
                }
                case 1: {
                    rg_pots.check(R.id.rb_pot2);
                    break;
                }
                case 2: {
                    rg_pots.check(R.id.rb_pot3);
                    break;
                }
            }
        }

	}
	
	private void initPager() {

		BaseFragment fragment1 = new Step1Fragment();
		BaseFragment fragment2 = new Step2Fragment();
		BaseFragment fragment3 = new Step3Fragment();
        // Each call creates three new fragments and reuses the list object if present, clearing it
        // first so it never holds more than three.
        if (fragmentsList == null) {
            fragmentsList = new ArrayList<BaseFragment>();
        } else {
            fragmentsList.clear();
        }
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
        fragmentsList.add(fragment3);
	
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

    }
	/**
     *  Description：跳转到page页
     *  <ul>
     *  <ol>0：表明跳转到第一页 </ol>
     *  <ol>1：表明跳转到第二页 </ol>
     *  <ol>2：表明跳转到第三页 </ol></ul>
     * @param pageIndex 页数索引
     */
    public void jump2Pager(int pageIndex) {
        // Indexes outside 0 to 2 only log a warning; the page and the dots are left unchanged.
        if (pageIndex >= 0 && pageIndex <= 2) {
            switch (pageIndex) {
                case 0: {
                    rg_pots.check(R.id.rb_pot1);
                    break;
                }
                case 1: {
                    rg_pots.check(R.id.rb_pot2);
                    break;
                }
                case 2: {
                    rg_pots.check(R.id.rb_pot3);
                    break;
                }
            }
            viewpager_register.setCurrentItem(pageIndex, true);
        } else {
            L.w(this, "jump2Pager 接收参数错误 : int pageIndex = " + pageIndex);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Whether a picture was obtained is decided by a non-empty path to an existing file, not
		// by resultCode; any other request code leaves imgPath null and nothing happens.
		String imgPath = null;
		switch (requestCode) {
		case TakePhotoUtil.REQUEST_CAMERA:// 拍照
			imgPath = TakePhotoUtil.getImgPathFromCamera();
			break;
		case TakePhotoUtil.REQUEST_GALLERY:// 相册
			imgPath = TakePhotoUtil.loadImgFromGallery(this, data);
			break;
		default:
			break;
		}
		if (!S.isEmpty(imgPath)) {
			File tmp = new File(imgPath);
			if (tmp.exists()) {
				// Page 1 is the ID-card step and page 2 the licence step; on page 0 a returned
				// image is ignored.
				if(viewpager_register.getCurrentItem() == 1){
					String newPath = null;
					//按固定宽高加载
					Bitmap bmp = TakePhotoUtil.getLocImg(imgPath, 800, 600);
					if (bmp != null) {
						newPath = TakePhotoUtil.saveBitmap2File(bmp, MyApplication.ID_CARD_NAME);
					}
					idImgPath = newPath;
					BaseFragment fragment = fragmentsList.get(1);
					// If the step fragment is not visible, the copy is still saved but nothing is
					// shown or uploaded.
					if (fragment.isVisible()) {
						((Step2Fragment) fragment).setUploadImgShow(imgPath);
						((Step2Fragment) fragment).uploadIdPic();
					}
				}else if(viewpager_register.getCurrentItem() == 2){
					String newPath = null;
					//按固定宽高加载
					Bitmap bmp = TakePhotoUtil.getLocImg(imgPath, 800, 600);
					if (bmp != null) {
						newPath = TakePhotoUtil.saveBitmap2File(bmp,	MyApplication.DRIVER_CARD_NAME);
					}
					// Same handling for the licence, with the copy saved under
					// MyApplication.DRIVER_CARD_NAME.
					driverCardImgPath = newPath;
					BaseFragment fragment = fragmentsList.get(2);
					if (fragment.isVisible()) {
						((Step3Fragment) fragment).setUploadImgShow(imgPath);
						((Step3Fragment) fragment).uploadDriverCardPic();
					}
				}
			}
		}
		
	};
	/**
	 * 
	 * <pre>描述: 接收跳页消息，切换到arg1指定的页面</pre>
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is acted on, and arg1 picks the page; an arg1 outside 0 to 2 changes no
			// dot but is still passed to setCurrentItem.
			switch(msg.what){
				case 1:
					switch(msg.arg1){
						case 0:
							rg_pots.check(R.id.rb_pot1);
							break;
						case 1:
							rg_pots.check(R.id.rb_pot2);
							break;
						case 2:
							rg_pots.check(R.id.rb_pot3);
							break;
					}
					viewpager_register.setCurrentItem(msg.arg1, true);
					break;
			}
		}
	};
	/**
	 * 
	 * <pre>描述:  在各fragment页面切换的方法</pre>
	 * @param pageIndex int类型参数，切换的页面的位置
	 * @param data 第一页输入的信息，以逗号分隔
	 */
	protected void changePage(int pageIndex , Object data) {
		switch (pageIndex) {
			case 0:
				rg_pots.check(R.id.rb_pot1);
				break;
			case 1:
				// For page 1, data is split on commas and must give exactly three parts, in the
				// order phone, password, code; for example "a,b,c" sets all three, and any other
				// count keeps the earlier values. data.toString() is called, so data must not be
				// null on this path.
				List<String> list = S.split2List(data.toString(), ",");
				if(list!=null && list.size()==3){
					phone = list.get(0);
					password = list.get(1);
					validCode = list.get(2);
				}
				rg_pots.check(R.id.rb_pot2);
				break;
			case 2: 
				rg_pots.check(R.id.rb_pot3);
				break;
		}
		// Unlike jump2Pager, there is no range check here; the pager is moved to whatever index is
		// passed.
		viewpager_register.setCurrentItem(pageIndex,true);
	}

	private Bitmap bitMap = null;
	
	

	/**
	 * 
	 * <pre>描述:  裁剪系统相机拍摄的图片，产生正方形小图</pre>
	 * @param picUrl 图片文件
	 */
	@Deprecated
	protected void doCropPhoto(File picUrl) {
		try {
			Intent intent = TakePhotoUtil.getCropImageIntent(Uri.fromFile(picUrl));
			// Any exception from building or starting the crop intent is caught and shown as a
			// toast.
			startActivityForResult(intent, 3021);
		}catch (Exception e) {
			T.showShort(getApplicationContext(), "相册功能没有找到");
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting here means a later launch that does not set initPager starts on the first
        // step.
        initPager = 0;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The upload flags are cleared on every creation, after the base class setup.
        idUploadSuccess = false;//获取在上传图片成功之后修改页面UI
        driverCardUploadSuccess = false;//获取在上传图片成功之后修改页面UI
    }
	
	/**
	 * <p>描述: 手机系统按钮返回事件捕捉</p>
	 */
	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	/**
	 * <p>描述: 处理点击手机系统或者标题栏返回键的跳页逻辑</p>
	 */
	private void handleBack() {
		int index = viewpager_register.getCurrentItem();
		// Back on pages 0 and 1 always closes the screen; only page 2 can step back.
		if (index == 0 || index == 1) {
			//如果是第一页和第二页 默认返回时直接结束当前页面
			finish();
		} else {
			//如果isBack2Self，返回上一页，否则结束该Activity
			if (this.isBack2Self) {
				Message msg = Message.obtain();
				msg.what = 1;
				// Goes through the handler as message 1; from page 2, arg1 becomes 1, so the
				// ID-card step is shown with the second dot.
				msg.arg1 = --index;
				handler.sendMessage(msg);
			}else {
				finish();
			}
		}
	}
	
}
