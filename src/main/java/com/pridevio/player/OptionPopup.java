package com.pridevio.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridevio.utils.CommonUtils;

/**
 * 播放器的选项弹出菜单(画面尺寸、清晰度、字幕): 竖排的选项, 当前项高亮, 点选后回调并关闭
 */
public class OptionPopup {

	public interface OnOptionSelectedListener {
		void onOptionSelected(int which);
	}

	private final Context context;
	private final PopupWindow popupWindow;
	private final LinearLayout optionLayout;
	private int selectedIndex;
	private OnOptionSelectedListener listener;

	public OptionPopup(Context context, int backgroundRes, int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
		optionLayout = new LinearLayout(context);
		optionLayout.setOrientation(LinearLayout.VERTICAL);
		optionLayout.setBackgroundResource(backgroundRes);
		popupWindow = new PopupWindow(optionLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setOptions(String[] options) {
		optionLayout.removeAllViews();
		int padding = CommonUtils.dpToPx(10);
		for (int i = 0; i < options.length; i++) {
			final int which = i;
			TextView item = new TextView(context);
			item.setText(options[i]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = which;
					refreshSelection();
					popupWindow.dismiss();
					if (listener != null) {
						listener.onOptionSelected(which);
					}
				}
			});
			optionLayout.addView(item);
		}
		refreshSelection();
	}

	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		this.listener = listener;
	}

	/** 在 anchor 上方弹出(上方放不下时在下方) */
	public void show(View anchor) {
		optionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int height = optionLayout.getMeasuredHeight();
		if (location[1] >= height) {
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - height);
		} else {
			popupWindow.showAsDropDown(anchor);
		}
	}

	private void refreshSelection() {
		for (int i = 0; i < optionLayout.getChildCount(); i++) {
			((TextView) optionLayout.getChildAt(i)).setTextColor(i == selectedIndex ? Color.rgb(0x3a, 0xa7, 0xf1) : Color.WHITE);
		}
	}
}
