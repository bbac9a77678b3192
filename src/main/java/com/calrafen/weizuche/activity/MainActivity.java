/*
 * Hosts the app's five main tabs as fragments in one container, switched by the bottom RadioGroup.
 * A checked radio button updates the static mainPage/preMainPage pair and calls setTabSelection,
 * which hides every created fragment, adds or shows the chosen one and sets the title bar. For a
 * logged-out user, the order and personal tabs instead roll the radio back and open the login
 * screen. onResume and onActivityResult restore the previous tab when no login happened, and
 * onActivityResult also hands a chosen city or a picked head image to the current fragment. Back
 * must be pressed twice within 3000 ms to quit.
 */
package com.calrafen.weizuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.dividetime.DivideTimeMapActivity;
import com.calrafen.weizuche.activity.dividetime.ScreeningActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.selfdrive.MapActivity;
import com.calrafen.weizuche.activity.selfdrive.RentCarFilteActivity;
import com.calrafen.weizuche.activity.set.SetCenterActivity;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.bean.CityDivide;
import com.calrafen.weizuche.fragment.main.DivideTimeFragment;
import com.calrafen.weizuche.fragment.main.OrderManageFragment;
import com.calrafen.weizuche.fragment.main.PersonCenterFragment;
import com.calrafen.weizuche.fragment.main.ProxyDriveFragment;
import com.calrafen.weizuche.fragment.main.SelfDriveFragment;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.FileUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TakePhotoUtil;

