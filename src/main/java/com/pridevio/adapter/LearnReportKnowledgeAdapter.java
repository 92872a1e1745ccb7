/*
 * Lists knowledge points for the nested list that LearnReportDetailAdapter builds, each row
 * showing the point's name, its numeric degree and a bar drawn by a layered drawable. The bar
 * length comes from insetting the top layer by the part of the degree below 100.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridevio.common.KnowledgeDegree;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LearnReportKnowledgeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<KnowledgeDegree> degrees;

    public LearnReportKnowledgeAdapter(Context context, List<KnowledgeDegree> degrees) {
        inflater = LayoutInflater.from(context);
        this.degrees = degrees;
    }

    @Override
    public int getItemCount() {
        // A null degree list is shown as an empty list.
        return degrees == null ? 0 : degrees.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_learn_report_knowledge_layout, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ViewHolder) holder, position);
    }

    public void bindItemHolder(ViewHolder holder, int position) {
        KnowledgeDegree degree = degrees.get(position);
        bindDegree(degree, holder);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_report_knowledge)
        TextView tvKnowledge;
        @BindView(R.id.iv_overall_progress)
        ImageView ivProgress;
        @BindView(R.id.item_knowledge_score)
        TextView tvKnowledgeScore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void bindDegree(KnowledgeDegree degree, ViewHolder viewHolder) {
        viewHolder.tvKnowledge.setText(degree.knowledge);
        viewHolder.tvKnowledgeScore.setText(String.valueOf(degree.degree));
        // The progress ImageView's drawable must be a LayerDrawable with at least two layers, or
        // the cast and the inset on layer 1 fail.
        LayerDrawable layerDrawable = (LayerDrawable) viewHolder.ivProgress.getDrawable();
        // The top layer is inset from the right by 100 minus degree, passed through
        // CommonUtils.dip2px; a degree of 70 insets it by dip2px(30), leaving that much of the bar
        // uncovered.
        layerDrawable.setLayerInset(1, 0, 0, CommonUtils.dip2px(100 - degree.degree), 0);
        Rect bounds = layerDrawable.copyBounds();
        // A LayerDrawable only recomputes its layers' bounds when its own bounds change, so
        // setting zero bounds and then the copied ones forces the new inset to take effect.
        layerDrawable.setBounds(0, 0, 0, 0);
        layerDrawable.setBounds(bounds);
        viewHolder.ivProgress.invalidate();
    }

    public void setDegrees(ArrayList<KnowledgeDegree> degrees) {
        // The list is swapped as given and the whole list is rebound, as notifyDataSetChanged
        // reports no finer change.
        this.degrees = degrees;
        notifyDataSetChanged();
    }
}
