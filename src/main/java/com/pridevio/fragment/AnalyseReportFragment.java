package com.pridevio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridevio.adapter.AnalyseReportAdapter;
import com.pridevio.adapter.AnalyseReportSubItemAdapter;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.request.AnalyseReportRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgeAnalyseReportRequest;

/**
 * 分析报告的一个科目: 掌握情况/题型/错因分析/重要程度, 以及各知识点的错题数.
 */
public class AnalyseReportFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private ListView knowledgeList;

	public static AnalyseReportFragment newInstance(int index) {
		AnalyseReportFragment fragment = new AnalyseReportFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_analyse_report, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		knowledgeList = (ListView) view.findViewById(R.id.lv_knowledge);
		SubjectInfo subject = (SubjectInfo) getArguments().getSerializable("subject_info");
		int pupilId = getUserInfo().pupilId;
		sendRequest(new AnalyseReportRequest(getActivity(), pupilId, subject.subjectType), this);
		sendRequest(new KnowledgeAnalyseReportRequest(getActivity(), pupilId, subject.subjectType), this);
		return view;
	}

	@Override
	public void onTaskResult(final int code, final BaseRequest request) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (code == 210 && ((AnalyseReportRequest) request).getAnalyseReports() != null) {
					AnalyseReportAdapter adapter = new AnalyseReportAdapter(getActivity());
					for (AnalyseReportInfo info : ((AnalyseReportRequest) request).getAnalyseReports()) {
						adapter.addItem(info.type, info);
					}
					recyclerView.setAdapter(adapter);
				} else if (code == 212) {
					knowledgeList.setAdapter(new AnalyseReportSubItemAdapter(getActivity(),
							((KnowledgeAnalyseReportRequest) request).getItems()));
				} else if (code == 211 || code == 213) {
					showToast("获取分析报告失败");
				}
			}
		});
	}
}
