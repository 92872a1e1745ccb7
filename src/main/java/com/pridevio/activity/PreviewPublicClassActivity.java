/*
 * Shows the details of one public class passed in through the intent, then fills in the rest from
 * the network: the creating teacher's profile, a row of enrolled students, the class's
 * micro-course list and, in some cases, an advertisement. Each request goes through sendRequest
 * with this activity as the callback. onTaskResult stores the result in a field and posts a
 * message with the same id to handler, which updates the views. The join button, the right title
 * button and a bottom menu drive joining, quitting and sharing. shareBitmap is filled by whichever
 * image load finishes last, and both share dialogs read it.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.PublicClassStuAdapter;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.StudentItem;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.StringHolder;
import com.pridevio.common.LabeledValue;
import com.pridevio.common.MenuItem2;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ShareItem;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AdvertRequest;
import com.pridevio.request.MicroCourseListRequest;
import com.pridevio.request.StudentListRequest2;
import com.pridevio.request.TeacherInfoRequest;
import com.pridevio.request.GetVideoInfoTask;
import com.pridevio.request.PublicCourseJoinTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.database.PublicClassManager;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.ThemeDialog;
import com.pridevio.view.ShareDialog2;
import com.pridevio.view.ShareDialog3;
import com.pridevio.view.BottomSelectDialog;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewPublicClassActivity extends BaseActivity {
	/**
	 * Intent extra key: both start helpers store the PublicClassInfo under it, and initData reads
	 * it back with getSerializableExtra.
	 */
	public static final String PUBLIC_CLASS_INFO_KEY = "key_public_class_info";
	private UserInfo userInfo;
	private View bottomLayout;
	private TextView joinButton;
	private TextView rightButton;
	private TextView backButton;
	private TextView titleText;
	private ImageView classImage;
	private TextView coverText;
	private TextView schoolNameText;
	private TextView classDescText;
	private CircleImageView headerImage;
	private TextView classNameText;
	private TextView teacherNameText;
	private TextView teacherFeatureText;
	private TextView teacherAgeText;
	private TextView teacherDegreeText;
	private TextView graduateSchoolText;
	private TextView workInText;
	private TextView microCourseNumberText;
	private TextView phoneNumberText;
	private TextView addressText;
	private TextView stuCountText;
	private GridView stuGrid;
	private View stuLayout;
	private View advLayout;
	private CircleImageView advImage;

	private PublicClassStuAdapter stuAdapter;
	private int gridSpacing;
	private int availableWidth;
	/**
	 * Set once in initViews from calcMaxColumns; it fixes the grid's column count and also caps
	 * how many student avatars the 274 handler adds.
	 */
	private int maxColumns;

	/**
	 * Stays null if there is no current user, no network, or no valid extra; every click path that
	 * reads it checks for null first.
	 */
	private PublicClassInfo publicClassInfo;
	private List<UserInfo> stuList;
	/**
	 * Teacher profile stored by onTaskResult for task 290; the video thumbnail click reads
	 * videoDescribeId from it.
	 */
	private TeacherInfo publicClassUserInfo;
	private ImageView videoThumbnailImage;
	private View videoThumbnailFrame;
	private View videoPlayIcon;
	private DisplayImageOptions imageOptions;
	/**
	 * Written by the cover, teacher-avatar and share-fallback image loads, so the share image is
	 * whichever of these completed most recently.
	 */
	private Bitmap shareBitmap;
	/**
	 * Advert pair stored for task 309: getFirst is used as the image file id, and getSecond is the
	 * page opened when the advert is tapped.
	 */
	private StringHolder advertisementInfo;
	/**
	 * Micro-course list stored for task 272; openMicroCourse needs it to be non-empty before it
	 * can launch the player.
	 */
	private List<MicroCourseInfo> courseInfos;

	private String unusedText;
	/**
	 * Asks for confirmation, then sends the same PublicCourseJoinTask used for joining but with
	 * false as the last argument; the outcome arrives as 5761 or 5777 in handler.
	 */
	private void showQuitDialog() {
		new ThemeDialog.Builder(this)
		.setTitle("提醒")
		.setMessage( " 确定退出公开课?")
		.setPositiveButton(R.string.buttonOK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						showLoading(true);
						showLoading(true);
						PublicCourseJoinTask quitTask = 
								new PublicCourseJoinTask(publicClassInfo.id, userInfo.pupilId, false);
						sendRequest(quitTask, PreviewPublicClassActivity.this);
					}
				})
		.setNegativeButton(R.string.buttonCancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	private BottomSelectDialog actionMenuDialog;
	/**
	 * Builds the bottom menu once and reuses it afterwards. The list positions 0 and 1 are what
	 * the switch below maps to share and quit, so reordering the items means updating the cases
	 * too.
	 */
	private void setMenuVisible(boolean bShow) {
		if(actionMenuDialog == null) {
			List<MenuItem2> items = new ArrayList<MenuItem2>();
			items.add(new LabeledValue("分享",0));
			items.add(new LabeledValue("退出公开课",0));
			actionMenuDialog = new BottomSelectDialog(this, items);
			actionMenuDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						if(publicClassInfo == null) {
                        	showToast(getString(R.string.text_no_share_info));
                        	return;
                        }
						showShareDialog();
						break;
					case 1:
						showQuitDialog();
						break;
					}
				}
			});
		}
		// A call with false before any call with true still builds the dialog before dismissing
		// it.
		if(bShow) {
			actionMenuDialog.show();
		} else {
			actionMenuDialog.dismiss();
		}
	}
	
	/**
	 * Same as start, but the caller receives an activity result for requestCode.
	 */
	public static void startForResult(final Activity context, final PublicClassInfo info, final int requestCode) {
        final Intent intent = new Intent(context, PreviewPublicClassActivity.class);
        intent.putExtra(PUBLIC_CLASS_INFO_KEY, info);
        context.startActivityForResult(intent, requestCode);
	}
	
	public static void start(final Activity context, final PublicClassInfo info) {
        final Intent intent = new Intent(context, PreviewPublicClassActivity.class);
        intent.putExtra(PUBLIC_CLASS_INFO_KEY, info);
        context.startActivity(intent);
	}
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_public_class);
		// initViews must run first, because initData writes into the views it looks up.
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("公开课");
		rightButton = (TextView) findViewById(R.id.btn_common);
		rightButton.setOnClickListener(this);
		rightButton.setText(R.string.text_share);
		rightButton.setVisibility(View.VISIBLE);
		classImage = (ImageView) findViewById(R.id.preview_public_class_class_name_tv);
		coverText = (TextView) findViewById(R.id.preview_public_class_cover_iv);
		schoolNameText = (TextView) findViewById(R.id.preview_public_class_school_name_tv);
		schoolNameText.setOnClickListener(this);
		classDescText = (TextView) findViewById(R.id.preview_public_class_class_desc_tv);
		headerImage = (CircleImageView) findViewById(R.id.preview_public_class_header_pic);
		classNameText = (TextView) findViewById(R.id.class_name);
		teacherNameText = (TextView) findViewById(R.id.teacher_name);
		teacherFeatureText = (TextView) findViewById(R.id.teacher_feature_content);
		teacherAgeText = (TextView) findViewById(R.id.teacher_age);
		teacherDegreeText = (TextView) findViewById(R.id.teacher_degree);
		graduateSchoolText = (TextView) findViewById(R.id.teacher_graduate_school);
		workInText = (TextView) findViewById(R.id.teacher_work_in);
		microCourseNumberText = (TextView) findViewById(R.id.micro_course_number);
		bottomLayout = findViewById(R.id.bottom_layout);
		joinButton = (TextView) findViewById(R.id.preview_public_class_join_public);
		joinButton.setOnClickListener(this);
		videoThumbnailImage = (ImageView) findViewById(R.id.video_thumbnail_iv);
		videoThumbnailFrame = findViewById(R.id.video_thumbnail_frame_layout);
		videoThumbnailFrame.setOnClickListener(this);
		videoPlayIcon = findViewById(R.id.video_thumbnail_play_iv);
		// The phone and address rows share one item layout, so the title and detail views are
		// looked up inside each row's own container rather than on the whole screen.
		View phoneNumberLayout = findViewById(R.id.preview_public_class_phonenumber_layout);
		TextView phoneNumberTitle = (TextView) phoneNumberLayout.findViewById(R.id.item_title);
		phoneNumberTitle.setText(R.string.text_phone_title);
		phoneNumberText = (TextView) phoneNumberLayout.findViewById(R.id.item_detail);
		View addrNumberLayout = findViewById(R.id.preview_public_class_address_layout);
		TextView addressTitle = (TextView) addrNumberLayout.findViewById(R.id.item_title);
		addressTitle.setText(R.string.text_address_title);
		addressText = (TextView) addrNumberLayout.findViewById(R.id.item_detail);
		stuCountText = (TextView) findViewById(R.id.preview_public_class_stu_count);
		stuLayout = findViewById(R.id.preview_public_class_header_layout);
		stuGrid = (GridView) findViewById(R.id.public_class_grid);
		// Computed before the adapter is attached so the grid and the student cap agree.
		maxColumns = calcMaxColumns();
		Logger.debug("--PreviewPublicClassActivity------maxColumns="+maxColumns);
		stuGrid.setNumColumns(maxColumns);
		stuAdapter = new PublicClassStuAdapter(this);
		stuGrid.setAdapter(stuAdapter);
		advLayout = findViewById(R.id.advertisement_layout);
		advLayout.setOnClickListener(this);
		advImage = (CircleImageView)findViewById(R.id.advertisement_image);
	}
	
	/**
	 * Divides the screen width, less the left and right padding, by one avatar plus its horizontal
	 * spacing, truncating the result. For example, a 1080 px screen with 30 px padding on each
	 * side leaves 1020 px; with a 120 px avatar and 20 px spacing that gives 1020 / 140 = 7.28, so
	 * 7 columns.
	 */
	private int calcMaxColumns() {
		// Also stores the padded width in the availableWidth field as a side effect.
		availableWidth = CommonUtils.getScreenWidth(this) 
				- getResources().getDimensionPixelSize(R.dimen.preview_public_class_padding_left)
				- getResources().getDimensionPixelSize(R.dimen.preview_public_class_padding_right);
		int maxCols = (int) (availableWidth * 1.0 / 
			(getResources().getDimensionPixelSize(R.dimen.avatar_size_in_contact) 
			+ getResources().getDimensionPixelSize(R.dimen.public_class_stu_header_horizontal_spaceing)
			));
		return maxCols;
	}

	@Override
	public void initData() {
		// With no current user nothing is loaded and no toast is shown; without network only the
		// toast appears and publicClassInfo stays null.
		userInfo = getCurrentUser();
		imageOptions = DisplayImageOptions.createSimple();
		if (userInfo != null) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.no_network));
		    } else {
		    	Intent intent = getIntent();
		    	if (intent != null) {
		    		Serializable serializable = intent.getSerializableExtra(PUBLIC_CLASS_INFO_KEY);
		    		if (serializable instanceof PublicClassInfo) {
		    			publicClassInfo = (PublicClassInfo) serializable;
		    		}
		    	}
		    	Logger.debug("--PreviewPublicClassActivity--initData--publicClassInfo="+publicClassInfo);
		    	if(publicClassInfo != null) {
		    		// A cover value of zero or less means there is no cover file, so the image
		    		// view keeps whatever the layout gives it.
		    		if(publicClassInfo.cover > 0) {
			    		String url = AppConfig.FILE_URL + "?file_id=" + publicClassInfo.cover;
			    		ImageLoader.getInstance().displayImage(url, classImage, imageOptions,
			    				new SimpleImageLoadingListener() {
			    			@Override
			    			public void onLoadingComplete(String imageUri,
			    					View view, Bitmap loadedImage) {
			    				super.onLoadingComplete(imageUri, view, loadedImage);
			    				shareBitmap = loadedImage;
			    			}
			    		});
		    		}
		    		schoolNameText.setText(publicClassInfo.schoolName);
		    		coverText.setText(publicClassInfo.name);
		    		classDescText.setText(publicClassInfo.dspt);
		    		phoneNumberText.setText(publicClassInfo.tel);
		    		addressText.setText(publicClassInfo.address);
		    		// The teacher request is always sent, but the student and course requests need
		    		// a positive class id; without one the student section is hidden and no
		    		// courses will ever be available.
		    		sendRequest(new TeacherInfoRequest(publicClassInfo.createUserId), this);
		    		if(publicClassInfo.id > 0) {
			    		sendRequest(new StudentListRequest2(publicClassInfo.id, null), this);
			    		sendRequest(new MicroCourseListRequest(this, publicClassInfo.id, userInfo.pupilId), this);
		    		} else {
		    			stuLayout.setVisibility(View.GONE);
		    		}
		    		// The labels depend on membership: joined users get the more menu and a view
		    		// button, others get share and join. Handler 360 switches them after a
		    		// successful join.
		    		if(publicClassInfo.isJoinIn) {
		    			rightButton.setText(R.string.more);
		    			joinButton.setText(R.string.text_look_public_class);
		    		} else {
		    			rightButton.setText(R.string.text_share);
		    			joinButton.setText(R.string.text_join_public_class);
		    		}
		    		Logger.debug("PreviewPublicClassActivity---------publicClassInfo.advId="+publicClassInfo.advId);
		    		// The advert is requested only when the package name matches this fixed string
		    		// and the class has a positive advert id; otherwise its layout is hidden for
		    		// good.
		    		if(getPackageName().equals("com.pridevio.cuotiben") 
		    				&& publicClassInfo.advId > 0) {
		    			sendRequest(new AdvertRequest(publicClassInfo.advId), this);
		    		} else {
		    			advLayout.setVisibility(View.GONE);
		    		}
		    	}
		    }
		}
	}
	
	private void showTeacherInfo(TeacherInfo info) {
		// Falls back to the user name when no real name is set.
		classNameText.setText(TextUtils.isEmpty(info.realName) ? info.userName : info.realName);
		// This avatar load also overwrites shareBitmap, so it can replace a cover bitmap that
		// finished loading earlier.
		if(info.avatarFileId > 0) {
			String faceUrl = AppConfig.FILE_URL + "?file_id=" + info.avatarFileId;
    		ImageLoader.getInstance().displayImage(faceUrl, headerImage, imageOptions,
    				new SimpleImageLoadingListener() {
    			@Override
    			public void onLoadingComplete(String imageUri,
    					View view, Bitmap loadedImage) {
    				super.onLoadingComplete(imageUri, view, loadedImage);
    				shareBitmap = loadedImage;
    			}
    		});
		}
		String teacherName = !TextUtils.isEmpty(info.nickName) ? (""+info.nickName) : "";
		teacherNameText.setText(teacherName);
		// Negative counts are shown as 0.
		microCourseNumberText.setText(String.valueOf(Math.max(info.microCourseCount, 0)));
		teacherFeatureText.setText(info.feature);
		// Zero or a negative age, like an empty degree, school or workplace below, is shown as the
		// shared secret text.
		if(info.age > 0) {
			teacherAgeText.setText(String.valueOf(info.age));
		} else {
			teacherAgeText.setText(R.string.text_secret);
		}
		if(TextUtils.isEmpty(info.degree)) {
			teacherDegreeText.setText(R.string.text_secret);
		} else {
			teacherDegreeText.setText(info.degree);
		}
		if(TextUtils.isEmpty(info.graduateSchool)) {
			graduateSchoolText.setText(R.string.text_secret);
		} else {
			graduateSchoolText.setText(info.graduateSchool);
		}
		if(TextUtils.isEmpty(info.workIn)) {
			workInText.setText(R.string.text_secret);
		} else {
			workInText.setText(info.workIn);
		}
		// The play icon is shown right away, but the frame holding it becomes visible only once
		// handler 292 receives a thumbnail URL.
		if(!TextUtils.isEmpty(info.videoDescribeId)) {
			videoPlayIcon.setVisibility(View.VISIBLE);
			sendRequest(new GetVideoInfoTask(info.videoDescribeId), this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.preview_public_class_join_public:
            if(publicClassInfo == null) {
            	showToast(getString(R.string.text_no_pulic_class_tips));
            	return;
            }
			// Members go straight to the first micro-course; others send a join task whose result
			// comes back as 360 or 361.
			if(publicClassInfo.isJoinIn) {
				openMicroCourse();
			} else {
				showLoading(true);
				sendRequest(new PublicCourseJoinTask(
					publicClassInfo.id, userInfo.pupilId, true), this);
			}
			break;
		case R.id.preview_public_class_school_name_tv:
			if(publicClassInfo == null) {
				showToast(getString(R.string.text_no_pulic_class_tips));
				return;
			}
			intent = new Intent(this, PreviewSchoolHomePageActivity.class);
			intent.putExtra("key_school_id",  publicClassInfo.schoolId);
			intent.putExtra("key_is_from_public_detail", true);
			startActivity(intent);
			break;
		case R.id.advertisement_layout:
			// Nothing happens until the 309 result has stored the advert.
			if(advertisementInfo != null) {
				WebViewLoadUrlActivity.launch(this, advertisementInfo.getSecond());
			}
			break;
		case R.id.video_thumbnail_frame_layout:
			// Plays the teacher's introduction video only when the profile has loaded and carries
			// a video id.
			if(publicClassUserInfo != null && !TextUtils.isEmpty(publicClassUserInfo.videoDescribeId)) {
				MediaPlayActivity.start(this, publicClassUserInfo.videoDescribeId);
			}
			break;
		case R.id.btn_common:
            if(publicClassInfo == null) {
            	showToast(getString(R.string.text_no_pulic_class_tips));
            	return;
            }
            // Joined users get the menu (share or quit); others share directly.
            if(publicClassInfo.isJoinIn) {
            	setMenuVisible(true);
			} else {
				showShareDialog();
			}
			break;
		default:
			break;
		}
	}
	
	private ShareDialog2 shareImageDialog;
	/**
	 * If no bitmap exists yet, starts loading the cover into headerImage. Unless the image is
	 * already in the loader's memory cache, the listener fires later, so this call shows the
	 * no-bitmap toast and a later tap finds the bitmap set.
	 */
	private void showShareDialog() {
        if(shareBitmap == null) {
			String avatarUrl = String.format(AppConfig.FILE_URL_FORMAT, publicClassInfo.cover);
			ImageLoader.getInstance().displayImage(avatarUrl, headerImage, imageOptions,
					new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					shareBitmap = loadedImage;
				}
			});
		}
		
		if(shareBitmap == null) {
			showToast(getString(R.string.text_share_no_bitmap_tips));
			return;
		}
		// The dialog and its parameters are built only once, so later changes to shareBitmap or
		// publicClassInfo do not reach an existing dialog.
		if(shareImageDialog == null) {
			shareImageDialog = new ShareDialog2(this){
	    		@Override
	    		protected List<ShareItem> getShareItems() {
	    			List<ShareItem> items = new ArrayList<ShareItem>();
	    			items.add(ShareChannel.THIRD);
	    			items.add(ShareChannel.FIRST);
	    			items.add(ShareChannel.FOURTH);
	    			items.add(ShareChannel.SECOND);
	    			return items;
	    		}
	    	};
	    	ShareDialog2.ShareParams shareParams = new ShareDialog2.ShareParams();
	        shareParams.title = publicClassInfo.name;
			shareParams.content = getString(R.string.text_share_public_class_tips);
			shareParams.bitmap = shareBitmap;
			// With id 42 this gives SERVER +
			// "/resources/class_share/open_course.html?id=42&downloadFlag=" followed by the
			// share_download_flag string.
			shareParams.targetUrl = String.format(AppConfig.SERVER + "/resources/class_share/open_course.html?id=%d&downloadFlag=%s",
					publicClassInfo.id, getString(R.string.share_download_flag));
			Logger.debug("--PreviewPublicClassActivity--saveShareImg--stu--targetUrl="+shareParams.targetUrl);
			shareParams.imageUrl = String.format(AppConfig.FILE_URL_FORMAT, publicClassInfo.cover);
			shareParams.useImagePath = false;
			shareImageDialog.setShareParams(shareParams);
		}
		shareImageDialog.show();
	}
	
	private ShareDialog3 shareDialog;
	/**
	 * Mirrors showShareDialog using ShareDialog3, and adds an action button that opens the first
	 * micro-course and closes this screen; it is shown after a successful join.
	 */
	private void showSecondShareDialog() {
        if(shareBitmap == null) {
			String avatarUrl = String.format(AppConfig.FILE_URL_FORMAT, publicClassInfo.cover);
			ImageLoader.getInstance().displayImage(avatarUrl, headerImage, imageOptions,
					new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					shareBitmap = loadedImage;
				}
			});
		}
		
		if(shareBitmap == null) {
			showToast(getString(R.string.text_share_no_bitmap_tips));
			return;
		}
		if(shareDialog == null) {
			shareDialog = new ShareDialog3(this){
	    		@Override
	    		protected List<ShareItem> getShareItems() {
	    			List<ShareItem> items = new ArrayList<ShareItem>();
	    			items.add(ShareChannel.THIRD);
	    			items.add(ShareChannel.FIRST);
	    			items.add(ShareChannel.FOURTH);
	    			items.add(ShareChannel.SECOND);
	    			return items;
	    		}
	    	};
	    	ShareDialog3.ShareParams shareParams = new ShareDialog3.ShareParams();
	        shareParams.title = publicClassInfo.name;
			shareParams.content = getString(R.string.text_share_public_class_tips);
			shareParams.bitmap = shareBitmap;
			shareParams.targetUrl = String.format(AppConfig.SERVER + "/resources/class_share/open_course.html?id=%d&downloadFlag=%s",
					publicClassInfo.id, getString(R.string.share_download_flag));
			Logger.debug("--PreviewPublicClassActivity--saveShareImg--stu--targetUrl="+shareParams.targetUrl);
			shareParams.imageUrl = String.format(AppConfig.FILE_URL_FORMAT, publicClassInfo.cover);
			shareParams.useImagePath = false;
			shareDialog.setShareParams(shareParams);
			shareDialog.setActionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// openMicroCourse only shows a toast if the course list is empty, but finish
					// still runs afterwards.
					openMicroCourse();
					finish();
				}
			});
		}
		shareDialog.show();
	}
	
	/**
	 * Starts the player on the first course (position 0) and passes the whole list so the player
	 * can move between courses.
	 */
	private void openMicroCourse() {
		if (courseInfos != null && courseInfos.size() > 0) {
			MicroCourseInfo courseInfo = courseInfos.get(0);
			Intent intent = new Intent(this,
					MediaPlayActivityForMicroCourse.class);
			intent.putExtra("course_id", courseInfo.courseId);
			intent.putExtra("courseInfo", courseInfo);
			intent.putExtra("micro_infos", (Serializable) courseInfos);
			intent.putExtra("curPosition", 0);

			intent.putExtra("is_show_status", false);
			// Passes -1 as the class id.
			intent.putExtra("class_id", -1);
			intent.putExtra("key_is_hide_bottom_share_layout", true);
			// The advert id is passed only when it is positive.
			if (publicClassInfo != null && publicClassInfo.advId > 0) {
				intent.putExtra("key_adv_id", publicClassInfo.advId);
			}
			intent.putExtra("public_class_info", (Serializable) publicClassInfo);
			startActivity(intent);
		} else {
			showToast(getString(R.string.no_mic_course_tip));
		}
	}
	
	private boolean checkIsComplete(PublicClassInfo info) {
		boolean result = false;
		Logger.debug("AddPublicClassActivity-checkIsComplete-mUserInfo=" + userInfo);
		if (info == null) {
			showToast("公开课信息不能为空");
		} else if (TextUtils.isEmpty(info.name)) {
			showToast("给公开课起个名字吧");
		} else if (TextUtils.isEmpty(info.courseIds)) {
			showToast("请添加微课");
		} else if (info.cover <= 0) {
			showToast("请添加封面");
		} else if (TextUtils.isEmpty(info.address)) {
			showToast("请填写地址");
		} else if (TextUtils.isEmpty(info.tel)) {
			showToast("请填写电话");
		} else if (TextUtils.isEmpty(info.dspt)) {
			showToast("请填写公开课描述");
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Created as a field during construction on the main thread, so its messages run there; every
	 * view update below happens in this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 360: // 加入公开课成功
				showLoading(false);
				// Marking the class as joined here is what makes later clicks open courses and the
				// menu instead of joining again.
				publicClassInfo.isJoinIn = true;
				PublicClassManager.getInstance().notifyClassAdded(publicClassInfo);
				joinButton.setText(R.string.text_look_public_class);
				rightButton.setText(R.string.more);
				showSecondShareDialog();
				break;
			case 361: // 加入公开课失败
				showLoading(false);
				showToast(getString(R.string.text_join_public_class_fail));
				break;
				
			case 274: // 学生列表获取成功
				// The count text shows the full list size, but only up to maxColumns avatars are
				// added. For example, with 20 students and 7 columns the text reports 20 and the
				// grid shows 7. The check comes after each add, so at least one avatar is added
				// even when maxColumns is 0.
				if(stuList != null && stuList.size() > 0) {
					stuCountText.setText(getString(R.string.text_public_class_stu_count, stuList.size()));
					for(UserInfo item : stuList) {
						stuAdapter.addItem(new StudentItem(item));
						if(stuAdapter.getCount() >= maxColumns) {
							break;
						}
					}
					stuAdapter.notifyDataSetChanged();
				} else {
					stuLayout.setVisibility(View.GONE);
				}
				break;
				
			case 275: // 学生列表获取失败
				stuLayout.setVisibility(View.GONE);
				break;
				
			case 290: // 老师信息获取成功
				// The profile can be null if the request returned none, in which case the teacher
				// views keep their layout defaults.
				if(publicClassUserInfo != null) {
					showTeacherInfo(publicClassUserInfo);
				}
				break;
				
			case 292: // 视频封面获取成功
				// An empty cover URL leaves the video frame hidden.
				if(!TextUtils.isEmpty(videoThumbnailUrl)) {
					videoThumbnailFrame.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(videoThumbnailUrl, videoThumbnailImage);
				}
				break;
				
			case 309: // 广告获取成功
				// An empty image id keeps the advert hidden, and the click handler's null check
				// keeps the advert from opening.
				if(advertisementInfo != null && !TextUtils.isEmpty(advertisementInfo.getFirst())) {
					advLayout.setVisibility(View.VISIBLE);
					String url = AppConfig.FILE_URL + "?file_id=" + advertisementInfo.getFirst();
		    		DisplayImageOptions options = new DisplayImageOptions.Builder()
		    				.cacheInMemory(true).showImageOnFail(R.drawable.image_load_fail)
		    				.considerExifParams(true).build();
		    		ImageLoader.getInstance().displayImage(url, advImage, options);
				}
				break;
				
			case 5761: // 退出公开课成功
				showLoading(false);
				// Notifies PublicClassManager before finishing so it can drop this class.
				PublicClassManager.getInstance().notifyClassRemoved(publicClassInfo);
				showToast(getString(R.string.text_quit_public_class_success));
				finish();
				break;
				
			case 5777: // 退出公开课失败
				showLoading(false);
				showToast(getString(R.string.text_quit_public_class_fail));
				break;
				
			case 2661: // 删除公开课成功
				showLoading(false);
				finish();
				break;
				
			case 2671: // 删除公开课失败
				showLoading(false);
				showToast(getString(R.string.text_del_public_class_fail_tips));
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Cover image URL stored for task 292 and read by the 292 message.
	 */
	private String videoThumbnailUrl;
	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		switch (taskId) {
		case 360:
			handler.sendEmptyMessage(360);
			break;
		case 361:
			handler.sendEmptyMessage(361);
			break;
		case 274:
			stuList = ((StudentListRequest2) request).getStudents();
			handler.sendEmptyMessage(274);
	    	break;
	    	
		case 275:
			handler.sendEmptyMessage(275);
	    	break;
	    	
		case 290:
			publicClassUserInfo = ((TeacherInfoRequest) request).getTeacherInfo();
			Logger.debug("--PreviewPublicClassActivity--onClick--publicClassUserInfo="+publicClassUserInfo);
			handler.sendEmptyMessage(290);
	    	break;
	    	
		case 291:
			handler.sendEmptyMessage(291);
	    	break;
	    	
		case 292:
			videoThumbnailUrl = ((GetVideoInfoTask) request).getCoverImage();
			handler.sendEmptyMessage(292);
			break;
			
		case 293:
			handler.sendEmptyMessage(293);
			break;
		case 309:
			advertisementInfo = ((AdvertRequest) request).getAdvItem();
			handler.sendEmptyMessage(309);
			break;
			
		case 310:
			handler.sendEmptyMessage(310);
			break;
		case 272: // 微课列表获取成功
			courseInfos = ((MicroCourseListRequest)request).getCourses();
			// Also stored on publicClassInfo, which openMicroCourse forwards to the player. This
			// request is sent only when publicClassInfo is non-null.
			publicClassInfo.courseInfos = courseInfos;
			handler.sendEmptyMessage(272);
			break;
			
		case 273:
			handler.sendEmptyMessage(273);
			break;
			
		case 5761:
			handler.sendEmptyMessage(5761);
			break;
			
		case 5777:
			handler.sendEmptyMessage(5777);
			break;
			
		case 2661:
			handler.sendEmptyMessage(2661);
			break;
			
		case 2671:
			handler.sendEmptyMessage(2671);
			break;

		default:
			break;
		}
	}
}
