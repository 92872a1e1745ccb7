package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 学情报告的走势图: 考试成绩走势 (0-100分) 或近30天每日拍题数, 一条折线.
 */
public class TopicTrendView extends View {

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean examTrend;
	private List<Integer> data;

	public TopicTrendView(Context context) {
		this(context, null);
	}

	public TopicTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);
		linePaint.setColor(Color.rgb(0xfb, 0x62, 0x3a));
		pointPaint.setColor(Color.rgb(0xfb, 0x62, 0x3a));
	}

	/** true: 考试成绩走势 (满分100), false: 每日拍题数 (按最大值缩放) */
	public void setExamTrend(boolean examTrend) {
		this.examTrend = examTrend;
		invalidate();
	}

	public void setData(List<Integer> data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.isEmpty()) {
			return;
		}
		int max = examTrend ? 100 : 1;
		for (Integer value : data) {
			max = Math.max(max, value == null ? 0 : value);
		}
		float pad = 10;
		float w = getWidth() - 2 * pad;
		float h = getHeight() - 2 * pad;
		float step = data.size() > 1 ? w / (data.size() - 1) : 0;
		Path path = new Path();
		for (int i = 0; i < data.size(); i++) {
			int value = data.get(i) == null ? 0 : data.get(i);
			float x = pad + step * i;
			float y = pad + h - h * value / max;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			canvas.drawCircle(x, y, 4, pointPaint);
		}
		canvas.drawPath(path, linePaint);
	}
}
