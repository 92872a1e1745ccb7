/*
 * Binds the views of a RelevantAnswerAdapter.RelevantViewHolder. The constructor looks up the
 * topic image, the duration text and the look button in the given root view and stores them on the
 * holder. unbind clears those fields so the holder no longer refers to the views.
 */
package com.pridevio.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pridevio.cuotiben.R;

public class RelevantAnswerAdapter$RelevantViewHolder_ViewBinding implements Unbinder {
  private RelevantAnswerAdapter.RelevantViewHolder target;

  @UiThread
  public RelevantAnswerAdapter$RelevantViewHolder_ViewBinding(RelevantAnswerAdapter.RelevantViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or if the view found is not of the
    // requested class.
    target.imageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_topic_image, "field 'imageView'", ImageView.class);
    target.tvDuration = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.btnLook = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_immediately_look, "field 'btnLook'", Button.class);
  }

  @Override
  @android.support.annotation.CallSuper
  public void unbind() {
    RelevantAnswerAdapter.RelevantViewHolder target = this.target;
    // A second call to unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvDuration = null;
    target.btnLook = null;
  }
}
