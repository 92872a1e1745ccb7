/*
 * Shows each SubjectInfo in a RecyclerView as a single icon picked from its subjectType string.
 * onCreateViewHolder and onBindViewHolder hand off to the public createHolder and bindHolder. One
 * shared click listener is attached to every bound item view, with that item's SubjectInfo set as
 * the view's tag, so the listener reads the tag to learn which subject was clicked. The listener
 * only reaches views bound after setOnItemClickListener is called, so it should be set before the
 * list is shown.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;

import java.util.List;

public class SubjectAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    private List<SubjectInfo> subjects;


    /**
     * The list is stored as passed, not copied, so later changes to it are seen by getItemCount
     * and bindHolder.
     */
    public SubjectAdapter2(Context context, List<SubjectInfo> subjects) {
        this.context = context;
        this.subjects = subjects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder this adapter hands out comes from createHolder.
        bindHolder((SubjectViewHolder) viewHolder, i);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public SubjectViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent the item layout's own root layout params are not applied, so the
        // RecyclerView's layout manager sizes the item instead.
        View view = inflater.inflate(R.layout.item_topic_subject, null);
        SubjectViewHolder holder = new SubjectViewHolder(view);
        return holder;
    }

    /**
     * Runs on every bind, including for recycled holders, so the icon is always reset for the new
     * position.
     */
    public void bindHolder(SubjectViewHolder holder, int position) {
        final SubjectInfo subjectInfo = subjects.get(position);
        // With no listener set, the view keeps whatever tag and listener it got from an earlier
        // bind.
        if (clickListener != null) {
            holder.itemView.setTag(subjectInfo);
            holder.itemView.setOnClickListener(clickListener);
        }

        // A String switch throws NullPointerException on a null subjectType; any unlisted value
        // falls to default, e.g. "yy4j" shows topic_cet_4 while an unknown code shows the same
        // icon as "chinese".
        switch (subjectInfo.subjectType) {
            case "chinese":
                holder.subjectIcon.setImageResource(R.drawable.topic_chinese);
                break;
            case "math":
                holder.subjectIcon.setImageResource(R.drawable.topic_math);
                break;
            case "english":
                holder.subjectIcon.setImageResource(R.drawable.topic_english);
                break;
            case "physics":
                holder.subjectIcon.setImageResource(R.drawable.topic_physics);
                break;
            case "chemistry":
                holder.subjectIcon.setImageResource(R.drawable.topic_chemistry);
                break;
            case "biology":
                holder.subjectIcon.setImageResource(R.drawable.topic_biology);
                break;
            case "politics":
                holder.subjectIcon.setImageResource(R.drawable.topic_politics);
                break;
            case "history":
                holder.subjectIcon.setImageResource(R.drawable.topic_history);
                break;
            case "geography":
                holder.subjectIcon.setImageResource(R.drawable.topic_geography);
                break;
            case "toefl":
                holder.subjectIcon.setImageResource(R.drawable.topic_toefl);
                break;
            case "ielts":
                holder.subjectIcon.setImageResource(R.drawable.topic_ielts);
                break;
            case "yy4j":
                holder.subjectIcon.setImageResource(R.drawable.topic_cet_4);
                break;
            case "yy6j":
                holder.subjectIcon.setImageResource(R.drawable.topic_cet_6);
                break;
            case "kysx":
                holder.subjectIcon.setImageResource(R.drawable.topic_math_postgraduate);
                break;
            case "kyyy":
                holder.subjectIcon.setImageResource(R.drawable.topic_english_postgraduate);
                break;
            case "kyzz":
                holder.subjectIcon.setImageResource(R.drawable.topic_politics_postgraduate);
                break;

            case "timiaosha":
                holder.subjectIcon.setImageResource(R.drawable.topic_timiaosha);
                break;

            default:
                holder.subjectIcon.setImageResource(R.drawable.topic_chinese);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of failing.
        return subjects == null ? 0 : subjects.size();
    }

    /**
     * Looks up the icon view once per inflated item so binding does not search the view tree
     * again.
     */
    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        public ImageView subjectIcon;

        public SubjectViewHolder(View convertView) {
            super(convertView);
            subjectIcon = (ImageView) convertView.findViewById(R.id.ivTopicSubject);
        }
    }
}
