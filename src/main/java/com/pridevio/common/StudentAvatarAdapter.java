package com.pridevio.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;

import java.util.List;

/**
 * 报名学生的头像列表
 */
public class StudentAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<String> headerUrls;

	public StudentAvatarAdapter(Context context, List<String> headerUrls) {
		this.context = context;
		this.headerUrls = headerUrls;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView avatar = new ImageView(context);
		int size = CommonUtils.dpToPx(36);
		avatar.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		return new RecyclerView.ViewHolder(avatar) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ImageLoader.getInstance().displayImage(AppConfig.IMAGE_BASE_URL + BitmapCache.md5(headerUrls.get(position)),
				(ImageView) holder.itemView);
	}

	@Override
	public int getItemCount() {
		return headerUrls == null ? 0 : headerUrls.size();
	}
}
