package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 横向两页的滑动视图: its child (a horizontal LinearLayout) holds two pages side by side; opening scrolls
 * the second page in, closing scrolls back to the first.
 */
public class HorizontalSlideView extends HorizontalScrollView {

	private int secondPageNumerator = 3;

	private int secondPageDenominator = 4;

	private int firstPageRatio = 1;

	private boolean touchEnabled = true;

	private boolean secondPageShown;

	public HorizontalSlideView(Context context) {
		super(context);
		init();
	}

	public HorizontalSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/** 两页的宽度: the second numerator/denominator, the first firstPageRatio times this view's width */
	public void setPageRatio(int numerator, int denominator, int firstPageRatio) {
		secondPageNumerator = numerator;
		secondPageDenominator = denominator;
		this.firstPageRatio = firstPageRatio;
		requestLayout();
	}

	public void setRatio(int numerator, int denominator, int firstPageRatio) {
		setPageRatio(numerator, denominator, firstPageRatio);
	}

	/**
	 * 是否可以用手指拖动切换两页
	 */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setSlideEnabled(boolean enabled) {
		setTouchEnabled(enabled);
	}

	public void setOpenDirect(boolean enabled) {
		setTouchEnabled(enabled);
	}

	public boolean isSecondPageShown() {
		return secondPageShown;
	}

	public boolean isOpen() {
		return isSecondPageShown();
	}

	public boolean isOpened() {
		return isSecondPageShown();
	}

	/**
	 * 滑出第二页
	 */
	public void showSecondPage() {
		secondPageShown = true;
		smoothScrollTo(getSecondPageWidth(), 0);
	}

	public void open() {
		showSecondPage();
	}

	public void openMenu() {
		showSecondPage();
	}

	/**
	 * 滑回第一页
	 */
	public void hideSecondPage() {
		secondPageShown = false;
		smoothScrollTo(0, 0);
	}

	public void close() {
		hideSecondPage();
	}

	public void closeMenu() {
		hideSecondPage();
	}

	private int getSecondPageWidth() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		return width * secondPageNumerator / secondPageDenominator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup pages = (ViewGroup) getChildAt(0);
			if (pages.getChildCount() > 0) {
				pages.getChildAt(0).getLayoutParams().width = width * firstPageRatio;
			}
			if (pages.getChildCount() > 1) {
				pages.getChildAt(1).getLayoutParams().width = width * secondPageNumerator / secondPageDenominator;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(secondPageShown ? getSecondPageWidth() : 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchEnabled && super.onTouchEvent(ev);
	}
}
