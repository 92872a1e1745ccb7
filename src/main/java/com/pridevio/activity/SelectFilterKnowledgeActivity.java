/*
 * Lets the user pick knowledge points for the subject named in the starting intent and returns
 * them as one comma-separated string. initData loads the logged-in user and subject, attaches a
 * selectable adapter and sends a subject-count request behind a progress dialog. onTaskResult
 * stores the list (336) or error message (337) and posts the id to a Handler, which hides the
 * dialog and then fills the adapter or shows the message. Item taps toggle selection in the
 * adapter; OK joins the selection and finishes, while the back button and back key finish with
 * RESULT_OK and no data.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.adapter.SubjectMicNumberAdapter;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SubjectCountRequest;
import com.pridevio.utils.DialogHelper;

import java.util.List;

public class SelectFilterKnowledgeActivity extends BaseActivity
		implements AdapterView.OnItemClickListener {

	public static final String CURRENT_SUBJECT = "currentSubject";

	private TextView backButton;
	private TextView titleView;
	private TextView commonButton;
	
	private ListView knowledgeListView;

	private SubjectMicNumberAdapter knowledgeAdapter;
	private UserInfo userInfo;
	private List<SubjectAndMicNumber> knowledgeList;
	private View emptyView;
	private Dialog loadingDialog;
	private String subjectName;
	private String message;
	/**
	 * Runs on the activity's thread, so results posted from onTaskResult update the adapter there.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 336:
				knowledgeAdapter.setItems(knowledgeList);
				// The empty view is attached only when the loaded list has no entries.
				if (knowledgeList.size() == 0) {
					knowledgeListView.setEmptyView(emptyView);
				}
				break;
			case 337:
				Toast.makeText(SelectFilterKnowledgeActivity.this ,message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_filter_knowledge);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(getString(R.string.text_search));
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(this);
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setText(getString(R.string.buttonOK));
		commonButton.setVisibility(View.VISIBLE);
		commonButton.setOnClickListener(this);
		emptyView = findViewById(R.id.include_empty_view);
		knowledgeListView = (ListView) findViewById(R.id.lsv_knowledge);
		knowledgeListView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		userInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser((Context) this);
		Intent intent = getIntent();
		if (intent != null) {
			subjectName = intent.getStringExtra(CURRENT_SUBJECT);
		}
		// knowledgeList is still null here; the items arrive later through setItems in the
		// handler.
		knowledgeAdapter = new SubjectMicNumberAdapter(this, knowledgeList);
		knowledgeAdapter.setSelectable(true);
		knowledgeListView.setAdapter(knowledgeAdapter);
		requestKnowledge();
	}
	
	private void requestKnowledge() {
		showLoadingDialog();
		// Needs a logged-in user, since the request is built from the pupil id.
		sendRequest(new SubjectCountRequest(userInfo.pupilId, subjectName), this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// RESULT_OK is returned without an intent, so the caller receives no "knowledge"
			// extra.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_common:
		     //返回所有选择的知识点
			List<SubjectAndMicNumber> selectedItems = knowledgeAdapter.getSelectedItems();
			// With no selection a toast is shown and the screen stays open.
			if (selectedItems != null && selectedItems.size() > 0) {
				String addResult = joinKnowledgePoints(selectedItems);
				Intent intent = new Intent();
				intent.putExtra("knowledge", addResult);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Toast.makeText(SelectFilterKnowledgeActivity.this, "请选择知识点", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Joins with commas and no trailing separator: ["a", "b", "c"] gives "a,b,c", one item gives
	 * just that item, and an empty list gives an empty string.
	 */
	private String joinKnowledgePoints(List<SubjectAndMicNumber> list) {
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0, size = list.size(); i < size; i++) {
			String knowledgePart = list.get(i).knowledgePoint;
			if (i != size - 1) {
				builder.append(knowledgePart).append(",");
			}else {
				builder.append(knowledgePart);
			}
		}
		return builder.toString();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		knowledgeAdapter.toggleSelection(position);
	}
	
	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		switch (taskId) {
		case 336:
			// The type check guards the cast; a request of another type posts the message without
			// changing the stored data.
			if (request instanceof SubjectCountRequest) {
				knowledgeList = ((SubjectCountRequest)request).getSubjectCounts();
			}
			handler.sendEmptyMessage(336);
			break;
		case 337:
			if (request instanceof SubjectCountRequest) {
				message = ((SubjectCountRequest)request).getErrorMessage();
			}
			handler.sendEmptyMessage(337);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	public void showLoadingDialog() {
		// Creates and shows a dialog only when none is held, so repeated calls do not stack
		// dialogs.
		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createProgressDialog(this);
			loadingDialog.show();
		}
	}
	
	public void hideLoading() {
		// The field is cleared after dismissing so the next showLoadingDialog builds a new dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
