/*
 * Shows a list of strings passed in through the launching Intent and lets the user tick one row or
 * several, then returns the ticked strings as the activity result. Each row's ticked state lives
 * in an ItemHolder that the adapter keeps per position, so a view built fresh for a row scrolled
 * off screen still reports that row's state. Click handling reads and writes those holders through
 * getViewAt, and the adapter redraws afterwards. In multiple-choice mode a null entry is put at
 * position 0 and drawn as the select-all row.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 从列表中选取一项或多项 -- 可以返回选中的内容数据
 */
public class SubjectSelectActivity extends Activity implements View.OnClickListener
{
	private TextView txtTitle;
	private TextView btnBack;
	private TextView btnCommon;
	private ListView listView;
	private SelectAdapter adapter;
	/**
	 * Mirrors whether the select-all row is ticked; it is sent back as "isAllSelect".
	 */
	private boolean isAllSelected = false;
	private boolean multipleChoice = true; // true 可以多选, false 只能单选
	private List<String> selectItems;
	private String[] selectArray;
	/**
	 * Adapter position of the last ticked row found by getSelectedItems; in multiple-choice mode
	 * this counts the select-all row, so it is one more than the index in the caller's list.
	 */
	private int saveCount;
	/**
	 * Read before setItems inserts the select-all entry, so it holds the caller's first real item.
	 */
	private String firstItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.item_select_layout);
	    
	    initViews();
	}

	private void initViews() 
	{
		btnBack = (TextView) this.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		btnCommon = (TextView) this.findViewById(R.id.btn_common);
		btnCommon.setText(R.string.buttonOK);
		btnCommon.setVisibility(View.VISIBLE);
		btnCommon.setOnClickListener(this);
		
		listView = (ListView) this.findViewById(R.id.listview_items);
		adapter = new SelectAdapter(this);
		
		Intent intent = this.getIntent();
		if (intent != null)
		{
			// A string ArrayList under "select_items" takes precedence; the "select_array" array
			// is only read when that list is absent, and is copied into a new list.
			selectItems = intent.getStringArrayListExtra("select_items");
			if (selectItems == null)
			{
				selectArray = intent.getStringArrayExtra("select_array");
				if (selectArray != null)
				{
					selectItems = new ArrayList<String>();
					for (int i = 0; i < selectArray.length; i++)
					{
						selectItems.add(selectArray[i]);
					}
				}
			}
			
			multipleChoice = intent.getBooleanExtra("multiple_choice", true);
			String backTitle = intent.getStringExtra("back_title");
			if (!TextUtils.isEmpty(backTitle))
			{
				btnBack.setText(backTitle);
			}
		}
		
		txtTitle = (TextView) this.findViewById(R.id.txt_title);
		if (intent != null)
		{
			// The extra is a string resource id, not text; without it the default title resource
			// is used.
			int title = intent.getIntExtra("title", R.string.select_topic_type_title);
			txtTitle.setText(this.getString(title));
		}
		txtTitle.setVisibility(View.VISIBLE);
		
		if (selectItems != null)
		{
			firstItem = selectItems.get(0);
			// setItems adds the null select-all entry to this same list in multiple-choice mode,
			// so selectItems then also starts with null.
			adapter.setItems(selectItems);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (multipleChoice) // 多选
			{
				// Only the select-all row has a null content tag, so a null here means that row
				// was clicked and every row follows it.
				if (view.getTag(R.id.tag_second) == null) // 全选
				{
					isAllSelected = !isAllSelected;
					if (isAllSelected) 
					{
						selectAll();
					}
					else
					{
						deselectAll();
					}
				}
				else
				{
					ItemHolder holder = (ItemHolder) view.getTag(R.id.tag_first);
					if (holder != null)
					{
						if (holder.checked)
						{
							// Unticking a row while every row is ticked also unticks the
							// select-all row at position 0.
							if (isAllChecked())
							{
								isAllSelected = false;
								View firstView = getViewAt(0);
								ItemHolder tmp = (ItemHolder) firstView.getTag(R.id.tag_first);
								tmp.checked = false;
								firstView.setTag(R.id.tag_first);
							}
							// holder.checked is true in this branch, so this always sets it to
							// false.
							holder.checked = holder.checked ? false : true;
							view.setTag(R.id.tag_first, holder);
							adapter.notifyDataSetChanged();
						}
						else
						{
							holder.checked = !holder.checked;
							view.setTag(R.id.tag_first, holder);
							// Ticking the last unticked row also ticks the select-all row.
							if (isAllChecked())
							{
								isAllSelected = true;
								View firstView = getViewAt(0);
								ItemHolder tmp = (ItemHolder) firstView.getTag(R.id.tag_first);
								tmp.checked = true;
								firstView.setTag(R.id.tag_first);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			else // 单选
			{
				// Toggles the clicked row; if it is now ticked, any other ticked row is cleared,
				// so at most one stays ticked.
				ItemHolder holder = (ItemHolder) view.getTag(R.id.tag_first);
				holder.checked = holder.checked ? false : true;
				view.setTag(R.id.tag_first, holder);
				
				int count = adapter.getCount();
				for (int i = 0; i < count; i++)
				{
					View itemView = getViewAt(i);
					if (!view.equals(itemView)) // 不是当前的View
					{
						ItemHolder tmp = (ItemHolder) itemView.getTag(R.id.tag_first);
						if (holder.checked && tmp.checked)
						{
							tmp.checked = false;
							itemView.setTag(R.id.tag_first, tmp);
						}
					}
				}
				
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Returns true when every row with a non-null content tag is ticked; the select-all row is
	 * skipped, so an adapter holding only that row yields true.
	 */
	private boolean isAllChecked() 
	{
		boolean allChecked = true;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			View view = getViewAt(i);
			ItemHolder holder = (ItemHolder) view.getTag(R.id.tag_first);
			if (view.getTag(R.id.tag_second) != null)
			{
				if (!holder.checked)
				{
					allChecked = false;
					break;
				}
			}
		}
		
		return allChecked;
	}
	
	/**
	 * Visible rows are taken from the ListView; other positions get a new view from the adapter,
	 * which still carries that position's shared holder. Example: first visible 3 with 5 children
	 * covers 3 to 7, so position 5 is child 2 and position 9 is built fresh.
	 */
	private View getViewAt(int position)
	{
		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = firstPosition + listView.getChildCount() - 1;
		View view;
		
		if (position < firstPosition || position > lastPosition)
		{
			view = listView.getAdapter().getView(position, null, listView);
		}
		else
		{
			view = listView.getChildAt(position-firstPosition);
		}
		
		return view;
	}
	
    /**
     * Ticks every holder, the select-all row included, and asks the adapter to redraw.
     */
    private void selectAll()
    {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			View view = getViewAt(i);
			ItemHolder holder = (ItemHolder) view.getTag(R.id.tag_first);
			if (holder != null)
			{
				holder.checked = true;
			}
			view.setTag(R.id.tag_first, holder);
			adapter.notifyDataSetChanged();
		}
    }
    
    private void deselectAll()
    {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			View view = getViewAt(i);
			ItemHolder holder = (ItemHolder) view.getTag(R.id.tag_first);
			if (holder != null)
			{
				holder.checked = false;
			}
			view.setTag(R.id.tag_first, holder);
			adapter.notifyDataSetChanged();
		}
    }
	
	/**
	 * Collects the content tags of ticked rows in position order. Example: with rows null, A, B, C
	 * and A and C ticked, the result is [A, C] and saveCount ends as 3.
	 */
	private List<String> getSelectedItems()
	{
		List<String> itemList = new ArrayList<String>();
		int count = adapter.getCount();
		
		for (int i = 0; i < count; i++)
		{
			View view = getViewAt(i);
			ItemHolder holder = (ItemHolder) view.getTag(R.id.tag_first);
			if (view.getTag(R.id.tag_second) != null && holder.checked)
			{
				itemList.add((String) view.getTag(R.id.tag_second));
				saveCount = i;
			}
		}
		
		return itemList;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			break;
		// Confirming needs at least one ticked item. Otherwise only a toast is shown and the
		// activity stays open.
		case R.id.btn_common:
			Intent intent = new Intent();
			Bundle data = new Bundle();
			List<String> selectedItemList = getSelectedItems();
			if (selectedItemList.size() > 0)
			{
				// The list goes into a Bundle as a Serializable under "result"; the other extras
				// go directly on the Intent.
				data.putSerializable("result", (Serializable) selectedItemList);
				intent.putExtra("firstItem", firstItem);
				intent.putExtra("isAllSelect", isAllSelected);
				intent.putExtra("SaveCount", saveCount);
				intent.putExtras(data);
				this.setResult(RESULT_OK, intent);
				
				finish();
				overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			}
			else
			{
				Toast.makeText(this, "请至少选择一项!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		finish();
		// Replaces the default exit animation with a slide to the right, as the back button does.
		overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
	}

	private class SelectAdapter extends BaseAdapter
	{
		private List<String> items = new ArrayList<String>();
		/**
		 * Ticked state keyed by position, so it does not depend on which recycled view shows the
		 * row.
		 */
		private final SparseArray<ItemHolder> holders = new SparseArray<ItemHolder>();
		
		private Context context;
		private final LayoutInflater inflater;

		public SelectAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A null list leaves the empty default in place. The given list is kept, not copied.
		 */
		public void setItems(List<String> items)
		{
			if (items != null)
			{
				this.items = items;
				if (multipleChoice)
				{
					this.items.add(0, null); // 添加 全选
				}
			}
		}

		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String value = items.get(position);
			
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_select, parent, false);
			}
			
			// The holder is looked up by position and its view references are refreshed on every
			// call, so a recycled view gets the holder of the row it now shows.
			ItemHolder holder = holders.get(position);
			
			if (holder == null)
			{
				holder = new ItemHolder();
				holders.put(position, holder);
			}

			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			if (value != null)
			{
				holder.nameView.setText(value);
			}
			else
			{
				holder.nameView.setText(R.string.item_select_all);
			}
			
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.item_selected);
			holder.selectedIcon.setVisibility(holder.checked ? View.VISIBLE : View.GONE);
			
			convertView.setTag(R.id.tag_first, holder);
			// tag_first holds the row's holder and tag_second its text; click handling relies on
			// both tags.
			convertView.setTag(R.id.tag_second, value); // 列表项的内容, 全选项为 null

			return convertView;
		}
	}
	
	class ItemHolder
	{
		TextView nameView; // 列表项的名字
		ImageView selectedIcon; // 已选定的图标
		/**
		 * Shared through the adapter's per-position map, so a change here is seen by every view
		 * later built for that position.
		 */
		boolean checked = false; // 默认没有选定
	}
}
