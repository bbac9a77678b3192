/*
 * City chooser: a ListView with a header row showing the current city, followed by server cities
 * sorted by DividePinyinComparator, with a SideBar for jumping to a letter. initWidget finds the
 * views, reads the "current" extra, builds the list over an empty data set and then requests
 * URL_CITIES. The handler refills the shared cities list and notifies the adapter, or shows a
 * retry panel. Tapping a city stores it in MyApplication.divideCity, returns it as JSON and
 * finishes.
 */
package com.calrafen.weizuche.activity.dividetime;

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
import com.calrafen.weizuche.adapter.DivideSortAdapter;
import com.calrafen.weizuche.bean.CityDivide;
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
import com.calrafen.weizuche.view.letterIndex4ListView.DividePinyinComparator;
import com.calrafen.weizuche.view.letterIndex4ListView.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DivideCitiesActivity extends BaseActivity {
	/**
	 * This list is created in initWidget before initViews hands it to the adapter, and the handler
	 * later refills it in place.
	 */
	private ListView listview_cities;
	private List<CityDivide> cities;

	private CharacterParser characterParser;
	private DividePinyinComparator pinyinComparator;

	private DivideSortAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;
	// 当前城市
	private String currentCity;

	// 无网络界面
	private View layout_no_network;
	private TextView tv_no_network;

	@Override
	protected int initContentView() {
		return R.layout.activity_cities;
	}

	private void findView() {
		listview_cities = (ListView) f(R.id.listview_cities);
		sideBar = (SideBar) f(R.id.sidebar);
		dialog = (TextView) f(R.id.dialog);
		layout_no_network = f(R.id.layout_no_network);
		tv_no_network = (TextView) layout_no_network
				.findViewById(R.id.tv_no_network);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.change_of_city);
		cities = new ArrayList<CityDivide>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// It is read before initViews because the header row text depends on it.
			currentCity = bundle.getString("current");
		}

		initViews();

		// The request is sent after initViews so that the adapter exists when the handler runs.
		reqNet();
	}

	@Override
	public void widgetClick(View v) {

	}

	/**
	 * 请求网络数据
	 */
	private void reqNet() {
		new NetAsyncTask(DivideCitiesActivity.this, handler)
				.execute(UrlValues.URL_CITIES);
	}

	private void initViews() {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new DividePinyinComparator();
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no city starts with that letter, and then
				// nothing scrolls; otherwise the one header shifts the index, so a first 'B' city
				// at adapter index 4 becomes list position 5.
				if (position != -1) {
					// 列表上方有当前城市的表头
					listview_cities.setSelection(position + listview_cities.getHeaderViewsCount());
				}
			}
		});

		// 当前城市
		View header = View.inflate(getApplicationContext(),
				R.layout.item_city, null);
		TextView tv_city = (TextView) header.findViewById(R.id.tv_city);
		// With no "current" extra, or an empty one, the header shows a fixed default city.
		if (!S.isEmpty(currentCity)) {
			tv_city.setText(currentCity);
		} else {
			tv_city.setText("北京");
		}

		listview_cities.addHeaderView(header);
		listview_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header row, so valid city rows are 1 to cities.size() and map
				// to adapter index position - 1; for example, position 3 selects adapter item 2.
				if (position >= 1 && position <= cities.size()) {
					CityDivide city = (CityDivide) adapter
							.getItem(position - 1);

					MyApplication.divideCity = city;

					Bundle bundle = new Bundle();
					// The city goes back as a Gson JSON string under "currentCity", inside a
					// bundle stored as the "bundle" extra, with result code 0.
					String cityStr = GsonUtils.getString(city);
					bundle.putString("currentCity", cityStr);
					Intent data = new Intent();
					data.putExtra("bundle", bundle);
					setResult(0, data);

					AppManager.getAppManager().finishActivity();
				}
			}
		});

		// 根据a-z进行排序源数据
		Collections.sort(cities, pinyinComparator);
		// The list is still empty here; real data arrives later through the handler.
		adapter = new DivideSortAdapter(this, cities);
		listview_cities.setAdapter(adapter);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply counts only when what is 0 and the body is non-null; anything else shows the
			// no-network panel.
			if (msg.what == 0 && msg.obj != null) {
				String json = msg.obj.toString();
				if (JsonUtil.valid(json)) {
					Gson gson = new Gson();
					List<CityDivide> cities_tmp = gson
							.fromJson(JsonUtil.getOriginData(json),
									new TypeToken<ArrayList<CityDivide>>() {
									}.getType());

					// A null or empty parsed list leaves the previous cities in place; otherwise
					// the list is replaced and re-sorted before the adapter refresh.
					if (cities_tmp != null && cities_tmp.size() > 0) {
						cities.clear();
						cities.addAll(cities_tmp);
						// 根据a-z进行排序网络返回的数据
						Collections.sort(cities, pinyinComparator);

						adapter.notifyDataSetChanged();
					}

					L.i(this, "cities length :" + cities.size());
				} else {
					// Invalid JSON is only logged, so the list and the panel stay as they were.
					L.i(this, "接收的信息有错误");
				}
			} else {
				layout_no_network.setVisibility(View.VISIBLE);

				// Each failure sets a fresh listener, and a tap re-sends the request and hides the
				// panel again.
				tv_no_network.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						reqNet();

						layout_no_network.setVisibility(View.GONE);
					}
				});
			}
		}
	};
}
