/*
 * Binds the five complaint screen views to the activity's fields by ID and casts each to TextView.
 * The back and submit buttons get debouncing click listeners that forward to the activity's
 * onClick, and those two views are kept so unbind can remove the listeners. The one-argument
 * constructor uses the window's decor view as the root, so it works only after setContentView.
 * unbind nulls the activity's fields and listeners and throws if called a second time.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class ComplaintActivity_ViewBinding implements Unbinder {
  private ComplaintActivity target;

  /**
   * Back button view, kept so unbind can clear its click listener.
   */
  private View view2131689782;

  /**
   * Submit button view, kept for the same reason.
   */
  private View view2131690964;

  @UiThread
  public ComplaintActivity_ViewBinding(ComplaintActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComplaintActivity_ViewBinding(final ComplaintActivity target, View source) {
    this.target = target;

    View view;
    // Fails when the ID is missing from the layout; the description names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = Utils.castView(view, R.id.btn_back, "field 'tvBack'", TextView.class);
    view2131689782 = view;
    // Clicks go through a debouncing listener, which drops rapid repeat clicks before calling
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_common, "field 'tvSubmit' and method 'onClick'");
    target.tvSubmit = Utils.castView(view, R.id.btn_common, "field 'tvSubmit'", TextView.class);
    view2131690964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etComplaintInfo = Utils.findRequiredViewAsType(source, R.id.et_input_complaint_info, "field 'etComplaintInfo'", TextView.class);
    target.tvTextNumber = Utils.findRequiredViewAsType(source, R.id.tv_text_number, "field 'tvTextNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplaintActivity target = this.target;
    // target becomes null after the first unbind, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvTitle = null;
    target.tvSubmit = null;
    target.etComplaintInfo = null;
    target.tvTextNumber = null;

    // Listeners are cleared so the views no longer hold references to the activity.
    view2131689782.setOnClickListener(null);
    view2131689782 = null;
    view2131690964.setOnClickListener(null);
    view2131690964 = null;
  }
}
