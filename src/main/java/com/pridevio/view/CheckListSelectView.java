/*
 * Shows a single-choice list of feedback types loaded from a string array resource, drawing each
 * row's icon as a checked or unchecked radio background. The checked flag lives in a holder object
 * stored as the tag of each row view, not in the adapter's data. A tap toggles the tapped row's
 * flag and clears the flag on the other rows on screen. It then asks the adapter to redraw, so
 * getView repaints every icon from those flags.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridevio.cuotiben.R;

public class CheckListSelectView extends LinearLayout implements AdapterView.OnItemClickListener{

    private Context context;

    private LayoutInflater inflater;

    private LinearLayout rootView;

    private ListView listView;

    private FeedbackTypeAdapter adapter;

    public CheckListSelectView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated layout a child of this LinearLayout; the
        // returned root is this view itself.
        rootView = (LinearLayout) this.inflater.inflate(R.layout.check_list_select_view,this,true);
        listView = (ListView)rootView.findViewById(R.id.check_select_list);
        adapter = new FeedbackTypeAdapter(this.context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Returns the live on-screen row when the position is visible, else a fresh unrecycled row
     * from the adapter; e.g. first 3 and 5 children give last 7, so position 5 maps to child index
     * 2.
     */
    public View getViewAt(int position,ListView listView) {
        final int first = listView.getFirstVisiblePosition();
        final int last = first + listView.getChildCount() - 1;
        if (position >= first && position <= last) {
            return listView.getChildAt(position - first);
        } else {
            return listView.getAdapter().getView(position, null, listView);
        }
    }
    /**
     * Only rows currently on screen are visited; since every index here is visible, getViewAt
     * always returns an existing child, whose tag getView has set.
     */
    private void clearCheckedExcept(int position,ListView listView) {
        final int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (first + i != position) {
                View v = getViewAt(first + i,listView);
                CheckViewHolder testHolder = (CheckViewHolder) v.getTag();
                boolean checked = testHolder.checked;
                if (checked) {
                    testHolder.checked = false;
                }
                // Re-setting the tag stores the same holder object, which was already changed in
                // place.
                v.setTag(testHolder);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("CheckListSelect","-------------item click");
        CheckViewHolder viewHolder = (CheckViewHolder)view.getTag();
        if (viewHolder == null) {
            viewHolder.checked = true;
        } else {
            // Flips the tapped row's flag, so tapping a checked row unchecks it and leaves no row
            // checked.
            viewHolder.checked = viewHolder.checked ? false : true;
        }
        view.setTag(viewHolder);
        // Other rows are cleared only when this tap checked a row, keeping at most one visible row
        // checked.
        if (viewHolder.checked) {
            clearCheckedExcept(position,listView);
        }
        // Triggers a relayout so getView reapplies each row's background from its holder's flag.
        adapter.notifyDataSetChanged();
    }

    class FeedbackTypeAdapter extends BaseAdapter {

        private Context context;

        private String[] feedbackTypes = null;

        public FeedbackTypeAdapter(Context context) {
            this.context = context;
            feedbackTypes = context.getResources().getStringArray(R.array.feedback_types);
        }

        @Override
        public int getCount() {
            return feedbackTypes != null ? feedbackTypes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Guards the upper bound: with 4 types, position 3 returns the last type and position
            // 4 returns null.
            return feedbackTypes != null && feedbackTypes.length >= position + 1 ? feedbackTypes[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.check_select_item,null);
            }
            CheckViewHolder viewHolder = null;
            // A recycled view keeps its holder, and with it the checked flag that view last held.
            if (convertView.getTag() == null) {
                viewHolder = new CheckViewHolder();
            } else {
                viewHolder = (CheckViewHolder) convertView.getTag();
            }
            // The icon is looked up on every call, including for holders reused from a recycled
            // view.
            viewHolder.checkBox = (ImageView)convertView.findViewById(R.id.check_select_icon);
            viewHolder.checkBox.setBackgroundResource(viewHolder.checked ? R.drawable.radio_button_bg_checked : R.drawable.radio_button_bg_unchecked);
            Log.d("CheckListSelect","-------position:" + position);
            Log.d("CheckListSelect","-------isChecked:" + viewHolder.checked);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }

    class CheckViewHolder {

        boolean checked = false;

        ImageView checkBox;
    }
}
