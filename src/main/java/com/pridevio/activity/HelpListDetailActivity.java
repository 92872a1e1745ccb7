/*
 * Shows the help text for one topic by choosing a layout from the position extra set by
 * HelpListActivity, then sets up a titled header with a back button. Leaving by that button or by
 * the system back key uses the same slide-to-the-right exit as the list screen.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

public class HelpListDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private TextView titleView;
	private TextView backButton;
	private ScrollView contentScroll;
	/**
	 * Extra key shared with HelpListActivity for the tapped row's position.
	 */
	public static final String EXTRA_POSITION = "position";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0, the first topic's layout; position 1 selects the
			// concentrate layout.
			int position = intent.getIntExtra(EXTRA_POSITION, 0);
			switch (position) {
			case 0:
				setContentView(R.layout.activity_help_list_detail);
				break;
			case 1:
				setContentView(R.layout.activity_help_list_detail_concentrate);
				break;
			}
		}else {
			setContentView(R.layout.activity_help_list_detail);
		}
		// Runs after setContentView, since initViews looks up the header views in whichever layout
		// was chosen.
		this.initViews();
		this.initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			break;
		}
	}

	@Override
	public void initViews() {
		this.titleView = (TextView) this.findViewById(R.id.txt_title);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText("帮助说明");
		this.backButton = (TextView) this.findViewById(R.id.btn_back);
		this.backButton.setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, null));
	}
}
