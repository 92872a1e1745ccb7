package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 下拉时头部跟着拉伸（阻尼效果）的 ScrollView，松手后复原
 */
public class DampView extends ScrollView {

	private static final float DAMPING = 0.5f;

	private View headerView;
	private float downY = -1;

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setTargetView(View targetView) {
		setHeaderView(targetView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headerView != null && getScrollY() == 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float pull = downY < 0 ? 0 : event.getY() - downY;
				if (pull > 0) {
					headerView.setTranslationY(pull * DAMPING);
					return true;
				}
				break;
			default:
				downY = -1;
				headerView.setTranslationY(0);
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
