package com.vallavo.contact_selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.ThemeDialog;
import com.vallavo.contact.ContactEventListener;
import com.vallavo.contact.ContactsFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 从好友中选一人（Option.isShowDialog 时先确认）；结果 RESULT_DATA 是选中的账号
 */
public class ContactSelectActivity extends BaseActivity implements ContactEventListener {

	public static final String RESULT_DATA = "RESULT_DATA";

	public static class Option implements Serializable {
		public boolean multi;
		public String title;
		public int maxSelectNum;
		public boolean showContactSelectArea;
		public boolean isShowDialog;
		public String dialogContent;
	}

	private Option option;

	public static void startForResult(Context context, Option option, int requestCode) {
		Intent intent = new Intent(context, ContactSelectActivity.class);
		intent.putExtra("option", option);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_select_activity);
		option = (Option) getIntent().getSerializableExtra("option");
		initViews();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(option.title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((ContactsFragment) getSupportFragmentManager().findFragmentById(R.id.contract_fragment)).setContactEventListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onItemClick(Context context, final String account) {
		if (!option.isShowDialog) {
			select(account);
			return;
		}
		new ThemeDialog.ThemeDialogBuilder(this).setMessage("提醒").setTitle(option.dialogContent)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						select(account);
					}
				}).setNegativeButton(R.string.str_cancel, null).create().show();
	}

	private void select(String account) {
		ArrayList<String> accounts = new ArrayList<String>();
		accounts.add(account);
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, accounts));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onTaskResult(int resultFlag, BaseRequest request) {
	}
}
