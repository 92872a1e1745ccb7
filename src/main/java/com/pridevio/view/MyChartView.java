/*
 * Draws integer values keyed by date as a line or curve chart over a labelled grid, and opens a
 * topic list when a touched point's date holds create-topic entries. Callers hand in the
 * date-to-value map through setChartData or setData, plus optional per-date info lists. Each
 * onDraw sorts the map's dates, draws the value scale and date labels, converts every value to a
 * screen point and joins the points. The points array from the most recent draw is shared with
 * onTouchEvent, which matches touches against it and looks up the date at the same index in the
 * sorted dates list.
 */
package com.pridevio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pridevio.activity.TopicListActivity;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图表...
 */
@SuppressLint("ViewConstructor")
public class MyChartView extends View {

	// 图表风格
	public enum Mstyle {
		/**
		 * Curve joins neighbouring points with cubic Bezier segments; Line joins them with
		 * straight segments.
		 */
		Line, Curve // 折线图，曲线图
	}

	/**
	 * Holds the same Point object as the points array, so dragging it moves that array entry until
	 * the next onDraw rebuilds the array.
	 */
	private Point selectedPoint; // 每次触摸绘图区域时的选定点，如果为空，
									// 说明得等待下一次更新触摸点

	private Mstyle style = Mstyle.Line;

	/**
	 * 保存每个点
	 */
	private Point[] points = new Point[100];

	public static final int PADDING = 10;

	/**
	 * 底部开始位置，（默认底部距离底边40）
	 */
	int baseline = 0;

	/**
	 * 图表的最大值,默认是30
	 */
	int maxValue = 30;

	/**
	 * 刻度步长,默认是5
	 */
	int step = 5;

	/**
	 * Y轴值暂定为整数,单位后缀
	 */
	String suffix;

	/**
	 * 前缀
	 */
	String prefix = "";

	/**
	 * 整张图表偏移y
	 */
	int offsetY = 5;

	/**
	 * 底部和底边的距离
	 */
	int bottomMargin = 40;

	/**
	 * 背景颜色
	 */
	int backgroundColor = 0;

	/**
	 * 背景资源ID
	 */
	int backgroundResId = 0;

	/**
	 * 是否显示网格
	 */
	Boolean showGrid;

	/**
	 * 日期集合
	 */
	ArrayList<Calendar> dates;

	/**
	 * 数据MAP
	 */
	HashMap<Calendar, Integer> dataMap;

	/**
	 * 当有日志时的点击事件，触摸灵敏度现在是30
	 */
	HashMap<Calendar, List<BaseInfo>> topicInfos;

	/**
	 * 标签间隔
	 */
	int labelInterval = 1;

	/**
	 * 是否是月统计模式
	 */
	boolean monthMode = false;

	Context context;

	/**
	 * Every constructor keeps the context, which is later used for dp conversion, resource lookups
	 * and starting the topic list activity.
	 */
	public MyChartView(Context context) {
		super(context);
		this.context = context;
	}

	public MyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setMonthMode(boolean mode) {
		monthMode = mode;
	}

	public void setTopicInfos(HashMap<Calendar, List<BaseInfo>> infos) {
		topicInfos = infos;
	}

	/**
	 * No redraw is requested here, so the new values show at the next onDraw. maxValue is the
	 * value drawn at the baseline height, and step splits it into grid rows: maxValue 30 with step
	 * 5 gives rows labelled 0, 5, ..., 30.
	 */
	public void setChartData(HashMap<Calendar, Integer> dataMap, int maxValue,
			int step, String suffix, String prefix, Boolean showGrid) {
		this.dataMap = dataMap;
		this.maxValue = maxValue;
		this.step = step;
		this.suffix = suffix;
		this.prefix = prefix;
		this.showGrid = showGrid;
	}

	/**
	 * Middle date labels are taken from indexes 0, interval, 2*interval and so on, as traced in
	 * onDraw.
	 */
	public void setLabelInterval(int interval) {
		labelInterval = interval;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 如果有背景颜色，那么就设置
		if (backgroundColor != 0) {
			// Background colour and resource are reapplied on every draw when non-zero; 0 means
			// none.
			applyBackgroundColor(backgroundColor);
		}

		if (backgroundResId != 0) {
			setBackgroundResource(backgroundResId);
		}

		// 从map里面拿出日期并且放在集合里
		dates = extractDates(dataMap);

		int height = this.getHeight();

		// 默认为底部为高度
		if (baseline == 0) {
			// Only computed while baseline is 0, so later size changes keep the first value unless
			// setBaseline(0) is called.
			baseline = height - bottomMargin;
		}

		int width = this.getWidth();
		// The Y labels sit in a 50dp column, and the grid and points start at its right edge.
		int yLabelWidth = dpToPx(context, 50);

		// Number of grid intervals, by integer division. maxValue must be at least step so this is
		// non-zero, because the row spacing below divides by it.
		int ltableLen = maxValue / step;

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#88ffffff"));
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);

