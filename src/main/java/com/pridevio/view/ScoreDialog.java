package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.utils.CommonUtils;

/**
 * 微课评分对话框: 选1到5颗星后提交, 回调所选的分数
 */
public class ScoreDialog extends Dialog {

	public interface OnScoreSelectedListener {
		void onScoreSelected(int score);
	}

	private OnScoreSelectedListener scoreSelectedListener;
	private final RatingBar ratingBar;

	public ScoreDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = CommonUtils.dpToPx(16);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText("请为本微课评分");
		title.setTextSize(18);
		content.addView(title);

		ratingBar = new RatingBar(context);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ratingParams.topMargin = padding;
		ratingParams.bottomMargin = padding;
		content.addView(ratingBar, ratingParams);

		Button submit = new Button(context);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int score = (int) ratingBar.getRating();
				if (score <= 0) {
					Toast.makeText(getContext(), "请先选择评分", Toast.LENGTH_SHORT).show();
					return;
				}
				dismiss();
				if (scoreSelectedListener != null) {
					scoreSelectedListener.onScoreSelected(score);
				}
			}
		});
		content.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(content);
	}

	public void setOnScoreSelectedListener(OnScoreSelectedListener listener) {
		this.scoreSelectedListener = listener;
	}
}
