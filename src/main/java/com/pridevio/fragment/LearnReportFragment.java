package com.pridevio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.activity.LearnReportDetailActivity;
import com.pridevio.adapter.LearnReportAdapter;
import com.pridevio.api.ApiClient;
import com.pridevio.api.ReportJsonParser;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;

import java.io.Serializable;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * 学情报告列表: 学生在一个班级的各期学情报告, 点击打开报告详情.
 */
public class LearnReportFragment extends BaseFragment {

	private int classId;
	private String subjectName;
	private RecyclerView recyclerView;
	private View emptyView;
	private List<LearnReportRecord> records;

	public static LearnReportFragment newInstance(int classId, String subjectName) {
		Bundle args = new Bundle();
		args.putInt("classId", classId);
		args.putString("subjectName", subjectName);
		LearnReportFragment fragment = new LearnReportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn_report, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		emptyView = view.findViewById(R.id.empty_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		classId = getArguments().getInt("classId");
		subjectName = getArguments().getString("subjectName");
		loadReports();
		return view;
	}

	private void loadReports() {
		ApiClient.getInstance().getReportList(classId, getUserInfo().pupilId)
				.map(new Function<ResponseBody, List<LearnReportRecord>>() {
					@Override
					public List<LearnReportRecord> apply(ResponseBody body) throws Exception {
						return ReportJsonParser.parseLearnReportList(body.string());
					}
				}).subscribe(new Consumer<List<LearnReportRecord>>() {
					@Override
					public void accept(List<LearnReportRecord> list) throws Exception {
						records = list;
						emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
						LearnReportAdapter adapter = new LearnReportAdapter(getActivity(), list);
						adapter.setItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								LearnReportDetailActivity.start(getActivity(), records.get(position).reportId, subjectName);
							}
						});
						recyclerView.setAdapter(adapter);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						Logger.log("------getReportList----error = " + throwable.getMessage());
						emptyView.setVisibility(View.VISIBLE);
					}
				});
	}

	/** 一期学情报告 (列表项, 也是首页学情卡片的数据) */
	public static class LearnReportRecord implements Serializable {
		public int reportId;
		public long createTime;
		public String examScore;
		public int pupilRank;
		public int overallScore;
	}
}
