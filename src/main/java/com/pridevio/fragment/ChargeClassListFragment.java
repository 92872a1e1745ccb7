package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.ChargeClassDetailActivity;
import com.pridevio.common.ChargeClass;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ChargeClassByTypeRequest;
import com.pridevio.request.ChargeClassListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 收费班级列表: TYPE_ALL 全部 (分页), TYPE_COLLECTED 我收藏的; 点击进入详情, 详情中收藏或取消收藏后更新列表
 */
public class ChargeClassListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final int TYPE_ALL = 10;
	public static final int TYPE_COLLECTED = 12;
	private static final String KEY_TYPE = "type";
	public static final int REQUEST_DETAIL = 3001;

	private final List<ChargeClass> chargeClasses = new ArrayList<ChargeClass>();
	private List<ChargeClass> loaded;
	private int type;
	private ListView listView;
	private ChargeClassAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 278) {
				setChargeClasses(loaded);
			} else {
				showToast("获取班级列表失败");
			}
		}
	};

	public static ChargeClassListFragment newInstance(int type) {
		ChargeClassListFragment fragment = new ChargeClassListFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_charge_class_list, container, false);
		type = getArguments() == null ? TYPE_ALL : getArguments().getInt(KEY_TYPE, TYPE_ALL);
		listView = (ListView) root.findViewById(R.id.charge_class_listview);
		listView.setEmptyView(root.findViewById(R.id.empty_view_text));
		adapter = new ChargeClassAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		load();
		return root;
	}

	private void load() {
		int pupilId = getUserInfo().pupilId;
		sendRequest(type == TYPE_COLLECTED ? new ChargeClassListRequest(pupilId, ChargeClassListRequest.TYPE_COLLECTED)
				: new ChargeClassByTypeRequest(pupilId, ChargeClassByTypeRequest.TYPE_LIST_1, 1), this);
	}

	public void setChargeClasses(List<ChargeClass> classes) {
		chargeClasses.clear();
		if (classes != null) {
			chargeClasses.addAll(classes);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
		if (code == 278) {
			loaded = request instanceof ChargeClassListRequest ? ((ChargeClassListRequest) request).getCollectedClasses()
					: ((ChargeClassByTypeRequest) request).getChargeClasses();
		}
		handler.sendEmptyMessage(code);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChargeClassDetailActivity.startForResult(getActivity(), chargeClasses.get(position), REQUEST_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_DETAIL || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (type == TYPE_COLLECTED) {
			load();
			return;
		}
		int classId = data.getIntExtra("chargeClassId", -1);
		for (ChargeClass chargeClass : chargeClasses) {
			if (chargeClass.getId() == classId) {
				chargeClass.setColleced(data.getBooleanExtra("editCollectStatus", chargeClass.isColleced()));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class ChargeClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chargeClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return chargeClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charge_class, parent, false);
			}
			ChargeClass chargeClass = chargeClasses.get(position);
			((TextView) convertView.findViewById(R.id.class_name)).setText(chargeClass.getName());
			((TextView) convertView.findViewById(R.id.school_name)).setText(chargeClass.getSchoolName());
			((TextView) convertView.findViewById(R.id.tv_charge_detail_price)).setText(
					"¥" + chargeClass.getRegPrice() / 100f);
			convertView.findViewById(R.id.tv_collection).setVisibility(chargeClass.isColleced() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
