/*
 * Shows a paged, filterable list of study plans for the current pupil inside a class screen. A
 * request started from initView fills allPlans, and its result is handed to the handler, which
 * calls filterByState. That method recomputes each plan's state, keeps the plans matching the
 * chosen tab, sorts them and moves the first page into pagePlans, the list the adapter draws.
 * Scrolling to the bottom calls loadNextPage to append further pages of five. A broadcast reload
 * and the session loader callback feed the same path through the handler.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MyClassActivity;
import com.pridevio.activity.StudyPlanActivityForNew;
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
import com.pridevio.view.XListView.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The item click handler reads the plan from the row view's tag, because the adapter's getItem
 * returns null.
 */
public class StudyPlanFragmentNew extends BaseFragment implements OnItemClickListener {
	private Activity activity;
	private UserInfo currentUser;
	private XListView listView;
	private StudyPlanAdapter adapter;
	
	private View titleBar;
	
	/**
	 * allPlans holds every loaded plan, filteredPlans holds those matching currentFilter in sorted
	 * order, and pagePlans holds the prefix of filteredPlans already shown.
	 */
	private List<StudyPlanInfoForNew> allPlans = new ArrayList<StudyPlanInfoForNew>();
	private List<StudyPlanInfoForNew> filteredPlans = new ArrayList<StudyPlanInfoForNew>();
	private List<StudyPlanInfoForNew> pagePlans = new ArrayList<StudyPlanInfoForNew>();
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	public static final String finishedState = "finished";
	public static final String unfinishedState = "unfinished";
	public static final String outOfDateState = "outOfDate";
	public static final String undealState = "undeal";
	public static final String commentState = "comment";
	public static final String uncommentState = "uncomment";
	
	/**
	 * Stays empty until the first filterByState call, so the handler falls back to the unfinished
	 * tab on the first load.
	 */
	public String currentFilter = "";
	
	class ItemViewHolder {
		ImageView icon;
		TextView timeView;
		TextView titleView;
		TextView stateView;
		View dividerView;
	}
	
	/**
	 * The handler switch handles every one of these codes except msgUnused.
	 */
	public static final int msgLoaded = 0x1001;
	public static final int msgNoNetwork = 0x1002;
	public static final int msgShowLoading = 0x1003;
	public static final int msgUnused = 0x1004;
	public static final int msgShowEmpty = 0x1005;
	public static final int msgNoMore = 0x1006;
	private Dialog loadingDialog;
	private TopicLoader studyPlanManager;

	/**翻页的下标*/
	private int pageOffset = 0;
	/**
	 * Set by loadNextPage once it runs past the end of filteredPlans, and cleared again whenever a
	 * new filter starts from offset zero.
	 */
	private boolean noMoreData = false;
	private RelativeLayout emptyLayout;
	private TextView emptyTextView;

