/*
 * Drives the detail screen for one subject: it themes the screen for a SubjectInfo, plays a
 * chained entrance animation, and routes taps on its icons to other screens or to the host
 * activity. setSubjectInfo must supply the subject before onActivityCreated, which runs initViews
 * to find views in the activity, apply the theme, start the animation and load the logged-in user.
 * The animation runs in three stages linked by two listeners: the callout grows, then the subject
 * icon scales in, then the action icons rotate into place. About 300 ms later the host is told it
 * may enable topic creation. onClick reads the subject and user captured by initViews and mostly
 * casts the host to MainActivity, so the fragment expects to live in that activity.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevio.cuotibenexam.ui.SelfExamActivityForIntent;
import com.telbevio.cuotibenexam.ui.SelfExamStartUpActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CreateNewTopicActivity;
import com.pridevio.activity.CropActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.SubjectSelectActivity;
import com.pridevio.activity.TimePickerActivity;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener of each icon found in initViews, so one onClick switch handles
 * them all by view id.
 */
public class SubjectDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Request codes tag each picker launched from onClick: 1 to 6 for list pickers, 7 and 8 for
	 * the start and end time pickers.
	 */
	private static final int REQUEST_SUBJECT_SELECT = 1;
	private static final int REQUEST_TOPIC_TYPE = 2;
	private static final int REQUEST_KNOWLEDGE_POINT = 3;
	private static final int REQUEST_FAULT_ANALYSIS = 4;
	private static final int REQUEST_IMPORTANCE = 5;
	private static final int REQUEST_ERROR_NUMBER = 6;
	private static final int REQUEST_START_TIME = 7;
	private static final int REQUEST_END_TIME = 8;

	/**
	 * Subject shown by this screen, set through setSubjectInfo and read by the title, the theme
	 * and the launch intents. Several launches check it for null, but initViews reads its name
	 * without a check.
	 */
	private SubjectInfo mSubjectInfo;
	/**
	 * Host activity, stored in onAttach and refilled from getActivity in initViews if still null;
	 * most uses cast it to MainActivity.
	 */
	private Activity mActivity;
	/**
	 * Action icons around the subject icon; the second animation stage reveals them, and each
	 * forwards taps to onClick.
	 */
	private ImageView mMemoryCurvePimple;
	private ImageView mSearchTopicPimple;
	private ImageView mMyTopicPimple;
	private ImageView mCaptureTopicPimple;
	private ImageView mExaminationPimple;
	private ImageView mSubjectImage;

	private TextView mTitleView;
	/**
	 * Last tips dialog shown; each showTipsDialog call replaces it, and the cancel button
	 * dismisses whatever this field holds at tap time.
	 */
	private ThemeDialog mTipsDialog = null;
	private TextView mContentView;
	private FrameLayout calloutLayout;
	/**
	 * Session source and the logged-in user, read at the end of initViews; onClick dereferences
	 * userInfo for the exam and subject icons, so those taps rely on initViews having run.
	 */
	private TopicLoader userInfoManager;
	private UserInfo userInfo;

	/**
	 * Layout inflated in onCreateView; initViews only attaches a touch listener to it, while the
	 * views themselves are looked up through the activity.
	 */
	private View rootView;

	/**
	 * Inflates the tips layout, wires its cancel button to dismiss the dialog, and shows it
	 * through ThemeDialog; runs on first display and when the subject icon is tapped with a grade
	 * other than the two handled ones.
	 */
	public void showTipsDialog() {
		View layout = LayoutInflater.from(mActivity).inflate(
				R.layout.tips_layout, null);
		TextView btnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard keeps a tap from calling dismiss on a dialog that is not stored yet or
				// already closed.
				if (mTipsDialog != null && mTipsDialog.isShowing()) {
					mTipsDialog.dismiss();
				}
			}
		});

		ThemeDialog.ThemeDialogBuilder builder = new ThemeDialog.ThemeDialogBuilder(
				mActivity);
		// The result of show is kept so the cancel listener above can close this dialog.
		mTipsDialog = builder.setCustomView(layout).show();
	}

	/**
	 * Offers the choose_option items and opens CreateNewTopicActivity for the current subject,
	 * with the topic category picked by the tapped index.
	 */
	private void showCreateTopicDialog() {

		ThemeDialog.ThemeDialogBuilder builder = new ThemeDialog.ThemeDialogBuilder(
				mActivity);

		builder.setMessage("拍摄题干");
		builder.setItems(R.array.choose_option,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Dismissed before branching, so the list closes whichever item was
						// picked.
						dialog.dismiss();
						// Index 0 sends category singleOption and index 1 otherOption; any other
						// index launches nothing but still reaches the analytics event below.
						switch (which) {
						case 0:
							Intent subjectIntent = new Intent(mActivity,
									CreateNewTopicActivity.class);
							subjectIntent.putExtra("topicSubject",
									mSubjectInfo.subjectName);
							subjectIntent.putExtra("topicCategory",
									"singleOption");
							startActivity(subjectIntent);
							break;

						case 1:
							Intent subjectIntent2 = new Intent(mActivity,
									CreateNewTopicActivity.class);
							subjectIntent2.putExtra("topicSubject",
									mSubjectInfo.subjectName);
							subjectIntent2.putExtra("topicCategory",
									"otherOption");
							startActivity(subjectIntent2);
							break;
						default:
							break;
						}
						AnalyticsEvents.onEvent(mActivity,
								"count_subject_detail_fragment_click_create_topic");

					}
				});

		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against container;
		// the returned view is kept for the touch listener set in initViews.
		rootView = inflater.inflate(R.layout.subject_ditail_layout, null);
		return rootView;
	}

	/**
	 * Must be called before onActivityCreated, since initViews reads the subject name without
	 * checking for null.
	 */
	public void setSubjectInfo(SubjectInfo subjectInfo) {
		mSubjectInfo = subjectInfo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, so the fragment's layout must already be attached
		// to the activity's hierarchy by now.
		initViews();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	/**
	 * Second animation stage, run when the callout's scale-up ends.
	 */
	private Animation.AnimationListener firstAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing drops the fill-after transform; the callout's scale ended at 1.0, so it
			// keeps its full size.
			calloutLayout.clearAnimation();
			mSubjectImage.setVisibility(View.VISIBLE);
			// Grows the subject icon from nothing to full size around the middle of its bottom
			// edge, so it seems to rise from its base; for a 100 by 80 pixel icon the pivot is at
			// (50, 80).
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f,
					0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 1f);
			scaleAnimation.setDuration(200);
			scaleAnimation.setFillAfter(true);
			// When this scale ends, mSecondAnimationListener takes over and reveals the action
			// icons.
			scaleAnimation
					.setAnimationListener(mSecondAnimationListener);
			mSubjectImage.setAnimation(scaleAnimation);
			

		}
	};

	/**
	 * Third animation stage: once the subject icon is full size, the action icons are shown and
	 * swung into place.
	 */
	private Animation.AnimationListener mSecondAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Fill-after transforms from the earlier stages are dropped here; each ended at full
			// scale, so the views keep their final look.
			mSubjectImage.clearAnimation();
			calloutLayout.clearAnimation();
			mMemoryCurvePimple.clearAnimation();
			mSearchTopicPimple.clearAnimation();
			mMyTopicPimple.clearAnimation();
			mExaminationPimple.clearAnimation();
			
			// Each icon starts turned by its own angle and rotates back to 0 around a pivot given
			// as a fraction of the parent's size; with a 1000 by 1200 pixel parent, 0.35 puts the
			// pivot at (350, 420).
			mMemoryCurvePimple.setVisibility(View.VISIBLE);
			RotateAnimation rotateAnimation = new RotateAnimation(
					90f, 0f, Animation.RELATIVE_TO_PARENT, 0.35f,
					Animation.RELATIVE_TO_PARENT, 0.35f);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			mMemoryCurvePimple.startAnimation(rotateAnimation);

			mSearchTopicPimple.setVisibility(View.VISIBLE);

			// The search icon rotates from 50 degrees back to 0 about the point at 70% of the
			// parent's width and height.
			RotateAnimation searchRotatAnimation = new RotateAnimation(
					50f, 0f, Animation.RELATIVE_TO_PARENT, 0.7f,
					Animation.RELATIVE_TO_PARENT, 0.7f);
			searchRotatAnimation.setDuration(300);
			searchRotatAnimation.setFillAfter(true);
			mSearchTopicPimple.startAnimation(searchRotatAnimation);

			mExaminationPimple.setVisibility(View.VISIBLE);
			// A pivot of 1.0 on both axes is the parent's bottom right corner, so this icon swings
			// from 40 degrees around that corner.
			RotateAnimation examinationRotatAnimation = new RotateAnimation(
					40f, 0f, Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			examinationRotatAnimation.setDuration(300);
			examinationRotatAnimation.setFillAfter(true);
			mExaminationPimple.startAnimation(examinationRotatAnimation);

			mMyTopicPimple.setVisibility(View.VISIBLE);
			RotateAnimation myTopicRotateAnimation = new RotateAnimation(
					60f, 0f, Animation.ABSOLUTE, 500.0f,
					Animation.ABSOLUTE, 950f);
			myTopicRotateAnimation.setDuration(300);
			myTopicRotateAnimation.setFillAfter(true);
			// The capture icon appears at once, with no rotation of its own.
			mCaptureTopicPimple.setVisibility(View.VISIBLE);

			// The 300 ms delay equals the rotations' duration, so this runs about when they
			// finish.
			mMyTopicPimple.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked with instanceof here, unlike the casts elsewhere in the class, so a
					// host that is not a MainActivity just skips enabling topic creation.
					if(mActivity instanceof MainActivity){
						((MainActivity)mActivity).setCreateTopicEnabled(true);
					}
					
					// Every rotation ended at 0 degrees, so clearing their fill-after state leaves
					// the icons upright.
					calloutLayout.clearAnimation();
					mMemoryCurvePimple.clearAnimation();
					mSearchTopicPimple.clearAnimation();
					mMyTopicPimple.clearAnimation();
					mExaminationPimple.clearAnimation();

					
				}
			}, 300);

		}
	};

	@Override
	public void onDataLoaded(int requestId, BaseRequest request) {

	}

	/**
	 * Called from onActivityCreated; assigns every view field, themes the screen and starts the
	 * entrance animation, so click handlers and animation callbacks depend on it having run.
	 */
	public void initViews() {

		if (null == mActivity) {
			mActivity = getActivity();
		}

		AppPreferences appPreferViews = AppPreferences.getInstance();
		// When the preference is true, the tips dialog is shown and the flag is set to false, so
		// it appears once until the preference is set true again.
		boolean isTipShowed = appPreferViews.isSubjectDetailTips();

		if (isTipShowed) {
			showTipsDialog();
			appPreferViews.setSubjectDetailTips(false);
		}

		mSubjectImage = (ImageView) mActivity.findViewById(R.id.subjectPimple);
		mSubjectImage.setOnClickListener(this);

		mContentView = (TextView) mActivity.findViewById(R.id.content);
		// Runs after mSubjectImage and mContentView are assigned, because it sets backgrounds on
		// both.
		applySubjectTheme();

		mMemoryCurvePimple = (ImageView) mActivity
				.findViewById(R.id.memoryCurvePimple);
		mMemoryCurvePimple.setOnClickListener(this);

		mSearchTopicPimple = (ImageView) mActivity.findViewById(R.id.searchTopicPimple);
		mSearchTopicPimple.setOnClickListener(this);

		mMyTopicPimple = (ImageView) mActivity.findViewById(R.id.myTopicPimple);
		mMyTopicPimple.setOnClickListener(this);
		mCaptureTopicPimple = (ImageView) mActivity.findViewById(R.id.captureTopicPimple);
		mCaptureTopicPimple.setOnClickListener(this);
		
		mExaminationPimple = (ImageView) mActivity.findViewById(R.id.examinationPimple);
		mExaminationPimple.setOnClickListener(this);

		if (rootView != null) {
			// Any touch on the fragment's root hides the host's analysis menu; returning false
			// leaves the event unconsumed, so normal touch handling continues.
			rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((MainActivity) mActivity).hideAnalysisMenu();
					return false;
				}

			});
		}

		// The title gets the subject name but is kept hidden.
		mTitleView = (TextView) mActivity.findViewById(R.id.fragment_title);
		mTitleView.setText(mSubjectInfo.subjectName);
		mTitleView.setVisibility(View.GONE);

		calloutLayout = (FrameLayout) mActivity.findViewById(R.id.callout);
		// Clears leftovers from an earlier run so the entrance animation restarts from its first
		// stage.
		calloutLayout.clearAnimation();
		mMemoryCurvePimple.clearAnimation();
		mSearchTopicPimple.clearAnimation();
		mMyTopicPimple.clearAnimation();
		mExaminationPimple.clearAnimation();

		// First stage: the callout grows from 70% to full size about its centre over 800 ms, and
		// firstAnimationListener chains the next stage when it ends.
		ScaleAnimation calloutAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		calloutAnimation.setDuration(800);
		calloutAnimation.setFillAfter(true);
		calloutAnimation.setAnimationListener(firstAnimationListener);
		calloutLayout.startAnimation(calloutAnimation);

		// The user comes from the application-wide session object and is loaded after the
		// animation has started.
		userInfoManager = ClientApplication.getInstance().getSessionManager();
		userInfo = userInfoManager.getLoginedUser(getActivity());

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so initViews and the click handlers can reach the host without calling getActivity.
		mActivity = activity;
	}

	/**
	 * Maps subjectType to an icon drawable and a content background; a null subject or an
	 * unmatched type leaves both backgrounds as the layout set them. The last six types reuse
	 * icons of other subjects with their own content backgrounds; for example, toefl gets the
	 * chinese icon with the toefl background.
	 */
	private void applySubjectTheme() {
		if (mSubjectInfo != null) {
			Logger.debug("----------mSubjectInfo.subjectType = "
					+ mSubjectInfo.subjectType);
			if ("english".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_english);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_english);
			} else if ("chemistry".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_chemistry);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_chemistry);
			} else if ("geography".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_geography);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_geography);
			} else if ("biology".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_biology);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_biology);
			} else if ("history".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_history);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_history);
			} else if ("politics".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_politics);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_politics);
			} else if ("math".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_math);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_math);
			} else if ("chinese".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_chinese);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_chinese);
			} else if ("physics".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_physics);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_physics);
			} else if ("toefl".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_chinese);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_toefl);
			} else if ("ielts".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_math);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_ielts);
			} else if ("yy4j".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_english);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_cet_4);
			} else if ("yy6j".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_chemistry);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_cet_6);
			} else if ("kysx".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_biology);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_math_postgraduate);
			} else if ("kyyy".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_politics);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_english_postgraduate);
			} else if ("kyzz".equals(mSubjectInfo.subjectType)) {
				mSubjectImage
						.setBackgroundResource(R.drawable.detail_subject_history);
				mContentView
						.setBackgroundResource(R.drawable.detail_subject_bg_politics_postgraduate);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id: the selector and time container cases launch pickers for a
		// result, and the icon cases act on the host or start screens for the current subject.
		switch (v.getId()) {
		case R.id.subject_select_layout:

			Intent subjSelectIntent = new Intent(mActivity,
					SubjectSelectActivity.class);
			// Names of the subjects saved in preferences go out as select_items; if the saved list
			// is null, the extra is left out instead of being sent empty.
			List<SubjectInfo> selectedSubjects = AppPreferences.getInstance()
					.getSubjectInfos();
			ArrayList<String> selectedSubjName = null;
			if (selectedSubjects != null) {
				selectedSubjName = new ArrayList<String>();

				int size = selectedSubjects.size();
				for (int i = 0; i < size; i++) {
					SubjectInfo subjectInfo = selectedSubjects.get(i);
					selectedSubjName.add(subjectInfo.subjectName);
				}
			}
			if (selectedSubjName != null) {
				subjSelectIntent.putStringArrayListExtra("select_items",
						selectedSubjName);
			}
			startActivityForResult(subjSelectIntent, REQUEST_SUBJECT_SELECT);
			mActivity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		case R.id.topic_type_select:
			Intent topicTypeIntent = new Intent(mActivity,
					SubjectSelectActivity.class);
			// Each list picker reuses SubjectSelectActivity with a string array and a title; the
			// title is put as an int resource id, not as resolved text.
			String[] topicTypeStrings = mActivity.getResources()
					.getStringArray(R.array.topic_types);
			topicTypeIntent.putExtra("select_array", topicTypeStrings);
			topicTypeIntent.putExtra("title", R.string.select_topic_type_title);
			startActivityForResult(topicTypeIntent, REQUEST_TOPIC_TYPE);
			mActivity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		case R.id.knowledge_point_select:
			Intent knownledgeIntent = new Intent(mActivity,
					SubjectSelectActivity.class);
			String[] knownledgeStrings = mActivity.getResources()
					.getStringArray(R.array.knowledge_points);
			knownledgeIntent.putExtra("select_array", knownledgeStrings);
			knownledgeIntent.putExtra("title", R.string.select_knowledge_point_title);
			startActivityForResult(knownledgeIntent, REQUEST_KNOWLEDGE_POINT);
			mActivity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		case R.id.fault_anilysis_select:
			Intent faultAnilysisIntent = new Intent(mActivity,
					SubjectSelectActivity.class);
			String[] faultAnilysisStrings = mActivity.getResources()
					.getStringArray(R.array.fault_anilysis);
			faultAnilysisIntent.putExtra("select_array", faultAnilysisStrings);
			faultAnilysisIntent.putExtra("title", R.string.select_fault_reson_title);
			startActivityForResult(faultAnilysisIntent, REQUEST_FAULT_ANALYSIS);
			mActivity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		case R.id.importance_select:
			Intent importanceIntent = new Intent(mActivity,
					SubjectSelectActivity.class);
			String[] importanceStrings = mActivity.getResources()
					.getStringArray(R.array.topic_importances);
			importanceIntent.putExtra("select_array", importanceStrings);
			importanceIntent.putExtra("title", R.string.select_importance_title);
			startActivityForResult(importanceIntent, REQUEST_IMPORTANCE);
			mActivity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		case R.id.error_num_select:
			Intent errorNumIntent = new Intent(mActivity,
					SubjectSelectActivity.class);
			String[] errorNumber = mActivity.getResources().getStringArray(
					R.array.error_numbers);
			errorNumIntent.putExtra("select_array", errorNumber);
			errorNumIntent.putExtra("title", R.string.select_error_number_title);
			startActivityForResult(errorNumIntent, REQUEST_ERROR_NUMBER);
			mActivity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		// The two time pickers share one activity and differ only in request code, 7 for start and
		// 8 for end.
		case R.id.start_time_container:
			Intent startTimeIntent = new Intent(mActivity,
					TimePickerActivity.class);
			startActivityForResult(startTimeIntent, REQUEST_START_TIME);
			break;
		case R.id.end_time_container:
			Intent endtTimeIntent = new Intent(mActivity,
					TimePickerActivity.class);
			startActivityForResult(endtTimeIntent, REQUEST_END_TIME);
			break;

		case R.id.memoryCurvePimple:
			// For this and the other icon cases that check the menu, a tap while the analysis menu
			// is open only closes the menu; the action runs on a later tap.
			if (((MainActivity) mActivity).isAnalysisMenuShown()) {
				((MainActivity) mActivity).hideAnalysisMenu();
			} else {
				((MainActivity) mActivity).showMemoryCurve(mSubjectInfo);
				AnalyticsEvents.onEvent(mActivity,
						"count_subject_detail_fragment_click_calendars");
			}

			break;
		case R.id.searchTopicPimple:
			((MainActivity) mActivity).openTopicSearch();
			AnalyticsEvents.onEvent(mActivity,
					"count_subject_detail_fragment_click_search");
			break;

		case R.id.examinationPimple:

			if (((MainActivity) mActivity).isAnalysisMenuShown()) {
				((MainActivity) mActivity).hideAnalysisMenu();
			} else {
				
				// userType 1 opens the start-up screen only when a subject is present; any other
				// user type opens SelfExamActivityForIntent and passes the subject even if it is
				// null.
				if (userInfo.userType == 1) {
					if (mSubjectInfo != null) {
						Intent intent = new Intent(getActivity(),
								SelfExamStartUpActivity.class);
						intent.putExtra("key_subject_info", mSubjectInfo);
						startActivity(intent);
					}

				} else {
					Intent intent = new Intent(getActivity(),
							SelfExamActivityForIntent.class);
					intent.putExtra("key_subject_info", mSubjectInfo);
					startActivity(intent);
				}
				AnalyticsEvents.onEvent(mActivity,
						"count_subject_detail_fragment_click_selfexam");
			}

			break;
		case R.id.myTopicPimple:
			if (((MainActivity) mActivity).isAnalysisMenuShown()) {
				((MainActivity) mActivity).hideAnalysisMenu();
			} else {
				// Started through the activity rather than the fragment, so no result is delivered
				// to this fragment's onActivityResult.
				if (mSubjectInfo != null) {
					Intent mExamIntent = new Intent(getActivity(),
							TopicListActivity.class);
					mExamIntent.putExtra("subjectInfo", mSubjectInfo);
					getActivity().startActivity(mExamIntent);
				}
				AnalyticsEvents.onEvent(mActivity,
						"count_subject_detail_fragment_click_topic_list");
			}

			break;
		case R.id.captureTopicPimple:
			if (((MainActivity) mActivity).isAnalysisMenuShown()) {
				((MainActivity) mActivity).hideAnalysisMenu();
			} else {
				// Without a subject no dialog opens, since the dialog's launches read the subject
				// name.
				if (mSubjectInfo != null) {
					showCreateTopicDialog();
				}
			}

			break;
		case R.id.subjectPimple:

			// Either of the two grade values opens the host's user info screen, and an empty or
			// other grade shows the tips dialog; the event is logged in all three cases.
			if (!TextUtils.isEmpty(userInfo.grade)
					&& userInfo.grade.equals("托福")) {
				((MainActivity)mActivity).showUserInfoFragment();
			} else if (!TextUtils.isEmpty(userInfo.grade)
					&& userInfo.grade.equals("雅思")) {
				((MainActivity)mActivity).showUserInfoFragment();
			}else{
				showTipsDialog();
			}
			
			AnalyticsEvents.onEvent(mActivity,
					"count_subject_detail_fragment_click_show_dialog");
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass is called first for every result, whatever its code.
		super.onActivityResult(requestCode, resultCode, data);
		// 38: result of a camera capture, forwarded to cropping
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 38) {
			// The crop screen gets fixed input and output file names, the current subject, and the
			// action capture.
			Intent cropIntent = new Intent(mActivity, CropActivity.class);
			cropIntent.putExtra("original_fileName", "temp.jpg");
			cropIntent.putExtra("croped_filename", "temp_croped.jpg");
			cropIntent.putExtra("key_subject_info", mSubjectInfo);
			cropIntent.putExtra("action", "capture");
			startActivity(cropIntent);
		}

	}

}
