/*
 * Binds a QuestionTopicActivity's view fields to views found by id in its layout, and routes
 * clicks on five of those views to the activity's single onClick. The constructor looks up each
 * required view in a source view, casts it into the matching field on the target, and keeps each
 * clickable view in its own field. unbind later uses those fields to detach the listeners and
 * clear the target's fields. unbind works only once per binding; a second call throws.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.AudioRecorderButton;

public class QuestionTopicActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so it also serves as the "already cleared" flag.
   */
  private QuestionTopicActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View topicImageView;

  private View backView;

  private View recordTimeView;

  private View submitView;

  private View reRecordView;

  @UiThread
  public QuestionTopicActivity_ViewBinding(QuestionTopicActivity target) {
    // The window's decor view is the root of the whole window, so every layout id can be found
    // from it once the content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionTopicActivity_ViewBinding(final QuestionTopicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = Utils.castView(view, R.id.btn_back, "field 'tvBack'", TextView.class);
    backView = view;
    // All five listeners forward to the same onClick, so the activity must tell them apart by the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_topic_image, "field 'ivTopic' and method 'onClick'");
    target.ivTopic = Utils.castView(view, R.id.iv_topic_image, "field 'ivTopic'", ImageView.class);
    topicImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    target.tvTextNumber = Utils.findRequiredViewAsType(source, R.id.tv_text_number, "field 'tvTextNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_record_time, "field 'tvRecordTime' and method 'onClick'");
    target.tvRecordTime = Utils.castView(view, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    recordTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_re_record, "field 'btnReRecord' and method 'onClick'");
    target.btnReRecord = Utils.castView(view, R.id.btn_re_record, "field 'btnReRecord'", Button.class);
    reRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The recorder button gets a field but no click listener here.
    target.btnRecorder = Utils.findRequiredViewAsType(source, R.id.btn_recorder, "field 'btnRecorder'", AudioRecorderButton.class);
    // The submit button is bound only for clicks and has no field on the target, so unbind clears
    // only its listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    submitView = view;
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
    QuestionTopicActivity target = this.target;
    // Fails loudly on a repeated unbind instead of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, and any later use of them throws a
    // NullPointerException.
    target.tvBack = null;
    target.tvTitle = null;
    target.ivTopic = null;
    target.etMessage = null;
    target.tvTextNumber = null;
    target.tvRecordTime = null;
    target.btnReRecord = null;
    target.btnRecorder = null;

    // Each listener holds the target, so removing it drops the view's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
    topicImageView.setOnClickListener(null);
    topicImageView = null;
    recordTimeView.setOnClickListener(null);
    recordTimeView = null;
    reRecordView.setOnClickListener(null);
    reRecordView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
