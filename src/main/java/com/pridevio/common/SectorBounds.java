package com.pridevio.common;

/**
 * 转盘的一个扇区: 起止角与中心角 (弧度), 序号.
 */
public class SectorBounds {
	public float center;
	public float start;
	public float end;
	public int index;

	/**
	 * 参数未用 (原为反编译出的合成构造参数).
	 */
	public SectorBounds(Object unused) {
	}

	public static void setCenter(SectorBounds s, float center) {
		s.center = center;
	}

	public static void setStart(SectorBounds s, float start) {
		s.start = start;
	}

	public static void setEnd(SectorBounds s, float end) {
		s.end = end;
	}

	public static void setIndex(SectorBounds s, int index) {
		s.index = index;
	}
}
