/*
 * Fills the four TextView fields of LearnReportAdapter.ViewHolder from a report row layout and
 * clears them again in unbind. The holder's constructor reaches this class through
 * ButterKnife.bind.
 */
package com.pridevio.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class LearnReportAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LearnReportAdapter.ViewHolder target;

  @UiThread
  public LearnReportAdapter$ViewHolder_ViewBinding(LearnReportAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the id is missing or the view is not a
    // TextView.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_report_title, "field 'itemTitle'", TextView.class);
    target.itemExamScore = Utils.findRequiredViewAsType(source, R.id.item_exam_score, "field 'itemExamScore'", TextView.class);
    target.itemClassRank = Utils.findRequiredViewAsType(source, R.id.item_class_rank, "field 'itemClassRank'", TextView.class);
    target.itemAllScore = Utils.findRequiredViewAsType(source, R.id.item_all_score, "field 'itemAllScore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnReportAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later call meets the check above and throws, so unbinding
    // happens once.
    this.target = null;

    target.itemTitle = null;
    target.itemExamScore = null;
    target.itemClassRank = null;
    target.itemAllScore = null;
  }
}
