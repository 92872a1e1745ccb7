/*
 * Shows the signed-in pupil's study plans as a paged list split into unfinished and finished tabs.
 * Plans arrive either from a StudyPlanRequest2 result in onTaskResult or from the session
 * manager's listener callback, and are stored in allPlans. The handler's MSG_REFRESH_LIST then
 * runs filterPlans, which derives each plan's state, keeps the plans that match the chosen tab,
 * sorts them and appends the first page to visiblePlans for the adapter. Later pages are added
 * five at a time by load-more. A broadcast receiver registered in initViews and unregistered in
 * onDestroy reloads the plans when they change elsewhere.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.StudyPlanListener;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.LearnMenuPlanLoader;
import com.pridevio.request.StudyPlanRequest2;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.SubjectPopup;
import com.pridevio.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own list item click listener. The back button click reaches onClick through
 * initViews passing this activity as the listener.
 */
public class StudyPlanListActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Holds the session manager from ClientApplication. The receiver and loadStudyPlans use it to
	 * ask for plans, which are delivered to planLoadListener.
	 */
	private TopicLoader accountManager;
	private UserInfo currentUser;

	public RadioGroup filterGroup;
	private TextView titleText;
	private TextView backButton;
	private XListView listView;
	private StudyPlanAdapter adapter;

	/**
	 * Supplies the subject list that initViews hands to the subject popup.
	 */
	private AppPreferences subjectManager;
	private List<SubjectInfo> subjects;

	/**
	 * Holds every loaded plan, unfiltered. It can be replaced wholesale by the listener or by
	 * onTaskResult, so hold no reference to the old list.
	 */
	private List<StudyPlanInfoForNew> allPlans = new ArrayList<StudyPlanInfoForNew>();
	/**
	 * Holds the plans from allPlans that match currentFilter, sorted by that tab's comparator.
	 */
	private List<StudyPlanInfoForNew> filteredPlans = new ArrayList<StudyPlanInfoForNew>();
	/**
	 * Backs the adapter. It stays a prefix of filteredPlans whose length is pageOffset, because
	 * filterPlans clears both lists together and only loadNextPage appends.
	 */
	private List<StudyPlanInfoForNew> visiblePlans = new ArrayList<StudyPlanInfoForNew>();

	/**
	 * Formats a row's date range. It is used only from getView on the UI thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Starts empty, and MSG_REFRESH_LIST treats empty as FILTER_UNFINISHED, so the first refresh
	 * opens on the unfinished tab.
	 */
	public String currentFilter = "";

	/**
	 * pageOffset is the index of the next filteredPlans entry to show. allLoaded becomes true once
	 * a page request runs past the end of filteredPlans.
	 */
	private int pageOffset = 0;
	private boolean allLoaded = false;

	/**
	 * Ensures that only the first empty result from the session manager falls back to a
	 * LearnMenuPlanLoader request; later empty results just show the empty view.
	 */
	private boolean firstLoad = true;

	public static final String FILTER_FINISHED = "finished";
	public static final String FILTER_UNFINISHED = "unfinished";

	/**
	 * These values are also sort keys. The comparators compare them as strings, so changing the
	 * text changes the list order.
	 */
	public static final String STATE_OUT_OF_DATE = "outOfDate";
	public static final String STATE_UNDEAL = "undeal";
	public static final String STATE_COMMENT = "comment";
	public static final String STATE_UNCOMMENT = "uncomment";

	/**
	 * Switches tabs. The background drawable level follows the tab, 0 for unfinished and 1 for
	 * finished. An id outside these two is ignored.
	 */
	private RadioGroup.OnCheckedChangeListener filterChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == R.id.learn_menu_no_finish) {
				filterGroup.getBackground().setLevel(0);
				filterPlans(FILTER_UNFINISHED);
			}
			if (checkedId == R.id.learn_menu_finished) {
				filterGroup.getBackground().setLevel(1);
				filterPlans(FILTER_FINISHED);
			}

		}
	};

	private XListView.XListViewListener loadMoreListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// A zero delay still defers the work to a later turn of the main looper, so the page
			// is appended outside the list view's load-more callback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					loadNextPage();
					adapter.notifyDataSetChanged();

					// With no filtered plans, the footer is stopped without passing a value.
					// Otherwise allLoaded is passed so the list view can tell whether more pages
					// remain.
					if (filteredPlans.size() < 1) {
						listView.stopLoadMore();
					} else {
						listView.stopLoadMore(allLoaded);
					}
				}
			}, 0);
		}
	};

	/**
	 * Orders the finished tab. It puts "comment" before "uncomment" by plain string order ('c' <
	 * 'u'), then newer submitTime first within the same state.
	 */
	public Comparator<StudyPlanInfoForNew> submitTimeComparator = new Comparator<StudyPlanInfoForNew>() {

		@Override
		public int compare(StudyPlanInfoForNew spifn, StudyPlanInfoForNew spifn1) {
			return compareByStateAndSubmitTime(spifn, spifn1);
		}

		public int compareByStateAndSubmitTime(StudyPlanInfoForNew spifn,
				StudyPlanInfoForNew spifn1) {
			int result;
			/* 先排序：已评排在未评前面 */
			if (!spifn.state.equals(spifn1.state)) {
				// Ascending string order of the state value, so a commented plan sorts ahead of an
				// uncommented one.
				result = spifn.state.compareTo(spifn1.state);
			} else {
				Long num1, num2;
				num1 = 0L;
				num2 = 0L;
				/*
				 * 状态相同则提交时间晚的排前面
				 */

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// A plan whose time is not positive counts as 0 here and sinks below any plan with
				// a real submit time.
				if (spifn.submitFlag > 0) {
					num1 = spifn.submitTime;

				} else if (spifn.submitTime > 0) {

					num1 = spifn.submitTime;
				}

				if (spifn1.submitTime > 0) {
					num2 = spifn1.submitTime;

				} else if (spifn1.submitTime > 0) {
					num2 = spifn1.submitTime;
				}
				// The times are compared by sign of their difference. For example, 2000 against
				// 1000 gives -1, putting the later submission first.
				if (num1 - num2 > 0) {
					result = -1;
				} else if (num1 - num2 < 0) {
					result = 1;
				} else {
					result = 0;
				}
			}
			return result;
		}
	};

	/**
	 * Orders the unfinished tab. It puts "undeal" before "outOfDate", then newer createTime first.
	 */
	public Comparator<StudyPlanInfoForNew> createTimeComparator = new Comparator<StudyPlanInfoForNew>() {

		@Override
		public int compare(StudyPlanInfoForNew spifn,
				StudyPlanInfoForNew spifn1) {
			return compareByStateAndCreateTime(spifn, spifn1);
		}

		public int compareByStateAndCreateTime(StudyPlanInfoForNew spifn,
				StudyPlanInfoForNew spifn1) {
			// Starts at -1, so when the states match and the first createTime is larger, it stays
			// -1 and the newer plan comes first.
			int result = -1;
			/* 先排序：未处理排在过期前面 */
			if (!spifn.state.equals(spifn1.state)) {
				// The arguments are swapped to give descending string order. "undeal" beats
				// "outOfDate" because 'u' > 'o'.
				result = spifn1.state.compareTo(spifn.state);
			} else {
				/*
				 * 状态相同则创建时间晚的排前面
				 */
				if (spifn.createTime - spifn1.createTime < 0) {
					result = 1;
				} else if (spifn.createTime == spifn1.createTime) {
					result = 0;
				}
			}
			return result;
		}
	};

	/**
	 * Receives plans from the session manager. Every branch ends in a handler message, or in a
	 * network request whose result later arrives in onTaskResult.
	 */
	private StudyPlanListener planLoadListener = new StudyPlanListener() {

		@Override
		public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> sortedPlans) {
			// A null list keeps the current allPlans and only re-filters it.
			if (sortedPlans == null) {
				handler.sendEmptyMessage(MSG_REFRESH_LIST);
			} else {
				// The current list is emptied before it is replaced or left empty, so an empty
				// result also leaves nothing to show.
				if (allPlans != null) {
					allPlans.clear();
					pageOffset = 0;
				}
				if (sortedPlans.size() > 0) {
					allPlans = sortedPlans;
					handler.sendEmptyMessage(MSG_REFRESH_LIST);
				} else {
					// On the first empty result, and only when the user has a jjwUserId, plans are
					// fetched with LearnMenuPlanLoader. Otherwise the empty view is shown at once.
					if (firstLoad) {
						firstLoad = false;
						if (currentUser != null
								&& !TextUtils.isEmpty(currentUser.jjwUserId)) {
							LearnMenuPlanLoader loader = new LearnMenuPlanLoader(
									currentUser, StudyPlanListActivity.this);
							sendRequest(loader, StudyPlanListActivity.this);
						} else {
							handler.sendEmptyMessage(MSG_SHOW_EMPTY);
						}
					} else {
						handler.sendEmptyMessage(MSG_SHOW_EMPTY_AFTER_FETCH);
					}
				}
			}
		}

		@Override
		public void onStudyPlansLoaded(List<StudyPlanInfo> homeworks) {

		}
	};

	/**
	 * Message codes run upward from 4097, each one more than the previous, so they stay distinct;
	 * the handler matches them in handleMessage.
	 */
	public static final int MSG_REFRESH_LIST = 4096 + 1;
	public static final int MSG_NO_NETWORK = MSG_REFRESH_LIST + 1;
	public static final int MSG_SHOW_LOADING = MSG_NO_NETWORK + 1;
	public static final int MSG_PLACEHOLDER = MSG_SHOW_LOADING + 1;
	public static final int MSG_SHOW_EMPTY = MSG_PLACEHOLDER + 1;
	public static final int MSG_SHOW_EMPTY_AFTER_FETCH = MSG_SHOW_EMPTY + 1;

	/**
	 * Created by loadStudyPlans or MSG_SHOW_LOADING. Each dismissing branch checks for null
	 * because no dialog may have been shown yet.
	 */
	private Dialog loadingDialog17;

	private RelativeLayout noStudyLayout;
	private TextView noStudyPlanText;
	private SubjectPopup subjectPicker;

	/**
	 * Connectivity changes are received but cause no action. The study-plan-changed action reloads
	 * through the session manager, and the result flows into planLoadListener.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context cxt, Intent intent) {

			String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			}
			if ("com.yangment.cuotiben.studyplanchanged".equals(action)) {
				accountManager.loadStudyPlansForUser(
						StudyPlanListActivity.this, planLoadListener);
			}

		}
	};

	/**
	 * Created on the thread that builds the activity, the main thread, so every case can touch
	 * views even when a message is sent from a background callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				listView.setVisibility(View.VISIBLE);
				noStudyLayout.setVisibility(View.GONE);
				// Re-filtering with the current tab resets paging and rebuilds the visible list
				// from allPlans.
				filterPlans(TextUtils.isEmpty(currentFilter) ? FILTER_UNFINISHED
						: currentFilter);
				if (loadingDialog17 != null) {
					loadingDialog17.dismiss();
				}
				break;

			case MSG_NO_NETWORK:
				if (loadingDialog17 != null) {
					loadingDialog17.dismiss();
				}
				Toast.makeText(StudyPlanListActivity.this, "无网络连接!",
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_SHOW_LOADING:
				loadingDialog17 = DialogHelper
						.createRotateDialog(StudyPlanListActivity.this);
				loadingDialog17.show();
				break;
			case MSG_SHOW_EMPTY:
				if (loadingDialog17 != null) {
					loadingDialog17.dismiss();
				}
				showEmptyView();
				break;

			case MSG_SHOW_EMPTY_AFTER_FETCH:
				if (loadingDialog17 != null) {
					loadingDialog17.dismiss();
				}
				showEmptyView();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Undoes the registration made in initViews and releases the popup. subjectPicker is set in
	 * initViews, so it is non-null here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != changeReceiver) {

			unregisterReceiver(changeReceiver);
		}
		subjectPicker.release();
		subjectPicker = null;

	}

	/**
	 * Re-reads the logged-in user and, only if one exists, shows the spinner and asks the session
	 * manager for plans. The spinner is dismissed by whichever handler message the listener sends.
	 */
	private void loadStudyPlans() {
		currentUser = ClientApplication.getInstance().getSessionManager()
				.getLoginedUser(this);
		if (currentUser != null) {
			loadingDialog17 = DialogHelper
					.createRotateDialog(StudyPlanListActivity.this);
			loadingDialog17.show();
			accountManager.loadStudyPlansForUser(StudyPlanListActivity.this,
					planLoadListener);
		}
	}

	/**
	 * Swaps the list for the empty-state layout. MSG_REFRESH_LIST swaps them back.
	 */
	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		noStudyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_plan_list_activity);
		// initViews must run first, because it sets currentUser and the list, adapter and views
		// that initData's result path relies on.
		initViews();
		initData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * For task 187 the result is cast to StudyPlanRequest2 and its plans replace allPlans, then
	 * the list is refreshed. Task 188 shows the empty view. Other ids are ignored.
	 */
	@Override
	public void onTaskResult(int taskId, BaseRequest resultObj) {
		switch (taskId) {
		case 187:
			StudyPlanRequest2 request = (StudyPlanRequest2) resultObj;
			allPlans = request.getStudyPlans();
			handler.sendEmptyMessage(MSG_REFRESH_LIST);
			break;

		case 188:
			handler.sendEmptyMessage(MSG_SHOW_EMPTY);
			break;

		default:
			break;
		}

	}

	/**
	 * Binds the views, registers the change receiver and creates the subject popup. The receiver
	 * registered here is paired with the unregistration in onDestroy.
	 */
	@Override
	public void initViews() {
		currentUser = ClientApplication.getInstance().getSessionManager()
				.getLoginedUser(this);
		accountManager = ClientApplication.getInstance().getSessionManager();
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.learn_menu);

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		subjectManager = AppPreferences.getInstance();
		subjects = subjectManager.getSubjectInfos();

		listView = (XListView) findViewById(R.id.learn_menu_listview);
		// Load-more starts disabled here. The footer state reset in filterPlans and stopLoadMore
		// in the load-more listener drive paging afterwards.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(true);

		listView.setXListViewListener(loadMoreListener);
		listView.setFocusable(false);
		adapter = new StudyPlanAdapter(this);
		listView.setAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.yangment.cuotiben.studyplanchanged");
		registerReceiver(changeReceiver, filter);

		filterGroup = (RadioGroup) findViewById(R.id.study_plan_rg);
		filterGroup.setOnCheckedChangeListener(filterChangeListener);
		listView.setOnItemClickListener(this);

		// The null check creates the popup only once, with the subject list read just above.
		if (subjectPicker == null) {
			subjectPicker = new SubjectPopup(StudyPlanListActivity.this);
			subjectPicker.setSubjects(this.subjects);
		}

		noStudyLayout = (RelativeLayout) findViewById(R.id.rl_none_study);
		noStudyPlanText = (TextView) findViewById(R.id.tv_none_study_plan);
		// Tapping the empty-state text opens the subject popup anchored to that text.
		noStudyPlanText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectPicker
						.show(StudyPlanListActivity.this.noStudyPlanText);
			}
		});

	}

	/**
	 * Dereferences currentUser, so a logged-in user must have been found in initViews. The
	 * request's result returns through onTaskResult.
	 */
	@Override
	public void initData() {
		sendRequest(new StudyPlanRequest2(this, String
				.valueOf(currentUser.pupilId), "", 1), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads the plan stored by getView under tag_second. That keyed tag is separate from the
		// untagged ViewHolder slot, so both coexist on one row. The plan is passed as the "info"
		// extra.
		StudyPlanInfoForNew info = (StudyPlanInfoForNew) view
				.getTag(R.id.tag_second);

		Intent intent = new Intent(StudyPlanListActivity.this,
				StudyPlanActivityForNew.class);
		intent.putExtra("info", info);
		startActivity(intent);
	}

	/* 每次从筛选结果中追加最多5条到显示列表 */
	private void loadNextPage() {
		// Appends up to five entries from pageOffset. With seven filtered plans, the first call
		// adds indexes 0–4. The second adds 5 and 6, and its three remaining iterations set
		// allLoaded. With exactly five, allLoaded is only set on the next call.
		int itemCount = filteredPlans.size();
		int itemToFill = 5;
		for (int i = 0; i < itemToFill; i++) {
			if (pageOffset <= itemCount - 1) {
				visiblePlans.add(filteredPlans.get(pageOffset++));
			} else {
				allLoaded = true;
			}
		}
	}

	/**
	 * Recomputes every plan's state in place on each call, then rebuilds filteredPlans and shows
	 * the first page. A selector other than the two filter constants leaves the list empty and
	 * unsorted.
	 */
	public void filterPlans(String filterSelector) {
		currentFilter = filterSelector;
		filteredPlans.clear();
		pageOffset = 0;
		allLoaded = false;
		visiblePlans.clear();
		// The current time is read once, so all plans in one pass are judged against the same
		// instant.
		long nowTime = System.currentTimeMillis();
		for (int i = 0; i < allPlans.size(); i++) {
			StudyPlanInfoForNew homework = allPlans.get(i);
			// An unsubmitted plan is "undeal" only when it has a positive endTime still in the
			// future. A past endTime, or an endTime of zero or less, makes it "outOfDate".
			if (homework.submitFlag == 0) {
				if (homework.endTime > 0) {
					if (nowTime > homework.endTime)
						homework.state = STATE_OUT_OF_DATE;
					else
						homework.state = STATE_UNDEAL;
				} else
					homework.state = STATE_OUT_OF_DATE;
			} else {
				// A submitted plan counts as commented only when teacherFeedback is non-empty.
				// Null and "" both give "uncomment".
				if (!TextUtils.isEmpty(homework.teacherFeedback))
					homework.state = STATE_COMMENT;
				else
					homework.state = STATE_UNCOMMENT;

			}

			if (FILTER_UNFINISHED.equals(filterSelector)) {
				if (STATE_OUT_OF_DATE.equals(homework.state)
						|| STATE_UNDEAL.equals(homework.state))
					filteredPlans.add(homework);

			} else if (FILTER_FINISHED.equals(filterSelector)) {
				if (STATE_COMMENT.equals(homework.state)
						|| STATE_UNCOMMENT.equals(homework.state))
					filteredPlans.add(homework);
			}

		}

		// Sorting happens before the first page is taken, so each page is a slice of the sorted
		// order.
		if (FILTER_UNFINISHED.equals(filterSelector)) {
			Collections.sort(filteredPlans, createTimeComparator);
		}

		else if (FILTER_FINISHED.equals(filterSelector)) {

			Collections.sort(filteredPlans, submitTimeComparator);

		}
		loadNextPage();
		adapter.notifyDataSetChanged();

		// The footer is reset only when there is something to page through.
		if (filteredPlans.size() > 0)
			listView.getFooterView().setState(0);

	}

	/**
	 * Caches a row's child views, stored as the row's untagged view tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView timeText;
		TextView titleText;
		TextView stateText;
		View dividerView;
	}

	/**
	 * Displays visiblePlans, not filteredPlans, so rows grow only as loadNextPage appends and
	 * notifyDataSetChanged is called.
	 */
	class StudyPlanAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public StudyPlanAdapter(Context cxt) {
			context = cxt;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return visiblePlans == null ? 0 : visiblePlans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView when given. The holder is refilled from the plan at this position
		 * every time, so no data from a previously shown plan survives.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;

			StudyPlanInfoForNew plan = visiblePlans.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_learn_menu, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.header_iv);
				holder.stateText = (TextView) convertView
						.findViewById(R.id.state_tv);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.dividerView = convertView
						.findViewById(R.id.divider_line_view);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setSubjectIcon(holder.icon, plan.subjectName);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy.MM.dd HH:mm:ss SSS");
			Log.d("yang", "--StudyPlanListActivity--startTime="
					+ sdf.format(new Date(plan.startTime)));
			Log.d("yang", "--StudyPlanListActivity--endTime="
					+ sdf.format(new Date(plan.endTime)));
			// Shows the range as two yyyy.MM.dd dates joined by " - ", from startTime and endTime
			// in epoch milliseconds.
			holder.timeText.setText(dateFormat.format(new Date(plan.startTime))
					+ " - " + dateFormat.format(new Date(plan.endTime)));
			holder.titleText.setText(plan.title);
			setStateText(holder.stateText, plan.state);

			if (position == visiblePlans.size() - 1) {

			}

			// Stores the plan on the row so onItemClick can read it back without consulting the
			// lists.
			convertView.setTag(R.id.tag_second, plan);
			return convertView;
		}

		/**
		 * "已评" is red; the other labels are black. The "undeal" state, and any state not listed,
		 * hides the label.
		 */
		private void setStateText(TextView tv, String state) {
			if (STATE_COMMENT.equals(state)) {
				tv.setText("已评");
				tv.setTextColor(0xffff0000);
				tv.setVisibility(View.VISIBLE);
			} else if (STATE_UNCOMMENT.equals(state)) {
				tv.setText("未评");
				tv.setTextColor(0xff000000);
				tv.setVisibility(View.VISIBLE);
			} else if (STATE_OUT_OF_DATE.equals(state)) {
				tv.setText("已过期");
				tv.setTextColor(0xff000000);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
				tv.setTextColor(0xff000000);
				tv.setVisibility(View.GONE);
			}
		}

		/**
		 * Maps ten known subject names to icons. Any other name, including null, falls back to the
		 * parents icon.
		 */
		private void setSubjectIcon(ImageView view, String name) {
			if ("语文".equals(name)) {
				view.setImageResource(R.drawable.subject_chinese);
			} else if ("数学".equals(name)) {
				view.setImageResource(R.drawable.subject_math);
			} else if ("英语".equals(name)) {
				view.setImageResource(R.drawable.subject_english);
			} else if ("物理".equals(name)) {
				view.setImageResource(R.drawable.subject_physics);
			} else if ("化学".equals(name)) {
				view.setImageResource(R.drawable.subject_chemistry);
			} else if ("生物".equals(name)) {
				view.setImageResource(R.drawable.subject_biology);
			} else if ("政治".equals(name)) {
				view.setImageResource(R.drawable.subject_politics);
			} else if ("历史".equals(name)) {
				view.setImageResource(R.drawable.subject_history);
			} else if ("地理".equals(name)) {
				view.setImageResource(R.drawable.subject_geography);
			} else if ("家长错题本".equals(name)) {
				view.setImageResource(R.drawable.subject_parents);
			} else {
				view.setImageResource(R.drawable.subject_parents);
			}
		}
	}
}
