package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridevio.adapter.LearnReportDetailAdapter;
import com.pridevio.api.ApiClient;
import com.pridevio.api.ReportJsonParser;
import com.pridevio.common.ExamInfo;
import com.pridevio.common.KnowledgeDegree;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * 学情报告详情: 考试 (排名 -> ExamScoreRankActivity)、成绩走势、综合评价、知识点掌握程度、课程总结与作业 (图片)、
 * 近30天拍题趋势.
 */
public class LearnReportDetailActivity extends BaseNewActivity {

	private RecyclerView recyclerView;
	private List<LearnReportItem> items;
	private LearnReportDetailAdapter adapter;

	public static void start(Context context, int reportId, String subjectName) {
		Intent intent = new Intent(context, LearnReportDetailActivity.class);
		intent.putExtra("reportId", reportId);
		intent.putExtra("subjectName", subjectName);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_learn_report_detail;
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.toolbar_title)).setText("学情报告");
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initData() {
		final List<LearnReportActivity.ScoreEntry> days = new ArrayList<LearnReportActivity.ScoreEntry>(30);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 30; i++) {
			days.add(new LearnReportActivity.ScoreEntry(0, day.getTimeInMillis()));
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		showLoading(true);
		ApiClient.getInstance().getReportDetail(getIntent().getIntExtra("reportId", 0), app.getUserInfo(this).pupilId)
				.map(new Function<ResponseBody, List<LearnReportItem>>() {
					@Override
					public List<LearnReportItem> apply(ResponseBody body) throws Exception {
						return ReportJsonParser.parseReportDetails(body.string(), days);
					}
				}).subscribe(new Consumer<List<LearnReportItem>>() {
					@Override
					public void accept(List<LearnReportItem> list) throws Exception {
						showLoading(false);
						items = list;
						adapter = new LearnReportDetailAdapter(LearnReportDetailActivity.this, app.getUserInfo(
								LearnReportDetailActivity.this), list);
						recyclerView.setAdapter(adapter);
						if (!list.isEmpty() && list.get(0).examId > 0) {
							loadExamRank(list.get(0));
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showLoading(false);
						Logger.log("------getReportDetail----error = " + throwable.getMessage());
						showToast("获取学情报告失败");
					}
				});
	}

	private void loadExamRank(final LearnReportItem item) {
		ApiClient.getInstance().getExamRank(item.examId).subscribe(new Consumer<ResponseBody>() {
			@Override
			public void accept(ResponseBody body) throws Exception {
				item.examInfos = JSON.parseArray(ReportJsonParser.extractDataArray(body.string()).toString(), ExamInfo.class);
				adapter.notifyItemChanged(0);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				Logger.log("------getExamRank----error = " + throwable.getMessage());
			}
		});
	}

	/** 报告的一项; itemType: 0 考试, 1 考试成绩走势, 2 综合评价, 3 掌握程度, 4 课程总结, 5 课后作业, 6 近30天拍题趋势 */
	public static class LearnReportItem {
		public int itemType;
		public int examId;
		public int overallScore;
		public int sortOrder;
		public String subject;
		public String remark;
		public String summary;
		public List<Integer> rankList;
		public ArrayList<KnowledgeDegree> knowledgeDegrees;
		public List<String> tags;
		public List<ExamInfo> examInfos;
	}
}