		// Y轴
		canvas.drawLine(yLabelWidth, 0, yLabelWidth, 870, mPaint);

		// Row i lies at baseline - (baseline / ltableLen) * i + offsetY. With baseline 400 and 6
		// intervals the spacing is 66, giving rows at 405, 339, ..., 9. The top row is drawn in
		// white.
		for (int i = 0; i < (ltableLen + 1); i++) {
			if (i == ltableLen) {
				mPaint.setColor(Color.WHITE);
			}
			// X轴(横)
			canvas.drawLine(yLabelWidth, (baseline - (baseline / ltableLen * i)
					+ offsetY), width,
					(baseline - (baseline / ltableLen * i) + offsetY), mPaint);
			// The step value is centred in the label column at the row's height.
			drawLabel((step * i) + "", yLabelWidth / 2, (baseline
					- (baseline / ltableLen * i) + offsetY), canvas);
		}
		// X轴日期集合
		ArrayList<Integer> dateXs = new ArrayList<Integer>();
		mPaint.setColor(Color.GRAY);
		// dates is null only when no data map was set, and then only the scale is drawn.
		if (dates == null) {
			return;
		}
		int index = 0;
		for (int i = 0; i < dates.size(); i++) {

			// Each date gets an equal column of (width - yLabelWidth) / n pixels. With width 1080,
			// yLabelWidth 150 and 7 dates that is 132 per column, so x = 150, 282, ..., 942,
			// leaving one column to the right of the last point.
			dateXs.add((width - yLabelWidth) / dates.size() * (i) + yLabelWidth);

			if (showGrid) {
				// 竖线
				canvas.drawLine((width - yLabelWidth) / dates.size() * (i)
						+ yLabelWidth, offsetY,
						(width - yLabelWidth) / dates.size() * (i)
								+ yLabelWidth, baseline + offsetY, mPaint);
			}

			// The first and last dates get full labels 40px below the baseline. Month mode shows
			// year and month; day mode shows month and day. Both append suffix.
			if (i == 0 || i == (dates.size() - 1)) {
				if (monthMode) {
					// 月模式就是 月-月
					if (i == 0) {
						drawLabel(dates.get(i).get(Calendar.YEAR)
								+ "年"
								+ (dates.get(i).get(Calendar.MONTH) + 1)
								+ suffix, yLabelWidth - 5, baseline + 40, canvas);
					} else {
						// The last month-mode label uses a column width widened by 14px, so it
						// sits slightly right of its point.
						drawLabel(dates.get(i).get(Calendar.YEAR)
								+ "年"
								+ (dates.get(i).get(Calendar.MONTH) + 1)
								+ suffix, (width - yLabelWidth + 14) / dates.size()
								* (i) + yLabelWidth, baseline + 40, canvas);
					}
				} else {
					// Day-mode edge labels are shifted 12px left of their point.
					drawLabel((dates.get(i).get(Calendar.MONTH) + 1) + "月"
							+ dates.get(i).get(Calendar.DAY_OF_MONTH) + suffix,
							(width - yLabelWidth) / dates.size() * (i)
									+ yLabelWidth - 12, baseline + 40, canvas);
				}
			}

			// 月模式中间显示月份，日模式显示中间日期
			if (i == 0 || i == (dates.size() - 1)) {
			} else {
				// 如果存在
				if (index <= dates.size() - 1) {
					// 月模式就是 月
					if (monthMode) {
						// The label is drawn at index, not i, and index grows by labelInterval
						// each pass. With 10 dates and an interval of 2, passes i = 1 to 4 label
						// dates 2, 4, 6 and 8. Later passes find index past the end and draw
						// nothing. An interval of 1 labels every middle date.
						drawLabel(
								(dates.get(index).get(Calendar.MONTH) + 1)
										+ "月",
								(width - yLabelWidth) / dates.size()
										* (index) + yLabelWidth, baseline + 40,
								canvas);
					} else {
						drawLabel(dates.get(index).get(Calendar.DAY_OF_MONTH)
								+ "", (width - yLabelWidth) / dates.size()
								* (index) + yLabelWidth, baseline + 40, canvas);
					}
				}
			}

			// 标签索引
			index += labelInterval;
		}
		// 计算点
		points = computePoints(dates, dataMap, dateXs, maxValue, baseline);

