/*
 * Binds one knowledge-report item's views to its holder: the constructor fills three fields from
 * views found by id in the source view, and unbind nulls them again, once only.
 */
package com.pridevio.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class LearnReportKnowledgeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LearnReportKnowledgeAdapter.ViewHolder target;

  @UiThread
  public LearnReportKnowledgeAdapter$ViewHolder_ViewBinding(
      LearnReportKnowledgeAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from source or the view has the wrong class.
    target.tvKnowledge = Utils.findRequiredViewAsType(source, R.id.item_report_knowledge, "field 'tvKnowledge'", TextView.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_overall_progress, "field 'ivProgress'", ImageView.class);
    target.tvKnowledgeScore = Utils.findRequiredViewAsType(source, R.id.item_knowledge_score, "field 'tvKnowledgeScore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnReportKnowledgeAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvKnowledge = null;
    target.ivProgress = null;
    target.tvKnowledgeScore = null;
  }
}
