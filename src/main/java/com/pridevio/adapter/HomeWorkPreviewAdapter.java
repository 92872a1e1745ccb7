package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业预览: 每题的题号和题目图片 (点图片看大图); 打印模式下可勾选要打印的题.
 */
public class HomeWorkPreviewAdapter extends RecyclerView.Adapter<HomeWorkPreviewAdapter.ViewHolder> {

	private final LayoutInflater inflater;
	private final List<HomeworkCorrectInfo> topics;
	private final List<Integer> selected = new ArrayList<Integer>();
	private OnItemClickListener listener;
	private boolean printMode;

	public HomeWorkPreviewAdapter(Context context, List<HomeworkCorrectInfo> topics) {
		inflater = LayoutInflater.from(context);
		this.topics = topics;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setPrintMode(boolean printMode) {
		this.printMode = printMode;
		notifyDataSetChanged();
	}

	/** the ids of the topics ticked for printing, in list order, comma-separated */
	public String getSelectedTopicIds() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < topics.size(); i++) {
			if (selected.contains(i)) {
				ids.append(ids.length() == 0 ? "" : ",").append(topics.get(i).getTopicInfo().getId());
			}
		}
		return ids.toString();
	}

	@Override
	public int getItemCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.item_home_work_preview_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		HomeworkCorrectInfo.TopicInfoBean topic = topics.get(position).getTopicInfo();
		holder.number.setText(String.valueOf(position + 1));
		String key = topic.getTopicUrl() == null ? "" : topic.getTopicUrl().split(",")[0];
		ImageLoader.getInstance().displayImage(AppConfig.IMAGE_BASE_URL + BitmapCache.md5(key), holder.image);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(holder.getLayoutPosition());
				}
			}
		});
		holder.print.setVisibility(printMode ? View.VISIBLE : View.GONE);
		holder.print.setOnCheckedChangeListener(null);
		holder.print.setChecked(selected.contains(position));
		holder.print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer at = holder.getLayoutPosition();
				if (holder.print.isChecked()) {
					selected.add(at);
				} else {
					selected.remove(at);
				}
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView number;
		final ImageView image;
		final CheckBox print;

		ViewHolder(View itemView) {
			super(itemView);
			number = (TextView) itemView.findViewById(R.id.tv_topic_number);
			image = (ImageView) itemView.findViewById(R.id.iv_topic_image);
			print = (CheckBox) itemView.findViewById(R.id.cb_print_topic);
		}
	}
}
