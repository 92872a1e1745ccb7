/*
 * Shows a pupil's subjects with their micro-course counts, searches micro-courses by typed
 * keyword, and lists the courses for a knowledge point picked on a separate filter screen. One
 * ListView is shared by two modes: MODE_SUBJECT shows subjectAdapter with thin dividers, and
 * MODE_KNOWLEDGE shows courseAdapter with wider dividers and may hide the search and filter
 * headers. Each request goes out through sendRequest with this activity as callback. onTaskResult
 * stores the returned data or error text in fields and posts a message, and the handler then hides
 * the loading dialog and rebinds the list on the thread that created the activity. Tapping a
 * course opens the player with the whole current course list and the tapped position.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.pridevio.adapter.SubjectMicNumberAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.MicroCourseByConditionRequest;
import com.pridevio.request.MicroInfoRequest;
import com.pridevio.request.SubjectCountRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Item clicks are routed by the current mode: subject rows open the filter screen and course rows
 * open the player.
 */
public class SearchKnowledgeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * 筛选知识点返回请求码
	 */
	public final static int REQUEST_CODE = 5;

	/**
	 * Both header layouts are hidden after a subject row is tapped and shown again by
	 * resetToDefaultMode or by an empty filter result.
	 */
	private RelativeLayout searchLayout;
	private LinearLayout filterLayout;
	/** 输入查询的关键字 */
	private EditText keywordEdit;
	/** 返回列表 */
	private ListView resultList;
	private TextView backButton;
	private TextView titleText;

	/** 搜索知识点模式 */
	private static final int MODE_SUBJECT = 3;
	/** 搜索微课模式 */
	private static final int MODE_KNOWLEDGE = 4;
	/** 显示筛选学科列表适配器 */
	private SubjectMicNumberAdapter subjectAdapter;
	/** 学科含微课数量数据列表 */
	private List<SubjectAndMicNumber> subjects;
	/** 根据关键字搜索出的微课信息列表 */
	private List<MicroCourseInfo> courses = new ArrayList<MicroCourseInfo>();
	/**
	 * Its pupilId is passed to every request this screen sends.
	 */
	private UserInfo userInfo;
	/** 搜索模式，默认为搜索知识点模式 */
	private int mode = MODE_SUBJECT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_knowledge);
		// initViews must run first because initData sets the adapter and divider on resultList.
		initViews();
		initData();

	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(getString(R.string.text_search));
		titleText.setVisibility(View.VISIBLE);
		titleText.setOnClickListener(this);

		searchLayout = (RelativeLayout) findViewById(R.id.rl_search_layout);
		filterLayout = (LinearLayout) findViewById(R.id.ll_filter_layout);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		keywordEdit = (EditText) findViewById(R.id.et_search_by_keyword);
		keywordEdit.addTextChangedListener(searchWatcher);

		resultList = (ListView) findViewById(R.id.lsv_micro_course);
		resultList.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		userInfo = ClientApplication.getInstance().getSessionManager()
				.getCurrentUser(this);

		// The dialog stays up until the handler receives its first message, since every message
		// hides it.
		showLoadingDialog();

		// subjects is still null here; the real rows arrive through setItems once the
		// subject-count result is handled.
		subjectAdapter = new SubjectMicNumberAdapter(this, subjects);
		resultList.setDividerHeight(getDividerHeight(MODE_SUBJECT));
		resultList.setAdapter(subjectAdapter);

		// Created now but attached to the list only when course results arrive.
		courseAdapter = new MicroCourseAdapter(this);

		// The reply comes back through onTaskResult and is handled in its subject-count branches.
		SubjectCountRequest request = new SubjectCountRequest(
				userInfo.pupilId);
		sendRequest(request, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// In knowledge mode, back returns to the subject list instead of closing. Clearing the
			// text also fires searchWatcher, which rebinds the subject adapter.
			if (mode == MODE_KNOWLEDGE) {
				// 调整回搜索知识点模式
				keywordEdit.setText("");
				resetToDefaultMode();
			} else {
				// The keyboard is hidden only when the window's soft input mode equals
				// SOFT_INPUT_STATE_VISIBLE.
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				finish();
			}
			break;
		case R.id.btn_cancel:
			Editable text = keywordEdit.getText();
			// Text made only of spaces is left in place. Clearing real text fires searchWatcher
			// and switches the list back to subjects.
			if (!TextUtils.isEmpty(text.toString().trim())) {
				keywordEdit.setText("");
			}
			break;
		}
	}

	/** 重置为默认模式，搜索学科知识点含微课数量页面 */
	private void resetToDefaultMode() {
		// Restores everything onItemClick and the course handlers change, so either back path
		// lands on the subject list.
		mode = MODE_SUBJECT;
		searchLayout.setVisibility(View.VISIBLE);
		filterLayout.setVisibility(View.VISIBLE);
		resultList.setDividerHeight(getDividerHeight(MODE_SUBJECT));
		resultList.setAdapter(subjectAdapter);
	}

	/**
	 * Converts a fixed dp size to pixels for the given mode value: 3 gives 1dp and 4 gives 8dp,
	 * and any other value gives 0. At density 2.0 that is 2px and 16px. The int cast truncates, so
	 * at density 0.75 mode 3 yields 0px.
	 */
	public int getDividerHeight(int i) {

		float density = getResources().getDisplayMetrics().density;

		int divider = 0;
		switch (i) {
		case 3:

			divider = (int) (1 * density);

			break;

		case 4:

			divider = (int) (8 * density);

			break;

		default:
			break;
		}

		return divider;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (mode) {
		case MODE_SUBJECT:// 搜索知识点模式，点击列表转到筛选页面

			// position indexes subjects directly, so the list must still be bound to
			// subjectAdapter backed by this same list.
			SubjectAndMicNumber subjectMicCount = subjects.get(position);
			int micNumber = subjectMicCount.micNumber;
			// Subjects with no micro-courses show a toast and do not leave subject mode.
			if (micNumber <= 0) {
				Toast.makeText(this, "您还未创建该学科知识点的微课", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(this, SelectFilterKnowledgeActivity.class);
			intent.putExtra("currentSubject", subjectMicCount.subjectName);
			// The picked knowledge point returns in onActivityResult under REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE);
			// The mode changes before any result arrives, so back or cancel on the filter screen
			// still leaves this screen in knowledge mode.
			mode = MODE_KNOWLEDGE;
			// The headers are hidden after a 100 ms delay, posted through the same handler that
			// processes network results.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					searchLayout.setVisibility(View.GONE);
					filterLayout.setVisibility(View.GONE);

				}
			}, 100);

			break;
			case MODE_KNOWLEDGE:
				// position indexes courses, the list most recently stored by a course result.
				MicroCourseInfo microInfo = courses.get(position);

			Intent mIntent = new Intent(SearchKnowledgeActivity.this,
					MediaPlayActivityForMicroCourse.class);

			mIntent.putExtra("course_id", microInfo.courseId);
			mIntent.putExtra("headUrlId", microInfo.headUrlId);
			// The player gets the full list, its size and the tapped index.
			mIntent.putExtra("micNumber", courses.size());
			mIntent.putExtra("micro_infos", (java.io.Serializable) courses);
			mIntent.putExtra("curPosition", position);
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * 网络请求回调接口
	 * 
	 * @param taskId
	 *            网络请求ID
	 * @param response
	 *            网络请求响应实体
	 */
	@Override
	public void onTaskResult(int taskId, BaseRequest response) {

		// Branches 205 and 338 store course lists, and 336 stores subject counts. Branches 206,
		// 337 and 339 only pass on an error text. Every branch ends by posting a message with the
		// same number, except that an empty subject list is posted as 337.
		switch (taskId) {

		case 205:

			if (response instanceof MicroInfoRequest) {
				// The field is replaced by reference. The adapter receives the new list when the
				// handler runs.
				courses = ((MicroInfoRequest) response).getCourses();
			}
			handler.sendEmptyMessage(205);

			break;

		case 206:

			handler.sendEmptyMessage(206);

			break;

		case 336:
			if (response instanceof SubjectCountRequest) {
				subjects = ((SubjectCountRequest) response).getSubjectCounts();
			}

			// An empty subject list is reported with a fixed toast through the 337 path instead of
			// showing an empty list.
			if (subjects.size() > 0) {

				handler.sendEmptyMessage(336);
			} else {

				// message must be set before the post, because the handler reads the field when it
				// shows the toast.
				message = "暂未相关知识点的微课信息";

				handler.sendEmptyMessage(337);
			}
			break;

		case 337:

			if (response instanceof SubjectCountRequest) {
				message = ((SubjectCountRequest) response).getErrorMessage();
			}
			handler.sendEmptyMessage(337);

			break;

		case 338:
			// The old list is emptied in place before the field points to the new result.
			if (courses != null && courses.size() > 0) {
				courses.clear();
			}
			if (response instanceof MicroCourseByConditionRequest) {
				courses = ((MicroCourseByConditionRequest) response)
						.getCourses();
			}
			handler.sendEmptyMessage(338);

			break;

		case 339:

			if (response instanceof MicroCourseByConditionRequest) {
				message = ((MicroCourseByConditionRequest) response)
						.getErrorMessage();
			}
			handler.sendEmptyMessage(339);

			break;

		}
	}

	/**
	 * Receives course lists through setData in the 205 and 338 handler branches.
	 */
	private MicroCourseAdapter courseAdapter;
	/**
	 * Shared between onTaskResult and the handler; it holds the error text shown by the 337, 206
	 * and 339 branches.
	 */
	private String message;
	/**
	 * A non-null value means a dialog was created, and showLoadingDialog will not create another
	 * one.
	 */
	private Dialog loadingDialog;
	/**
	 * Looked up once by getEmptyView and reused.
	 */
	private View emptyView;

	/**
	 * Runs the list updates for onTaskResult, so adapter and view changes happen on the thread
	 * that created the activity.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {

			// 隐藏加载
			hideLoading();

			switch (msg.what) {
			case 337:

				Toast.makeText(SearchKnowledgeActivity.this, message,
						Toast.LENGTH_SHORT).show();

				break;

			case 336:

				subjectAdapter.setItems(subjects);

				break;

			case 205:

				// A keyword search forces knowledge mode but leaves the headers visible, so the
				// search box stays usable.
				mode = MODE_KNOWLEDGE;
				courseAdapter.setData(courses);
				resultList.setDividerHeight(getDividerHeight(MODE_KNOWLEDGE));
				resultList.setAdapter(courseAdapter);
				// The empty view is attached only when there are no results. Once set, it stays
				// registered on the list.
				if (courses == null || courses.size() == 0) {
					resultList.setEmptyView(getEmptyView());
				}

				break;
			case 206:

				// Overwrites message with a fixed text, ignoring any text the request carried.
				message = "搜索失败";
				Toast.makeText(SearchKnowledgeActivity.this, message,
						Toast.LENGTH_SHORT).show();

				break;
			case 338:

				// Results for the knowledge point picked on the filter screen. The headers were
				// already hidden by onItemClick.
				courseAdapter.setData(courses);
				resultList.setDividerHeight(getDividerHeight(MODE_KNOWLEDGE));
				resultList.setAdapter(courseAdapter);
				if (courses.size() == 0) {// 查询根据知识点查询，数据列表为空
					resultList.setEmptyView(getEmptyView());
				}
				break;
			case 339:
				// A failed knowledge-point query returns to the subject list, undoing the mode set
				// in onActivityResult.
				resetToDefaultMode();
				Toast.makeText(SearchKnowledgeActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * A single listener instance is shared by every image load in the course list.
	 */
	private ImageLoadingListener imageListener = new ImageSizeAdjuster();

	/**
	 * 微课适配器
	 * 
	 */
	public class MicroCourseAdapter extends BaseAdapter {

		/**
		 * Separate from the activity's courses field and replaced only through setData.
		 */
		private List<MicroCourseInfo> courses;

		private LayoutInflater inflater;

 		/**
 		 * Formats creation times to minute precision.
 		 */
 		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);

		private DisplayImageOptions displayOptions;

		public MicroCourseAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Images are cached in memory only, and EXIF orientation is applied.
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(false).considerExifParams(true).build();
		}

		public void setData(List<MicroCourseInfo> courses) {
			this.courses = courses;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return (null != courses && courses.size() > 0) ? courses.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null == courses ? null : courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MicroCourseInfo info = courses.get(position);

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_micro_course_list,
						parent, false);
			}

			// The holder is local to this call, and every view is looked up again on each bind.
			ViewHolder holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.video_title);

			holder.createTimeText = (TextView) convertView
					.findViewById(R.id.create_time);// 上传时间

			holder.teacherText = (TextView) convertView
					.findViewById(R.id.teacher_name);// 教师姓名

			holder.noScoreText = (TextView) convertView
					.findViewById(R.id.tv_show_no_score);// 没有评分
			holder.ratingLayout = (LinearLayout) convertView.findViewById(R.id.ll_ratingbar_layout);

			holder.subjectText = (TextView) convertView.findViewById(R.id.subject_name_and_knowledge);

			holder.subjectText.setText(buildSubjectKnowledgeText(info));

			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.item_score_bar);

			holder.image1 = (ImageView) convertView.findViewById(R.id.iv_video_image);
			holder.image2 = (ImageView) convertView.findViewById(R.id.iv_video_image1);
			holder.image3 = (ImageView) convertView.findViewById(R.id.iv_video_image2);

			holder.descriptionText = (TextView) convertView.findViewById(R.id.item_tv_describe);

			bindImages(info,holder);

			// With no votes, or a zero or negative average, the text "no score" replaces the
			// rating bar.
			if (calculateScore(info.totalScore, info.numberOfVotes) <= 0) {
				holder.ratingLayout.setVisibility(View.GONE);
				holder.noScoreText.setVisibility(View.VISIBLE);
			} else {
				holder.ratingLayout.setVisibility(View.VISIBLE);
				holder.noScoreText.setVisibility(View.GONE);
				holder.ratingBar.setRating(calculateScore(info.totalScore, info.numberOfVotes));
			}

			holder.teacherText.setText(info.username);

			holder.title.setText(info.title);

			// createTime is treated as milliseconds since the epoch, and only positive values are
			// formatted.
			if (info.createTime > 0) {

				String dateString = sdf.format(new Date(info.createTime));
				holder.createTimeText.setText(dateString);
			}

			return convertView;
		}

		/**
		 * Returns the average score. For example, totalScore "18" with 4 votes gives 4.5. Zero
		 * votes return 0 and avoid dividing by zero. Float.valueOf throws NumberFormatException on
		 * a non-numeric total.
		 */
		private float calculateScore(String totalScore, int numberOfVotes) {
			if(numberOfVotes == 0){
				return 0.0f;
			}else{
				return Float.valueOf(totalScore)*1.0f / numberOfVotes;
			}
		}

		/**
		 * Joins the subject name with each comma-separated knowledge point using " / ". For
		 * example, subject "S" with points "a,b" gives "S / a / b".
		 */
		public CharSequence buildSubjectKnowledgeText(MicroCourseInfo info){

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(info.subjectName);
			// 知识点多个时以逗号分隔，显示的时候改为正斜线
			if(!TextUtils.isEmpty(info.knowledgePoint)){
				String[] knowledges = info.knowledgePoint.split(",");
				for(String knowledge : knowledges){
					stringBuilder.append(" / ").append(knowledge);
				}
			}
			return stringBuilder.toString();
		}

		/**
		 * questionIds is a comma-separated list. Each id becomes a download URL with a file_id
		 * query, and one to three ids fill that many image views. With four or more ids, no image
		 * branch runs and only the description is hidden.
		 */
		private void bindImages(MicroCourseInfo info, ViewHolder holder) {

			if (!TextUtils.isEmpty(info.questionIds)) {
				String[] questionIds = info.questionIds.split(",");
				if (questionIds.length == 1) { // 一张图

					String downloadUrl = AppConfig.DOWNLOAD_FILE_URL + "?file_id="
							+ questionIds[0];

					ImageLoader.getInstance().displayImage(downloadUrl, holder.image1, displayOptions, imageListener);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.GONE);
					holder.image3.setVisibility(View.GONE);
				} else if (questionIds.length == 2) { // 二张图

					String downloadUrl = AppConfig.DOWNLOAD_FILE_URL + "?file_id="
							+ questionIds[0];
					ImageLoader.getInstance().displayImage(downloadUrl, holder.image1, displayOptions, imageListener);
					holder.image1.setVisibility(View.VISIBLE);

					downloadUrl = AppConfig.DOWNLOAD_FILE_URL + "?file_id=" + questionIds[1];
					ImageLoader.getInstance().displayImage(downloadUrl, holder.image2, displayOptions, imageListener);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.GONE);

				} else if (questionIds.length == 3) { // 三张图

					String downloadUrl = AppConfig.DOWNLOAD_FILE_URL + "?file_id="
							+ questionIds[0];
					ImageLoader.getInstance().displayImage(downloadUrl, holder.image1, displayOptions, imageListener);
					holder.image1.setVisibility(View.VISIBLE);

					downloadUrl = AppConfig.DOWNLOAD_FILE_URL + "?file_id=" + questionIds[1];
					ImageLoader.getInstance().displayImage(downloadUrl, holder.image2, displayOptions, imageListener);
					holder.image2.setVisibility(View.VISIBLE);

					downloadUrl = AppConfig.DOWNLOAD_FILE_URL + "?file_id=" + questionIds[2];
					ImageLoader.getInstance().displayImage(downloadUrl, holder.image3, displayOptions, imageListener);
					holder.image3.setVisibility(View.VISIBLE);
				}

				// When images are shown, the text description is hidden.
				holder.descriptionText.setVisibility(View.GONE);
			} else {// 无图,显示文字

				holder.descriptionText.setText(info.description);

				holder.descriptionText.setVisibility(View.VISIBLE);
				holder.image1.setVisibility(View.GONE);
				holder.image2.setVisibility(View.GONE);
				holder.image3.setVisibility(View.GONE);
			}
		}


		/**
		 * Holds the row's views for one getView call.
		 */
		class ViewHolder {

			public TextView title;

			public TextView subjectText;

			public TextView createTimeText;

			public TextView teacherText;

			/** 内容描述 */
			public TextView descriptionText;

			ImageView image1;

			ImageView image2;

			ImageView image3;

			RatingBar ratingBar;

			TextView noScoreText;

			LinearLayout ratingLayout;

		}
	}

	/**
	 * Runs after every edit, including the setText("") calls elsewhere in this class.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			String keyword = editable.toString();

			// An empty box returns the list to subjects without sending a request.
			if (TextUtils.isEmpty(keyword)) {

				mode = MODE_SUBJECT;
				resultList.setDividerHeight(getDividerHeight(MODE_SUBJECT));
				resultList.setAdapter(subjectAdapter);

			} else {
				// Each non-empty change sends a new keyword request. Its result is handled by the
				// 205 and 206 branches.
				MicroInfoRequest request1 = new MicroInfoRequest(userInfo.pupilId, 5, 0);
				request1.setKeyword(keyword);
				sendRequest(request1, SearchKnowledgeActivity.this);

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave the screen in knowledge mode with the headers hidden, and back
		// restores it.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE:

				// Clearing the keyword fires searchWatcher, which rebinds the subject adapter
				// before the code below runs.
				keywordEdit.setText("");
				// A result with no data returns to subject mode and shows the headers again.
				if (null == data) {
					mode = MODE_SUBJECT;
					searchLayout.setVisibility(View.VISIBLE);
					filterLayout.setVisibility(View.VISIBLE);
				} else {
					mode = MODE_KNOWLEDGE;
					String knowledge = data.getStringExtra("knowledge");
					showLoadingDialog();
					MicroCourseByConditionRequest request = new MicroCourseByConditionRequest(
							userInfo.pupilId, null, knowledge);
					// The reply comes back through the 338 and 339 branches of onTaskResult.
					sendRequest(request, SearchKnowledgeActivity.this);
				}
			// The REQUEST_CODE case falls through to here, which only breaks.
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// This is the same as the title back button in knowledge mode, but this path does not hide
		// the keyboard.
		if (mode == MODE_KNOWLEDGE) {
			// 调整回搜索知识点模式
			keywordEdit.setText("");
			resetToDefaultMode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The view is fetched from the layout once, its label is set, and it is reused for every empty
	 * result.
	 */
	private View getEmptyView() {
		if (null == emptyView) {
			emptyView = findViewById(R.id.include_empty_view);
			TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_view_text);
			emptyText.setText("为搜索到相关数据");
		}
		return emptyView;
	}

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {

		// A second call does nothing while a dialog reference exists.
		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createProgressDialog(this);
			loadingDialog.show();
		}
	}

	/**
	 *隐藏对话框
	 */
	public void hideLoading() {

		// The reference is cleared only when the dialog was showing, so a created dialog that is
		// not showing blocks a new one from appearing.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;

			}
		}
	}

	/**
	 * 图片加载监听，用于更改高度
	 */
	private static class ImageSizeAdjuster extends SimpleImageLoadingListener {

		/**
		 * Stretches a loaded image to the screen width minus 31 units scaled by
		 * CommonUtils.density, keeping its aspect ratio. For example, with screen width 1080 and
		 * density 3 the width is 987. A 600x400 bitmap then gets height 987 / 600 × 400 = 658.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.width = ClientApplication.getScreenWidth() - (int) (31 * CommonUtils.density);
					params.height = (int) (params.width / (float)loadedBitmap.getWidth() * loadedBitmap.getHeight());
					imageView.setLayoutParams(params);
				}
			}
		}
	}
}
