package com.pridevio.common;

/**
 * 求圆弧上的点: 圆心 (cx, cy), 半径 r, 角度 (度, 0 度指向右, 顺时针, 同 Canvas.drawArc).
 */
public class PolarPointCalculator {
	private float posX;
	private float posY;

	public void calcArcEndPoint(float cx, float cy, float r, float angle) {
		double radians = Math.toRadians(angle);
		posX = (float) (cx + r * Math.cos(radians));
		posY = (float) (cy + r * Math.sin(radians));
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}
}
