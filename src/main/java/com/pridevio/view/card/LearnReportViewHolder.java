/*
 * Holder for the learning-report card that only looks up three views and exposes them as public
 * fields, so whoever creates the holder sets their text and click handling directly; bindData adds
 * nothing to the base.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.LearnReportFragment;

import java.util.List;

public class LearnReportViewHolder extends BaseViewHolder  {

    /**
     * Public so the creating code can attach listeners and text without going through bindData.
     */
    public TextView knowButton;
    public TextView createTimeView;
    public View createTimeLayout;
    private List<LearnReportFragment.LearnReportRecord> records;
    
    public LearnReportViewHolder(View itemView, Context context) {
        super(itemView, context);
        knowButton = (TextView) itemView.findViewById(R.id.learn_report_i_know);
        createTimeView = (TextView) itemView.findViewById(R.id.report_create_time);
        createTimeLayout = itemView.findViewById(R.id.report_create_time_layout);
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
    }
    
     
}
