package com.pridevio.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * 带一个操作按钮的分享面板 (如加入公开课后的"查看公开课"): 按钮点击时关闭面板并交给 setActionClickListener 的监听.
 */
public abstract class ShareDialog3 extends ShareDialog2 {

	private View.OnClickListener actionClickListener;

	public ShareDialog3(Context context) {
		super(context);
	}

	public void setActionClickListener(View.OnClickListener actionClickListener) {
		this.actionClickListener = actionClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View actionButton = findViewById(R.id.tv_share_action);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (actionClickListener != null) {
					actionClickListener.onClick(v);
				}
			}
		});
	}
}
