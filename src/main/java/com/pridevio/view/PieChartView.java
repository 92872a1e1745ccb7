package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pridevio.model.PieItem;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图: 每块按数值占比画扇区, 右侧画图例(颜色, 标签, 数值和百分比).
 */
public class PieChartView extends View {

	private List<PieItem> items = new ArrayList<PieItem>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private RectF oval = new RectF();

	private int padding = CommonUtils.dpToPx(10);

	public PieChartView(Context context) {
		super(context);
		init();
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(CommonUtils.dpToPx(12));
		setMinimumHeight(CommonUtils.dpToPx(160));
	}

	public void setData(List<PieItem> data) {
		items = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}

		float total = 0;
		for (PieItem item : items) {
			total += Math.max(item.value, 0);
		}

		// 饼图占左边一半, 图例在右边
		float diameter = Math.min(width / 2, height) - 2 * padding;
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + padding;
		float top = getPaddingTop() + (height - diameter) / 2;
		oval.set(left, top, left + diameter, top + diameter);

		paint.setStyle(Paint.Style.FILL);
		if (total <= 0) {
			paint.setColor(Color.LTGRAY);
			canvas.drawOval(oval, paint);
		} else {
			float start = -90;
			for (PieItem item : items) {
				float sweep = Math.max(item.value, 0) / total * 360;
				paint.setColor(item.color);
				canvas.drawArc(oval, start, sweep, true, paint);
				start += sweep;
			}
		}

		// 图例
		float textHeight = textPaint.getFontSpacing();
		float rowHeight = textHeight * 1.5f;
		float legendX = getPaddingLeft() + width / 2 + padding;
		float legendY = getPaddingTop() + (height - rowHeight * items.size()) / 2;
		float box = textHeight * 0.8f;
		for (PieItem item : items) {
			float rowCenter = legendY + rowHeight / 2;
			paint.setColor(item.color);
			canvas.drawRect(legendX, rowCenter - box / 2, legendX + box, rowCenter + box / 2, paint);
			int percent = total <= 0 ? 0 : Math.round(Math.max(item.value, 0) / total * 100);
			String text = item.label + " " + Math.round(item.value) + " (" + percent + "%)";
			float baseline = rowCenter - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, legendX + box + padding / 2, baseline, textPaint);
			legendY += rowHeight;
		}
	}
}
