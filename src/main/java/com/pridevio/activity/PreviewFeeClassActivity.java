/*
 * Shows one paid class (a ChargeClass taken from the launching Intent), either as a read-only
 * detail page or as a preview that the caller confirms. onCreate builds the title bar, then a
 * ListView. Its header holds the class fields, a teacher section and a student avatar grid, and
 * its rows are the class's picture URLs. initData fills the header at once and sends up to two
 * requests: teacher info and the student list. A teacher with a video id triggers a third request.
 * onTaskResult stores each result in a field and posts a message, and the handler then updates the
 * views on the thread that built the activity.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.ImageListAdapter;
import com.pridevio.adapter.PublicClassStuAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.common.StudentItem;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.GetVideoInfoTask;
import com.pridevio.request.StudentListRequest;
import com.pridevio.request.TeacherInfoRequest;
import com.pridevio.net.NetworkUtils;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.ShareDialog2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 有偿辅导课程课程
 */
public class PreviewFeeClassActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * initData reads this extra back with getSerializableExtra. If the value is not a ChargeClass,
	 * feeClass stays null and initData returns before filling any field.
	 */
	public static final String FEE_CLASS_INFO_KEY = "key_fee_class_info";									//传入的对象
	/**
	 * Holds a ShowType. initData throws IllegalArgumentException when this extra is absent, so
	 * every launcher must set it.
	 */
	public static final String SHOW_TYPE_KEY = "show_type";													//显示类型
	private TextView phoneText;
	private TextView addressText;
	private TextView stuCountText;
	private View studentLayout;
	private GridView studentGrid;
	/**
	 * Screen width minus the left and right padding dimens, worked out in calculateColumns.
	 */
	private int contentWidth;
	/**
	 * Number of avatars that fit in one grid row. The handler also stops adding students once the
	 * adapter reaches this count.
	 */
	private int columnCount;
	private ChargeClass feeClass;
	/**
	 * Preview switches the title to the preview text and shows the confirm button. Detail keeps
	 * the title and hidden button set in initViews.
	 */
	public enum ShowType {Preview, Detail}
	private ShowType showType;
	private ShareDialog2 shareDialog;
	private ImageListAdapter picAdapter;
	private List<String> picUrls;
	private DisplayImageOptions imageLoader;
	private View headerView;
	private TextView backButton;
	private TextView titleText;
	private TextView commonButton;
	private ImageView headerImage;
	private TextView classNameText;
	private TextView schoolNameText;
	private TextView regEndDateText;
	private TextView classDateText;
	private TextView classTimeText;
	private TextView descText;
	private CircleImageView teacherAvatar;
	private TextView stageSubjectText;
	private TextView teacherNameText;
	private TextView teacherFeatureText;
	private TextView teacherAgeText;
	private TextView teacherDegreeText;
	private TextView teacherSchoolText;
	private TextView microCourseCountText;
	private View playIcon;
	private View videoFrame;
	private ImageView videoThumbnailImage;
	private ListView listView;
	/**
	 * Set by the image loader listener when the header cover finishes loading. It stays null until
	 * then, or for good when the class has no cover.
	 */
	private Bitmap coverBitmap;
	private UserInfo userInfo;
	/**
	 * Written by onTaskResult from the student list request and read by the handler.
	 */
	private List<UserInfo> students;																		//学生列表
	private PublicClassStuAdapter studentAdapter;
	private String description;
	/**
	 * Cover image of the teacher's video, taken from the video info result and shown by the
	 * handler.
	 */
	private String videoThumbnailUrl;
    /**
     * Set by onTaskResult. onClick needs it non-null before it opens the video player.
     */
    private TeacherInfo teacherInfo;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

	/**
	 * The caller gets RESULT_OK only when the confirm button is tapped. Leaving by the back button
	 * sets no result, so Android reports RESULT_CANCELED.
	 */
	public static void startForResult (Activity activity, ChargeClass chargeClass, int requestCode, ShowType type) {
		Intent intent = new Intent(activity, PreviewFeeClassActivity.class);
		intent.putExtra(FEE_CLASS_INFO_KEY, chargeClass);
		intent.putExtra(SHOW_TYPE_KEY, type);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Context context, ChargeClass chargeClass, ShowType type) {
		Intent intent = new Intent(context, PreviewFeeClassActivity.class);
		intent.putExtra(FEE_CLASS_INFO_KEY, chargeClass);
		intent.putExtra(SHOW_TYPE_KEY, type);
		context.startActivity(intent);
	}

	public static void startDetail(Context context, ChargeClass chargeClass) {
		Intent intent = new Intent(context, PreviewFeeClassActivity.class);
		intent.putExtra(FEE_CLASS_INFO_KEY, chargeClass);
		intent.putExtra(SHOW_TYPE_KEY, ShowType.Detail);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initViews adds the list header before initAdapter calls setAdapter,
		// and initData writes into views that both steps create.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_fee_class);
		initViews();
		initAdapter();
		initData();
	}
	
	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		// This activity handles clicks for the back button, the confirm button, the school name
		// and the video frame in onClick.
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("课程详情");
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setOnClickListener(this);
		commonButton.setText(getString(R.string.confirm));
		// The button starts hidden, and only the Preview branch of initData makes it visible.
		commonButton.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.preview_fee_class_listview);
		listView.setOnItemClickListener(this);
		// The header is added here, before initAdapter sets the adapter. Older ListView versions
		// reject addHeaderView once an adapter is set.
		initHeader();
	}

	private void initAdapter() {
		// The adapter shares this list. initData fills it in place and calls notifyDataSetChanged,
		// so the field must not be given a new list.
		picUrls = new ArrayList<>();
		picAdapter = new ImageListAdapter(this, picUrls);
		listView.setAdapter(picAdapter);
	}

	private void initHeader() {
		// The guard adds the header only once. A second call keeps the view fields from the first
		// call.
		if (listView.getHeaderViewsCount() == 0) {
			//组装头部view
			headerView = LayoutInflater.from(
					this).inflate(R.layout.include_preview_fee_class_header_no_image_layout, null);
			headerImage = (ImageView) headerView.findViewById(R.id.preview_fee_class_header_image);
			classNameText = (TextView) headerView.findViewById(R.id.preview_fee_class_name);
			schoolNameText = (TextView) headerView.findViewById(R.id.preview_public_class_school_name_tv);
            schoolNameText.setOnClickListener(this);
			descText = (TextView) headerView.findViewById(R.id.preview_public_class_class_desc_tv);
			teacherAvatar = (CircleImageView) headerView.findViewById(R.id.preview_public_class_header_pic);
			regEndDateText = (TextView) headerView.findViewById(R.id.preview_fee_class_reg_end_date);
			classDateText = (TextView) headerView.findViewById(R.id.preview_fee_class_date);
			classTimeText = (TextView) headerView.findViewById(R.id.preview_fee_class_time);
            //介绍老师相关
            teacherNameText = (TextView) headerView.findViewById(R.id.teacher_name);
            stageSubjectText = (TextView) headerView.findViewById(R.id.stage_and_sub);
            teacherFeatureText = (TextView) headerView.findViewById(R.id.teacher_feature_content);
            teacherAgeText = (TextView) headerView.findViewById(R.id.teacher_age);
            teacherDegreeText = (TextView) headerView.findViewById(R.id.teacher_degree);
            teacherSchoolText = (TextView) headerView.findViewById(R.id.teacher_graduate_school);
            microCourseCountText = (TextView) headerView.findViewById(R.id.micro_course_number);
			//视频相关
			videoThumbnailImage = (ImageView) headerView.findViewById(R.id.video_thumbnail_iv);
			videoFrame = headerView.findViewById(R.id.video_thumbnail_frame_layout);
			videoFrame.setOnClickListener(this);
			playIcon = headerView.findViewById(R.id.video_thumbnail_play_iv);
			//电话
			View phoneLayout = headerView.findViewById(R.id.preview_public_class_phonenumber_layout);
			TextView titleTv = (TextView) phoneLayout.findViewById(R.id.item_title);
			titleTv.setText(R.string.text_phone_title);
			phoneText = (TextView) phoneLayout.findViewById(R.id.item_detail);
			//地址
			View addressLayout = headerView.findViewById(R.id.preview_public_class_address_layout);
			titleTv = (TextView) addressLayout.findViewById(R.id.item_title);
			titleTv.setText(R.string.text_address_title);
			addressText = (TextView) addressLayout.findViewById(R.id.item_detail);
			//准备GridView
			stuCountText = (TextView) headerView.findViewById(R.id.preview_public_class_stu_count);
			studentLayout = headerView.findViewById(R.id.preview_public_class_header_layout);
			studentGrid = (GridView) headerView.findViewById(R.id.public_class_grid);
			// The column count is computed once, here. The handler later uses it as the cap on
			// student avatars.
			columnCount = calculateColumns();
			studentGrid.setNumColumns(columnCount);
			studentAdapter = new PublicClassStuAdapter(this);
			studentGrid.setAdapter(studentAdapter);
			listView.addHeaderView(headerView);
		}
	}

	private int calculateColumns() {
		// The variable name does not fix the unit. The sum below only works if the screen width
		// and the pixel dimens share the same unit.
		int widthInDp = CommonUtils.getScreenWidth(this);
		int padding = -getResources().getDimensionPixelSize(R.dimen.preview_public_class_padding_left) -
				getResources().getDimensionPixelSize(R.dimen.preview_public_class_padding_right);
		contentWidth = widthInDp + padding;
		int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_in_contact);
		int space = getResources().getDimensionPixelSize(R.dimen.public_class_stu_header_horizontal_spaceing);
		// Truncating division gives whole columns. Example: width 1080 minus padding 40+40 gives
		// 1000, and avatar 120 plus spacing 20 gives 140. 1000/140 is 7.14, so the grid gets 7
		// columns.
		int column = (int) (contentWidth * 1.0 / (avatarSize + space));
		return column;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData () {
		userInfo = getCurrentUser();
		imageLoader = DisplayImageOptions.createSimple();
		// Without a current user, nothing is filled and no request is sent.
		if (userInfo != null) {
			// Without a network, it shows a toast and returns before reading the Intent. The
			// header then keeps its layout defaults.
			if (!NetworkUtils.isNetworkAvailable(PreviewFeeClassActivity.this)) {
				showToast(getString(R.string.no_network));
				return;
			}
			Intent intent = getIntent();
			if (intent != null) {
				Serializable s = intent.getSerializableExtra(FEE_CLASS_INFO_KEY);
				if (s instanceof ChargeClass) {
					feeClass = (ChargeClass) s;
				}
				// Enum values are Serializable, so the cast gets back the exact ShowType passed in
				// by start, startDetail or startForResult.
				showType = (ShowType) intent.getSerializableExtra(SHOW_TYPE_KEY);
			}
			if (showType == null) {
				throw new IllegalArgumentException("请指定当前页面的类型");
			}
			if (feeClass == null) {
				return;
			}
			// Only Preview changes anything here. Detail falls through with the defaults.
			switch (showType) {
				case Preview:
					titleText.setText(R.string.text_preview);
					commonButton.setVisibility(View.VISIBLE);
					commonButton.setText(getString(R.string.confirm));
					break;
			}
			if (feeClass != null) {
				// A cover id above zero becomes a download URL with file_id. The image loads
				// asynchronously, and coverBitmap is only set when loading completes.
				if (feeClass.getCover() > 0) {
					String imgUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + feeClass.getCover();
					ImageLoader.getInstance().displayImage(imgUrl, headerImage, imageLoader, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
									  View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							coverBitmap = loadedImage;
						}
					});
				}
				// A school id of zero or below hides the name. onClick checks the same id again
				// before opening the school page.
				if (feeClass.getSchoolId() <= 0) {
					schoolNameText.setVisibility(View.GONE);
				} else {
					schoolNameText.setText(feeClass.getSchoolName());
				}
				// The value is read as epoch milliseconds and formatted as yyyy.MM.dd. Zero or
				// negative leaves the text as laid out.
				if (feeClass.getRegEndTime() > 0) {
					String regEndDate = "报名截止日期：" + dateFormat.format(new Date(feeClass.getRegEndTime()));
					regEndDateText.setText(regEndDate);
				}
				// Both ends must be positive, or the date range is not shown at all.
				if (feeClass.getStartTime() > 0 && feeClass.getEndTime() > 0) {
					String classDate = "上课日期：" + dateFormat.format(new Date(feeClass.getStartTime())) + " - " +
							dateFormat.format(new Date(feeClass.getEndTime()));
					classDateText.setText(classDate);
				}
				if (!TextUtils.isEmpty(feeClass.getClassTime())) {
					String classTime = "上课时间：" + feeClass.getClassTime();
					classTimeText.setText(classTime);
				} else {
					classTimeText.setText("上课时间：");
				}
				classNameText.setText(feeClass.getName());
				descText.setText(feeClass.getDspt());
				phoneText.setText(feeClass.getTel());
				addressText.setText(feeClass.getAddress());
				Logger.debug("--PreviewFeeClassActivity--initData--feeClassInfo.introductionUserId=" + feeClass.getIntroductionUserId());
				// A positive introducer id sends the teacher request, which fills the teacher
				// section through message 290. Otherwise the whole bottom teacher layout is
				// hidden.
				if (feeClass.getIntroductionUserId() > 0) {
					sendRequest(new TeacherInfoRequest(feeClass.getIntroductionUserId()), this);
				} else {
					if (headerView != null) {
						headerView.findViewById(R.id.preview_public_class_bottom_layout).setVisibility(View.GONE);
					}
				}
				// Only a class with a positive id can list its students. Otherwise the student
				// section is hidden at once.
				if (feeClass.getId() > 0) {
					sendRequest(new StudentListRequest(feeClass.getId()), this);
				} else {
					studentLayout.setVisibility(View.GONE);
				}
				String imagesStrs = feeClass.getPicsDspt();
				Logger.debug("PreviewFeeClassActivity--feeClassInfo.picsDspt=" + feeClass.getPicsDspt());
				if (!TextUtils.isEmpty(imagesStrs)) {
					picUrls.clear();
					// Each comma-separated entry becomes one list row. Example: "u1,u2" gives two
					// rows, and "u1,,u2" gives three, the middle one empty. String.split drops
					// only trailing empty entries.
					String[] imgArray = imagesStrs.split(",");
					for (int i = 0; i < imgArray.length; i++) {
						picUrls.add(imgArray[i]);
					}
					picAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Fills the teacher section once the teacher request has returned. It is called only from the
	 * handler, after a null check.
	 */
	private void fillUserInfo(final TeacherInfo teacherInfo) {
		if (teacherInfo.avatarFileId > 0) {
			String headerUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + teacherInfo.avatarFileId;
			ImageLoader.getInstance().displayImage(headerUrl, teacherAvatar, imageLoader);
		}
        String stage = "";
		if (!TextUtils.isEmpty(teacherInfo.stageName)) {
			// Example: stage "S" and subject "M" give "S/M". A stage with no subject gives "S/",
			// and a subject with no stage gives "M" alone.
			stage = teacherInfo.stageName + "/";
		}
		if (!TextUtils.isEmpty(teacherInfo.subjectName)) {
			stage = stage + teacherInfo.subjectName;
		}
		stageSubjectText.setText(stage);
		// Falls back to the user name when no real name is set.
		teacherNameText.setText(TextUtils.isEmpty(teacherInfo.realName) ? teacherInfo.userName : teacherInfo.realName);
		// Math.max shows 0 in place of any negative count.
		microCourseCountText.setText(String.valueOf(Math.max(0, teacherInfo.microCourseCount)));
		teacherFeatureText.setText(teacherInfo.feature);
		teacherAgeText.setText(String.valueOf(teacherInfo.age));
		teacherDegreeText.setText(teacherInfo.degree);
		// The graduate school is filled only when a current user exists. Otherwise the view keeps
		// its layout text.
		if (userInfo != null) {
			teacherSchoolText.setText(teacherInfo.graduateSchool);
		}
		Logger.debug("--PreviewFeeClassActivity--fillUserInfo--feeClassUserInfo.videoDescribeId=" + teacherInfo.videoDescribeId);
		// With a video id, the play icon is shown and the video info request is sent. Message 292
		// then shows the thumbnail. Without an id, the whole video frame is hidden.
		if (!TextUtils.isEmpty(teacherInfo.videoDescribeId)) {
			playIcon.setVisibility(View.VISIBLE);
			sendRequest(new GetVideoInfoTask(teacherInfo.videoDescribeId), this);
		} else {
			videoFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_common:
				// This button is visible only in Preview mode, so RESULT_OK here means the
				// caller's preview was confirmed.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.preview_public_class_school_name_tv:
                if (feeClass.getSchoolId() > 0)
				    PreviewSchoolHomePageActivity.start(PreviewFeeClassActivity.this, feeClass.getSchoolId());
				break;
			case R.id.video_thumbnail_frame_layout:
				// teacherInfo is null until the teacher request returns, so a tap before that does
				// nothing.
				if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.videoDescribeId)) {
					MediaPlayActivity.start(PreviewFeeClassActivity.this, teacherInfo.videoDescribeId);
				}
				break;
		}
	}

	private void showShareDialog() {
		Logger.debug("--PreviewFeeClassActivity--showShareDialog--coverBitmap=" + coverBitmap);
		if (coverBitmap == null) {
			String imgUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + feeClass.getCover();
			ImageLoader.getInstance().loadImage(imgUrl, new ImageSize(50, 50), imageLoader, new
					SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
									  View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							coverBitmap = loadedImage;
						}
					});
		}
		if (coverBitmap == null) {
			showToast("缩略图加载失败，请重试");
			return;
		}
		if (shareDialog == null) {
			shareDialog = new ShareDialog2(this) {
				@Override
				protected List<ShareItem> getShareItems() {
					List<ShareItem> sis = new ArrayList<ShareItem>();
					sis.add(ShareChannel.WECHAT);
					sis.add(ShareChannel.WECHAT_MOMENTS);
					sis.add(ShareChannel.QQ);
					sis.add(ShareChannel.QZONE);
					return sis;
				}
			};
			ShareDialog2.ShareParams shareParams = new ShareDialog2.ShareParams();
			shareParams.title = feeClass.getName();
			shareParams.bitmap = coverBitmap;
			shareParams.targetUrl = String.format(AppConfig.SERVER + "/resources/class_share/class_school.html?classId=%d",
					Integer.valueOf(feeClass.getId()), getString(R.string.share_download_flag));
			shareParams.imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + feeClass.getCover();
			shareParams.useImagePath = false;
			shareDialog.setShareParams(shareParams);
		}
		shareDialog.show();
	}
	
	@Override
	public void onTaskResult(int taskId, BaseRequest result) {
		switch (taskId) {
			case 290:
                teacherInfo = ((TeacherInfoRequest) result).getTeacherInfo();
				Logger.debug("--PreviewFeeClassActivity--onClick--feeClassUserInfo=" + teacherInfo);
				handler.sendEmptyMessage(290);
				break;
			case 291:
				// 291, 275 and 293 store nothing and only forward their id.
				handler.sendEmptyMessage(291);
				break;
			case 274:
				students = ((StudentListRequest) result).getStudents();
				handler.sendEmptyMessage(274);
				break;
			case 275:
				handler.sendEmptyMessage(275);
				break;
			case 292:
				videoThumbnailUrl = ((GetVideoInfoTask) result).getCoverImage();
				handler.sendEmptyMessage(292);
				break;
			case 293:
				handler.sendEmptyMessage(293);
				break;
		}
	}

	/**
	 * The field initializer runs while the activity is being constructed. The no-argument Handler
	 * binds to that thread's Looper, so handleMessage touches views on that same thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only 290, 274, 275 and 292 change anything. Other ids pass through with no effect.
			switch (msg.what) {
				case 290:
					if (teacherInfo != null) {
						fillUserInfo(teacherInfo);
					}
					break;
				case 274:
					// An empty list or a null list hides the student section, just as message 275
					// does.
					if (students != null && students.size() > 0){
						stuCountText.setText(getString(R.string.text_fee_class_stu_count, students.size()));
						for (UserInfo userInfo1 : students) {
							StudentItem item = new StudentItem(userInfo1);
							studentAdapter.addItem(item);
							// Adding stops once the adapter holds columnCount items, so at most
							// one row shows. Example: 10 students with 7 columns gives 7 avatars,
							// while the count text still says 10.
							if (studentAdapter.getCount() >= columnCount) {
								break;
							}
						}
						studentAdapter.notifyDataSetChanged();
					} else {
						studentLayout.setVisibility(View.GONE);
					}
					break;
				case 275:
					studentLayout.setVisibility(View.GONE);
					break;
				case 292:
					// The frame is shown only when the video result carries a thumbnail URL.
					if (!TextUtils.isEmpty(videoThumbnailUrl)) {
						videoFrame.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(videoThumbnailUrl, videoThumbnailImage);
					}
					break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
