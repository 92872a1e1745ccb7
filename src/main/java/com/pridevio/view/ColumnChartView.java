package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pridevio.model.ChartItem;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图: 每个条目一根柱子, 柱顶写数值, 底部写标签.
 */
public class ColumnChartView extends View {

	private List<ChartItem> items = new ArrayList<ChartItem>();

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int padding = CommonUtils.dpToPx(8);

	public ColumnChartView(Context context) {
		super(context);
		init();
	}

	public ColumnChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColumnChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(CommonUtils.dpToPx(11));
		textPaint.setTextAlign(Paint.Align.CENTER);
		axisPaint.setColor(Color.LTGRAY);
		axisPaint.setStrokeWidth(CommonUtils.dpToPx(1));
		setMinimumHeight(CommonUtils.dpToPx(160));
	}

	public void setData(List<ChartItem> data) {
		items = data;
		invalidate();
	}

	private float valueOf(ChartItem item) {
		return Float.parseFloat(item.getValue());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}

		float textHeight = textPaint.getFontSpacing();
		float left = getPaddingLeft() + padding;
		float right = getPaddingLeft() + width - padding;
		float top = getPaddingTop() + padding + textHeight; // 留出柱顶数值的位置
		float baseline = getPaddingTop() + height - padding - textHeight; // 底部留出标签的位置

		canvas.drawLine(left, baseline, right, baseline, axisPaint);
		if (items.isEmpty() || baseline <= top) {
			return;
		}

		float max = 0;
		for (ChartItem item : items) {
			max = Math.max(max, valueOf(item));
		}

		float slot = (right - left) / items.size();
		float barWidth = Math.min(slot * 0.5f, CommonUtils.dpToPx(30));
		for (int i = 0; i < items.size(); i++) {
			ChartItem item = items.get(i);
			float value = valueOf(item);
			float centerX = left + slot * i + slot / 2;
			float barTop = max <= 0 ? baseline : baseline - (baseline - top) * Math.max(value, 0) / max;

			barPaint.setColor(item.getColor());
			canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, baseline, barPaint);

			String valueText = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
			canvas.drawText(valueText, centerX, barTop - textPaint.descent() - CommonUtils.dpToPx(2), textPaint);
			canvas.drawText(item.getLabel(), centerX, baseline - textPaint.ascent() + CommonUtils.dpToPx(2), textPaint);
		}
	}
}
