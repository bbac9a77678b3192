/*
 * Shows a two-column brand chooser: letters from R.array.primary_brand on the left, and the brand
 * names filed under the chosen letter on the right. initialize fills the left list with empty
 * groups and requests the brand list. The handler then refills details from the reply, and
 * showRight redraws the right column. Set mCurLeft and mCurRight before initialize to preselect
 * rows, and call initialize before getLeftValue or any tap. Both lists use ValueAdapter, which
 * highlights the row at the position the picker sets.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.Brand;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.PinYinUtil;
import com.calrafen.weizuche.tools.S;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 两级列表：左边是品牌首字母（R.array.primary_brand，第一项为全部），
 * 右边是该字母下的品牌名称（从服务器的品牌列表取得）。
 */
public class ValuePicker extends LinearLayout {
	private ListView lvLeft, lvRight;
	private ValueAdapter lAdapter;
	/** 右边列表的适配器 */
	public ValueAdapter rAdapter;
	/** 左边的各项 */
	public String[] summaries;
	/** 左边每一项对应的右边各项 */
	public Map<String, String[]> details = new HashMap<String, String[]>();
	/** 左边选中的位置 */
	public int mPosLeft;
	/** 右边选中的值 */
	public String mCurRight;
	private String mCurLeft;
	private AdapterView.OnItemClickListener listItemClickListener;

	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that creates the view,
	 * where the adapters can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null || !JsonUtil.valid(msg.obj.toString())) {
				return;
			}
			String data = JsonUtil.getOriginData(msg.obj.toString());
			if (S.isEmpty(data)) {
				return;
			}
			List<Brand> brands = new Gson().fromJson(data, new TypeToken<ArrayList<Brand>>(){}.getType());
			if (brands == null) {
				return;
			}
			// 第一项显示全部，其余按首字母分组
			for (int i = 0; i < summaries.length; i++) {
				List<String> names = new ArrayList<String>();
				// Only the label's first character, lowercased, is compared with
				// PinYinUtil.getFirstLetter; a brand whose letter matches no label appears only
				// under index 0.
				char letter = summaries[i].toLowerCase().charAt(0);
				for (Brand b : brands) {
					if (i == 0 || PinYinUtil.getFirstLetter(b.brandName) == letter) {
						names.add(b.brandName);
					}
				}
				details.put(summaries[i], names.toArray(new String[names.size()]));
			}
			showRight();
		}
	};

	public ValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_custom_twofold_listview, this, true);
		lvLeft = (ListView) findViewById(R.id.lvLeft);
		lvRight = (ListView) findViewById(R.id.lvRight);
	}

	/**
	 * 右边列表的点击事件
	 */
	public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
		listItemClickListener = listener;
		lvRight.setOnItemClickListener(listener);
	}

	public void setLeftValue(String value) {
		mCurLeft = value;
	}

	public void setRightValue(String value) {
		mCurRight = value;
	}

	public String getLeftValue() {
		return summaries[mPosLeft];
	}

	public String getRightValue() {
		return mCurRight;
	}

	/**
	 * 填充左边列表、选中已选的项，并请求品牌列表
	 */
	public void initialize() {
		// Reloads the labels and resets every group to an empty array, so showRight below has a
		// non-null array before any reply arrives; mPosLeft falls back to 0 when mCurLeft matches
		// no label.
		summaries = getResources().getStringArray(R.array.primary_brand);
		mPosLeft = 0;
		for (int i = 0; i < summaries.length; i++) {
			details.put(summaries[i], new String[0]);
			if (summaries[i].equals(mCurLeft)) {
				mPosLeft = i;
			}
		}
		lAdapter = new ValueAdapter(summaries);
		lAdapter.setCheckedPosition(mPosLeft);
		lvLeft.setAdapter(lAdapter);
		// A left tap records the position for getLeftValue and showRight, highlights the tapped
		// row at once through setCheckedView instead of redrawing the list, then swaps the right
		// column.
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosLeft = position;
				lAdapter.setCheckedPosition(position);
				lAdapter.setCheckedView(view);
				showRight();
			}
		});
		rAdapter = new ValueAdapter(new String[0]);
		lvRight.setAdapter(rAdapter);
		// The listener is applied again here, so setListItemClickListener works whether it is
		// called before or after initialize.
		lvRight.setOnItemClickListener(listItemClickListener);
		showRight();

		new NetAsyncTask(getContext(), handler, 0, true).execute(UrlValues.URL_BRANDS);
	}

	/**
	 * 右边显示左边选中项的内容，选中已选的值
	 */
	private void showRight() {
		String[] values = details.get(summaries[mPosLeft]);
		rAdapter.values = values;
		// The old highlight is cleared first. The loop does not stop at a match, so with duplicate
		// names the last one equal to mCurRight is checked: values {A, B, A} with mCurRight A
		// checks position 2. A null mCurRight checks nothing.
		rAdapter.setCheckedPosition(-1);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(mCurRight)) {
				rAdapter.setCheckedPosition(i);
			}
		}
		rAdapter.notifyDataSetChanged();
	}

	/**
	 * 单选列表的适配器，选中的一行高亮
	 */
	public class ValueAdapter extends BaseAdapter {
		private String[] values;
		private int checkedPosition = -1;
		private View checkedView;

		ValueAdapter(String[] values) {
			this.values = values;
		}

		public void setCheckedPosition(int position) {
			checkedPosition = position;
		}

		/** 立即高亮点中的行，并取消上一行的高亮 */
		public void setCheckedView(View view) {
			if (checkedView != null) {
				checkedView.setBackgroundColor(Color.TRANSPARENT);
			}
			checkedView = view;
			if (view != null) {
				view.setBackgroundColor(Color.LTGRAY);
			}
		}

		@Override
		public int getCount() {
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			return values[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_brand_listview, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_item)).setText(values[position]);
			// Every row is repainted either way, because ListView recycles convertView and a
			// reused row may still carry an old highlight.
			if (position == checkedPosition) {
				convertView.setBackgroundColor(Color.LTGRAY);
				checkedView = convertView;
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}
}
