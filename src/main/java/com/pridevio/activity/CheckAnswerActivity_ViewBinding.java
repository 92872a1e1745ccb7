/*
 * Looks up the views of a CheckAnswerActivity layout, stores them in the activity's fields, and
 * sends clicks on three buttons to the activity's onClick; unbind later reverses all of it. The
 * constructor needs a layout that is already inflated. Unbind works once: after it, the activity's
 * view fields are null and the buttons no longer call back.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class CheckAnswerActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the activity's fields; set to null by unbind, which marks the binding
   * as cleared.
   */
  private CheckAnswerActivity target;

  /**
   * The button views are kept only so unbind can remove their listeners.
   */
  private View viewCompleteHw;
  private View viewSaveHw;
  private View viewSubmitHw;

  @UiThread
  public CheckAnswerActivity_ViewBinding(CheckAnswerActivity target) {
    // Searches the whole window decor view, so the activity's content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckAnswerActivity_ViewBinding(final CheckAnswerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    target.tvAnswerTitle = Utils.findRequiredViewAsType(source, R.id.tv_answer_title, "field 'tvAnswerTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvWrong = Utils.findRequiredViewAsType(source, R.id.tv_wrong, "field 'tvWrong'", TextView.class);
    target.llCompleteContainer = Utils.findRequiredViewAsType(source, R.id.ll_complete_container, "field 'llCompleteContainer'", LinearLayout.class);
    target.llSubmitHwContainer = Utils.findRequiredViewAsType(source, R.id.ll_submit_hw_container, "field 'llSubmitHwContainer'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_complete_hw, "method 'onClick'");
    viewCompleteHw = view;
    // The debouncing listener drops quick repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All three buttons share target.onClick, which must tell them apart by clickedView's id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_hw, "method 'onClick'");
    viewSaveHw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_hw, "method 'onClick'");
    viewSubmitHw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckAnswerActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvAnswerTitle = null;
    target.tvRight = null;
    target.tvWrong = null;
    target.llCompleteContainer = null;
    target.llSubmitHwContainer = null;
    target.recyclerView = null;

    // Removing the listeners drops the anonymous classes' hold on the activity.
    viewCompleteHw.setOnClickListener(null);
    viewCompleteHw = null;
    viewSaveHw.setOnClickListener(null);
    viewSaveHw = null;
    viewSubmitHw.setOnClickListener(null);
    viewSubmitHw = null;
  }
}
