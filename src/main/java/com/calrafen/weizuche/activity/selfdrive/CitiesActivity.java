/*
 * Shows a city list sorted by PinyinComparator, with a header row for the current city and a side
 * letter bar, and returns the tapped city to the caller. initWidget reads the current city name,
 * builds the header, listeners and adapter in initViews, then requests the city list. The handler
 * parses the reply into the shared cities list and refreshes the adapter, or shows a retry notice
 * on failure. A tapped city is stored in MyApplication.currentCity and also returned as JSON with
 * result code 0.
 */
package com.calrafen.weizuche.activity.selfdrive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.adapter.SortAdapter;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.view.letterIndex4ListView.CharacterParser;
import com.calrafen.weizuche.view.letterIndex4ListView.PinyinComparator;
import com.calrafen.weizuche.view.letterIndex4ListView.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择界面
 */
public class CitiesActivity extends BaseActivity {

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ListView listview_cities;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Handed to SortAdapter in initViews; the handler clears and refills it in place rather than
	 * reassigning it, so that reference keeps the data.
	 */
	private List<City> cities;// 城市列表
	private String currentCity;// 当前城市

	private View layout_no_network;
	private TextView tv_no_network;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Anything other than code 0 with a payload, including a null reply, shows the retry
			// notice.
			if (msg.what == 0 && msg.obj != null) {
				String json = msg.obj.toString();
				if (JsonUtil.valid(json)) {
					Gson gson = new Gson();
					String data = JsonUtil.getOriginData(json);
					List<City> cities_tmp = gson.fromJson(data,
							new TypeToken<ArrayList<City>>() {
							}.getType());
					// A null or empty parse keeps the previous cities; a non-empty one replaces
					// them and is sorted again before the refresh.
					if (cities_tmp != null && cities_tmp.size() > 0) {
						cities.clear();
						cities.addAll(cities_tmp);
						Collections.sort(cities, pinyinComparator);
						adapter.notifyDataSetChanged();
					}

					L.i(this, "cities length :" + cities.size());
				} else {
					L.i(this, "接收的信息有错误");
				}
			} else {
				layout_no_network.setVisibility(View.VISIBLE);
				tv_no_network.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reqNet();
						// 重新请求后隐藏无网络提示
						layout_no_network.setVisibility(View.GONE);
					}
				});
			}

		}
	};

	@Override
	protected int initContentView() {
		return R.layout.activity_cities;
	}

	private void findView() {
		listview_cities = f(R.id.listview_cities);
		sideBar = f(R.id.sidebar);
		dialog = f(R.id.dialog);
		layout_no_network = f(R.id.layout_no_network);
		tv_no_network = (TextView) layout_no_network
				.findViewById(R.id.tv_no_network);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.change_of_city);

		// 获取传来的城市
		cities = new ArrayList<City>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The "current" extra only sets the header text; without it the header shows a fixed
			// default city name.
			currentCity = bundle.getString("current");
		}

		initViews();

		reqNet();
	}

	private void reqNet() {
		new NetAsyncTask(this, handler).execute(UrlValues.URL_CITIES);
	}

	private void initViews() {

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// 设置右侧触摸监听
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 means no city sits under the touched letter, so the list stays
				// where it is.
				if (position != -1) {
					// 列表位置 = 适配器位置 + 表头行数
					listview_cities.setSelection(position + listview_cities.getHeaderViewsCount());
				}
			}
		});

		View header = View.inflate(getApplicationContext(),
				R.layout.item_city, null);
		TextView tv_city = (TextView) header.findViewById(R.id.tv_city);
		if (!S.isEmpty(currentCity)) {
			tv_city.setText(currentCity);
		} else {
			tv_city.setText("北京");
		}

		// Added before setAdapter, the order older ListView versions require for header views.
		listview_cities.addHeaderView(header);
		listview_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row and is ignored; positions 1 to cities.size() map to
				// adapter index position - 1, so a tap on position 3 returns the third city.
				if ((position >= 1) && (position <= cities.size())) {
					City tmp = (City) adapter.getItem(position - 1);
					
					// Stored globally as well as returned to the caller under "currentCity" inside
					// the "bundle" extra.
					MyApplication.currentCity = tmp;
					Bundle bundle = new Bundle();
					String cityStr = GsonUtils.getString(tmp);
					bundle.putString("currentCity", cityStr);
					Intent data = new Intent();
					data.putExtra("bundle", bundle);
					setResult(0, data);
					AppManager.getAppManager().finishActivity();
				}
			}
		});

		// This sort runs on the still-empty list; the real ordering happens when the handler
		// receives data.
		Collections.sort(cities, pinyinComparator);
		adapter = new SortAdapter(this, cities);
		listview_cities.setAdapter(adapter);
	}

	@Override
	public void widgetClick(View v) {

	}
}
