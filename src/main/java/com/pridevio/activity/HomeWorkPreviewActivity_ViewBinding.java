/*
 * Connects HomeWorkPreviewActivity's annotated fields to views looked up by id under a root view,
 * and sends clicks from four views to the activity's onClick(View). The constructor fills the
 * fields and attaches the listeners, keeping its own references to each clickable view. unbind()
 * later nulls the fields and detaches those listeners, and may run once per binding.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class HomeWorkPreviewActivity_ViewBinding implements Unbinder {
  private HomeWorkPreviewActivity target;

  /**
   * Clickable views are held here so unbind() can remove their listeners; the cancel and print
   * buttons have no field in the activity, so this is their only reference.
   */
  private View ivConfirmView;

  private View btnStartAnswerView;

  private View btnCancelPrintView;

  private View btnPrintTopicView;

  @UiThread
  public HomeWorkPreviewActivity_ViewBinding(HomeWorkPreviewActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeWorkPreviewActivity_ViewBinding(final HomeWorkPreviewActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not a TextView; the quoted text names the field in
    // that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    // One lookup serves both the ivPrint field and the click listener, so the view is found once
    // and then cast.
    view = Utils.findRequiredView(source, R.id.iv_confirm, "field 'ivPrint' and method 'onClick'");
    target.ivPrint = Utils.castView(view, R.id.iv_confirm, "field 'ivPrint'", ImageView.class);
    ivConfirmView = view;
    // The debouncing listener drops further clicks until the next frame after delivering one,
    // which keeps a double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_hw_list, "field 'recyclerView'", RecyclerView.class);
    target.llPrintContainer = Utils.findRequiredViewAsType(source, R.id.ll_print_container, "field 'llPrintContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_start_answer, "field 'btnStartAnswer' and method 'onClick'");
    target.btnStartAnswer = Utils.castView(view, R.id.btn_start_answer, "field 'btnStartAnswer'", Button.class);
    btnStartAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound only for its click; nothing in the activity stores this button.
    view = Utils.findRequiredView(source, R.id.btn_cancel_print, "method 'onClick'");
    btnCancelPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_print_topic, "method 'onClick'");
    btnPrintTopicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeWorkPreviewActivity target = this.target;
    // A second unbind() throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivPrint = null;
    target.recyclerView = null;
    target.llPrintContainer = null;
    target.btnStartAnswer = null;

    // Each listener captures target, so removing them stops the views from keeping the activity
    // reachable.
    ivConfirmView.setOnClickListener(null);
    ivConfirmView = null;
    btnStartAnswerView.setOnClickListener(null);
    btnStartAnswerView = null;
    btnCancelPrintView.setOnClickListener(null);
    btnCancelPrintView = null;
    btnPrintTopicView.setOnClickListener(null);
    btnPrintTopicView = null;
  }
}
