/*
 * Shows counts and charts of the topics the logged-in pupil has recorded and, for TV-school users,
 * a list of recommended TV lessons. onCreate binds the views and then starts several TopicLoader
 * queries. Their callbacks store results in fields and post codes to messageHandler, which makes
 * the view changes. The seven-day topic query feeds three charts, and for TV-school users the
 * knowledge points of those topics are joined into allKnowledgePoints and used to look up lessons
 * locally. When that lookup comes back empty before any server result, a TvSchoolRequest is sent,
 * and its success event reruns the lookup.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.CountCallback;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Marker;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.common.TvSchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TvSchoolRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.model.ChartItem;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.PieItem;
import com.pridevio.net.NetworkUtils;
import com.pridevio.view.ColumnChartView;
import com.pridevio.view.CustomListView;
import com.pridevio.view.PieChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * TV学堂
 */
public class TVSchoolActivity extends BaseActivity {

	/**
	 * Topics from the rolling seven-day query; set by topicInfoCallback and read when
	 * MSG_UPDATE_CHARTS is handled.
	 */
	private List<CreateTopicInfo> topicInfos;

	/**
	 * Subjects that define the columns of the subject chart; initData reads the temporary list
	 * when no user is logged in.
	 */
	private List<SubjectInfo> subjectList;

	/**
	 * Rows shown by SchoolListAdapter. A lookup that returns a non-empty list replaces it, and
	 * until then it is null, so getCount reports zero.
	 */
	private List<TvSchoolInfo> tvSchoolInfos;

	private UserInfo userInfo;

	private SchoolListAdapter adapter;

	/**
	 * Dismissed only by the handler, and both of those paths check it for null first.
	 */
	private Dialog loadingDialog18;

	private CustomListView listView;

	private TextView titleTv;

	private TextView backButton;

	private TextView emptyTipTv;

	private PieChartView analysisChart;
	private ColumnChartView topicChart;
	private ColumnChartView subjectChart;

	private TextView totalCountTv;
	private TextView thisWeekCountTv;
	private TextView lastWeekCountTv;

	/**
	 * Flat category list consumed by MSG_KNOWLEDGE_SUCCESS, which turns it into treeNodes and then
	 * clears and drops it.
	 */
	private List<ItemDefineSortData> sortDataList;
	private List<TreeNode> treeNodes;

	/**
	 * Private message codes for messageHandler; they are used only in its switch, so only their
	 * distinctness matters.
	 */
	private static final int MSG_KNOWLEDGE_SUCCESS = 4097;
	private static final int MSG_TVSCHOOL_SUCCESS = 4098;
	private static final int MSG_TVSCHOOL_FAILED = 4099;
	private static final int MSG_UPDATE_LIST = 4100;
	private static final int MSG_TOTAL_COUNT = 4101;
	private static final int MSG_THIS_WEEK_COUNT = 4102;
	private static final int MSG_LAST_WEEK_COUNT = 4103;
	private static final int MSG_UPDATE_CHARTS = 4104;
	private static final int MSG_KNOWLEDGE_FAILED = 4105;

	private static final int MSG_DISMISS_DIALOG = 4112;
	private static final int MSG_NO_NETWORK = 4113;

	private boolean pendingKnowledge = true;
	/**
	 * Stays true until the first TV-school network result, success or failure, reaches
	 * onTaskResult; while it is true, an empty local lookup triggers a server fetch instead of
	 * just closing the dialog.
	 */
	private boolean tvSchoolFirstLoad = true;

