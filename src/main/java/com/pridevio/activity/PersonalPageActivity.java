/*
 * Shows and edits the logged-in user's profile. initViews loads the user from the session manager
 * and fills each row, using pupil fields when userType is 1 and parent fields otherwise. Tapping a
 * row in onClick opens an editor activity for a result. onActivityResult then writes the returned
 * value into the shared userInfo object, updates the label, sends an UpdateUserInfoRequest and
 * saves the user locally. Request outcomes reach onTaskResult as codes 105 to 108 and are passed
 * to messageHandler. The flags and headerPicUrl gathered during the visit go back to the caller as
 * result extras when the page is left.
 */
package com.pridevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.vallavo.ui.widget.SwitchButton;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.AppConfig;
import com.pridevio.common.Event;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SubjectsByGradeRequest;
import com.pridevio.request.UpdateUserInfoRequest;
import com.pridevio.request.UploadDeviceTokenRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.version.VersionCheckTask;
import com.pridevio.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 个人信息页面
 */
public class PersonalPageActivity extends BaseActivity {

	/**
	 * Shows pupilHeaderPic or parentHeaderPic depending on userType, or a default drawable when
	 * that field is empty.
	 */
	private CircleImageView headerImage;
	private TextView nickNameText, userNameText, fullNameText, regionText, exitLoginText;
	private TextView backButton, titleText, schoolInfoText, userGenderText, userSignatureText;
	private TextView boundUsernameText, phoneNumberText, boundUsernameTipsText, exitTipsText;
	private TextView schoolNameText, contactUsText;
	private RelativeLayout selectorPanel;
	private Button galleryButton, captureButton, cancelSelectButton,cancelUnloginButton, exitLoginButton;
	private RelativeLayout containerLayout, headerSelector;
	private RelativeLayout nickNameContainer,qrCodeContainer, changePasswordContainer, fullNameContainer;
	private RelativeLayout schoolInfoContainer, regionContainer,textbookVersionContainer , userGenderContainer;
	private RelativeLayout userSignatureContainer, updateVersionContainer;
	private ImageView qrCodeImage;
	
	/**
	 * Set by username and full-name results. When true, leaving the page returns the pupil's
	 * username and real name as extras, whatever the userType.
	 */
	private boolean nameEdited;
	/**
	 * Set when handler code 105 arrives after a subject reload, and reported to the caller as
	 * isUpdateSubject.
	 */
	private boolean subjectUpdated;
	/**
	 * Becomes true on handler code 107 unless the pending edit is a nickname, and false on code
	 * 108. It is always put in the result as isUserInfoUpdate.
	 */
	private boolean userInfoUpdated = false;
	/**
	 * Only the nickname and grade taps assign this, so it keeps the last of those two values until
	 * another such tap. Handler code 107 reads it to skip the header refresh after a nickname
	 * edit.
	 */
	public int pendingEditType;
	/**
	 * The cache directory is switched to the temp dir while a new header picture is uploaded.
	 * Handler code 107 switches it back to the topic info cache dir.
	 */
	private BitmapCache imageLoader;
	private TopicLoader userManager;
	private UserInfo userInfo;
	/**
	 * Path of the latest header picture returned by the crop activity. A non-empty value is passed
	 * back to the caller when the page is left.
	 */
	private String headerPicUrl;

	/**
	 * Request codes passed to startActivityForResult. onActivityResult uses them to tell which
	 * editor returned. Code 20 is used only for the camera permission request.
	 */
	private final static int REQUEST_NICK_NAME = 1;
	private final static int REQUEST_GENDER = 2;
	private final static int REQUEST_PASSWORD = 3;
	private final static int REQUEST_REGION = 4;
	private final static int REQUEST_SIGNATURE = 5;
	private final static int REQUEST_CAPTURE = 6;
	private final static int REQUEST_GALLERY = 7;
	private final static int REQUEST_RELOAD_USER = 8;
	private final static int REQUEST_FULL_NAME = 9;
	private final static int REQUEST_GRADE = 10;
	private final static int REQUEST_USERNAME = 11;
	private final static int REQUEST_SCHOOL = 12;
	private final static int REQUEST_PERMISSION_CAMERA = 20;
	
