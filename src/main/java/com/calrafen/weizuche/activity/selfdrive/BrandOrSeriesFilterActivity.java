/*
 * Lets the user pick a car brand, or a series within one brand, and hands the chosen item back to
 * the calling screen. The isBrand extra picks the mode: brand mode fetches every brand, and series
 * mode fetches the series of the brandId extra. Replies arrive through the handler, are parsed
 * into brands or series, and their names are copied into secondaryList. Letters from a string
 * resource fill primaryList, and tapping one filters secondaryList by first letter. Tapping a name
 * turns the matching object into JSON and finishes with result code 1 for a brand or 2 for a
 * series.
 */
package com.calrafen.weizuche.activity.selfdrive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.Brand;
import com.calrafen.weizuche.bean.Series;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.PinYinUtil;
import com.calrafen.weizuche.tools.S;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandOrSeriesFilterActivity extends BaseActivity {

	private ListView lv_primary, lv_secondary;
	private PrimaryAdapter primaryAdapter;
	private SecondaryAdapter secondaryAdapter;

	/**
	 * Raw letter entries from the primary_brand string array; initData copies them into
	 * primaryList.
	 */
	private String[] primaryBrandArrays;

	/**
	 * Position 0 is treated by the click listeners in fillData as the show-everything entry, not
	 * as a letter.
	 */
	private List<String> primaryList;// 品牌的首字母
	/**
	 * Shared by SecondaryAdapter and all four click listeners; replies and letter taps clear and
	 * refill it, so it holds brand names in brand mode and series names in series mode.
	 */
	private List<String> secondaryList;// 品牌的名称

	private View layout_no_network;
	private TextView tv_no_network;

	private List<Brand> brands; // 品牌的详情列表
	private List<Series> series;// 车系的详情列表
	/**
	 * Read once from the intent in initWidget; it chooses the request, the title and which click
	 * listeners are attached for the whole life of the screen.
	 */
	private boolean isBrand;
	private String brandId;

	/**
	 * Receives NetAsyncTask replies; msg.what carries the request code given to the task (0 for
	 * brands, 1 for series), and a null msg.obj is handled as a failed request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				layout_no_network.setVisibility(View.VISIBLE);
				// Each failure sets the retry listener again; a tap repeats the request for the
				// current mode and hides the notice.
				tv_no_network.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isBrand) {
							reqNet4BrandList();
						} else {
							reqNet4SeriesList();
						}
						// 重新请求后隐藏无网络提示
						layout_no_network.setVisibility(View.GONE);
					}
				});
			} else {
				// Codes other than 0 and 1 are ignored.
				switch (msg.what) {
				case 0:
					responseBrand(msg.obj.toString());
					break;
				case 1:
					responseSeries(msg.obj.toString());
					break;
				}
			}
		}
	};

	@Override
	protected int initContentView() {
		return R.layout.activity_filter_brandorseries;
	}

	private void findView() {
		lv_primary = f(R.id.lv_primary);
		lv_secondary = f(R.id.lv_secondary);
		layout_no_network = f(R.id.layout_no_network);
		tv_no_network = (TextView) layout_no_network
				.findViewById(R.id.tv_no_network);
	}

	@Override
	public void initWidget() {
		findView();
		primaryBrandArrays = getResources().getStringArray(R.array.primary_brand);
		
		Intent intent = getIntent();
		// Without the extra the screen falls back to series mode.
		isBrand = intent.getBooleanExtra("isBrand", false);
		if(isBrand){
			TitleManager.getInstance(this).showBack(R.string.brand_choose);
			// The request starts before initData and fillData, so parsing in the handler depends
			// on secondaryList and secondaryAdapter already existing when a reply is handled.
			reqNet4BrandList();
		}else{
			TitleManager.getInstance(this).showBack(R.string.series_choose);
			brandId = intent.getStringExtra("brandId");
			reqNet4SeriesList();
		}
		
		initData();
		fillData();
	}

	// 获取车系
	private void reqNet4SeriesList() {
		// Without a brandId no request is sent, so the series list stays empty and no no-network
		// notice appears.
		if (!S.isEmpty(brandId)) {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("brandId", brandId);
			// Request code 1 routes the reply to responseSeries in the handler.
			new NetAsyncTask(this, handler, 1, true).execute(
					UrlValues.URL_SERIES, reqParams);
		}
	}

	private void reqNet4BrandList() {
		// Request code 0 routes the reply to responseBrand in the handler.
		new NetAsyncTask(this, handler, 0, true)
				.execute(UrlValues.URL_BRANDS);
	}

	private void fillData() {
		primaryAdapter = new PrimaryAdapter();
		lv_primary.setAdapter(primaryAdapter);
		
		// 响应不同条件的点击事件（字母的点击事件）
		if (isBrand) {
			lv_primary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Cleared before refilling so each tap shows only the chosen letter's names;
					// if no data has arrived yet the list ends up empty.
					secondaryList.clear();
					if (position == 0) {// 第一项：显示全部
						if (brands != null && brands.size() > 0) {
							for (Brand b : brands) {
								secondaryList.add(b.brandName);
							}
						}
					} else {// 字母的点击事件
						// Letters are matched on their lowercased first character; for example
						// tapping "B" keeps only names whose PinYinUtil.getFirstLetter result
						// equals 'b'.
						String letter = primaryList.get(position);
						char theChar = letter.toLowerCase().charAt(0);
						
						if (brands != null && brands.size() > 0) {
							for (Brand b : brands) {
								char firstLetter = PinYinUtil.getFirstLetter(b.brandName);
								if(theChar == firstLetter){
									secondaryList.add(b.brandName);
								}
							}
						}
					}

					secondaryAdapter.notifyDataSetChanged();
				}
			});
		}else {
			lv_primary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Same filtering as the brand listener, applied to series names.
					secondaryList.clear();
					if (position == 0) {
						if (series != null && series.size() > 0) {
							for (Series s : series) {
								secondaryList.add(s.seriesName);
							}
						}
					} else {
						String letter = primaryList.get(position);
						char theChar = letter.toLowerCase().charAt(0);

						if (series != null && series.size() > 0) {
							for (Series s : series) {
								char firstLetter = PinYinUtil
										.getFirstLetter(s.seriesName);
								if (theChar == firstLetter) {
									secondaryList.add(s.seriesName);
								}
							}
						}
					}
					secondaryAdapter.notifyDataSetChanged();
				}
			});
		}
		
		// Created after the letter listeners are attached; those listeners and the reply parsers
		// call notifyDataSetChanged on it.
		secondaryAdapter = new SecondaryAdapter();
		lv_secondary.setAdapter(secondaryAdapter);
		
		// 响应不同条件的点击事件（车系的点击事件）
		if (isBrand) {
			lv_secondary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// After filtering, row positions no longer line up with brands, so the brand
					// is found again by name; with duplicate names the first match wins.
					String brandName = secondaryList.get(position);
					
					for (Brand b : brands) {
						if (b.brandName.equals(brandName)) {
							Bundle bundle = new Bundle();
							String brandStr = GsonUtils.getString(b);
							bundle.putString("brand", brandStr);
							Intent data = new Intent();
							data.putExtra("bundle", bundle);
							// Result code 1 marks a brand; the caller finds the JSON string under
							// "brand" inside the "bundle" extra.
							setResult(1, data);
							AppManager.getAppManager().finishActivity();
							break;
						}
					}
				}
			});
		} else {
			lv_secondary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String seriesName = secondaryList.get(position);
					for (Series s : series) {
						// Series with empty names are skipped; the matching series goes back as
						// JSON under "series" with result code 2.
						if (!S.isEmpty(s.seriesName)
								&& s.seriesName.equals(seriesName)) {
							Bundle bundle = new Bundle();
							String seriesStr = GsonUtils.getString(s);
							bundle.putString("series", seriesStr);
							Intent data = new Intent();
							data.putExtra("bundle", bundle);
							setResult(2, data);
							AppManager.getAppManager().finishActivity();
							break;
						}
					}
				}
			});
		}

	}

	private void initData() {
		// Existing lists are cleared rather than replaced, so the adapters keep reading the same
		// objects.
		if (primaryList == null) {
			primaryList = new ArrayList<String>();
		} else {
			primaryList.clear();
		}

		if (secondaryList == null) {
			secondaryList = new ArrayList<String>();
		} else {
			secondaryList.clear();
		}

		fillListWithArray(primaryBrandArrays, primaryList);
	}

	@Override
	public void widgetClick(View v) {

	}

	/**
	 * 网络请求成功后对数据做解析，并刷新界面
	 * 
	 * @param string
	 */
	protected void responseBrand(String string) {
		// An invalid reply is dropped without notice, leaving brands and the visible list as they
		// were.
		if (JsonUtil.valid(string)) {
			String data = JsonUtil.getOriginData(string);

			Gson gson = new Gson();
			// The payload is parsed as a JSON array of Brand; brands is replaced even by an empty
			// array, but the visible list only refreshes when the array has items.
			brands = gson.fromJson(data, new TypeToken<ArrayList<Brand>>() {
			}.getType());

			if (brands != null && brands.size() > 0) {
				secondaryList.clear();
				for (Brand b : brands) {
					secondaryList.add(b.brandName);
				}
				secondaryAdapter.notifyDataSetChanged();
			}

		}
	}

	protected void responseSeries(String string) {
		if (JsonUtil.valid(string)) {
			String data = JsonUtil.getOriginData(string);

			Gson gson = new Gson();
			// Same handling as responseBrand, with Series objects and series names.
			series = gson
					.fromJson(data, new TypeToken<ArrayList<Series>>() {
					}.getType());

			if (series != null && series.size() > 0) {
				secondaryList.clear();
				for (Series s : series) {
					secondaryList.add(s.seriesName);
				}
				secondaryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 把arr中的全部元素赋值给到list
	 * 
	 * @param arr
	 * @param list
	 */
	private void fillListWithArray(String[] arr, List<String> list) {
		// A null or empty array leaves the list untouched, so primaryList stays empty and the
		// letter column shows no rows.
		if (arr == null || arr.length == 0)
			return;

		if (list == null) {
			list = new ArrayList<String>();
		} else {
			list.clear();
		}

		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
	}

	class ViewHolder {
		public TextView tv_item;
	}

	class PrimaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while primaryList is null.
			return primaryList != null && primaryList.size() > 0 ? primaryList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return primaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated only when convertView is null, otherwise its
			// cached ViewHolder saves another findViewById.
			if (convertView == null) {
				view = View.inflate(getApplicationContext(),
						R.layout.item_car_brand_or_series, null);
				holder = new ViewHolder();
				holder.tv_item = (TextView) view.findViewById(R.id.tv_item);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_item.setText(primaryList.get(position));

			return view;
		}

	}

	class SecondaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while secondaryList is null.
			return secondaryList != null && secondaryList.size() > 0 ? secondaryList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return secondaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Same row recycling as PrimaryAdapter, using the same item layout.
			if (convertView == null) {
				view = View.inflate(getApplicationContext(),
						R.layout.item_car_brand_or_series, null);
				holder = new ViewHolder();
				holder.tv_item = (TextView) view.findViewById(R.id.tv_item);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_item.setText(secondaryList.get(position));

			return view;
		}

	}

}
