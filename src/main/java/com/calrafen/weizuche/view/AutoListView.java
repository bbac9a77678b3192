/*
 * A ListView with a pull-down refresh header and a load-more footer. The header starts hidden by a
 * negative top padding equal to its measured height. Touch moves drive a state machine from NONE
 * to PULL to RELEASE; lifting the finger in RELEASE moves to REFRESHING and calls
 * OnRefreshListener, and onRefreshComplete later returns the header to NONE. When scrolling comes
 * to rest with the footer as the last visible row, OnLoadListener is called once, and no further
 * load fires until onLoadComplete clears isLoading.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrafen.weizuche.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 列表的第一行是下拉刷新的头部（不可点击），所以数据行的位置要减1。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	// 头部的状态
	private static final int NONE = 0; // 正常
	private static final int PULL = 1; // 下拉中
	private static final int RELEASE = 2; // 松开可刷新
	private static final int REFRESHING = 3; // 刷新中
	// 手指移动距离与头部移动距离的比例
	private static final int RATIO = 2;

	private View header;
	private ImageView arrow;
	private ProgressBar refreshing;
	private TextView tip;
	private TextView lastUpdate;
	private int headerHeight;

	private View footer;
	private TextView more;
	private ProgressBar loading;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private int state = NONE;
	private boolean isRecorded; // 是否记录了按下的位置
	/**
	 * Y of the touch where the pull started; only meaningful while isRecorded is true.
	 */
	private int startY;
	/**
	 * Set from onScroll; a pull is only tracked while this is 0, meaning the header row is at the
	 * top.
	 */
	private int firstVisibleItem;
	private int scrollState;
	private boolean loadEnable = true;
	/**
	 * True from a load-more trigger until onLoadComplete, which blocks repeat triggers.
	 */
	private boolean isLoading;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);

		footer = inflater.inflate(R.layout.listview_footer, this, false);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);

		// 测量头部高度，初始时隐藏在列表顶部之上
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measured with UNSPECIFIED specs so the header reports its natural height before layout.
		headerHeight = header.getMeasuredHeight();
		// A top padding of -headerHeight pulls the header fully above the list.
		setHeaderTopPadding(-headerHeight);
		refreshHeaderByState();

		// 头部和底部都不可选中，点击不会触发 onItemClick
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/**
	 * 是否开启滑到底部加载更多
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		// Removing first keeps the footer from being added twice when this is called with true
		// repeatedly.
		removeFooterView(footer);
		if (loadEnable) {
			addFooterView(footer, null, false);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		// Stamps the header's last-update text, then hides the header through the NONE branch of
		// refreshHeaderByState.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime, time));
		state = NONE;
		refreshHeaderByState();
	}

	/**
	 * 加载结束，底部恢复成“加载更多”
	 */
	public void onLoadComplete() {
		isLoading = false;
		more.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept for whenMove, which only enters RELEASE while the finger is actively scrolling.
		this.scrollState = scrollState;
		// 停止滚动时，若最后一行（底部）可见则加载更多
		if (loadEnable && !isLoading && state != REFRESHING
				&& scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// isLoading is set before the listener runs, so scroll events during loading don't
			// trigger another load.
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			if (onLoadListener != null) {
				onLoadListener.onLoad();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press with the list at its top starts a pull here; otherwise whenMove may
			// start one later, once the top is reached.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting before passing the threshold just hides the header again.
			if (state == PULL) {
				state = NONE;
				refreshHeaderByState();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderByState();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		// Always passes the event on, so ListView still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}

	/**
	 * 手指移动时根据下拉的距离改变头部的状态
	 */
	private void whenMove(MotionEvent ev) {
		// Ignores moves during a refresh so the header stays pinned.
		if (state == REFRESHING) {
			return;
		}
		if (!isRecorded) {
			if (firstVisibleItem != 0) {
				return;
			}
			isRecorded = true;
			startY = (int) ev.getY();
		}
		// Finger travel is halved: with headerHeight 60, a 150px drag gives space 75, which
		// exceeds 60 and moves PULL to RELEASE.
		int space = ((int) ev.getY() - startY) / RATIO;
		switch (state) {
		case NONE:
			if (space > 0) {
				state = PULL;
				refreshHeaderByState();
			}
			break;
		case PULL:
			if (space <= 0) {
				state = NONE;
				refreshHeaderByState();
			} else if (space > headerHeight
					&& scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				state = RELEASE;
				refreshHeaderByState();
			}
			break;
		case RELEASE:
			if (space <= 0) {
				state = NONE;
				refreshHeaderByState();
			} else if (space <= headerHeight) {
				// Dragging back to within one header height returns to PULL.
				state = PULL;
				refreshHeaderByState();
			}
			break;
		}
		if (state == PULL || state == RELEASE) {
			// A padding of space - headerHeight reveals the header as the finger moves: space 75
			// and height 60 give padding 15, which pushes the header below its full height.
			setHeaderTopPadding(space - headerHeight);
		}
	}

	private void setHeaderTopPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	/**
	 * 根据当前状态刷新头部的显示
	 */
	private void refreshHeaderByState() {
		switch (state) {
		case NONE:
			// Only NONE and REFRESHING set the padding here; PULL and RELEASE leave it to
			// whenMove.
			setHeaderTopPadding(-headerHeight);
			tip.setText(R.string.pull_to_refresh);
			arrow.setRotation(0);
			arrow.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			arrow.setRotation(0);
			arrow.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			// The flipped arrow signals that lifting now will refresh.
			arrow.setRotation(180);
			arrow.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			break;
		case REFRESHING:
			// Padding 0 shows the header at exactly its natural height while loading.
			setHeaderTopPadding(0);
			tip.setText(R.string.loading);
			arrow.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		/**
		 * Called from onTouchEvent when the finger lifts in RELEASE; onRefreshComplete must follow
		 * to hide the header.
		 */
		void onRefresh();
	}

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadListener {
		/**
		 * Called from onScrollStateChanged; onLoadComplete must follow, or no further load fires.
		 */
		void onLoad();
	}
}