	/**
	 * Ensures the fallback LearnMenuPlanLoader request is sent at most once, on the first empty
	 * result.
	 */
	private boolean firstLoad = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView call returns the same tree with its
		// listeners still attached.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.study_plan_list_activity, null);
		}
		return rootView;
	}
	
	public RadioGroup filterGroup;
	private View rootView;

	@SuppressWarnings("deprecation")
	private void initView() {
		Log.d("studyplan", "--StudyPlanFragmentNew-initView---mActivity="+activity);
		activity = getActivity();
		
		titleBar = rootView.findViewById(R.id.ctn_title_bar);
		titleBar.setVisibility(View.GONE);
		
		currentUser = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
		// The same session manager object serves both as the user source and as the study plan
		// loader used by the callback and the broadcast receiver.
		studyPlanManager = ClientApplication.getInstance().getSessionManager();
		
		subjectManager = AppPreferences.getInstance();
		subjects = subjectManager.getSubjectInfos();
		listView = (XListView) rootView.findViewById(R.id.learn_menu_listview);
		// Only pull-up loading is enabled, and auto-load fires onLoadMore when the list reaches
		// its end.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(refreshListener);
		listView.setFocusable(false);
		adapter = new StudyPlanAdapter(activity);
		listView.setAdapter(adapter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.yangment.cuotiben.studyplanchanged");
		// Registered against the activity and unregistered in onDestroy, so initView must run
		// exactly once per registration.
		activity.registerReceiver(changeReceiver, filter);
		filterGroup = (RadioGroup) rootView.findViewById(R.id.study_plan_rg);
		filterGroup.setOnCheckedChangeListener(filterCheckListener);
		listView.setOnItemClickListener(this);

		if (popupHelper == null) {
			popupHelper = new SubjectPopup(activity);
			popupHelper.setSubjects(subjects);
		}
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_none_study);
		emptyTextView = (TextView) rootView.findViewById(R.id.tv_none_study_plan);
		emptyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.show(emptyTextView);
			}
		});
		// The cast to MyClassActivity requires that this fragment be hosted only by that activity,
		// otherwise it throws ClassCastException before the request is sent.
		StudyPlanRequest2 req = new StudyPlanRequest2(activity, String.valueOf(currentUser.pupilId), "", 4);
		req.setClassId(((MyClassActivity)activity).getClassId());
		sendRequest(req, this);
	}
	
	private void loadUserAndPlans() {
		currentUser = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
		if (currentUser != null) {
			loadingDialog = DialogHelper.createRotateDialog(activity);
			loadingDialog.show();
			studyPlanManager.loadStudyPlansForUser(activity, studyPlanCallback);
		}
	}
	
	/**
	 * Relies on initView having run, because popupHelper is dereferenced without a null check.
	 */
	@Override
	public void onDestroy() {
		if (changeReceiver != null) {
			activity.unregisterReceiver(changeReceiver);
		}
		popupHelper.release();
		popupHelper = null;
		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int reqCodeName, BaseRequest baseReq) {
		switch (reqCodeName) {
			// On success, allPlans is replaced and msgLoaded re-applies the current filter. On
			// failure, the empty view is shown and the old list is left untouched.
			case 0xbb: // 加载成功
				StudyPlanRequest2 request = (StudyPlanRequest2) baseReq;
				allPlans = request.getStudyPlans();
				handler.sendEmptyMessage(msgLoaded);
				break;
			case 0xbc: // 加载失败
				handler.sendEmptyMessage(msgShowEmpty);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StudyPlanInfoForNew infoForNew = (StudyPlanInfoForNew) view.getTag(R.id.tag_second);
		Intent intent = new Intent(activity, StudyPlanActivityForNew.class);
		intent.putExtra("info", infoForNew);
		startActivity(intent);
	}

	private static final int pageCount = 5;
	/**
	 * Appends up to pageCount items starting at pageOffset. For example, with 7 filtered plans the
	 * first call adds indexes 0 to 4, and the second adds 5 and 6 and then sets noMoreData on its
	 * two spare iterations. With exactly 5 plans, noMoreData is only set by the next call, which
	 * adds nothing.
	 */
	private void loadNextPage() {
		int i = 0;
		int dataLength = filteredPlans.size();
		while (i < pageCount) {
			if (pageOffset <= dataLength - 1) {
				pagePlans.add(filteredPlans.get(pageOffset++));
			} else {
				noMoreData = true;
			}
			i ++;
		}
	}

	/**
	 * 获取当前的时间，去掉小时分钟秒
	 * @return
	 */
	public Date getTodayStart() {
		// Returns local midnight of today, in the device's default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND,0);
		return calendar.getTime();
	}
	
	class StudyPlanAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public StudyPlanAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// The row count follows pagePlans, so notifyDataSetChanged must be called after every
			// change to that list.
			return pagePlans == null ? 0 : pagePlans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// timeView icon\titleView\stateView
			StudyPlanInfoForNew dataItem = pagePlans.get(position);
			
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_learn_menu, null);
				holder = new ItemViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.header_iv);
				holder.stateView = (TextView) convertView.findViewById(R.id.state_tv);
				holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
				holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
				holder.dividerView = convertView.findViewById(R.id.divider_line_view);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse their holder, so every field is set again below to avoid
				// showing stale data.
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			setSubjectIcon(holder.icon, dataItem.subjectName);
			String start = dateFormat.format(new Date(dataItem.startTime));
			String end = dateFormat.format(new Date(dataItem.endTime));
			holder.timeView.setText(start + " - " + end);
			holder.titleView.setText(dataItem.title);
			setStateText(holder.stateView, dataItem.state);
			// Stores the plan under a separate tag key so it does not replace the holder kept in
			// the default tag.
			convertView.setTag(R.id.tag_second,dataItem);
			return convertView;
		}

		private void setStateText(TextView stateView, String stateString) {
			// Only commented, uncommented and out-of-date plans get a label. Undealt plans and any
			// other state hide it, and only the commented label is red.
			if (commentState.equals(stateString)) {
				stateView.setText("已评");
				stateView.setTextColor(0xffff0000);
				stateView.setVisibility(View.VISIBLE);
			} else if (uncommentState.equals(stateString)) {
				stateView.setText("未评");
				stateView.setTextColor(0xff000000);
				stateView.setVisibility(View.VISIBLE);
			} else if (outOfDateState.equals(stateString)) {
				stateView.setText("已过期");
				stateView.setTextColor(0xff000000);
				stateView.setVisibility(View.VISIBLE);
			} else {
				stateView.setText("");
				stateView.setTextColor(0xff000000);
				stateView.setVisibility(View.GONE);
			}
		}
		
		private void setSubjectIcon(ImageView iconView, String subjectString) {
			if ("语文".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_chinese);
			} else if ("数学".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_math);
			} else if ("英语".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_english);
			} else if ("物理".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_physics);
			} else if ("化学".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_chemistry);
			} else if ("生物".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_biology);
			} else if ("政治".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_politics);
			}else if ("历史".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_history);
			}else if ("地理".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_geography);
			}else if ("家长错题本".equals(subjectString)) {
				iconView.setImageResource(R.drawable.subject_parents);
			} else {
				iconView.setImageResource(R.drawable.subject_parents);
			}
		}
	}
	
	private OnCheckedChangeListener filterCheckListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The background level switches the group's drawable to match the selected tab. Any
			// other checked id changes nothing.
			if (checkedId == R.id.learn_menu_no_finish) {
				filterGroup.getBackground().setLevel(0);
				filterByState(unfinishedState);
			} 
			if (checkedId == R.id.learn_menu_finished) {
				filterGroup.getBackground().setLevel(1);
				filterByState(finishedState);
			}
		}
	};
	
	private XListViewListener refreshListener = new XListViewListener() {
		
		@Override
		public void onLoadMore() {
			// Posting with zero delay defers paging until the current event finishes, so the
			// footer is stopped after the adapter has been updated.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadNextPage();
					adapter.notifyDataSetChanged();
					// When nothing matches the filter, the footer is stopped without the no-more
					// flag.
					if (filteredPlans.size() < 1) {
						listView.stopLoadMore();
					} else {
						listView.stopLoadMore(noMoreData);
					}
				}
			},0);
		}
		
		@Override
		public void onRefresh() {
		}
	};
	
	/**
	 * Each call rebuilds the view from scratch: offset, flag and both derived lists are reset
	 * before allPlans is scanned.
	 */
	public void filterByState(String state) {
		currentFilter = state;
		filteredPlans.clear();
		pageOffset = 0;
		noMoreData = false;
		pagePlans.clear();
		// The cutoff is 23:59:59 today. An unsubmitted plan counts as out of date when its end
		// time is before the cutoff, so a plan ending today at 18:00 is already out of date, while
		// one ending tomorrow is undealt.
		long endTime = getTodayStart().getTime() + 24L * 60 * 60 * 1000 - 1000;
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		for (int i = 0; i < allPlans.size(); i++) {
			StudyPlanInfoForNew info = allPlans.get(i);
			// States are written back into the shared plan objects, so the adapter and comparators
			// see the values computed here.
			if (info.submitFlag == 0) {
				if (info.endTime > 0) {
					if (endTime > info.endTime) {
						info.state = outOfDateState;
					} else {
						info.state = undealState;
					}
				} else {
					// An unsubmitted plan with no positive end time is treated as out of date.
					info.state = outOfDateState;
				}
			} else {
				if (!TextUtils.isEmpty(info.teacherFeedback)) {
					info.state = commentState;
				} else {
					info.state = uncommentState;
				}
			}
			// A filter value other than the two tab states leaves filteredPlans empty.
			if (unfinishedState.equals(state)) {
				if (outOfDateState.equals(info.state) || undealState.equals(info.state)) {
					filteredPlans.add(info);
				}
			} else if (finishedState.equals(state)) {
				if (commentState.equals(info.state) || uncommentState.equals(info.state)) {
					filteredPlans.add(info);
				}
			}
		}
		if (unfinishedState.equals(state)) {
			Collections.sort(filteredPlans, unfinishedComparator);
		} else if (finishedState.equals(state)) {
			Collections.sort(filteredPlans, finishedComparator);
		}
		loadNextPage();
		adapter.notifyDataSetChanged();
		if(filteredPlans.size()>0){
			// Resets the footer only when there is something to page through.
			listView.getFooterView().setState(0);
		}
	}
	
	public Comparator<StudyPlanInfoForNew> finishedComparator = new Comparator<StudyPlanInfoForNew>() {

		@Override
		public int compare(StudyPlanInfoForNew lhs, StudyPlanInfoForNew rhs) {
			// Different states sort by plain string order, so "comment" comes before "uncomment"
			// and commented plans lead the finished tab.
			if (!lhs.state.equals(rhs.state)) {
				return lhs.state.compareTo(rhs.state);
			} else {
				Long leftSubmitTime = 0l;
				Long rightSubtimTime = 0l;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (lhs.submitFlag > 0) {
					leftSubmitTime = lhs.submitTime;
				} else if (lhs.submitTime > 0) {
					leftSubmitTime = lhs.submitTime;
				} else {
					leftSubmitTime = 0l;
				}
				if (rhs.submitTime > 0) {
					rightSubtimTime = rhs.submitTime;
				} else if (rhs.submitTime > 0) {
					rightSubtimTime = rhs.submitTime;
				} else {
					rightSubtimTime = 0l;
				}

				// Within a state, plans are ordered by submit time with the newest first. The
				// difference is reduced to a sign instead of being cast to int, which avoids
				// overflow on long millisecond values. A time of 0 sorts last.
				if (leftSubmitTime - rightSubtimTime > 0) {
					return -1;
				} else if (leftSubmitTime - rightSubtimTime < 0) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	};

	public Comparator<StudyPlanInfoForNew> unfinishedComparator = new Comparator<StudyPlanInfoForNew>() {

		@Override
		public int compare(StudyPlanInfoForNew lhs, StudyPlanInfoForNew rhs) {
			if (!lhs.state.equals(rhs.state)) {
				// The string order is reversed, so "undeal" sorts before "outOfDate" and plans
				// still open come first.
				return rhs.state.compareTo(lhs.state);
			} 
			else {
				long c = 0;
				// Out-of-date plans are ordered by the earliest end time first. Undealt plans are
				// ordered by creation time with the newest first.
				if (outOfDateState.equals(lhs.state)) {
					c = lhs.endTime - rhs.endTime;
					return c > 0 ? 1 : (c < 0 ? -1 : 0);
				} else {
					c = lhs.createTime - rhs.createTime;
					return c > 0 ? -1 : (c < 0 ? 1 : 0);
				}
			}
		}
	};
	
	private StudyPlanListener studyPlanCallback = new StudyPlanListener() {

		@Override
		public void onStudyPlansLoaded(List<StudyPlanInfo> plans) {
		}
		
		@Override
		public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> plans) {
			// A null list still posts msgLoaded, which re-filters whatever allPlans already holds.
			if (plans == null) {
				handler.sendEmptyMessage(msgLoaded);
			} else {
				if (allPlans != null) {
					allPlans.clear();
					pageOffset = 0;
				}

				// An empty result on the first load tries the LearnMenuPlanLoader request when the
				// user has a jjwUserId. Otherwise, and on any later empty result, the empty view
				// is shown.
				if (plans.size()>0) {
					allPlans = plans;
					handler.sendEmptyMessage(msgLoaded);
				} else if (firstLoad) {
					firstLoad = false;
					if (currentUser != null && !TextUtils.isEmpty(currentUser.jjwUserId)) {
						LearnMenuPlanLoader planLoader = new LearnMenuPlanLoader(currentUser, activity);
						sendRequest(planLoader, StudyPlanFragmentNew.this);
					}else {
						handler.sendEmptyMessage(msgShowEmpty);
					}
				} else {
					handler.sendEmptyMessage(msgNoMore);
				}
			}
		}
	};

	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The connectivity action is received but has no effect.
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			}
			if ("com.yangment.cuotiben.studyplanchanged".equals(action)) {
				// The reload runs without the loading dialog, and its result comes back through
				// studyPlanCallback.
				studyPlanManager.loadStudyPlansForUser(activity, studyPlanCallback);
			}
		}
	};
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the fragment. All list and view updates from callbacks go through it.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case msgLoaded:
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				// Keeps the tab the user chose across reloads, and starts on the unfinished tab
				// when no filter has been applied yet.
				filterByState(TextUtils.isEmpty(currentFilter)?unfinishedState:currentFilter);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			case msgNoMore:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showEmptyView();
				break;
			case msgNoNetwork:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(activity, "无网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case msgShowLoading:
				// Replaces the stored dialog reference, so a dialog that is already showing would
				// no longer be dismissed by the other cases.
				loadingDialog = DialogHelper.createRotateDialog(activity);
				loadingDialog.show();
				break;
			case msgShowEmpty:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showEmptyView();
				break;
			}
        }
    };
    private SubjectPopup popupHelper;
	private List<SubjectInfo> subjects;
	private AppPreferences subjectManager;
	
	/**
	 * Hides the list and shows the empty layout, whose text opens the subject popup when tapped.
	 */
	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}
}
