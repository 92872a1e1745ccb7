package com.pridevio.activity;

import android.support.annotation.an;
import android.support.annotation.i;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;
import com.pridevio.view.CircleImageView;

public class ExamScoreRankActivity$ExamScoreRankAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ExamScoreRankActivity.ExamScoreRankAdapter.ViewHolder target;

    @an
    public ExamScoreRankActivity$ExamScoreRankAdapter$ViewHolder_ViewBinding(ExamScoreRankActivity.ExamScoreRankAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvPosition = Utils.b(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
        target.ivHeader = Utils.b(source, R.id.iv_header_icon, "field 'ivHeader'", CircleImageView.class);
        target.tvPupilName = Utils.b(source, R.id.tv_pupil_name, "field 'tvPupilName'", TextView.class);
        target.tvExamScore = Utils.b(source, R.id.tv_pupil_exam_score, "field 'tvExamScore'", TextView.class);
    }

    @i
    @Override
    public void unbind() {
        ExamScoreRankActivity.ExamScoreRankAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPosition = null;
        target.ivHeader = null;
        target.tvPupilName = null;
        target.tvExamScore = null;
    }
}
