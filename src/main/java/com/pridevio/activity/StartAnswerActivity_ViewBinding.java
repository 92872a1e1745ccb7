/*
 * Fills StartAnswerActivity's view fields for the title, position text, previous and next buttons
 * and pager from the given root. It routes taps on those two buttons and on tv_look_answer_info to
 * the activity's onClick. Listener views are also kept in private fields so unbind can detach
 * every listener and null the activity's fields, after which the binding cannot be used again.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.NoSlidingViewPager;

public class StartAnswerActivity_ViewBinding implements Unbinder {
  private StartAnswerActivity target;

  private View viewLastTopic;

  private View viewNextTopic;

  private View viewLookAnswerInfo;

  @UiThread
  public StartAnswerActivity_ViewBinding(StartAnswerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartAnswerActivity_ViewBinding(final StartAnswerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view and checks that it is a TextView, failing with the
    // quoted field name if the view is absent or of another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    target.tvCurPosition = Utils.findRequiredViewAsType(source, R.id.tv_current_pos, "field 'tvCurPosition'", TextView.class);
    // This button is both stored in a field and given a listener, so it is found once and then
    // cast instead of being looked up twice.
    view = Utils.findRequiredView(source, R.id.btn_last_topic, "field 'btnLastTopic' and method 'onClick'");
    target.btnLastTopic = Utils.castView(view, R.id.btn_last_topic, "field 'btnLastTopic'", Button.class);
    viewLastTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_topic, "field 'btnNextTopic' and method 'onClick'");
    target.btnNextTopic = Utils.castView(view, R.id.btn_next_topic, "field 'btnNextTopic'", Button.class);
    viewNextTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The pager must be the NoSlidingViewPager subclass; a plain view of another type under this
    // id fails the type check.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NoSlidingViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_look_answer_info, "method 'onClick'");
    viewLookAnswerInfo = view;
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
    // The target is copied to a local before the field is cleared, so its view fields can still be
    // nulled after this.target is reset.
    StartAnswerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCurPosition = null;
    target.btnLastTopic = null;
    target.btnNextTopic = null;
    target.viewPager = null;

    viewLastTopic.setOnClickListener(null);
    viewLastTopic = null;
    viewNextTopic.setOnClickListener(null);
    viewNextTopic = null;
    viewLookAnswerInfo.setOnClickListener(null);
    viewLookAnswerInfo = null;
  }
}
