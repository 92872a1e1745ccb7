package com.pridevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.utils.CommonUtils;

import java.util.List;

/**
 * 可横向滚动的一排标题标签(不依赖ViewPager): 当前项高亮, 点某个标签时回调{@link OnTabClickListener}
 */
public class PagerSlidingTabStripSimple extends HorizontalScrollView {

	public interface OnTabClickListener {
		void onTabClick(int position);

		void onTabViewClick(View view);
	}

	private static final int SELECTED_COLOR = Color.rgb(0x3a, 0xa7, 0xf1);
	private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

	private final LinearLayout tabsContainer;
	private OnTabClickListener tabClickListener;
	private int currentPosition;

	public PagerSlidingTabStripSimple(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStripSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}

	public void setCurrentPosition(int position) {
		this.currentPosition = position;
		updateTabs();
	}

	public void setTitles(List<String> titles) {
		tabsContainer.removeAllViews();
		int padding = CommonUtils.dpToPx(12);
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPosition(position);
					if (tabClickListener != null) {
						tabClickListener.onTabViewClick(v);
						tabClickListener.onTabClick(position);
					}
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? SELECTED_COLOR : NORMAL_COLOR);
		}
		final View current = tabsContainer.getChildAt(currentPosition);
		if (current != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
				}
			});
		}
	}
}
