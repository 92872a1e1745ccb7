/*
 * Connects the dialog's two buttons, tv_waiting and btn_look_mic, to
 * SimilarityAnswerDialogActivity.onClick and removes that link again in unbind. The views are kept
 * in fields only so unbind can detach their listeners.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class SimilarityAnswerDialogActivity_ViewBinding implements Unbinder {
  private SimilarityAnswerDialogActivity target;

  private View viewWaiting;

  private View viewLookMic;

  @UiThread
  public SimilarityAnswerDialogActivity_ViewBinding(SimilarityAnswerDialogActivity target) {
    // Uses the window's decor view as the root, so the views are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SimilarityAnswerDialogActivity_ViewBinding(final SimilarityAnswerDialogActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_waiting, "method 'onClick'");
    viewWaiting = view;
    // The debouncing listener drops a click that follows another before the main thread has moved
    // on, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_look_mic, "method 'onClick'");
    viewLookMic = view;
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
    // A second unbind throws; clearing the listeners lets the views drop their reference to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewWaiting.setOnClickListener(null);
    viewWaiting = null;
    viewLookMic.setOnClickListener(null);
    viewLookMic = null;
  }
}
