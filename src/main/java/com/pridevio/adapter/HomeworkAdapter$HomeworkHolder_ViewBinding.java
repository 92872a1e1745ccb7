/*
 * Connects a HomeworkAdapter.HomeworkHolder to its row layout: the constructor finds each view by
 * id inside the given source view and stores it in the matching holder field, and unbind later
 * clears those same fields. The holder is kept only from construction until the first unbind.
 */
package com.pridevio.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class HomeworkAdapter$HomeworkHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private HomeworkAdapter.HomeworkHolder target;

  /**
   * Runs on the UI thread; each lookup fails with a message naming the quoted field if source has
   * no view with that id, and the typed lookups also fail if the view is not a TextView.
   */
  @UiThread
  public HomeworkAdapter$HomeworkHolder_ViewBinding(HomeworkAdapter.HomeworkHolder target,
      View source) {
    this.target = target;

    // Kept as a plain View, so the container gets no type check.
    target.view = Utils.findRequiredView(source, R.id.ll_hw_container, "field 'view'");
    target.tvHwTitle = Utils.findRequiredViewAsType(source, R.id.item_work_title, "field 'tvHwTitle'", TextView.class);
    target.tvCompleteStatus = Utils.findRequiredViewAsType(source, R.id.item_complete_status, "field 'tvCompleteStatus'", TextView.class);
    target.tvCorrectStatus = Utils.findRequiredViewAsType(source, R.id.item_correct_status, "field 'tvCorrectStatus'", TextView.class);
    target.tvSubjectAndTime = Utils.findRequiredViewAsType(source, R.id.item_work_subject_and_time, "field 'tvSubjectAndTime'", TextView.class);
    target.tvCompletePercent = Utils.findRequiredViewAsType(source, R.id.item_complete_percent, "field 'tvCompletePercent'", TextView.class);
    target.tvSenderName = Utils.findRequiredViewAsType(source, R.id.item_sender_name, "field 'tvSenderName'", TextView.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.item_class_name, "field 'tvClassName'", TextView.class);
    target.tvSurplusDay = Utils.findRequiredViewAsType(source, R.id.item_surplus_day, "field 'tvSurplusDay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeworkAdapter.HomeworkHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind throws above instead of running twice.
    this.target = null;

    target.view = null;
    target.tvHwTitle = null;
    target.tvCompleteStatus = null;
    target.tvCorrectStatus = null;
    target.tvSubjectAndTime = null;
    target.tvCompletePercent = null;
    target.tvSenderName = null;
    target.tvClassName = null;
    target.tvSurplusDay = null;
  }
}
