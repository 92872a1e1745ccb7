package com.pridevio.picture.selector;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的视图 (按id找到后记下).
 */
public class ViewHolder {

	private final View itemView;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}

	private View getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	public void setText(int id, String text) {
		((TextView) getView(id)).setText(text);
	}

	public void setImagePath(int id, String path) {
		ImageLoader.getInstance().loadImage(path, (ImageView) getView(id));
	}
}
