/*
 * Turns an ImageView into a wheel that is rotated by dragging a finger around its center and that
 * reports which of its angular sectors is selected. initWheel computes each sector's start, center
 * and end angle in radians, then installs a touch handler that rotates the image matrix as the
 * finger moves. After each move and on release, the handler reads the rotation angle back from the
 * matrix, matches it to a sector and passes a shifted sector number to the listener. The rotation
 * matrix and last touch angle are static, so all instances share them, and onLayout must run first
 * to supply the center.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.common.SectorBounds;

import java.util.ArrayList;

public class PostWheelView extends ImageView {
	private float sectorOffset = 0;
	private int sectorCount = 12;
	private int actualSector;
	/**
	 * Reset by initWheel. It holds the wheel's absolute rotation about the view center.
	 */
	static private Matrix rotationMatrix;
	private ArrayList<SectorBounds> sectors;
	private float width, height;
	private SectorListener listener;
	/**
	 * Angle in degrees from the view center to the last touch point, used to compute each move's
	 * rotation delta.
	 */
	static float currentAngle;

	/**
	 * Centers start at 0 and step clockwise (negative radians) by one arc each. With 12 sectors
	 * the arc is about 0.523, and at i=6 the center reaches -3.14. That sector is moved to π with
	 * start π while its end stays near -2.88. Counting then continues from 2.618 downward, and
	 * start > end marks this wrapping sector.
	 */
	private void buildEvenSectors() {
		float sectorArc = (float) (6.28 / sectorCount);
		float previousEnd = 0;

		for (int i = 0; i < sectorCount; i++) {

			SectorBounds s = new SectorBounds(null);
			SectorBounds.setCenter(s, previousEnd);
			SectorBounds.setStart(s, previousEnd - sectorArc / 2);
			SectorBounds.setEnd(s, previousEnd + sectorArc / 2);
			SectorBounds.setIndex(s, i);

			// deal with overlap at -180 degrees (straigth left from center
			// point)
			if (s.center - sectorArc < -Math.PI) {
				previousEnd = (float) Math.PI;
				SectorBounds.setCenter(s, (float) Math.PI);
				SectorBounds.setStart(s, Math.abs(s.center));
			}

			previousEnd -= sectorArc;
			this.sectors.add(s);
		}
	}

	/**
	 * Once a sector's end passes -π, the next center is mirrored onto the positive side by
	 * negating previousEnd and stepping back one arc.
	 */
	private void buildOddSectors() {
		// calculating what degree value each section has
		float sectorArc = (float) (6.28 / sectorCount);

		// keeps track of where the last sector ended
		float previousEnd = 0;

		for (int i = 0; i < sectorCount; i++) {
			SectorBounds s = new SectorBounds(null);
			SectorBounds.setCenter(s, previousEnd);
			SectorBounds.setStart(s, previousEnd - sectorArc / 2);
			SectorBounds.setEnd(s, previousEnd + sectorArc / 2);
			SectorBounds.setIndex(s, i);

			previousEnd -= sectorArc;

			// find the first sector that is half cut off at the -180 degree mark
			// and continue the sector counting in positive territory
			if (s.end < -Math.PI) {
				previousEnd = -previousEnd - sectorArc;
			}

			this.sectors.add(s);
		}
	}

	private float distanceFromCenter(float x, float y) {
		float fromCenterX = x - width / 2f;
		float fromCenterY = y - height / 2f;
		return (float) Math.sqrt(fromCenterX * fromCenterX + fromCenterY * fromCenterY);
	}

	public PostWheelView(Context context) {
		super(context);
		initWheel();
	}

	public PostWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheel();
	}

	public PostWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWheel();
	}

	/**
	 * For a pure rotation by θ the matrix holds cosθ at MSCALE_X and -sinθ at MSKEW_X, so atan2
	 * recovers θ in radians. Every sector is tested, and a later match overwrites an earlier one.
	 */
	private void updateCurrentSector() {
		float[] v = new float[9];
		rotationMatrix.getValues(v);
		float rotationAngle = (float) Math.atan2(-v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]);
		for (SectorBounds s : this.sectors) {
			if (s.end > 0 && s.center < 0) {
				// sector cut off at -180 degree, special case for matching up
				// positive and negative angles
				if (s.center <= rotationAngle && s.end >= rotationAngle) {
					continue;
				}
				if (rotationAngle > 0) {
					sectorOffset = (float) (rotationAngle - 3.14);
					// Index 0 maps to 12 % 12 = 0 and index 1 to 11, so the numbers run opposite
					// to the build order.
					actualSector = (sectorCount - s.index) % 12;
				}
			}
			// The second clause covers the wrapping sector whose start exceeds its end. With 12
			// sectors it matches angles ≤ -2.88 or ≥ 2.88.
			if (rotationAngle <= s.end && rotationAngle >= s.start
					|| s.start > s.end && (rotationAngle <= s.end || rotationAngle >= -s.end)) {
				// Stored in radians so ACTION_UP can rotate back by this amount to the sector
				// start.
				sectorOffset = rotationAngle - s.start;
				actualSector = (sectorCount - s.index) % 12;
			}
		}
	}

	/**
	 * Every constructor calls this, and it rebuilds the sectors from sectorCount.
	 */
	public void initWheel() {
		// 创建或重置旋转矩阵
		if (rotationMatrix == null) {
			rotationMatrix = new Matrix();
		} else {
			rotationMatrix.reset();
		}
		actualSector = 0;
		sectors = new ArrayList<SectorBounds>(sectorCount);
		
		// 按扇区数奇偶构建扇区
		if (sectorCount % 2 != 0) {
			buildOddSectors();
		} else {
			buildEvenSectors();
		}

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float fromCenterX = event.getX() - width / 2f;
				float fromCenterY = event.getY() - height / 2f;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float distance = distanceFromCenter(event.getX(), event.getY());

					// Only touches in the ring between a third and half of the width start a drag.
					// For a 300 px width that is 100 to 150 px. Returning false here means the
					// rest of the gesture is not delivered.
					if (distance < width / 3 || distance > width / 2) {
						return false;
					}
					// calc angle from center to first touch point
					currentAngle = (float) Math.toDegrees(Math.atan2(fromCenterY, fromCenterX));
					//转换，x轴为Y轴，Y轴为X轴
					rotationMatrix.setRotate((float) Math.toDegrees(1.57 - Math.atan2(-fromCenterY, fromCenterX)),
							width / 2, height / 2);
					setImageMatrix(rotationMatrix);
					break;
				case MotionEvent.ACTION_MOVE:
					// calc angle from center to current touch point
					float newAngle = (float) Math.toDegrees(Math.atan2(fromCenterY, fromCenterX));

					// calc rotation from previous touch point to current
					// touch point
					float angle = currentAngle - newAngle;
					// Rotates by newAngle - currentAngle. A jump of about 360° when crossing the
					// left axis is visually the same as a small turn.
					rotationMatrix.postRotate(-angle, width / 2, height / 2);
					setImageMatrix(rotationMatrix);

					currentAngle = (float) Math.toDegrees(Math.atan2(fromCenterY, fromCenterX));
					updateCurrentSector();
					if (listener != null) {
						// The reported number is shifted by 3, so sector 0 is reported as 3 and
						// sector 11 as 2.
						listener.onSectorChanged((actualSector + 3) % 12);
					}

					break;
				case MotionEvent.ACTION_UP:
					updateCurrentSector();
					// smooth the animation when inside a sector
					// always rotate inward
					rotationMatrix.postRotate((float) Math.toDegrees(-sectorOffset - 0.0085f), width / 2, height / 2);
					setImageMatrix(rotationMatrix);

					if (listener != null) {
						Log.d("demouser", "---------------actualSector:" + actualSector);						
						listener.onSectorSelected((actualSector + 3) % 12);
						actualSector = 0;						
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Width and height are 0 until layout, and every center calculation depends on them.
		width = getWidth();
		height = getHeight();
	}

	public interface SectorListener {
		void onSectorSelected(int sector);

		void onSectorChanged(int sector);
	}

	public void setListener(SectorListener listener) {
		this.listener = listener;
		// listener must be non-null. Sector 3 is reported at once because it is what an unrotated
		// wheel reports, (0 + 3) % 12.
		listener.onSectorChanged(3);
	}

	public void setSectorListener(SectorListener listener) {
		setListener(listener);
	}
	
	/**
	 * Calls the listener without a null check, so a listener must be set first.
	 */
	public void resetWheel() {
	    rotationMatrix.setRotate(0,
				width / 2, height / 2);
		setImageMatrix(rotationMatrix);
		listener.onSectorChanged(3);
	}

}
