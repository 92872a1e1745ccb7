package com.pridevio.view;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridevio.utils.CommonUtils;

/**
 * 下拉刷新 + 上拉加载更多的布局: 下拉刷新沿用support库的SwipeRefreshLayout,
 * 内容滚动到底部后继续上拉时回调{@link OnLoadMoreListener#onLoadMore()}.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	/** 可用的手势: 下拉刷新(START), 上拉加载(END), 两者, 或都不可用 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private Mode mode = Mode.PULL_FROM_START;
	private OnLoadMoreListener loadMoreListener;
	private boolean loading;
	/** 内容不满一屏时是否也可以上拉加载 */
	private boolean loadNoFull;
	private final int touchSlop;
	/** 父类构造时自己加入的子View(进度圆圈)个数, 之后的子View才是内容 */
	private final int ownChildCount;
	private float downY;
	private boolean loadTriggered;
	private View footerView;
	private ListView footerList;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		ownChildCount = getChildCount();
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		setOnLoadMoreListener(listener);
	}

	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setLoadWhenNotFull(boolean load) {
		setLoadNoFull(load);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		setLoadNoFull(enabled);
	}

	public void setAutoLoad(boolean autoLoad) {
		setLoadNoFull(autoLoad);
	}

	public void setAutoLoadEnabled(boolean enabled) {
		setLoadNoFull(enabled);
	}

	public void setAutoLoadMore(boolean autoLoad) {
		setLoadNoFull(autoLoad);
	}

	public boolean isLoading() {
		return loading;
	}

	/** 显示/隐藏列表底部的"正在加载"栏 */
	public void setLoading(boolean loading) {
		this.loading = loading;
		View target = getScrollTarget();
		if (loading && target instanceof ListView) {
			if (footerView == null) {
				footerView = createFooterView();
			}
			if (footerList != target) {
				removeFooter();
				footerList = (ListView) target;
				footerList.addFooterView(footerView, null, false);
			}
		} else if (!loading) {
			removeFooter();
		}
	}

	private void removeFooter() {
		if (footerList != null) {
			footerList.removeFooterView(footerView);
			footerList = null;
		}
	}

	private View createFooterView() {
		int padding = CommonUtils.dpToPx(10);
		LinearLayout footer = new LinearLayout(getContext());
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		footer.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(getContext());
		text.setText("正在加载...");
		text.setPadding(padding, 0, 0, 0);
		footer.addView(text);
		return footer;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			loadTriggered = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!loadTriggered && downY - ev.getY() > touchSlop && canLoadMore()) {
				loadTriggered = true;
				setLoading(true);
				loadMoreListener.onLoadMore();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoadMore() {
		if (loadMoreListener == null || loading || isRefreshing()
				|| (mode != Mode.PULL_FROM_END && mode != Mode.BOTH)) {
			return false;
		}
		View target = getScrollTarget();
		if (target == null || target.canScrollVertically(1)) {
			return false;
		}
		return loadNoFull || target.canScrollVertically(-1);
	}

	/** 内容中可滚动的View(列表等), 没有时为第一个内容子View */
	private View getScrollTarget() {
		if (getChildCount() <= ownChildCount) {
			return null;
		}
		View content = getChildAt(ownChildCount);
		View scrollable = findScrollable(this); // the progress circle is brought to the front as it moves
		return scrollable != null ? scrollable : content;
	}

	private static View findScrollable(View view) {
		if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
