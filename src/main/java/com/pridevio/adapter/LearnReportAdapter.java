/*
 * Shows learning report records in a RecyclerView, one row per record with a dated title and three
 * two-line score cells. onCreateViewHolder inflates the row, and ViewHolder binds its TextViews.
 * onBindViewHolder formats each record through buildScoreText and sends row taps to an optional
 * OnItemClickListener.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.LearnReportFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LearnReportAdapter extends RecyclerView.Adapter<LearnReportAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<LearnReportFragment.LearnReportRecord> records;
    private SimpleDateFormat dateFormat;
    private OnItemClickListener itemClickListener;

    /**
     * Keeps the caller's list itself, not a copy; context is kept for the colour lookup in
     * buildScoreText.
     */
    public LearnReportAdapter(Context context, List<LearnReportFragment.LearnReportRecord> records) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    }

    /**
     * May be set or replaced at any time, because clicks read this field only when they happen.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return records == null ? 0 : records.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_learn_report_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // createTime is read as milliseconds since the epoch and shown with the year-month-day
        // pattern from the constructor.
        LearnReportFragment.LearnReportRecord record = records.get(position);
        holder.itemTitle.setText("学请报告" + dateFormat.format(new Date(record.createTime)));
        // The string "-1" marks a missing exam score and shows "--", so examScore must be non-null
        // here. Rank and overall score treat any negative value as missing: pupilRank -1 gives
        // "--", 3 gives "3".
        if (record.examScore.equals("-1")) {
            holder.itemExamScore.setText(buildScoreText("--", "考试成绩"));
        } else {
            holder.itemExamScore.setText(buildScoreText(record.examScore, "考试成绩"));
        }
        if (record.pupilRank < 0) {
            holder.itemClassRank.setText(buildScoreText("--", "班级排名"));
        } else {
            holder.itemClassRank.setText(buildScoreText(String.valueOf(record.pupilRank), "班级排名"));
        }
        if (record.overallScore < 0) {
            holder.itemAllScore.setText(buildScoreText("--", "综合得分"));
        } else {
            holder.itemAllScore.setText(buildScoreText(String.valueOf(record.overallScore), "综合得分"));
        }

        // Each bind replaces the row's listener. The position is read at click time, so it stays
        // correct after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Puts score on the first line and title on the second, then colours and sizes only the score.
     * For "95" both spans cover characters 0 to 2, so the label keeps the TextView's own style.
     * The size 23 is in density-independent units.
     */
    private CharSequence buildScoreText(String score, String title) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(score).append("\n").append(title);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_ff4c4d)), 0, score.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(23, true), 0, score.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Non-static inner holder whose annotated fields are filled by
     * LearnReportAdapter$ViewHolder_ViewBinding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_report_title)
        TextView itemTitle;
        @BindView(R.id.item_exam_score)
        TextView itemExamScore;
        @BindView(R.id.item_class_rank)
        TextView itemClassRank;
        @BindView(R.id.item_all_score)
        TextView itemAllScore;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Comes after super; the annotated fields stay null until this call.
            ButterKnife.bind(this, itemView);
        }
    }
}
