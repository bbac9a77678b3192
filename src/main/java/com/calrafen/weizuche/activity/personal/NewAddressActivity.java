/*
 * Edits the user's delivery address as a province, a city and free-text detail. initWidget wires
 * adapters to provinceNames and cityNames, fills the provinces from the provinces.json asset, then
 * fetches the user's details so refreshView can select the saved province and fill in the detail
 * text. Choosing a province refills the city list and keeps cityName valid for that province.
 * Saving joins the three parts with "&" and posts them as contactAddress, the same format
 * refreshView reads back. Replies from both requests arrive in one handler and are told apart by
 * msg.what.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.ProvinceBean;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.fragment.main.PersonCenterFragment;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.IOUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description : 新的收货地址
 * 
 */
public class NewAddressActivity extends BaseActivity {
	private Spinner spinner_province_municipality;
	/**
	 * Parsed from provinces.json; each entry holds a province name and the list of city names used
	 * to refill cityNames.
	 */
	private ArrayList<ProvinceBean> provinceList;
	private ArrayAdapter<String> provinceAdapter;
	private List<String> provinceNames;
	private ArrayAdapter<String> cityAdapter;
	private List<String> cityNames;
	private EditText et_detail_address_value;
	/**
	 * The current choices; cityName may come from the saved address and is kept only while the
	 * selected province lists it.
	 */
	private String provinceName;
	private String cityName;
	private UserDetail userDetail;
	private Button btn_save;
	
	@Override
	protected int initContentView() {
		return R.layout.activity_new_address;
	}
	
	private void findView(){
		spinner_province_municipality = (Spinner) f(R.id.spinner_province_municipality);
		et_detail_address_value = (EditText) f(R.id.et_detail_address_value);
		btn_save = (Button) f(R.id.btn_save);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.detail_address);
		btn_save.setOnClickListener(this);
		
		// 初始化列表数据
		cityNames = new ArrayList<String>();
		provinceNames = new ArrayList<String>();		
		
		// 初始化下拉列表
		initSpinner();
		if(getCityData()){
			provinceAdapter.notifyDataSetChanged();
			cityAdapter.notifyDataSetChanged();
		}
		// Runs after the provinces are loaded, so refreshView can find the saved province in
		// provinceNames.
		reqNet4UserDetail();
	}
	
	/**
	 * 初始化列表
	 */
	private void initSpinner(){
		cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, cityNames);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		provinceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, provinceNames);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner_province_municipality.setAdapter(provinceAdapter);
		spinner_province_municipality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the selected name in provinceList, replaces the contents of cityNames
				// in place and notifies cityAdapter. For example, if cityName was restored from
				// the saved address and this province lists it, it is kept; otherwise the
				// province's first city becomes cityName.
				provinceName = provinceNames.get(position);
				for (ProvinceBean p : provinceList) {
					if(p.name.equals(provinceName)){
						cityNames.clear();
						cityNames.addAll(p.list);
						cityAdapter.notifyDataSetChanged();
						if(!p.list.contains(cityName)){
							cityName = p.list.get(0);
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * 获取省市数据
	 */
	private boolean getCityData(){
		boolean result = false;
		try {
			InputStream is = getAssets().open("provinces.json");
			String json = IOUtils.toString(is);
			if(!S.isEmpty(json)){
				Gson gson = new Gson();
				// The TypeToken supplies the generic ArrayList<ProvinceBean> type, which Gson
				// cannot get from a class literal.
				provinceList = gson.fromJson(json, new TypeToken<ArrayList<ProvinceBean>>() {}.getType());
				// Returns true only when at least one province was read; after an IOException,
				// empty text or an empty list it returns false and initWidget skips notifying the
				// adapters.
				if(provinceList != null && provinceList.size() != 0){
					provinceNames.clear();
					for (ProvinceBean p : provinceList) {
						provinceNames.add(p.name);
					}
					result = true;
				}
			} else {
				L.w(this, "从资产目录加载json数据异常");
				result = false;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 请求网络获取用户信息
	 */
	private void reqNet4UserDetail() {
		String userId = SPUtils.getString(getApplicationContext(), "userId", null);
		if(S.isEmpty(userId)){
			UserUtils.cleanUser(getApplicationContext());
			T.showShort("请重新登录");
			return;
		}
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", userId);
		// The extra argument 1 matches handler's case 1, which parses the reply as UserDetail; the
		// address save uses the two-argument form, which is handled under case 0.
		new NetAsyncTask(this, handler, 1).execute(UrlValues.URL_USER_INFO, reqParams);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String detailAddr = et_detail_address_value.getText().toString();
			// Saved as "province&city&detail", for example "Hebei&Shijiazhuang&No. 5 Road";
			// refreshView reads the same three parts back in this order.
			String addr = provinceName+"&"+cityName+"&"+detailAddr;
			reqNet(addr);
			break;
		}
	}

	/**
	 * 请求网络修改收货地址
	 */
	private void reqNet(String addr){
		Map<String, String> reqParams = new HashMap<String, String>();
		String userId = SPUtils.getString(getApplicationContext(), "userId", "");
		reqParams.put("userId", userId);
		reqParams.put("contactAddress", addr);
		new NetAsyncTask(this, handler).execute(UrlValues.URL_UPDATE_USER_INFO, reqParams);
	}
	
	/**
	 * 修改收货地址后,处理界面
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(msg.obj == null){
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				
				String json = msg.obj.toString();
				L.i(this, json);
				if(JsonUtil.valid(json)){
					T.showShort("修改成功");
					AppManager.getAppManager().finishActivity();
				}
				break;
			case 1:
				if(msg.obj == null){
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				
				String json2 = msg.obj.toString();
				if(S.isEmpty(json2)){
					T.showShort("网络连接错误,请稍后重试");
					return;
				}
				
				if(JsonUtil.valid(json2)){
					String data = JsonUtil.getOriginData(json2);
					if(data != null){
						userDetail = GsonUtils.parse2Bean(data, UserDetail.class);
						// Also shares the parsed details through PersonCenterFragment's static
						// userDetail field.
						PersonCenterFragment.userDetail = userDetail;
						refreshView();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 展示界面
	 */
	private void refreshView() {
		if(!S.isEmpty(userDetail.address)){
			List<String> addrList = S.split2List(userDetail.address, "&");
			// Fields are filled only when exactly three parts come back, in the order province,
			// city, detail written by the save button. When setSelection changes the spinner's
			// position, onItemSelected runs and keeps the restored cityName if that province lists
			// it.
			if(addrList != null && addrList.size() == 3){
				provinceName = addrList.get(0);
				cityName = addrList.get(1);
				String addrDetailName = addrList.get(2);
				if(!S.isEmpty(provinceName)){
					int index = provinceNames.indexOf(provinceName);
					if(index >=0){
						spinner_province_municipality.setSelection(index);
					}
				}
				if(!S.isEmpty(addrDetailName)){
					et_detail_address_value.setText(addrDetailName);
				}
			}
		} else {
			et_detail_address_value.setText(" ");
		}
	}

}
