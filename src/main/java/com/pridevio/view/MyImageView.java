/*
 * Lets the user pan an image with one finger and pinch-zoom it with two, by editing a Matrix that
 * the view draws with. init switches to matrix scaling, centres any starting bitmap against the
 * screen size through fitToBounds, and installs the touch listener. Each gesture snapshots the
 * matrix into savedMatrix at its start. Every move then rebuilds the matrix from that snapshot,
 * applying the translation from the start point or the scale relative to the starting finger
 * distance, and pushes it to the view.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;
	static final float MAX_SCALE = 15f;

	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts, so each move replaces the previous transform instead
	 * of adding to it.
	 */
	Matrix savedMatrix = new Matrix();
	private Bitmap bitmap = null;
	float minScale = 1f;
	int mode = MODE_NONE;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing when the second finger went down; zoom scale is measured against it.
	 */
	float oldDist = 1f;
	private DisplayMetrics displayMetrics;

	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		displayMetrics = getContext().getResources().getDisplayMetrics();
		// 获取图片
		BitmapDrawable d = (BitmapDrawable) this.getDrawable();
		// A bitmap is found only if a drawable was set before init, such as one from layout
		// attributes.
		if (d != null) {
			bitmap = d.getBitmap();
		}
		// 设置为矩阵操作模式
		setScaleType(ScaleType.MATRIX);
		// 绘制图像
		setImageBitmap(bitmap);

		if (bitmap != null) {
			// 调整位置
			fitToBounds(true, true);
		}
		setImageMatrix(matrix);

		// 触摸矩阵变换的实现
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					startPoint.set(event.getX(), event.getY());
					// Dragging is measured from this touch point against the snapshot.
					mode = MODE_DRAG;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Zoom starts only if the fingers are more than 10px apart, which keeps the
					// scale divisor away from tiny values.
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(midPoint, event);
						mode = MODE_ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture, and further moves are ignored until a
					// new touch begins.
					mode = MODE_NONE;
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == MODE_DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - startPoint.x,
								event.getY() - startPoint.y);
					} else if (mode == MODE_ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Fingers going from 200px to 300px apart give a scale of 1.5 around
							// the starting midpoint.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
				}

				// 将matrix的值应用到ImageView中
				setImageMatrix(matrix);

				return true;
			}
		});
	}

	// 调整位置信息，以便图像位于中心
	protected void fitToBounds(boolean fitWidth, boolean fitHeight) {

		float deltaY = 0;
		float deltaX = 0;

		Matrix m = new Matrix();
		m.set(matrix);
		// 定义图片宽度
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// 根据matrix值计算出新的位图宽度
		m.mapRect(bounds);

		// 新计算的宽度和高度
		float height = bounds.height();
		float width = bounds.width();

		if (fitHeight) {

			int screenHeight = displayMetrics.heightPixels;
			// Smaller than the screen height means centring: an 800px-tall image on a 1920px
			// screen with top 0 moves down (1920 - 800) / 2 = 560. Otherwise any gap at the top or
			// bottom edge is closed.
			if (height < screenHeight) {
				// 垂直居中
				deltaY = (screenHeight - height) / 2 - bounds.top;
			} else if (bounds.top > 0) {
				// 修正偏移量到最前端
				deltaY = -bounds.top;
			} else if (bounds.bottom < screenHeight) {
				// 修正偏移量到最底端
				deltaY = getHeight() - bounds.bottom;
			}
		}

		if (fitWidth) {
			int screenWidth = displayMetrics.widthPixels;
			// Same rule horizontally: centre when narrower than the screen, otherwise pull a
			// gapped left or right edge to the screen edge.
			if (width < screenWidth) {
				// 水平居中
				deltaX = (screenWidth - width) / 2 - bounds.left;
			} else if (bounds.left > 0) {
				// 修正偏移量到最左端
				deltaX = -bounds.left;
			} else if (bounds.right < screenWidth) {
				// 修正偏移量到最右端
				deltaX = screenWidth - bounds.right;
			}
		}

		matrix.postTranslate(deltaX, deltaY);
	}

	private void limitZoom() {
		// 缩放
		float[] values = new float[9];
		matrix.getValues(values);

		if (mode == MODE_ZOOM) {
			if (values[Matrix.MSCALE_X] < minScale) {
				matrix.setScale(minScale, minScale);
			}

			if (values[Matrix.MSCALE_X] > MAX_SCALE) {
				matrix.set(savedMatrix);
			}
		}
		// 调整中心
		fitToBounds(true, true);

	}

	// 取得两指的距离
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 取得两指的中点
	private void midPoint(PointF point, MotionEvent event) {
		// Midpoint of the first two pointers, written into the given point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
}