	/**
	 * The Handler is created without a Looper, so it is bound to the thread that builds the
	 * activity. onTaskResult posts codes here so the view changes run on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 108 reports a failed update with a toast. Code 107 takes the other path: it
			// keeps the new header picture and redraws it.
			case 107:
				if (pendingEditType != REQUEST_NICK_NAME) {
					userInfoUpdated = true;
					// The copy must come before the clear, so the uploaded picture in the temp dir
					// survives in the cache dir. The loader is then pointed back at the cache dir,
					// where the picture now lives.
					BitmapCache.copyDirectory(Event.PATH_TEMP_DIR, Event.PATH_TOPIC_INFO_CACHE_DIR);
					BitmapCache.clearDirectory(Event.PATH_TEMP_DIR);
					imageLoader.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
					// Saves the current userInfo locally again before redrawing the header from
					// the user-type-specific field.
					userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
					if (userInfo != null) {
						if (userInfo.userType == 1) {
							if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
								imageLoader.setScaledBitmap(userInfo.pupilHeaderPic, headerImage);
							}
						} else {
							if (!TextUtils.isEmpty(userInfo.parentHeaderPic)) {
								imageLoader.setScaledBitmap(userInfo.parentHeaderPic, headerImage);
							}
						}
					}
				}
				break;
			case 108:
				userInfoUpdated = false;
				Toast.makeText(PersonalPageActivity.this, "更新失败，请重试!", Toast.LENGTH_SHORT).show();
				break;
			// Ends the loading shown by reloadGradeInfo. The local broadcast lets other screens
			// registered for this action react to the new grade's subjects.
			case 105:
				subjectUpdated = true;
				showLoading(false);
				
				Intent intent = new Intent("com.cuotiben.dongtaikecheng.gradle.changed");
				LocalBroadcastManager.getInstance(PersonalPageActivity.this).sendBroadcast(intent);
				break;
			// Code 106 only hides the loading indicator and leaves subjectUpdated unchanged.
			case 106:
				showLoading(false);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run first, because initData writes to schoolNameText, which initViews
		// assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_page_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		// userSession is used later by the switch listener and by reloadGradeInfo, which clears
		// stored subject infos.
		userSession = AppPreferences.getInstance();
		userManager = ClientApplication.getInstance().getSessionManager();
		userInfo = userManager.getLoginedUser(this);
		// With no logged-in user the activity toasts and finishes. No views are bound, and
		// initData's null check stops it from touching them.
		if (userInfo == null) {
			Toast.makeText(this, "用户信息为空，请确定您是否处于登录状态!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			imageLoader = new BitmapCache(this);
			imageLoader.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
			titleText = (TextView) findViewById(R.id.txt_title);
			titleText.setText(R.string.persion_info_title);
			titleText.setVisibility(View.VISIBLE);
			backButton = (TextView) findViewById(R.id.btn_back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			// containerLayout is reused: here for the header row, later for the phone-number row.
			// Only the click listener is kept from each assignment.
			containerLayout = (RelativeLayout) findViewById(R.id.user_header_container);
			containerLayout.setOnClickListener(this);
			headerImage = (CircleImageView) findViewById(R.id.user_header_pic);
			headerImage.setOnClickListener(this);
			if(userInfo != null){
				if(userInfo.userType == 1){
					if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
						imageLoader.setScaledBitmap(userInfo.pupilHeaderPic, headerImage);
					} else {
						headerImage.setImageResource(R.drawable.studentself);
					}
				}else{
					if (!TextUtils.isEmpty(userInfo.parentHeaderPic)) {
						imageLoader.setScaledBitmap(userInfo.parentHeaderPic, headerImage);
					} else {
						headerImage.setImageResource(R.drawable.studentself);
					}
				}
			}
			cancelSelectButton = (Button) findViewById(R.id.btn_cancel_select);
			cancelSelectButton.setOnClickListener(this);
			nickNameContainer = (RelativeLayout) findViewById(R.id.nick_name_container);
			nickNameContainer.setOnClickListener(this);
			nickNameText = (TextView) findViewById(R.id.nick_name);
			userNameText = (TextView) findViewById(R.id.user_name);
			if (userInfo != null) {
				if (userInfo.userType == 1) {
					if (!TextUtils.isEmpty(userInfo.pupilNickName)) {
						nickNameText.setText(userInfo.pupilNickName);
					}
					userNameText.setText(userInfo.pupilUsername);
				} else {
					if (!TextUtils.isEmpty(userInfo.parentNickName)) {
						nickNameText.setText(userInfo.parentNickName);
					}
					userNameText.setText(userInfo.parentUsername);
				}
			}
			fullNameText = (TextView) findViewById(R.id.full_name);
			fullNameContainer = (RelativeLayout) findViewById(R.id.full_name_container);
			fullNameContainer.setOnClickListener(this);
			containerLayout = (RelativeLayout) findViewById(R.id.user_phonenumber_container);
			containerLayout.setOnClickListener(this);
			phoneNumberText = (TextView) findViewById(R.id.user_phonenumber);
			if (userInfo != null) {
				// The full-name label shows pupilRealName for every userType, and phone numbers
				// follow userType.
				fullNameText.setText(userInfo.pupilRealName);
				if (userInfo.userType == 1) {
					phoneNumberText.setText(userInfo.pupilPhoneNumber);
				} else {
					phoneNumberText.setText(userInfo.parentPhoneNumber);
				}
			}
			changePasswordContainer = (RelativeLayout) findViewById(R.id.change_password_container);
			changePasswordContainer.setOnClickListener(this);
			regionContainer = (RelativeLayout) findViewById(R.id.region_container);
			regionContainer.setOnClickListener(this);
			regionText = (TextView) findViewById(R.id.region_text);
			regionText.setText(userInfo.region);
			schoolInfoContainer = (RelativeLayout) findViewById(R.id.school_info_container);
			schoolInfoContainer.setOnClickListener(this);
			schoolInfoText = (TextView) findViewById(R.id.school_info);
			schoolInfoText.setText(userInfo.grade);
			textbookVersionContainer = (RelativeLayout) findViewById(R.id.textbook_version_container);
			textbookVersionContainer.setOnClickListener(this);
			userGenderContainer = (RelativeLayout) findViewById(R.id.user_gender_container);
			userGenderContainer.setOnClickListener(this);
			userGenderText = (TextView) findViewById(R.id.user_gender);
			if (!TextUtils.isEmpty(userInfo.gender)) {
				userGenderText.setText(userInfo.gender);
			}
			userSignatureContainer = (RelativeLayout) findViewById(R.id.user_signature_container);
			userSignatureContainer.setOnClickListener(this);
			userSignatureText = (TextView) findViewById(R.id.user_signature);
			if (!TextUtils.isEmpty(userInfo.signature)) {
				userSignatureText.setText(userInfo.signature);
			}
			headerSelector = (RelativeLayout) findViewById(R.id.set_header_selector);
			headerSelector.setOnClickListener(this);
			
			qrCodeContainer = (RelativeLayout) findViewById(R.id.qr_code_container);
			qrCodeContainer.setOnClickListener(this);
			qrCodeImage = (ImageView) findViewById(R.id.user_qrCode);
			// The QR bitmap is cached under the key "student_" plus pupilId. The check looks for a
			// file named by the md5 of that key in the topic info cache dir. If the file exists,
			// the loader is asked for the same key; otherwise a new code is generated.
			String keyStr = "student_"+userInfo.pupilId;
			String hashStr = BitmapCache.md5(keyStr);
			String cachePath = Event.PATH_TOPIC_INFO_CACHE_DIR+hashStr;
			File file = new File(cachePath);
			if (file.exists()) {
				imageLoader.setScaledBitmap(keyStr, qrCodeImage);
			}else{
				// A new code is generated only when an IM account id is stored. Without one, the
				// QR image stays empty.
				String accid = AppPreferences.getInstance().getImAccount();
				if(!TextUtils.isEmpty(accid)){
					generateQrCode("51cth://userId/"+userInfo.pupilId+"/userType/student/accid/"+accid);
				}
			}
			
			galleryButton = (Button) findViewById(R.id.btn_select_gallery);
			galleryButton.setOnClickListener(this);
			captureButton = (Button) findViewById(R.id.btn_capture);
			captureButton.setOnClickListener(this);
			boundUsernameText = (TextView) findViewById(R.id.binded_username);
			boundUsernameTipsText = (TextView) findViewById(R.id.binded_username_tips);
			// The bound-account row shows the other party: a pupil sees the parent's username and
			// a parent sees the pupil's. A placeholder string is shown when that username is
			// empty.
			if (userInfo.userType == 1) {
				boundUsernameTipsText.setText(R.string.binded_parent_username);
				if (TextUtils.isEmpty(userInfo.parentUsername)) {
					boundUsernameText.setText(R.string.no_parent_info);
				} else {
					boundUsernameText.setText(userInfo.parentUsername);
				}
			} else {
				boundUsernameTipsText.setText(R.string.binded_pupil_username);
				if (TextUtils.isEmpty(userInfo.pupilUsername)) {
					boundUsernameText.setText(R.string.no_pupil_info);
				} else {
					boundUsernameText.setText(userInfo.pupilUsername);
				}
			}
			exitLoginText = (TextView) findViewById(R.id.exit_login);
			exitLoginText.setOnClickListener(this);
			cancelUnloginButton = (Button) findViewById(R.id.btn_cancel_unlogin_select);
			cancelUnloginButton.setOnClickListener(this);
			exitTipsText = (TextView) findViewById(R.id.exit_tips);
			exitTipsText.setOnClickListener(this);
			exitLoginButton = (Button) findViewById(R.id.btn_exit_login);
			exitLoginButton.setOnClickListener(this);
			selectorPanel = (RelativeLayout) findViewById(R.id.rl_show_or_hide_selector);
			selectorPanel.setOnClickListener(this);
			updateVersionContainer = (RelativeLayout) findViewById(R.id.update_version_container);
			updateVersionContainer.setOnClickListener(this);
			contactUsText = (TextView) findViewById(R.id.contact_us);
	        contactUsText.setOnClickListener(this);
	        
	        findViewById(R.id.jjw_study_plan_container).setOnClickListener(this);
	        findViewById(R.id.rl_user_name_container).setOnClickListener(this);
	        
	        // The switch starts from the stored preference, and switchListener writes every change
	        // back.
	        switchButton = (SwitchButton) findViewById(R.id.switch_topic_calculation);
	        switchButton.setOnChangedListener(switchListener);
	        switchButton.setCheck(userSession.isKeyShowCreateFirstImageGifTip());
	        
	        findViewById(R.id.rl_school_container).setOnClickListener(this);
	        schoolNameText=(TextView) findViewById(R.id.tv_school_name);
		}

	}

	@Override
	public void initData() {
		// The school label is filled only when a school is set, otherwise the layout's default
		// text stays.
		if (userInfo != null && !TextUtils.isEmpty(userInfo.school)) {
			schoolNameText.setText(userInfo.school);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Builds the same result extras as onBackPressed, but does not clear the image
			// loader's memory.
			Intent intent = new Intent();
			if (nameEdited) {
				intent.putExtra("userName", userInfo.pupilUsername);
				intent.putExtra("realName", userInfo.pupilRealName);
			}
			if (!TextUtils.isEmpty(headerPicUrl)) {
				intent.putExtra("headerPicUrl", headerPicUrl);
			}
			if (subjectUpdated) {
				intent.putExtra("isUpdateSubject", subjectUpdated);
			}
			// isUserInfoUpdate is always sent, even when false. The other extras are added only
			// when something changed.
			intent.putExtra("isUserInfoUpdate", userInfoUpdated);
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		case R.id.user_header_container:
			toggleHeaderSelector();
			break;
		case R.id.user_header_pic:
			// The large preview opens only when the header field for this userType is non-empty.
			// The inner break leaves the switch without starting the activity.
			if(userInfo != null){
				intent = new Intent(PersonalPageActivity.this,LargeImagePreviewActivity.class);
				if(userInfo.userType == 1){
					if(!TextUtils.isEmpty(userInfo.pupilHeaderPic)){
						intent.putExtra("image_url", userInfo.pupilHeaderPic);
					}else{
						break;
					}
				}else{
					if(!TextUtils.isEmpty(userInfo.parentHeaderPic)){
						intent.putExtra("image_url", userInfo.parentHeaderPic);
					}else{
						break;
					}
				}
				// Passes the loader's current cache dir. After a new upload this is the temp dir
				// until handler code 107 moves the picture.
				intent.putExtra("image_dir", imageLoader.getCacheDir());
				startActivity(intent);
			}
			break;
		case R.id.nick_name_container:
			// Records the nickname edit so handler code 107 skips the header refresh for it.
			pendingEditType = REQUEST_NICK_NAME;
			intent = new Intent(PersonalPageActivity.this, ContentEditActivity.class);
			intent.putExtra("title", getResources().getString(R.string.nick_name));
			intent.putExtra("tips", getResources().getString(R.string.nickname_tips));
			if (userInfo.userType == 1) {
				if (!TextUtils.isEmpty(userInfo.pupilNickName)) {
					intent.putExtra("editContent", userInfo.pupilNickName);
				}
			} else {
				if (!TextUtils.isEmpty(userInfo.parentNickName)) {
					intent.putExtra("editContent", userInfo.parentNickName);
				}
			}
			startActivityForResult(intent, REQUEST_NICK_NAME);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
			
		case R.id.full_name_container:
			intent = new Intent(PersonalPageActivity.this, ContentEditActivity.class);
			intent.putExtra("title", getResources().getString(R.string.full_name));
			intent.putExtra("tips", getResources().getString(R.string.full_tips));
			
			if (userInfo.userType == 1) {
				if (!TextUtils.isEmpty(userInfo.pupilRealName)) {
					intent.putExtra("editContent", userInfo.pupilRealName);
				}
			} else {
				if (!TextUtils.isEmpty(userInfo.parentRealName)) {
					intent.putExtra("editContent", userInfo.parentRealName);
				}
			}
			startActivityForResult(intent, REQUEST_FULL_NAME);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.rl_school_container:
			// updateUserInfo 2 marks a school edit for the editor. The REQUEST_SCHOOL result only
			// updates the local field and label.
			intent = new Intent(PersonalPageActivity.this, ContentEditActivity.class);
			intent.putExtra("updateUserInfo", 2);
			intent.putExtra("title", "所在学校");
			if(!TextUtils.isEmpty(userInfo.school)){
				intent.putExtra("editContent", userInfo.school);
			}
			startActivityForResult(intent, REQUEST_SCHOOL);
			break;
		case R.id.user_gender_container:
			// The string array is copied into an ArrayList because putStringArrayListExtra takes
			// an ArrayList. multiple_choice false limits the selection to a single item.
			String[] userGenders = getResources().getStringArray(R.array.user_gender);
			intent = new Intent(PersonalPageActivity.this, SubjectSelectActivity.class);
			if (userGenders != null) {
				ArrayList<String> titles = new ArrayList<String>();
				for (int i = 0; i < userGenders.length; ++i) {
					titles.add(userGenders[i]);
				}
				intent.putStringArrayListExtra("select_items", titles);
			}
			intent.putExtra("multiple_choice", false);
			// The title is passed as a string resource id (an int), while back_title is passed as
			// resolved text.
			intent.putExtra("title", R.string.user_gender);
			intent.putExtra("back_title", getResources().getString(R.string.persion_info_title));
			startActivityForResult(intent, REQUEST_GENDER);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.jjw_study_plan_container:
			startActivity(new Intent(this, StudyPlanJJWActivity.class));
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.school_info_container:
			// Records the grade edit in pendingEditType. updateType 2 is passed to the grade
			// selector.
			pendingEditType = REQUEST_GRADE;
			intent = new Intent(PersonalPageActivity.this, SelectGradeActivity.class);
			intent.putExtra("updateType", 2);
			startActivityForResult(intent, REQUEST_GRADE);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.user_signature_container:
			intent = new Intent(PersonalPageActivity.this, ContentEditActivity.class);
			intent.putExtra("title", getResources().getString(R.string.pupil_gignature));
			if (!TextUtils.isEmpty(userInfo.signature)) {
				intent.putExtra("editContent", userInfo.signature);
			}
			startActivityForResult(intent, REQUEST_SIGNATURE);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.change_password_container:
			intent = new Intent(PersonalPageActivity.this, ChangePasswordActivity.class);
			startActivityForResult(intent, REQUEST_PASSWORD);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.update_version_container:
			// Starts a version check on demand. The false argument is passed to VersionCheckTask
			// as given.
			new VersionCheckTask(PersonalPageActivity.this, false).execute();
			break;
		case R.id.contact_us:
	        startActivity( new Intent(this, FeedBackActivity.class));
	        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
	        break;
		case R.id.region_container:
			intent = new Intent(PersonalPageActivity.this, RegionEditActivity.class);
			intent.putExtra("title", getResources().getString(R.string.user_region));
			startActivityForResult(intent, REQUEST_REGION);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.rl_user_name_container:
			intent = new Intent(PersonalPageActivity.this, ContentEditActivity.class);
			intent.putExtra("title", getResources().getString(R.string.users_name));
			// updateUserInfo 1 marks a username edit. The field is prefilled with pupilUsername
			// for every userType, and may be empty.
			intent.putExtra("updateUserInfo", 1);
			intent.putExtra("editContent", userInfo.pupilUsername);
			startActivityForResult(intent, REQUEST_USERNAME);
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		case R.id.qr_code_container:
			startActivity(new Intent(this,QRCodeActivity.class));
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
			break;
		// Toggles the logout confirmation panel. When showing, it is made VISIBLE before the
		// fade-in starts so the animation can be seen. When hiding, the fade-out starts before
		// GONE.
		case R.id.exit_login:
			if (selectorPanel.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
				selectorPanel.startAnimation(anim);
				selectorPanel.setVisibility(View.GONE);
			} else {
				selectorPanel.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
				selectorPanel.startAnimation(animation);
			}
			break;
		case R.id.set_header_selector:
			toggleHeaderSelector();
			break;
		case R.id.btn_capture:
			// Below Android M, or with the permission already granted, capture starts at once.
			// Otherwise onRequestPermissionsResult starts it after a grant.
			if (isPermissionMissing(android.Manifest.permission.CAMERA)) {
                requestPermissionWithRationale(android.Manifest.permission.CAMERA,
                        getString(R.string.mis_permission_rationale), REQUEST_PERMISSION_CAMERA);
            } else {
            	PersonalPageActivity.this.startActivityForResult(
    					new Intent(PersonalPageActivity.this, PictureCropActivity.class).putExtra("isCapture", true), REQUEST_CAPTURE);
            }
			break;
		case R.id.btn_select_gallery:
			// The gallery needs no runtime permission check here. isCapture false tells the crop
			// activity to pick instead of shoot.
			startActivityForResult(new Intent(PersonalPageActivity.this, PictureCropActivity.class).putExtra("isCapture",
					false), REQUEST_GALLERY);
			break;
		case R.id.btn_cancel_select:
			toggleHeaderSelector();
			break;
		// Tapping the panel background, the tip text or cancel only hides the panel. None of them
		// shows it.
		case R.id.rl_show_or_hide_selector:
			if (selectorPanel.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
				selectorPanel.startAnimation(anim);
				selectorPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.exit_tips:
			if (selectorPanel.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
				selectorPanel.startAnimation(anim);
				selectorPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_exit_login:
			// The device-token request is sent while userInfo is still present. The stored login
			// user is cleared only near the end, after LoginActivity has been started.
			UploadDeviceTokenRequest request = new UploadDeviceTokenRequest(this, null);
			request.setUserInfo(userInfo);
			sendRequest(request, this);

			// Removes local topics, resets the last tab to 0, deletes the learnReportDate file and
			// clears stored subject infos.
			userManager.deleteAllTopics(this);
			AppPreferences.getInstance().setLastTabPosition(0);
			deleteFile("learnReportDate");
			AppPreferences.getInstance().setSubjectInfos("");
			// Clears the value stored under the username. userType 1 uses the pupil name and 2 the
			// parent name; any other type clears nothing here.
			if (userInfo.userType == 1) {
				AppPreferences.getInstance().putString2(userInfo.pupilUsername, null);
			} else if (userInfo.userType == 2) {
				AppPreferences.getInstance().putString2(userInfo.parentUsername,
						null);
			}
			// This activity is removed from the app's list before all listed activities are
			// finished. finish() below then closes this one.
			app.removeActivity(this);
			app.finishAllActivities();
			logoutIm();
			startActivity(new Intent(this, LoginActivity.class));
			app.getSessionManager().clearLoginedUser(this);
			finish();
			
			break;
		case R.id.btn_cancel_unlogin_select:
			if (selectorPanel.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
				selectorPanel.startAnimation(anim);
				selectorPanel.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
    public boolean isPermissionMissing(String permission) {
        // Runtime permissions exist only from API 23 (M). Earlier versions always return false, so
        // callers go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Shows a rationale dialog first when the system says one is due. OK then requests the
	 * permission; Cancel leaves it ungranted with no request. Otherwise it requests directly, and
	 * any exception is only printed.
	 */
	public void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        final boolean shouldShowRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        if (shouldShowRationale) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PersonalPageActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.buttonCancle, null)
                    .create()
                    .show();
        } else {
        	try {
        		ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

	@Override
	public void onTaskResult(int taskCode, BaseRequest request) {
		// Only codes 105 to 108 are forwarded to messageHandler. Any other task result is ignored.
		switch (taskCode) {
		case 105:
			messageHandler.sendEmptyMessage(105);
			break;
		case 106:
			messageHandler.sendEmptyMessage(106);
			break;
		case 107:
			messageHandler.sendEmptyMessage(107);
			break;
		case 108:
			messageHandler.sendEmptyMessage(108);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionss,
			@NonNull int[] grantResults) {
		// Capture starts only for the camera request code with a first result of GRANTED. A denial
		// or an empty result array does nothing.
		super.onRequestPermissionsResult(requestCode, permissionss, grantResults);
		if (requestCode==REQUEST_PERMISSION_CAMERA && grantResults.length > 0
				&& grantResults[0]==PackageManager.PERMISSION_GRANTED) {
			PersonalPageActivity.this.startActivityForResult(
					new Intent(PersonalPageActivity.this, PictureCropActivity.class).putExtra("isCapture", true), REQUEST_CAPTURE);
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String content = null;
		// Results other than RESULT_OK, such as a cancelled editor, leave userInfo and the labels
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SCHOOL) {
				String userSchoolName = data.getStringExtra("editContent");
				if (!TextUtils.isEmpty(userSchoolName)) {
					userInfo.school = userSchoolName;
					schoolNameText.setText(userInfo.school);
				}
			}  else if (requestCode == REQUEST_USERNAME) {
				// nameEdited is set even when the returned username is empty, so the current pupil
				// names are still returned on exit.
				nameEdited = true;
				String userName = data.getStringExtra("editContent");
				if (!TextUtils.isEmpty(userName)) {
					userInfo.pupilUsername = userName;
					userNameText.setText(userName);
			}
			}else if (requestCode == REQUEST_GRADE) {
				// Example: if the old and new grades both appear in grade_by_id and differ, only
				// userInfo.grade changes. If either is missing from the array, reloadGradeInfo
				// also fetches subjects. When no grade was stored before, it always reloads.
				String grade = data.getStringExtra("grade");
				if (!TextUtils.isEmpty(grade)) {
					if (!TextUtils.isEmpty(userInfo.grade)) {
						if (!grade.equals(userInfo.grade)) {
							schoolInfoText.setText(grade);
							
							List<String> gradeInfos = Arrays.asList(getResources().getStringArray(R.array.grade_by_id));
							if (gradeInfos.contains(grade) && gradeInfos.contains(userInfo.grade)) {
								Logger.debug("---------------- 一 ··· 九");
								userInfo.grade = grade;
							} else {
								userInfo.grade = grade;
								reloadGradeInfo();
							}
						}
					} else {
						userInfo.grade = grade;
						schoolInfoText.setText(grade);
						reloadGradeInfo();
					}
					// Runs for any non-empty returned grade, even one equal to the stored grade,
					// where the label is left as it was.
					sendRequest(new UpdateUserInfoRequest(userInfo, this), this);
					userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
				}
			} else if (requestCode == REQUEST_NICK_NAME) {
				content = null;
				if (data != null) {
					content = data.getStringExtra("editContent");
				}
				// Empty nickname results are ignored. The label always takes the value, and the
				// field chosen by userType stores it.
				if (!TextUtils.isEmpty(content)) {
					nickNameText.setText(content);
					if (userInfo.userType == 1) {
						userInfo.pupilNickName = content;
					} else {
						userInfo.parentNickName = content;
					}
					UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
					sendRequest(updateReq, this);
					userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
				}
			} else if(requestCode == REQUEST_FULL_NAME) {
				nameEdited = true;
				content = null;
				if (data != null) {
					content = data.getStringExtra("editContent");
				}
				if (!TextUtils.isEmpty(content)) {
					fullNameText.setText(content);
					if (userInfo.userType == 1) {
						userInfo.pupilRealName = content;
					} else {
						userInfo.parentRealName = content;
					}
					UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
					sendRequest(updateReq, this);
					userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
				}
			}else if (requestCode == REQUEST_GENDER) {
				// The selected items are joined with commas, e.g. ["a","b"] gives "a,b". A null or
				// empty list leaves content empty, so nothing is saved.
				content = "";
				if (data != null) {
					List<String> theItems = (List<String>) data.getSerializableExtra("result");
					if (theItems != null) {
						for (int i = 0; i < theItems.size(); ++i) {
							if (i == 0) {
								content = content + theItems.get(i);
							} else {
								content = content + "," + theItems.get(i);
							}
						}
					}
				}
				if (!TextUtils.isEmpty(content)) {
					userInfo.gender = content;
					UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
					sendRequest(updateReq, this);
					userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
					userGenderText.setText(content);
				}
			} else if (requestCode == REQUEST_REGION) {
				if (data != null) {
					String region = data.getStringExtra("user_region");
					if (!TextUtils.isEmpty(region)) {
						regionText.setText(region);
						userInfo.region = region;
						UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
						sendRequest(updateReq, this);
						userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
					}
				}
			} else if (requestCode == REQUEST_RELOAD_USER) {
				// Reloads the user from the session manager and rebuilds the label as school,
				// grade and class separated by single backslashes. Example: school S, grade G,
				// class 3 gives S\G\3班. With no grade it gives S3班, because the class separator
				// depends only on the grade being set.
				userInfo = userManager.getLoginedUser(this);
				String grade = "";
				if (!TextUtils.isEmpty(userInfo.school)) {
					grade += userInfo.school;
				}
				if (!TextUtils.isEmpty(userInfo.grade)) {
					if (!TextUtils.isEmpty(userInfo.school)) {
						grade += "\\" + userInfo.grade;
					} else {
						grade += userInfo.grade;
					}
				}
				if (!TextUtils.isEmpty(userInfo.pupilClass)) {
					if (!TextUtils.isEmpty(userInfo.grade)) {
						grade += "\\" + userInfo.pupilClass + "班";
					} else {
						grade += userInfo.pupilClass + "班";
					}
				}
				schoolInfoText.setText(grade);
			} else if (requestCode == REQUEST_SIGNATURE) {
				content = null;
				if (data != null) {
					content = data.getStringExtra("editContent");
				}
				if (!TextUtils.isEmpty(content)) {
					userSignatureText.setText(content);
					userInfo.signature = content;
					UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
					sendRequest(updateReq, this);
					userManager.updateUserInfo(PersonalPageActivity.this, userInfo, false);
				}
			} else if (requestCode == REQUEST_GALLERY) {
				if (data != null) {
					// headerPicUrl is assigned even when null, and the userType field is
					// overwritten with it before the emptiness check.
					headerPicUrl = data.getStringExtra("headerPicUrl");
				}
				if (userInfo.userType == 1) {
					if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
						
					}
					userInfo.pupilHeaderPic = headerPicUrl;
				} else {
					userInfo.parentHeaderPic = headerPicUrl;
				}
				if (!TextUtils.isEmpty(headerPicUrl)) {
					// The loader switches to the temp dir, where the cropped picture sits under
					// the md5 of its path. Handler code 107 later copies it into the cache dir.
					imageLoader.setCacheDir(Event.PATH_TEMP_DIR);
					String hashStr = BitmapCache.md5(headerPicUrl);
					final File file = new File(Event.PATH_TEMP_DIR + hashStr);
					// The upload runs on a plain background thread that shares userInfo with the
					// UI thread. The update request is sent right away, without waiting for the
					// upload.
					new Thread(new Runnable() {

						@Override
						public void run() {
							CommonUtils.uploadFileWithInfo(file, AppConfig.UPLOAD_URL, null, false, userInfo);
						}
					}).start();
					UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
					sendRequest(updateReq, this);
				}
			} else if (requestCode == REQUEST_CAPTURE) {
				// Follows the same steps as the gallery result: store the path, switch the loader
				// to the temp dir, upload in the background and send the update.
				if (data != null) {
					headerPicUrl = data.getStringExtra("headerPicUrl");
				}
				if (userInfo.userType == 1) {
					userInfo.pupilHeaderPic = headerPicUrl;
				} else {
					userInfo.parentHeaderPic = headerPicUrl;
				}
				if (!TextUtils.isEmpty(headerPicUrl)) {
					imageLoader.setCacheDir(Event.PATH_TEMP_DIR);
					String hashStr = BitmapCache.md5(headerPicUrl);
					final File file = new File(Event.PATH_TEMP_DIR + hashStr);
					new Thread(new Runnable() {

						@Override
						public void run() {
							CommonUtils.uploadFileWithInfo(file, AppConfig.UPLOAD_URL, null, false, userInfo);
						}
					}).start();
					UpdateUserInfoRequest updateReq = new UpdateUserInfoRequest(userInfo, this);
					sendRequest(updateReq, this);
				}
			}
		}
	}
	
	private void reloadGradeInfo() {
		// Cuts the grade name at the first 上, or failing that at the first 下. Example: "X上"
		// becomes "X". That base name is then looked up in the local grade table.
		if (!TextUtils.isEmpty(userInfo.grade)) {
			String grade = userInfo.grade;
			if (grade.contains("上")) {
				grade = grade.substring(0, grade.indexOf("上"));
			} else if (grade.contains("下")) {
				grade = grade.substring(0, grade.indexOf("下"));
			}
			// The loading shown here is hidden by handler code 105 or 106. Stored subject infos
			// are cleared before the new ones are requested.
			showLoading(true);
			userSession.setSubjectInfos("");
			GradeInfo gradeInfo = userManager.getGradeByName(this, grade);
			if (gradeInfo != null) {
				sendRequest(new SubjectsByGradeRequest(gradeInfo.id, userInfo), this);
			} else {
				// When no grade matches the name, the subject request is sent with id -1.
				sendRequest(new SubjectsByGradeRequest(-1, userInfo), this);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The header picture selector is closed whenever the activity pauses, so it is not left
		// open on return.
		if (headerSelector.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
			headerSelector.startAnimation(anim);
			headerSelector.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open header selector. Only a second back leaves the page, returning
		// the same extras as the back button after clearing the loader's memory.
		if(headerSelector.isShown()){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
			headerSelector.startAnimation(anim);
			headerSelector.setVisibility(View.GONE);
		} else {
			imageLoader.clearMemory();
			Intent intent = new Intent();
			if (nameEdited) {
				intent.putExtra("userName", userInfo.pupilUsername);
				intent.putExtra("realName", userInfo.pupilRealName);
			}
			if (!TextUtils.isEmpty(headerPicUrl)) {
				intent.putExtra("headerPicUrl", headerPicUrl);
			}
			if (subjectUpdated) {
				intent.putExtra("isUpdateSubject", subjectUpdated);
			}
			intent.putExtra("isUserInfoUpdate", userInfoUpdated);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Shows the header picture selector if it is hidden, and hides it if shown, using the same
	 * fade order as the logout panel.
	 */
	private void toggleHeaderSelector() {
		if (headerSelector.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
			headerSelector.startAnimation(anim);
			headerSelector.setVisibility(View.GONE);
		} else {
			headerSelector.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
			headerSelector.startAnimation(animation);
		}
	}
	
	/**SWITCH 按钮选项事件***/
	private SwitchButton switchButton;
	
	/**
	 * Persists each switch change straight to the preference that initViews reads.
	 */
	private SwitchButton.OnChangedListener switchListener = new SwitchButton.OnChangedListener() {
		
		@Override
		public void OnChanged(View view, boolean checkState) {
			Logger.debug("-------checkState = " + checkState);
			
			userSession.setKeyShowCreateFirstImageGifTip(checkState);
		}
	};
	
	/**
	 * Builds a square QR code of dpToPx(80) pixels per side with ZXing, using UTF-8 encoding for
	 * the matrix that is drawn. Each cell maps to pixels[y * w + x], opaque black when set and
	 * opaque white otherwise. For example, with w = 160 the array holds 25,600 pixels. The bitmap
	 * is cached under the same student key that initViews checks.
	 */
	private void generateQrCode(String qrId){
		try {
			com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
			// The null and empty checks skip encoding entirely, leaving the image view unchanged.
			if (qrId != null && !"".equals(qrId) && (qrId.length() >= 1)) {
				int w = CommonUtils.dpToPx(80);
				int h = w;
				com.google.zxing.common.BitMatrix matrix = writer.encode(qrId,BarcodeFormat.QR_CODE, w, h);
				System.out.println("w:" + matrix.getWidth() + "h:"
						+ matrix.getHeight());
				Hashtable _hashtable = new Hashtable();  
				_hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");   
				com.google.zxing.common.BitMatrix _matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(qrId,BarcodeFormat.QR_CODE, w, h, _hashtable); 
				int[] pixels = new int[w * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						if (_matrix.get(x, y)) {
							pixels[y * w + x] = 0xff000000;
						} else {
							pixels[y * w + x] = 0xffffffff;
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
				String keyStr = "student_"+userInfo.pupilId;
				imageLoader.cacheBitmap(keyStr, bitmap);
				qrCodeImage.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs out of the IM service, clears its cached user info and removes the stored IM token. It
	 * is called during logout after all activities are finished.
	 */
	private void logoutIm() {
        NIMClient.getService(AuthService.class).logout();
        // 清理缓存&注销监听
        com.vallavo.datacache.UserInfoCache.getInstance().clear();
        // 清除本地的token
        AppPreferences.getInstance().setImToken(null);
        
    }
}
