/*
 * Binds the ranking screen's toolbar, title, exam-name label and list onto the activity's fields
 * by looking each one up by id. The one-argument constructor searches the window's decor view, and
 * the two-argument one searches any given root. unbind clears every field and the activity
 * reference. Calling unbind again throws IllegalStateException.
 */
package com.pridevio.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class ExamScoreRankActivity_ViewBinding implements Unbinder {
    private ExamScoreRankActivity target;

    @UiThread
    public ExamScoreRankActivity_ViewBinding(ExamScoreRankActivity target) {
        // Uses the whole window as the search root, so every id must exist somewhere in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ExamScoreRankActivity_ViewBinding(ExamScoreRankActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or the view has
        // another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
        target.tvExamName = Utils.findRequiredViewAsType(source, R.id.tv_exam_name, "field 'tvExamName'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ExamScoreRankActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the activity reference first makes a second unbind throw instead of repeating
        // the work.
        this.target = null;

        target.toolbar = null;
        target.tvTitle = null;
        target.tvExamName = null;
        target.recyclerView = null;
    }
}
