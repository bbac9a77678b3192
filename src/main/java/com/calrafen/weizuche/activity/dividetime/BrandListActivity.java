/*
 * Picker screen that receives the current left and right values as SELECTED_LEFT and
 * SELECTED_RIGHT extras and hands them to a ValuePicker. When a list item is clicked, it returns
 * the chosen pair in those same two extras with RESULT_OK and finishes.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.view.ValuePicker;

public class BrandListActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String SELECTED_LEFT = "SELECTED_LEFT";
	public static final String SELECTED_RIGHT = "SELECTED_RIGHT";
	private ValuePicker view_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_list);
		initView();
	}

	/**
	 * 初始化下view
	 */
	private void initView() {
		view_list = (ValuePicker) findViewById(R.id.view_list);
		view_list.setListItemClickListener(this);

		Intent intent = getIntent();
		String leftValue = intent.getStringExtra(SELECTED_LEFT);
		String rightValue = intent.getStringExtra(SELECTED_RIGHT);

		// Either extra is null when the caller leaves it out; it is still passed to the picker and
		// logged as "null".
		view_list.setLeftValue(leftValue);
		view_list.setRightValue(rightValue);

		Log.e("leftValue1", "" + leftValue);
		Log.e("rightValue1", "" + rightValue);

		view_list.initialize();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// details maps the summary at the selected left index (mPosLeft) to an array of right
		// values, and the clicked position indexes that array to give mCurRight.
		view_list.rAdapter.setCheckedPosition(position);
		view_list.rAdapter.setCheckedView(view); // recorded for next time
													// dataSet changed
		view_list.mCurRight = view_list.details.get(view_list.summaries[view_list.mPosLeft])[position];

		// The values are read after mCurRight is updated, so the result carries the new choice.
		Intent data = new Intent();
		data.putExtra(SELECTED_LEFT, view_list.getLeftValue());
		data.putExtra(SELECTED_RIGHT, view_list.getRightValue());
		Log.e("leftValue2", "" + view_list.getLeftValue());
		Log.e("rightValue2", "" + view_list.getRightValue());
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
