/*
 * Lists the user's subjects as TextView tiles, where a null entry in the list stands for an "添加"
 * (add) tile. getViewTypeCount and getItemViewType split the rows into two types, so the framework
 * only hands back a recycled convertView that was inflated from the same layout as the row being
 * drawn. Each tile shows the subject name with an icon above it chosen from subjectType. Each tile
 * also carries its SubjectInfo as the view tag (null for the add tile), so code holding only the
 * view can recover the item.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户科目列表
 */
public class SubjectAdapter extends BaseAdapter
{
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount and getView work before setSubjects is called.
     */
    List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();

    // 设置科目列表
    public void setSubjects(List<SubjectInfo> subjects)
    {
        // A null argument is ignored and the previous list kept. A non-null list is stored by
        // reference, and a null element in it becomes an add tile.
        if (subjects != null)
        {
            this.subjects = subjects;
        }
    }

    public SubjectAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return subjects != null ? subjects.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Indexes the list directly, so the position must lie within getCount.
        return subjects != null ? subjects.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types: 0 for a null add entry and 1 for a real subject, matching getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return subjects.get(position) == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.v("Dana", "getView posintion");
        SubjectInfo subjectInfo = subjects.get(position);
        View view = null;

        // A fresh view is inflated from the layout that matches the item's type. A recycled view
        // already has that type because of getItemViewType.
        if (convertView == null)
        {
            if (subjectInfo == null)
            {
                view = inflater.inflate(R.layout.subject_add_item, parent, false);
            }
            else
            {
                view = inflater.inflate(R.layout.subject_item, parent, false);
            }
        }
        else
        {
            view = convertView;
        }

        // Both layouts must have a TextView as their root, because the row view itself is cast.
        final TextView v = (TextView)view;
        if (subjectInfo != null)
        {
            // The icon is set on every bind, so a recycled subject tile never keeps the icon of
            // the subject it showed before.
            setSubjectIcon(v, subjectInfo.subjectType);
            v.setText(subjectInfo.subjectName);
        }
        else
        {
            // The add tile keeps whatever compound drawable its layout defines; only its text is
            // set.
            v.setText("添加");
        }

        // The tag is null for the add tile, so a reader of the tag can tell the two kinds apart.
        view.setTag(subjectInfo); // 记录项数据

        return view;
    }

    /**
     * Puts the subject's drawable above the text with its intrinsic bounds. Matching is exact and
     * case-sensitive. A null or unrecognised type falls through to the last branch, which uses the
     * same subject_new icon as "new".
     */
    private void setSubjectIcon(TextView v, String subjectType)
    {
        if ("chinese".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_chinese), null, null);
        }
        else if ("math".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_math), null, null);
        }
        else if ("physics".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_physics), null, null);
        }
        else if ("english".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_english), null, null);
        }
        else if ("chemistry".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_chemistry), null, null);
        }
        else if ("geography".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_geography), null, null);
        }
        else if ("biology".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_biology), null, null);
        }
        else if ("history".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_history), null, null);
        }
        else if ("politics".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_politics), null, null);
        }
        else if ("new".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_new), null, null);
        }
        else if ("parent".equals(subjectType))
        {
            // The type string "parent" maps to the subject_parents drawable, which is spelled
            // differently.
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_parents), null, null);
        }
        else if ("number_one".equals(subjectType))
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_number_one), null, null);
        }
        else
        {
            v.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.subject_new), null, null);
        }
    }
}
