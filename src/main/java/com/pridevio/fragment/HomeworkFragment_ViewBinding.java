package com.pridevio.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.SwipeRefreshLayout;

/**
 * HomeworkFragment's @BindView fields, as butterknife's processor makes them for the other screens.
 */
public class HomeworkFragment_ViewBinding implements Unbinder {
	private HomeworkFragment target;

	@UiThread
	public HomeworkFragment_ViewBinding(HomeworkFragment target, View source) {
		this.target = target;
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout,
				"field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
		target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'",
				RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		HomeworkFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		target.swipeRefreshLayout = null;
		target.mEmptyView = null;
		target.recycleView = null;
	}
}
