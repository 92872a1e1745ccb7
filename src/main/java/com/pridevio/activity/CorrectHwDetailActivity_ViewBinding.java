/*
 * Binds views from the activity's layout to its fields and sends clicks on three buttons to its
 * onClick, using ButterKnife's helpers. The constructor looks up each view by id and keeps the
 * clickable views. unbind later uses them to detach the listeners, then clears the fields. Binding
 * must happen on the UI thread after the layout is inflated, and unbind may succeed only once.
 */
package com.pridevio.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class CorrectHwDetailActivity_ViewBinding implements Unbinder {

  private CorrectHwDetailActivity target;
  private View lastTopicView;
  private View nextTopicView;
  private View selectTopicView;

  @UiThread
  public CorrectHwDetailActivity_ViewBinding(CorrectHwDetailActivity activity) {
    // Uses the window's decor view as the search root, so every view set through setContentView
    // can be found.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public CorrectHwDetailActivity_ViewBinding(final CorrectHwDetailActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
        RecyclerView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    View view;
    // findRequiredView throws if the id is missing, and the quoted text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.btn_last_topic, "field 'btnLastTopic' and method 'onClick'");
    target.btnLastTopic = Utils.castView(view, R.id.btn_last_topic,
        "field 'btnLastTopic'", Button.class);
    lastTopicView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click's reset has
    // run, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_topic, "field 'btnNextTopic' and method 'onClick'");
    target.btnNextTopic = Utils.castView(view, R.id.btn_next_topic,
        "field 'btnNextTopic'", Button.class);
    nextTopicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // This button only gets a listener and no field is assigned, so unbind has no field to clear
    // for it.
    view = Utils.findRequiredView(source, R.id.btn_select_topic, "method 'onClick'");
    selectTopicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CorrectHwDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvTitle = null;
    target.recyclerView = null;
    target.viewPager = null;
    target.btnLastTopic = null;
    target.btnNextTopic = null;

    // Removing the listeners drops the anonymous classes' reference to target, so these views no
    // longer keep the activity reachable.
    lastTopicView.setOnClickListener(null);
    lastTopicView = null;
    nextTopicView.setOnClickListener(null);
    nextTopicView = null;
    selectTopicView.setOnClickListener(null);
    selectTopicView = null;
  }
}
