/*
 * Builds or edits a question record for one subject, holding up to three question photos and three
 * answer photos, an answer (checked letters A to H or typed text), tags, knowledge points, an
 * importance rating, a summary and a voice note. onCreate binds views, restores rotation state,
 * then reads intent extras, starts the knowledge-point load and, for a draft, fills the form from
 * the passed record. Each photo goes from the camera or gallery through the ProMosaic screen, is
 * cached under a generated key and placed in the first hidden frame. The slot lists mTopicUrls and
 * mAnswerUrls hold that key or EMPTY_IMAGE_MARKER for each frame. Saving joins the keys into comma
 * strings, stores the record through TopicLoader and may upload it. Request results come back
 * through onTaskResult and mHandler, and onUploadFinished then chooses the next screen from
 * mSaveAction.
 */
package com.pridevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ResultCallback;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AccountManager;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.net.NetworkUtils;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.VoiceRecorder;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks, the activity listens to the eight option checkboxes and is the
 * ResultCallback for every request sent with sendRequest. That makes onTaskResult the single place
 * where knowledge-point, upload and delete responses arrive. mVoiceRecorder also registers the
 * activity as its record listener, which calls onRecordStop.
 */
public class CreateNewTopicActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ResultCallback {
	/**
	 * Ids passed to showDialog and built in onCreateDialog: the first asks whether to sync over
	 * mobile data, the second offers to discard or keep a draft when leaving with photos taken.
	 */
	private static final int DIALOG_SYNC_CONFIRM = 1;
	private static final int DIALOG_DISCARD_DRAFT = 2;
	/**
	 * Request codes read by onActivityResult. Some flows use literal codes instead: 20 for the
	 * answer camera, 39 for a question gallery pick, 50 for an answer gallery pick and 22 for the
	 * knowledge-point picker, as the calls below show. Both crop codes of one kind end in the same
	 * mosaic handler.
	 */
	private static final int REQUEST_CROP_PICKED_TOPIC_IMAGE = 3;
	private static final int REQUEST_CROP_ANSWER_IMAGE = 4;
	private static final int REQUEST_CROP_PICKED_ANSWER_IMAGE = 5;
	private static final int REQUEST_SELECT_TAG = 6;
	private static final int REQUEST_CAPTURE_TOPIC_IMAGE = 7;
	private static final int REQUEST_CROP_TOPIC_IMAGE = 8;
	/**
	 * Values of Message.what that LoadBitmapTask posts to mHandler; they decide whether the
	 * downloaded key fills a question slot or an answer slot.
	 */
	private static final int MSG_LOAD_TOPIC_IMAGE = 10;
	private static final int MSG_LOAD_ANSWER_IMAGE = 11;
	/**
	 * Placeholder kept in a slot of the URL and key lists while that frame holds no image. Every
	 * loop over the slots skips it, openLargeImage ignores it, and ensureImageSlots seeds empty
	 * lists with three of it.
	 */
	private static final String EMPTY_IMAGE_MARKER = "empty";
	/**
	 * Request codes matched in onRequestPermissionsResult; a storage grant reopens the gallery
	 * pick and a camera grant reopens capture for the current mode.
	 */
	private static final int PERMISSION_REQUEST_READ_STORAGE = 101;
	private static final int PERMISSION_REQUEST_CAMERA = 102;
	private static final int PERMISSION_REQUEST_RECORD_AUDIO = 103;
	/**
	 * Also picks the temp file prefix, the camera or gallery request code and which mosaic handler
	 * runs after cropping; it is saved and restored across rotation.
	 */
	private int mTopicOrAnswerMode = 1; // 标记当前是拍摄题目(1)还是拍摄答案（2）
	/**
	 * The cache directory of this BitmapCache is switched between FILE_CACHE_PATH and
	 * FILE_SAVE_PATH by several methods, so each caller sets it right before caching, deleting or
	 * downloading.
	 */
	private BitmapCache mFileHelper;
	private UserInfo mUserInfo;
	/**
	 * Holds the last bitmap decoded after a mosaic or downloaded by LoadBitmapTask; it is written
	 * from worker threads as well as from the UI thread.
	 */
	private Bitmap mMosaicBitmap;
	/**
	 * Local store from the application object; it loads knowledge points, reports the logged-in
	 * user and saves, updates or checks topic rows.
	 */
	private TopicLoader mTopicStore;
	private boolean mFromTopicList = false;
	private SubjectInfo mSubjectInfo;
	private ScrollView mTopicScrollView;
	private RelativeLayout mOtherOptionLayout;
	private LinearLayout mSingleOptionLayout;
	// 题目照片
	private ImageView mTopicImageView1;
	private ImageView mTopicImageView2;
	private ImageView mTopicImageView3;
	private DisplayImageOptions mImageDisplayOptions;
	private FrameLayout mTopicImageFrame1;
	private FrameLayout mTopicImageFrame2;
	private FrameLayout mTopicImageFrame3;
	/**
	 * Count of photos on show, 0 to 3; filling a slot adds one and a delete button removes one,
	 * and at 3 setCountVisibility hides the matching add button.
	 */
	private int mTopicImageCount = 0;
	private int mAnswerImageCount = 0;
	private TextView mTitleView;
	private TextView mBackButton;
	private CheckBox mCheckboxA;
	private CheckBox mCheckboxB;
	private CheckBox mCheckboxC;
	private CheckBox mCheckboxD;
	private CheckBox mCheckboxE;
	private CheckBox mCheckboxF;
	private CheckBox mCheckboxG;
	private CheckBox mCheckboxH;
	/**
	 * Letters of checked options in the order they were checked; saveCurrentTopic and saveDraft
	 * concatenate them, so checking C then A gives the answer "CA".
	 */
	private ArrayList<String> mSelectedOptions;
	private TextView mDeleteImageView1;
	private TextView mDeleteImageView2;
	private TextView mDeleteImageView3;
	private RelativeLayout mAllTagLayout;
	private AutoLineRadioGroup mTagContainer;
	private TextView mSubjectView;
	private TextView mQuestionTypeView;
	/**
	 * Typed answer restored from the instance state, written back into the answer field by
	 * restoreViews.
	 */
	private String mTextAnswerCache = "";
	private RatingBar mImportanceBar;
	public ImageView mRecordSwitchIcon;
	private EditText mAnswerInput;
	public EditText mSummaryInput;
	private RelativeLayout mMenuRoot;
	private LinearLayout mMenuLayout;
	private TextView mShotPictureView;
	private TextView mComeFromPictureView;
	private TextView mShotVideoView;
	private TextView mCancelMenuView;
	private Button mCancelButton; // 存入草稿箱
	private Button mSaveButton; // 保存并提交
	private Button mResumeButton; // 保存并继续
	private Button mSaveShareButton; // 保存并分享
	private ImageView mAnswerImageView1;
	private ImageView mAnswerImageView2;
	private ImageView mAnswerImageView3;
	private RelativeLayout mAnswerImageFrame1;
	private RelativeLayout mAnswerImageFrame2;
	private RelativeLayout mAnswerImageFrame3;
	public TextView mRecordButton;
	private View mKnowledgeDivider;
	private AutoLineRadioGroup mKnowledgeGroup;
	/**
	 * Star labels from resources; a rating of n selects index n - 1.
	 */
	public String[] mImportanceLevels;
	/**
	 * Holds "save", "resume" or "saveAndShare"; onUploadFinished compares against these strings.
	 */
	private String mSaveAction; // 标记是什么类型的保存
	private CreateTopicInfo mDraftTopicInfo; // 草稿箱传入的题目
	/**
	 * Lets containsTopic and updateTopicByUrl find the stored draft row even after this session
	 * rewrites mTopUrlKey.
	 */
	private String mOriginalTopicUrl; // 初始化草稿时候使用，这个字段要保存
	private boolean mIsAddCollection;
	private boolean mIsFromDraft = false; // 标识从草稿进入
	private Context mContext = this;
	private Dialog mProgressDialog;
	/**
	 * The record being filled; loadDraft replaces it with the passed draft object itself, and
	 * rotation restores it from the bundle.
	 */
	private CreateTopicInfo mCurrentTopicInfo = new CreateTopicInfo();
	// 录音部分属性
	private LinearLayout mDeleteRecordLayout;
	private ImageView mVolumeIcon;
	/**
	 * Touch handling starts recording only when this is 1 and moves it to 2; stopping puts it back
	 * to 1.
	 */
	private int mRecordState = 1;
	private String mVoiceFileName;
	private long mRecordStartTime;
	private long mRecordEndTime;
	/**
	 * Passed to showVoicePopup on the next press; when set, the recording hint is not switched on
	 * after the loading hint.
	 */
	private boolean mVoiceTooShort = false;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private TextView mCamperAnswerView;
	private TextView mCamperTopicView;
	private VoiceRecorder mVoiceRecorder;
	/**
	 * Suffix for the temp photo file names; each finished mosaic increments it, so the first
	 * capture uses temp1.jpg and the next temp2.jpg, and old files are not overwritten.
	 */
	private int mTopicImageIndex = 1;
	private int mAnswerImageIndex = 1;
	/**
	 * Slot-aligned keys of images that came with a draft from the server. uploadTopicAssets skips
	 * any key found here, and deleting such a slot also sends a remote delete.
	 */
	private ArrayList<String> mTopicImageKeys = new ArrayList<String>();
	private ArrayList<String> mAnswerImageKeys = new ArrayList<String>();
	/**
	 * Three slots of cache keys, index 0 to 2 matching frames 1 to 3; they exist only after
	 * ensureImageSlots or a restore, and saving and uploading iterate them.
	 */
	private ArrayList<String> mTopicUrls = new ArrayList<String>(3);
	private ArrayList<String> mAnswerUrls = new ArrayList<String>(3);
	ArrayList<CreateTopicInfo> mTopicInfoList;
	// ************ 语音 和 Summary 部分 **************
	public RelativeLayout mVoiceContainer;
	public TextView mVoiceContentView;
	public TextView mVoiceTimeView;
	private View mVoicePopup;
	private LinearLayout mVoiceRecordingHint;
	private LinearLayout mVoiceTooShortHint;
	private LinearLayout mVoiceLoadingHint;
	private TextView mCountDownView;
	private ImageView mRecordButtonIcon;
	// 知识点树
	private List<TreeNode> mKnowledgeTree;
	// 知识点接口返回的数据
	private SearchResponseData mSearchResponse = null;
	/** 接口返回的知识点 */
	private List<ItemDefineSortData> mKnowledgeItems = null;
	/**
	 * Number of loaded knowledge items, handed to the picker as "selectCount".
	 */
	private int mSelectedKnowledgeCount = 0;
	private List<String> mSelectedKnowledgeNames;
	/**
	 * Decides in submitTopic whether to upload or only flag the record for later upload; the sync
	 * dialog and network checks set it, and onUploadFinished clears it.
	 */
	private boolean mShouldSync = false;
	private SubjectCallback mSubjectCallback = new SubjectCallback() {

		// Receives items from TopicLoader. An empty list triggers a network request for the user's
		// grade level, whose result reaches onTaskResult; a non-empty list is turned into
		// mKnowledgeTree here. Earlier items and tree are cleared first in either case.
		@Override
		public void onSortDataLoaded(List<ItemDefineSortData> responseData, SubjectInfo subjectInfo) {
			if (mKnowledgeItems != null) {
				mKnowledgeItems.clear();
			}
			if (mKnowledgeTree != null) {
				mKnowledgeTree.clear();
			}
			String grade = "";
			// With nothing cached locally, work out the grade label to send with the request.
			if (responseData.size() <= 0) {

				if (mUserInfo != null) {
					grade = mUserInfo.grade;
				}
				// Grades containing either of the two resource strings are cleared, so the request
				// is sent with an empty grade; other grades are mapped to a school-level label.
				if (!TextUtils.isEmpty(grade) && (grade.contains(getResources().getString(R.string.str_gaosan))
						|| grade.contains(getResources().getString(R.string.str_chusan)))) {
					grade = "";
				}
				if (!TextUtils.isEmpty(grade)) {
					// 显示点年级字样
					if (CommonUtils.isSeniorHighGrade(CreateNewTopicActivity.this, grade)) {
						grade = getResources().getString(R.string.str_senior_high_school);
					} else if (CommonUtils.isJuniorHighGrade(CreateNewTopicActivity.this, grade)) {
						grade = getResources().getString(R.string.str_junior_high_school);
					} else if (CommonUtils.isPrimaryGrade(CreateNewTopicActivity.this, grade)) {
						grade = getResources().getString(R.string.str_primary_high_school);
					}
				}
				// Offline, only a toast is shown and any open progress dialog is dismissed; the
				// tree stays empty, so the next tap on the knowledge row tries again.
				if (!NetworkUtils.isNetworkAvailable(CreateNewTopicActivity.this)) {
					Toast.makeText(CreateNewTopicActivity.this,
							getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				} else {
					CreateNewTopicActivity.this.mProgressDialog = DialogHelper.createLoadingDialog(
							CreateNewTopicActivity.this);
					CreateNewTopicActivity.this.mProgressDialog.show();

					// Its response arrives in onTaskResult, where case 152 builds the tree and
					// case 151 clears it.
					KnowledgePointsRequest poetKnowledgeRequest = new KnowledgePointsRequest(CreateNewTopicActivity.this, subjectInfo, grade, null);
					CreateNewTopicActivity.this.sendRequest(poetKnowledgeRequest, CreateNewTopicActivity.this);
				}
			}else {
				// The count and a SearchResponseData wrapper are kept alongside the tree; the
				// wrapper's list is read straight back to feed the tree builder.
				mSelectedKnowledgeCount = responseData.size();
				mKnowledgeItems = responseData;// 获取知识点成功
				mSearchResponse = new SearchResponseData();
				if (null != mKnowledgeItems) {
					List<IData> datas = new ArrayList<IData>();
					datas.addAll(mKnowledgeItems);
					mSearchResponse.setList(datas);
				}
				// 知识点树
				mKnowledgeTree = new ArrayList<TreeNode>();
				if (null != mSearchResponse) {
					List<IData> datas = mSearchResponse.getList();
					// 所有的数据项
					List<ItemDefineSortData> sortDatas = new ArrayList<ItemDefineSortData>();
					for (IData data : datas) {
						sortDatas.add((ItemDefineSortData) data);
					}
					if (sortDatas.size() > 0) {
						// 从顶级父亲遍历该课程下的所有知识点
						for (ItemDefineSortData data : sortDatas) {
							// Items whose pid is "0" become roots, and addChildNodes attaches
							// their descendants. For example, items {id 1, pid 0}, {id 2, pid 1}
							// and {id 3, pid 2} give the single chain 1 → 2 → 3. An item whose pid
							// matches no id and is not "0" appears nowhere.
							if (data.getPid().equals("0")) {
								TreeNode node = new TreeNode(data.getName(), data.getId());
								addChildNodes(sortDatas, node, data.getId());
								mKnowledgeTree.add(node);
							}
						}
					}

				}
			}
		}
	};
	
	/**
	 * Depth-first tree build: each call scans the whole flat list for children of pid, links each
	 * child to node as its parent and recurses with the child's id. The cost grows with the number
	 * of items times the number of nodes.
	 */
	private void addChildNodes(List<ItemDefineSortData> sortDatas, TreeNode node, String pid) {
		for (ItemDefineSortData entity : sortDatas) {
			if (entity.getPid().equals(pid)) {
				TreeNode cnode = new TreeNode(entity.getName(), entity.getId());
				cnode.setParent(node);
				node.add(cnode);
				addChildNodes(sortDatas, cnode, entity.getId());
			}
		}
	}

	/**
	 * initViews must run first because restoreState and initData write into views. restoreState
	 * comes before initData, so restored slot lists are already non-empty when ensureImageSlots
	 * runs and are left as they are.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_topic);
		// 初始化控件部分
		initViews();
		restoreState(savedInstanceState);
		initData();
	}

	// 屏幕旋转恢复的部分
	private void restoreState(Bundle savedInstanceState) {
		// Only a recreated activity has a bundle. The image counts are taken from it, and the
		// display calls below do not change them.
		if (savedInstanceState != null) {
			mTopicOrAnswerMode = savedInstanceState.getInt("isTopicOrAnswer");
			mTopicUrls = (ArrayList<String>) savedInstanceState.getSerializable("topicUrl");
			mTopicImageCount = savedInstanceState.getInt("imageNumber");
			mAnswerUrls = (ArrayList<String>) savedInstanceState.getSerializable("answerUrl");
			mAnswerImageCount = savedInstanceState.getInt("answerImageNumber");
			// Keeps any options already collected. At this point the list is normally still null,
			// so the saved list is used; restoreViews then checks the boxes, and
			// updateSelectedOption skips letters already present.
			if (mSelectedOptions == null || (mSelectedOptions != null && mSelectedOptions.size() <= 0)) {
				mSelectedOptions = (ArrayList<String>) savedInstanceState.getSerializable("mSelectedSingleOptions");
			}
			mTextAnswerCache = savedInstanceState.getString("mTextAnswer");
			mCurrentTopicInfo = (CreateTopicInfo) savedInstanceState.getSerializable("mCurrentTopicInfo");
			// Cached images live in FILE_CACHE_PATH, and this runs before they are shown again.
			ClientApplication.getInstance().useCacheDir(Event.FILE_CACHE_PATH);
			// Each real key is shown in the first hidden frame in list order; placeholders are
			// skipped, so a gap in the list does not leave an empty frame.
			for (int i = 0; i < mTopicUrls.size(); i++) {
				String keyUrl = mTopicUrls.get(i);
				if (!EMPTY_IMAGE_MARKER.equals(keyUrl)) {
					displayTopicImage(keyUrl);
				}
			}
			for (int i = 0; i < mAnswerUrls.size(); i++) {
				String keyUrl = mAnswerUrls.get(i);
				if (!EMPTY_IMAGE_MARKER.equals(keyUrl)) {
					displayAnswerImage(keyUrl);
				}
			}
			restoreViews();
		}
	}

	/**
	 * Puts restored state back into the views: checkboxes, typed answer, knowledge tags, rating
	 * and the combined tag row.
	 */
	private void restoreViews() {
		if (mSelectedOptions != null && mSelectedOptions.size() > 0) {
			if (mSelectedOptions.contains("A")) {
				mCheckboxA.setChecked(true);
			}
			if (mSelectedOptions.contains("B")) {
				mCheckboxB.setChecked(true);
			}
			if (mSelectedOptions.contains("C")) {
				mCheckboxC.setChecked(true);
			}
			if (mSelectedOptions.contains("D")) {
				mCheckboxD.setChecked(true);
			}
			if (mSelectedOptions.contains("E")) {
				mCheckboxE.setChecked(true);
			}
			if (mSelectedOptions.contains("F")) {
				mCheckboxF.setChecked(true);
			}
			if (mSelectedOptions.contains("G")) {
				mCheckboxG.setChecked(true);
			}
			if (mSelectedOptions.contains("H")) {
				mCheckboxH.setChecked(true);
			}
		}
		if (!TextUtils.isEmpty(mTextAnswerCache)) {
			mAnswerInput.setText(mTextAnswerCache);
		}
		// Comma lists become one label per knowledge point; a single name without commas becomes a
		// one-item list.
		if (!TextUtils.isEmpty(mCurrentTopicInfo.mKnowledgePoint)) {
			List<String> knownNames;
			if (mCurrentTopicInfo.mKnowledgePoint.contains(",")) {
				knownNames = Arrays.asList(mCurrentTopicInfo
						.mKnowledgePoint.split(","));
			} else {
				knownNames = new ArrayList<String>();
				knownNames.add(mCurrentTopicInfo.mKnowledgePoint);
			}
			populateKnowledgeTags(mKnowledgeGroup, knownNames);
		}
		if (!TextUtils.isEmpty(mCurrentTopicInfo.mImportance)) {
			setImportanceRating(mCurrentTopicInfo);
		}
		// Tags are gathered in a fixed order: custom tag, fault analysis, source, type. Importance
		// appears through the rating bar instead of as a tag.
		ArrayList<String> tagArray = new ArrayList<String>();
		// 重置
		if (mTagContainer.getChildCount() > 0) {
			mTagContainer.removeAllViews();
		}
		if (!TextUtils.isEmpty(mCurrentTopicInfo.topicTag)) {
			addTagItems(tagArray, mCurrentTopicInfo.topicTag);
		}
		if (!TextUtils.isEmpty(mCurrentTopicInfo.mFaultAnilysis)) {
			addTagItems(tagArray, mCurrentTopicInfo.mFaultAnilysis);
		}
		if (!TextUtils.isEmpty(mCurrentTopicInfo.topicSource)) {
			addTagItems(tagArray, mCurrentTopicInfo.topicSource);
		}
		if (!TextUtils.isEmpty(mCurrentTopicInfo.mTopicType)) {
			addTagItems(tagArray, mCurrentTopicInfo.mTopicType);
		}
		showTagViews(tagArray);
	}

	// 保存选中的选项，当前保存的图片集合、答案集合
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match those read in restoreState. The answer text is read from the field
		// now, not from mTextAnswerCache.
		outState.putInt("isTopicOrAnswer", mTopicOrAnswerMode);
		outState.putSerializable("topicUrl", mTopicUrls);
		outState.putInt("imageNumber", mTopicImageCount);
		outState.putSerializable("answerUrl", mAnswerUrls);
		outState.putInt("answerImageNumber", mAnswerImageCount);
		outState.putSerializable("mSelectedSingleOptions", mSelectedOptions);
		outState.putString("mTextAnswer", mAnswerInput.getText().toString());
		outState.putSerializable("mCurrentTopicInfo", mCurrentTopicInfo);
	}

