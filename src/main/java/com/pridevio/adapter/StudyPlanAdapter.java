/*
 * Lists study plans, each row showing a subject icon, a creation time and a title. getView picks
 * the icon by matching the plan's subject name against a fixed set of names, and formats the
 * creation timestamp to the minute. The plan shown in a row is attached to the row under
 * tag_second, so code holding the row view can find which plan it shows.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StudyPlanAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<StudyPlanInfoForNew> plans;
    /**
     * One formatter serves all rows; its pattern gives year-month-day followed by 24-hour hours
     * and minutes, in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Keeps the given list reference, so later changes to that list appear after
     * notifyDataSetChanged.
     */
    public StudyPlanAdapter(Context context, List<StudyPlanInfoForNew> plans) {
        this.inflater = LayoutInflater.from(context);
        this.plans = plans;

    }

    @Override
    public int getCount() {
        return plans == null ?  0 : plans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudyPlanInfoForNew spifn = plans.get(position);

        StudyPlanViewHolder holder;


        // A new row stores its holder as the plain tag and a recycled row takes it back, leaving
        // tag_second free for the plan.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_learn_menu, null);
            holder = new StudyPlanViewHolder();
            holder.subjectIcon = (ImageView) convertView.findViewById(R.id.header_iv);
            holder.stateView = (TextView) convertView.findViewById(R.id.state_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.dividerView = convertView.findViewById(R.id.divider_line_view);
            convertView.setTag(holder);
        } else {
            holder = (StudyPlanViewHolder) convertView.getTag();
        }

        // A subject name that matches nothing, null included, falls back to the parents' icon.
        setSubjectIcon(holder.subjectIcon, spifn.subjectName);


        // createTime is taken as milliseconds since the epoch, which is what Date(long) expects.
        holder.timeView.setText(dateFormat.format(new Date(spifn.createTime)));
        holder.titleView.setText(spifn.title);

        if (position == plans.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // Set on every bind, so a recycled row always carries the plan it currently shows.
        convertView.setTag(R.id.tag_second, spifn);

        return convertView;
    }

    /**
     * Each test calls equals on a constant, so a null name fails every test and reaches the
     * fallback branch; the last named entry and the fallback use the same drawable.
     */
    private void setSubjectIcon(ImageView subjectIcon, String subjectName) {
        if ("语文".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_chinese);
        } else if ("数学".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_math);
        }else if ("英语".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_english);
        }else if ("物理".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_physics);
        }else if ("化学".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_chemistry);
        }else if ("生物".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_biology);
        }else if ("政治".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_politics);
        }else if ("历史".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_history);
        }else if ("地理".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_geography);
        }else if ("家长错题本".equals(subjectName)) {
            subjectIcon.setImageResource(R.drawable.subject_parents);
        }else {
            subjectIcon.setImageResource(R.drawable.subject_parents);
        }
    }

    /**
     * Caches the row's views; it is filled once when a row is inflated and reused for every later
     * bind of that row.
     */
    class StudyPlanViewHolder {
        ImageView subjectIcon;
        TextView stateView;
        TextView titleView;
        TextView timeView;
        View dividerView;
    }
}
