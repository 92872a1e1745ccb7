package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pridevio.common.CreateTopicInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 记忆曲线日历: 一个月一页(首行为星期), 有错题的日子标上颜色和题数;
 * 点击某天(或选择范围时先后点两天)回调这一天(这段时间)里录入的错题.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void onItemClick(Date startDate, Date endDate, Date clickedDate, List<CreateTopicInfo> topics);
	}

	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
	/** 有错题的日子的底色 */
	public static final int MARK_COLOR = 0xFFFF8A3D;

	private final Calendar month = Calendar.getInstance();
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
	private boolean selectRange;
	private Date rangeStart;
	private OnItemClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarDate(new Date());
	}

	public void setCalendarDate(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		startOfDay(month);
		invalidate();
	}

	/** 当前显示的月份, "yyyy-MM" */
	public String getYearAndMonth() {
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndMonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndMonth();
	}

	public void setSelectRange(boolean selectRange) {
		this.selectRange = selectRange;
		rangeStart = null;
	}

	public boolean isSelectRange() {
		return selectRange;
	}

	/** 可在任意线程调用 */
	public void setTopics(List<CreateTopicInfo> topics) {
		this.topics = topics != null ? new ArrayList<CreateTopicInfo>(topics) : new ArrayList<CreateTopicInfo>();
		postInvalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 第index个格子(0起, 从本月1日所在的星期日算起)的日期 */
	private Calendar dayAt(int index) {
		Calendar day = (Calendar) month.clone();
		day.add(Calendar.DAY_OF_MONTH, index - (month.get(Calendar.DAY_OF_WEEK) - 1));
		return day;
	}

	/** [start, end]这几天里录入的错题 */
	private List<CreateTopicInfo> topicsBetween(Date start, Date end) {
		long from = start.getTime();
		long to = end.getTime() + 24L * 3600 * 1000;
		List<CreateTopicInfo> result = new ArrayList<CreateTopicInfo>();
		for (CreateTopicInfo topic : topics) {
			if (topic.mCreateTime >= from && topic.mCreateTime < to) {
				result.add(topic);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cellHeight / 3);
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.GRAY);
			canvas.drawText(WEEK_DAYS[i], (i + 0.5f) * cellWidth, cellHeight * 0.6f, paint);
		}
		for (int i = 0; i < 42; i++) {
			Calendar day = dayAt(i);
			if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
				continue;
			}
			float left = (i % 7) * cellWidth;
			float top = (i / 7 + 1) * cellHeight;
			int count = topicsBetween(day.getTime(), day.getTime()).size();
			if (count > 0) {
				paint.setColor(MARK_COLOR);
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
			}
			paint.setColor(count > 0 ? Color.WHITE : Color.BLACK);
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2, top + cellHeight / 2, paint);
			if (count > 0) {
				canvas.drawText(count + "题", left + cellWidth / 2, top + cellHeight * 0.9f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
		int column = (int) (event.getX() / (getWidth() / 7f));
		if (row < 0 || row > 5 || column < 0 || column > 6) {
			return true;
		}
		Calendar day = dayAt(row * 7 + column);
		if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH) || listener == null) {
			return true;
		}
		Date clicked = day.getTime();
		Date start = clicked;
		if (selectRange) {
			if (rangeStart == null) {
				rangeStart = clicked;
				return true;
			}
			start = rangeStart.before(clicked) ? rangeStart : clicked;
			clicked = rangeStart.before(clicked) ? clicked : rangeStart;
			rangeStart = null;
		}
		listener.onItemClick(start, clicked, day.getTime(), topicsBetween(start, clicked));
		return true;
	}

	private static void startOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
