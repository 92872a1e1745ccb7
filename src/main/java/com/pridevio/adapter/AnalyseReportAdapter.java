/*
 * Collects analysis report entries for a RecyclerView and draws each one with an
 * AnalyseReportViewHolder inflated from a single layout. addItem appends a keyed pair and also
 * scans that entry's sub-items to grow a shared maxValue, the largest value or avg seen across all
 * added entries. At bind time this maximum is handed to each holder before its data, so every row
 * is scaled against the same top value. Entries should be added before rows are bound for the
 * maximum to include them.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.cuotiben.R;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.view.card.AnalyseReportViewHolder;
import com.pridevio.view.card.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AnalyseReportAdapter extends RecyclerView.Adapter<BaseViewHolder>
{
	private Context context;
	/**
	 * The first of each pair is the caller's key; the second is the entry passed to the holder's
	 * bindData.
	 */
	private ArrayList<Pair<String, Object>> items; // item type -->  item info
	/**
	 * Running maximum over all added sub-items; it only ever increases and is never reset here.
	 */
	private int maxValue = 0;

	public AnalyseReportAdapter(Context context)
	{
		this.context = context;
		if (items != null)
		{
			items.clear();
		}

		items = new ArrayList<Pair<String, Object>>();
	}

	public ArrayList<Pair<String, Object>> getItems()
	{
		return items;
	}

	public void addItem(String key, Object item)
	{
		items.add(new Pair<String, Object>(key, item));

		// The item must be an AnalyseReportInfo or null, since any other type fails this cast.
		AnalyseReportInfo rInfo = (AnalyseReportInfo)item;
		if (rInfo != null)
		{
			List<AnalyseReportSubItemInfo> subItems = rInfo.subItemInfos;
			if (subItems != null && subItems.size() > 0)
			{
				// For example, sub-items (value 3, avg 5) and (value 7, avg 4), starting from 0,
				// raise maxValue to 3, then 5, then 7, and leave it at 7.
				for (AnalyseReportSubItemInfo info : subItems)
				{
					if (info.value > maxValue)
					{
						maxValue = info.value;
					}

					if (info.avg > maxValue)
					{
						maxValue = info.avg;
					}
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// Returns the default type, so every row uses the single holder type created below.
		return super.getItemViewType(position);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder viewHolder, int position)
	{
		bindItemViewHolder(viewHolder, position);
	}

	@Override
	public int getItemCount()
	{
		return items == null ? 0 : items.size();
	}

	public void bindItemViewHolder(BaseViewHolder holder, int position)
	{
		AnalyseReportViewHolder viewHolder = (AnalyseReportViewHolder)holder;
		// Set before bindData so the holder already has the shared scale when it fills this row.
		viewHolder.setMaxValue(maxValue);
		viewHolder.bindData(items.get(position).second);
	}

	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		BaseViewHolder baseViewHolder = null;

		View view = null;

		view = LayoutInflater.from(context).inflate(R.layout.item_analyse_report, null);
		baseViewHolder= new AnalyseReportViewHolder(view, context);

		return baseViewHolder;
	}

}
