/*
 * BaseAdapter that appends one footer row after the items, so the count is always items.size() + 1
 * and the footer sits at position items.size(). Subclasses draw real rows in getItemView. The
 * footer is a finished hint when showHint is set, a blank text row when the list is empty, and
 * otherwise the loading layout. hintShown records that the last footer was a plain text view, so
 * the next loading footer is inflated anew rather than reusing it.
 */
package com.pridevio.view.loadmore;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * An adapter that used with list view which scrolled to bottom will auto fetch
 * more items and fill ListView.
 * 
 * @param <T> the data type of the ListItems
 */
public abstract class LoadMoreAdapter<T> extends BaseAdapter {

	public static final int TYPE_FOOTER = 0; // 底部ProgressBar栏
	public static final int TYPE_ITEM = 1; // 普通的列表项目
	protected List<T> items;
	protected Activity activity;
	protected boolean showHint = false;//footer view是否显示
	private boolean hintShown = false;//hint是否已经显示
	private String hintText;//hint text
	
	public LoadMoreAdapter(Activity activity, List<T> items) {
		this.activity = activity;
		this.items = items;
		this.hintText = "数据读取完毕";
	}
	
	/**
	 * 设置FooterView是否需要显示
	 * @param showHint
	 * @return void
	 */
	public void setShowHint(boolean showHint){
		this.showHint = showHint;
	}

	@Override
	/**
	 * 禁用底部提示栏的单击
	 */
	public boolean isEnabled(int position) {
		// Only real items can be clicked; the footer row is disabled.
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle footer views and item views separately.
		return 2;
	}

	@Override
	public int getCount() {
		return items.size() + 1; // 底部一项ProgressBar
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 items, positions 0 to 2 are items and position 3 is the footer.
		return position >= (items.size()) ? TYPE_FOOTER : TYPE_ITEM;
	}
	
	@Override
	public T getItem(int position) {
		// The footer has no data item, so it returns null here and -1 as its id.
		return getItemViewType(position) == LoadMoreAdapter.TYPE_ITEM ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getItemViewType(position) == TYPE_ITEM ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_FOOTER)
			return getFooterView(position, convertView, parent);
		else
			return getItemView(position, convertView, parent);
	}
	
	/**
	 * 设置footerView的提示文字
	 * 
	 * @param convertView
	 * @param parent
	 * @return 
	 */
	public View getFooterView(int position, View convertView, ViewGroup parent){
		if(showHint){
			// A fresh TextView every time; the text is set as a hint, so it appears in the hint
			// colour.
			convertView = new TextView(activity);//添加文字
			((TextView)convertView).setHint(hintText);
			((TextView)convertView).setGravity(Gravity.CENTER);
			((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			((TextView)convertView).setPadding(10, 10, 10, 10);
			this.hintShown = true;
		}else if(items.size() == 0){
			// An empty list without the hint gets a blank text row, so no loading row shows over
			// no data.
			convertView = new TextView(activity);//添加文字
			((TextView)convertView).setGravity(Gravity.CENTER);
			((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			((TextView)convertView).setPadding(10, 10, 10, 10);
			this.hintShown = true;
		} else {
			// A recycled view is reused only if it is the loading layout; a text view left by a
			// hint footer is replaced, and inflating with attachToRoot false applies the parent's
			// layout params without adding the view.
			if(convertView == null || this.hintShown){
				this.hintShown = false;
				//添加正在加载的项
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_load_more_view, parent, false);
			}
		}
		return convertView;
	}
	
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	public void setHintText(String str){
		this.hintText = str;
	}
	
}
