/*
 * Backs a list of SubjectAndMicNumber rows and can let the user pick several of them. getView
 * inflates a row or reuses one, getting its ItemHolder back from the view tag, and then fills in
 * the texts. In selectable mode the row shows the knowledge point, and its container is colored by
 * whether its position is in selectedPositions; otherwise the row shows the subject name.
 * toggleSelection, clearSelection and getSelectedItems work on these stored positions, which index
 * into whatever list items holds when they are read.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目 和 麦克条数
 */
public class SubjectMicNumberAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;

    /**
     * Read on every getView call, so a change affects rows only as they are next drawn.
     */
    private boolean selectable;
    private List<SubjectAndMicNumber> items;
    /**
     * Holds positions, not items, in the order they were toggled on; getSelectedItems returns
     * items in this same order.
     */
    private List<Integer> selectedPositions;

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public SubjectMicNumberAdapter(Context context, List<SubjectAndMicNumber> items)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;

        selectedPositions = new ArrayList<>();
    }

    public void setItems(List<SubjectAndMicNumber> items)
    {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Unlike getCount, this does not guard against a null items list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SubjectAndMicNumber item = (SubjectAndMicNumber)getItem(position);

        ItemHolder holder = null;
        View itemView = null;

        // A null convertView means there is no recycled row, so the views are looked up once here
        // and cached in the tag; recycled rows reuse that cached holder.
        if (convertView == null)
        {
            holder = new ItemHolder();
            itemView = inflater.inflate(R.layout.item_subject_and_mic_number, parent, false);

            holder.subjectText = (TextView)itemView.findViewById(R.id.item_subject);
            holder.micNumberText = (TextView)itemView.findViewById(R.id.item_mic_number);

            holder.container = (RelativeLayout)itemView.findViewById(R.id.rl_mic_number_container);

            itemView.setTag(holder);
        }
        else
        {
            holder = (ItemHolder)convertView.getTag();
            itemView = convertView;
        }

        if (selectable)
        {
            // Both colors are set explicitly, because a recycled row may still carry the selected
            // color from another position.
            if (selectedPositions.contains(position))
            {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.app_color));
            }
            else
            {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }



        if (item != null)
        {
            if (selectable)
            {
                holder.subjectText.setText(item.knowledgePoint);
            }
            else
            {
                holder.subjectText.setText(item.subjectName);
            }

            holder.micNumberText.setText(String.valueOf(item.micNumber));
        }

        return itemView;
    }

    public void toggleSelection(int position)
    {
        if (selectedPositions.contains(position))
        {
            // The Integer cast picks List.remove(Object), which removes the value equal to
            // position rather than the element at that index; with selections [4, 1], toggling 1
            // removes the 1 and leaves [4].
            selectedPositions.remove((Integer)position);
        }
        else
        {
            selectedPositions.add(position);
        }

        notifyDataSetChanged();
    }

    public List<SubjectAndMicNumber> getSelectedItems()
    {
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        List<SubjectAndMicNumber> selectedItems = null;
        if (selectedPositions.size() > 0)
        {
            selectedItems = new ArrayList<>();

            for (int i = 0; i < selectedPositions.size(); i++)
            {
                selectedItems.add(items.get(selectedPositions.get(i)));
            }
        }

        return selectedItems;
    }

    public void clearSelection()
    {
        // Does not call notifyDataSetChanged, so rows already drawn as selected keep their color
        // until the list binds them again.
        selectedPositions.clear();
    }

    class ItemHolder
    {
        TextView subjectText;
        TextView micNumberText;

        RelativeLayout container;
    }
}
