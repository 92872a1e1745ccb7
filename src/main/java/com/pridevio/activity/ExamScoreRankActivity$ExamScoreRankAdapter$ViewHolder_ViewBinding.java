/*
 * Binds the four views of an exam-ranking row onto the ViewHolder's fields and releases them
 * again. The constructor looks up each view by id under the row's root view and casts it to the
 * field's type. unbind clears the holder reference and every field. A second unbind throws,
 * because the cleared reference marks the binding as released.
 */
package com.pridevio.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.CircleImageView;

public class ExamScoreRankActivity$ExamScoreRankAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ExamScoreRankActivity.ExamScoreRankAdapter.ViewHolder target;

    @UiThread
    public ExamScoreRankActivity$ExamScoreRankAdapter$ViewHolder_ViewBinding(ExamScoreRankActivity.ExamScoreRankAdapter.ViewHolder target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType fails with an error that names the field when the
        // id is not found under source or the view has another type; the string only labels that
        // error.
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header_icon, "field 'ivHeader'", CircleImageView.class);
        target.tvPupilName = Utils.findRequiredViewAsType(source, R.id.tv_pupil_name, "field 'tvPupilName'", TextView.class);
        target.tvExamScore = Utils.findRequiredViewAsType(source, R.id.tv_pupil_exam_score, "field 'tvExamScore'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ExamScoreRankActivity.ExamScoreRankAdapter.ViewHolder target = this.target;
        // The null check makes unbind usable only once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the holder first means a later unbind fails fast instead of clearing the fields
        // again.
        this.target = null;

        target.tvPosition = null;
        target.ivHeader = null;
        target.tvPupilName = null;
        target.tvExamScore = null;
    }
}
