package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 横向两页的滑动视图: its one child (a horizontal LinearLayout) holds two pages side by side. The first page
 * is as wide as this view (times the first-page ratio), the second a part of it (see setPageRatio). Opening
 * scrolls the second page in, closing scrolls back to the first. When touch is enabled the pages can be
 * dragged too and snap to the nearer one.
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

	/**
	 * 设置两页的宽度: the second page is numerator/denominator of this view's width, the first page
	 * firstPageRatio times this view's width.
	 */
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
		if (!touchEnabled) {
			return false;
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 松手后停在较近的一页
			if (getScrollX() > getSecondPageWidth() / 2) {
				showSecondPage();
			} else {
				hideSecondPage();
			}
		}
		return handled;
	}

	@Override
	public void fling(int velocityX) {
		// 不惯性滑动, 松手后由onTouchEvent停到一页
	}
}
