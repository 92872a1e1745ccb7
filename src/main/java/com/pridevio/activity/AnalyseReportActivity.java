/*
 * Shows a pupil's learning report: the profile header, overall scores and rankings, an ability
 * radar, a three-vertex triangle chart, a daily-question curve and a list of report sections.
 * initData sends four requests, and each result arrives in onTaskResult, which stores the data in
 * fields and posts a message with the same id to handler12. handler12 then pushes that data into
 * the views. responseCount tallies the four request outcomes so the loading dialog closes once all
 * have answered. The share and next-page buttons read the stored user and summary data.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.adapter.AnalyseReportAdapter;
import com.pridevio.common.AnalyseSummary;
import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AnalyseReportRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DailyTopicAnalyseReportRequest;
import com.pridevio.request.KnowledgeAnalyseReportRequest;
import com.pridevio.request.LearnAnalyseRequest;
import com.pridevio.request.SchoolInfoResponse;
import com.pridevio.log.Logger;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.BezierdView;
import com.pridevio.view.CircleImageView;
import android.support.v7.widget.DividerItemDecoration;
import com.pridevio.view.RadarView;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.TriangleView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 分析报告
 *
 */
public class AnalyseReportActivity extends BaseActivity {

	// 头像
    private CircleImageView headerIcon;
    /**
     * Options for avatar loading; a placeholder logo shows while loading, and results are cached
     * in memory and on disk.
     */
    DisplayImageOptions displayOptions;
    // 姓名 
    private TextView nameView;
    // 学校
    private TextView schoolView;
    // 年级
    private TextView gradeView;
    
    // 综合能力数据
    private LinearLayout analyseDataLayout;
    /**
     * Each value view is paired with the ranking view after it, and both are filled together by
     * updateScores.
     */
    private TextView scoreView;
    private TextView rankingView;
    private TextView topicCountView;
    private TextView topicCountRankingView;
    private TextView learnTimeView;
    private TextView learnTimeRankingView;
    private TextView efficiencyView;
    private TextView efficiencyRankingView;
    
    /**
     * Shows the largest unrounded daily value, before updateRadarAndTriangle rounds the curve's
     * scale up.
     */
    private TextView maxValueView;
    
    // 雷达图
    private RadarView radarView;
    // 学情曲线
    private BezierdView bezierView;
	// 三角形图
	private TriangleView triangleView;
	
	// 列表
	private RecyclerView recyclerView;
	/**
	 * Created in initViews but only attached to recyclerView once list data has arrived, in
	 * handler message 210.
	 */
	private AnalyseReportAdapter reportAdapter;
    
	// 用户信息
	private UserInfo userInfo;
	// 分析报告的学情总览
	private AnalyseSummary analyseInfo;
	// 三角形图数据
	private int[] subScores = new int[3];
	// 能力雷达图数据
	private int[] radarValues = new int[]{15, 10, 50, 44, 22, 54, 33, 69, 80};
	// 学情曲线数据
	private List<AnalyseReportSubItemInfo> dailyTopics;
	// 知识点信息
	private List<AnalyseReportSubItemInfo> knowledgeList;
	
	/**
	 * Filled by request 210; if the request returns null or fails, it is filled with the three
	 * default sections instead.
	 */
	private List<AnalyseReportInfo> reportInfos;
	
	/**
	 * schoolName and statusMessage are shown by handler cases 321 and 322; schoolInfo is stored
	 * but not read here.
	 */
	private String schoolName;
	private String schoolInfo;
	private String infoMessage;
	private String statusMessage;
	
	// 网络请求响应计数
	private int responseCount;
	
