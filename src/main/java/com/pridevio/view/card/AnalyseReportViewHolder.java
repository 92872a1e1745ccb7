/*
 * Binds one analysis-report card: a title from the report's type, fixed column headings, and a
 * nested vertical list of the report's sub-items. bindData sizes the nested list to fit every row
 * and then installs a new SubItemAdapter over the sub-item list. Each row shows title, value and
 * average as text, and value and average again as progress bars scaled against maxValue, a field
 * the inner adapter reads from this holder. Call setMaxValue before rows bind; until then maxValue
 * is 0 and both bars stay empty.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;

import java.util.List;

public class AnalyseReportViewHolder extends BaseViewHolder {

    private RecyclerView listView;
    private TextView titleView;
    private TextView valueView;
    private TextView averageView;
    private TextView compareView;
    
    /**
     * Scale for every sub-item's progress bars, read by the inner adapter each time a row binds,
     * so a later change affects only rows bound afterwards.
     */
    private int maxValue;
    public void setMaxValue(int value){
        this.maxValue = value;
    }
    public AnalyseReportViewHolder(View itemView, Context context) {
        super(itemView, context);
        listView = (RecyclerView)itemView.findViewById(R.id.analyse_report_listview);
        // Vertical and not reversed, so sub-items stack top to bottom in one column.
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        titleView = (TextView) itemView.findViewById(R.id.analyse_report_title);
        averageView = (TextView) itemView.findViewById(R.id.analyse_report_average);
        valueView = (TextView) itemView.findViewById(R.id.analyse_report_value);
        compareView = (TextView) itemView.findViewById(R.id.analyse_report_compare);
        compareView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void bindData(Object data) {
        super.bindData(data);
        AnalyseReportInfo analyseReportInfo = (AnalyseReportInfo) data;
        // Appending an empty string passes the type to setText as text, so a numeric type shows as
        // digits rather than being taken as a resource id.
        titleView.setText(analyseReportInfo.type + "");
        // The column headings are fixed strings, the same for every report.
        valueView.setText("数值");
        averageView.setText("平均数值");
        compareView.setText("对比");
        
        Logger.log("--AnalyseReportViewHolder---initData--data=" + data);
        List<AnalyseReportSubItemInfo> subItemList = analyseReportInfo.subItemInfos;
        
        //动态设置listview的高度
        if(subItemList != null){
            // Height is one dimension times the row count, e.g. 5 sub-items at 24px gives 120px;
            // with a null list the height left by an earlier bind of this recycled view stays in
            // place.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            float itemHeight = context.getResources().getDimension(R.dimen.analyse_report_subject_sub_item_text_size);
            params.height = (int) (itemHeight*subItemList.size());
            listView.setLayoutParams(params);
        }
        
        // A new adapter on every bind; a null list is accepted because getItemCount then reports 0
        // rows.
        SubItemAdapter adapter = new SubItemAdapter(subItemList);
        
        listView.setAdapter(adapter);
        
    }

    /**
     * Holder for one sub-item row; its ids match the card's own ids but are looked up inside the
     * row's layout.
     */
    private class SubItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView valueView;
        private TextView averageView;
        private ProgressBar valueProgress;
        private ProgressBar averageProgress;

        public SubItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.analyse_report_title);
            valueView = (TextView)view.findViewById(R.id.analyse_report_value);
            averageView = (TextView)view.findViewById(R.id.analyse_report_average);
            valueProgress = (ProgressBar)view.findViewById(R.id.analyse_report_item_progress_value);
            averageProgress = (ProgressBar)view.findViewById(R.id.analyse_report_item_progress_average);
            
            View progressLayout = view.findViewById(R.id.analyse_report_progress_layout);
            // The progress section is switched on for every row.
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private class SubItemAdapter extends RecyclerView.Adapter{

        private List<AnalyseReportSubItemInfo> items;
        private LayoutInflater inflater;
        private Context context;
        
        public SubItemAdapter(List<AnalyseReportSubItemInfo> items){
            this.items = items;
        }
        
        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSubItem((SubItemViewHolder)holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSubItemViewHolder(parent, viewType);
        }
        
        public void bindSubItem(SubItemViewHolder subItemViewHolder, int position){
            // position is always below items.size(), since getItemCount reports that size.
            AnalyseReportSubItemInfo analyseReportSubItemInfo = items.get(position);
            
            Logger.log("--AnalyseReportViewHolder--onBindViewHolder---getView--info=" + analyseReportSubItemInfo + "，，，maxValue =" + maxValue);
            subItemViewHolder.titleView.setText(analyseReportSubItemInfo.title);
            subItemViewHolder.valueView.setText(String.valueOf(analyseReportSubItemInfo.value));
            subItemViewHolder.averageView.setText(String.valueOf(analyseReportSubItemInfo.avg));
            
            int min = Math.max(0, Math.min(analyseReportSubItemInfo.avg, analyseReportSubItemInfo.value));
            int max = analyseReportSubItemInfo.avg+analyseReportSubItemInfo.value;
            
            //计算小数点第一位后四舍五入
            if(maxValue > 0){
                subItemViewHolder.averageProgress.setProgress((int)(analyseReportSubItemInfo.avg*100D/maxValue+0.5));
                subItemViewHolder.valueProgress.setProgress((int)(analyseReportSubItemInfo.value*100D/maxValue+0.5));
            }else{
                subItemViewHolder.averageProgress.setProgress(0);
                subItemViewHolder.valueProgress.setProgress(0);
            }
           
        }
        public SubItemViewHolder createSubItemViewHolder(ViewGroup parent, int viewType){
            // Inflated with the outer holder's context and no parent, so layout params declared on
            // the row's root element are not applied.
            View itemView = LayoutInflater.from(AnalyseReportViewHolder.this.context).inflate(R.layout.item_analyse_report_subitem, null);
            return new SubItemViewHolder(itemView);
            
        }
    }
    
}
