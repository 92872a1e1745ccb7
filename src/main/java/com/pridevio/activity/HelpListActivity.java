/*
 * Lists help topics and opens HelpListDetailActivity for the one tapped. The topic titles are set
 * in initData into a field that the inner adapter reads directly, so the list stays empty until
 * initData runs and calls notifyDataSetChanged. Only the tapped row's position is passed on, and
 * the detail screen picks its layout from it, so the order of titles here must match the positions
 * it expects. Leaving by the back button or the system back key finishes with a slide-to-the-right
 * animation.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class HelpListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private TextView titleView;
	private TextView backButton;
	private ListView listView;
	private List<String> helpItems;
	private HelpListAdapter adapter;
	
	/**
	 * Starts this screen from any caller that holds a Context.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, HelpListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_list);
		// initViews must run first because it creates the adapter that initData notifies; swapping
		// them would call notifyDataSetChanged on a null adapter.
		this.initViews();
		this.initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Zero gives the revealed screen no enter animation while this one slides out to the
			// right.
			overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			break;
		}
	}

	@Override
	public void initViews() {
		this.titleView = (TextView) this.findViewById(R.id.txt_title);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText("帮助");
		this.backButton = (TextView) this.findViewById(R.id.btn_back);
		this.backButton.setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(this);
		this.listView = (ListView) this.findViewById(R.id.help_listview);
		this.adapter = new HelpListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		List<String> helpContents = new ArrayList<String>();
		helpContents.add("学情分析功能介绍");
		helpContents.add("如何使用专注模式");
		// Positions 0 and 1 here are the ones HelpListDetailActivity maps to its two layouts.
		helpItems = helpContents;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
	}

	private class HelpListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty, covering the time between initViews setting the adapter
			// and initData filling the list.
			return helpItems == null ? 0 : helpItems.size();
		}

		@Override
		public Object getItem(int position) {
			return helpItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when no recycled row is offered; recycled rows are just
				// relabelled.
				convertView = getLayoutInflater().inflate(R.layout.item_help_list, null, false);
			}
			TextView helpListContent = (TextView) convertView.findViewById(R.id.item_help_list_content);
			helpListContent.setText(helpItems.get(position));
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(HelpListActivity.this, HelpListDetailActivity.class);
		// Only the row position is passed; the detail screen chooses its content from it.
		intent.putExtra(HelpListDetailActivity.EXTRA_POSITION, position);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_activity_fade_in,R.anim.anim_activity_fade_out);
	}
}
