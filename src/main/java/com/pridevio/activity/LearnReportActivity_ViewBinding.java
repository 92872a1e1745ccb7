/*
 * Binds the report screen's views into a LearnReportActivity's fields, looking each one up by
 * resource id under a source view and failing if it is missing or of the wrong type. It also
 * routes clicks on the exam score, class rank and total score text views to the activity's
 * onClick. The constructor must run after the layout is inflated. unbind clears the fields and
 * detaches the three listeners, and may run only once.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.CircleImageView;

public class LearnReportActivity_ViewBinding implements Unbinder {
  private LearnReportActivity target;

  /**
   * These three views are kept so unbind can still reach them to detach their click listeners
   * after the target's fields are nulled.
   */
  private View examScoreView;

  private View classRankView;

  private View allScoreView;

  @UiThread
  public LearnReportActivity_ViewBinding(LearnReportActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LearnReportActivity_ViewBinding(final LearnReportActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header_icon, "field 'ivHeader'", CircleImageView.class);
    target.tvStuName = Utils.findRequiredViewAsType(source, R.id.tv_stu_name, "field 'tvStuName'", TextView.class);
    target.tvStuGrade = Utils.findRequiredViewAsType(source, R.id.tv_stu_grade, "field 'tvStuGrade'", TextView.class);
    // Found as a plain View first, so the same instance fills the field and receives the listener.
    // The debouncing listener ignores repeat taps that arrive too close together.
    view = Utils.findRequiredView(source, R.id.tv_exam_score, "field 'tvExamScore' and method 'onClick'");
    target.tvExamScore = Utils.castView(view, R.id.tv_exam_score, "field 'tvExamScore'", TextView.class);
    examScoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_class_rank, "field 'tvClassRank' and method 'onClick'");
    target.tvClassRank = Utils.castView(view, R.id.tv_class_rank, "field 'tvClassRank'", TextView.class);
    classRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all_score, "field 'tvAllScore' and method 'onClick'");
    target.tvAllScore = Utils.castView(view, R.id.tv_all_score, "field 'tvAllScore'", TextView.class);
    allScoreView = view;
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
    LearnReportActivity target = this.target;
    // target is nulled on the first call, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.ivHeader = null;
    target.tvStuName = null;
    target.tvStuGrade = null;
    target.tvExamScore = null;
    target.tvClassRank = null;
    target.tvAllScore = null;

    // Removing the listeners drops each anonymous listener's reference to the activity, so these
    // views no longer hold it.
    examScoreView.setOnClickListener(null);
    examScoreView = null;
    classRankView.setOnClickListener(null);
    classRankView = null;
    allScoreView.setOnClickListener(null);
    allScoreView = null;
  }
}
