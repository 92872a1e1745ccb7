/*
 * Shows a list of HomeworkData entries as RecyclerView rows, picking which status views appear by
 * whether the homework was submitted and whether it has been marked. The constructor keeps the
 * context used to look up colors and strings, and setHomeworks swaps the list and redraws all
 * rows. onBindViewHolder fills each HomeworkHolder, whose views ButterKnife binds once when the
 * holder is created, and the payload overload falls back to a full bind when it gets no payload.
 * Row clicks are passed on by position to a listener set through setItemClickListener, which may
 * be left null.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridevio.log.Logger;
import com.pridevio.common.HomeworkData;
import com.pridevio.common.HomeworkInfo;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.HomeworkHolder> {

    private Context context;
    private List<HomeworkData> homeworks;
    private SimpleDateFormat dateFormat;
    private OnItemClickListener itemClickListener;

    public HomeworkAdapter(Context context, List<HomeworkData> homeworks) {
        this.context = context;
        this.homeworks = homeworks;
        // Formats as month.day hour:minute, for example "03.07 14:05". One instance is reused for
        // every row's creation time.
        dateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
    }

    public List<HomeworkData> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(List<HomeworkData> homeworks) {
        this.homeworks = homeworks;
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return homeworks == null ? 0 : homeworks.size();
    }

    @Override
    public HomeworkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_work_layout, parent, false);
        return new HomeworkHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeworkHolder holder, final int position) {
        HomeworkData homeWork = homeworks.get(position);
        HomeworkInfo homeworkInfo = homeWork.homeworkInfo;
        holder.tvHwTitle.setText(homeworkInfo.getHomeWorkName());

        // Holders are recycled, so each branch sets the visibility of every status view it uses;
        // otherwise a row would keep the state of the row bound before it.
        if (homeWork.submit) {
            holder.tvCompleteStatus.setVisibility(View.GONE);
            holder.tvCompletePercent.setVisibility(View.GONE);
            holder.tvCorrectStatus.setVisibility(View.VISIBLE);
            if (homeWork.correcting) {
                holder.tvCorrectStatus.setText("已批改");
                holder.tvCorrectStatus.setTextColor(context.getResources().getColor(R.color.color_5baf00));
                holder.tvSurplusDay.setVisibility(View.VISIBLE);
                holder.tvSurplusDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.tvSurplusDay.setTextColor(context.getResources().getColor(R.color.color_5baf00));
                // The remaining-days view is reused here for accuracy in smaller 12dp text. The
                // cast truncates, so a correctRate of 0.856 becomes 85.6 and then 85, shown as
                // "85%".
                holder.tvSurplusDay.setText("正确率\n" + (int) (homeWork.correctRate * 100) + "%");
            } else {
                holder.tvCorrectStatus.setText("待批改");
                holder.tvCorrectStatus.setTextColor(context.getResources().getColor(R.color.color_ff4c4d));
                holder.tvSurplusDay.setVisibility(View.GONE);
            }
        } else {
            holder.tvCorrectStatus.setVisibility(View.GONE);
            holder.tvCompletePercent.setVisibility(View.VISIBLE);
            holder.tvCompleteStatus.setVisibility(View.VISIBLE);
            // The float comparison is exact, so only a finishRate of exactly 1.0 counts as
            // complete. A rate of 0.999 shows as incomplete with "99%".
            if (homeWork.finishRate == 1.0f) {
                holder.tvCompleteStatus.setText("已完成");
                holder.tvCompleteStatus.setTextColor(context.getResources().getColor(R.color.color_5baf00));
            } else {
                holder.tvCompleteStatus.setText("未完成");
                holder.tvCompleteStatus.setTextColor(context.getResources().getColor(R.color.color_ff4c4d));
            }
            holder.tvCompletePercent.setText("完成度 " + (int) (homeWork.finishRate * 100) + "%");
            holder.tvSurplusDay.setVisibility(View.VISIBLE);
            holder.tvSurplusDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.tvSurplusDay.setTextColor(context.getResources().getColor(R.color.text_color_4a4a4a));
            // The text_surplus_day resource must hold one placeholder that accepts a string,
            // because the remaining-time text is inserted with String.format.
            holder.tvSurplusDay.setText(String.format(context.getResources().getString(R.string.text_surplus_day),
                    formatRemainingTime(homeworkInfo)));
        }
        holder.tvSubjectAndTime.setText(homeworkInfo.getSubjectName() + " / "
                + dateFormat.format(new Date(homeworkInfo.getCreateTime())));
        holder.tvSenderName.setText("发送人: " + homeWork.teacherName);
        holder.tvClassName.setText(homeWork.className);

        // A new listener is set on each bind, and it reports the position captured at that bind.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    static class HomeworkHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_hw_container)
        View view;
        @BindView(R.id.item_work_title)
        TextView tvHwTitle;
        @BindView(R.id.item_complete_status)
        TextView tvCompleteStatus;
        @BindView(R.id.item_correct_status)
        TextView tvCorrectStatus;
        @BindView(R.id.item_work_subject_and_time)
        TextView tvSubjectAndTime;
        @BindView(R.id.item_complete_percent)
        TextView tvCompletePercent;
        @BindView(R.id.item_sender_name)
        TextView tvSenderName;
        @BindView(R.id.item_class_name)
        TextView tvClassName;
        @BindView(R.id.item_surplus_day)
        TextView tvSurplusDay;

        public HomeworkHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(HomeworkHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, and
        // the known keys change nothing, so the row keeps what it showed before.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Any payload that is not a Bundle fails this cast with a ClassCastException.
            Bundle bundle = (Bundle) payloads.get(0);
            HomeworkData homework = homeworks.get(position);
            for (String key : bundle.keySet()) {
                // known payload keys trigger no extra update
                switch (key) {
                    case "KEY_FINISH_RATE": {
                        break;
                    }
                    case "KEY_FINISH_STATUS": {
                        break;
                    }
                }
            }
        }
    }

    public String formatRemainingTime(HomeworkInfo homeworkInfo) {
        // Milliseconds until the closing date. The value is negative once that date has passed.
        long timeLeft = homeworkInfo.getClosingDate() - System.currentTimeMillis();
        Logger.log("----------time = " + timeLeft);
        // An exact multiple of a day prints whole days, so 172,800,000 ms gives "2". Any other
        // value prints one decimal, so 129,600,000 ms gives "1.5". The day length, 86,400,000,
        // fits in an int.
        return timeLeft % (1000 * 3600 * 24) == 0 ? String.valueOf(timeLeft / (1000 * 3600 * 24)) :
                (new DecimalFormat("0.0").format((timeLeft * 1.0f / (1000 * 3600 * 24))));
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        // Passing null turns row clicks back into no-ops.
        this.itemClickListener = itemClickListener;
    }
}
