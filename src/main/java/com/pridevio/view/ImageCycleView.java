package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.StringHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每 3 秒换下一张（StringHolder.second 为图片的文件 id 或地址），点击交给 OnItemClickListener
 */
public class ImageCycleView extends FrameLayout implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItem(StringHolder holder, int position, View v);
	}

	private static final long CYCLE_DELAY = 3000;

	private ImageView imageView;
	private List<StringHolder> items = new ArrayList<StringHolder>();
	private int current;
	private OnItemClickListener itemClickListener;

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (items.size() > 1) {
				show((current + 1) % items.size());
				postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setImageItems(List<StringHolder> items) {
		this.items = items;
		show(0);
	}

	public void startImageCycle() {
		removeCallbacks(cycle);
		postDelayed(cycle, CYCLE_DELAY);
	}

	private void show(int position) {
		current = position;
		if (position < items.size()) {
			String image = items.get(position).second;
			ImageLoader.getInstance().displayImage(image.startsWith("http") ? image
					: AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + image, imageView);
		}
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null && current < items.size()) {
			itemClickListener.onItem(items.get(current), current, this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}
}
