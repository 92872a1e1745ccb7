package com.pridevio.player;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的拖动条(播放器的音量条): 底部为0, 顶部为最大值; 拖动时回调{@link OnVolumeChangeListener}
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnVolumeChangeListener {
		void onStartTrackingTouch(VerticalSeekBar bar);

		void onStopTrackingTouch(VerticalSeekBar bar);

		void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser);
	}

	private OnVolumeChangeListener volumeChangeListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
		this.volumeChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 横向绘制的滑块位置按交换后的尺寸重新计算
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (volumeChangeListener != null) {
				volumeChangeListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackTouch(event);
			if (volumeChangeListener != null) {
				volumeChangeListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		float fraction = (getHeight() - getPaddingBottom() - event.getY()) / height;
		int progress = Math.round(Math.max(0f, Math.min(1f, fraction)) * getMax());
		if (progress != getProgress()) {
			setProgress(progress);
			if (volumeChangeListener != null) {
				volumeChangeListener.onProgressChanged(this, progress, true);
			}
		}
	}
}
