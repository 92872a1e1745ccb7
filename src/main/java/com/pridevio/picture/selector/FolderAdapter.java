package com.pridevio.picture.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器: 每项用layout布局, 由convert填入数据.
 */
public abstract class FolderAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<T> items;
	private final int layout;

	public FolderAdapter(Context context, List<T> items, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layout = layout;
	}

	public abstract void convert(ViewHolder viewHolder, T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		convert(holder, getItem(position));
		return convertView;
	}
}
