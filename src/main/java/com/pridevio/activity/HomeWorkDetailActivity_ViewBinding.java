/*
 * Binds HomeWorkDetailActivity's annotated view fields and click handler to its inflated layout,
 * and releases them again. The one-argument constructor searches the window's decor view; each
 * lookup throws if the id is missing or of the wrong type, naming the field in the message. Both
 * clickable views forward to target.onClick through debouncing listeners and are kept so unbind
 * can detach them.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class HomeWorkDetailActivity_ViewBinding implements Unbinder {
	/**
	 * Cleared by unbind; null marks the binding as already released.
	 */
	private HomeWorkDetailActivity target;
	/**
	 * Held only so unbind can remove this view's listener.
	 */
	private View lookHomeWorkView;
	private View previewView;

	@UiThread
	public HomeWorkDetailActivity_ViewBinding(HomeWorkDetailActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public HomeWorkDetailActivity_ViewBinding(final HomeWorkDetailActivity target, View source) {
		this.target = target;

		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
		target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tv_hw_subject, "field 'tvSubject'", TextView.class);
		target.tvHwTitle = Utils.findRequiredViewAsType(source, R.id.tv_hw_title, "field 'tvHwTitle'", TextView.class);
		target.tvTeacherName = Utils.findRequiredViewAsType(source, R.id.tv_teacher_name, "field 'tvTeacherName'", TextView.class);
		target.tvHwTime = Utils.findRequiredViewAsType(source, R.id.tv_hw_time, "field 'tvHwTime'", TextView.class);
		target.tvCompleteDate = Utils.findRequiredViewAsType(source, R.id.tv_complete_work_date, "field 'tvCompleteDate'", TextView.class);
		target.tvHwInfo = Utils.findRequiredViewAsType(source, R.id.tv_hw_info, "field 'tvHwInfo'", TextView.class);
		View view;
		// One view serves as both a field and a click source, so it is found untyped first, then
		// cast to Button.
		view = Utils.findRequiredView(source, R.id.tv_look_home_work, "field 'btnStartOrLookHw' and method 'onClick'");
		target.btnStartOrLookHw = Utils.castView(view, R.id.tv_look_home_work, "field 'btnStartOrLookHw'", Button.class);
		lookHomeWorkView = view;
		// The debouncing listener ignores rapid repeat taps, so a double tap does not run onClick
		// twice.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// The preview button has no field; it is bound only for its click.
		view = Utils.findRequiredView(source, R.id.btn_hw_preview, "method 'onClick'");
		previewView = view;
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		HomeWorkDetailActivity target = this.target;
		// This guard makes a second unbind throw instead of silently passing.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.tvTitle = null;
		target.tvSubject = null;
		target.tvHwTitle = null;
		target.tvTeacherName = null;
		target.tvHwTime = null;
		target.tvCompleteDate = null;
		target.tvHwInfo = null;
		target.btnStartOrLookHw = null;

		// Removing the listeners drops the anonymous classes' references to the activity.
		lookHomeWorkView.setOnClickListener(null);
		lookHomeWorkView = null;
		previewView.setOnClickListener(null);
		previewView = null;
	}
}
