/*
 * Binds one learn-report detail item's views to its holder: the constructor looks up nine child
 * views by id in the source view and stores them in the holder's fields, and unbind clears them;
 * unbind may run only once.
 */
package com.pridevio.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.TopicTrendView;

public class LearnReportDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private LearnReportDetailAdapter.ViewHolder target;

  @UiThread
  public LearnReportDetailAdapter$ViewHolder_ViewBinding(LearnReportDetailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Fails if the id is absent from source or the view is not a TextView; the quoted text names
    // the field in that error.
    target.tvReportType = Utils.findRequiredViewAsType(source, R.id.tv_report_type, "field 'tvReportType'", TextView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", TextView.class);
    target.tvReportContent = Utils.findRequiredViewAsType(source, R.id.tv_report_content, "field 'tvReportContent'", TextView.class);
    target.trendView = Utils.findRequiredViewAsType(source, R.id.trend_view, "field 'trendView'", TopicTrendView.class);
    target.llCustomView = Utils.findRequiredViewAsType(source, R.id.ll_add_custom_view, "field 'llCustomView'", LinearLayout.class);
    // Untyped lookup, so the container is kept as a plain View.
    target.clImageContainer = Utils.findRequiredView(source, R.id.cl_image_container, "field 'clImageContainer'");
    target.ivImage1 = Utils.findRequiredViewAsType(source, R.id.image_1, "field 'ivImage1'", ImageView.class);
    target.ivImage2 = Utils.findRequiredViewAsType(source, R.id.image_2, "field 'ivImage2'", ImageView.class);
    target.ivImage3 = Utils.findRequiredViewAsType(source, R.id.image_3, "field 'ivImage3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnReportDetailAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the views be released while the holder lives on.
    target.tvReportType = null;
    target.tvRank = null;
    target.tvReportContent = null;
    target.trendView = null;
    target.llCustomView = null;
    target.clImageContainer = null;
    target.ivImage1 = null;
    target.ivImage2 = null;
    target.ivImage3 = null;
  }
}
