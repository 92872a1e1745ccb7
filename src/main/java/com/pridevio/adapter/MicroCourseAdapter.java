/*
 * Shows micro-course entries as rows with a title, sender name, creation time and a subject
 * thumbnail. getView reads the item at the position, formats createTime with a shared date pattern
 * and picks the thumbnail through setSubjectIcon. It then stores a holder under tag_first and the
 * item itself as the row's default tag.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MicroCourseAdapter extends BaseAdapter{
    private final LayoutInflater inflater;
    /**
     * Month without padding, two-digit day, then 24-hour time: month 3, day 5 at 14:07 renders as
     * "3.05 14:07". It is built with the default locale and formats in the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M.dd HH:mm");
    public List<MicroCourseInfo> items;
    public MicroCourseAdapter(Context context,List<MicroCourseInfo> items){
        this.inflater=LayoutInflater.from(context);
        this.items=items;
    }
    public class CourseViewHolder{
        ImageView thumbView;
        TextView titleView;
        TextView teacherView;
        TextView timeView;
    }

    @Override
    public int getCount() {
        // A null or empty list both give zero rows.
        return items!=null && items.size()>0 ? items.size(): 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getView, this returns null for a null list or an index past the end instead of
        // throwing.
        return items!=null && items.size()>i ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The list is indexed directly, so bounds depend on getCount.
        MicroCourseInfo item = this.items.get(i);
        if (view==null){
            view = this.inflater.inflate(R.layout.video_view_layout_item,null);
        }
        // A new holder is built on every call rather than read back from the tag, so each call
        // repeats all four findViewById lookups.
        CourseViewHolder holder = new CourseViewHolder();
        holder.titleView=(TextView)view.findViewById(R.id.video_title);
        holder.titleView.setText(item.title);
        holder.teacherView=(TextView)view.findViewById(R.id.teacher_name);
        holder.teacherView.setText(item.sendUserName);
        holder.timeView=(TextView)view.findViewById(R.id.create_time);
        // createTime goes into Date(long), so it is read as epoch milliseconds.
        holder.timeView.setText(dateFormat.format(new Date(item.createTime)));

        holder.thumbView =(ImageView)view.findViewById(R.id.video_iv);
        setSubjectIcon(item.subjectName,holder.thumbView);

        // Two tags are used so the holder sits under a key while the plain getTag() still returns
        // the MicroCourseInfo.
        view.setTag(R.id.tag_first,holder);
        view.setTag(item);
        return view;
    }

    /**
     * Compares the subject name against fixed subject strings, each mapped to its own drawable.
     * The literal is on the left of equals, so a null name is safe and, like any unknown name,
     * ends at the mic_chinese fallback.
     */
    private void setSubjectIcon(String subjectName, ImageView thumb) {
        String subjectStr = "语文";
        int resId = R.drawable.mic_chinese;
        if(subjectStr.equals(subjectName))
            resId = R.drawable.mic_chinese;
        else if("数学".equals(subjectName))
            resId = R.drawable.mic_math;
        else if("英语".equals(subjectName))
            resId = R.drawable.mic_english;
        else if("物理".equals(subjectName))
            resId = R.drawable.mic_physics;
        else if("化学".equals(subjectName))
            resId = R.drawable.mic_chemistry;
        else if("生物".equals(subjectName))
            resId = R.drawable.mic_biologry;
        else if("政治".equals(subjectName))
            resId = R.drawable.mic_politics;
        else if("历史".equals(subjectName))
            resId = R.drawable.mic_history;
        else if("地理".equals(subjectName))
            resId = R.drawable.mic_geography;
        else resId = R.drawable.mic_chinese;

        thumb.setImageResource(resId);

    }
}
