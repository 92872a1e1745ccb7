/*
 * Binds thirteen views from an activity's layout to that activity's fields by resource id, and
 * sets all of them to null on unbind. Text, image and status views are checked against their
 * expected classes. The message tip, complaint container and bottom container are bound as plain
 * views. The binding holds the activity until unbind, and a second unbind throws.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.AnswerStatusView;

public class AnswerDetailActivity_ViewBinding implements Unbinder {
  private AnswerDetailActivity target;

  @UiThread
  public AnswerDetailActivity_ViewBinding(AnswerDetailActivity target) {
    // Uses the window's decor view as the lookup root, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnswerDetailActivity_ViewBinding(AnswerDetailActivity target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source,
            R.id.btn_back, "field 'tvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source,
            R.id.txt_title, "field 'tvTitle'", TextView.class);
    // This looks up iv_topic_image01, not iv_topic_image, so the layout behind this activity must
    // contain that id.
    target.ivImage = Utils.findRequiredViewAsType(source,
            R.id.iv_topic_image01, "field 'ivImage'", ImageView.class);
    target.tvVoiceTime = Utils.findRequiredViewAsType(source,
            R.id.tv_voice_time, "field 'tvVoiceTime'", TextView.class);
    target.tvAnswerMessage = Utils.findRequiredViewAsType(source,
            R.id.tv_answer_message, "field 'tvAnswerMessage'", TextView.class);
    // findRequiredView only checks that the id exists, with no class cast. The field gets whatever
    // view type the layout declares for that id.
    target.messageLayout = Utils.findRequiredView(source,
      R.id.tv_message_tip, "field 'messageLayout'");
    target.tvSubject = Utils.findRequiredViewAsType(source,
            R.id.tv_subject, "field 'tvSubject'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source,
            R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source,
            R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvComplaint = Utils.findRequiredViewAsType(source,
            R.id.tv_complaint, "field 'tvComplaint'", TextView.class);
    target.rlComplaintContainer = Utils.findRequiredView(source,
      R.id.rl_complaint_container, "field 'rlComplaintContainer'");
    target.statusView = Utils.findRequiredViewAsType(source,
            R.id.answer_status_view, "field 'statusView'", AnswerStatusView.class);
    target.bottomView = Utils.findRequiredView(source,
      R.id.ll_bottom_container, "field 'bottomView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerDetailActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the reference first makes any later unbind call hit the check above and throw, not
    // repeat the clearing.
    this.target = null;

    // Every field assigned in the constructor is cleared here, thirteen in all. A field added
    // there needs a matching line here, or the activity keeps holding that view after unbind.
    target.tvBack = null;
    target.tvTitle = null;
    target.ivImage = null;
    target.tvVoiceTime = null;
    target.tvAnswerMessage = null;
    target.messageLayout = null;
    target.tvSubject = null;
    target.tvDate = null;
    target.tvStatus = null;
    target.tvComplaint = null;
    target.rlComplaintContainer = null;
    target.statusView = null;
    target.bottomView = null;
  }
}