import java.io.File;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * While false, onCheckedChanged ignores radio changes, so code that calls initCheck can move
	 * the radio without switching the fragment a second time.
	 */
	private boolean canSwitch = true;
	/**
	 * Time in milliseconds of a back press that is waiting for its confirming second press, or -1
	 * when none is pending.
	 */
	private long lastBackPress = -1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs 3000 ms after a back press, so a later press counts as a first press again.
			lastBackPress = -1;
		}
	};
	private boolean jump2Login;
	/**
	 * Static, so the value outlives this activity instance; onResume and onActivityResult read it
	 * to decide which radio to check.
	 */
	public static MainSelect mainPage = MainSelect.SELF_DRIVE; // 当前页
	/**
	 * Tab to fall back to when a login-protected tab is refused; it stays null until the first tab
	 * choice.
	 */
	public static MainSelect preMainPage = null; // 上一页

	/**
	 * Id of the settings menu item; the exit item uses ItemIndex + 1.
	 */
	private static final int ItemIndex = Menu.FIRST + 1; // 系统菜单选项ID
	private static final Object TAG = MainActivity.class.getSimpleName();
	public RadioGroup rg_btm;
	private ViewGroup bottom;
	private String imgPath;
	/**
	 * Fragment tags passed to transaction.add in setTabSelection, one per tab.
	 */
	public static String SELFT_DRIVE = "SELFT_DRIVE";
	public static String DIVIDE_TIME = "DIVIDE_TIME";
	public static String ORDER_MANAGE = "ORDER_MANAGE";
	public static String PROXY_DRIVE = "PROXY_DRIVE";
	public static String PERSON_CENTER = "PERSON_CENTER";

	@Override
	protected int initContentView() {
		return R.layout.activity_main;
	}

	private BaseFragment currentFragment;

	private FragmentManager fragmentManager;
	private BaseFragment selfDriveFragment;
	private BaseFragment divideTimeFragment;
	private BaseFragment orderManageFragment;
	private BaseFragment proxyDriveFragment;
	private BaseFragment personCenterFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fragmentManager = getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void initWidget() {
		findView();
		// The RadioGroup is looked up inside the bottom container rather than the whole layout.
		rg_btm = (RadioGroup) bottom.findViewById(R.id.rg_btm);
		rg_btm.setOnCheckedChangeListener(this);
		MyApplication.setmMainActivity(this);
	}

	private void findView() {
		bottom = (ViewGroup) f(R.id.bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a logged-out user sits on the order or personal tab, the previous tab is shown again.
		// canSwitch is false, so the radio follows without a second fragment switch.
		if (!SPUtils.getBoolean(getApplicationContext(), "isLogin",
				false) && // 未登录
				currentFragment != null && mainPage != null && // 当前页
																		// 订单和个人中心
				(mainPage == MainSelect.ORDER_MANAGE || mainPage == MainSelect.PERSONAL_CENTER) && preMainPage != null) {
			mainPage = preMainPage; // 跳转到上一页
			setTabSelection(mainPage);
			canSwitch = false;
		} else {
			canSwitch = true;
		}
		// On the first resume no radio is checked yet, so checking SELF_DRIVE's button fires
		// onCheckedChanged with canSwitch true, and that call shows the first fragment. If the
		// button is already checked, RadioGroup.check does nothing and no event fires.
		initCheck();
		// Reset so that later taps by the user switch tabs again.
		canSwitch = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A camera given EXTRA_OUTPUT answers with no Intent; its photo is in the file it was given.
		if (data != null || requestCode == TakePhotoUtil.REQUEST_CAMERA) {
			// Request code 1 with result code 0 carries a city as JSON under
			// "bundle"/"currentCity". It is parsed as City or CityDivide, depending on the exact
			// class of the current fragment.
			if (requestCode == 1 && resultCode == 0) {
				String currentCityStr = data.getBundleExtra("bundle")
						.getString("currentCity");
				if (currentFragment != null) {
					if (currentFragment.getClass() == SelfDriveFragment.class) {
						City currentCity = GsonUtils.parse2Bean(
								currentCityStr, City.class);
						((SelfDriveFragment) currentFragment)
								.setCurrentCity(currentCity);
					}
					if (currentFragment.getClass() == DivideTimeFragment.class) {
						CityDivide currentCity = GsonUtils.parse2Bean(
								currentCityStr, CityDivide.class);
						((DivideTimeFragment) currentFragment)
								.setCurrentCity(currentCity);
					}
					// A city result ends here; with no current fragment it falls through to the
					// checks below instead.
					return;
				} // 不为空结束
			}
			// Login screen returned without a login: mainPage goes back a tab, and because
			// canSwitch is true here, initCheck's radio change also switches the fragment through
			// onCheckedChanged.
			if (requestCode == LoginActivity.REQUEST_4_LOGIN
					&& !SPUtils.getBoolean(getApplicationContext(),
							"isLogin", false) && preMainPage != null) {
				mainPage = preMainPage;
				initCheck();
			}
			imgPath = null;
			// A gallery pick or a camera shot gives imgPath; any other code leaves it null
			// and skips the head-picture step.
			switch (requestCode) {
			case TakePhotoUtil.REQUEST_GALLERY: // 相册选图
				imgPath = TakePhotoUtil.loadImgFromGallery(this, data);
				break;

			case TakePhotoUtil.REQUEST_CAMERA: // 拍照
				imgPath = TakePhotoUtil.loadImgFromTakePhoto(this, data,
						100, 100);
				break;
			}
			// The picked image is copied to a fixed file under external storage, and the fragment
			// gets that copy's path rather than the source path.
			if (!S.isEmpty(imgPath) && currentFragment != null
					&& currentFragment instanceof PersonCenterFragment) {
				File headPicFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ywx/headPic.png");
				FileUtils.copyFileWithByte(imgPath,
						headPicFile.getAbsolutePath());
				imgPath = headPicFile.getAbsolutePath();
				((PersonCenterFragment) currentFragment)
						.setHeadImg(imgPath);
			}
		}
	}

	/**
	 * Only moves the radio button to match mainPage; whether the fragment switches too depends on
	 * canSwitch at the time of the call.
	 */
	public void initCheck() {
		switch (mainPage) {
		case SELF_DRIVE:
			rg_btm.check(R.id.rb_self_drive);
			break;
		case DIVIDE_TIME:
			rg_btm.check(R.id.rb_divide_time);
			break;
		case ORDER_MANAGE:
			rg_btm.check(R.id.rb_order_manage);
			break;
		case PROXY_DRIVE:
			rg_btm.check(R.id.rb_proxy_drive);
			break;
		case PERSONAL_CENTER:
			rg_btm.check(R.id.rb_personal_center);
			break;
		}
	}

	/** 选择页 事件 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup.check first reports the button it unchecks; only the checked one is a choice.
		if (canSwitch && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
			jump2Login = false;
			// Saved before mainPage is overwritten, so a refused login can roll back to it.
			preMainPage = mainPage; // 缓存上一页
			switch (checkedId) {
			case R.id.rb_self_drive:
				mainPage = MainSelect.SELF_DRIVE;
				break;
			case R.id.rb_divide_time:
				mainPage = MainSelect.DIVIDE_TIME;
				break;
			case R.id.rb_order_manage:
				if (!SPUtils.getBoolean(getApplicationContext(),
						"isLogin", false)) {
					jump2Login = true; // 未登录时,跳转到登录界面
				}
				mainPage = MainSelect.ORDER_MANAGE;
				break;
			case R.id.rb_proxy_drive:
				mainPage = MainSelect.PROXY_DRIVE;
				break;
			case R.id.rb_personal_center:
				if (!SPUtils.getBoolean(getApplicationContext(),
						"isLogin", false)) {
					jump2Login = true; // 未登录时,跳转到登录界面
				}
				mainPage = MainSelect.PERSONAL_CENTER;
				break;
			}
			// On refusal, mainPage is restored and the radio re-checked with canSwitch false, so
			// the visible fragment stays unchanged while the login screen opens.
			if (jump2Login) {
				canSwitch = false;
				mainPage = preMainPage;
				initCheck();
				canSwitch = true;
				startActivity(LoginActivity.class);
			} else {
				setTabSelection(mainPage);
			}
		}
	}

	/** 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Settings item, handled in onOptionsItemSelected by id ItemIndex.
		menu.add(Menu.NONE, ItemIndex, Menu.NONE, "设置");
		menu.add(Menu.NONE, ItemIndex + 1, Menu.FIRST, "退出");

		return true;
	}

	/** 菜单选择事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		// The default branch sits between the cases but is still reached only for ids other than
		// the two listed.
		switch (item.getItemId()) {
		case ItemIndex: // 设置
			startActivity(SetCenterActivity.class);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		case ItemIndex + 1: // 退出
			// Exit finishes every activity that AppManager tracks.
			AppManager.getAppManager().finishAllActivity();
			flag = false;
			break;
		}
		return flag;
	}

	/**
	 * Each call pops the back stack, hides all created fragments and then adds the chosen one on
	 * first use or shows it afterwards. Fragments are created lazily and kept, so a tab keeps its
	 * state across switches.
	 */
	public void setTabSelection(final MainSelect index) {
		fragmentManager.popBackStack();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case SELF_DRIVE:
			if (selfDriveFragment == null) {
				selfDriveFragment = new SelfDriveFragment();
				transaction.add(R.id.container, selfDriveFragment, SELFT_DRIVE);
			} else {
				transaction.show(selfDriveFragment);
			}
			currentFragment = selfDriveFragment;
			// The first callback opens the map with businessType 2; the second opens the filter
			// screen.
			TitleManager.getInstance(this).showRentListTitle(
					new TitleCallback() {

						@Override
						public void handler(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("businessType", 2);
							startActivity(MapActivity.class, bundle);
						}
					}, new TitleCallback() {

						@Override
						public void handler(View v) {
							startActivity(RentCarFilteActivity.class);

						}
					});
			break;
		case DIVIDE_TIME:
			if (divideTimeFragment == null) {
				divideTimeFragment = new DivideTimeFragment();
				transaction
						.add(R.id.container, divideTimeFragment, DIVIDE_TIME);
			} else {
				transaction.show(divideTimeFragment);
			} // 不为空结束
			currentFragment = divideTimeFragment;
			TitleManager.getInstance(this).showRentListTitle(
					new TitleCallback() {

						@Override
						public void handler(View v) {
							Bundle bundle = new Bundle();
							// Same title layout as the self-drive tab, but the map opens with
							// businessType 3.
							bundle.putInt("businessType", 3);
							startActivity(DivideTimeMapActivity.class, bundle);

						}
					}, new TitleCallback() {

						@Override
						public void handler(View v) {
							startActivity(ScreeningActivity.class);
						}
					});
			break;
		case ORDER_MANAGE:
			if (orderManageFragment == null) {
				orderManageFragment = new OrderManageFragment();
				transaction.add(R.id.container, orderManageFragment, ORDER_MANAGE);
			} else {
				// Refreshes only on re-show; a freshly added fragment gets no reqNet call here, nor does
				// one whose adding is still pending (RadioGroup.check reports a new tab twice).
				transaction.show(orderManageFragment);
				if (orderManageFragment.isAdded())
					((OrderManageFragment) orderManageFragment).reqNet();
			} // 不为空结束
			currentFragment = orderManageFragment;
			TitleManager.getInstance(MainActivity.this).setTitle(
					R.string.order_manager);
			break;
		case PROXY_DRIVE:
			if (proxyDriveFragment == null) {
				proxyDriveFragment = new ProxyDriveFragment();
				transaction.add(R.id.container, proxyDriveFragment, PROXY_DRIVE);
			} else {
				transaction.show(proxyDriveFragment);
			} // 不为空结束
			currentFragment = proxyDriveFragment;
			TitleManager.getInstance(MainActivity.this).setTitle(
					R.string.proxy_drive);
			break;
		case PERSONAL_CENTER:
			if (personCenterFragment == null) {
				personCenterFragment = new PersonCenterFragment();
				transaction.add(R.id.container, personCenterFragment, PERSON_CENTER);
			} else {
				transaction.show(personCenterFragment);
			} // 不为空结束
			// 右侧图标-跳转设置页
			currentFragment = personCenterFragment;
			// Title with a settings icon whose callback opens SetCenterActivity.
			TitleManager.getInstance(MainActivity.this).showRightBtn(
					R.string.personal, R.drawable.setting, new TitleCallback() {
						@Override
						public void handler(View v) {
							startActivity(SetCenterActivity.class);
						}
					});
			break;
		}
		// commit runs the transaction later on the main thread, so a fragment added here is not
		// yet isAdded right after this call.
		transaction.commit();
	}

	/**
	 * Fragments not yet created are skipped, so on the first call nothing is hidden.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (selfDriveFragment != null)
			transaction.hide(selfDriveFragment);
		if (divideTimeFragment != null)
			transaction.hide(divideTimeFragment);
		if (orderManageFragment != null)
			transaction.hide(orderManageFragment);
		if (proxyDriveFragment != null)
			transaction.hide(proxyDriveFragment);
		if (personCenterFragment != null)
			transaction.hide(personCenterFragment);
	}

	@Override
	public void widgetClick(View v) {

	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public void handleBack() {
		// Example: a press at t=0 shows the toast and records 0; a press at t=2000 is under 3000
		// and quits. If the second press comes at t=4000, the handler has already reset the value
		// at t=3000, so it counts as a new first press.
		if (lastBackPress <= 0) {
			T.showLong(getApplicationContext(), R.string.quit_app);
			lastBackPress = System.currentTimeMillis();
		} else {
			if ((System.currentTimeMillis() - lastBackPress) < 3000) {
				super.onBackPressed();
				AppManager.getAppManager().finishAllActivity();
				return;
			}
			// A late press outside the window restarts the window from now.
			lastBackPress = System.currentTimeMillis();
		}
		// Each press that does not quit queues a reset of lastBackPress 3000 ms later.
		handler.sendMessageDelayed(Message.obtain(), 3000);
	}

}
