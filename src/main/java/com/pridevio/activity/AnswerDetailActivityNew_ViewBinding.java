/*
 * Finds five views by resource id in an activity's view tree and stores them in that activity's
 * fields, then sets those fields back to null on unbind. The binding keeps the activity reference
 * until unbind, and unbind can run only once.
 */
package com.pridevio.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.AnswerStatusView;

public class AnswerDetailActivityNew_ViewBinding implements Unbinder {
    private AnswerDetailActivityNew target;

    @UiThread
    public AnswerDetailActivityNew_ViewBinding(AnswerDetailActivityNew target) {
        // The search root is the window's decor view, so the activity's layout must already be set
        // and must contain every id looked up below.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AnswerDetailActivityNew_ViewBinding(AnswerDetailActivityNew target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not the given class. The quoted
        // field name is put into that error message.
        target.tvBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'tvBack'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'tvTitle'", TextView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_topic_image, "field 'ivImage'", ImageView.class);
        target.statusView = Utils.findRequiredViewAsType(source,
                R.id.answer_status_view, "field 'statusView'", AnswerStatusView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source,
                R.id.rv_mic_message_list, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnswerDetailActivityNew target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields, so a second unbind fails the null check
        // above and throws.
        this.target = null;

        target.tvBack = null;
        target.tvTitle = null;
        target.ivImage = null;
        target.statusView = null;
        target.recyclerView = null;
    }
}
