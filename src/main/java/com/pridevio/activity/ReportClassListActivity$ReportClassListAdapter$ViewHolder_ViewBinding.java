/*
 * Connects the three row views of the class-list ViewHolder to its fields and clears them again.
 * The constructor looks each id up under the row view; unbind() nulls the fields and may run only
 * once.
 */
package com.pridevio.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridevio.cuotiben.R;

public class ReportClassListActivity$ReportClassListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private ReportClassListActivity.ReportClassListAdapter.ViewHolder target;

    @UiThread
    public ReportClassListActivity$ReportClassListAdapter$ViewHolder_ViewBinding(
            ReportClassListActivity.ReportClassListAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing under source or the view is not of
        // the requested type, so the row layout must contain all three ids.
        target.ivSubjectIcon =
                Utils.findRequiredViewAsType(source, R.id.item_subject_icon, "field 'ivSubjectIcon'", ImageView.class);
        target.tvClassName =
                Utils.findRequiredViewAsType(source, R.id.item_class_name, "field 'tvClassName'", TextView.class);
        target.tvTeacherName =
                Utils.findRequiredViewAsType(source, R.id.item_teacher_name, "field 'tvTeacherName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportClassListActivity.ReportClassListAdapter.ViewHolder target = this.target;
        // A second unbind() finds target already null and throws rather than clearing twice.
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
