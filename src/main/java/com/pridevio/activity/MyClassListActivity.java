package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.ClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.GetClassInfoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级：学生加入的班级（GetClassInfoRequest 按学生查询），点开班级页 MyClassActivity
 */
public class MyClassListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<ClassInfo> classes = new ArrayList<ClassInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.simple_list_title)).setText(R.string.my_class_list_title);
		listView = (ListView) findViewById(R.id.simple_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		UserInfo user = app.getSessionManager().getUserInfo(this);
		GetClassInfoRequest request = new GetClassInfoRequest(String.valueOf(user.userType), null, 4);
		request.setStuId(user.pupilId);
		sendRequest(request, this);
	}

	@Override
	public void onTaskResult(final int code, final BaseRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (code == 195) {
					classes = ((GetClassInfoRequest) request).getClassList();
					if (classes == null) { // no class joined
						classes = new ArrayList<ClassInfo>();
					}
					List<String> names = new ArrayList<String>();
					for (ClassInfo info : classes) {
						names.add(info.className);
					}
					listView.setAdapter(new ArrayAdapter<String>(MyClassListActivity.this,
							android.R.layout.simple_list_item_1, names));
				} else if (code == 196) {
					showToast(((GetClassInfoRequest) request).getMessage());
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyClassActivity.class);
		intent.putExtra("classId", classes.get(position).classId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
}
