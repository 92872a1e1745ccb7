/*
 * Shows a pull-to-refresh, load-more list of micro-courses. The list is either fetched page by
 * page for the class id in the fragment arguments, or filtered by subject from the courses a
 * TodayMicroCourseActivity host already holds. Results arrive in onRequestFinished, which clears
 * or appends to the shared courseList and then sends a message to the handler. The handler stops
 * the refresh and load indicators and has CourseListAdapter redraw. pageIndex links onRefresh,
 * onLoadMore and onRequestFinished: a refresh resets it to 1 so the next result replaces the list,
 * and each non-empty result advances it.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MyClassActivity;
import com.pridevio.activity.TodayMicroCourseActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.MicroInfoRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MicroCourseFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Argument keys read in initData: a positive class id enables network loading, a SubjectInfo
	 * filters the host activity's courses, and the boolean switches the empty view to a welcome
	 * text.
	 */
	public static final String KEY_CLASS_ID = "classId";
	public static final String KEY_SUBJECT_INFO = "subjectInfo";
	public static final String KEY_IS_NEW_PUBLIC_CLASS = "isNewPublicClass";
	
	private static final int REQUEST_CODE_MICRO_COURSE = 1001;
	
	private View rootView;
	private Activity activity;
	private CourseListAdapter adapter;
	private ListView listView;
	private UserInfo userInfo;
	private View emptyView;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageLoadingListener = new CoverImageListener();
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Shared by the adapter, the request callback and the click handler; rows are drawn straight
	 * from this list, so any change must be followed by notifyDataSetChanged.
	 */
	private List<MicroCourseInfo> courseList = new ArrayList<MicroCourseInfo>();
	private int classId;
	private int unusedPage = 0;
	/**
	 * Page to request next; starts at 1, is reset by onRefresh and only grows after a page that
	 * returned at least one course.
	 */
	private int pageIndex = 1;
	/**
	 * Size of the most recent page; 0 when the request returned no list.
	 */
	private int resultCount = 0;
	
	private Handler handler = new Handler() {

		// Message 205 follows the success path of onRequestFinished and 206 its failure path; both
		// end whichever indicator is active, and only 205 redraws the list while 206 shows a
		// network-failure toast.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 205:
				 if(swipeRefreshLayout.isRefreshing()){
					 swipeRefreshLayout.setRefreshing(false);
                 }
				 if(swipeRefreshLayout.isLoading()){
                	 swipeRefreshLayout.setLoading(false);
                 }
                 adapter.notifyDataSetChanged();
				break;
			case 206:
				 if(swipeRefreshLayout.isRefreshing()){
					 swipeRefreshLayout.setRefreshing(false);
                 }
				 if(swipeRefreshLayout.isLoading()){
                	 swipeRefreshLayout.setLoading(false);
                 }
				Toast.makeText(activity, "获取微课信息失败，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};

	};
	
	public static MicroCourseFragment newInstance() {
		MicroCourseFragment fragment = new MicroCourseFragment();
		return fragment;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.micro_course_fragment, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initViews must run first because initData uses activity, swipeRefreshLayout and
		// emptyView, which initViews assigns.
		initViews();
		initData();
	}
	
	@SuppressLint({ "InlinedApi", "ResourceAsColor" }) 
	private void initViews() {
		// Covers are cached in memory only, and considerExifParams lets the loader apply the
		// photo's EXIF orientation.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).build();
		activity = getActivity();
		userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
		emptyView = rootView.findViewById(R.id.empty_view_layout);
		listView = (ListView) rootView.findViewById(R.id.video_course_list);
		// The empty view is attached only after 300 ms, so during that delay an empty list shows
		// nothing rather than the empty message.
		listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                    listView.setEmptyView(emptyView);
            }
		}, 300);
		adapter = new CourseListAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		swipeRefreshLayout.setOnLoadMoreListener((SwipeRefreshLayout.OnLoadMoreListener)this);
		swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)this);
		// Both pull-down refresh and pull-up load-more are on by default; initData turns them off
		// for the subject-filtered case.
		swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout.setLoadMoreEnabled(true);
	}
	
	private void initData() { 
		MicroInfoRequest request = new MicroInfoRequest(userInfo.pupilId, 3, -1);
		Bundle bundle = getArguments();
		 classId = bundle != null ? bundle.getInt(KEY_CLASS_ID, -1) : -1;
		// Only a positive class id starts a request; a missing argument or missing bundle gives
		// -1, so no network load happens.
		if (classId>0) {
			request.setClassId(classId);
			// 网络请求
			executeRequest(request, this);
		}
		
		if (bundle!=null && bundle.getSerializable(KEY_SUBJECT_INFO)!=null) {
			SubjectInfo subjectInfo = (SubjectInfo) bundle.getSerializable(KEY_SUBJECT_INFO);
			if (activity instanceof TodayMicroCourseActivity) {
				// Courses here come from the host activity, not the network, so refresh and
				// load-more are disabled.
				swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.DISABLED);
				TodayMicroCourseActivity todayMicroCourseActivity = (TodayMicroCourseActivity) activity;
				if (todayMicroCourseActivity.microCourseInfos !=null && todayMicroCourseActivity.microCourseInfos.size()>0) {
					if (courseList != null) {
						courseList.clear();
					}
					for (int i=0; i<todayMicroCourseActivity.microCourseInfos.size(); i++) {
						MicroCourseInfo microCourseInfo = todayMicroCourseActivity.microCourseInfos.get(i);
						// A course is kept when its subject name equals the selected one; a
						// subjectType of "all" keeps every course regardless of name.
						if (microCourseInfo.subjectName.equals(subjectInfo.subjectName)) {
							courseList.add(microCourseInfo);
						}else {
							if (subjectInfo.subjectType.equals("all")) {
								courseList.add(microCourseInfo);
							}
						}
					}
				}
				
				// The handler is messaged only when something matched, so an empty filter result
				// leaves the list as it was and no redraw is requested.
				if (courseList.size()>0) {
					handler.sendEmptyMessage(205);
				}
			}
		}
		
		if (bundle!=null && bundle.getBoolean(KEY_IS_NEW_PUBLIC_CLASS, false)) {
			// For a new public class, the empty view loses its image, shows the welcome string and
			// is pinned to the top of its RelativeLayout parent.
			emptyView.findViewById(R.id.empty_view_imageview).setVisibility(View.GONE);
	         TextView textView = (TextView) emptyView.findViewById(R.id.empty_view_text);
	         textView.setText(activity.getString(R.string.welcome_new_student));
	         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	         params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	         emptyView.setLayoutParams(params);
		}
	}
	
	private class CourseListAdapter extends BaseAdapter {
		/**
		 * createTime is taken as epoch milliseconds and shown as month.day hour:minute.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.CHINA);
		private final LayoutInflater inflater;
		
		public CourseListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return courseList != null && courseList.size() > 0 ? courseList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (courseList != null && courseList.size()>position+1) ? courseList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Binds every field on each call; a recycled convertView is reused, but its children
			// are looked up again rather than read from a cached holder.
			MicroCourseInfo info = courseList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_micro_course_list, null);
			}
			CourseItemHolder holder = new CourseItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.video_title);
			holder.title.setText(info.title);
			holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
			holder.teacherName.setText(info.sendUserName);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			holder.createTime.setText(dateFormat.format(new Date(info.createTime)));

			holder.tvShowNoScore = (TextView) convertView.findViewById(R.id.tv_show_no_score);
			holder.ratingBarLayout = (LinearLayout) convertView.findViewById(R.id.ll_ratingbar_layout);

			holder.subjectNameAndKnowledge = (TextView) convertView.findViewById(R.id.subject_name_and_knowledge);
			holder.subjectNameAndKnowledge.setText(buildSubjectLabel(info));

			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.item_score_bar);

			holder.coverImageFirst = (ImageView)convertView.findViewById(R.id.iv_video_image);
			holder.coverImageSecond = (ImageView)convertView.findViewById(R.id.iv_video_image1);
			holder.coverImageThird = (ImageView)convertView.findViewById(R.id.iv_video_image2);
			holder.describeView = (TextView)convertView.findViewById(R.id.item_tv_describe);
			bindCoverImages(info,holder);

			// A course with no votes or a non-positive average shows the no-score text instead of
			// the stars.
			if(computeRating(info.totalScore,info.numberOfVotes)<=0){
				holder.ratingBarLayout.setVisibility(View.GONE);
				holder.tvShowNoScore.setVisibility(View.VISIBLE);
			}else{
				holder.ratingBarLayout.setVisibility(View.VISIBLE);
				holder.tvShowNoScore.setVisibility(View.GONE);
				holder.ratingBar.setRating(computeRating(info.totalScore,info.numberOfVotes));
			}
			convertView.setTag(R.id.tag_first, holder);
			// The untagged slot holds the course itself, which onItemClick reads to build the
			// player intent.
			convertView.setTag(info);
			return convertView;
		}
		
		private void bindCoverImages(MicroCourseInfo microCourse, CourseItemHolder holder){
			// questionIds is a comma-separated list of file ids; each id becomes FILE_URL +
			// "?file_id=" + id. One to three ids show that many covers and hide the description.
			// Lists with more than three ids match no branch, so the description is hidden and the
			// cover views are left unchanged. With no ids, only the description text is shown.
			if(!TextUtils.isEmpty(microCourse.questionIds)){
				String[] imageIds = microCourse.questionIds.split(",");
				if (imageIds.length == 1){
					String imageUrl1 = AppConfig.FILE_URL+ "?file_id=" + imageIds[0];
					ImageLoader.getInstance().displayImage(imageUrl1, holder.coverImageFirst, displayOptions,imageLoadingListener);
					holder.coverImageFirst.setVisibility(View.VISIBLE);
					holder.coverImageSecond.setVisibility(View.GONE);
					holder.coverImageThird.setVisibility(View.GONE);
				}else if (imageIds.length == 2){
					String imageUrl1 = AppConfig.FILE_URL+ "?file_id=" + imageIds[0];
					ImageLoader.getInstance().displayImage(imageUrl1, holder.coverImageFirst, displayOptions,imageLoadingListener);
					holder.coverImageFirst.setVisibility(View.VISIBLE);

					String imageUrl2 = AppConfig.FILE_URL+ "?file_id=" + imageIds[1];
					ImageLoader.getInstance().displayImage(imageUrl2, holder.coverImageSecond, displayOptions,imageLoadingListener);
					holder.coverImageSecond.setVisibility(View.VISIBLE);
					holder.coverImageThird.setVisibility(View.GONE);
				}else if (imageIds.length == 3){
					String imageUrl1 = AppConfig.FILE_URL+ "?file_id=" + imageIds[0];
					ImageLoader.getInstance().displayImage(imageUrl1, holder.coverImageFirst, displayOptions,imageLoadingListener);
					holder.coverImageFirst.setVisibility(View.VISIBLE);

					String imageUrl2 = AppConfig.FILE_URL+ "?file_id=" + imageIds[1];
					ImageLoader.getInstance().displayImage(imageUrl2, holder.coverImageSecond, displayOptions,imageLoadingListener);
					holder.coverImageSecond.setVisibility(View.VISIBLE);

					String imageUrl3 = AppConfig.FILE_URL+ "?file_id=" + imageIds[2];
					ImageLoader.getInstance().displayImage(imageUrl3, holder.coverImageThird, displayOptions,imageLoadingListener);
					holder.coverImageThird.setVisibility(View.VISIBLE);
				}
				holder.describeView.setVisibility(View.GONE);
			}else{
				holder.describeView.setText(microCourse.description);
				holder.describeView.setVisibility(View.VISIBLE);
				holder.coverImageFirst.setVisibility(View.GONE);
				holder.coverImageSecond.setVisibility(View.GONE);
				holder.coverImageThird.setVisibility(View.GONE);
			}
		}
		class CourseItemHolder {
			TextView title;
			TextView teacherName;
			TextView createTime;
			TextView tvShowNoScore;
			LinearLayout ratingBarLayout;
			TextView subjectNameAndKnowledge;
			RatingBar ratingBar;
			ImageView coverImageFirst;
			ImageView coverImageSecond;
			ImageView coverImageThird;
			TextView describeView;
		}
	}

	/**
	 * Resizes each loaded cover to the screen width minus 31 density-scaled pixels, keeping the
	 * bitmap's aspect ratio. Example: a 1080 px screen at density 3 gives width 1080 − 93 = 987,
	 * and a 400×300 bitmap then gets height 987 / 400 × 300 = 740 after truncation.
	 */
	private static class CoverImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String s, View v, Bitmap bitmap) {
			if(bitmap != null){
				ImageView imageView = (ImageView)v;
				if(imageView!=null){
					ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
					layoutParams.width = ClientApplication.getScreenWidth()- (int)(31 * CommonUtils.density);
					layoutParams.height = (int)(layoutParams.width / (float)bitmap.getWidth() * bitmap.getHeight());
					imageView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	private float computeRating(String totalScore,int numberOfVotes){
		// Average score per vote, for example "14" over 4 votes gives 3.5; zero votes gives 0, and
		// totalScore must parse as a float or Float.valueOf throws.
		return numberOfVotes == 0 ? 0 : Float.valueOf(totalScore)*1.0f/numberOfVotes;
	}
	/**
	 * Joins the subject name with each comma-separated knowledge point, for example subject "A"
	 * with points "x,y" gives "A / x / y"; an empty knowledge point leaves just the subject name.
	 */
	public CharSequence buildSubjectLabel(MicroCourseInfo microCourse) {
		StringBuilder builder = new StringBuilder();
		builder.append(microCourse.subjectName);
		if (!TextUtils.isEmpty(microCourse.knowledgePoint)){
			for(String knowledgePoint : microCourse.knowledgePoint.split(",")){
				builder.append(" / ").append(knowledgePoint);
			}
		}
		return builder.toString();
	}
	
	@Override
	public void onRequestFinished(int code, BaseRequest request) {
		switch (code) {
		case 205:
			// 刷新/上拉的时候，清除可能有的原始数据
			if (pageIndex==1 && courseList != null && courseList.size() > 0) {
				courseList.clear();
			}
			resultCount = 0;
			if (request instanceof MicroInfoRequest) {
				List<MicroCourseInfo> getCourses = ((MicroInfoRequest) request).getCourses();
				if (getCourses != null) {
					resultCount = getCourses.size();
				}
				if (getCourses != null && getCourses.size()>0) {
					courseList.addAll(getCourses);
				}
			}
			
			// Advancing only on a non-empty page means an empty load-more result requests the same
			// page again next time.
			if (resultCount>0) {
				pageIndex++;
			}
			// The list has already been changed here, and the handler is what triggers the adapter
			// redraw.
			handler.sendEmptyMessage(205);
			break;
		case 206:
			handler.sendEmptyMessage(206);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the course stored on the row's tag in getView, not the adapter item, and passes
		// the whole list plus the tapped position to the player.
		MicroCourseInfo microCourseInfo = (MicroCourseInfo) view.getTag();
		Intent intent = new Intent(activity, MediaPlayActivityForMicroCourse.class);
		intent.putExtra("course_id", microCourseInfo.courseId);
		intent.putExtra("headUrlId", microCourseInfo.headUrlId);
		intent.putExtra("micNumber", courseList.size());
		intent.putExtra("micro_infos", (Serializable)courseList);
		intent.putExtra("curPosition", position);
		if (classId>0) {
			intent.putExtra("class_id", classId);
		}
		// The is_show_status extra is added only when the host is MyClassActivity.
		if (activity instanceof MyClassActivity) {
			intent.putExtra("is_show_status", true);
		}
		startActivityForResult(intent, REQUEST_CODE_MICRO_COURSE);
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes onRequestFinished clear the old list before adding the new
		// page.
		pageIndex=1;
		resultCount = 0;
		MicroInfoRequest request = new MicroInfoRequest(userInfo.pupilId, 3, -1);
		request.setPage(pageIndex);
		if (classId>0) {
			request.setClassId(classId);
			// 网络请求
			executeRequest(request, this);
		}
	}

	@Override
	public void onLoadMore() {
		// Marks loading before the request; the handler clears the flag when a success or failure
		// message arrives.
		swipeRefreshLayout.setLoading(true);
		MicroInfoRequest request = new MicroInfoRequest(userInfo.pupilId, 3, -1);
		// Requests the current pageIndex, which onRequestFinished has already advanced past the
		// last non-empty page.
		request.setPage(pageIndex);
		if (classId>0) {
			request.setClassId(classId);
			// 网络请求
			executeRequest(request, this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the player reloads the list, starting again from page 1 through
		// onRefresh.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_MICRO_COURSE:
				Logger.log("MicCourseFrg--onActivityResult----requestCode="+requestCode+",data="+data);
				onRefresh();
				break;

			default:
				break;
			}
		}
	}
}