		// The connecting line is drawn in white with a 4px stroke.
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4f);

		if (style == Mstyle.Curve) {
			drawCurve(points, canvas, mPaint);
		} else {
			// 直线
			drawStraightLines(points, canvas, mPaint);
		}

		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);

		// 画点
		for (int i = 0; i < points.length; i++) {
			// The marker bitmap is placed 1dp left of the point's 5px bounds and up by the
			// chart_view_point dimension, so the point sits inside the circle.
			Bitmap point = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.analysis_point)).getBitmap();

			canvas.drawBitmap(
					point,
					pointBounds(points[i]).left
							- dpToPx(context, 1), // 调整使点的急促控制在圆圈内
					pointBounds(points[i]).top
							- context.getResources().getDimensionPixelSize(
									R.dimen.chart_view_point), null);
		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are tested against the points from the latest draw; nothing here requests a
		// redraw.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 查找这个触摸范围多大
			int radius = 20;

			RectF bounds;
			int touchedPointIndex = -1;
			// A point is hit when the touch is within 30px of it on both axes. The loop does not
			// stop at the first hit, so the last matching point wins.
			for (int i = 0; i < points.length; i++) {
				bounds = pointBounds(points[i]);
				if (Math.abs(points[i].x - event.getX()) <= radius + 10
						&& Math.abs(points[i].y - event.getY()) <= radius + 10) {
					// 它得到了触摸，现在它是所选的点
					selectedPoint = points[i];
					touchedPointIndex = i;
				}
			}

			// 索引越界
			if (selectedPoint != null && touchedPointIndex >= 0) {

				// Points were built in sorted date order, so the same index gives the touched
				// point's date.
				Calendar targetDate = dates.get(touchedPointIndex);

				// 如果日志是none，则不可点击
				if (targetDate != null
						&& topicInfos.get(targetDate) != null
						&& topicInfos.get(targetDate).size() > 0) {
					List<BaseInfo> infos = topicInfos.get(targetDate);
					// The array carries every info for the date, including ones that are not
					// CreateTopicInfo.
					BaseInfo infoAarray[] = new BaseInfo[infos.size()];
					boolean hasTopic = false;
					for (int i = 0; i < infos.size(); i++) {
						BaseInfo info = infos.get(i);
						if (info instanceof CreateTopicInfo) {
							hasTopic = true;
						}
						infoAarray[i] = info;
					}
					// 只有真正有日志的时候才能点击
					if (hasTopic) {
						Intent intent = new Intent(context,
								TopicListActivity.class);
						Bundle bundle = new Bundle();
						// TopicListActivity receives the array under the key "topicInfos".
						bundle.putSerializable("topicInfos", infoAarray);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				}
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// 拖动时选定点跟随手指
			if (selectedPoint != null) {
				// Only the vertical position follows the finger; x stays fixed.
				selectedPoint.y = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
			// 当用户放手，不再选择任何点
			selectedPoint = null;
			break;
		default:
			break;
		}
		// 这里返回true意味着，事件被处理

		return true;
	}

	/**
	 * Returns a 10x10 pixel box centred on the point.
	 */
	private RectF pointBounds(Point point) {
		return new RectF(point.x - 5, point.y - 5, point.x + 5, point.y + 5);
	}

	/**
	 * 划曲线（用bezier算法）
	 */
	private void drawCurve(Point[] points, Canvas canvas, Paint paint) {
		// Each segment gets its own path. Both control points sit at the segments' middle x, at
		// the start and end heights, so the curve leaves and arrives level. For (100,300) to
		// (200,100) the controls are (150,300) and (150,100).
		Point ctrl1 = new Point();
		Point ctrl2 = new Point();

		for (int i = 0; i < points.length - 1; i++) {
			Point point1 = points[i];
			Point point2 = points[i + 1];

			// calculate the middle x
			int midX = (point1.x + point2.x) / 2;

			// get the first control point for bezier curve
			ctrl1.x = midX;
			ctrl1.y = point1.y;

			// get the second control point for bezier curve
			ctrl2.x = midX;
			ctrl2.y = point2.y;

			Path path = new Path();
			path.moveTo(point1.x, point1.y); // set the start point

			// set the end point and the two control points,it will draw a
			// curve according to bezier curve algorithm
			path.cubicTo(ctrl1.x, ctrl1.y, ctrl2.x, ctrl2.y, point2.x, point2.y);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * 划点之间的折线
	 */
	private void drawPolyline(Point[] points, Canvas canvas, Paint paint) {
		Point ctrl1 = new Point();
		Point ctrl2 = new Point();
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setColor(Color.WHITE);
		paint2.setStrokeWidth(1f);

		for (int i = 0; i < points.length - 1; i++) {
			Point point1 = points[i];
			Point point2 = points[i + 1];
			canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
		}
	}

	/**
	 * 画直线（实际是多个线段组成）
	 */
	private void drawStraightLines(Point[] points, Canvas canvas, Paint paint) {
		Point ctrl1 = new Point();
		Point ctrl2 = new Point();
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setColor(Color.WHITE);
		paint2.setAlpha(1);
		paint2.setStrokeWidth(7f);

		// Draws segments with the caller's paint; fewer than two points draw nothing.
		for (int i = 0; i < points.length - 1; i++) {
			Point point1 = points[i];
			Point point2 = points[i + 1];
			canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
		}
	}

	/**
	 * 计算points,根据日期,数据集,x轴值集,最大值,底部开始位置
	 */
	private Point[] computePoints(ArrayList<Calendar> dates,
			HashMap<Calendar, Integer> data, ArrayList<Integer> dateXs,
			int maxValue, int baseline) {
		// 高度百分比乘以底部
		Point[] points = new Point[dates.size()];

		for (int i = 0; i < dates.size(); i++) {

			// Scales the value to the baseline height. For value 15, maxValue 30 and baseline 400,
			// percent is 200 and y is 400 - 200 + offsetY 5 = 205. Values above maxValue land
			// above the top row.
			int percent = (int) (((double) data.get(dates.get(i)) / (double) maxValue) * baseline);
			int _y1 = baseline - percent;
			points[i] = new Point(dateXs.get(i), _y1 + offsetY);
		}
		return points;
	}

	/**
	 * 划标签
	 */
	private void drawLabel(String label, int labelX, int labelY, Canvas canvas) {

		Paint p = new Paint();

		// Text is 7dp, centred horizontally on labelX, with labelY as its text baseline.
		p.setTextSize(dpToPx(getContext(), 7));
		p.setColor(Color.parseColor("#ffffff"));
		p.setTypeface(Typeface.create("宋体", Typeface.ITALIC));
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, labelX, labelY, p);
	}

	public int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 50dp at density 3 gives 150.5, truncated to 150.
		return (int) ((dp) * density + 0.5f);
	}

	public int pxToDp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) ((px) / density + 0.5f);
	}

	/**
	 * 从HashMap中取出日期
	 */
	public synchronized ArrayList<Calendar> extractDates(
			HashMap<Calendar, Integer> data) {
		// Returns null for a null map. Otherwise the keys are sorted ascending, since Calendar
		// compares by time.
		ArrayList<Calendar> dates = new ArrayList<Calendar>();

		if (data == null) {
			return null;
		}

		Iterator<Map.Entry<Calendar, Integer>> itr = data.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<Calendar, Integer> entry = itr.next();
			dates.add(entry.getKey());
		}
		Collections.sort(dates);
		return dates;
	}

	/**
	 * 设置背景颜色
	 */
	public void applyBackgroundColor(int color) {
		this.setBackgroundColor(color);
	}

	public HashMap<Calendar, Integer> getData() {
		return dataMap;
	}

	public void setData(HashMap<Calendar, Integer> data) {
		this.dataMap = data;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public Boolean getShowGrid() {
		return showGrid;
	}

	public void setShowGrid(Boolean showGrid) {
		this.showGrid = showGrid;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public Mstyle getStyle() {
		return style;
	}

	public void setStyle(Mstyle style) {
		this.style = style;
	}

	public int getBaseline() {
		return baseline;
	}

	/**
	 * Setting 0 makes the next draw recompute the baseline from the view height.
	 */
	public void setBaseline(int baseline) {
		this.baseline = baseline;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The colour is stored here and applied in onDraw when non-zero.
	 */
	public void setBackgroundColorValue(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
}
