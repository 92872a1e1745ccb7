package com.vallavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.view.View;

/**
 * 开关按钮: 点击切换开关, 并通知监听
 */
public class SwitchButton extends CompoundButton {

	public interface OnChangedListener {
		void OnChanged(View v, boolean checkState);
	}

	private OnChangedListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setCheck(boolean check) {
		setChecked(check);
	}

	@Override
	public void toggle() {
		super.toggle();
		if (listener != null) {
			listener.OnChanged(this, isChecked());
		}
	}
}
