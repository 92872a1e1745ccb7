/*
 * Lets the user pick a topic's tags in four categories (source, topic type, error analysis,
 * custom) and an importance rating, returned as extras of a result Intent. initData seeds
 * resultIntent from the launching Intent, initViews binds the views, and loadTags fills four tag
 * lists from the local store or requests them once from the server. onClick aims shared
 * current/previous fields (group, list, edit button, deletion queue, type id) at one category for
 * the add dialog, edit mode and tagDeleteListener. submitTagChanges sends add and delete requests;
 * onTaskResult maps results to handler55 messages, and topicLoadCallback strips deleted labels
 * from stored topics before uploading them.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddTagInfoTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DeleteTagRequest;
import com.pridevio.request.TagsInfoRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagActivitySelfExam extends BaseActivity {

	// 重要程度对应的星级文字
	public String[] STAR_LABELS= { "一颗星", "二颗星", "三颗星", "四颗星", "五颗星" };
	
	/**
	 * 编辑时删除的标签，需同步删除到服务器并更新相关题目
	 */
	private ArrayList<TagInfo> sourceTopicsToUpdate = new ArrayList<TagInfo>();

	public boolean isSyncing = false;

	/**
	 * Topic-type tags with a non-empty id removed in edit mode; like sourceTopicsToUpdate, each
	 * becomes a DeleteTagRequest in submitTagChanges and its label is stripped from stored topics
	 * by topicLoadCallback.
	 */
	private ArrayList<TagInfo> typeTopicsToUpdate = new ArrayList<TagInfo>();

	/**
	 * Error-analysis tags with a non-empty id removed in edit mode, queued for server deletion and
	 * for removal from the mFaultAnilysis field of stored topics.
	 */
	private ArrayList<TagInfo> analyseTopicsToUpdate = new ArrayList<TagInfo>();

	/**
	 * Custom tags with a non-empty id removed in edit mode, queued for server deletion and for
	 * removal from the topicTag field of stored topics.
	 */
	private ArrayList<TagInfo> customTopicsToUpdate = new ArrayList<TagInfo>();

	/**
	 * Set by initUpdateTags when a topic field loses a label; onTopicsLoaded reads it after all
	 * four fields of one topic are processed and resets it before the next topic.
	 */
	private boolean needsTopicUpdate = false;

	/**
	 * Source tags shown in sourceGroup; loadTags fills it without duplicate labels, the add dialog
	 * appends new entries with an empty id, and tagDeleteListener removes entries.
	 */
	private List<TagInfo> sourceTags = new ArrayList<TagInfo>();

	private List<TagInfo> typeTags = new ArrayList<TagInfo>();

	private List<TagInfo> analyseTags = new ArrayList<TagInfo>();

	private List<TagInfo> customTags = new ArrayList<TagInfo>();

	private AutoLineRadioGroup sourceGroup;

	private AutoLineRadioGroup typeGroup;

	private AutoLineRadioGroup analyseGroup;

	private AutoLineRadioGroup customTagGroup;

	/**
	 * Group the last add/edit click targeted; previousGroup holds the one targeted before it, so a
	 * switch of category can first leave edit mode on the group that was being edited.
	 */
	private AutoLineRadioGroup currentGroup;

	private AutoLineRadioGroup previousGroup;

	/**
	 * Points at one of the four tag lists, so tagDeleteListener, hasEditableTags and the add
	 * dialog change whichever category was last clicked.
	 */
	private List<TagInfo> currentTags;

	private List<TagInfo> previousTags;

	private TextView editTopicSourceButton;

	private TextView editTopicTypeButton;

	private TextView editErrorAnalyseButton;

	private TextView addCustomTagButton;

	private TextView editCustomTagButton;

	private TextView backButton;

	private TextView confirmButton;

	/**
	 * One of the TAG_TYPE_ ids; written into TagInfo.tagTypeId of new tags and used to pick the
	 * checked-change listener for the new box.
	 */
	private String currentTagType;

	private String currentSubject;

	private ArrayList<TagInfo> allTags = new ArrayList<TagInfo>();

	/**
	 * Points at the deletion queue of the current category; tagDeleteListener adds to whichever
	 * list this aliases.
	 */
	private ArrayList<TagInfo> currentTopicsToUpdate;

	private HashMap<String, String> tagExtrasMap = new HashMap<String, String>();

	/**
	 * Edit button of the current category; its label switches to "完成" while that group is in edit
	 * mode.
	 */
	private TextView currentEditButton;

	private TextView previousEditButton;

	/**
	 * Scratch string shared by onTopicsLoaded and initUpdateTags: it holds one comma-separated tag
	 * field of one topic while deleted labels are removed, then is copied back and cleared.
	 */
	private String pendingTagText = null;

	/**
	 * Message codes handled by handler55; the literal codes 263 and 274 in handleMessage are
	 * handled beside these and do not collide with them.
	 */
	private static final int MSG_RELOAD_TAGS = 2;

	private static final int MSG_DISMISS_DIALOG = 1;

	private static final int MSG_LOAD_TAGS = 500;

	private static final int MSG_FINISH = 501;

	private static final int MSG_SAVE_AND_FINISH = 502;

	public static final int MSG_REFRESH_VIEWS = 3;

	public static final int MSG_ADD_TAG_FAILED = 4;

	public static final int MSG_FINISH_AFTER_UPLOAD = 5;

	public static final int MSG_FINISH_NO_CHANGE = 6;

	public static final int MSG_DISMISS_ONLY = 7;

	/**
	 * True when submitTagChanges sent at least one AddTagInfoTask; finish messages are then
	 * delayed by 500 ms instead of posted at once.
	 */
	private boolean hasUnsavedTags = false;

	/**
	 * True when submitTagChanges sent delete requests; while set, MSG_ADD_TAG_FAILED and
	 * MSG_SAVE_AND_FINISH leave the activity open so the topic update can complete.
	 */
	private boolean hasPendingSync = false;

	// 是否处于编辑状态
	private boolean isEditing;

	/**
	 * Type ids compared with TagInfo.tagTypeId to sort stored tags into the four lists and stamped
	 * onto new tags; they are strings, so comparisons use equals.
	 */
	private static final String TAG_TYPE_SOURCE = "9";

	private static final String TAG_TYPE_TOPIC_TYPE = "10";

	private static final String TAG_TYPE_ERROR_ANALYSE = "12";

	public static final String TAG_TYPE_CUSTOM = "11";

	/**
	 * Per-list cap checked by the add dialog after appending: with 20 tags, a 21st gives size 21,
	 * which exceeds the cap, so it is removed again and a toast shows.
	 */
	protected static final int MAX_TAG_COUNT = 20;

	/**
	 * Ensures TagsInfoRequest is sent at most once; a later loadTags that still finds no usable
	 * local tags only dismisses the loading dialog.
	 */
	private boolean loadRequested;

	// 标签内容
	private RelativeLayout topicTagLayout;

	// 重要程度
	private RatingBar importanceBar;
	/**
	 * 标签关闭监听事件
	 */
	private View.OnClickListener tagDeleteListener = new View.OnClickListener() {

		// Attached to a row in edit mode; reads the label from the row's tag_content view, removes
		// every matching entry of currentTags whose userName is not the text "null", queues
		// removed entries that have an id, then drops the row from currentGroup.
		@Override
		public void onClick(View v) {
			String value = "";
			View content = v.findViewById(R.id.tag_content);

			if (content instanceof CheckBox) {
				value = ((CheckBox) content).getText().toString();
			} else {
				if (content instanceof RadioButton) {
					value = ((RadioButton) content).getText().toString();
				}
			}

			// After a remove the next element shifts into index i, so size and i are both
			// decreased to recheck that slot; for [A,B,A] deleting A, i=0 removes A, then B is
			// checked at 0 and A at 1.
			for (int i = 0, size = currentTags.size(); i < size; i++) {
				TagInfo temp = currentTags.get(i);
				if (temp.topicTag.equals(value) && !"null".equals(temp.userName)) {
					// Entries with an empty id were never saved, so they are just dropped from the
					// list without queuing a server deletion; contains keeps the queue free of
					// duplicates.
					if (!TextUtils.isEmpty(temp.id)) {
						if (!currentTopicsToUpdate.contains(temp)) {
							currentTopicsToUpdate.add(temp);
						}
					}
					currentTags.remove(temp);
					size--;
					i--;
					continue;
				}
			}
			// Relies on currentGroup still being the group that owns this row, which holds because
			// the listener is only attached by toggleEditMode on currentGroup.
			currentGroup.removeView(v);
		}
	};

	/**
	 * Extra keys read from the launching Intent in initData and written to resultIntent; values
	 * are plain strings, with several labels joined by commas.
	 */
	public static final String EXTRA_SUBJECT = "subject";

	public static final String EXTRA_TOPIC_SOURCE = "topicSource";

	public static final String EXTRA_ERROR_ANALYSE = "errorAnalyse";

	public static final String EXTRA_TOPIC_TYPE = "topicType";

	public static final String EXTRA_IMPORTANCE = "importance";

	public static final String EXTRA_CUSTOM_TAG = "custom_tag";

	public static final String EXTRA_NEED_UPDATE_TOPICS = "isNeedUpdateTopics";

	/**
	 * Created while the activity is constructed, so with the no-argument constructor it posts to
	 * that thread's Looper; loadTags and onTaskResult route dialog dismissal, view rebuilds and
	 * finish through it.
	 */
	public Handler handler55 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same effect as MSG_FINISH: dismiss the loading dialog if one exists and close with
			// the fade-out animation.
			case 263:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				finish();
				TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;

			// Dismisses the loading dialog without closing; matches the dismiss-only branch used
			// for result 274.
			case 274: {
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				break;
			}

			case MSG_DISMISS_DIALOG:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				break;

			// Empties all four lists and rebuilds the groups, leaving them with no tag views.
			case MSG_RELOAD_TAGS: {
				sourceTags.clear();
				typeTags.clear();
				analyseTags.clear();
				customTags.clear();
				refreshTagViews();
				break;
			}

			// Posted when onTaskResult gets result 264; rereads tags from the local store through
			// loadTags.
			case MSG_LOAD_TAGS:
				loadTags();
				break;

			case MSG_FINISH:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				finish();
				TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			// Posted by loadTags once the four lists are filled; rebuilds every group from the
			// lists.
			case MSG_REFRESH_VIEWS:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				refreshTagViews();

				break;

			// The toast shows in both cases; the activity closes at once only when no deletion
			// sync is pending.
			case MSG_ADD_TAG_FAILED:
				if (!hasPendingSync) {
					if (loadingDialog20 != null) {
						loadingDialog20.dismiss();
					}
					finish();

					TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
				}

				Toast.makeText(TagActivitySelfExam.this, "添加标签失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_FINISH_AFTER_UPLOAD:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				finish();
				TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			case MSG_FINISH_NO_CHANGE:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				finish();
				TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;

			// Writes all checked labels, including unsaved ones, into resultIntent, and closes
			// only when no deletion sync is pending.
			case MSG_SAVE_AND_FINISH:
				fillResultIntent();
				if (!hasPendingSync) {
					if (loadingDialog20 != null) {
						loadingDialog20.dismiss();
					}
					finish();
					TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
				}
				break;

			case MSG_DISMISS_ONLY:
				if (loadingDialog20 != null) {
					loadingDialog20.dismiss();
				}
				break;

			}
		}
	};

	/**
	 * Session manager from ClientApplication; supplies the logged-in user, cached tags and stored
	 * topics, and saves uploaded topics.
	 */
	private TopicLoader dataManager;

	private UserInfo currentUser;

	/**
	 * Created only when loadTags sends a server request, so each handler branch checks it for null
	 * before dismissing.
	 */
	private Dialog loadingDialog20;

	private AddTagInfoTask addTagTask;

	/**
	 * Result handed back to the caller; initData seeds it, the rating listener updates importance
	 * live, refreshTagViews reads it to pre-check boxes, and putTagsInResult or fillResultIntent
	 * overwrite the tag fields before setResult.
	 */
	private Intent resultIntent;

	/**
	 * Tracks the single chosen source box, since CheckBox views in a group do not enforce one
	 * choice by themselves.
	 */
	private CheckBox selectedSourceBox;

	private CheckBox selectedTypeBox;

	/**
	 * Run by dataManager.loadBySubject when result 272 arrives with deletions queued; removes
	 * deleted labels from four tag fields of each topic, collects changed topics and uploads each
	 * one with a TopicUploadRequest.
	 */
	private TopicListCallback topicLoadCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> list) {

			// A null list ends here without posting any message.
			if (null == list) {
				return;
			}

			List<CreateTopicInfo> needUpdList = new ArrayList<CreateTopicInfo>();
			CreateTopicInfo createtopicInfo;
			for (int j = 0; j < list.size(); j++) {
				createtopicInfo = list.get(j);

				// 从题目的各类标签中去掉已删除的标签
				pendingTagText = createtopicInfo.topicSource;
				// Each field is copied into pendingTagText, cleaned by initUpdateTags, then copied
				// back; the copy-in must precede the call because initUpdateTags works only
				// through that shared field.
				this.initUpdateTags(sourceTopicsToUpdate);
				createtopicInfo.topicSource = pendingTagText;
				pendingTagText = "";

				pendingTagText = createtopicInfo.mTopicType;
				this.initUpdateTags(typeTopicsToUpdate);
				createtopicInfo.mTopicType = pendingTagText;
				pendingTagText = "";

				pendingTagText = createtopicInfo.mFaultAnilysis;
				this.initUpdateTags(analyseTopicsToUpdate);
				createtopicInfo.mFaultAnilysis = pendingTagText;
				pendingTagText = "";

				pendingTagText = createtopicInfo.topicTag;
				this.initUpdateTags(customTopicsToUpdate);
				createtopicInfo.topicTag = pendingTagText;
				pendingTagText = "";

				// needsTopicUpdate accumulates over the four fields, so one changed field is
				// enough to upload the topic; resetting it keeps the next topic from inheriting
				// the flag.
				if (needsTopicUpdate) {
					if (!needUpdList.contains(createtopicInfo)) {
						needUpdList.add(createtopicInfo);
					}
					needsTopicUpdate = false;
					pendingTagText = "";
				}
			}

			// When no stored topic used a deleted label nothing is uploaded, so the activity
			// finishes here, 500 ms later if new tags were also sent.
			if (needUpdList.size() == 0) {
				if (!hasUnsavedTags) {
					handler55.sendEmptyMessage(MSG_FINISH);
				} else {
					handler55.sendEmptyMessageDelayed(MSG_FINISH, 500);
				}
			}

			// Each upload answers through onTaskResult with result 160 or 159, and each of those
			// posts a finish message.
			for (int i = 0; i < needUpdList.size(); i++) {
				createtopicInfo = needUpdList.get(i);
				TopicUploadRequest request = new TopicUploadRequest(TagActivitySelfExam.this, createtopicInfo,
						currentUser);
				request.setOperation(2);
				sendRequest(request, TagActivitySelfExam.this);
			}
		}

		/**
		 * 从pendingTagText中去掉列表中的标签，有去掉的标签时标记题目需要更新
		 */
		private void initUpdateTags(ArrayList<TagInfo> deletedTags) {
			// With an empty deletion list the field is left untouched and needsTopicUpdate is not
			// set.
			if (deletedTags.size() > 0) {

				// Example: field "A,B,C" with B deleted gives temp ["A","","C"], sets
				// needsTopicUpdate and rebuilds "A,C".
				if (!TextUtils.isEmpty(pendingTagText) && pendingTagText.contains(",")) {
					// 包含','
					String[] temp = pendingTagText.split(",");
					for (int i = 0; i < deletedTags.size(); i++) {
						TagInfo tagInfo = deletedTags.get(i);
						String tagText = tagInfo.topicTag;
						for (int j = 0; j < temp.length; j++) {
							if (temp[j].equals(tagText)) {
								temp[j] = "";
								needsTopicUpdate = true;
							}
						}
					}

					// Rebuilds the string from the non-empty slots so a removed label leaves no
					// leading, trailing or doubled comma; if all are removed the result is "".
					String result = "";
					for (int i = 0; i < temp.length; i++) {
						if (TextUtils.isEmpty(result)) {
							if (!TextUtils.isEmpty(temp[i])) {
								result = temp[i];
							}
						} else {
							if (!TextUtils.isEmpty(temp[i])) {
								result = result + "," + temp[i];
							}
						}
					}
					// 替换
					pendingTagText = result;
				} else {
					// A single label is cleared only on an exact match, so field "A" with A
					// deleted becomes "" and marks the topic changed.
					if (!TextUtils.isEmpty(pendingTagText)) {
						for (int i = 0; i < deletedTags.size(); i++) {
							TagInfo tagInfo = deletedTags.get(i);
							String tagText = tagInfo.topicTag;
							if (pendingTagText.equals(tagText)) {
								needsTopicUpdate = true;
								pendingTagText = "";
								break;
							}
						}
					}
				}
			}
		}
	};

	/**
	 * 标签变更广播
	 */

	private BroadcastReceiver tagsChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.yangment.cuotiben.tagschanged".equals(action)) {

			}
		}
	};

	/**
	 * Rebuilds all four groups from the lists and pre-checks boxes whose labels match
	 * resultIntent: source and type by exact match, error analysis and custom by any label in
	 * their comma-separated values.
	 */
	private void refreshTagViews() {
		int childCount = 0;
		sourceGroup.removeAllViews();
		childCount = sourceTags.size();
		for (int i = 0; i < childCount; i++) {
			TagInfo tagInfo = sourceTags.get(i);
			// Each tag row is inflated from tag_edit_view without a parent; the CheckBox with id
			// tag_content carries the TagInfo as its view tag, which later code reads back.
			View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
			content.setText(tagInfo.topicTag);
			content.setTag(tagInfo);
			content.setOnCheckedChangeListener(sourceCheckListener);

			// Checking after the listener is attached runs sourceCheckListener, which also records
			// this box; the assignment below sets the same box.
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_TOPIC_SOURCE) != null
					&& resultIntent.getStringExtra(EXTRA_TOPIC_SOURCE).equals(tagInfo.topicTag)) {
				content.setChecked(true);
				selectedSourceBox = content;
			}
			sourceGroup.addView(custom);
		}

		typeGroup.removeAllViews();
		childCount = typeTags.size();
		for (int i = 0; i < childCount; i++) {
			View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
			content.setText(typeTags.get(i).topicTag);
			content.setTag(typeTags.get(i));
			content.setOnCheckedChangeListener(typeCheckListener);

			// Topic type is single choice, so a stored value containing a comma checks no type
			// box.
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_TOPIC_TYPE) != null) {
				String value = resultIntent.getStringExtra(EXTRA_TOPIC_TYPE);
				if (!TextUtils.isEmpty(value) && value.contains(",")) {
					// 包含逗号
					// Do nothing
				} else {
					if (!TextUtils.isEmpty(value)) {
						if (value.equals(typeTags.get(i).topicTag)) {
							content.setChecked(true);
							selectedTypeBox = content;
						}
					}
				}
			}

			typeGroup.addView(custom);
		}

		analyseGroup.removeAllViews();
		childCount = analyseTags.size();

		for (int i = 0; i < childCount; i++) {
			View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);

			content.setText(analyseTags.get(i).topicTag);
			content.setTag(analyseTags.get(i));
			// Error-analysis boxes get no checked-change listener, so several can be checked;
			// "X,Y" checks both the X and Y boxes.
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_ERROR_ANALYSE) != null) {
				String value = resultIntent.getStringExtra(EXTRA_ERROR_ANALYSE);
				if (!TextUtils.isEmpty(value) && value.contains(",")) {
					// 包含一个逗号 拆分处理
					String[] temp = value.split(",");
					// 拆分数组
					for (int k = 0; k < temp.length; k++) {
						if (temp[k].equals(analyseTags.get(i).topicTag)) {
							content.setChecked(true);
							break;
						}
					}

				} else {
					if (!TextUtils.isEmpty(value)) {

						if (value.equals(analyseTags.get(i).topicTag)) {
							content.setChecked(true);
						}
					}
				}
			}

			analyseGroup.addView(custom);
		}

		customTagGroup.removeAllViews();
		// topicTagLayout wraps the custom group and is hidden when there are no custom tags.
		if (customTags.size() == 0) {
			topicTagLayout.setVisibility(View.GONE);
		} else {
			topicTagLayout.setVisibility(View.VISIBLE);
		}

		childCount = customTags.size();
		for (int i = 0; i < childCount; i++) {
			View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
			content.setText(customTags.get(i).topicTag);
			content.setTag(customTags.get(i));

			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_CUSTOM_TAG) != null) {
				String value = resultIntent.getStringExtra(EXTRA_CUSTOM_TAG);
				if (!TextUtils.isEmpty(value) && value.contains(",")) {
					// 包含一个逗号 拆分处理
					String[] temp = value.split(",");
					// 拆分数组
					for (int k = 0; k < temp.length; k++) {

						if (temp[k].equals(customTags.get(i).topicTag)) {
							content.setChecked(true);
							break;
						}
					}

				} else {
					if (!TextUtils.isEmpty(value)) {

						if (value.equals(customTags.get(i).topicTag)) {
							content.setChecked(true);
						}
					}
				}
			}
			customTagGroup.addView(custom);
		}

	}

	/**
	 * initData must run before initViews, because restoreImportance reads resultIntent, and
	 * initViews before loadTags, because refreshTagViews needs the bound groups.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		/**
		 * 注册广播
		 */
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.yangment.cuotiben.tagschanged");
		// Registered here and unregistered in onDestroy, so the two calls stay paired for the
		// activity's lifetime.
		this.registerReceiver(tagsChangedReceiver, intentFilter1);

		this.initData();
		this.initViews();
		loadTags();

	}

	/**
	 * Add and edit cases aim the current group, edit button, list, deletion queue and type id at
	 * one category, moving the old current group and button into previous; on the first click both
	 * fields point to the new one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// No setResult runs on this path, so unless an earlier step set one the caller receives
		// the default cancelled result.
		case R.id.btn_back:
			finish();
			TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;

		// 题源---start
		case R.id.add_topic_source_tag:
			if (currentGroup == null) {
				currentGroup = sourceGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = sourceGroup;
			}

			if (currentEditButton == null) {
				currentEditButton = editTopicSourceButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editTopicSourceButton;
			}

			// previousTags is assigned here but not read by any method in this class.
			previousTags = currentTags;
			currentTags = sourceTags;

			currentTopicsToUpdate = sourceTopicsToUpdate;
			currentTagType = TAG_TYPE_SOURCE;
			showAddTagDialog();
			break;
		case R.id.edit_topic_source_tag:
			if (currentGroup == null) {
				currentGroup = sourceGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = sourceGroup;
			}

			if (currentEditButton == null) {
				currentEditButton = editTopicSourceButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editTopicSourceButton;
			}

			previousTags = currentTags;
			currentTags = sourceTags;

			currentTopicsToUpdate = sourceTopicsToUpdate;
			currentTagType = TAG_TYPE_SOURCE;
			toggleEditMode();
			break;
		// 题源--- end

		// 题目类型 - start
		case R.id.add_topic_type_tag:
			if (currentGroup == null) {
				currentGroup = typeGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = typeGroup;
			}
			if (currentEditButton == null) {
				currentEditButton = editTopicTypeButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editTopicTypeButton;
			}
			previousTags = currentTags;
			currentTags = typeTags;

			currentTopicsToUpdate = typeTopicsToUpdate;
			currentTagType = TAG_TYPE_TOPIC_TYPE;
			showAddTagDialog();
			break;
		case R.id.edit_toppic_type_tag:
			if (currentGroup == null) {
				currentGroup = typeGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = typeGroup;
			}
			if (currentEditButton == null) {
				currentEditButton = editTopicTypeButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editTopicTypeButton;
			}
			previousTags = currentTags;
			currentTags = typeTags;

			currentTopicsToUpdate = typeTopicsToUpdate;
			currentTagType = TAG_TYPE_TOPIC_TYPE;
			toggleEditMode();
			break;
		// 题目类型 - end
		// 错因分析 - start
		case R.id.add_error_analyse_tag:
			if (currentGroup == null) {
				currentGroup = analyseGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = analyseGroup;
			}
			if (currentEditButton == null) {
				currentEditButton = editErrorAnalyseButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editErrorAnalyseButton;
			}
			previousTags = currentTags;
			currentTags = analyseTags;

			currentTopicsToUpdate = analyseTopicsToUpdate;
			currentTagType = TAG_TYPE_ERROR_ANALYSE;
			showAddTagDialog();
			break;
		case R.id.edit_error_analyse_tag:
			if (currentGroup == null) {
				currentGroup = analyseGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = analyseGroup;
			}
			if (currentEditButton == null) {
				currentEditButton = editErrorAnalyseButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editErrorAnalyseButton;
			}
			previousTags = currentTags;
			currentTags = analyseTags;

			currentTopicsToUpdate = analyseTopicsToUpdate;
			currentTagType = TAG_TYPE_ERROR_ANALYSE;
			toggleEditMode();
			break;
		// 错因分析 -- end

		// 自定义类型 - start
		case R.id.add_custom_tag:
			if (currentGroup == null) {
				currentGroup = customTagGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = customTagGroup;
			}
			if (currentEditButton == null) {
				currentEditButton = editCustomTagButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editCustomTagButton;
			}
			previousTags = currentTags;
			currentTags = customTags;

			currentTopicsToUpdate = customTopicsToUpdate;
			currentTagType = TAG_TYPE_CUSTOM;
			showAddTagDialog();
			break;
		case R.id.edit_custom_tag:
			if (currentGroup == null) {
				currentGroup = customTagGroup;
				previousGroup = currentGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = customTagGroup;
			}
			if (currentEditButton == null) {
				currentEditButton = editCustomTagButton;
				previousEditButton = currentEditButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editCustomTagButton;
			}
			previousTags = currentTags;
			currentTags = customTags;

			currentTopicsToUpdate = customTopicsToUpdate;
			currentTagType = TAG_TYPE_CUSTOM;
			toggleEditMode();
			break;

		// 自定义类型 - end

		case R.id.btn_common:
			putTagsInResult();
			finish();
			TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;
		}

	}

	/**
	 * Same exit as the back button: no result is written here.
	 */
	@Override
	public void onBackPressed() {
		finish();
		TagActivitySelfExam.this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
	}

	/**
	 * Sends an AddTagInfoTask for each tag whose id equals "" (a null id is not sent) and a
	 * DeleteTagRequest for each queued deletion; results return through onTaskResult.
	 */
	private void submitTagChanges() {
		int i = 0, j = 0, k = 0, l = 0;

		// Both flags are reset first so a repeated call reflects only what this call sends.
		hasUnsavedTags = false;
		hasPendingSync = false;
		for (i = 0; i < customTags.size(); i++) {
			TagInfo tag = customTags.get(i);
			if ("".equals(tag.id)) {
				hasUnsavedTags = true;
				sendRequest(new AddTagInfoTask(this, tag), this);
			}
		}
		// 添加标签
		for (j = 0; j < sourceTags.size(); j++) {
			TagInfo tag = sourceTags.get(j);
			if ("".equals(tag.id)) {
				hasUnsavedTags = true;
				sendRequest(new AddTagInfoTask(this, tag), this);
			}

		}
		for (k = 0; k < typeTags.size(); k++) {
			TagInfo tag = typeTags.get(k);
			if ("".equals(tag.id)) {
				hasUnsavedTags = true;
				sendRequest(new AddTagInfoTask(this, tag), this);
			}
		}
		for (l = 0; l < analyseTags.size(); l++) {
			TagInfo tag = analyseTags.get(l);
			if ("".equals(tag.id)) {
				hasUnsavedTags = true;
				sendRequest(new AddTagInfoTask(this, tag), this);
			}
		}
		for (i = 0; i < this.sourceTopicsToUpdate.size(); i++) {
			DeleteTagRequest requestTag = new DeleteTagRequest(this, sourceTopicsToUpdate.get(i));
			sendRequest(requestTag, this);
		}

		for (j = 0; j < this.typeTopicsToUpdate.size(); j++) {
			DeleteTagRequest requestTag = new DeleteTagRequest(this, typeTopicsToUpdate.get(j));
			sendRequest(requestTag, this);
		}

		for (k = 0; k < this.analyseTopicsToUpdate.size(); k++) {
			DeleteTagRequest requestTag = new DeleteTagRequest(this, analyseTopicsToUpdate.get(k));
			sendRequest(requestTag, this);
		}

		for (l = 0; l < this.customTopicsToUpdate.size(); l++) {
			DeleteTagRequest requestTag = new DeleteTagRequest(this, customTopicsToUpdate.get(l));
			sendRequest(requestTag, this);
		}

		// With deletions pending, finishing waits for topicLoadCallback; with nothing sent at all,
		// the activity finishes at once.
		if (sourceTopicsToUpdate.size() > 0 || typeTopicsToUpdate.size() > 0 || analyseTopicsToUpdate.size() > 0
				|| customTopicsToUpdate.size() > 0) {
			// 存在删除标签的请求，等同步结果后再处理
			hasPendingSync = true;

		} else {
			if (!hasUnsavedTags) {
				handler55.sendEmptyMessage(MSG_FINISH);
			}
		}
	}

	/**
	 * Leaving edit mode resets previousGroup and relabels previousEditButton; entering it needs an
	 * editable tag in currentTags and turns rows of currentGroup into delete targets.
	 */
	private void toggleEditMode() {
		if (isEditing) {
			// 完成
			isEditing = false;

			// previousGroup is used because onClick has already moved the edited group there: with
			// source in edit mode, clicking type's edit button resets source and leaves type
			// unedited until clicked again.
			resetGroup(previousGroup);
			previousEditButton.setText("编辑");

			if (!hasEditableTags()) {
				Toast.makeText(this, "没有需要编辑的标签", Toast.LENGTH_SHORT).show();
			}

		} else {
			// 编辑
			if (!hasEditableTags()) {
				Toast.makeText(this, "没有需要编辑的标签", Toast.LENGTH_SHORT).show();
			} else {
				// Boxes are unchecked below, so the remembered single choice of the current
				// category is cleared too.
				isEditing = true;
				currentEditButton.setText("完成");
				if (TAG_TYPE_SOURCE.equals(currentTagType)) {
					selectedSourceBox = null;
				}

				if (TAG_TYPE_TOPIC_TYPE.equals(currentTagType)) {
					selectedTypeBox = null;
				}

				int childCount = 0;
				View View;
				View tagContent;
				View delView;

				childCount = currentGroup.getChildCount();

				for (int i = 0; i < childCount; i++) {
					View = currentGroup.getChildAt(i);

					tagContent = View.findViewById(R.id.tag_content);
					delView = View.findViewById(R.id.tag_del);
					if (tagContent instanceof CheckBox) {
						Object tag = tagContent.getTag();
						if (tag != null && tag instanceof TagInfo) {
							// Tags whose userName is the text "null" get no delete icon or
							// listener; others show the icon and route row clicks to
							// tagDeleteListener, and all boxes are unchecked and made unclickable.
							if ("null".equals(((TagInfo) tag).userName)) {
								delView.setVisibility(View.INVISIBLE);
								View.setOnClickListener(null);
								disableTagView(tagContent);
							} else {
								delView.setVisibility(View.VISIBLE);
								tagContent.setClickable(false);
								View.setOnClickListener(tagDeleteListener);
								disableTagView(tagContent);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reuses the add-tag layout as a message dialog by hiding its EditText and showing its
	 * TextView.
	 */
	private void showNoTagsDialog() {
		View view = View.inflate(this, R.layout.activity_tag_add_tags, null);
		view.findViewById(R.id.edit_tag_et).setVisibility(View.GONE);
		TextView textView = (TextView) view.findViewById(R.id.edit_tag_content_tv);
		textView.setVisibility(View.VISIBLE);

		textView.setText("没有需要编辑的标签");
		ThemeDialog.Builder mBuilder = new ThemeDialog.Builder(this);
		mBuilder.setMessage("提示").setCustomView(view)
				.setPositiveButton("朕知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * True once any tag in currentTags has a userName other than the text "null"; an empty list
	 * gives false, and a Java null userName counts as editable.
	 */
	private boolean hasEditableTags() {
		boolean result = false;
		for (int i = 0; i < currentTags.size(); i++) {
			if ("null".equals(currentTags.get(i).userName)) {
				// Do nothing

			} else {
				result = true;
				break;
			}
		}
		return result;

	}

	/**
	 * Like putTagsInResult but includes checked labels whatever their id; called from
	 * MSG_SAVE_AND_FINISH.
	 */
	private void fillResultIntent() {
		if (selectedSourceBox != null && selectedSourceBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, selectedSourceBox.getText().toString());
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, "");
		}

		String error_analyse = "";
		// Joins checked labels in view order: boxes X checked, Y unchecked, Z checked give "X,Z";
		// no box checked gives "".
		for (int i = 0; i < analyseGroup.getChildCount(); i++) {
			CheckBox rb = (CheckBox) analyseGroup.getChildAt(i).findViewById(R.id.tag_content);
			if (rb.isChecked()) {
				if ("".equals(error_analyse)) {
					error_analyse = error_analyse + rb.getText().toString();
				} else {
					error_analyse = error_analyse + "," + rb.getText().toString();
				}
			}
		}

		resultIntent.putExtra(EXTRA_ERROR_ANALYSE, error_analyse);

		if (selectedTypeBox != null && selectedTypeBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, selectedTypeBox.getText().toString());
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, "");
		}

		String tagContent = "";

		for (int j = 0; j < customTagGroup.getChildCount(); j++) {
			CheckBox rb = (CheckBox) customTagGroup.getChildAt(j).findViewById(R.id.tag_content);
			if (rb.isChecked()) {
				if ("".equals(tagContent)) {
					tagContent = tagContent + rb.getText().toString();
				} else {
					tagContent = tagContent + "," + rb.getText().toString();
				}
			}
		}

		resultIntent.putExtra(EXTRA_CUSTOM_TAG, tagContent);

		// Tells the caller whether tags were deleted, i.e. whether any deletion queue is
		// non-empty.
		if (sourceTopicsToUpdate.size() > 0 || typeTopicsToUpdate.size() > 0 || analyseTopicsToUpdate.size() > 0
				|| customTopicsToUpdate.size() > 0) {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, true);
		} else {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, false);
		}

		setResult(RESULT_OK, resultIntent);
	}

	/**
	 * 将选中且已有id的标签写入结果Intent
	 */
	public void putTagsInResult() {

		// The source label is written first and replaced by "" when its TagInfo has an empty id,
		// so unsaved tags never reach the caller.
		if (selectedSourceBox != null && selectedSourceBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, selectedSourceBox.getText().toString());

			if (selectedSourceBox.getTag() != null && selectedSourceBox.getTag() instanceof TagInfo) {
				TagInfo newTag = (TagInfo) selectedSourceBox.getTag();
				if (TextUtils.isEmpty(newTag.id)) {
					resultIntent.putExtra(EXTRA_TOPIC_SOURCE, "");
				}
			}
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, "");
		}

		String error_analyse = "";
		for (int i = 0; i < analyseGroup.getChildCount(); i++) {
			CheckBox rb = (CheckBox) analyseGroup.getChildAt(i).findViewById(R.id.tag_content);
			// The cast relies on every box built in this class carrying a TagInfo tag; unchecked
			// boxes and boxes of unsaved tags are skipped.
			if (rb.getTag() != null && !TextUtils.isEmpty(((TagInfo) rb.getTag()).id) && rb.isChecked()) {
				if ("".equals(error_analyse)) {
					error_analyse = error_analyse + rb.getText().toString();
				} else {
					error_analyse = error_analyse + "," + rb.getText().toString();
				}

			}
		}

		resultIntent.putExtra(EXTRA_ERROR_ANALYSE, error_analyse);

		if (selectedTypeBox != null && selectedTypeBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, selectedTypeBox.getText().toString());

			if (selectedTypeBox.getTag() != null && selectedTypeBox.getTag() instanceof TagInfo) {
				TagInfo newTag = (TagInfo) selectedTypeBox.getTag();
				if (TextUtils.isEmpty(newTag.id)) {
					resultIntent.putExtra(EXTRA_TOPIC_TYPE, "");
				}
			}
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, "");
		}

		String tagContent = "";

		for (int j = 0; j < customTagGroup.getChildCount(); j++) {
			CheckBox rb = (CheckBox) customTagGroup.getChildAt(j).findViewById(R.id.tag_content);
			if (rb.getTag() != null && !TextUtils.isEmpty(((TagInfo) rb.getTag()).id) && rb.isChecked()) {
				if ("".equals(tagContent)) {
					tagContent = tagContent + rb.getText().toString();
				} else {
					tagContent = tagContent + "," + rb.getText().toString();
				}
			}
		}

		resultIntent.putExtra(EXTRA_CUSTOM_TAG, tagContent);

		if (sourceTopicsToUpdate.size() > 0 || typeTopicsToUpdate.size() > 0 || analyseTopicsToUpdate.size() > 0
				|| customTopicsToUpdate.size() > 0) {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, true);
		} else {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, false);
		}

		setResult(RESULT_OK, resultIntent);
	}

	/**
	 * Emulates single choice: checking B while A is selected unchecks A (re-entering this listener
	 * with A, which changes nothing), then records B; unchecking the selected box leaves it
	 * recorded but unchecked.
	 */
	CompoundButton.OnCheckedChangeListener sourceCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (selectedSourceBox != null && selectedSourceBox.isChecked()) {
				selectedSourceBox.setChecked(false);
			}
			if (buttonView == selectedSourceBox) {
				if (isChecked) {
					buttonView.setChecked(true);
				} else {
					buttonView.setChecked(false);
				}
			}
			selectedSourceBox = (CheckBox) buttonView;
		}

	};

	/**
	 * Same group as last time: leaves edit mode if needed, then opens the add dialog. Different
	 * group while editing: only leaves edit mode on the previous group, with no dialog until the
	 * next click.
	 */
	private void showAddTagDialog() {
		currentEditButton.setText("编辑");
		previousEditButton.setText("编辑");

		if (previousGroup == currentGroup) {
			// 当前组和上一组一样
			if (isEditing) {
				// 完成
				isEditing = false;

				resetGroup(previousGroup);
			}
			View view = View.inflate(this, R.layout.activity_tag_add_tags, null);
			final EditText input = (EditText) view.findViewById(R.id.edit_tag_et);
			ThemeDialog.Builder mBuilder = new ThemeDialog.Builder(this);
			mBuilder.setMessage("请输入要添加的标签").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					// Adding needs a network connection; without one a toast shows and no tag is
					// created.
					if (!NetworkUtils.isConnected(TagActivitySelfExam.this)) {
						Toast.makeText(TagActivitySelfExam.this, "添加标签需要联网哦~", Toast.LENGTH_SHORT).show();
						return;
					} else {
						String newTag = input.getEditableText().toString().trim();

						if (!TextUtils.isEmpty(newTag)) {
							// 比较标签是否存在
							boolean hasTag = false;
							// Duplicate check is an exact, case-sensitive match on the trimmed
							// text against labels in currentTags.
							for (int i = 0; i < currentTags.size(); i++) {

								if (newTag.equals(currentTags.get(i).topicTag)) {
									hasTag = true;
									break;
								}
							}

							if (hasTag) {
								Toast.makeText(getApplicationContext(), "标签不能相同", Toast.LENGTH_SHORT).show();
								return;
							}

							TagInfo tagInfo = new TagInfo();
							tagInfo.subjectType = currentSubject;
							tagInfo.userName = currentUser.pupilUsername;
							tagInfo.tagTypeId = currentTagType;
							tagInfo.topicTag = newTag;
							tagInfo.tagId = "";
							// An empty id marks the tag as unsaved: submitTagChanges sends it to
							// the server and putTagsInResult leaves it out.
							tagInfo.id = "";

							tagInfo.category = currentSubject;
							tagInfo.categoryUsername = currentUser.pupilUsername;
							currentTags.add(tagInfo);
							// The tag is appended before the cap check, so the list briefly holds
							// 21 entries before removal when full.
							if (currentTags.size() <= MAX_TAG_COUNT) {
								if (TAG_TYPE_SOURCE.equals(currentTagType)) {
									View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(
											R.layout.tag_edit_view, null);
									CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
									content.setText(tagInfo.topicTag);
									content.setTag(tagInfo);
									content.setChecked(false);
									content.setOnCheckedChangeListener(sourceCheckListener);
									currentGroup.addView(custom);
								} else if (TAG_TYPE_TOPIC_TYPE.equals(currentTagType)) {
									View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(
											R.layout.tag_edit_view, null);
									CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
									content.setText(tagInfo.topicTag);
									content.setTag(tagInfo);
									content.setChecked(false);
									content.setOnCheckedChangeListener(typeCheckListener);
									currentGroup.addView(custom);
								} else {
									View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(
											R.layout.tag_edit_view, null);

									CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
									content.setText(tagInfo.topicTag);
									content.setTag(tagInfo);
									currentGroup.addView(custom);

								}
							} else {
								currentTags.remove(tagInfo); // 移除
								Toast.makeText(getApplicationContext(), "最多" + MAX_TAG_COUNT + "个标签", Toast.LENGTH_SHORT)
										.show();
							}
							// topicTagLayout is shown whenever the current group has rows, which
							// unhides the custom section after its first tag is added.
							if (currentGroup.getChildCount() > 0) {
								topicTagLayout.setVisibility(View.VISIBLE);
							}
							return;
						} else {
							Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).setCustomView(view).create().show();
		} else {
			// 当前组和上一组不一样
			if (isEditing) {
				// 完成
				isEditing = false;
				// Switching groups while editing only ends edit mode; the user must click add
				// again to get the dialog.
				resetGroup(previousGroup);
			} else {
				// 本来就没处于编辑状态
				View view = View.inflate(this, R.layout.activity_tag_add_tags, null);
				final EditText input = (EditText) view.findViewById(R.id.edit_tag_et);
				ThemeDialog.Builder mBuilder = new ThemeDialog.Builder(this);
				mBuilder.setMessage("请输入要添加的标签").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						if (!NetworkUtils.isConnected(TagActivitySelfExam.this)) {
							Toast.makeText(TagActivitySelfExam.this, "添加标签需要联网哦~", Toast.LENGTH_SHORT).show();
							return;
						} else {

							String newTag = input.getEditableText().toString().trim();

							if (!TextUtils.isEmpty(newTag)) {
								boolean hasTag = false;
								for (int i = 0; i < currentTags.size(); i++) {

									if (newTag.equals(currentTags.get(i).topicTag)) {
										hasTag = true;
										break;
									}
								}

								if (hasTag) {
									Toast.makeText(getApplicationContext(), "标签不能相同", Toast.LENGTH_SHORT).show();
									return;

								}

								TagInfo tagInfo = new TagInfo();
								tagInfo.subjectType = currentSubject;
								tagInfo.userName = currentUser.pupilUsername;
								tagInfo.tagTypeId = currentTagType;
								tagInfo.topicTag = newTag;
								tagInfo.tagId = "";
								tagInfo.id = "";

								tagInfo.category = currentSubject;
								tagInfo.categoryUsername = currentUser.pupilUsername;
								currentTags.add(tagInfo);
								if (currentTags.size() <= MAX_TAG_COUNT) {
									if (TAG_TYPE_SOURCE.equals(currentTagType)) {
										View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(
												R.layout.tag_edit_view, null);
										CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
										content.setText(tagInfo.topicTag);
										content.setTag(tagInfo);
										content.setChecked(false);
										content.setOnCheckedChangeListener(sourceCheckListener);
										currentGroup.addView(custom);
									} else if (TAG_TYPE_TOPIC_TYPE.equals(currentTagType)) {
										View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(
												R.layout.tag_edit_view, null);
										CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
										content.setText(tagInfo.topicTag);
										content.setTag(tagInfo);
										content.setChecked(false);
										content.setOnCheckedChangeListener(typeCheckListener);
										currentGroup.addView(custom);
									} else {
										View custom = TagActivitySelfExam.this.getLayoutInflater().inflate(
												R.layout.tag_edit_view, null);
										CheckBox content = (CheckBox) custom.findViewById(R.id.tag_content);
										content.setText(tagInfo.topicTag);
										content.setTag(tagInfo);

										currentGroup.addView(custom);
									}
								} else {
									currentTags.remove(tagInfo); // 移除
									Toast.makeText(getApplicationContext(), "最多" + MAX_TAG_COUNT + "个标签", Toast.LENGTH_SHORT)
											.show();
								}

								if (currentGroup.getChildCount() > 0) {
									topicTagLayout.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(getApplicationContext(), "输入的内容不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setCustomView(view).create().show();

			}
		}
	}

	/**
	 * 重置组件状态
	 */

	private void resetGroup(AutoLineRadioGroup currentgroup) {
		View select;
		View del;
		View content;
		// Hides every delete icon, removes row click handlers and unchecks and re-enables boxes so
		// the group is back in selection mode.
		int childCount = currentgroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			select = currentgroup.getChildAt(i);
			content = select.findViewById(R.id.tag_content);
			del = select.findViewById(R.id.tag_del);
			del.setVisibility(View.INVISIBLE);
			select.setOnClickListener(null);
			// 此处设置checkBox的点击状态监听

			if (sourceGroup == currentgroup) {
				// Source boxes regain sourceCheckListener after being unchecked, and the
				// remembered source choice is cleared.
				selectedSourceBox = null;
				((CheckBox) content).setChecked(false);
				((CheckBox) content).setClickable(true);
				((CheckBox) content).setOnCheckedChangeListener(sourceCheckListener);
				((CheckBox) content).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
			} else if (analyseGroup == currentgroup) {
				selectedTypeBox = null;
				((CheckBox) content).setChecked(false);
				((CheckBox) content).setClickable(true);
				((CheckBox) content).setOnCheckedChangeListener(typeCheckListener);
				((CheckBox) content).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
			} else {
				// Other groups are unchecked and re-enabled by resetTagView; their existing
				// listeners stay as they were.
				resetTagView(content);
			}
		}
	}

	/**
	 * 重置TagView的状态
	 */
	private void resetTagView(View tagContent) {
		// Handles both RadioButton and CheckBox rows; any other view type is left unchanged.
		if (tagContent instanceof RadioButton) {
			((RadioButton) tagContent).setChecked(false);
			((RadioButton) tagContent).setClickable(true);
			((RadioButton) tagContent).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
		} else {
			if (tagContent instanceof CheckBox) {
				((CheckBox) tagContent).setChecked(false);
				((CheckBox) tagContent).setClickable(true);
				((CheckBox) tagContent).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
			}
		}
	}

	/**
	 * 取消选中并禁用标签的点击。
	 */
	private void disableTagView(View tagContent) {
		// Used when entering edit mode so a row click deletes rather than toggles; non-CheckBox
		// views are left unchanged.
		if (tagContent instanceof CheckBox) {
			((CheckBox) tagContent).setChecked(false);
			((CheckBox) tagContent).setClickable(false);
			((CheckBox) tagContent).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
		}
	}

	/**
	 * Same single-choice scheme as sourceCheckListener, tracked in selectedTypeBox.
	 */
	CompoundButton.OnCheckedChangeListener typeCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (selectedTypeBox != null && selectedTypeBox.isChecked()) {
				selectedTypeBox.setChecked(false);
			}

			if (buttonView == selectedTypeBox) {
				if (isChecked) {
					buttonView.setChecked(true);
				} else {
					buttonView.setChecked(false);
				}
			}

			selectedTypeBox = (CheckBox) buttonView;
		}

	};

	/**
	 * Turns request result codes into handler55 messages; the codes are matched as given and 263
	 * is forwarded under the same number.
	 */
	@Override
	public void onTaskResult(int what, BaseRequest result) {
		switch (what) {
		case 272: {

			// With deletions queued, every stored topic of the subject is loaded so
			// topicLoadCallback can strip the deleted labels; otherwise the activity finishes, 500
			// ms later if new tags were sent.
			if (sourceTopicsToUpdate.size() > 0 || typeTopicsToUpdate.size() > 0 || analyseTopicsToUpdate.size() > 0
					|| customTopicsToUpdate.size() > 0) {
				// 更新题目标签
				// 针对每一题进行更新

				dataManager.loadBySubject(this, currentSubject, topicLoadCallback);

			} else {

				if (hasUnsavedTags) {
					handler55.sendEmptyMessageDelayed(MSG_FINISH, 500);
				} else {
					handler55.sendEmptyMessage(MSG_FINISH);
				}

			}
			break;
		}

		case 274: {
			handler55.sendEmptyMessage(MSG_DISMISS_ONLY);
			break;
		}
		case 273: {
			handler55.sendEmptyMessage(MSG_FINISH);
			break;
		}

		case 160:
			// The uploaded topic is written back to the local store before finishing; the 500 ms
			// delay applies even when result is not a TopicUploadRequest.
			if (result instanceof TopicUploadRequest) {
				CreateTopicInfo createtopicInfo = ((TopicUploadRequest) result).getTopicInfo();
				dataManager.updateTopicById(this, createtopicInfo, true);
			}
			handler55.sendEmptyMessageDelayed(MSG_FINISH_AFTER_UPLOAD, 500);
			break;

		case 159:
			handler55.sendEmptyMessage(MSG_FINISH_NO_CHANGE);
			break;
		case 275:
			handler55.sendEmptyMessageDelayed(MSG_SAVE_AND_FINISH, 500);
			break;
		case 263:
			handler55.sendEmptyMessage(263);
			break;
		case 264: {
			// Rereads tags from the local store through loadTags, on handler55's thread.
			handler55.sendEmptyMessage(MSG_LOAD_TAGS);
			break;
		}
		case 265: {
			handler55.sendEmptyMessage(MSG_RELOAD_TAGS);
			break;
		}
		}
	}

	/**
	 * Binds title, back and confirm buttons, the four groups and the rating bar; the add and edit
	 * buttons get listeners but are set GONE, and nothing in this class makes them visible.
	 */
	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setText("确认");
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.txt_title);
		textView.setText("标签");
		textView.setVisibility(View.VISIBLE);
		sourceGroup = (AutoLineRadioGroup) findViewById(R.id.tipic_source_rg);
		analyseGroup = (AutoLineRadioGroup) findViewById(R.id.error_analyse_rg);
		typeGroup = (AutoLineRadioGroup) findViewById(R.id.topic_type_rg);
		customTagGroup = (AutoLineRadioGroup) findViewById(R.id.topic_tag_rg);

		// 题源
		TextView addTopicSourceButton = (TextView) findViewById(R.id.add_topic_source_tag);
		addTopicSourceButton.setOnClickListener(this);
		editTopicSourceButton = (TextView) findViewById(R.id.edit_topic_source_tag);
		editTopicSourceButton.setOnClickListener(this);
		addTopicSourceButton.setVisibility(View.GONE);
		editTopicSourceButton.setVisibility(View.GONE);

		// 题目类型
		TextView addTopicTypeButton = (TextView) findViewById(R.id.add_topic_type_tag);
		addTopicTypeButton.setOnClickListener(this);
		editTopicTypeButton = (TextView) findViewById(R.id.edit_toppic_type_tag);
		editTopicTypeButton.setOnClickListener(this);
		addTopicTypeButton.setVisibility(View.GONE);
		editTopicTypeButton.setVisibility(View.GONE);

		// 错因分析
		TextView addErrorAnalyseButton = (TextView) findViewById(R.id.add_error_analyse_tag);
		addErrorAnalyseButton.setOnClickListener(this);
		this.editErrorAnalyseButton = (TextView) findViewById(R.id.edit_error_analyse_tag);
		editErrorAnalyseButton.setOnClickListener(this);
		addErrorAnalyseButton.setVisibility(View.GONE);
		editErrorAnalyseButton.setVisibility(View.GONE);

		// 自定义
		addCustomTagButton = (TextView) findViewById(R.id.add_custom_tag);
		addCustomTagButton.setOnClickListener(this);
		addCustomTagButton.setVisibility(View.GONE);
		editCustomTagButton = (TextView) findViewById(R.id.edit_custom_tag);
		editCustomTagButton.setOnClickListener(this);
		editCustomTagButton.setVisibility(View.GONE);

		topicTagLayout = (RelativeLayout) findViewById(R.id.topic_tag_rl);

		importanceBar = (RatingBar) findViewById(R.id.important_ratingbar);

		importanceBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Rating 0 clears importance; rating 3 maps to STAR_LABELS[2]; the int cast drops
				// fractions, so 2.5 maps to index 1; ratings above the label count write nothing.
				if (rating == 0) {
					resultIntent.putExtra(EXTRA_IMPORTANCE, "");
				} else {
					if (rating <= STAR_LABELS.length) {
						resultIntent.putExtra(EXTRA_IMPORTANCE, STAR_LABELS[(int) rating - 1]);
					}
				}
			}

		});

		// Runs after the listener is attached, so setRating there writes the same label back into
		// resultIntent.
		restoreImportance();
	}

	/**
	 * Maps the stored importance label back to a rating of index + 1; an empty or unknown label
	 * leaves the bar unchanged.
	 */
	private void restoreImportance() {
		String intentImportance = resultIntent.getStringExtra(EXTRA_IMPORTANCE);

		if (!TextUtils.isEmpty(intentImportance)) {
			for (int i = 0; i < STAR_LABELS.length; i++) {
				if (intentImportance.equals(STAR_LABELS[i])) {
					importanceBar.setRating(i + 1);
					break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Copies the five tag and importance extras into a new resultIntent with null replaced by "",
	 * so later reads never see null for them.
	 */
	@Override
	public void initData() {
		dataManager = ClientApplication.getInstance().getSessionManager();
		currentUser = dataManager.getLoginedUser(this);

		Intent intent = this.getIntent();

		if (intent != null) {
			currentSubject = intent.getStringExtra(EXTRA_SUBJECT);

			// 标签基本数据
			// 题源 错因分析 题目类型 重要程度
			String topicSource = intent.getStringExtra(EXTRA_TOPIC_SOURCE);

			String errorAnalyse = intent.getStringExtra(EXTRA_ERROR_ANALYSE);

			String topicType = intent.getStringExtra(EXTRA_TOPIC_TYPE);
			// 此处转换：若intent中没数据，默认设置成空字符串
			resultIntent = new Intent();
			resultIntent.putExtra(EXTRA_CUSTOM_TAG,
					intent.getStringExtra(EXTRA_CUSTOM_TAG) == null ? "" : intent.getStringExtra(EXTRA_CUSTOM_TAG));
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE,
					intent.getStringExtra(EXTRA_TOPIC_SOURCE) == null ? "" : intent.getStringExtra(EXTRA_TOPIC_SOURCE));
			resultIntent.putExtra(EXTRA_TOPIC_TYPE,
					intent.getStringExtra(EXTRA_TOPIC_TYPE) == null ? "" : intent.getStringExtra(EXTRA_TOPIC_TYPE));
			resultIntent.putExtra(EXTRA_ERROR_ANALYSE,
					intent.getStringExtra(EXTRA_ERROR_ANALYSE) == null ? "" : intent.getStringExtra(EXTRA_ERROR_ANALYSE));
			resultIntent.putExtra(EXTRA_IMPORTANCE,
					intent.getStringExtra(EXTRA_IMPORTANCE) == null ? "" : intent.getStringExtra(EXTRA_IMPORTANCE));

		}
	}

	/**
	 * Uses cached tags only when the first entry's category and categoryUsername match the current
	 * subject and user; otherwise it asks the server once and shows a rotating dialog.
	 */
	private void loadTags() {
		allTags = dataManager.getTags(this, currentSubject, currentUser.pupilUsername);
		String tagType;
		String topicTag;
		TagInfo tagInfo;

		sourceTags.clear();
		typeTags.clear();
		analyseTags.clear();
		customTags.clear();

		// 取出所有的标签 以科目为刷新标准
		if (allTags != null && allTags.size() > 0) {
			// Only the first cached entry is checked against subject and user; the rest are sorted
			// on that basis.
			if (currentSubject.equals(allTags.get(0).category)
					&& currentUser.pupilUsername.equals(allTags.get(0).categoryUsername)) {
				for (int i = 0; i < allTags.size(); i++) {
					tagInfo = allTags.get(i);
					tagType = tagInfo.tagTypeId;
					topicTag = tagInfo.topicTag;

					// 同标签名称的进行过滤

					if (TAG_TYPE_SOURCE.equals(tagType)) {
						sourceTags.add(tagInfo);

						// Each tag is appended, then earlier entries are scanned; a match removes
						// the new one, so the first label wins: [A,B,A] becomes [A,B].
						for (int j = sourceTags.size() - 2; j >= 0; j--) {
							if (sourceTags.get(j).topicTag.equals(topicTag)) {
								sourceTags.remove(sourceTags.size() - 1);
								break;
							}
						}
					}
					if (TAG_TYPE_TOPIC_TYPE.equals(tagType)) {
						typeTags.add(tagInfo);
						for (int j = typeTags.size() - 2; j >= 0; j--) {
							if (typeTags.get(j).topicTag.equals(topicTag)) {
								typeTags.remove(typeTags.size() - 1);
								break;
							}
						}
					}

					if (TAG_TYPE_ERROR_ANALYSE.equals(tagType)) {
						analyseTags.add(tagInfo);

						for (int j = analyseTags.size() - 2; j >= 0; j--) {
							if (analyseTags.get(j).topicTag.equals(topicTag)) {
								analyseTags.remove(analyseTags.size() - 1);
								break;
							}
						}

					}

					// 存储自定义标签
					if (TAG_TYPE_CUSTOM.equals(tagType)) {
						customTags.add(tagInfo);
						for (int j = customTags.size() - 2; j >= 0; j--) {
							if (customTags.get(j).topicTag.equals(topicTag)) {
								customTags.remove(customTags.size() - 1);
								break;
							}
						}
					}
				}
				// Views are rebuilt through handler55 rather than directly from this method.
				handler55.sendEmptyMessage(MSG_REFRESH_VIEWS);
			} else {
				if (!loadRequested) {
					loadRequested = true;
					String pupilusername = currentUser.pupilUsername;
					TagsInfoRequest req = new TagsInfoRequest(this, currentSubject, pupilusername);
					sendRequest(req, this);
					loadingDialog20 = DialogHelper.createRotateDialog(this);
					loadingDialog20.show();
				} else {
					// A second call without usable cached tags does not resend the request, only
					// dismisses the dialog.
					handler55.sendEmptyMessage(MSG_DISMISS_ONLY);
				}
			}
		} else {

			if (!loadRequested) {
				loadRequested = true;
				String pupilusername = currentUser.pupilUsername;
				TagsInfoRequest req = new TagsInfoRequest(this, currentSubject, pupilusername);
				sendRequest(req, this);
				loadingDialog20 = DialogHelper.createRotateDialog(this);
				loadingDialog20.show();
			} else {
				handler55.sendEmptyMessage(MSG_DISMISS_ONLY);
			}

		}
	}

	@Override
	protected void onDestroy() {
		if (tagsChangedReceiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(tagsChangedReceiver);
		}
		super.onDestroy();
	}

}
