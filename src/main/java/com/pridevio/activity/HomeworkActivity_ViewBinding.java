/*
 * Connects HomeworkActivity's toolbar, title, tab and pager fields to views found by id under a
 * root view, and routes clicks on the toolbar confirm view to onViewClicked(). The constructor
 * sets all five fields and the one listener, and unbind() clears them, failing if called a second
 * time.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class HomeworkActivity_ViewBinding implements Unbinder {
  private HomeworkActivity target;

  private View toolbarConfirmView;

  @UiThread
  public HomeworkActivity_ViewBinding(HomeworkActivity target) {
    // With no root given, lookups run over the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeworkActivity_ViewBinding(final HomeworkActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
    // Found once and reused for both the toolbarConfirm field and the click listener; a missing id
    // throws.
    view = Utils.findRequiredView(source, R.id.toolbar_confirm, "field 'toolbarConfirm' and method 'onViewClicked'");
    target.toolbarConfirm = Utils.castView(view, R.id.toolbar_confirm, "field 'toolbarConfirm'", TextView.class);
    toolbarConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onViewClicked takes no argument, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeworkActivity target = this.target;
    // target is null only after an earlier unbind(), so repeated calls are rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.toolbarConfirm = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.viewpager = null;

    // Detaches the listener, which captures target, so the confirm view no longer keeps the
    // activity reachable.
    toolbarConfirmView.setOnClickListener(null);
    toolbarConfirmView = null;
  }
}
