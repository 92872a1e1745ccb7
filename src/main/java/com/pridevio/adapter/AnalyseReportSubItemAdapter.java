/*
 * Binds a list of AnalyseReportSubItemInfo entries to list rows that each show a title, a value
 * and an average, both as text and as the fill of two progress bars. The constructor keeps a
 * reference to the caller's list rather than a copy, and getCount, getItem and getView read that
 * list on every call, so edits to it appear once the list view refreshes.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.AnalyseReportSubItemInfo;

import java.util.List;

public class AnalyseReportSubItemAdapter extends BaseAdapter {

    private Context context;
    private List<AnalyseReportSubItemInfo> items;
    private  LayoutInflater inflater;

    public AnalyseReportSubItemAdapter(Context ctx,List<AnalyseReportSubItemInfo> items){
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn; getItem and getView have no such
        // guard and rely on getCount to keep positions in range.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AnalyseReportSubItemInfo subItemInfo = items.get(i);
        Logger.debug("--AnalyseReportSubItemAdapter---getView--info="+subItemInfo);
        // A recycled row is reused as it is, and the layout is inflated only when none is offered;
        // with no parent given, it gets no layout params from the list.
        if(view==null){
            view = inflater.inflate(R.layout.item_analyse_report_subitem,null);
        }

        TextView titleTv = (TextView)view.findViewById(R.id.analyse_report_title);
        TextView valueTv = (TextView)view.findViewById(R.id.analyse_report_value);
        TextView arvTv = (TextView)view.findViewById(R.id.analyse_report_average);
        ProgressBar  valuePb = (ProgressBar)view.findViewById(R.id.analyse_report_item_progress_value);
        ProgressBar  valueArg = (ProgressBar)view.findViewById(R.id.analyse_report_item_progress_average);

        titleTv.setText(subItemInfo.title);
        valueTv.setText(String.valueOf(subItemInfo.value));
        arvTv.setText(String.valueOf(subItemInfo.avg));
        // Both bars take the raw numbers, so a value of 72 fills 72 units of the bar's max, which
        // is 100 unless the layout sets another.
        valuePb.setProgress(subItemInfo.value);
        valueArg.setProgress(subItemInfo.avg);

        return view;
    }
}
