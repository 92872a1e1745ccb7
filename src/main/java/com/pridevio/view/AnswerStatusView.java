package com.pridevio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 答疑进度: 竖排的时间线(提交问题、解答开始、解答完毕), 已到的步骤绿色并显示说明, 未到的灰色.
 */
public class AnswerStatusView extends LinearLayout {

	private static final String[] STEP_NAMES = {"提交问题", "解答开始", "解答完毕"};
	private static final int COLOR_DONE = Color.parseColor("#5baf00");
	private static final int COLOR_TODO = Color.parseColor("#cccccc");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_TIP = Color.parseColor("#999999");

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

	public AnswerStatusView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public AnswerStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public AnswerStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	/**
	 * @param times    各步骤的时间(毫秒, <=0 表示没有)
	 * @param tips     各步骤的说明, 可为null
	 * @param position 当前步骤的下标
	 */
	public void setStatus(List<Long> times, String[] tips, int position) {
		removeAllViews();
		int first = STEP_NAMES.length - times.size();
		for (int i = 0; i < times.size(); i++) {
			boolean reached = i <= position;
			String tip = reached && tips != null && i < tips.length ? tips[i] : null;
			addView(createStep(STEP_NAMES[first + i], times.get(i), tip, reached, i == times.size() - 1));
		}
	}

	private View createStep(String name, long time, String tip, boolean reached, boolean last) {
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);

		// 左边: 圆点, 不是最后一步时下面一条连到下一步的竖线
		LinearLayout axis = new LinearLayout(context);
		axis.setOrientation(VERTICAL);
		axis.setGravity(Gravity.CENTER_HORIZONTAL);
		View dot = new View(context);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(reached ? COLOR_DONE : COLOR_TODO);
		dot.setBackground(circle);
		LayoutParams dotParams = new LayoutParams(CommonUtils.dpToPx(10), CommonUtils.dpToPx(10));
		dotParams.topMargin = CommonUtils.dpToPx(5);
		axis.addView(dot, dotParams);
		if (!last) {
			View line = new View(context);
			line.setBackgroundColor(COLOR_TODO);
			axis.addView(line, new LayoutParams(CommonUtils.dpToPx(1), 0, 1));
		}
		row.addView(axis, new LayoutParams(CommonUtils.dpToPx(20), LayoutParams.MATCH_PARENT));

		// 右边: 步骤名和时间, 下面是说明
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setPadding(CommonUtils.dpToPx(8), 0, 0, last ? 0 : CommonUtils.dpToPx(12));
		LinearLayout head = new LinearLayout(context);
		head.setOrientation(HORIZONTAL);
		TextView nameView = new TextView(context);
		nameView.setTextSize(15);
		nameView.setTextColor(reached ? COLOR_DONE : COLOR_TODO);
		nameView.setText(name);
		head.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView timeView = new TextView(context);
		timeView.setTextSize(13);
		timeView.setTextColor(COLOR_TEXT);
		timeView.setText(time > 0 ? dateFormat.format(new Date(time)) : "");
		head.addView(timeView);
		content.addView(head);
		if (!TextUtils.isEmpty(tip)) {
			TextView tipView = new TextView(context);
			tipView.setTextSize(13);
			tipView.setTextColor(COLOR_TIP);
			tipView.setText(tip);
			content.addView(tipView);
		}
		row.addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return row;
	}
}