	// 列表数据集及布局是否准备好
	private boolean dataReady = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyse_report);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		// Share text starts with the real name, or the username if the real name is empty. The
		// overall score and ranking are appended only after the summary from request 313 has
		// arrived.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_analyse_tip_info:
			Intent intent = new Intent(this, HelpListDetailActivity.class);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;	
		case R.id.iv_analyse_report_share:
			if (userInfo == null) {
				Toast.makeText(this, "获取用户信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			String name = userInfo.pupilRealName;
			if (TextUtils.isEmpty(name)) {
				name = userInfo.pupilUsername;
			}
			if (analyseInfo != null) {
				name = name.concat("\n综合得分：").concat(String.valueOf(analyseInfo.score))
						.concat("\n综合排名：").concat(String.valueOf(analyseInfo.ranking));
			}
			Logger.log("--AnalyseReportActivity--name--name="+name + "，mAnalyseInfo＝" + analyseInfo);
			ShareDialog dialog = new ShareDialog(this, this, R.style.shareDialogTheme, "", "学情分析报告", name);
			// The %d placeholder needs pupilId to be an integer type, or String.format throws.
			dialog.setShareUrl(String.format(Locale.getDefault(), 
					AppConfig.SERVER + "/learning/data?pupilId=%d&downloadFlag=%s", userInfo.pupilId, getString(R.string.share_download_flag)));
			Logger.log("--AnalyseReportActivity--format=" + String.format(Locale.getDefault(), 
					AppConfig.SERVER + "/learning/data?pupilId=%d&downloadFlag=%s", userInfo.pupilId, getString(R.string.share_download_flag)));
			dialog.setShareType(1);
			dialog.setShowLink(true);
			dialog.show();
			break;
		case R.id.tv_look_every_report:
			// Without a network the subject reports are not opened, because that screen's pages
			// load their data online.
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				break;
			}
			startActivity(new Intent(this, AnalyseReportSubjectsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		// ImageLoader配置
		displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.analyse_report_logo_cuotihui)
			.cacheInMemory(true) 
			.cacheOnDisk(true) 
			.build();
		// 返回
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 分享
		findViewById(R.id.iv_analyse_report_share).setOnClickListener(this);
		// 下一页，查看各科报告
		findViewById(R.id.tv_look_every_report).setOnClickListener(this);
		// 年级
		gradeView = (TextView) findViewById(R.id.tv_grade);
		// 姓名
		nameView = (TextView) findViewById(R.id.tv_name);
		// 学校
		schoolView = (TextView) findViewById(R.id.tv_school);
		// 头像
		headerIcon = (CircleImageView) findViewById(R.id.iv_header_icon);
		headerIcon.setBorderEnabled(true);
		
		// 综合能力数据
		analyseDataLayout = (LinearLayout) findViewById(R.id.ll_analyse_data_info);
		scoreView = (TextView) findViewById(R.id.tv_comprehensive_score);
		rankingView = (TextView) findViewById(R.id.tv_comprehensive_ranking);
		topicCountView = (TextView) findViewById(R.id.tv_topic_count);
		topicCountRankingView = (TextView) findViewById(R.id.tv_topic_count_ranking);
		learnTimeView = (TextView) findViewById(R.id.tv_learn_time);
		learnTimeRankingView = (TextView) findViewById(R.id.tv_learn_time_ranking);
		efficiencyView = (TextView) findViewById(R.id.tv_learn_efficiency_value);
		efficiencyRankingView = (TextView) findViewById(R.id.tv_efficiency_ranking);
		
		// 三角形图
		triangleView = (TriangleView) findViewById(R.id.triangle_view);
		// 能力雷达图
		radarView = (RadarView) findViewById(R.id.radar_view);
		// 学情曲线
		bezierView = (BezierdView) findViewById(R.id.bezierd_view);
		// 学情曲线图中最大数
		maxValueView = (TextView) findViewById(R.id.analyse_report_max_value);
		
		// 列表
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// The 1 is DividerItemDecoration.VERTICAL, which gives horizontal divider lines between
		// the rows of a vertical list.
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
		itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_bg));
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		reportAdapter = new AnalyseReportAdapter(this);
		
		// 提示信息
		findViewById(R.id.iv_analyse_tip_info).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The requests are sent only when a user is found. With no user, the loading dialog never
		// appears and the views keep their layout defaults.
		userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(this);
		if (userInfo != null) {
			// 姓名
			if (!TextUtils.isEmpty(userInfo.pupilRealName)) {
				nameView.setText(userInfo.pupilRealName);
			} else {
				nameView.setText(userInfo.pupilUsername);
			}
			// 年级
			if (!TextUtils.isEmpty(userInfo.grade)) {
				gradeView.setText(userInfo.grade);
			}
			// 头像
			if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
				// The avatar URL is the image base URL plus the md5 of the stored picture path.
				String url = AppConfig.imageBaseUrl + BitmapCache.md5(userInfo.pupilHeaderPic);
				ImageLoader.getInstance().displayImage(url, headerIcon);
			}
			// The four requests below are the ones tallied in responseCount, and the dialog closes
			// once four outcomes have been handled.
			showLoading();
			// 学校信息
			sendRequest(new SchoolInfoResponse(userInfo.pupilId), this);
			// 学情分析数据
			sendRequest(new LearnAnalyseRequest(userInfo.pupilId), this);
			// 每日做题数量
			sendRequest(new DailyTopicAnalyseReportRequest(userInfo.pupilId), this);
			// 获取列表数据
			sendRequest(new AnalyseReportRequest(this, userInfo.pupilId, null), this);
		}
	}

	/**
	 * Created during activity construction, so messages run on that thread's looper, which is
	 * where the views may be touched. Each what value equals the request id that posted it.
	 */
	private Handler handler12 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 网络请求结束后取消加载对话框
			if (responseCount >= 4) {
				dismissLoading();	
			}
			switch (msg.what) {
			// 获取列表数据
			case 210:
				// The adapter is attached only when there are sections. dataReady still becomes
				// true for an empty list, so code that waits on it is released either way.
				if (reportInfos != null && reportInfos.size() > 0) {
					for (int i = 0; i < reportInfos.size(); i++) {
						AnalyseReportInfo info = reportInfos.get(i);
						if (info != null) {
							reportAdapter.addItem(info.type, info);
						}
					}
					recyclerView.setAdapter(reportAdapter);
					adjustRecyclerHeight();
				}
				dataReady = true;
				break;
			// 知识点信息
			case 212:
				Logger.log("--AnalyseReportActivity--handleMessage--mListForKnowledge=" + knowledgeList);
				break;
			// 每日做题数量
			case 214:
				// Both the success (214) and failure (215) paths fall back to fifteen zero-valued
				// days, so the curve is always drawn.
				if (dailyTopics == null || dailyTopics.size() == 0) {
					dailyTopics = createEmptyDailyTopics();
				}
				updateRadarAndTriangle();
				Logger.log("--AnalyseReportActivity--handleMessage--mListForDailyTopics=" + dailyTopics);
				break;
			case 215:
				Logger.log("--AnalyseReportActivity--handleMessage-failed-mListForDailyTopics=" + dailyTopics);
				if (dailyTopics == null || dailyTopics.size() == 0) {
					dailyTopics = createEmptyDailyTopics();
				}
				updateRadarAndTriangle();
				break;
			//  学情分析数据
			case 313:
				// Both updates read fields set in onTaskResult case 313, which may be the defaults
				// or null if the response was not a LearnAnalyseRequest.
				updateScores();
				updateRadarAndTriangleView();
				break;
			case 320:
				if (!TextUtils.isEmpty(infoMessage)) {
					Toast.makeText(AnalyseReportActivity.this, infoMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			//  学校信息
			case 321:
				if (!TextUtils.isEmpty(schoolName)) {
					schoolView.setText(schoolName);
				} else {
					schoolView.setText(getResources().getString(R.string.app_name));
				}
				break;
			case 322:
				if (!TextUtils.isEmpty(statusMessage)) {
					Toast.makeText(AnalyseReportActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

		// 调整列表高度
		private void adjustRecyclerHeight() {
			// The 50 ms delay lets the rows be laid out first, so that getChildAt(0) has a
			// measured height. Until then it falls back to 204 px.
			handler12.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					int height = 0;
					ArrayList<Pair<String, Object>> data = reportAdapter.getItems();
					if (data == null || data.size() == 0) {
						return;
					}
					// childStatus holds the first row's height minus one text-size unit per
					// sub-item, which serves as the base height for every later row.
					int childStatus = 0;
					for (int i = 0; i < data.size(); i++) {
						AnalyseReportInfo info = (AnalyseReportInfo) data.get(i).second;
						List<AnalyseReportSubItemInfo> subItemInfos = info.subItemInfos;
						if (i == 0) {
							int measuredHeight = 204;
							if (recyclerView.getChildAt(0) != null) {
								measuredHeight = recyclerView.getChildAt(0).getMeasuredHeight();
								Logger.log("measuredHeight measuredHeight measuredHeight="+measuredHeight);
							}
							// 第一项：记录去掉子项后的基础高度
							if (subItemInfos != null) {
								float textSize = getResources().getDimension(R.dimen.analyse_report_subject_sub_item_text_size);
								childStatus = (int) (measuredHeight - subItemInfos.size()* textSize);
							} else {
								childStatus = measuredHeight;
							}
							height += measuredHeight;
						} else {
							int subHeight = childStatus;
							if (subItemInfos != null) {
								float textSize = getResources().getDimension(R.dimen.analyse_report_subject_sub_item_text_size);
								// Worked example: the first row measures 300 with 4 sub-items and
								// a text size of 30, giving a base of 180. A second row with 2
								// sub-items is 180 + 60 = 240, plus the 10 dp gap.
								subHeight = (int) (childStatus + subItemInfos.size() * textSize );
							}
							// 其余项：基础高度加子项高度，再加10dp间隔
							height = (height + subHeight + CommonUtils.dpToPx(10));
						}
					}
					ViewGroup.LayoutParams params =  recyclerView.getLayoutParams();
					// A fixed height is set so the list is laid out at full size rather than
					// scrolling inside its parent.
					params.height = height;
					recyclerView.setLayoutParams(params);
					reportAdapter.notifyDataSetChanged();
				}
			}, 50);
		}
		
	};
	
	// 手动设置作答情况数据
	private void updateRadarAndTriangle() {
		// Despite its name, this fills the daily-question curve (bezierView), not the radar or
		// triangle.
		if (dailyTopics == null || dailyTopics.size() == 0) {
			Logger.log("--AnalyseReportActivity--setBezierDatas--size = 0");
			return;
		}
		ArrayList<Double> dailyDatas = new ArrayList<Double>();
		ArrayList<Double> dailyAgvDatas = new ArrayList<Double>();
		ArrayList<String> days = new ArrayList<String>();
		int maxValue = 0;
		for (int i = 0; i < dailyTopics.size(); i++) {
			// The list is read from its end, so its last entry becomes the curve's first point.
			// Fifteen empty days, newest first, are therefore drawn oldest to newest.
			AnalyseReportSubItemInfo info = dailyTopics.get(dailyTopics.size() - 1 - i);
			// 学情曲线数据源
			int indexOf = info.title.lastIndexOf("-");
			if (indexOf > 0) {
				days.add(info.title.substring(indexOf + 1, info.title.length()));
			} else {
				days.add(info.title);
			}
			dailyDatas.add(info.value * 1.0);
			dailyAgvDatas.add(info.avg * 1.0);
			// 取最大值
			if (maxValue < info.value) {
				maxValue = info.value;
			}
			if (maxValue < info.avg) {
				maxValue = info.avg;
			}
		}
		
		Logger.log("--AnalyseReportActivity--setBezierDatas--maxY=" + maxValue);
		maxValueView.setText(getString(R.string.analyse_report_max_valuse_text, maxValue));
		// 设置最大值
		if (maxValue <= 0) {
			bezierView.setData(dailyDatas, dailyAgvDatas, days, 10, 2);
		} else if (maxValue <= 5) {
			bezierView.setData(dailyDatas, dailyAgvDatas, days, 20, 2);
		} else if (maxValue <= 10) {
			bezierView.setData(dailyDatas, dailyAgvDatas, days, 15, 2);
		} else {
			maxValue = (maxValue / 10 + 1) * 10;
			bezierView.setData(dailyDatas, dailyAgvDatas, days, maxValue, 5);
		}
	}
	
	// 近15天空数据
	private ArrayList<AnalyseReportSubItemInfo> createEmptyDailyTopics() {
		ArrayList<AnalyseReportSubItemInfo> list = new ArrayList<AnalyseReportSubItemInfo>();
		// The "dd" format gives two-digit day-of-month titles with no '-', so they pass through
		// whole. Item 0 is today and each later item is one day earlier.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
		for (int i = 0; i < 15; i++) {
			AnalyseReportSubItemInfo item = new AnalyseReportSubItemInfo();
			long time = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * i;
			item.title = simpleDateFormat.format(new Date(time));
			item.value = 0;
			item.avg = 0;
			list.add(item);
		}
		return list;
	}

	// 创建默认数据列表
	private List<AnalyseReportInfo> createDefaultReportInfos() {
		List<AnalyseReportInfo> infos = new ArrayList<AnalyseReportInfo>();
		// Each default section has only a type title and no sub-items, so in adjustRecyclerHeight
		// it counts at the base height.
		Random random = new Random(100);
		String[] titles = new String[]{
				"错因分析", "题型", "重要程度"
		};
		for (int i = 0; i < titles.length; i++) {
			AnalyseReportInfo analyseReportInfo = new AnalyseReportInfo();
			analyseReportInfo.type = titles[i];
			infos.add(analyseReportInfo);
		}
		return  infos;
	}	
	
	// 空的知识点列表
	private List<AnalyseReportSubItemInfo> createEmptySubItems() {
		List<AnalyseReportSubItemInfo> infos = new ArrayList<AnalyseReportSubItemInfo>();
		
		return  infos;
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus change and rebuilds a top-to-bottom black-to-white gradient the
		// height of gradeView. The same shader is applied to both the school and grade text.
		int height = gradeView.getHeight();
		LinearGradient toColorStart = new LinearGradient(0, 0, 0, height, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP);
		schoolView.getPaint().setShader(toColorStart);
		gradeView.getPaint().setShader(toColorStart);
	}
	
	@Override
	public void onTaskResult(int requestId, BaseRequest response) {
		switch (requestId) {
		// 获取列表数据
		case 210:
			// Cases 210/211, 214/215, 313/320 and 321/322 each count one of the four requests.
			// Cases 212/213 do not count, so they never affect when the dialog closes.
			responseCount++;
			reportInfos = ((AnalyseReportRequest)response).getAnalyseReports();
			if (reportInfos == null) {
				reportInfos = createDefaultReportInfos();
			}
			handler12.sendEmptyMessage(210);
			break;
		// Case 211 reads nothing from the response. It keeps any list already held, or falls back
		// to the defaults, and then reuses handler message 210.
		case 211:
			responseCount++;
			if (reportInfos == null) {
				reportInfos = createDefaultReportInfos();
			}
			handler12.sendEmptyMessage(210);
			break;
		// 知识点信息
		case 212:
			knowledgeList = ((KnowledgeAnalyseReportRequest)response).getItems();
			if (knowledgeList == null) {
			    knowledgeList = createEmptySubItems();
			}
			while (!dataReady);
			handler12.sendEmptyMessageDelayed(212, 20);
			break;
		case 213:
			knowledgeList = createEmptySubItems();
			while (!dataReady);
			handler12.sendEmptyMessageDelayed(212, 20);
			break;
		// 每日做题数量
		case 214:
			responseCount++;
			dailyTopics = ((DailyTopicAnalyseReportRequest)response).getItems();
			handler12.sendEmptyMessage(214);
			break;
		case 215:
			// The failure path leaves dailyTopics as it was, and handler case 215 substitutes
			// empty days if needed.
			responseCount++;
			handler12.sendEmptyMessage(215);
			break;
		//  学情分析数据
		case 313:
			responseCount++;
			// The instanceof guard leaves the fields unchanged for any other response type. The
			// three getters may replace radarValues and subScores with whatever they return.
			if (response instanceof LearnAnalyseRequest) {
				analyseInfo = ((LearnAnalyseRequest)response).getAnalyseInfo();
				radarValues = ((LearnAnalyseRequest)response).getAbilities();
				subScores = ((LearnAnalyseRequest)response).getMainAbilities();
			}
			handler12.sendEmptyMessage(313);
			break;
		case 320:
			responseCount++;
			if (response instanceof LearnAnalyseRequest) {
				infoMessage = ((LearnAnalyseRequest)response).getErrorMessage();
			}
			handler12.sendEmptyMessage(320);
			break;
		// 学校信息
		case 321:
			responseCount++;
			if (response instanceof SchoolInfoResponse) {
				schoolInfo = ((SchoolInfoResponse)response).getSchoolInfo();
				schoolName = ((SchoolInfoResponse)response).getSchoolName();
			}
			handler12.sendEmptyMessage(321);
			break;
		case 322:
			responseCount++;
			if (response instanceof SchoolInfoResponse) {
				statusMessage = ((SchoolInfoResponse)response).getStatusMessage();
			}
			handler12.sendEmptyMessage(322);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 加载对话框
	 */
	private Dialog loadingDialog3;
	/**
	 * A dialog is created and shown only when none exists. dismissLoading clears the reference, so
	 * the next call makes a fresh dialog.
	 */
	public void showLoading() {
		if (loadingDialog3 == null) {
			loadingDialog3 = DialogHelper.createProgressDialog(this);
			loadingDialog3.show();
		} 
	}
	
	public void dismissLoading() {
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
			loadingDialog3 = null;
		}
	}
	
	// 手动设置能力雷达图数据
	protected void updateRadarAndTriangleView() {
		// Only radarValues is null-checked. subScores must hold at least three entries, in the
		// order top, right, left.
		if (radarValues != null) {
			radarView.setValues(radarValues);
		    Logger.log("-----mTriangleSub[0] = "+ subScores[0]);
		    triangleView.setTopVertex(subScores[0]);
		    triangleView.setRightVertex(subScores[1]);
		    triangleView.setLeftVertex(subScores[2]);
		    triangleView.redraw();
		}
	}
	
	public void updateScores() {
		// 综合分数（总）
		if (analyseInfo != null) {
			// All eight views stay at their layout defaults until a summary has arrived.
			scoreView.setText(String.valueOf(analyseInfo.score));
			// 综合分数排名（总）
			rankingView.setText(String.valueOf(analyseInfo.ranking));
			// 完成任务（总）
			topicCountView.setText(String.valueOf(analyseInfo.topicCount));
			// 完成任务排名（总）
			topicCountRankingView.setText(String.valueOf(analyseInfo.topicCountRanking));
			// 学习时长（总）
			learnTimeView.setText(formatHours(analyseInfo.learnTime));
			// 学习时长排名（总）
			learnTimeRankingView.setText((String.valueOf(analyseInfo.learnTimeRanking)));
			// 学习效率（总）
			efficiencyView.setText(String.valueOf(analyseInfo.efficiency));
			// 学习效率排名（总）
			efficiencyRankingView.setText((String.valueOf(analyseInfo.efficiencyRanking)));
		}
	}
	
	/**
	 * 秒转小时，返回n.nn小时
	 */
	public String formatHours(long seconds){
		// Worked example: 5400 s divided by 3600 at scale 2, rounded half up, gives 1.50, which
		// doubleValue prints as "1.5 h". 3599 s rounds to 1.00, which prints as "1.0 h".
		BigDecimal n1,n2;
		n1 = new BigDecimal(seconds);
		n2 = new BigDecimal(3600);
		n1 = n1.divide(n2, 2, BigDecimal.ROUND_HALF_UP);
		return  String.valueOf(n1.doubleValue()) + " h";
	} 
	
}
