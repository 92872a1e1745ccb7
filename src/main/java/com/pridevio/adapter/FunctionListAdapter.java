package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.FunctionItem;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * "我的" 页的功能格：每项一个图标和名称，点击交给 FunctionItemClickListener（功能项的 id）
 */
public class FunctionListAdapter extends RecyclerView.Adapter<FunctionListAdapter.FunctionHolder> {

	public interface FunctionItemClickListener {
		void handleFunctionItemClick(int itemId);
	}

	private Context context;
	private List<FunctionItem> items;
	private FunctionItemClickListener itemClickListener;

	public FunctionListAdapter(Context context, List<FunctionItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setItemClickListener(FunctionItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FunctionHolder(LayoutInflater.from(context).inflate(R.layout.item_function, parent, false));
	}

	@Override
	public void onBindViewHolder(FunctionHolder holder, int position) {
		final FunctionItem item = items.get(position);
		holder.icon.setImageResource(item.iconRes);
		holder.title.setText(item.title);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.handleFunctionItemClick(item.id);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class FunctionHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;

		FunctionHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.function_icon);
			title = (TextView) itemView.findViewById(R.id.function_title);
		}
	}
}