	/**
	 * Central click dispatcher for every view whose listener is set in initViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 顶部关闭
			// With at least one question photo, offer discard or save-as-draft; with none, only
			// confirm discarding.
			if (mTopicImageCount > 0) {
				showDialog(DIALOG_DISCARD_DRAFT);
			}else {
				confirmAbandonCreate();
			}
			AnalyticsEvents.onEvent(this, "menu_cancel_create_topic_click");
			break;

		case R.id.btn_cancel_create: // 存入草稿箱
			// A draft needs at least one question photo; saveDraft itself also does nothing
			// without one.
			if (mTopicImageCount > 0) {
				saveDraft(mCurrentTopicInfo);
				Toast.makeText(this, "信息已经保存到草稿箱", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(this, "你还没有拍摄题干", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_save_create:
			// 保存并提交
			mSaveAction = "save";
			saveCurrentTopic();
			AnalyticsEvents.onEvent(this, "menu_save_topic_click");
			break;

		case R.id.btn_resume_create:
			// 保存并继续
			mSaveAction = "resume";
			saveCurrentTopic();
			break;

		case R.id.btn_save_and_share:
			// 保存并分享
			mSaveAction = "saveAndShare";
			saveCurrentTopic();
			break;

		case R.id.iv_image01:
			// Index 0 is the first slot; openLargeImage ignores it if the slot holds the
			// placeholder.
			openLargeImage(0,mTopicUrls);
			break;

		case R.id.tv_delete_image_01:
			// Deleting clears a slot instead of shifting the others. With three photos, deleting
			// the second gives count 2 and slots [k1, empty, k3]; the next photo fills frame 2
			// because it is the first hidden frame. For a draft, the server copy is also deleted
			// through deleteRemoteImage.
			mTopicImageCount--;
			mTopicImageFrame1.setVisibility(View.GONE);
			setCountVisibility(mTopicImageCount, mCamperTopicView);
			mTopicUrls.set(0, EMPTY_IMAGE_MARKER);
			if (mIsFromDraft) {
				deleteRemoteImage(mTopicImageKeys.get(0));
				mTopicImageKeys.set(0, EMPTY_IMAGE_MARKER);
			}
			break;

		case R.id.iv_image02:
			openLargeImage(1,mTopicUrls);
			break;

		case R.id.tv_delete_image_02:
			mTopicImageCount--;
			mTopicImageFrame2.setVisibility(View.GONE);
			setCountVisibility(mTopicImageCount, mCamperTopicView);
			mTopicUrls.set(1, EMPTY_IMAGE_MARKER);
			if (mIsFromDraft) {
				deleteRemoteImage(mTopicImageKeys.get(1));
				mTopicImageKeys.set(1, EMPTY_IMAGE_MARKER);
			}
			break;

		case R.id.iv_image03:
			openLargeImage(2,mTopicUrls);
			break;

		case R.id.tv_delete_image_03:
			mTopicImageCount--;
			mTopicImageFrame3.setVisibility(View.GONE);
			setCountVisibility(mTopicImageCount, mCamperTopicView);
			mTopicUrls.set(2, EMPTY_IMAGE_MARKER);
			if (mIsFromDraft) {
				deleteRemoteImage(mTopicImageKeys.get(2));
				mTopicImageKeys.set(2, EMPTY_IMAGE_MARKER);
			}
			break;

		// Keyboard is hidden first so the photo menu is not covered.
		case R.id.tv_camper_topic:
			hideKeyboard();
			// 拍摄错题
			mTopicOrAnswerMode = 1;
			toggleMenu();
			break;

		case R.id.iv_answer_image01:
			// Answer slots are opened only when they hold a non-empty key whose text lacks ".3gp".
			String url = "";
			if (mAnswerUrls != null && mAnswerUrls.size() > 0) {
				url = mAnswerUrls.get(0);
			}
			if (!TextUtils.isEmpty(url)) {
				if (!url.contains(".3gp"))
					openLargeImage(0,mAnswerUrls);
			}
			break;

		case R.id.tv_delete_ansewer_image_01:
			mAnswerImageCount--;
			mAnswerImageFrame1.setVisibility(View.GONE);
			setCountVisibility(mAnswerImageCount, mCamperAnswerView);
			mAnswerUrls.set(0, EMPTY_IMAGE_MARKER);
			if (mIsFromDraft) {
				deleteRemoteImage(mAnswerImageKeys.get(0));
				mAnswerImageKeys.set(0, EMPTY_IMAGE_MARKER);
			}
			break;

		case R.id.iv_answer_image02:
			url = "";
			if (mAnswerUrls != null && mAnswerUrls.size() > 1) {
				url = mAnswerUrls.get(1);
			}
			if (!TextUtils.isEmpty(url)) {
				if (!url.contains(".3gp"))
					openLargeImage(1,mAnswerUrls);
			}
			break;

		case R.id.tv_delete_ansewer_image_02:
			mAnswerImageCount--;
			mAnswerImageFrame2.setVisibility(View.GONE);
			setCountVisibility(mAnswerImageCount, mCamperAnswerView);
			mAnswerUrls.set(1, EMPTY_IMAGE_MARKER);
			if (mIsFromDraft) {
				deleteRemoteImage(mAnswerImageKeys.get(1));
				mAnswerImageKeys.set(1, EMPTY_IMAGE_MARKER);
			}
			break;

		case R.id.iv_answer_image03:
			url = "";
			if (mAnswerUrls != null && mAnswerUrls.size() > 2) {
				url = mAnswerUrls.get(2);
			}
			if (!TextUtils.isEmpty(url)) {
				if (!url.contains(".3gp"))
					openLargeImage(2,mAnswerUrls);
			}
			break;

		case R.id.tv_delete_ansewer_image_03:
			mAnswerImageCount--;
			mAnswerImageFrame3.setVisibility(View.GONE);
			setCountVisibility(mAnswerImageCount, mCamperAnswerView);
			mAnswerUrls.set(2, EMPTY_IMAGE_MARKER);
			if (mIsFromDraft) {
				deleteRemoteImage(mAnswerImageKeys.get(2));
				mAnswerImageKeys.set(2, EMPTY_IMAGE_MARKER);
			}
			break;

		// Sets answer mode so the camera, gallery and crop results that follow fill answer slots.
		case R.id.tv_camper_answer:
			// 拍摄答案
			mTopicOrAnswerMode = 2;
			toggleAnswerMenu();
			break;

		// With a tree loaded, open the picker with request code 22. Otherwise retry the load, but
		// only for senior or junior school labels; primary and unmapped grades get a toast.
		case R.id.rl_select_knowledge:
			// 选择知识点
			if (mKnowledgeTree != null && mKnowledgeTree.size() > 0) {
				// 有本地知识点
				Intent intent = new Intent(this,
						KnowledgePointSelectActivity.class);
				// The tree and subject travel as Serializable extras; the picker's chosen names
				// come back under "result".
				Bundle bundle = new Bundle();
				bundle.putSerializable("knowledge_point",
						(Serializable) mKnowledgeTree);
				bundle.putSerializable("subjectInfo", mSubjectInfo);
				intent.putExtras(bundle);
				intent.putExtra("selectCount", mSelectedKnowledgeCount);
				startActivityForResult(intent, 22);
			}else {
				String grade = resolveGradeLabel("");
				if (grade.equals(getResources().getString(R.string.str_senior_high_school))
							|| grade.equals(getResources().getString(R.string.str_junior_high_school))) { // 请求接口
					// One subject type is swapped for a fresh english SubjectInfo with an empty
					// grade before loading, as initData also does.
					if (mSubjectInfo.subjectType.equals("ielts")) {
						SubjectInfo info = new SubjectInfo();
						info.subjectType = "english";
						info.subjectName = "英语";
						mTopicStore.loadKnowledgePoints(this, info, "", mSubjectCallback);
					}else{
						mTopicStore.loadKnowledgePoints(this, mSubjectInfo, grade, mSubjectCallback);
					}
				}else {
					Toast.makeText(this, "暂无知识点", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		// Current tag fields are sent so the tag screen opens with them filled in; applyTagResult
		// reads its reply.
		case R.id.rl_select_topic_tag:
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("errorAnalyse", mCurrentTopicInfo.mFaultAnilysis);
			intent.putExtra("importance", mCurrentTopicInfo.mImportance);
			intent.putExtra("custom_tag", mCurrentTopicInfo.topicTag);
			intent.putExtra("topicSource", mCurrentTopicInfo.topicSource);
			intent.putExtra("topicType", mCurrentTopicInfo.mTopicType);
			intent.putExtra("subject", mSubjectInfo.subjectType);
			startActivityForResult(intent, REQUEST_SELECT_TAG);
			break;

		// Tapping the voice row while playing stops playback and the animation and resets the
		// icon. Otherwise the recorded file is played from FILE_CACHE_PATH.
		case R.id.tv_voice_content:
			// 语音播放
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				handler.removeCallbacks(mVoiceAnimRunnable);
				mVoiceContentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
			} else
				playVoice(Event.FILE_CACHE_PATH + mCurrentTopicInfo.mVoiceMsgUrl);
			break;

		case R.id.iv_record_and_summary:
			// 语音或者summary
			toggleRecordSummary();
			break;

		case R.id.rl_menu:
		case R.id.tv_cancle_menu:
			// 隐藏菜单
			hideMenu();
			break;

		case R.id.tv_shot_picture: // 手机拍摄图片

			Log.d("info", "--------Build.VERSION = " + Build.VERSION.SDK_INT);
			Log.d("info", "---------------permission = " + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
			// Runtime permissions exist only from Android M on; older versions capture at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					captureImage();
				} else {
					requestPermissionWithRationale(Manifest.permission.CAMERA, getString(R.string.mis_permission_rationale),
							PERMISSION_REQUEST_CAMERA);
				}
			} else {
				captureImage();
			}
			break;

		// Same pattern as the camera case, using READ_EXTERNAL_STORAGE; a grant later reopens the
		// pick through onRequestPermissionsResult.
		case R.id.tv_come_from_picture: // 选择相册图片

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					pickImageFromGallery();
				} else {
					requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE,
							getString(R.string.mis_permission_rationale), PERMISSION_REQUEST_READ_STORAGE);
				}
			} else {
				pickImageFromGallery();
			}
			break;

		// Tapping the record icon stops recording the same way as lifting the finger. Duration is
		// whole seconds, truncated: 1900 ms gives 1 and 900 ms gives 0, which counts as too short.
		case R.id.img1: // 点击录音
			mRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			setRecordingHintVisible(false);
			mVoiceRecorder.stopRecord();
			mRecordState = 1;
			mRecordEndTime = System.currentTimeMillis();
			int time = (int) ((mRecordEndTime - mRecordStartTime) / 1000);
			if (time < 1) {// 录音时间过短
				mVoiceTooShort = true;
				showVoiceTooShort();
			} else {
				mRecordButton.setText(R.string.press_to_record);
				mCurrentTopicInfo.mVoiceMsgTime = "" + time;
				refreshVoiceView();
				mVoiceTooShort = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses code 39 for a question and 50 for an answer, so onActivityResult can choose the crop
	 * action.
	 */
	private void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (mTopicOrAnswerMode == 1) {
			// 系统相册获取图片，只用于题目
			startActivityForResult(intent, 39);
		} else {
			// 系统相片获取图片，只用于答案
			startActivityForResult(intent, 50);
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera write to a named temp file indexed by mTopicImageIndex or
	 * mAnswerImageIndex; onActivityResult checks that this same file exists before cropping.
	 */
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (mTopicOrAnswerMode == 1) {
			File imageFile = new File(Event.PHOTO_TEMP_PATH, "temp" + mTopicImageIndex + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			// 打开照相机
			startActivityForResult(intent, REQUEST_CAPTURE_TOPIC_IMAGE);
		} else {
			File imageFile = new File(Event.PHOTO_TEMP_PATH,
					"answer_temp" + mAnswerImageIndex + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			// 打开照相机，只用于答案
			startActivityForResult(intent, 20);
		}
	}

	/**
	 * 请求权限前的提示信息
	 *
	 * @param permission
	 *            权限名称
	 * @param rationale
	 *            提示信息
	 * @param requestCode
	 *            请求码
	 */
	private void requestPermissionWithRationale(final String permission, final String rationale,
			final int requestCode) {
		Log.d("info", "------showRequest = " + ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
		// The rationale dialog appears only when the system asks for one. Its OK button makes the
		// same request, and Cancel leaves the action undone.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
					.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(CreateNewTopicActivity.this, new String[] { permission },
									requestCode);
						}
					}).setNegativeButton(R.string.buttonCancle, null).create().show();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
		}
	}

	/**
	 * Any view in the window would do; the answer field's window token closes the soft keyboard
	 * for the whole window.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mAnswerInput.getWindowToken(), 0);
	}

	/**
	 * 删除远程服务器图片
	 * 
	 * @param imageUrl
	 *            图片url
	 */
	private void deleteRemoteImage(final String imageUrl) {
		// Sends a TopicUploadRequest for this key with operation 6; its result reaches
		// onTaskResult. The local copy, stored under the MD5 of the key in FILE_SAVE_PATH, is
		// removed as well, which leaves mFileHelper pointing at that directory.
		TopicUploadRequest deleteRequest = new TopicUploadRequest(this, mCurrentTopicInfo, mUserInfo);
		deleteRequest.setFileUrl(imageUrl);
		deleteRequest.setOperation(6);
		sendRequest(deleteRequest, CreateNewTopicActivity.this);
		// 从cache删除图片
		mFileHelper.setCacheDir(Event.FILE_SAVE_PATH);
		String md5 = BitmapCache.md5(imageUrl);
		mFileHelper.deleteFile(md5);
	}

	/**
	 * 返回键操作或者关闭键操作
	 */
	public void confirmAbandonCreate() {
		// Only the positive button finishes the activity; nothing is saved on this path.
		new ThemeDialog.ThemeDialogBuilder(this).setMessage("提示")
				.setTitle("真的要放弃本次创建吗").setPositiveButton("放弃", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 打开大图页面
	 * @param index
	 */
	private void openLargeImage(int index,ArrayList<String> urls) {
		// index must be below the list size; the lists hold three slots after ensureImageSlots, so
		// 0 to 2 are valid.
		if (!EMPTY_IMAGE_MARKER.equals(urls.get(index))) {
			final Intent intent = new Intent(mContext, LargeImagePreviewActivity.class);
			intent.putExtra("image_url", urls.get(index));
			startActivity(intent);
		}
	}

	/**
	 * 保存并提交、保存并继续、保存并分享都是这个方法
	 * 
	 */
	private void saveCurrentTopic() {
		// Shared by the three save buttons. It builds the answer text, joins the slot keys into
		// mTopUrlKey and mAnswerUrlKey, copies cached files to the save directory and then submits
		// directly or after the sync dialog.
		String textAnswer = "";
		// 先查询用户选择的类别
		if (mCurrentTopicInfo.mTopicCategory != null) {
			// A choice question's answer is its letters in check order; any other category uses
			// the typed text. With no category, the answer becomes empty.
			if ("singleOption".equals(mCurrentTopicInfo.mTopicCategory)) {
				if (mSelectedOptions != null && mSelectedOptions.size() > 0) {
					for (int i = 0; i < mSelectedOptions.size(); i++) {
						textAnswer = textAnswer + mSelectedOptions.get(i);
					}
				}
			} else {
				textAnswer = mAnswerInput.getText().toString();
			}
		}
		mCurrentTopicInfo.mTextAnswer = textAnswer;
		// 保存输入的summary
		if (!TextUtils.isEmpty(mSummaryInput.getText().toString()))
			mCurrentTopicInfo.mSummarize = mSummaryInput.getText().toString();
		// 然后检查是否有拍摄题干
		if (mTopicImageCount <= 0) {
			Toast.makeText(mContext, "请拍摄题干", Toast.LENGTH_SHORT).show();
		} else {
			// With one photo, the last real key wins. Slots [empty, k2, empty] give mTopUrlKey
			// "k2".
			if (mTopicImageCount <= 1) {
				for (int i = 0; i < mTopicUrls.size(); i++) {
					String topicUrl = mTopicUrls.get(i);
					if (!EMPTY_IMAGE_MARKER.equals(topicUrl)) {
						mCurrentTopicInfo.mTopUrlKey = topicUrl;
					}
				}
			}else {
				// 如果有多张图片的话，把有效图片的url放到容器中
				ArrayList<String> nonEmptyUrls = new ArrayList<String>();
				for (int i = 0; i < mTopicUrls.size(); i++) {
					String topicUrl = mTopicUrls.get(i);
					if (!EMPTY_IMAGE_MARKER.equals(topicUrl)) {
						nonEmptyUrls.add(topicUrl);
					}
				}
				// 然后把数组转换成字符串
				String imageUrls = "";
				for (int i = 0; i < nonEmptyUrls.size(); i++) {
					if (i == nonEmptyUrls.size() - 1) {
						imageUrls = imageUrls + nonEmptyUrls.get(i);
					} else {
						imageUrls = imageUrls + nonEmptyUrls.get(i) + ",";
					}
				}
				mCurrentTopicInfo.mTopUrlKey = imageUrls;
			}
			// With no answer photos the field keeps its old value, for example the one from a
			// draft.
			if (mAnswerImageCount > 0) {
				ArrayList<String> nonEmptyUrls = new ArrayList<String>();
				for (int i = 0; i < mAnswerUrls.size(); i++) {
					String topicUrl = mAnswerUrls.get(i);
					if (!EMPTY_IMAGE_MARKER.equals(topicUrl)) {
						nonEmptyUrls.add(topicUrl);
					}
				}
				// 然后把数组转换成字符串
				String imageUrls = "";
				for (int i = 0; i < nonEmptyUrls.size(); i++) {
					if (i == nonEmptyUrls.size() - 1) {
						imageUrls = imageUrls + nonEmptyUrls.get(i);
					} else {
						imageUrls = imageUrls + nonEmptyUrls.get(i) + ",";
					}
				}
				mCurrentTopicInfo.mAnswerUrlKey = imageUrls;
			}
			// 拷贝文件到非缓存目录
			BitmapCache.copyDirectory(Event.FILE_CACHE_PATH, Event.FILE_SAVE_PATH);
			// On mobile data the user is asked first. On wifi it syncs at once, and with no
			// network it saves locally with the upload flag set.
			if (NetworkUtils.isMobileConnected(CreateNewTopicActivity.this))
				showDialog(DIALOG_SYNC_CONFIRM, null);
			else {
				if (NetworkUtils.isWifiConnected(CreateNewTopicActivity.this)) {
					mShouldSync = true;
					submitTopic();
				} else {
					mShouldSync = false;
					submitTopic();
				}
			}
		}
	}

	/**
	 * 监听checkBox选中状态 更新mSelectedOptions的内容
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Maps each option box to its letter. Only the eight boxes register this listener, so the
		// empty default is not reached through them.
		if (mSelectedOptions == null)
			mSelectedOptions = new ArrayList<String>();
		String option = "";
		switch (view.getId()) {
		case R.id.cb_a:
			option = "A";
			break;

		case R.id.cb_b:
			option = "B";
			break;

		case R.id.cb_c:
			option = "C";
			break;

		case R.id.cb_d:
			option = "D";
			break;

		case R.id.cb_e:
			option = "E";
			break;

		case R.id.cb_f:
			option = "F";
			break;
		
		case R.id.cb_g:
			option = "G";
			break;
			
		case R.id.cb_h:
			option = "H";
			break;
			
		default:
			break;
		}
		updateSelectedOption(isChecked, option);
	}

	/**
	 * 更新答案
	 * 
	 * @param isChecked
	 * @param option
	 */
	private void updateSelectedOption(boolean isChecked, String option) {
		// Skips letters already present, so checking boxes again after a restore does not add
		// duplicates.
		if (isChecked) {
			if (!mSelectedOptions.contains(option)) // 屏幕旋转恢复时选项已在列表中
				mSelectedOptions.add(option);
		} else {
			if (mSelectedOptions.contains(option)) {
				mSelectedOptions.remove(option);
			}
		}
	}

	@Override
	public void initViews() {
		// Images are cached on disk but not in memory, EXIF orientation is applied, and corners
		// are rounded with radius 10.
		mImageDisplayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.topic_load_fail)
				.showImageOnLoading(R.drawable.topic_loading).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		// The camera and ProMosaic write into this directory, so it must exist before any capture.
		File dir = new File(Event.PHOTO_TEMP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mImportanceLevels = getResources().getStringArray(R.array.topic_importances);
		mTopicImageView1 = (ImageView) findViewById(R.id.iv_image01);
		mTopicImageView1.setOnClickListener(this);
		mTopicImageView2 = (ImageView) findViewById(R.id.iv_image02);
		mTopicImageView2.setOnClickListener(this);
		mTopicImageView3 = (ImageView) findViewById(R.id.iv_image03);
		mTopicImageView3.setOnClickListener(this);
		findViewById(R.id.tv_delete_image_01).setOnClickListener(this);
		findViewById(R.id.tv_delete_image_02).setOnClickListener(this);
		findViewById(R.id.tv_delete_image_03).setOnClickListener(this);
		mAnswerImageView1 = (ImageView) findViewById(R.id.iv_answer_image01);
		mAnswerImageView1.setOnClickListener(this);
		mAnswerImageView2 = (ImageView) findViewById(R.id.iv_answer_image02);
		mAnswerImageView2.setOnClickListener(this);
		mAnswerImageView3 = (ImageView) findViewById(R.id.iv_answer_image03);
		mAnswerImageView3.setOnClickListener(this);
		findViewById(R.id.tv_delete_ansewer_image_01).setOnClickListener(this);
		findViewById(R.id.tv_delete_ansewer_image_02).setOnClickListener(this);
		findViewById(R.id.tv_delete_ansewer_image_03).setOnClickListener(this);
		mAnswerImageFrame1 = (RelativeLayout) findViewById(R.id.rl_layout_answer_01);
		mAnswerImageFrame2 = (RelativeLayout) findViewById(R.id.rl_layout_answer_02);
		mAnswerImageFrame3 = (RelativeLayout) findViewById(R.id.rl_layout_answer_03);
		mAnswerInput = (EditText) findViewById(R.id.et_input_answer);
		if (TextUtils.isEmpty("mTextAnswer"))
			mAnswerInput.setText(mTextAnswerCache);
		mCancelButton = (Button) findViewById(R.id.btn_cancel_create);
		mCancelButton.setOnClickListener(this);
		mSaveButton = (Button) findViewById(R.id.btn_save_create);
		mSaveButton.setOnClickListener(this);
		mResumeButton = (Button) findViewById(R.id.btn_resume_create);
		mResumeButton.setOnClickListener(this);
		mSaveShareButton = (Button) findViewById(R.id.btn_save_and_share);
		mSaveShareButton.setOnClickListener(this);
		mTopicImageFrame1 = (FrameLayout) findViewById(R.id.rl_layout_01);
		mTopicImageFrame2 = (FrameLayout) findViewById(R.id.rl_layout_02);
		mTopicImageFrame3 = (FrameLayout) findViewById(R.id.rl_layout_03);
		mBackButton = (TextView) findViewById(R.id.btn_back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		// 顶部标题栏目
		mTitleView = (TextView) findViewById(R.id.txt_title);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText("创建");
		// 选择题和其它题型的答案区域
		mOtherOptionLayout = (RelativeLayout) findViewById(R.id.rl_otherOption_layout);
		mSingleOptionLayout = (LinearLayout) findViewById(R.id.ll_singOption_layout);
		// 语音部分
		mVoiceContainer = (RelativeLayout) findViewById(R.id.rl_voice_content);
		mVoiceContentView = (TextView) findViewById(R.id.tv_voice_content);
		mVoiceContentView.setOnClickListener(this);
		mVoiceTimeView = (TextView) findViewById(R.id.tv_voice_time);
		// Default cache directory for newly cropped photos; later steps switch it as needed.
		mFileHelper = new BitmapCache(this);
		// 设置默认缓存区域
		mFileHelper.setCacheDir(Event.FILE_CACHE_PATH);
		mSubjectView = (TextView) findViewById(R.id.tv_set_subject);
		mQuestionTypeView = (TextView) findViewById(R.id.tv_set_question_type);
		mCamperAnswerView = (TextView) findViewById(R.id.tv_camper_answer);
		mCamperAnswerView.setOnClickListener(this);
		mCamperTopicView = (TextView) findViewById(R.id.tv_camper_topic);
		mCamperTopicView.setOnClickListener(this);
		mRecordSwitchIcon = (ImageView) findViewById(R.id.iv_record_and_summary);
		mRecordSwitchIcon.setOnClickListener(this);
		mRecordButton = (TextView) findViewById(R.id.btn_record);
		mRecordButton.setOnTouchListener(mRecordTouchListener);
		mSummaryInput = (EditText) findViewById(R.id.et_input_summary);
		findViewById(R.id.rl_select_knowledge).setOnClickListener(this);
		findViewById(R.id.rl_select_topic_tag).setOnClickListener(this);
		mVoicePopup = (View) findViewById(R.id.rcChat_popup);
		mVoiceRecordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		mVoiceLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		mVoiceTooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		mCountDownView = (TextView) findViewById(R.id.count_down_time);
		mRecordButtonIcon = (ImageView) findViewById(R.id.img1);
		mRecordButtonIcon.setOnClickListener(this);
		mDeleteRecordLayout = (LinearLayout) findViewById(R.id.del_re);
		mVolumeIcon = (ImageView) findViewById(R.id.volume);
		// mUserInfo is used later for pupilId and userType in keys, file names and uploads.
		mTopicStore = ClientApplication.getInstance().getTopicLoader();
		mUserInfo = mTopicStore.getLoginedUser(this);
		// 菜单部分
		mMenuRoot = (RelativeLayout) findViewById(R.id.rl_menu);
		mMenuRoot.setOnClickListener(this);
		mMenuLayout = (LinearLayout) findViewById(R.id.ll_select_menu);
		mShotPictureView = (TextView) findViewById(R.id.tv_shot_picture);
		mShotPictureView.setOnClickListener(this);
		mComeFromPictureView = (TextView) findViewById(R.id.tv_come_from_picture);
		mComeFromPictureView.setOnClickListener(this);
		mShotVideoView = (TextView) findViewById(R.id.tv_shot_small_video);
		mShotVideoView.setOnClickListener(this);
		mCancelMenuView = (TextView) findViewById(R.id.tv_cancle_menu);
		mCancelMenuView.setOnClickListener(this);
		// The recorder gets the shared handler and views for volume and countdown, and calls
		// onRecordStop on this activity.
		mVoiceRecorder = new VoiceRecorder(this.handler, mVolumeIcon, mCountDownView);
		mVoiceRecorder.setRecordListener(this);
		mVoiceRecorder.init();
		mTopicScrollView = (ScrollView) findViewById(R.id.topic_scrollView);
		// Returns false so the scroll view still scrolls; only the keyboard is hidden on
		// touch-down.
		mTopicScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard();
				}
				return false;
			}
		});
		// Posted so it runs after the first layout pass, when the scroll view can move; it starts
		// the form 110 dp down.
		mTopicScrollView.post(new Runnable() {

			@Override
			public void run() {
				mTopicScrollView.scrollBy(0, CommonUtils.dip2px(110));
			}
		});
		// 单选按钮部分
		mCheckboxA = (CheckBox) findViewById(R.id.cb_a);
		mCheckboxA.setOnCheckedChangeListener(this);
		mCheckboxB = (CheckBox) findViewById(R.id.cb_b);
		mCheckboxB.setOnCheckedChangeListener(this);
		mCheckboxC = (CheckBox) findViewById(R.id.cb_c);
		mCheckboxC.setOnCheckedChangeListener(this);
		mCheckboxD = (CheckBox) findViewById(R.id.cb_d);
		mCheckboxD.setOnCheckedChangeListener(this);
		mCheckboxE = (CheckBox) findViewById(R.id.cb_e);
		mCheckboxE.setOnCheckedChangeListener(this);
		mCheckboxF = (CheckBox) findViewById(R.id.cb_f);
		mCheckboxF.setOnCheckedChangeListener(this);
		mCheckboxG = (CheckBox) findViewById(R.id.cb_g);
		mCheckboxG.setOnCheckedChangeListener(this);
		mCheckboxH = (CheckBox) findViewById(R.id.cb_h);
		mCheckboxH.setOnCheckedChangeListener(this);
		mDeleteImageView1 = (TextView) findViewById(R.id.tv_delete_image_01);
		mDeleteImageView1.setOnClickListener(this);
		mDeleteImageView2 = (TextView) findViewById(R.id.tv_delete_image_02);
		mDeleteImageView2.setOnClickListener(this);
		mDeleteImageView3 = (TextView) findViewById(R.id.tv_delete_image_03);
		mDeleteImageView3.setOnClickListener(this);
		// 标签部分
		mAllTagLayout = (RelativeLayout) findViewById(R.id.rl_all_tag);
		mTagContainer = (AutoLineRadioGroup) findViewById(R.id.autoLine_all_topic_tag);
		mKnowledgeDivider = (View) findViewById(R.id.knowledge_point_devider);
		mKnowledgeGroup = (AutoLineRadioGroup) findViewById(R.id.knowledge_point_rg);
		mImportanceBar = (RatingBar) findViewById(R.id.rat_create_importance);
		// A whole-star rating n stores mImportanceLevels[n - 1], e.g. 3 stars stores index 2.
		// setImportanceRating then sets the bar again from that label; ratings of 0 are ignored.
		mImportanceBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				int value = (int) rating;
				if (value != 0) {
					if (rating <= mImportanceLevels.length) {
						mCurrentTopicInfo.mImportance = mImportanceLevels[value - 1];
						setImportanceRating(mCurrentTopicInfo);
					}
				}
			}
		});
	}

	/**
	 * Reads the launch extras, resolves the subject, starts the knowledge-point load and, for a
	 * draft, fills the form. It runs after restoreState, so the intent's category overrides a
	 * restored one.
	 */
	@Override
	public void initData() {
		// 如果Intent是从旧错题得发起，则会有数据传输，否则不存在数据
		Intent intent = getIntent();
		if (intent != null) {
			// 带过来两种题，选择题和非选择题
			String topicType = intent.getStringExtra("topicCategory");
			// 带过来当前题目的类型--用于获取知识点
			String subjectString = intent.getStringExtra("topicSubject");
			mIsAddCollection = intent.getBooleanExtra("addCollection", false);
			mIsFromDraft = intent.getBooleanExtra("fromDraft", false);
			mDraftTopicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
			mFromTopicList = intent.getBooleanExtra("topicListActivity", false);
			// The subject is matched by display name or type code, and the last match wins. If the
			// user session has no subjects, its temporary list is searched instead.
			if (subjectString != null) {
				List<SubjectInfo> subjects = userSession.getSubjectInfos();
				if (subjects == null || subjects.isEmpty())
					subjects = userSession.getTempSubjectInfos();
				if (subjects != null) {
					int subjectCount = subjects.size();
					for (int i = 0; i < subjectCount; i++) {
						SubjectInfo info = subjects.get(i);
						if (info.subjectName.equals(subjectString)
								|| info.subjectType.equals(subjectString)) {
							mCurrentTopicInfo.mSubjectType = info.subjectType;
							mSubjectInfo = info;
						}
					}
					if (null != mSubjectInfo)
						mSubjectView.setText(mSubjectInfo.subjectName);
				}
			}
			// Without a category extra, the draft's category is used.
			if (topicType != null) {
				mCurrentTopicInfo.mTopicCategory = topicType;
				updateTopicCategoryView();
			} else {
				mCurrentTopicInfo.mTopicCategory = mDraftTopicInfo.mTopicCategory;
				updateTopicCategoryView();
			}
		}
		// A new entry starts with an error count of 1.
		mCurrentTopicInfo.mErrorNum = 1; // 错了一次
		// Knowledge points preload only for the three school-level labels; resolveGradeLabel
		// returns an unmatched grade unchanged, so other grades skip the preload.
		String grade = resolveGradeLabel("");
		if (grade.equals(getResources().getString(R.string.str_senior_high_school))
				|| grade.equals(getResources().getString(R.string.str_junior_high_school))
				|| grade.equals(getResources().getString(R.string.str_primary_high_school))) { // 请求接口
			if (mSubjectInfo.subjectType.equals("ielts")) {
				SubjectInfo info = new SubjectInfo();
				info.subjectType = "english";
				info.subjectName = "英语";
				// One subject type is loaded as english with an empty grade, another with a fixed
				// grade string, and the rest with the user's level label; results arrive in
				// mSubjectCallback.
				mTopicStore.loadKnowledgePoints(this, info, "", mSubjectCallback);
			} else if (mSubjectInfo.subjectType.equals("toefl")) {
				mTopicStore.loadKnowledgePoints(this, mSubjectInfo, "托福", mSubjectCallback);
			}else{
				mTopicStore.loadKnowledgePoints(this, mSubjectInfo, grade, mSubjectCallback);
			}
		}
		// 初始化图片部分
		ensureImageSlots(mTopicUrls, mAnswerUrls);
		// 初始化草稿箱部分--更新
		if (mIsFromDraft) {
			// ensureImageSlots has run just above, so the slot set calls inside loadDraft find
			// three slots in each list.
			loadDraft();
		}
	}

	/**
	 * Fills the form from the draft: answer, knowledge tags, images, tags, rating, summary and
	 * voice. mCurrentTopicInfo becomes the draft object itself, so later edits change that same
	 * object.
	 */
	private void loadDraft() {
		// 初始化查询到原始的URL字段--用于查询草稿
		mOriginalTopicUrl = mDraftTopicInfo.mTopUrlKey;
		mCurrentTopicInfo = mDraftTopicInfo;
		// Each letter found in the stored answer checks its box, which in turn adds it to
		// mSelectedOptions through the listener.
		if (!TextUtils.isEmpty(mDraftTopicInfo.mTopicCategory) && !TextUtils.isEmpty(mDraftTopicInfo.mTextAnswer)) {
			if ("singleOption".equals(mDraftTopicInfo.mTopicCategory)) {
				// 如果是选择题
				if (mDraftTopicInfo.mTextAnswer.contains("A"))
					mCheckboxA.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("B"))
					mCheckboxB.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("C"))
					mCheckboxC.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("D"))
					mCheckboxD.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("E"))
					mCheckboxE.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("F"))
					mCheckboxF.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("G"))
					mCheckboxG.setChecked(true);
				if (mDraftTopicInfo.mTextAnswer.contains("H"))
					mCheckboxH.setChecked(true);
			} else {
				mAnswerInput.setText(mDraftTopicInfo.mTextAnswer);
			}
		}
		// Draft images recorded as server keys need their own three slots, which the show methods
		// fill.
		ensureImageSlots(mTopicImageKeys, mAnswerImageKeys);
		// 知识点部分
		if (!TextUtils.isEmpty(mDraftTopicInfo.mKnowledgePoint)) {
			// Stored names are comma separated; split gives a one-item array when no comma is
			// present.
			if (!TextUtils.isEmpty(mDraftTopicInfo.mKnowledgePoint)) {
				List<String> knownNames;
				knownNames = Arrays.asList(mDraftTopicInfo
						.mKnowledgePoint.split(","));
				populateKnowledgeTags(mKnowledgeGroup, knownNames);
			}
		}
		// With addCollection, the images are downloaded and stored under new keys in the cache
		// directory. Otherwise they are shown from the save directory under their existing keys.
		if (mIsAddCollection) {
			mFileHelper.setCacheDir(Event.FILE_CACHE_PATH);
			ClientApplication.getInstance().useCacheDir(Event.FILE_CACHE_PATH);
		} else {
			mFileHelper.setCacheDir(Event.FILE_SAVE_PATH);
			ClientApplication.getInstance().useCacheDir(Event.FILE_SAVE_PATH);
		}
		if (!TextUtils.isEmpty(mDraftTopicInfo.mTopUrlKey)) {
			// Each key of a comma list is loaded in order, filling frames 1, 2 and 3.
			if (mDraftTopicInfo.mTopUrlKey.contains(",")) {
				String[] topicUrlArray =  mDraftTopicInfo.mTopUrlKey.split(",");
				for (int i = 0; i < topicUrlArray.length; i++) {
					loadTopicImage(topicUrlArray[i]);
				}
			}else{
				loadTopicImage(mDraftTopicInfo.mTopUrlKey);
			}
		}
		if (!TextUtils.isEmpty(mDraftTopicInfo.mAnswerUrlKey)) {
			if (mDraftTopicInfo.mAnswerUrlKey.contains(",")) {
				String[] answerUrlArray = mDraftTopicInfo.mAnswerUrlKey.split(",");
				for (int i = 0; i < answerUrlArray.length; i++) {
					loadAnswerImage(answerUrlArray[i]);
				}
			}else {
				loadAnswerImage(mDraftTopicInfo.mAnswerUrlKey);
			}
		}
		// 显示标签
		showTopicTags();
		setImportanceRating(mDraftTopicInfo);
		restoreSummaryAndVoice();
	}

	/**
	 * Matches the fixed star labels exactly; any other value, including null, resets the bar to 0.
	 */
	private void setImportanceRating(CreateTopicInfo topicInfo) {
		if ("一颗星".equals(topicInfo.mImportance))
			mImportanceBar.setRating(1);
		else if ("二颗星".equals(topicInfo.mImportance))
			mImportanceBar.setRating(2);
		else if ("三颗星".equals(topicInfo.mImportance))
			mImportanceBar.setRating(3);
		else if ("四颗星".equals(topicInfo.mImportance))
			mImportanceBar.setRating(4);
		else if ("五颗星".equals(topicInfo.mImportance))
			mImportanceBar.setRating(5);
		else
			mImportanceBar.setRating(0);
	}

	/**
	 * The voice row is refreshed only when a voice file name is stored; refreshVoiceView still
	 * needs mVoiceMsgTime to show it.
	 */
	private void restoreSummaryAndVoice() {
		if (!TextUtils.isEmpty(mDraftTopicInfo.mSummarize))
			mSummaryInput.setText(mDraftTopicInfo.mSummarize);
		if (!TextUtils.isEmpty(mDraftTopicInfo.mVoiceMsgUrl)) {
			refreshVoiceView();
		}
	}

	/**
	 * Shows a new dialog only when none is held; dismissProgress clears the field so the next call
	 * can create another.
	 */
	public void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = DialogHelper.createLoadingDialog(this);
			mProgressDialog.show();
		}
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 从服务器加载图片文件
	 * 
	 * @param imageUrl
	 */
	private void loadTopicImage(String imageUrl) {
		// In the addCollection case a new key is made from pupilId plus a suffix, and a worker
		// thread downloads the image while the progress dialog is shown. The worker posts to
		// mHandler, which calls showTopicImage with that key.
		if (mIsAddCollection) {
			String key = mUserInfo.pupilId + CommonUtils.createKeySuffix();
			showProgress();
			Thread loadThread = new Thread(new LoadBitmapTask(imageUrl, key, MSG_LOAD_TOPIC_IMAGE));
			loadThread.start();
		} else {
			showTopicImage(imageUrl);
		}
	}

	/**
	 * Fills the first hidden frame and records the key in mTopicUrls; outside addCollection it is
	 * also recorded as a server key, so uploadTopicAssets will not upload it again. The image is
	 * loaded from the download URL plus the MD5 of the key.
	 */
	private void showTopicImage(String imageUrl) {
		mTopicImageCount++;
		String url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(imageUrl);
		if (mTopicImageFrame1.getVisibility() == View.GONE) {
			if (!mIsAddCollection) {
				mTopicImageKeys.set(0, imageUrl);
			}
			mTopicUrls.set(0, imageUrl);
			ImageLoader.getInstance().displayImage(url, mTopicImageView1, mImageDisplayOptions, null);
			mTopicImageFrame1.setVisibility(View.VISIBLE);
		} else if (mTopicImageFrame2.getVisibility() == View.GONE) {
			if (!mIsAddCollection) {
				mTopicImageKeys.set(1, imageUrl);
			}
			mTopicUrls.set(1, imageUrl);
			ImageLoader.getInstance().displayImage(url, mTopicImageView2, mImageDisplayOptions, null);
			mTopicImageFrame2.setVisibility(View.VISIBLE);
		} else if (mTopicImageFrame3.getVisibility() == View.GONE) {
			if (!mIsAddCollection) {
				mTopicImageKeys.set(2, imageUrl);
			}
			mTopicUrls.set(2, imageUrl);
			ImageLoader.getInstance().displayImage(url, mTopicImageView3, mImageDisplayOptions, null);
			mTopicImageFrame3.setVisibility(View.VISIBLE);
		}
		setCountVisibility(mTopicImageCount, mCamperTopicView);
	}

	/**
	 * Same flow as loadTopicImage for answer slots, with a different key suffix call.
	 */
	private void loadAnswerImage(String imageUrl) {
		if (mIsAddCollection) {
			String key = mUserInfo.pupilId + CommonUtils.createRandomKeySuffix(5000L);
			showProgress();
			Thread loadThread = new Thread(new LoadBitmapTask(imageUrl, key, MSG_LOAD_ANSWER_IMAGE));
			loadThread.start();
		} else {
			showAnswerImage(imageUrl);
		}
	}

	/**
	 * Answer counterpart of showTopicImage: fills the first hidden answer frame and records the
	 * key.
	 */
	private void showAnswerImage(final String key) {
		String url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(key);
		mAnswerImageCount++;
		if (mAnswerImageFrame1.getVisibility() == View.GONE) {
			ImageLoader.getInstance().displayImage(url, mAnswerImageView1, mImageDisplayOptions, null);
			if (!mIsAddCollection) {
				mAnswerImageKeys.set(0, key);
			}
			mAnswerUrls.set(0, key);
			mAnswerImageFrame1.setVisibility(View.VISIBLE);
		} else if (mAnswerImageFrame2.getVisibility() == View.GONE) {
			ImageLoader.getInstance().displayImage(url, mAnswerImageView2, mImageDisplayOptions, null);
			if (!mIsAddCollection) {
				mAnswerImageKeys.set(1, key);
			}
			mAnswerUrls.set(1, key);
			mAnswerImageFrame2.setVisibility(View.VISIBLE);
		} else if (mAnswerImageFrame3.getVisibility() == View.GONE) {
			ImageLoader.getInstance().displayImage(url, mAnswerImageView3, mImageDisplayOptions, null);
			if (!mIsAddCollection) {
				mAnswerImageKeys.set(2, key);
			}
			mAnswerUrls.set(2, key);
			mAnswerImageFrame3.setVisibility(View.VISIBLE);
		}
		setCountVisibility(mAnswerImageCount, mCamperAnswerView);
	}

	/**
	 * Builds the draft's tag row, including importance as a tag. With addCollection a fixed source
	 * label is appended after a comma unless the source already contains it, or set alone when the
	 * source is empty.
	 */
	private void showTopicTags() {
		ArrayList<String> tagArray = new ArrayList<String>();

		if (!TextUtils.isEmpty(mDraftTopicInfo.topicTag)) {
			addTagItems(tagArray, mDraftTopicInfo.topicTag);
		}
		if (!TextUtils.isEmpty(mDraftTopicInfo.mFaultAnilysis)) {
			addTagItems(tagArray, mDraftTopicInfo.mFaultAnilysis);
		}
		if (!TextUtils.isEmpty(mDraftTopicInfo.mImportance)) {
			addTagItems(tagArray, mDraftTopicInfo.mImportance);
		}
		if (!TextUtils.isEmpty(mDraftTopicInfo.topicSource)) {
			if (mIsAddCollection && !mDraftTopicInfo.topicSource.contains("题秒杀"))
				mDraftTopicInfo.topicSource += "," + "题秒杀";
			addTagItems(tagArray, mDraftTopicInfo.topicSource);
		} else {
			if (mIsAddCollection) {
				mDraftTopicInfo.topicSource = "题秒杀";
				addTagItems(tagArray, mDraftTopicInfo.topicSource);
			}
		}
		if (!TextUtils.isEmpty(mDraftTopicInfo.mTopicType)) {
			addTagItems(tagArray, mDraftTopicInfo.mTopicType);
		}

		// Views are appended without clearing the container first; this runs once, from loadDraft.
		if (tagArray.size() > 0) {
			for (int j = 0; j < tagArray.size(); j++) {
				TextView textView = new TextView(this);
				textView.setText(tagArray.get(j));
				textView.setTextColor(getResources().getColor(R.color.tag_text_color));
				textView.setPadding(CommonUtils.dip2px(5), CommonUtils.dip2px(5),
						CommonUtils.dip2px(5), CommonUtils.dip2px(5));
				textView.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
				textView.setTextSize(14.0f);
				mTagContainer.addView(textView);
			}
			mAllTagLayout.setVisibility(View.VISIBLE);
		} else {
			mAllTagLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A choice question shows the eight option boxes; any other category, including null, shows
	 * the typed-answer area.
	 */
	private void updateTopicCategoryView() {
		if ("singleOption".equals(mCurrentTopicInfo.mTopicCategory)) {
			mQuestionTypeView.setText("选择题");
			mSingleOptionLayout.setVisibility(View.VISIBLE);
			mOtherOptionLayout.setVisibility(View.GONE);
		} else {
			mQuestionTypeView.setText("其它题型");
			mSingleOptionLayout.setVisibility(View.GONE);
			mOtherOptionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 确保图片Url集合已经添加了三个元素,如果没有添加的话，就先添加三个位置
	 */
	private void ensureImageSlots(ArrayList<String> urls, ArrayList<String> urls2) {
		// Only empty lists are seeded, so lists restored from a bundle or already seeded keep
		// their contents; afterwards set(0..2) is valid.
		if (urls.size() <= 0) {
			urls.add(0, EMPTY_IMAGE_MARKER);
			urls.add(1, EMPTY_IMAGE_MARKER);
			urls.add(2, EMPTY_IMAGE_MARKER);
		}
		if (urls2.size() <= 0) {
			urls2.add(0, EMPTY_IMAGE_MARKER);
			urls2.add(1, EMPTY_IMAGE_MARKER);
			urls2.add(2, EMPTY_IMAGE_MARKER);
		}
	}

	/**
	 * 权限请求返回结果，执行每一个权限对应的操作
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Each request asks for one permission, so only the first result is read; an empty result
		// from a cancelled request is ignored.
		if (grantResults.length == 0)
			return;
		switch (requestCode) {
		case PERMISSION_REQUEST_READ_STORAGE:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				pickImageFromGallery();
			break;
		case PERMISSION_REQUEST_CAMERA:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				captureImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Routes results: camera and gallery results open ProMosaic, crop results run the mosaic
	 * handler for the current mode, and knowledge and tag results update the form. Any non-OK
	 * result just hides the photo menu.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			if (null != intent) {
				// Any OK result carrying extras is probed for a "result" list, whatever the
				// request code.
				mSelectedKnowledgeNames = (List<String>) intent.getSerializableExtra("result");
				if (null != mSelectedKnowledgeNames) {
					String nameStr = "";
					for (int i = 0; i < mSelectedKnowledgeNames.size(); i++) {
						if (i == 0)
							nameStr += mSelectedKnowledgeNames.get(i);
						else
							nameStr += "," + mSelectedKnowledgeNames.get(i);
					}
				}
			}
			// The camera wrote to temp<i>.jpg. ProMosaic gets that name, a cropped file name and
			// an action, and its result comes back with REQUEST_CROP_TOPIC_IMAGE.
			if (requestCode == REQUEST_CAPTURE_TOPIC_IMAGE) {
				File imageFile = new File(Event.PHOTO_TEMP_PATH,
						"temp" + mTopicImageIndex + ".jpg");
				if (imageFile.exists()) {
					// 打开裁剪Activity
					Intent cropIntent = new Intent(this, ProMosaic.class);
					cropIntent.putExtra("original_fileName", "temp" + mTopicImageIndex + ".jpg");
					cropIntent.putExtra("croped_filename", "temp_croped" + mTopicImageIndex + ".jpg");
					cropIntent.putExtra("action", "capture");
					startActivityForResult(cropIntent, REQUEST_CROP_TOPIC_IMAGE);
				}
			} else {
				// Answer camera: without the temp file the whole result is dropped.
				if (requestCode == 20) {
					File imageFile = new File(Event.PHOTO_TEMP_PATH, "answer_temp" + mAnswerImageIndex + ".jpg");
					if (!imageFile.exists()) {
						return;
					}
					// 打开裁剪Activity
					Intent cropIntent = new Intent(this, ProMosaic.class);
					cropIntent.putExtra("original_fileName", "answer_temp" + mAnswerImageIndex + ".jpg");
					cropIntent.putExtra("croped_filename", "answer_temp_croped" + mAnswerImageIndex + ".jpg");
					cropIntent.putExtra("action", "captureAnswer");
					startActivityForResult(cropIntent, REQUEST_CROP_ANSWER_IMAGE);
				}
				// Gallery picks hand the picked URI to ProMosaic, and the same file names are
				// passed as for capture.
				if (requestCode == 39) {
					if (intent != null) {
						// 得到图片的URI
						Uri uri = intent.getData();
						if (uri != null) {
							// 得到裁剪后的图片（缓存命名）
							Intent cropIntent = new Intent(this, ProMosaic.class);
							cropIntent.putExtra("original_fileName", "temp" + mTopicImageIndex + ".jpg");
							cropIntent.putExtra("croped_filename", "temp_croped" + mTopicImageIndex + ".jpg");
							cropIntent.putExtra("action", "pick");
							cropIntent.setData(uri);
							startActivityForResult(cropIntent, REQUEST_CROP_PICKED_TOPIC_IMAGE);
						}
					}
				} else if (requestCode == 50) {
					if (intent != null) {
						Uri uri = intent.getData();
						if (uri != null) {
							Intent cropIntent = new Intent(this, ProMosaic.class);
							cropIntent.putExtra("original_fileName", "answer_temp" + mAnswerImageIndex + ".jpg");
							cropIntent.putExtra("croped_filename", "answer_temp_croped" + mAnswerImageIndex + ".jpg");
							cropIntent.putExtra("action", "pickAnswer");
							cropIntent.setData(uri);
							startActivityForResult(cropIntent, REQUEST_CROP_PICKED_ANSWER_IMAGE);
						}
					}
				} else if (requestCode == REQUEST_CROP_ANSWER_IMAGE || requestCode == REQUEST_CROP_TOPIC_IMAGE) {
					hideMenu();
					if (mTopicOrAnswerMode == 1) {
						onTopicMosaicDone();
					} else {
						onAnswerMosaicDone();
					}
				} else if (requestCode == REQUEST_CROP_PICKED_ANSWER_IMAGE || requestCode == REQUEST_CROP_PICKED_TOPIC_IMAGE) {
					hideMenu();
					if (mTopicOrAnswerMode == 1) {
						onTopicMosaicDone();
					} else {
						onAnswerMosaicDone();
					}
				} else if (requestCode == 22) {
					List<String> knowledgeGroup = intent.getStringArrayListExtra("result");
					// 用`,`拼接成字符串保存
					String nameStr = "";
					if (knowledgeGroup != null && knowledgeGroup.size() > 0) {
						for (int i = 0; i < knowledgeGroup.size(); i++) {
							if (i == knowledgeGroup.size() - 1) {
								nameStr = nameStr + knowledgeGroup.get(i);
							} else {
								nameStr = nameStr + knowledgeGroup.get(i) + ",";
							}
						}
						mCurrentTopicInfo.mKnowledgePoint = nameStr;
					}
					populateKnowledgeTags(mKnowledgeGroup, knowledgeGroup);
				}
				// Tag results carry all four tag fields; applyTagResult replaces the stored values
				// and redraws the row.
				if (requestCode == REQUEST_SELECT_TAG) {
					// 选择标签后，需要显示给用户看
					applyTagResult(intent);
				}
			}
		} else
			hideMenu();
	}

	/**
	 * 保存裁剪后的题目图片
	 */
	public boolean saveCroppedBitmap(Bitmap bitmap) {
		// Writes the bitmap as JPEG at quality 100 to temp_croped<i>.jpg for the current question
		// index; an IOException returns false.
		boolean saved;
		try {
			FileOutputStream stream = new FileOutputStream(Event.PHOTO_TEMP_PATH + "temp_croped" + mTopicImageIndex + ".jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	/**
	 * 更新知识点
	 * 
	 * @param group
	 * @param datas
	 */
	private void populateKnowledgeTags(AutoLineRadioGroup group,
			List<String> datas) {
		// Replaces the group's children with one non-clickable CheckBox per name, with ids 0 to
		// n-1. The divider is shown only when there is at least one name; a null group or list
		// changes nothing.
		if (group != null && datas != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(CommonUtils.dip2px(5), CommonUtils.dip2px(5),
					CommonUtils.dip2px(5), CommonUtils.dip2px(5));
			group.removeAllViews();
			int size = datas.size();
			if (size > 0) {
				mKnowledgeDivider.setVisibility(View.VISIBLE);
			} else {
				mKnowledgeDivider.setVisibility(View.GONE);
			}
			for (int i = 0; i < size; i++) {
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setId(i);
				checkBox.setPadding(CommonUtils.dip2px(8), CommonUtils.dip2px(5),
						CommonUtils.dip2px(8), CommonUtils.dip2px(5));
				checkBox.setLayoutParams(params);
				checkBox.setTextColor(Color.parseColor("#6d6d6d"));
				checkBox.setBackgroundResource(R.drawable.bg_topic_alltag_selector);
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setClickable(false);
				checkBox.setText(datas.get(i));
				checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				checkBox.setButtonDrawable(new ColorDrawable(0));
				group.addView(checkBox);
			}
		}
	}

	/**
	 * 解析返回的string类型的标签内容
	 * 
	 * @param intent
	 */
	private void applyTagResult(Intent intent) {
		// Every field is overwritten, even with null when the extra is missing. With addCollection
		// the fixed source label is appended to the stored source, while the tag row shows the
		// source as returned.
		ArrayList<String> tagArray = new ArrayList<String>();
		// 每次重新赋值的时候，都需要重置
		if (mTagContainer.getChildCount() > 0) {
			mTagContainer.removeAllViews();
		}
		String customTag = intent.getStringExtra("custom_tag");
		mCurrentTopicInfo.topicTag = customTag;
		addTagItems(tagArray, customTag);
		// 错题分析
		String errorAnalysis = intent.getStringExtra("errorAnalyse");
		mCurrentTopicInfo.mFaultAnilysis = errorAnalysis;
		addTagItems(tagArray, errorAnalysis);
		// 题目来源
		String topicSource = intent.getStringExtra("topicSource");
		mCurrentTopicInfo.topicSource = topicSource;
		if (mIsAddCollection) {
			if (!TextUtils.isEmpty(mCurrentTopicInfo.topicSource))
				mCurrentTopicInfo.topicSource += "," + "题秒杀";
			else
				mCurrentTopicInfo.topicSource = "题秒杀";
		}
		addTagItems(tagArray, topicSource);
		// 题目类型
		String topicType = intent.getStringExtra("topicType");
		mCurrentTopicInfo.mTopicType = topicType;
		addTagItems(tagArray, topicType);
		showTagViews(tagArray);
	}

	/**
	 * An empty list hides the whole tag area and leaves the old children in place; otherwise the
	 * children are replaced.
	 */
	private void showTagViews(ArrayList<String> tagArray) {
		RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParms.setMargins(CommonUtils.dip2px(8), CommonUtils.dip2px(5),
				CommonUtils.dip2px(8), CommonUtils.dip2px(5));
		if (tagArray.size() > 0) {
			if (mTagContainer.getChildCount() > 0) {
				mTagContainer.removeAllViews();
			}
			for (int i = 0; i < tagArray.size(); i++) {
				TextView textView = new TextView(this);
				textView.setText(tagArray.get(i));
				textView.setPadding(CommonUtils.dip2px(8), CommonUtils.dip2px(5), CommonUtils.dip2px(8), CommonUtils.dip2px(5));
				textView.setLayoutParams(layoutParms);
				textView.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
				textView.setTextSize(12);
				textView.setTextColor(getResources().getColor(R.color.tag_text_color));
				mTagContainer.addView(textView);
			}
			mAllTagLayout.setVisibility(View.VISIBLE);
		} else {
			mAllTagLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits on commas: "a,b" adds two tags, and "a,,b" adds "a", "" and "b", since String.split
	 * keeps inner empty parts and drops only trailing ones. Null or empty input adds nothing.
	 */
	private void addTagItems(ArrayList<String> tagArray, String tagString) {
		if (!TextUtils.isEmpty(tagString)) {
			if (tagString.contains(",")) {
				String[] tagItems = tagString.split(",");
				for (int i = 0; i < tagItems.length; i++) {
					tagArray.add(tagItems[i]);
				}
			} else {
				tagArray.add(tagString);
			}
		}
	}

	/**
	 * Used after rotation; it fills the first hidden frame but leaves mTopicImageCount and
	 * mTopicUrls alone, since both were restored from the bundle.
	 */
	public void displayTopicImage(String imageUrl) {
		String url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(imageUrl);
		if (mTopicImageFrame1.getVisibility() == View.GONE) {
			mTopicImageFrame1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mTopicImageView1, mImageDisplayOptions, null);
		} else if (mTopicImageFrame2.getVisibility() == View.GONE) {
			mTopicImageFrame2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mTopicImageView2, mImageDisplayOptions, null);
		} else if (mTopicImageFrame3.getVisibility() == View.GONE) {
			mTopicImageFrame3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mTopicImageView3, mImageDisplayOptions, null);
		}
		setCountVisibility(mTopicImageCount, mCamperTopicView);
	}

	/**
	 * Same as displayTopicImage for answers; it also points mFileHelper at the cache directory.
	 */
	public void displayAnswerImage(String imageUrl) {
		mFileHelper.setCacheDir(Event.FILE_CACHE_PATH);
		String url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(imageUrl);
		if (mAnswerImageFrame1.getVisibility() == View.GONE) {
			mAnswerImageFrame1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mAnswerImageView1, mImageDisplayOptions, null);
		} else if (mAnswerImageFrame2.getVisibility() == View.GONE) {
			mAnswerImageFrame2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mAnswerImageView2, mImageDisplayOptions, null);
		} else if (mAnswerImageFrame3.getVisibility() == View.GONE) {
			mAnswerImageFrame3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mAnswerImageView3, mImageDisplayOptions, null);
		}
		setCountVisibility(mAnswerImageCount, mCamperAnswerView);
	}

	/**
	 * Decodes the "_mosaic" file made from the cropped file, caches it under a new pupilId-based
	 * key and shows it in the first hidden frame. Only the first slot may start the OCR flow, and
	 * only when online and the session flag is set. The index then moves on, so the next capture
	 * uses new file names.
	 */
	public void onTopicMosaicDone() {
		File croppedFile = new File(Event.PHOTO_TEMP_PATH,
				"temp_croped" + mTopicImageIndex + "_mosaic" + ".jpg");
		Uri imageUri = Uri.fromFile(croppedFile);
		mMosaicBitmap = decodeBitmap(imageUri);
		ClientApplication.getInstance().useCacheDir(Event.FILE_CACHE_PATH);
		String key = mUserInfo.pupilId + CommonUtils.createKeySuffix();
		mFileHelper.setCacheDir(Event.FILE_CACHE_PATH);
		mFileHelper.cacheBitmap(key, mMosaicBitmap);
		String url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(key);
		mTopicImageCount++;
		if (mTopicImageFrame1.getVisibility() == View.GONE) {
			mTopicUrls.set(0, key);
			mTopicImageFrame1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mTopicImageView1, mImageDisplayOptions, null);
			Log.d("info", "gif_tips = " + userSession.isKeyShowCreateFirstImageGifTip());
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (userSession.isKeyShowCreateFirstImageGifTip()) {
					Intent intent = new Intent(this, DealingFirstImageActivity.class);
					startActivity(intent);
					// The OCR upload runs on its own thread; DealFirstImageThread later restarts
					// DealingFirstImageActivity with the result code.
					new DealFirstImageThread(croppedFile).start();
				}
			}
		} else if (mTopicImageFrame2.getVisibility() == View.GONE) {
			mTopicUrls.set(1, key);
			mTopicImageFrame2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mTopicImageView2, mImageDisplayOptions, null);
		} else if (mTopicImageFrame3.getVisibility() == View.GONE) {
			mTopicUrls.set(2, key);
			mTopicImageFrame3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mTopicImageView3, mImageDisplayOptions, null);
		}
		setCountVisibility(mTopicImageCount, mCamperTopicView);
		mTopicImageIndex++;
	}

	/**
	 * Hides the add button only when the count is exactly 3; any other value, including a negative
	 * one, shows it.
	 */
	private void setCountVisibility(int goneCount, TextView view) {
		if (goneCount == 3) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Answer counterpart of onTopicMosaicDone, without the OCR step.
	 */
	public void onAnswerMosaicDone() {
		File croppedFile = new File(Event.PHOTO_TEMP_PATH,
				"answer_temp_croped" + mAnswerImageIndex + "_mosaic" + ".jpg");
		Uri imageUri = Uri.fromFile(croppedFile);
		Bitmap bitmap = decodeBitmap(imageUri);
		String key = mUserInfo.pupilId + CommonUtils.createKeySuffix();
		ClientApplication.getInstance().useCacheDir(Event.FILE_CACHE_PATH);
		mFileHelper.setCacheDir(Event.FILE_CACHE_PATH);
		mFileHelper.cacheBitmap(key, bitmap);
		mAnswerImageCount++;
		String url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(key);
		if (mAnswerImageFrame1.getVisibility() == View.GONE) {
			mAnswerUrls.set(0, key);
			mAnswerImageFrame1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mAnswerImageView1, mImageDisplayOptions, null);
		} else if (mAnswerImageFrame2.getVisibility() == View.GONE) {
			mAnswerUrls.set(1, key);
			mAnswerImageFrame2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mAnswerImageView2, mImageDisplayOptions, null);
		} else if (mAnswerImageFrame3.getVisibility() == View.GONE) {
			mAnswerUrls.set(2, key);
			mAnswerImageFrame3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, mAnswerImageView3, mImageDisplayOptions, null);
		}
		setCountVisibility(mAnswerImageCount, mCamperAnswerView);
		mAnswerImageIndex++;
	}

	/**
	 * The argument is returned unchanged only when there is no user; otherwise the user's grade is
	 * mapped to a school-level label, and an unmatched grade comes back as it is.
	 */
	private String resolveGradeLabel(String grade) {
		if (mUserInfo != null) {
			grade = mUserInfo.grade;
		}
		if (!TextUtils.isEmpty(grade)) {
			// 显示点年级字样
			if (CommonUtils.isSeniorHighGrade(this, grade)) {
				grade = getResources().getString(R.string.str_senior_high_school);
			} else if (CommonUtils.isJuniorHighGrade(this, grade)) {
				grade = getResources().getString(R.string.str_junior_high_school);
			} else if (CommonUtils.isPrimaryGrade(this, grade)) {
				grade = getResources().getString(R.string.str_primary_high_school);
			}
		}
		return grade;
	}

	/**
	 * Fades the menu out when shown, or in when hidden. Unlike toggleAnswerMenu it leaves
	 * mShotVideoView's visibility as it is.
	 */
	public void toggleMenu() {
		if (mMenuRoot.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			mMenuLayout.startAnimation(animation);
			mMenuRoot.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.GONE);
		} else {
			mMenuRoot.setVisibility(View.VISIBLE);
			mMenuLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_in);
			mMenuLayout.startAnimation(animation);
		}
	}

	/**
	 * Opening the answer menu also hides the video option.
	 */
	public void toggleAnswerMenu() {
		if (mMenuRoot.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			mMenuLayout.startAnimation(animation);
			mMenuRoot.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.GONE);
		} else {
			mMenuRoot.setVisibility(View.VISIBLE);
			mShotVideoView.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_in);
			mMenuLayout.startAnimation(animation);
		}
	}

	/**
	 * Used by back, cancel, backdrop taps and every crop result; it does nothing when the menu is
	 * already hidden.
	 */
	public void hideMenu() {
		if (mMenuRoot.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			mMenuLayout.startAnimation(animation);
			mMenuRoot.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The voice row appears only when a duration string is set; the time shows with a trailing
	 * quote mark, e.g. 4 becomes 4". Without a duration the row is hidden and the record button
	 * label reset.
	 */
	public void refreshVoiceView() {
		if (!TextUtils.isEmpty(mCurrentTopicInfo.mVoiceMsgTime)) {
			mVoiceContainer.setVisibility(View.VISIBLE);
			mVoiceContentView.setVisibility(View.VISIBLE);
			int width = (Integer.parseInt(mCurrentTopicInfo.mVoiceMsgTime)) * 0 / 60;
			mVoiceContentView.setWidth(width);
			mVoiceContentView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.yuyin3, 0, 0, 0);
			mVoiceTimeView.setText(mCurrentTopicInfo.mVoiceMsgTime + "\"");
		} else {
			mVoiceContainer.setVisibility(View.GONE);
			mRecordButton.setText(R.string.press_to_record);
		}
	}

	/**
	 * isShown is true only when the button and all its ancestors are visible; it toggles between
	 * the record button and the summary field and swaps the icon.
	 */
	public void toggleRecordSummary() {
		if (mRecordButton.isShown()) {
			mRecordSwitchIcon.setBackgroundResource(R.drawable.topic_record);
			mRecordButton.setVisibility(View.GONE);
			mSummaryInput.setVisibility(View.VISIBLE);
		} else {
			mRecordSwitchIcon.setBackgroundResource(R.drawable.topic_summary);
			mSummaryInput.setVisibility(View.GONE);
			mRecordButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the loading hint first. After 300 ms the recording hint replaces it, but only if the
	 * previous attempt was not too short and recording has started.
	 */
	public void showVoicePopup(final boolean voiceTooShort) {
		Log.d("info", "--------------showChatPopUp()");
		mVoicePopup.setVisibility(View.VISIBLE);
		mVoiceLoadingHint.setVisibility(View.VISIBLE);
		mVoiceRecordingHint.setVisibility(View.GONE);
		mVoiceTooShortHint.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!voiceTooShort && mRecordState != 1) {
					Log.d("info", "--------------showChatPopUp()==01");
					mVoiceLoadingHint.setVisibility(View.GONE);
					mVoiceRecordingHint.setVisibility(View.VISIBLE);
				}
				mVoiceLoadingHint.setVisibility(View.GONE);
			}
		}, 300);
		mRecordButtonIcon.setVisibility(View.VISIBLE);
		mDeleteRecordLayout.setVisibility(View.GONE);
	}

	// 语音播放动画
	private Runnable mVoiceAnimRunnable = new Runnable() {

		// Advances one frame and posts itself again every 300 ms until the completion listener or
		// a tap removes it.
		@Override
		public void run() {
			updateVoiceAnim(mVoiceAnimIndex);
			handler.postDelayed(mVoiceAnimRunnable, 300);
		}
	};
	/**
	 * Frame counter cycled 0, 1, 2 by updateVoiceAnim.
	 */
	int mVoiceAnimIndex = 0;

	// 播放语音
	private void playVoice(String localVoicePath) {
		// The player is reset before it is given the new path; prepare() runs synchronously before
		// start(), and any exception is printed with playback skipped.
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(localVoicePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					handler.post(mVoiceAnimRunnable);
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mVoiceAnimIndex = 0;
					mVoiceContentView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.yuyin3, 0, 0, 0);
					handler.removeCallbacks(mVoiceAnimRunnable);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onDestroy; once released, the player cannot be used again.
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
	}

	/**
	 * 更新语音播放动画
	 * 
	 * @param index
	 */
	private void updateVoiceAnim(int index) {
		// Frames 0 and 1 advance the counter, and frame 2 wraps it to 0, giving a three-icon
		// cycle.
		switch (index) {
		case 0:
			mVoiceAnimIndex++;
			mVoiceContentView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.yuyin1, 0, 0, 0);
			break;

		case 1:
			mVoiceAnimIndex++;
			mVoiceContentView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.yuyin2, 0, 0, 0);
			break;

		case 2:
			mVoiceAnimIndex = 0;
			mVoiceContentView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.yuyin3, 0, 0, 0);
			break;

		default:
			break;
		}
	}

	// 录音按钮触摸事件
	private View.OnTouchListener mRecordTouchListener = new View.OnTouchListener() {

		// On every event it first checks external storage and, on Android M and later, the audio
		// permission, returning false if either is missing. Press in state 1 starts recording;
		// release in state 2 stops it and keeps the duration when it is at least 1 s; cancel
		// measures the duration the same way.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("jiangbiao", "-----------action:" + event.getAction()
					+ "-----ACTION_DOWN:" + MotionEvent.ACTION_DOWN
					+ "--ACTION_UP:" + MotionEvent.ACTION_UP + "---flagRecord:"
					+ mRecordState);
			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();
				return false;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission = ContextCompat.checkSelfPermission(CreateNewTopicActivity.this,
						Manifest.permission.RECORD_AUDIO);
				// The audio permission is requested with request code 0, which
				// onRequestPermissionsResult does not handle, so the user must press again after
				// granting.
				if (permission != PackageManager.PERMISSION_GRANTED) {
					requestPermissionWithRationale(Manifest.permission.RECORD_AUDIO,
							getString(R.string.mis_permission_rationale), 0);
					return false;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& mRecordState == 1) {
				v.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				((TextView) v).setText(R.string.release_to_end);
				showVoicePopup(mVoiceTooShort);
				mRecordStartTime = System.currentTimeMillis();
				// The file name is pupilId + start millis + ".amr". A previous voice file is
				// deleted through mFileHelper in whatever directory it currently points to.
				mVoiceFileName = mUserInfo.pupilId + mRecordStartTime + ".amr";
				if (!TextUtils.isEmpty(mCurrentTopicInfo.mVoiceMsgUrl))
					mFileHelper.deleteFile(mCurrentTopicInfo.mVoiceMsgUrl);
				mCurrentTopicInfo.mVoiceMsgUrl = mVoiceFileName;
				try {
					mVoiceRecorder.startRecord(mVoiceFileName);
					mRecordState = 2;
				} catch (RuntimeException e) {
					e.printStackTrace();
					Toast.makeText(CreateNewTopicActivity.this, "录音失败，请确认是否开启了录音权限.",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CreateNewTopicActivity.this, "录音失败，请确认是否开启了录音权限.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& mRecordState == 2) {
				// Release ends recording and returns to state 1 before the duration check, so the
				// next press can start again.
				v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				setRecordingHintVisible(false);
				mVoiceRecorder.stopRecord();
				mRecordEndTime = System.currentTimeMillis();
				mRecordState = 1;
				int time = (int) ((mRecordEndTime - mRecordStartTime) / 1000);
				if (time < 1) {// 录音时间过短
					mVoiceTooShort = true;
					showVoiceTooShort();
					mRecordButton.setText(R.string.press_to_record);
				} else {
					mRecordButton.setText(R.string.press_to_record);
					mCurrentTopicInfo.mVoiceMsgTime = "" + time;
					Log.d("jiangbiao", "--------------mCurrentTopicInfo.mVoiceMsgTime:" + mCurrentTopicInfo.mVoiceMsgTime);
					refreshVoiceView();
					mVoiceTooShort = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				setRecordingHintVisible(false);
				mRecordEndTime = System.currentTimeMillis();
				int time = (int) ((mRecordEndTime - mRecordStartTime) / 1000);
				Log.d("info", "-----------time = " + time);
				if (time < 1) {// 录音时间过短
					Log.d("info", "-----------time < 1");
					mVoiceTooShort = true;
					showVoiceTooShort();
				} else {
					Log.d("info", "-----------time > 1");
					mRecordButton.setText(R.string.press_to_record);
					mCurrentTopicInfo.mVoiceMsgTime = "" + time;
					refreshVoiceView();
					mVoiceTooShort = false;
					mRecordState = 1;
					mVoiceRecorder.stopRecord();
				}
			}
			// Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this view.
			return true;
		}
	};

	/**
	 * Shows the too-short hint for 500 ms, then hides the whole popup.
	 */
	public void showVoiceTooShort() {
		mVoiceLoadingHint.setVisibility(View.GONE);
		mVoiceRecordingHint.setVisibility(View.GONE);
		mVoiceTooShortHint.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mVoiceTooShortHint.setVisibility(View.GONE);
				if (mVoiceLoadingHint.isShown()) {
					mVoiceLoadingHint.setVisibility(View.GONE);
				}
				mVoicePopup.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * Runs on the main thread; worker threads and onTaskResult post here so view changes and
	 * dialogs happen on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Download finished: the new cache key fills the next question or answer slot.
			case MSG_LOAD_TOPIC_IMAGE:
				dismissDialog();
				String key = (String) msg.obj;
				showTopicImage(key);
				break;
			case MSG_LOAD_ANSWER_IMAGE:
				dismissDialog();
				key = (String) msg.obj;
				showAnswerImage(key);
				break;
			case 151:
				Toast.makeText(CreateNewTopicActivity.this, "知识点为空",
						Toast.LENGTH_SHORT).show();
				break;
			// All four upload outcome ids dismiss the progress dialog and move on through
			// onUploadFinished.
			case 157:
			case 158:
				dismissDialog();
				onUploadFinished();
				break;
			case 159:
			case 160:
				dismissDialog();
				onUploadFinished();
				break;
			// Dismisses the progress dialog and lets AccountManager show its forced logout dialog.
			case 185:
				dismissDialog();
				AccountManager account = AccountManager.getInstance();
				account.showForceLogoutDialog(mContext);
				break;
			default:
				break;
			}
		}

		// Clears the field so showProgress can create a new dialog next time.
		private void dismissDialog() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	};

	/**
	 * Recorder callback; it stops and measures the recording the same way as a finger release.
	 */
	@Override
	public void onRecordStop() {
		mRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
		setRecordingHintVisible(false);
		mVoiceRecorder.stopRecord();
		mRecordState = 1;
		mRecordEndTime = System.currentTimeMillis();
		int time = (int) ((mRecordEndTime - mRecordStartTime) / 1000);
		if (time < 1) {// 录音时间过短
			mVoiceTooShort = true;
			showVoiceTooShort();
		} else {
			mRecordButton.setText(R.string.press_to_record);
			mCurrentTopicInfo.mVoiceMsgTime = "" + time;
			refreshVoiceView();
			mVoiceTooShort = false;
		}
	}

	/**
	 * 设置录音按钮的提示信息
	 * 
	 * @param enable
	 */
	public void setRecordingHintVisible(boolean enable) {
		// Only the recording hint is toggled; the popup itself stays as it is.
		Log.d("info", "-----------enable = " + enable);
		mVoiceRecordingHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 解码图片文件
	 * 
	 * @param fileUri
	 * @return
	 */
	private Bitmap decodeBitmap(Uri fileUri) {
		// Decodes the whole file at full size; a missing file or OutOfMemoryError returns null,
		// which is then cached as given.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(fileUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 单独处理存入草稿箱的操作：整理答案和图片地址后保存到本地，有wifi时同时上传。
	 */
	private void saveDraft(CreateTopicInfo mCurrentTopicInfo) {
		// The parameter shadows the field, and every shown call passes mCurrentTopicInfo itself.
		// The answer and image keys are gathered as in saveCurrentTopic, and the record is stored
		// as a draft with isDraft 1. It is uploaded only on wifi, and the activity finishes a
		// second later.
		String textAnswer = "";
		// 先查询用户选择的类别
		if (mCurrentTopicInfo.mTopicCategory != null) {
			if ("singleOption".equals(mCurrentTopicInfo.mTopicCategory)) {
				if (mSelectedOptions != null && mSelectedOptions.size() > 0) {
					for (int i = 0; i < mSelectedOptions.size(); i++) {
						textAnswer = textAnswer + mSelectedOptions.get(i);
					}
				}
			} else {
				textAnswer = mAnswerInput.getText().toString();
			}
		}
		mCurrentTopicInfo.mTextAnswer = textAnswer;
		// 保存输入的summary
		if (!TextUtils.isEmpty(mSummaryInput.getText().toString()))
			mCurrentTopicInfo.mSummarize = mSummaryInput.getText().toString();
		// 然后检查是否有拍摄题干
		if (mTopicImageCount > 0) {

			ArrayList<String> nonEmptyUrls = new ArrayList<String>();
			for (int i = 0; i < mTopicUrls.size(); i++) {
				String topicUrl = mTopicUrls.get(i);
				if (!EMPTY_IMAGE_MARKER.equals(topicUrl)) {
					nonEmptyUrls.add(topicUrl);
				}
			}

			// 然后把数组转换成字符串
			String imageUrls = "";
			for (int i = 0; i < nonEmptyUrls.size(); i++) {
				if (i == nonEmptyUrls.size() - 1) {
					imageUrls = imageUrls + nonEmptyUrls.get(i);
				} else {
					imageUrls = imageUrls + nonEmptyUrls.get(i) + ",";
				}
			}
			mCurrentTopicInfo.mTopUrlKey = imageUrls;

			if (mAnswerImageCount >= 0) {
				ArrayList<String> nonAnswerUrls = new ArrayList<String>();
				for (int i = 0; i < mAnswerUrls.size(); i++) {
					String topicUrl = mAnswerUrls.get(i);
					if (!EMPTY_IMAGE_MARKER.equals(topicUrl)) {
						nonAnswerUrls.add(topicUrl);
					}
				}
				String answerImageUrls = "";
				for (int i = 0; i < nonAnswerUrls.size(); i++) {
					if (i == nonAnswerUrls.size() - 1) {
						answerImageUrls = answerImageUrls + nonAnswerUrls.get(i);
					} else {
						answerImageUrls = answerImageUrls + nonAnswerUrls.get(i) + ",";
					}
				}
				mCurrentTopicInfo.mAnswerUrlKey = answerImageUrls;
			}

			// Files must be in the save directory before upload threads or later sessions read
			// them.
			BitmapCache.copyDirectory(Event.FILE_CACHE_PATH, Event.FILE_SAVE_PATH);

			// Creation and modification times are the same instant.
			mCurrentTopicInfo.isDraft = 1;
			mCurrentTopicInfo.mCreateTime = System.currentTimeMillis();
			mCurrentTopicInfo.mLastModify = mCurrentTopicInfo.mCreateTime;
			// userType 1 gives mIsParentTopic 0; any other type gives 1.
			if (mUserInfo.userType == 1)// 当前是个学生
				mCurrentTopicInfo.mIsParentTopic = 0;
			else
				mCurrentTopicInfo.mIsParentTopic = 1;
			mCurrentTopicInfo.pupilId = mUserInfo.pupilId;
			boolean isTopicSaved;
			// A draft is looked up by the key string it was stored under, a new record by its
			// fresh mTopUrlKey.
			if (mIsFromDraft)
				isTopicSaved = mTopicStore.containsTopic(this, mOriginalTopicUrl);
			else
				isTopicSaved = mTopicStore.containsTopic(this, mCurrentTopicInfo.mTopUrlKey);
			// Operation 2 is used only for a draft already stored locally, operation 1 otherwise;
			// images and voice upload on separate threads.
			if (NetworkUtils.isWifiConnected(CreateNewTopicActivity.this)) {
				TopicUploadRequest uploadRequest = new TopicUploadRequest(
						CreateNewTopicActivity.this, mCurrentTopicInfo,
						mUserInfo);
				if (isTopicSaved && mIsFromDraft)
					uploadRequest.setOperation(2);
				else
					uploadRequest.setOperation(1);
				sendRequest(uploadRequest, CreateNewTopicActivity.this);
				uploadTopicAssets(mCurrentTopicInfo);
			} else {
				// 不上传时只标记是否需要上传，从草稿来且无需上传的保持不变
				if (mIsFromDraft
						&& ("false".equals(mCurrentTopicInfo.mNeedUpload) || TextUtils
								.isEmpty(mCurrentTopicInfo.mNeedUpload))) {
					// Off wifi, a draft whose flag is "false" or empty keeps "false", and every
					// other case gets "true"; e.g. a new record always gets "true".
					mCurrentTopicInfo.mNeedUpload = "false";
				} else {
					mCurrentTopicInfo.mNeedUpload = "true";
				}
			}
			// Drafts update their existing row by the original key; new records are inserted.
			if (mIsFromDraft)
				mTopicStore.updateTopicByUrl(CreateNewTopicActivity.this, mCurrentTopicInfo, mOriginalTopicUrl, false);
			else
				mTopicStore.saveTopic(CreateNewTopicActivity.this, mCurrentTopicInfo, false);
			// RESULT_OK is set first, then finish is posted 1000 ms later on a new main-thread
			// Handler.
			setResult(RESULT_OK);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CreateNewTopicActivity.this.finish();
				}
			}, 1000);
		}
	}

	/**
	 * Receives results of every request sent with this callback. Knowledge results rebuild or
	 * clear the tree, and upload results update the stored record and are forwarded to mHandler
	 * for UI work.
	 */
	@Override
	public void onTaskResult(int id, BaseRequest request) {
		switch (id) {
		// The loaded items and tree are cleared so the next tap on the knowledge row retries, and
		// the toast goes through mHandler.
		case 151:
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if (mKnowledgeItems != null) {
				mKnowledgeItems.clear();
			}
			if (mKnowledgeTree != null) {
				mKnowledgeTree.clear();
			}
			mHandler.sendEmptyMessage(151);
			break;

		// Builds the tree from the request's sorted items, as mSubjectCallback does for local
		// data.
		case 152:
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if (request instanceof KnowledgePointsRequest) {
				mKnowledgeItems = ((KnowledgePointsRequest) request).getSortItems();
				mSelectedKnowledgeCount = mKnowledgeItems.size();
				mSearchResponse = new SearchResponseData();
				if (null != mKnowledgeItems) {
					List<IData> datas = new ArrayList<IData>();
					datas.addAll(mKnowledgeItems);
					mSearchResponse.setList(datas);
				}
				// 知识点树
				mKnowledgeTree = new ArrayList<TreeNode>();
				if (null != mSearchResponse) {
					List<IData> datas = mSearchResponse.getList();
					// 所有的数据项
					List<ItemDefineSortData> sortDatas = new ArrayList<ItemDefineSortData>();
					for (IData data : datas) {
						sortDatas.add((ItemDefineSortData) data);
					}
					if (sortDatas.size() > 0) {
						// 从顶级父亲遍历该课程下的所有知识点
						for (ItemDefineSortData data : sortDatas) {
							// Roots have pid "0"; addChildNodes attaches the rest.
							if (data.getPid().equals("0")) {
								TreeNode node = new TreeNode(data.getName(),
										data.getId());
								addChildNodes(sortDatas, node, data.getId());
								mKnowledgeTree.add(node);
							}
						}
					}

				}
			}

			break;
		// Stores the server's id on the record, clears the upload flag and saves it again, then
		// lets mHandler finish the flow; the analytics event is logged even if the request is not
		// a TopicUploadRequest.
		case 157:
			if (request instanceof TopicUploadRequest) {
				int topicId = ((TopicUploadRequest) request).getResultId();
				mCurrentTopicInfo.mNeedUpload = "false";
				((CreateTopicInfo) mCurrentTopicInfo).id = topicId;
				mTopicStore.saveTopic(this, mCurrentTopicInfo, true);
				mHandler.sendEmptyMessage(157);
			}
			AnalyticsEvents.onEvent(this, "menu_upload_topic_success");
			break;
		// Marks the record for a later upload and saves it, then continues the same way as the
		// other outcome.
		case 158:
			AnalyticsEvents.onEvent(this, "menu_upload_topic_failed");
			mCurrentTopicInfo.mNeedUpload = "true";
			mTopicStore.saveTopic(this, mCurrentTopicInfo, false);
			mHandler.sendEmptyMessage(158);
			break;
		case 159:
			mHandler.sendEmptyMessage(159);
			break;
		case 160:
			mHandler.sendEmptyMessage(160);
			break;
		case 185:
			mHandler.sendEmptyMessage(185);
			break;
		default:
			break;
		}
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		// Yes sets mShouldSync, and the dismiss listener then submits with upload. No clears it
		// and submits at once without upload; its dismiss then just cancels the dialog, so the
		// record is not submitted twice.
		case DIALOG_SYNC_CONFIRM:
			final ThemeDialog confrimDialog = CommonUtils.createDialog(this,
					"同步提示", "是否同步错题到云端", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mShouldSync = true;
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mShouldSync = false;
							submitTopic();
						}
					});
			dialog = confrimDialog;
			confrimDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mShouldSync) {
								submitTopic();
							} else {
								confrimDialog.cancel();
							}
						}
					});
			break;
		// Keeping the draft saves and finishes after one second; discarding finishes at once.
		case DIALOG_DISCARD_DRAFT:
			dialog = new ThemeDialog.ThemeDialogBuilder(this).setMessage("温馨提示")
					.setTitle("确定放弃保存错题数据，是否真的要放弃?").setPositiveButton("放弃", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).setNegativeButtonText("存草稿箱", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveDraft(mCurrentTopicInfo);
							dialog.dismiss();
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * 提交错题：保存到本地，选择同步时上传到云端
	 */
	private void submitTopic() {
		// Marks the record final, stamps the times and owner, and either uploads it or flags it
		// for later. It then inserts, updates or replaces the local row. Only a new record without
		// sync finishes here; every other path waits for onUploadFinished through mHandler.
		mCurrentTopicInfo.isDraft = 0;
		if (mUserInfo.userType == 1)// 当前是个学生
			mCurrentTopicInfo.mIsParentTopic = 0;
		else
			mCurrentTopicInfo.mIsParentTopic = 1;
		mCurrentTopicInfo.mCreateTime = System.currentTimeMillis();
		mCurrentTopicInfo.mLastModify = mCurrentTopicInfo.mCreateTime;
		mCurrentTopicInfo.pupilId = mUserInfo.pupilId;
		boolean isTopicSaved;
		if (mIsFromDraft)
			isTopicSaved = mTopicStore.containsTopic(this, mOriginalTopicUrl);
		else
			isTopicSaved = mTopicStore.containsTopic(this, mCurrentTopicInfo.mTopUrlKey);
		// The progress dialog stays until mHandler gets an upload outcome id.
		if (mShouldSync) {    // 选择同步
			mProgressDialog = DialogHelper.createLoadingDialog(this);
			mProgressDialog.show();
			TopicUploadRequest uploadRequest = new TopicUploadRequest(this, mCurrentTopicInfo, mUserInfo);
			if (isTopicSaved && mIsFromDraft)   // 是草稿
				uploadRequest.setOperation(2);
			else
				uploadRequest.setOperation(1);
			sendRequest(uploadRequest, CreateNewTopicActivity.this);
			uploadTopicAssets(mCurrentTopicInfo);
		}else {
			mCurrentTopicInfo.mNeedUpload = "true";
		}
		Log.d("yang", "--CreateNewTopicActivity-----isTopicSaved=" + isTopicSaved + ",mIsComeDraftOrTopicView=" + mIsFromDraft);
		// An existing draft is updated by its original key; an existing non-draft row is deleted
		// and saved again.
		if (isTopicSaved) {
			// 本地已经存在了该错题
			if (mIsFromDraft)  // 从草稿保存数据
				mTopicStore.updateTopicByUrl(CreateNewTopicActivity.this,mCurrentTopicInfo, mOriginalTopicUrl, false);
			else {
				mTopicStore.deleteTopic(CreateNewTopicActivity.this,mCurrentTopicInfo, false);
				mTopicStore.saveTopic(CreateNewTopicActivity.this,mCurrentTopicInfo, false);
			}
		} else {
			// 新增
			mTopicStore.saveTopic(CreateNewTopicActivity.this,mCurrentTopicInfo, false);
			// 不需要同步--直接结束界面
			if (!mShouldSync) {
				// Points the application at the save directory before the broadcast, so later
				// screens read the saved files.
				ClientApplication.getInstance().useCacheDir(Event.FILE_SAVE_PATH);
				sendBroadcast(new Intent("create_topic_success"));
				finish();
			}
		}
	}

	/**
	 * Restores the save directory, clears the sync flag and sends the broadcast. "save" returns to
	 * the list or opens the topic view, "resume" starts a fresh screen with the same subject and
	 * category, and "saveAndShare" opens the topic view asking to share.
	 */
	private void onUploadFinished() {
		ClientApplication.getInstance().useCacheDir(Event.FILE_SAVE_PATH);
		mShouldSync = false;
		sendBroadcast(new Intent("create_topic_success"));
		if ("save".equals(mSaveAction)) {
			if (mFromTopicList) {
				setResult(RESULT_OK);
				finish();
			} else {
				openTopicView(false);
			}
		} else if ("resume".equals(mSaveAction)) {
			Intent intent = new Intent(this, CreateNewTopicActivity.class);
			intent.putExtra("topicSubject",
					mCurrentTopicInfo.mSubjectType);
			intent.putExtra("topicCategory",
					mCurrentTopicInfo.mTopicCategory);
			startActivity(intent);
			finish();
		} else if ("saveAndShare".equals(mSaveAction)) {
			openTopicView(true);
		}
	}

	/**
	 * Starts one upload thread per question or answer photo made in this session, skipping keys
	 * recorded as server images. Each file is read from FILE_SAVE_PATH plus the MD5 of its key,
	 * and a voice file, if set, is uploaded on its own thread.
	 */
	private void uploadTopicAssets(final CreateTopicInfo topicInfo) {
		int topicCount = mTopicImageCount;
		// 有多少张图片，去上传多少张
		if (topicCount > 0) {
			for (int i = 0; i < mTopicUrls.size(); i++) {
				String topicUrl = mTopicUrls.get(i);
				if (!EMPTY_IMAGE_MARKER.equals(topicUrl)) {
					// 是否这个图片没有来自网络，是我们创建的
					if (!mTopicImageKeys.contains(topicUrl)) {
						String md5Url = BitmapCache.md5(topicUrl);
						File cacheFile = new File(Event.FILE_SAVE_PATH + md5Url);
						UploadTopicImageThread uploadThread = new UploadTopicImageThread(i, cacheFile, topicInfo);
						uploadThread.start();
					}
				}
			}
		}
		int answerCount = mAnswerImageCount;
		// 有多少张图片，去上传多少张
		if (answerCount > 0) {
			for (int i = 0; i < mAnswerUrls.size(); i++) {
				String answerUrl = mAnswerUrls.get(i);
				if (!EMPTY_IMAGE_MARKER.equals(answerUrl)) {
					// 这个图片没有来自网络，是我们创建的
					if (!mAnswerImageKeys.contains(answerUrl)) {
						String md5Url = BitmapCache.md5(answerUrl);
						File cacheFile = new File(Event.FILE_SAVE_PATH + md5Url);
						UploadAnswerImageThread uploadThread = new UploadAnswerImageThread(i, cacheFile, topicInfo);
						uploadThread.start();
					}
				}
			}
		}
		// The voice upload result, 200 or not, is stored in mVoiceFileUploaded and written through
		// updateVoiceUploadState.
		if (!TextUtils.isEmpty(topicInfo.mVoiceMsgUrl)) {
			final File voiceFile = new File(Event.FILE_SAVE_PATH + topicInfo.mVoiceMsgUrl);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String baseUrl = AppConfig.UPLOAD_VOICE_URL;
					int result = CommonUtils.uploadVoiceFile(voiceFile, baseUrl, mUserInfo);
					if (result == 200) {
						topicInfo.mVoiceFileUploaded = 1;
						mTopicStore.updateVoiceUploadState(CreateNewTopicActivity.this, topicInfo, false);
					}else {
						topicInfo.mVoiceFileUploaded = 0;
						mTopicStore.updateVoiceUploadState(CreateNewTopicActivity.this, topicInfo, false);
					}
				}
			}).start();
		}
	}

	/** 上传题目图片 */
	private class UploadTopicImageThread extends Thread {

		/**
		 * Slot index 0 to 2 selects which uploaded flag of the record is set.
		 */
		private int index;
		private File file;
		private CreateTopicInfo topicInfo;
		/**
		 * Set only on the copy started after a failure, so slots 1 and 2 retry at most once.
		 */
		private boolean isRetry; // 第二、三张图片只重新上传一次

		public UploadTopicImageThread(int i, File cacheFile,CreateTopicInfo topicInfo) {
			this.index = i;
			this.file = cacheFile;
			this.topicInfo = topicInfo;
		}

		/**
		 * Status 200 sets the slot's flag to 1 and saves. Any other status sets it to 0 and saves,
		 * and slots 1 and 2 start one retry thread first; slot 0 is not retried.
		 */
		@Override
		public void run() {
			int result = CommonUtils.uploadImageFile(file,AppConfig.UPLOAD_IMAGE_URL, topicInfo.mTopUrlKey,true, mUserInfo);
			if (result == 200) {
				if (index == 0)
					topicInfo.mTopicBitmapUploaded = 1;
				else if (index == 1)
					topicInfo.mTopicBitmapUploaded1 = 1;
				else if (index == 2)
					topicInfo.mTopicBitmapUploaded2 = 1;
				mTopicStore.saveTopic(CreateNewTopicActivity.this, topicInfo, false);
			} else {// 不成功时，记录上传状态，第二、三张图片重新上传
				try {
					if (index == 0)
						topicInfo.mTopicBitmapUploaded = 0;
					else if (index == 1) {
						topicInfo.mTopicBitmapUploaded1 = 0;
						if (!isRetry) {
							UploadTopicImageThread uploadThread = new UploadTopicImageThread(index, file,	topicInfo);
							uploadThread.isRetry = true;
							uploadThread.start();
						}
					} else if (index == 2) {
						topicInfo.mTopicBitmapUploaded2 = 0;
						if (!isRetry) {
							UploadTopicImageThread uploadThread = new UploadTopicImageThread(index, file, topicInfo);
							uploadThread.isRetry = true;
							uploadThread.start();
						}
					}
					// 再写入本地数据库
					mTopicStore.saveTopic(CreateNewTopicActivity.this, topicInfo, false);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传答案图片
	 */
	private class UploadAnswerImageThread extends Thread {

		private int index;
		private File file;
		private CreateTopicInfo topicInfo;

		public UploadAnswerImageThread(int i, File cacheFile,
				CreateTopicInfo topicInfo) {
			this.index = i;
			this.file = cacheFile;
			this.topicInfo = topicInfo;
		}

		/**
		 * Same as the question thread for answer slots, with no retry; the record is saved after
		 * either outcome.
		 */
		@Override
		public void run() {
			String baseUrl = AppConfig.UPLOAD_IMAGE_URL;
			int result = CommonUtils.uploadImageFile(file, baseUrl,
					topicInfo.mAnswerUrlKey, false, mUserInfo);
			if (result == 200) {
				if (index == 0)
					topicInfo.mAnswerBitmapUploaded = 1;
				else if (index == 1)
					topicInfo.mAnswerBitmapUploaded1 = 1;
				else if (index == 2)
					topicInfo.mAnswerBitmapUploaded2 = 1;
			} else {
				if (index == 0)
					topicInfo.mAnswerBitmapUploaded = 0;
				else if (index == 1)
					topicInfo.mAnswerBitmapUploaded1 = 0;
				else if (index == 2)
					topicInfo.mAnswerBitmapUploaded2 = 0;
			}
			// 再写入本地数据库--更新上传状态
			mTopicStore.saveTopic(CreateNewTopicActivity.this, topicInfo, false);
		}
	}

	/**
	 * Each element becomes a CreateTopicInfo; missing fields take the opt defaults, empty strings
	 * or 0. An element that is not an object is skipped, so the result can be shorter than the
	 * array.
	 */
	private static ArrayList<CreateTopicInfo> parseTopicInfos(JSONArray topicsArray) {
		ArrayList<CreateTopicInfo> topicInfos = new ArrayList<CreateTopicInfo>();
		if (topicsArray.length() > 0) {
			int count = topicsArray.length();
			CreateTopicInfo topicInfo;
			JSONObject object;
			for (int i = 0; i < count; i++) {
				try {
					object = topicsArray.getJSONObject(i);
					topicInfo = new CreateTopicInfo();
					topicInfo.id = object.optInt("topicId");
					topicInfo.mAnswerUrlKey = object.optString("answerUrl");
					topicInfo.mTopUrlKey = object.optString("topicUrl");
					topicInfo.mCreateTime = object.optLong("createTime");
					topicInfo.pupilId = object.optInt("pupilId");
					topicInfo.mSubjectType = object.optString("subjectType");
					topicInfo.mTextAnswer = object.optString("textAnswer");
					topicInfo.mTopicType = object.optString("topicType");
					topicInfo.mKnowledgePoint = object.optString("knowledgePoint");
					topicInfo.mFaultAnilysis = object.optString("faultAnilysis");
					topicInfo.mImportance = object.optString("importance");
					topicInfo.mErrorNum = object.optInt("errorNum");
					topicInfo.mSummarize = object.optString("surmmarize");
					topicInfo.mTopicCategory = object.optString("topicCategory");
					topicInfo.topicSource = object.optString("topicSource");
					topicInfo.topicTag = object.optString("topicTag");
					topicInfo.isLearn = object.optInt("isLearn");
					topicInfo.similarTopicCount = object.optInt("similarTopicCount");
					topicInfos.add(topicInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return topicInfos;
	}

	/**
	 * 首张题目图片识别请求的参数
	 * @return ArrayMap<String, String>
	 */
	private ArrayMap<String, String> buildUploadParams() {
		// Parameters for the first-photo upload: subject type, pupil id and the fixed type
		// "QUICK_OCR".
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("subjectType", mSubjectInfo.subjectType);
		params.put("pupilId", String.valueOf(mUserInfo.pupilId));
		params.put("type", "QUICK_OCR");
		return params;
	}

	/**
	 * The "needShare" extra is added only when true; the record and subject travel as
	 * Serializable, and this screen finishes.
	 */
	public void openTopicView(boolean needShare) {
		Intent intent = new Intent(this, TopicViewActivityNew.class);
		Bundle bundle = new Bundle();
		if (needShare)
			intent.putExtra("needShare", needShare);
		intent.putExtra("isFirstCreate", true);
		bundle.putSerializable("topicInfo", mCurrentTopicInfo);
		bundle.putSerializable("subjectInfo", mSubjectInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Back hides an open menu, otherwise it asks before leaving. Returning true for every key
	 * means no key reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenuLayout.isShown()) {
				hideMenu();
			}else {
				if (mTopicImageCount > 0) {
					showDialog(DIALOG_DISCARD_DRAFT);
				}else {
					confirmAbandonCreate();
				}
			}
		}
		return true;
	}

	/**
	 * isFinishing is false when the activity is recreated for rotation, so the cache and temp
	 * photos needed by restoreState survive and are cleared only on a real exit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) { // 屏幕旋转时保留缓存的图片
			BitmapCache.clearDirectory(Event.FILE_CACHE_PATH);
			BitmapCache.clearDirectory(Event.PHOTO_TEMP_PATH);
		}
		releaseMediaPlayer();
		if (mIsFromDraft) {
			ClientApplication.getInstance().useCacheDir(Event.FILE_SAVE_PATH);
		}
	}

	/**
	 * Uploads the first question photo for OCR and restarts DealingFirstImageActivity with the
	 * result code.
	 */
	class DealFirstImageThread extends Thread {
		private File mImage;

		public DealFirstImageThread(File image) {
			mImage = image;
		}

		@Override
		public void run() {
			ArrayMap<String, String> params = buildUploadParams();
			Log.d("info", "----1111-------params = " + params);
			long start = System.currentTimeMillis();
			final int code = CommonUtils.uploadOcrImage(mImage, AppConfig.QUICK_OCR_URL, params);
			long end = System.currentTimeMillis();
			long during = end - start;
			final Intent intent = new Intent(CreateNewTopicActivity.this,
					DealingFirstImageActivity.class);
			intent.putExtra("isComplete", true);
			intent.putExtra("errorCode", code);
			Log.d("info", "---111--------code = " + code);
			// The result screen opens no sooner than 3300 ms after the upload started: an upload
			// of 1000 ms waits another 2300 ms, and a longer one opens at once.
			if (during < 3300) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						startActivity(intent);
					}
				}, 3300 - during);
			} else {
				startActivity(intent);
			}
		}
	}

	/**
	 * Downloads an image by key on a worker thread and caches it under a new key.
	 */
	class LoadBitmapTask implements Runnable {

		private String url;
		private int messageWhat;
		private String key;

		public LoadBitmapTask(String url, String key, int msg) {
			messageWhat = msg;
			this.key = key;
			// The download URL is the base URL plus the MD5 of the old key, the same form used
			// when showing images.
			this.url = AppConfig.DOWNLOAD_FILE_URL + BitmapCache.md5(url);
		}

		@Override
		public void run() {
			// On a null download nothing is posted, so the progress dialog stays open and no slot
			// is filled.
			mMosaicBitmap = mFileHelper.downloadBitmap(url);
			if (null != mMosaicBitmap) {
				mFileHelper.setCacheDir(Event.FILE_CACHE_PATH);
				mFileHelper.cacheBitmap(key, mMosaicBitmap);
				Message msg = Message.obtain();
				msg.what = messageWhat;
				msg.obj = key;
				mHandler.sendMessage(msg);
			}
		}
	}
}
