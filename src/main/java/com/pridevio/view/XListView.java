package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.pridevio.utils.CommonUtils;

/**
 * 列表: 下拉刷新, 上拉(或点底部、或滑到底自动)加载更多.
 * 加载更多时回调 XListViewListener.onLoadMore(), 调用方加载完后调 stopLoadMore(...).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新/加载更多的回调 */
	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 拖动距离与显示距离之比 */
	private static final float OFFSET_RATIO = 1.8f;

	private XListViewListener listener;
	private HeaderView headerView;
	private FooterView footerView;
	private Scroller scroller;
	private int scrollBack;
	private float lastY = -1;

	/** 头部拉出超过此高度松手即刷新 */
	private int refreshHeight;
	/** 底部拉起超过此距离松手即加载更多 */
	private int loadMoreDelta;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean autoLoadEnable = false;
	private boolean loading = false;
	private boolean footerAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		super.setOnScrollListener(this);
		refreshHeight = CommonUtils.dpToPx(60);
		loadMoreDelta = CommonUtils.dpToPx(50);

		headerView = new HeaderView(context);
		addHeaderView(headerView, null, false);

		footerView = new FooterView(context);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable) {
					startLoadMore();
				}
			}
		});
		setPullLoadEnable(pullLoadEnable);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后, 只加一次
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			headerView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerView.show();
		} else {
			footerView.setBottomMargin(0);
			footerView.hide();
		}
	}

	/** 滑到底部时自动加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	public FooterView getFooterView() {
		return footerView;
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		loading = false;
		footerView.setState(FooterView.STATE_NORMAL);
	}

	/** 结束加载更多; allLoaded 为 true 时表示已全部加载, 不再自动加载 */
	public void stopLoadMore(boolean allLoaded) {
		loading = false;
		footerView.setState(allLoaded ? FooterView.STATE_NO_MORE : FooterView.STATE_NORMAL);
	}

	private void startLoadMore() {
		if (loading || footerView.getState() == FooterView.STATE_NO_MORE) {
			return;
		}
		loading = true;
		footerView.setState(FooterView.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
		headerView.setReady(headerView.getVisibleHeight() > refreshHeight);
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = headerView.getVisibleHeight();
		if (height > 0) {
			scrollBack = SCROLL_BACK_HEADER;
			scroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
		}
	}

	private void updateFooterHeight(float delta) {
		int margin = footerView.getBottomMargin() + (int) delta;
		if (footerView.getState() != FooterView.STATE_LOADING
				&& footerView.getState() != FooterView.STATE_NO_MORE) {
			footerView.setState(margin > loadMoreDelta ? FooterView.STATE_READY
					: FooterView.STATE_NORMAL);
		}
		footerView.setBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = footerView.getBottomMargin();
		if (margin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnable && headerView.getVisibleHeight() > refreshHeight
						&& listener != null) {
					// 没有调用方结束刷新, 回调后头部即收回
					listener.onRefresh();
				}
				headerView.setReady(false);
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (pullLoadEnable && footerView.getBottomMargin() > loadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				headerView.setVisibleHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int itemCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (autoLoadEnable && itemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	/** 列表头: 下拉时露出的提示 */
	private static class HeaderView extends LinearLayout {
		private LinearLayout container;
		private TextView hintView;

		HeaderView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			container = new LinearLayout(context);
			container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			hintView = new TextView(context);
			int padding = CommonUtils.dpToPx(18);
			hintView.setPadding(0, padding, 0, padding);
			hintView.setText("下拉刷新");
			container.addView(hintView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}

		void setVisibleHeight(int height) {
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
			lp.height = height;
			container.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			return container.getLayoutParams().height;
		}

		void setReady(boolean ready) {
			hintView.setText(ready ? "松开刷新" : "下拉刷新");
		}
	}

	/** 列表底: 加载更多的提示 */
	public static class FooterView extends LinearLayout {
		public static final int STATE_NORMAL = 0;
		public static final int STATE_READY = 1;
		public static final int STATE_LOADING = 2;
		public static final int STATE_NO_MORE = 3;

		private LinearLayout content;
		private ProgressBar progressBar;
		private TextView hintView;
		private int state = STATE_NORMAL;

		FooterView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			int padding = CommonUtils.dpToPx(10);
			content.setPadding(0, padding, 0, padding);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progressBar.setVisibility(View.GONE);
			content.addView(progressBar);
			hintView = new TextView(context);
			hintView.setPadding(padding, 0, 0, 0);
			content.addView(hintView);
			addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setState(STATE_NORMAL);
		}

		public void setState(int state) {
			this.state = state;
			progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
			switch (state) {
			case STATE_READY:
				hintView.setText("松开载入更多");
				break;
			case STATE_LOADING:
				hintView.setText("正在加载...");
				break;
			case STATE_NO_MORE:
				hintView.setText("已全部加载");
				break;
			default:
				hintView.setText("查看更多");
				break;
			}
		}

		public int getState() {
			return state;
		}

		void setBottomMargin(int margin) {
			if (margin < 0) {
				margin = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
			lp.bottomMargin = margin;
			content.setLayoutParams(lp);
		}

		int getBottomMargin() {
			return ((LinearLayout.LayoutParams) content.getLayoutParams()).bottomMargin;
		}

		void show() {
			content.setVisibility(View.VISIBLE);
		}

		void hide() {
			content.setVisibility(View.GONE);
		}
	}
}
