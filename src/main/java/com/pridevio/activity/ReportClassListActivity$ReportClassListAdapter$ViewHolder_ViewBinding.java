package com.pridevio.activity;

import android.support.annotation.an;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class ReportClassListActivity$ReportClassListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private ReportClassListActivity.ReportClassListAdapter.ViewHolder target;

    @an
    public ReportClassListActivity$ReportClassListAdapter$ViewHolder_ViewBinding(
            ReportClassListActivity.ReportClassListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivSubjectIcon =
                Utils.b(source, R.id.item_subject_icon, "field 'ivSubjectIcon'", ImageView.class);
        target.tvClassName =
                Utils.b(source, R.id.item_class_name, "field 'tvClassName'", TextView.class);
        target.tvTeacherName =
                Utils.b(source, R.id.item_teacher_name, "field 'tvTeacherName'", TextView.class);
    }

    @Override
    @i
    public void unbind() {
        ReportClassListActivity.ReportClassListAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.ivSubjectIcon = null;
            target.tvClassName = null;
            target.tvTeacherName = null;
        }
    }
}
