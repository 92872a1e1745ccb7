/*
 * Connects ComplaintMicActivity's annotated view fields and its submit-button handler to views
 * found under a source view, and undoes that link on unbind.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class ComplaintMicActivity_ViewBinding implements Unbinder {
  private ComplaintMicActivity target;

  private View submitAppraiseView;

  @UiThread
  public ComplaintMicActivity_ViewBinding(ComplaintMicActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComplaintMicActivity_ViewBinding(final ComplaintMicActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type throws, and the message names the
    // field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'tvTitle'", TextView.class);
    target.rgAppraiseOne = Utils.findRequiredViewAsType(source, R.id.rg_appraise_one, "field 'rgAppraiseOne'", RadioGroup.class);
    target.rgAppraiseTwo = Utils.findRequiredViewAsType(source, R.id.rg_appraise_two, "field 'rgAppraiseTwo'", RadioGroup.class);
    target.rgAppraiseThree = Utils.findRequiredViewAsType(source, R.id.rg_appraise_three, "field 'rgAppraiseThree'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_submit_appraise, "method 'onClick'");
    submitAppraiseView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to the activity's
    // onClick, so one quick double tap yields a single submit attempt.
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
    ComplaintMicActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rgAppraiseOne = null;
    target.rgAppraiseTwo = null;
    target.rgAppraiseThree = null;

    // Removing the listener releases the anonymous class's reference to the activity.
    submitAppraiseView.setOnClickListener(null);
    submitAppraiseView = null;
  }
}