	/**
	 * Receives the local TV-lesson lookup. On the first load an empty list either reports no
	 * network or fetches lessons from the server, and the server's success event reruns the
	 * lookup. An empty list after that only closes the dialog, so the lookup does not loop. A
	 * non-empty list replaces tvSchoolInfos and refreshes the list.
	 */
	private TvSchoolCallback tvSchoolCallback = new TvSchoolCallback() {

		@Override
		public void onTvSchoolLoaded(List<TvSchoolInfo> infos) {
			Log.d("dev", "---mGetTvSchoolCallBack-22-infos.size=" + infos.size());
			if (infos != null && infos.size() == 0) {
				if (tvSchoolFirstLoad) {
					if (!NetworkUtils.isNetworkConnected(TVSchoolActivity.this)) {
						messageHandler.sendEmptyMessageDelayed(MSG_NO_NETWORK, 0);
					} else {
						// Marks the request as in flight so MSG_DISMISS_DIALOG keeps the dialog up
						// until onTaskResult clears the flag.
						requestingTvSchool = true;
						// The request is scoped to the user's grade; userInfo is non-null here
						// because the seven-day query that leads to this lookup is only issued for
						// a logged-in user.
						TvSchoolRequest request = new TvSchoolRequest(TVSchoolActivity.this, userInfo.grade);
						TVSchoolActivity.this.sendRequest(request, TVSchoolActivity.this);
					}
				} else {
					messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 0);
				}
			} else {
				// Views are changed only from messageHandler, so the callback just stores the list
				// and posts MSG_UPDATE_LIST.
				tvSchoolInfos = infos;
				messageHandler.sendEmptyMessage(MSG_UPDATE_LIST);

			}
		}
	};

	/**
	 * Result of the rolling seven-day topic query; it stores the list and leaves all chart work to
	 * MSG_UPDATE_CHARTS on the handler.
	 */
	private TopicListCallback topicInfoCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> infos) {
			Log.d("dev", "-------mTopicInfoCallback---------infos.size=" + infos.size());
			Log.d("dev", "---------time-count-- mTopicInfoCallback="
					+ new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()));
			topicInfos = infos;
			messageHandler.sendEmptyMessage(MSG_UPDATE_CHARTS);
		}
	};

	/**
	 * Set in initData before any query is issued; every query here reports through a callback.
	 */
	private TopicLoader topicManager;

	/**
	 * True while a TvSchoolRequest is outstanding. MSG_DISMISS_DIALOG leaves the dialog up while
	 * it is set, and MSG_UPDATE_LIST and onTaskResult clear it.
	 */
	private boolean requestingTvSchool = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tv_school_activity);

		// initViews must run first, because handling the messages that initData's callbacks post
		// writes to the views and adapter created there.
		initViews();
		initData();
	}

	/**
	 * Joins the non-empty knowledge points of the given topics into allKnowledgePoints, separated
	 * by commas, then runs the local lesson lookup with that string. Starting from an empty field,
	 * topics with points "a", empty and "b" give "a,b". The field is only ever appended to, so a
	 * second call adds to the earlier points. With no points at all, the dialog is released
	 * instead.
	 */
	protected void searchKnowledge(List<CreateTopicInfo> topicInfos) {
		if (topicInfos != null && topicInfos.size() > 0) {
			for (int i = 0; i < topicInfos.size(); i++) {
				CreateTopicInfo info = topicInfos.get(i);
				if (!TextUtils.isEmpty(info.mKnowledgePoint)) {
					if (!TextUtils.isEmpty(allKnowledgePoints)) {
						allKnowledgePoints = allKnowledgePoints + "," + info.mKnowledgePoint;
					} else {
						// The first entry gets no leading comma; the field is empty here, so this
						// is just the point itself.
						allKnowledgePoints = allKnowledgePoints + info.mKnowledgePoint;
					}
				}
			}
		}

		Log.d("dev", "---------time-tv--mAllKnowledgePointStr=" + new SimpleDateFormat("HH:mm:ss").format(
				System.currentTimeMillis()) + " mAllKnowledgePointStr=" + allKnowledgePoints);

		if (!TextUtils.isEmpty(allKnowledgePoints)) {
			Log.d("dev", "---------time-tv--已获取全部知识点，开始搜索="
					+ new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()));
			topicManager.queryTvSchoolInfos(this, allKnowledgePoints, tvSchoolCallback);
		} else {
			messageHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
		}

	}

	/**
	 * Counts topics whose category is exactly "singleOption" as choice questions and every other
	 * topic, including one with a null category, as non-choice. Always returns two slices, choice
	 * first, and with no topics both are zero. Example: categories singleOption, blank and
	 * singleOption give 2 and 1.
	 */
	protected List<PieItem> buildChoiceData(List<CreateTopicInfo> topicInfos) {
		List<PieItem> items = new ArrayList<PieItem>();
		int mChoiceCountInt = 0;
		int mBlankCountInt = 0;
		if (topicInfos != null && topicInfos.size() > 0) {
			for (int i = 0; i < topicInfos.size(); i++) {
				CreateTopicInfo info = (CreateTopicInfo) topicInfos.get(i);
				if ("singleOption".equals(info.mTopicCategory)) {
					mChoiceCountInt++;
				} else {
					mBlankCountInt++;
				}
			}
		}
		PieItem choice = new PieItem();
		choice.color = Color.GRAY;
		choice.label = "选择题";
		choice.value = mChoiceCountInt;
		PieItem blank = new PieItem();
		blank.color = getResources().getColor(R.color.app_color);
		blank.label = "非选择题";
		blank.value = mBlankCountInt;
		items.add(choice);
		items.add(blank);
		return items;
	}

	/**
	 * Produces one column per subject, in subjectList order, valued by how many topics carry the
	 * same subject type; topics whose type matches no subject are not counted. Returns an empty,
	 * non-null list when there are no subjects. Each subject needs a non-null subjectType, since
	 * equals is called on it.
	 */
	protected List<ChartItem> buildSubjectData(List<CreateTopicInfo> topicInfos) {
		List<ChartItem> items = new ArrayList<ChartItem>();
		if (subjectList != null && subjectList.size() > 0) {
			for (int i = 0; i < subjectList.size(); i++) {
				ChartItem item = new ChartItem();
				SubjectInfo subject = (SubjectInfo) subjectList.get(i);
				int count = 0;
				if (topicInfos != null && topicInfos.size() > 0) {
					for (int j = 0; j < topicInfos.size(); j++) {
						CreateTopicInfo info = (CreateTopicInfo) topicInfos.get(j);
						if (subject.subjectType.equals(info.mSubjectType)) {
							count++;
						}
					}
				}
				item.setLabel(subject.subjectName);
				// ChartItem takes its value as a string.
				item.setValue("" + count);
				item.setColor(getResources().getColor(R.color.app_color));
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Buckets topics into seven per-day columns, oldest first and ending with today. Topics
	 * created before the first midnight are skipped; this matters because the query reaches
	 * exactly seven days back from now and so into the day before the first column. Anything at or
	 * after today's midnight goes into the last column. Example: with today the 10th, timeLong[3]
	 * is the 7th and timeLong[4] the 8th, so a topic created at noon on the 7th lands in
	 * weekCount[3].
	 */
	private List<ChartItem> buildWeekData(List<CreateTopicInfo> topicInfos) {
		long[] timeLong = getWeekTimestamps();
		int[] weekCount = new int[timeLong.length];
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");
		SimpleDateFormat dayFormat = new SimpleDateFormat("d");

		if (topicInfos != null && topicInfos.size() > 0) {
			for (int i = 0; i < topicInfos.size(); i++) {
				CreateTopicInfo info = (CreateTopicInfo) topicInfos.get(i);
				if (info.mCreateTime >= timeLong[0]) {
					if (info.mCreateTime < timeLong[1]) {
						weekCount[0] = weekCount[0] + 1;
					} else if (info.mCreateTime < timeLong[2]) {
						weekCount[1] = weekCount[1] + 1;
					} else if (info.mCreateTime < timeLong[3]) {
						weekCount[2] = weekCount[2] + 1;
					} else if (info.mCreateTime < timeLong[4]) {
						weekCount[3] = weekCount[3] + 1;
					} else if (info.mCreateTime < timeLong[5]) {
						weekCount[4] = weekCount[4] + 1;
					} else if (info.mCreateTime < timeLong[6]) {
						weekCount[5] = weekCount[5] + 1;
					} else {
						weekCount[6] = weekCount[6] + 1;
					}
				}
			}
		}
		// Created on the first pass of the loop; the array always has seven entries, so the method
		// never returns null.
		List<ChartItem> items = null;
		for (int i = 0; i < weekCount.length; i++) {
			if (items == null) {
				items = new ArrayList<ChartItem>();
			}
			ChartItem item = new ChartItem();
			item.setValue("" + weekCount[i]);
			item.setColor(getResources().getColor(R.color.app_color));
			// The two end columns show month and day and the inner five only the day number. With
			// today the 10th, the first label carries the month and 4, the middle ones read 5 to
			// 9, and the last carries the month and 10.
			if (i == 0) {
				String todayStr = dateFormat.format(timeLong[i]);
				item.setLabel(todayStr);
			} else if (i == weekCount.length - 1) {
				String todayStr = dateFormat.format(timeLong[i]);
				item.setLabel(todayStr);
			} else {
				String dayString = dayFormat.format(timeLong[i]);
				item.setLabel(dayString);
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Returns the midnights of the last seven days: index 6 is today's midnight, and index i lies
	 * 6 - i steps of 24 hours earlier. The step product stays within int range, at most 6 *
	 * 86,400,000 = 518,400,000.
	 */
	private long[] getWeekTimestamps() {
		long weekTimeLong[] = new long[7];
		Calendar instance = Calendar.getInstance();
		instance.set(Calendar.HOUR_OF_DAY, 0);
		instance.set(Calendar.SECOND, 0);
		instance.set(Calendar.MINUTE, 0);
		instance.set(Calendar.MILLISECOND, 0);
		long currentTime = getTodayStartTime();
		for (int i = 0; i < weekTimeLong.length; i++) {
			weekTimeLong[i] = currentTime - (weekTimeLong.length - i - 1) * 24 * 60 * 60 * 1000;
		}
		return weekTimeLong;
	}

	/**
	 * Returns the start of today in the default time zone as epoch milliseconds; all four time
	 * fields are zeroed, milliseconds included.
	 */
	public long getTodayStartTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date beginTime = c.getTime();
		return beginTime.getTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Both TV-school outcomes clear tvSchoolFirstLoad, so a later empty lookup does not send
	 * another request, and both clear requestingTvSchool so the dialog can close.
	 */
	@Override
	public void onTaskResult(int e, BaseRequest handleData) {
		Log.d("dev", "----onUpdate-TvSchoolActivity--onUpdate-----event=" + e);
		switch (e) {

		// knowledge points loaded
		case 151:
			pendingKnowledge = false;
			break;
		// loading knowledge points failed
		case 152:
			pendingKnowledge = false;
			break;
		// tv school data loaded
		case 288:
			Log.d("dev", "--onUpdate---TvSchoolActivity--EVENT_GET_TV_SCHOOL_SUCCESS-----");
			tvSchoolFirstLoad = false;
			requestingTvSchool = false;
			// On success the lessons are looked up locally again with the same knowledge points;
			// see MSG_TVSCHOOL_SUCCESS.
			messageHandler.sendEmptyMessage(MSG_TVSCHOOL_SUCCESS);
			break;
		// loading tv school data failed
		case 289:
			Log.d("dev", "--onUpdate---TvSchoolActivity--MSG_GET_TVSCHOOL_FAILED-----");
			tvSchoolFirstLoad = false;
			requestingTvSchool = false;
			messageHandler.sendEmptyMessage(MSG_TVSCHOOL_FAILED);
			break;
		}
	}

	@Override
	public void initViews() {
		titleTv = (TextView) findViewById(R.id.txt_title);
		titleTv.setText("TV学堂");
		titleTv.setVisibility(View.VISIBLE);

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.school_sv);

		listView = (CustomListView) findViewById(R.id.school_listview);
		adapter = new SchoolListAdapter(this);
		listView.setAdapter(adapter);
		topicChart = (ColumnChartView) findViewById(R.id.chart_topic_predicted);
		subjectChart = (ColumnChartView) findViewById(R.id.chart_subject);
		analysisChart = (PieChartView) findViewById(R.id.chart_analyse);

		totalCountTv = (TextView) findViewById(R.id.school_total_count_tv);
		thisWeekCountTv = (TextView) findViewById(R.id.school_this_week_count_tv);
		lastWeekCountTv = (TextView) findViewById(R.id.school_last_week_count_tv);

		emptyTipTv = (TextView) findViewById(R.id.empty_no_recomment_tv);
		// The list shows emptyTipTv while the adapter reports no rows.
		listView.setEmptyView(emptyTipTv);

		recommendLayout = (LinearLayout) findViewById(R.id.school_tv_school_recomment_ll);
		// Only TV-school users see the recommendation section; the same check gates the lesson
		// lookup in MSG_UPDATE_CHARTS.
		if (userSession.isTvSchoolUser()) {
			recommendLayout.setVisibility(View.VISIBLE);
		} else {
			recommendLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the given pie chart with two fixed slices and forces a redraw.
	 */
	void setSamplePieData(PieChartView view) {
		List<PieItem> items = new ArrayList<PieItem>();
		PieItem item1 = new PieItem();
		PieItem item2 = new PieItem();
		item1.color = Color.GRAY;
		item1.label = "选择题";
		item1.value = 2;
		item2.color = Color.parseColor("#2fabf7");
		item2.label = "填空题";
		item2.value = 0;
		items.add(item1);
		items.add(item2);
		view.setData(items);
		view.invalidate();
	}

	/**
	 * Callback that receives the results of queryTvSchoolInfos.
	 */
	public interface TvSchoolCallback extends Marker {
		public void onTvSchoolLoaded(List<TvSchoolInfo> infos);
	}

	@Override
	public void initData() {
		topicManager = ClientApplication.getInstance().getSessionManager();

		userInfo = topicManager.getLoginedUser(this);
		// Without a logged-in user the temporary subject list is used and only the total count is
		// queried.
		if (userInfo == null) {
			subjectList = AppPreferences.getInstance().getTempSubjectInfos();
		} else {
			subjectList = AppPreferences.getInstance().getSubjectInfos();
		}

		// A rolling window of exactly seven days ending now, unlike the Monday-based ranges below;
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 fits in an int.
		String weekStartStr = "" + (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
		String endStr = "" + System.currentTimeMillis();

		if (userInfo != null) {
			topicManager.queryTopicsInRange(this, weekStartStr, endStr, "" + userInfo.pupilId, topicInfoCallback);
		}
		// The total count is queried even without a user; the handler writes it to the view under
		// MSG_TOTAL_COUNT.
		topicManager.countTopics(this, new CountCallback() {

			@Override
			public void onCount(int count) {
				mCountTotalWeekInt = count;
				Log.d("dev", "---------mCountTotalWeekInt=" + mCountTotalWeekInt);
				messageHandler.sendEmptyMessage(MSG_TOTAL_COUNT);
			}
		});
		// Everything after this needs userInfo.pupilId.
		if (userInfo == null) {
			return;
		}
		// This week runs from Monday's midnight to now. A null result leaves the previous count,
		// initially 0, in place.
		topicManager.queryTopicsInRange(this, "" + getWeekStartMillis(), endStr, "" + userInfo.pupilId,
				new TopicListCallback() {

					@Override
					public void onTopicsLoaded(List<CreateTopicInfo> infos) {
						if (infos != null) {
							mCountThisWeekInt = infos.size();
						}
						Log.d("dev", "---------mCountThisWeekInt=" + mCountThisWeekInt);
						messageHandler.sendEmptyMessage(MSG_THIS_WEEK_COUNT);
					}
				});

		// Last week covers the seven days before this Monday's midnight and ends where this week's
		// range begins.
		topicManager.queryTopicsInRange(this, "" + (getWeekStartMillis() - 7 * 24 * 60 * 60 * 1000), ""
				+ getWeekStartMillis(), "" + userInfo.pupilId, new TopicListCallback() {

			@Override
			public void onTopicsLoaded(List<CreateTopicInfo> infos) {
				if (infos != null) {
					mCountLastWeekInt = infos.size();
				}

				Log.d("dev", "---------mCountLastWeekInt=" + mCountLastWeekInt);
				messageHandler.sendEmptyMessage(MSG_LAST_WEEK_COUNT);
			}
		});

	}

	/**
	 * Start of the current week: Monday 00:00:00.
	 */
	private long getWeekStartMillis() {
		Calendar instance = Calendar.getInstance();
		// Makes the week Monday-first, so the DAY_OF_WEEK set below resolves within a Monday-first
		// week rather than the locale's default week.
		instance.setFirstDayOfWeek(Calendar.MONDAY);
		// Zeroes hour, minute and second on today's date before moving to Monday.
		instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH),
				0, 0, 0);
		instance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return instance.getTime().getTime();
	}

	public interface CountListener extends Marker {
		public void onCountUpdated(int count);
	}

	/**
	 * Adapter over tvSchoolInfos. It reads the activity field directly, so callers replace the
	 * field and then call notifyDataSetChanged.
	 */
	private class SchoolListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public SchoolListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tvSchoolInfos == null ? 0 : tvSchoolInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position is below getCount(), so tvSchoolInfos is non-null and has an entry at that
			// position.
			final TvSchoolInfo entity = tvSchoolInfos.get(position);
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// once, and reuse only reads that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tv_school, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.header_iv);
				holder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holder.dividerView = (View) convertView.findViewById(R.id.divider_line_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置图标
			setSubjectIcon(holder.icon, entity.subjectType);
			holder.titleTv.setText(entity.lecture);
			Log.d("dev", "---getView----info.lecture=" + entity.lecture);
			// The last row hides its divider; the else branch is needed because a recycled row may
			// have been the last one before.
			if (position == tvSchoolInfos.size() - 1) {
				holder.dividerView.setVisibility(View.GONE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// 保存实体
			convertView.setTag(R.id.tag_second, entity);
			return convertView;
		}

		/**
		 * Maps a subject type to its icon; unknown or null types fall back to the parents icon.
		 */
		private void setSubjectIcon(ImageView icon, String subjectType) {
			if ("chinese".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_chinese);
			} else if ("math".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_math);
			} else if ("english".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_english);
			} else if ("physics".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_physics);
			} else if ("chemistry".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_chemistry);
			} else if ("biology".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_biology);
			} else if ("politics".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_politics);
			} else if ("history".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_history);
			} else if ("geography".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_geography);
			} else if ("parents".equals(subjectType)) {
				icon.setImageResource(R.drawable.subject_parents);
			} else {
				icon.setImageResource(R.drawable.subject_parents);
			}
		}

	};

	private class ViewHolder {
		ImageView icon;
		TextView stateTv;
		TextView timeTv;
		TextView titleTv;
		View dividerView;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, the scroll view jumps back to its top.
		if (hasFocus) {
			scrollView.scrollTo(0, 0);
		}
	}

	private LinearLayout recommendLayout;

	private ScrollView scrollView;

	private int mCountTotalWeekInt = 0;
	private int mCountThisWeekInt = 0;
	private int mCountLastWeekInt = 0;

	/**
	 * Comma-separated knowledge points used as the key for the lesson lookup. Both searchKnowledge
	 * and MSG_KNOWLEDGE_SUCCESS append to it, and nothing in this class resets it.
	 */
	private String allKnowledgePoints = "";

	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there. The callbacks only store data and post codes, and the view changes happen in this
	 * switch.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NO_NETWORK:
				if (loadingDialog18 != null) {
					loadingDialog18.dismiss();
				}
				Toast.makeText(TVSchoolActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT)
						.show();

				break;
			case MSG_DISMISS_DIALOG:
				if (loadingDialog18 != null) {
					// Stays up while a TvSchoolRequest is in flight, so a dismissal posted by the
					// empty-lookup path cannot close it before the network result arrives.
					if (!requestingTvSchool) {
						loadingDialog18.dismiss();
					}
				}
				break;
			// Rebuilds treeNodes from sortDataList: every entry becomes a root, with descendants
			// attached by buildTreeChildren. The flat list is then released, and each root's text
			// is appended to allKnowledgePoints.
			case MSG_KNOWLEDGE_SUCCESS:

				Log.d("dev", "----mHandler-----MSG_GET_KNOWLEDGE_SUCCESS-------");

				if (treeNodes != null) {
					treeNodes.clear();
				} else {
					treeNodes = new ArrayList<TreeNode>();
				}

				if (sortDataList != null && sortDataList.size() > 0) {
					for (ItemDefineSortData sort : sortDataList) {
						TreeNode root = new TreeNode(sort.getName(), sort.getId());
						root.setTopicCount(sort.getDataCount());
						buildTreeChildren(sortDataList, root, sort.getId());
						treeNodes.add(root);
					}
				}

				if (sortDataList != null) {
					sortDataList.clear();
					sortDataList = null;
				}

				for (int i = 0; i < treeNodes.size(); i++) {
					TreeNode node = (TreeNode) treeNodes.get(i);
					String text = node.getText();
					if (TextUtils.isEmpty(allKnowledgePoints)) {
						allKnowledgePoints = allKnowledgePoints + node.getText();
					} else {
						allKnowledgePoints = allKnowledgePoints + "," + node.getText();
					}
				}

				break;
			case MSG_TVSCHOOL_SUCCESS:

				if (!TextUtils.isEmpty(allKnowledgePoints)) {

					Log.d("dev",
							"---------time-tv--获取tv success开始搜索="
									+ new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()));
					topicManager.queryTvSchoolInfos(TVSchoolActivity.this, allKnowledgePoints, tvSchoolCallback);
				} else {
					messageHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				}

				break;
			case MSG_TVSCHOOL_FAILED:
				messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 0);
				break;
			case MSG_UPDATE_LIST:
				// Clears the in-flight flag first so the dismissal posted next is not held back.
				requestingTvSchool = false;
				messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 0);
				adapter.notifyDataSetChanged();
				break;
			case MSG_TOTAL_COUNT:
				totalCountTv.setText("" + mCountTotalWeekInt);
				break;
			case MSG_THIS_WEEK_COUNT:
				thisWeekCountTv.setText("" + mCountThisWeekInt);
				break;
			case MSG_LAST_WEEK_COUNT:
				lastWeekCountTv.setText("" + mCountLastWeekInt);
				break;
			case MSG_UPDATE_CHARTS:
				// Rebuilds the three charts from the latest seven-day topics, then starts the
				// lesson lookup for TV-school users.
				List<ChartItem> weekdata = buildWeekData(topicInfos);
				if (weekdata != null) {
					topicChart.setData(weekdata);
				}
				List<ChartItem> subjectData = buildSubjectData(topicInfos);
				if (subjectData != null) {
					subjectChart.setData(subjectData);
				}
				List<PieItem> buildChoiceData = buildChoiceData(topicInfos);
				if (buildChoiceData != null) {
					analysisChart.setData(buildChoiceData);
				}

				if (userSession.isTvSchoolUser()) {
					searchKnowledge(topicInfos);
				}
				break;
			}
		}
	};

	/**
	 * Recursively attaches every entry whose pid equals nodeId as a child of parent, depth first,
	 * scanning the whole list at each level. Each entry needs a non-null pid, since equals is
	 * called on it.
	 */
	private void buildTreeChildren(List<ItemDefineSortData> sortList, TreeNode parent, String nodeId) {
		for (ItemDefineSortData childSort : sortList) {
			if (childSort.getPid().equals(nodeId)) {
				TreeNode childNode = new TreeNode(childSort.getName(), childSort.getId());
				childNode.setParent(parent);
				parent.add(childNode);
				buildTreeChildren(sortList, childNode, childSort.getId());
			}
		}
	}

}
