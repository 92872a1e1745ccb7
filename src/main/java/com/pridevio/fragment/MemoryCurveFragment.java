/*
 * Shows a month calendar that marks one subject's topics and opens a topic list for a clicked day.
 * initViews runs when the activity is created and again each time the fragment is shown again; it
 * sets up the calendar, wires the month buttons and the day click, then asks the session's
 * TopicLoader for the subject's topics. topicListener keeps the loaded topics, or, when there are
 * none, sends a TopicListRequest whose result arrives in responseCallback. Both paths post
 * DEFAULT_STATE to handler, which hands topicInfos to the calendar, so setSubjectInfo must be
 * called before initViews for anything to load.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.TopicListRequest;
import com.pridevio.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MemoryCurveFragment extends BaseFragment {

	public static int STATUS_ONE = 0, STATUS_TWO = 0,STATUS_THREE = 0,STATUS_FOUR = 0;
    public static int STATUS_FIVE = 0, STATUS_SIX = 0,STATUS_SEVEN = 0,STATUS_EIGHT = 0,STATUS_NINE = 0;
	
	private SubjectInfo subjectInfo;
	
	private TopicLoader topicManager;
	
	/**
	 * Latest topic list, written by topicListener or responseCallback and read by handler when it
	 * updates the calendar.
	 */
	private List<CreateTopicInfo> topicInfos;
	
	private static final int DEFAULT_STATE = 0;
	
	public String getSubjectType() {
		// Null until setSubjectInfo has been given a subject.
		return subjectInfo != null ? subjectInfo.subjectType: null;
	}

	private View rootView;

	private Activity activity;

	private CalendarView calendarView;

	private ImageButton previousMonthButton;

	private TextView calendarTitle;

	private ImageButton nextMonthButton;

	private SimpleDateFormat dateFormat;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible, views and listeners are set up again and the
		// topics are reloaded.
		if(hidden == false){
			initViews();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.memory_curve_layout, null);
		
		return rootView;
	}
	
	public void setSubjectInfo(SubjectInfo subjectInfo){
		this.subjectInfo = subjectInfo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		
		initViews();
	}
	
	private void initViews(){
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendarView = (CalendarView) rootView.findViewById(R.id.calendar);
		calendarView.setSelectRange(false);
		previousMonthButton = (ImageButton) rootView.findViewById(R.id.calendarLeft);
		calendarTitle = (TextView) rootView.findViewById(R.id.calendarCenter);
		nextMonthButton = (ImageButton) rootView.findViewById(R.id.calendarRight);
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, so the calendar
			// gets midnight of today.
			Date date = dateFormat.parse(dateFormat.format(new Date()));
			calendarView.setCalendarDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The year-month string is split on "-" into year and month to build the title.
		String[] currentDay = calendarView.getYearAndMonth().split("-");
		calendarTitle.setText(currentDay[0] + "年" + currentDay[1] + "月");
		
		previousMonthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Month navigation returns the same kind of string, so the title keeps following
				// the shown month.
				String[] currentDay = calendarView.clickLeftMonth().split("-");
				calendarTitle.setText(currentDay[0] + "年" + currentDay[1] + "月");
				
			}
		});
		
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {

				String[] currentDay = calendarView.clickRightMonth().split("-");
				calendarTitle.setText(currentDay[0] + "年" + currentDay[1] + "月");
				
			}
		});
		
		calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			
			@Override
			public void onItemClick(Date clickedDate, Date startDate, Date endDate, List<CreateTopicInfo> createTopicInfoList) {
				// Topics are copied into a BaseInfo array for the bundle; an empty day gives an
				// empty array.
				BaseInfo[] topicInfos2 = new BaseInfo[createTopicInfoList.size()];
				for(int i=0; i < createTopicInfoList.size(); i ++){
					topicInfos2[i] = createTopicInfoList.get(i);
				}
				
				Intent intent = new Intent(activity,TopicListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicInfos", topicInfos2);
				bundle.putSerializable("subjectInfo", subjectInfo);
				intent.putExtras(bundle);
				// The list screen's title is the end date in yyyy-MM-dd form.
				intent.putExtra("title", MemoryCurveFragment.this.dateFormat.format(endDate));
				activity.startActivity(intent);
				
			}
		});
		topicManager = ClientApplication.getInstance().getSessionManager();
		if(subjectInfo != null){
			// Without a subject nothing is loaded and the calendar shows no topics.
			topicManager.loadBySubject(activity, subjectInfo.subjectType, topicListener);
		}
	
	}
	
	LinearLayout contentLayout = null;
	
	private int firstIndex = 0,secondIndex = 0,thirdIndex = 0;
	
	TextView titleText = null;
	Button leftButton = null;
	Button rightButton = null;
	TextView hintText = null;
	
	private  TopicListCallback topicListener = new TopicListCallback(){
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topicInfos) {
			
			MemoryCurveFragment.this.topicInfos = topicInfos;
			int topicSize = topicInfos.size();
			if(topicSize > 0){
				// The calendar is updated through handler rather than directly from the callback.
				handler.sendEmptyMessage(DEFAULT_STATE);
				
			}else{
				UserInfo userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);

				// An empty local result falls back to a request built from the user's pupilId and
				// the subject type; subjectInfo is non-null here because loading only starts when
				// it is set.
				TopicListRequest topicRequest = new TopicListRequest(activity, userInfo.pupilId, MemoryCurveFragment.this.subjectInfo.subjectType,0);

				executeRequest(topicRequest, responseCallback);
			}
		

		};
		
	};
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DEFAULT_STATE:
				// Reads the field when the message is handled, so the most recently stored list is
				// shown.
				calendarView.setTopics(topicInfos);
				break;
			}

		}
	};
	
	private TaskCallback responseCallback = new TaskCallback(){

		@Override
		public void onTaskResult(int msgId, BaseRequest request) {

			switch (msgId) {
			// Only result id 113 is handled; other ids leave the calendar unchanged.
			case 113:
				TopicListRequest topicRequest = (TopicListRequest)request;
				// Replaces the stored list with the request's topics and reuses the same handler
				// path as a local load.
				topicInfos = topicRequest.getTopics();
				handler.sendEmptyMessage(DEFAULT_STATE);
		
				break;

			}

		}

	};
	
}
