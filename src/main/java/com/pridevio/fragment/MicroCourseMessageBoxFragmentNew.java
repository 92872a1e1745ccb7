/*
 * Shows a micro course's message board inside a fragment: a paged list of comments, a header row
 * of student avatars, and a bottom bar that switches between a comment box and share/delete
 * actions. Requests are queued with addTask, and their result codes come back through
 * onRequestResult, which stores any payload in fields and forwards the same code to messageHandler
 * for every view change. setMicroCourseInfo starts each load: it resets paging, fetches page 1 and
 * the cover, and schedules the avatar request. initViews must run before it, because loading and
 * list updates use the adapter, the header views and userInfo that initViews sets up.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.MessageInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DeleteMicroCourseRequest;
import com.pridevio.request.MessageSendRequest;
import com.pridevio.request.MicroCourseCommentRequest;
import com.pridevio.request.StudentListRequest2;
import com.pridevio.request.StudyPlanStudentsRequest;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.SwipeRefreshLayout;
import com.pridevio.view.ThemeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 微课留言板页面（新版）
 */
public class MicroCourseMessageBoxFragmentNew extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Argument keys read from getArguments(); KEY_INITIAL_POSITION is read in onCreateView, the
	 * others in initViews.
	 */
	public static final String KEY_MESSAGE_LIST = "messageList";
	public static final String KEY_CLASS_ID = "class_id";
	public static final String KEY_STUDY_PLAN_ID = "key_study_plan_id";
	public static final String KEY_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	public static final String KEY_HIDE_SHARE_LAYOUT = "KEY_is_hide_share_layout";
	private View titleBar;
	private ListView listView;
	private MessageAdapter adapter;
	private EditText inputEdit;
	private TextView sendButton;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View emptyView;
	private Activity activity;
	/**
	 * Holds only the most recent page returned by MicroCourseCommentRequest; case 222 of the
	 * handler checks it to decide whether to hide the empty view.
	 */
	private List<MessageInfo> messages = new ArrayList<MessageInfo>();
	/**
	 * The accumulated, sorted list shown by the adapter, which keeps a reference to this same
	 * object; it is cleared and added to, never reassigned, so notifyDataSetChanged is enough to
	 * show changes.
	 */
	private List<MessageInfo> messageList = new ArrayList<MessageInfo>();
	/**
	 * Next page to request: set to 1 on refresh or a new course and incremented by the handler
	 * after each successful page, so load-more asks for the page after the last one loaded.
	 */
	private int pageIndex;// 页数
	private int offset = 0;
	private UserInfo userInfo;
	private MicroCourseInfo microCourse;
	
	private View bottomInputLayout;
	private View bottomTipsLayout;
	private TextView changeToInputText;
	private TextView changeToTipsText;
	/**
	 * Compared by reference in setMicroCourseInfo to decide whether the avatar row must be
	 * reloaded.
	 */
	private MicroCourseInfo lastMicroCourse;

	
	// 记划班头像相关
	public static final int MSG_LOAD_HEADER_IMAGE = 1001;
	private DisplayImageOptions headerOptions;
	private LinearLayout headerContainer;
	/**
	 * Pixels of headerContainer width already taken by avatars (and the trailing count view);
	 * reset to 0 before each avatar reload so the width check in MSG_LOAD_HEADER_IMAGE starts from
	 * an empty row.
	 */
	private int headerWidthUsed = 0;
	private Bitmap coverBitmap;
	private TextView studentCountText;
	private View studentsHeaderView;
	/**
	 * Set from whichever student-list request succeeded; read when the avatar row is built and the
	 * count text is filled.
	 */
	private List<UserInfo> students;
	
	/**
	 * Caches the four views of a message row; the adapter stores it as the row's plain tag.
	 */
	private static class ViewHolder {
		com.pridevio.view.CircleImageView avatar;
		TextView senderName;
		TextView content;
		TextView sendTime;
	}

	public static final int MODE_NEW = 1;
	public static final int MODE_REPLY = 2;
	private DisplayImageOptions adapterOptions;

	private int replyMode = MODE_NEW;
	private MessageInfo replyTarget;
	private String replyPrefix;
	/**
	 * Comment returned by the last successful send; the handler inserts it at the top of the list.
	 */
	private MessageInfo sentMessage;
	/**
	 * One reusable outgoing message: sender fields and classId are filled once in initViews, while
	 * content and courseId are overwritten before each send.
	 */
	private MessageInfo newMessage = new MessageInfo();
	/**
	 * Set when a page returns fewer than 10 comments or none; onLoadMore then shows a toast
	 * instead of requesting.
	 */
	private boolean noMoreData = false;
	/**
	 * Stays 0 when the fragment has no arguments, and becomes -1 when arguments exist without the
	 * key.
	 */
	private int classId = 0; // 当前的classid
	private int studyPlanId = 0;
	private boolean hideShareLayout = false;
	
	/**
	 * Runs every view update on the looper of the thread that created the fragment; the what codes
	 * mirror the request result codes forwarded by onRequestResult, plus MSG_LOAD_HEADER_IMAGE for
	 * single avatars.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached, and getString or getResources
			// would then fail, so they are dropped.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {

			// A page of comments loaded. The list was already merged and sorted in
			// onRequestResult; here the spinners stop and pageIndex moves to the next page.
			case 222:
				if (messages != null && messages.size() > 0) {
					emptyView.setVisibility(View.GONE);
				}
				dismissLoading();
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
				adapter.notifyDataSetChanged();
				// Only success advances the page, so a failed load-more retries the same page.
				pageIndex++;
				break;

			// Load failed; a failed first page leaves the list empty, while a failed later page
			// keeps what is already shown.
			case 223:
				if (pageIndex <= 1) {
					messageList.clear();
				}
				adapter.notifyDataSetChanged();
				dismissLoading();
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
				showToast("获取留言板失败");
				break;

			// Send succeeded: the input is cleared, the send button is enabled again and the new
			// comment goes first, matching the newest-first order of sortMessages.
			case 199:
				emptyView.setVisibility(View.GONE);
				inputEdit.setText("");
				sendButton.setEnabled(true);
				messageList.add(0, sentMessage);
				adapter.notifyDataSetChanged();
				break;

			case 200:
				showToast("发送留言失败");
				sendButton.setEnabled(true);
				break;
				
			// Student list loaded. Each avatar slot is headerHeight wide plus an 8dp gap, and one
			// delayed MSG_LOAD_HEADER_IMAGE is posted per student until the row is full.
			case 224:
				int headerHeight = headerContainer.getMeasuredHeight();
				int headerWidth = headerContainer.getMeasuredWidth();
				// For example, a 400px wide, 42px tall container with 8dp = 8px gives
				// headerItemWidth 50 and 400 / 50 = 8 slots.
				int headerItemWidth = headerHeight + CommonUtils.dp2px(8);
				headerWidthUsed = 0;
				if (students != null && students.size() > 0) {
					studentCountText.setText(getString(R.string.text_class_stu_count, String.valueOf(students.size())));
					
					for (int i = 0; i < students.size(); i++) {
						UserInfo s = students.get(i);
						Message headerMsg = messageHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("headerUrl", s.pupilHeaderPic);
						headerMsg.setData(b);
						headerMsg.what = MSG_LOAD_HEADER_IMAGE;
						messageHandler.sendMessageDelayed(headerMsg, 20);
						// The message is posted before this check, so one or two more messages
						// than fit can be posted (with 8 slots, i = 0..9 posts 10); the width
						// check in MSG_LOAD_HEADER_IMAGE drops the extras.
						if (i > headerWidth * 1.0F / headerItemWidth) {
							break;
						}
					}
				} else {
					studentCountText.setText(getString(R.string.text_class_stu_count, String.valueOf(0)));
				}
				break;
				
			case 225:
				studentCountText.setText(getString(R.string.text_class_stu_count, String.valueOf(0)));
				break;

			// Adds one avatar if a full slot still fits in the container's measured width, then
			// loads its image asynchronously.
			case MSG_LOAD_HEADER_IMAGE:
				headerHeight = headerContainer.getMeasuredHeight();
				headerItemWidth = headerHeight + CommonUtils.dp2px(8);
				if (headerWidthUsed + headerItemWidth <= headerContainer.getMeasuredWidth()) {
					Bundle b = msg.getData();
					final com.pridevio.view.CircleImageView avatar = new com.pridevio.view.CircleImageView(activity);
					avatar.setBackgroundColor(getResources().getColor(R.color.white));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headerHeight, headerHeight);
					params.rightMargin = headerItemWidth - headerHeight;
					avatar.setLayoutParams(params);
					avatar.setCircle(true);
					String headerUrl = b.getString("headerUrl");
					String url = AppConfig.PUPIL_HEADER_URL + BitmapCache.encodeUrl(headerUrl);
					// The listener sets the bitmap directly on completion and uses the launcher
					// icon on failure, so each avatar shows either the image or a fallback.
					ImageLoader.getInstance().displayImage(url, avatar, headerOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							CircleImageView avatar = (CircleImageView) view;
							avatar.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							avatar.setImageResource(R.drawable.ic_launcher); 
						}
					});
					headerWidthUsed = headerWidthUsed + headerItemWidth;
					headerContainer.addView(avatar);

					// Runs when, after this avatar, exactly one more slot fits but not two. For
					// example, width 420, item 50 and 7 avatars give used 350: 400 < 420 and 450 >
					// 420, so the last slot becomes a count view instead of another avatar.
					if (headerWidthUsed + headerItemWidth < headerContainer.getMeasuredWidth() && headerWidthUsed + headerItemWidth * 2 > headerContainer.getMeasuredWidth()) {
						// Rounds used width to a slot count, which is the number of avatars placed
						// so far (350 / 50 = 7); no count view is added when every student already
						// has an avatar.
						int postion = (int) (headerWidthUsed  * 1.0F / headerItemWidth + 0.5);
						if (postion != students.size()) {
							// Reserving the slot here means the next queued avatar fails the width
							// check (400 + 50 > 420), so nothing is drawn after the count view.
							headerWidthUsed = headerWidthUsed + headerItemWidth;
							View headerView = View.inflate(activity, R.layout.header_last, null);
							TextView tv = (TextView) headerView.findViewById(R.id.header_last_count_tv);
							int s = students.size() - postion;
							tv.setText(String.valueOf(students.size()));
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(headerHeight, headerHeight);
							params2.rightMargin = headerItemWidth - headerHeight;
							headerView.setLayoutParams(params2);
							headerContainer.addView(headerView);
						}
					}
				}
				break;				

			default:
				break;
			}
		};
	};
	
	/**
	 * Posted with a delay from setMicroCourseInfo so that quick course changes make only one
	 * avatar request.
	 */
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			// 请求头像列表
			loadStudentHeaders();
		}
	};
	private View rootView;
	private View paddingView;
	private boolean hideBottomView;

	/**
	 * Entry point for showing a course; info must not be null, because loadCover reads its fields
	 * at once.
	 */
	public void setMicroCourseInfo(MicroCourseInfo info) {
		microCourse = info;
		pageIndex = 1;
		loadPage(pageIndex);
		loadCover();
		// 课程变化时延迟重新请求学生头像
		if (lastMicroCourse == null) {
			messageHandler.postDelayed(refreshRunnable, 600);
		} else if (lastMicroCourse != info) {
			messageHandler.removeCallbacks(refreshRunnable);
			messageHandler.postDelayed(refreshRunnable, 600);
		}
		lastMicroCourse = info;
	}
	
	/**
	 * Clears the avatar row and requests the student list by one of three routes. A public class
	 * on the player activity uses StudentListRequest2 (results 274/275). Otherwise
	 * StudyPlanStudentsRequest is sent with studyPlanId and type 1 when studyPlanId > 0, or with
	 * the course id. All routes end in handler codes 224 or 225.
	 */
	private void loadStudentHeaders() {
		if (microCourse == null) {
			return;
		}
		headerWidthUsed = 0;
		headerContainer.removeAllViews();
		
		Logger.debug("loadStuHeader----mStudyPlanId=" + studyPlanId);
		Logger.debug("loadStuHeader----mClassId=" + classId);
		Logger.debug("loadStuHeader----mMicroCourseInfo.courseId=" + microCourse.courseId);
		Logger.debug("loadStuHeader----mMicroCourseInfo.id=" + microCourse.id);
		
		// The public class id takes priority over the study plan and course ids; return skips the
		// other requests.
		if (getActivity() instanceof MediaPlayActivityForMicroCourse) {
			MediaPlayActivityForMicroCourse activity = (MediaPlayActivityForMicroCourse) getActivity();
			PublicClassInfo publicClassInfo = activity.publicClassInfo;
			if (publicClassInfo != null && publicClassInfo.id > 0) {
				// 用公开课的id请求学生列表
				StudentListRequest2 request = new StudentListRequest2(publicClassInfo.id, null);
				addTask(request, this);
				return;
			}
		}
	
		// studyPlanId is 0 or -1 when not supplied, so in that case the course id is sent.
		if (studyPlanId > 0) {
			StudyPlanStudentsRequest request2 = new StudyPlanStudentsRequest(
					studyPlanId, classId);
			request2.setType(1);
			addTask(request2, this);
		} else {
			StudyPlanStudentsRequest request1 = new StudyPlanStudentsRequest(
					microCourse.courseId, classId);
			addTask(request1, this);
		}
	}

	@Override
	public void onRequestResult(final int i, BaseRequest paramBaseRequest) {
		switch (i) {
		case 222:
			if (paramBaseRequest instanceof MicroCourseCommentRequest) {
				// 请求成功
				messages = ((MicroCourseCommentRequest) paramBaseRequest)
						.getComments();
			}
			// Pages are assumed to hold 10 comments; a shorter page marks the end. Each page is
			// appended and the whole list is sorted again.
			if (messages != null && messages.size() > 0) {
				if (messages.size() < 10) {
					noMoreData = true;
				}
				messageList.addAll(messages);
				sortMessages();
			} else {
				noMoreData = true;
			}
			messageHandler
					.sendEmptyMessage(222);
			break;

		case 223:
			messageHandler
					.sendEmptyMessage(223);
			break;
			
		// 224/225 come from StudyPlanStudentsRequest and 274/275 from StudentListRequest2; both
		// pairs map to the same handler codes.
		case 224:
			students = ((StudyPlanStudentsRequest) paramBaseRequest).getStudents();
			messageHandler.sendEmptyMessage(224);
			break;
			
		case 225:
			messageHandler.sendEmptyMessage(225);
			break;
		case 274:
			students = ((StudentListRequest2) paramBaseRequest).getStudents();
			messageHandler.sendEmptyMessage(224);
			break;
		case 275:
			messageHandler.sendEmptyMessage(225);
			break;
		case 199:
			if (paramBaseRequest instanceof MessageSendRequest) {
				MessageSendRequest request = (MessageSendRequest) paramBaseRequest;
				sentMessage = request.getMessageInfo();
			}
			messageHandler
					.sendEmptyMessage(199);
			break;

		case 200:
			messageHandler
					.sendEmptyMessage(200);
			break;

		default:
			break;
		}
	}

	/**
	 * 以时间的降序排列
	 */
	private void sortMessages() {
		// Sorts newest first by sendTime: lhs 1000 and rhs 2000 give
		// Date(2000).compareTo(Date(1000)) > 0, so the later message moves ahead.
		Collections.sort(messageList, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByTime((MessageInfo) lhs, (MessageInfo) rhs);
			}

			public int compareByTime(MessageInfo lhs, MessageInfo rhs) {
				Date leftDate = new Date(lhs.sendTime);
				Date rightDate = new Date(rhs.sendTime);
				return rightDate.compareTo(leftDate);
			}
		});
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			hideKeyboard();
		}
	}
	
	/**
	 * No-op until initViews has set activity; otherwise it closes the keyboard for the comment
	 * box's window.
	 */
	public void hideKeyboard() {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		hideKeyboard();
	}

	
	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		initViews();
		onDataReady();
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle savedInstanceState) {
		// Inflates without a parent; the views are looked up later in initViews, which runs from
		// onActivityCreated.
		rootView = paramLayoutInflater.inflate(
				R.layout.activity_message_board_new, null);
		final Activity activity = getActivity();
		final ObservableListView scrollList = (ObservableListView) rootView.findViewById(R.id.scroll);
		// Scroll tracking is wired only when the host activity implements the callbacks. The saved
		// position is applied after the first layout, because setSelection before layout would
		// have no rows to move to.
		if (activity instanceof ObservableScrollViewCallbacks) {
			Bundle args = getArguments();
			if (args != null && args.containsKey(KEY_INITIAL_POSITION)) {
				final int initialPosition = args.getInt(KEY_INITIAL_POSITION, 0);
				ScrollUtils.addOnGlobalLayoutListener(scrollList, new Runnable() {
					@Override
					public void run() {
						scrollList.setSelection(initialPosition);
					}
				});
			}
			// Lets the list hand touch events over to the activity's root view group while it
			// scrolls.
			scrollList.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.root));
			scrollList.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
		}
		
		return rootView;
	}

	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	private void initViews() {
		activity = getActivity();
		// Avatar-row images are cached on disk only, while list avatars are also cached in memory;
		// each set has its own fallback image on failure.
		headerOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.studentself_simple).build();
		adapterOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.studentself).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		titleBar = rootView.findViewById(R.id.ctn_title_bar);
		titleBar.setVisibility(View.GONE);

		inputEdit = (EditText) rootView.findViewById(R.id.edit_tag_et);
		bottomInputLayout = rootView.findViewById(R.id.message_board_bottom_input_ll);
		bottomTipsLayout = rootView.findViewById(R.id.message_board_bottom_tips_rl);
		changeToInputText = (TextView) rootView.findViewById(R.id.message_board_change_to_input_tv);
		changeToInputText.setOnClickListener(this);
		changeToTipsText = (TextView) rootView.findViewById(R.id.message_board_change_to_tips_tv);
		changeToTipsText.setOnClickListener(this);
		
		sendButton = (TextView) rootView.findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.scroll);

		// The adapter gets messageList itself, so later changes to that list reach the list view.
		adapter = new MessageAdapter(activity, messageList);
		messages = new ArrayList<MessageInfo>();

		listView.setOnItemClickListener(null);
		emptyView = rootView.findViewById(R.id.empty_view_layout);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnLoadMoreListener(this);
		swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout.setLoadNoFull(false);
		ClientApplication mapplication = ClientApplication.getInstance();
		userInfo = mapplication.getSessionManager().getUserInfo(activity);
		Bundle args = getArguments();
		// Missing int keys fall back to -1; classId is also copied into newMessage below.
		if (args != null) {
			classId = args.getInt(KEY_CLASS_ID, -1);
			studyPlanId = args.getInt(KEY_STUDY_PLAN_ID, -1);
			hideShareLayout = args.getBoolean(KEY_HIDE_SHARE_LAYOUT, false);
			hideBottomView = args.getBoolean("isHideBottomView", false);
		}
		
		Logger.debug("------------hideBottomView" + " = " + hideBottomView);
		if (userInfo != null) {
			newMessage.senderId = userInfo.pupilId;
			newMessage.senderType = "student";
			newMessage.senderName = userInfo.pupilRealName;
			newMessage.senderHeaderUrl = userInfo.pupilHeaderPic;
		}
		newMessage.classId = classId;
		
		rootView.findViewById(R.id.message_board_bottom_delete).setOnClickListener(this);
		rootView.findViewById(R.id.message_board_bottom_share).setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(activity);
		paddingView = inflater.inflate(R.layout.padding, listView, false);
		// Requires the host to be MediaPlayActivityForMicroCourse, whose advertisementShown sets
		// the padding header's height.
		final Activity realActivity = (MediaPlayActivityForMicroCourse) activity;
		setHeaderAdvertHeight(((MediaPlayActivityForMicroCourse) realActivity).advertisementShown);
		// The padding header comes first and the student row second, both added before setAdapter;
		// list positions are therefore offset by these two headers.
		listView.addHeaderView(paddingView);
		studentsHeaderView = inflater.inflate(R.layout.include_mic_course_stus, listView, false);
		listView.addHeaderView(studentsHeaderView);
		listView.setAdapter(adapter);
		headerContainer = (LinearLayout) studentsHeaderView.findViewById(R.id.preview_public_class_header_container);
		studentCountText = (TextView) studentsHeaderView.findViewById(R.id.class_stu_count_tv);
		
		// With sharing hidden, the input bar is shown and the link back to the tips bar is hidden,
		// so users cannot switch to share/delete.
		if (hideShareLayout) {
			switchBottomBar(true);
			changeToTipsText.setVisibility(View.GONE);
		}
		if (hideBottomView) {
			bottomTipsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes effect only after initViews: paddingView gets layout params from being inflated
	 * against listView. The height uses the taller dimension while an advertisement is shown.
	 */
	public void setHeaderAdvertHeight(boolean advertisementShown) {
		// 设置标题高度
		if (paddingView != null && paddingView.getLayoutParams() != null) {
			if (listView != null) {
				ViewGroup.LayoutParams paddingViewParams = paddingView.getLayoutParams();
				if (advertisementShown) {
					int height = (int) getResources().getDimension(R.dimen.micro_course_tab_height_width_adver);
					paddingViewParams.height = height;
				}
				else {
					int height = (int) getResources().getDimension(R.dimen.mic_course_titles_height);
					paddingViewParams.height = height;
				}
				paddingView.setLayoutParams(paddingViewParams);
			}
		}
	}
	
	public void onDataReady() {
	}

	/**
	 * Page 1 or lower starts over: the end flag is cleared and the list is emptied before the
	 * request goes out. The request is sent only for userType 1 and needs microCourse set.
	 */
	public void loadPage(int pindex) {
		if (pindex <= 1) {
			noMoreData = false;
			if (messageList.size() > 0) {
				messageList.clear();
				adapter.notifyDataSetChanged();
			}
		}
		if (userInfo != null && userInfo.userType == 1) {
			MicroCourseCommentRequest request = new MicroCourseCommentRequest(
					microCourse.courseId, pindex);
			addTask(request, this);
		}
	}

	/**
	 * 请求封面
	 */
	private void loadCover() {
		Logger.debug("MicMsgFrg------loadCover------------------mMicroCourseInfo=" + microCourse);
		if (!TextUtils.isEmpty(microCourse.coverId)) {
			// Frees the previous cover before replacing it; until the new image arrives
			// coverBitmap is null and sharing goes out without a picture.
			if (coverBitmap != null && !coverBitmap.isRecycled()) {
				coverBitmap.recycle();
				coverBitmap = null;
			}
			try {
				String url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + microCourse.coverId;
				ImageSize targetSize = new ImageSize(60, 60); // result Bitmap will be fit to
													// targetSize
				ImageLoader.getInstance().loadImage(url, targetSize,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								coverBitmap = loadedImage;
							}
						});
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private Dialog loadingDialog;

	/**
	 * At most one loading dialog is kept; a second call while one exists does nothing.
	 */
	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createRotateDialog(activity);
			loadingDialog.show();
		}
	}

	/**
	 * The reference is cleared only when the dialog is showing, so a dialog that exists but is
	 * hidden is kept.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		replyMode = MODE_REPLY;
		replyTarget = (MessageInfo) view.getTag(R.id.tag_first);
		inputEdit.setText("回复@" + replyTarget.senderName + ":");
		replyPrefix = inputEdit.getText().toString().trim();
		inputEdit.setSelection(inputEdit.getText().length());

		// 打开软键盘
		InputMethodManager imm = (InputMethodManager) inputEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEdit, 0);
		
		switchBottomBar(true);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_send_message:
			// Users with userType 2 get no action from the send button.
			if (userInfo != null && userInfo.userType == 2) {
				break;
			}

			if (microCourse == null) {
				showToast("没找到微课 微课为null");
				break;
			}

			String content = inputEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("请输入留言信息");
				break;
			}

			newMessage.content = content;
			newMessage.courseId = microCourse.courseId;
			MessageSendRequest request = new MessageSendRequest(newMessage);
			// The button stays disabled until the send result (199 or 200) reaches the handler,
			// which blocks duplicate sends.
			request.setType(1);
			addTask(request, this);
			sendButton.setEnabled(false);

			break;

		case R.id.message_board_change_to_tips_tv:
			switchBottomBar(false);
			break;
		case R.id.message_board_change_to_input_tv:
			switchBottomBar(true);
			break;
		case R.id.message_board_bottom_delete:
			confirmDeleteCourse();
			
			break;
			
		case R.id.message_board_bottom_share:
			// The share link carries the course id and the app's download flag; the cover image is
			// attached only once loadCover has finished.
			if (microCourse == null) {
				showToast("未找到分享信息");
				break;
			}
			ShareDialog shareDialog = new ShareDialog(activity, activity,
					R.style.shareDialogTheme, "", microCourse.title,
					microCourse.description);
			shareDialog.setShareType(1);
			String cttFlag = activity.getString(R.string.share_download_flag);
			String shareurl = AppConfig.SERVER + "/resources/course/index.html?courseId="
					+ microCourse.courseId + "&downloadFlag=" + cttFlag;
			shareDialog.setShareUrl(shareurl);
			if (!TextUtils.isEmpty(microCourse.coverId) && coverBitmap != null) {
				String url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + microCourse.coverId;
				shareDialog.setShareBitmap(coverBitmap);
				shareDialog.setImageUrl(url);
			}
			shareDialog.show();
			break;
		}
	}
	
	/**
	 * Asks for confirmation, then sends the delete on the shared thread pool; the result goes to
	 * the player activity as the callback, not to this fragment.
	 */
	private void confirmDeleteCourse() {
		new ThemeDialog.Builder(activity)
				.setMessage("提示")
				// 设置显示的内容
				.setTitle("确定删除微课？")
				// 设置标题
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 确定按钮被点击后，向服务器发送消息
						if (microCourse != null) {
							// Uses userInfo.pupilId, so a session user must be present when the
							// user confirms.
							DeleteMicroCourseRequest jsonObjectRequest = new DeleteMicroCourseRequest(microCourse.courseId, userInfo.pupilId);
							jsonObjectRequest.setCallback((MediaPlayActivityForMicroCourse) activity);
							ThreadPoolManager.getInstance().execute(jsonObjectRequest);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * true shows the comment box; false shows the tips/actions bar and closes the keyboard first
	 * so it does not stay over the hidden input.
	 */
	private void switchBottomBar(boolean showInput) {
		if (showInput) {
			bottomInputLayout.setVisibility(View.VISIBLE);
			bottomTipsLayout.setVisibility(View.GONE);
		} else {
			hideKeyboard();
			bottomInputLayout.setVisibility(View.GONE);
			bottomTipsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				noMoreData = false;
				pageIndex = 1;
				loadPage(pageIndex);
				swipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	@Override
	public void onLoadMore() {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (noMoreData) {
					swipeRefreshLayout.setLoading(false);
					showToast("暂无更多");
				} else {
					swipeRefreshLayout.setLoading(true);
					loadPage(pageIndex);
				}
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private class MessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<MessageInfo> messages = null;

		public MessageAdapter(Context paramContext,
				List<MessageInfo> paramList) {
			context = paramContext;
			inflater = LayoutInflater.from(context);
			messages = paramList;
		}

		public void setMessages(List<MessageInfo> list) {
			messages = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int paramInt) {
			// Returns null for any position at or past the end: with 3 items, position 3 fails 3
			// >= 4.
			if (messages != null && messages.size() >= paramInt + 1) {
				return messages.get(paramInt);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		@Override
		public View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			MessageInfo message = (MessageInfo) messages.get(paramInt);
			ViewHolder holder = null;
			View returnView = paramView;
			// New rows are inflated; recycled rows reuse their holder, but the views are looked up
			// again below in either case.
			if (paramView == null) {
				holder = new ViewHolder();
				returnView = inflater.inflate(
						R.layout.item_message_board_for_mic_course, null);
			} else {
				holder = (ViewHolder) paramView.getTag();
			}

			if (holder == null) {
				holder = new ViewHolder();
			}
			holder.avatar = (com.pridevio.view.CircleImageView) returnView
					.findViewById(R.id.message_sender_icon);
			holder.avatar.setCircle(true);
			holder.senderName = (TextView) returnView
					.findViewById(R.id.message_sender);
			holder.content = (TextView) returnView
					.findViewById(R.id.message_content);
			holder.sendTime = (TextView) returnView
					.findViewById(R.id.send_time);
			if (message != null) {
				// Student avatars are built from the pupil header URL plus the encoded path; any
				// other sender's avatar is fetched by file id. With no avatar, the default picture
				// is set so that a recycled row does not keep the previous image.
				if (!TextUtils.isEmpty(message.senderHeaderUrl)) {
					if (!TextUtils.isEmpty(message.senderType)
							&& "student".equals(message.senderType)) {
						String url = AppConfig.PUPIL_HEADER_URL
								+ BitmapCache.encodeUrl(message.senderHeaderUrl);
						ImageLoader.getInstance().displayImage(url, holder.avatar, adapterOptions);
					} else {
						String url = AppConfig.FILE_DOWNLOAD_URL
								+ "?file_id=" + message.senderHeaderUrl;
						ImageLoader.getInstance().displayImage(url, holder.avatar, adapterOptions);
					}
				} else {
					holder.avatar.setImageResource(R.drawable.studentself_simple); 
				}
				holder.senderName.setText(message.senderName);
				// A non-empty receiverType marks a reply, shown with the "回复@name:" prefix before
				// the content.
				if (!TextUtils.isEmpty(message.receiverType)) {
					String content = "回复@" + message.receiverName + ":"
							+ message.content;
					holder.content.setText(content);
				} else {
					holder.content.setText(message.content);
				}
				if ("teacher".equals(message.senderType)) {
					holder.content.setTextColor(getResources().getColor(R.color.app_color_cuotibao));
				} else {
					holder.content.setTextColor(getResources().getColor(R.color.black_2b));
				}
				// Shows sendTime as month.day hour:minute in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
				String date = sdf.format(new Date(message.sendTime));
				holder.sendTime.setText(date);
			}
			returnView.setTag(holder);
			// The row also carries its MessageInfo under tag_first, so a click handler can find
			// the message from the view alone.
			returnView.setTag(R.id.tag_first, message);
			return returnView;
		}

	}
}
