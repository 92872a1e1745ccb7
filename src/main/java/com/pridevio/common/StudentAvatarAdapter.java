package com.pridevio.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.util.List;

/**
 * 一排学生头像 (头像的 key 按 AppConfig.PUPIL_HEADER_URL 取图)
 */
public class StudentAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context context;
	private final List<String> headerUrls;

	public StudentAvatarAdapter(Context context, List<String> headerUrls) {
		this.context = context;
		this.headerUrls = headerUrls;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView avatar = new ImageView(context);
		int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_in_contact);
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
		params.rightMargin = CommonUtils.dpToPx(5);
		avatar.setLayoutParams(params);
		return new RecyclerView.ViewHolder(avatar) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageView avatar = (ImageView) holder.itemView;
		avatar.setImageResource(R.drawable.avatar_def);
		String key = headerUrls.get(position);
		if (!TextUtils.isEmpty(key)) {
			ImageLoader.getInstance().displayImage(AppConfig.PUPIL_HEADER_URL + key, avatar);
		}
	}

	@Override
	public int getItemCount() {
		return headerUrls.size();
	}
}
