/*
 * Lets the user pick, add and delete a topic's tags in four groups (source, type, error analysis,
 * custom) and returns the choice to the caller as string extras on the result intent. Tags are
 * read from the local store for the subject and user, or requested from the server once when the
 * store has none. They are then bucketed by tagTypeId into four lists that refreshTagViews turns
 * into checkbox rows. Each add and edit button points the shared current/previous fields and
 * targetTags at one group before showAddTagDialog or toggleEditMode runs, so those methods depend
 * on that setup. On confirm, new tags (empty id) go up in one AddTagInfosTask and each deleted tag
 * in its own DeleteTagRequest; results come back through onTaskResult and are posted to the
 * handler, and stored topics still naming a deleted tag are rewritten and re-uploaded before the
 * screen closes.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.pridevio.request.AccountManager;
import com.pridevio.request.AddTagInfosTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DeleteTagRequest;
import com.pridevio.request.TagsInfoRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑标签的页面
 */
public class TagActivity extends BaseActivity {
	public boolean topicTagsModified = false;

	/**
	 * Handler message codes. The handler also accepts the raw values 185, 263 and 274, which share
	 * the same switch, so a new code must avoid all of these values.
	 */
	private final static int MSG_RELOAD_TAGS = 500;
	private final static int MSG_FINISH = 501;
	private final static int MSG_TAGS_ADDED = 502;
	/**
	 * Values of TagInfo.tagTypeId that decide which of the four groups a tag lands in. A new tag
	 * gets currentTagType as its tagTypeId, so it files into the same group on the next load.
	 */
	private final static String TYPE_SOURCE = "9";
	private final static String TYPE_TYPE = "10";
	public final static String TYPE_CUSTOM = "11";
	private final static String TYPE_ANALYSE = "12";

	private final static int MSG_DISMISS_DIALOG = 1;
	private final static int MSG_RESET_AND_RELOAD = 2;
	public final static int MSG_TAGS_LOADED = 3;
	public final static int MSG_ADD_TAGS_FAILED = 4;
	public final static int MSG_TOPIC_UPDATED = 5;
	public final static int MSG_TOPIC_UPDATE_FAILED = 6;
	public final static int MSG_HIDE_LOADING = 7;
	/**
	 * Upper bound on tags per group, checked after a new tag is appended: 20 existing tags plus
	 * one makes 21, so the new one is removed again and a toast is shown.
	 */
	protected final static int MAX_TAG_COUNT = 20;

	/**
	 * Keys shared by the launching intent and resultIntent. Apart from EXTRA_SUBJECT and
	 * EXTRA_NEED_UPDATE_TOPICS, initData copies each from the caller, with null becoming "".
	 * Multi-valued extras hold comma-joined tag texts such as "a,b".
	 */
	public final static String EXTRA_SUBJECT = "subject";
	public final static String EXTRA_TOPIC_SOURCE = "topicSource";
	public final static String EXTRA_ERROR_ANALYSE = "errorAnalyse";
	public final static String EXTRA_TOPIC_TYPE = "topicType";
	public final static String EXTRA_IMPORTANCE = "importance";
	public final static String EXTRA_CUSTOM_TAG = "custom_tag";
	public final static String EXTRA_NEED_UPDATE_TOPICS = "isNeedUpdateTopics";

	/**
	 * Result passed to setResult. It starts as a copy of the caller's selection and
	 * refreshTagViews reads it to pre-check boxes, so it must exist before tags are shown; it
	 * stays null when getIntent() returns null.
	 */
	private Intent resultIntent;
	private TextView backButton;
	private TextView commonButton;
	
	private TextView editSourceButton;
	private TextView editTypeButton;
	private TextView editAnalyseButton;
	private TextView addCustomTagButton;
	private TextView editCustomTagButton;
	private RelativeLayout tagLayout;

	private Dialog loadingDialog;
	/**
	 * Last box touched in the single-choice source and type groups. It may point at a box that was
	 * later unchecked, so every reader tests isChecked() before using its text.
	 */
	private CheckBox selectedTypeBox;
	private CheckBox selectedSourceBox;
	private RatingBar ratingBar;

	private AutoLineRadioGroup sourceGroup;
	private AutoLineRadioGroup typeGroup;
	private AutoLineRadioGroup analyseGroup;
	private AutoLineRadioGroup customGroup;
	/**
	 * The current fields name the group the latest add/edit button targets, and the previous
	 * fields name the one before it; on the first button press both get the same group. Edit mode
	 * is always left on previousGroup, the group that was being edited.
	 */
	private AutoLineRadioGroup currentGroup;
	private AutoLineRadioGroup previousGroup;

	private TextView currentEditButton;
	private TextView previousEditButton;
	
	/**
	 * Raw rows from the local store for the subject and user, before bucketing and de-duplication.
	 */
	private ArrayList<TagInfo> allTags = new ArrayList<TagInfo>();
	/**
	 * Points at one of the four pending lists, chosen together with currentTags, so
	 * tagRemoveListener queues deletions for the right group.
	 */
	private ArrayList<TagInfo> targetTags;
	/**
	 * Stored tags the user removed in edit mode. uploadNewTags sends one DeleteTagRequest per
	 * entry, topicCallback strips these texts from stored topics, and any non-empty list sets
	 * EXTRA_NEED_UPDATE_TOPICS to true.
	 */
	private ArrayList<TagInfo> pendingCustomTags = new ArrayList<TagInfo>();
	private ArrayList<TagInfo> pendingSourceTags = new ArrayList<TagInfo>();
	private ArrayList<TagInfo> pendingTypeTags = new ArrayList<TagInfo>();
	private ArrayList<TagInfo> pendingAnalyseTags = new ArrayList<TagInfo>();
	/**
	 * Displayed tags per group, free of duplicate topicTag texts after loadTagsFromDatabase. Tags
	 * added in the dialog are appended here with id "" until they are saved.
	 */
	private List<TagInfo> sourceTags = new ArrayList<TagInfo>();
	private List<TagInfo> typeTags = new ArrayList<TagInfo>();
	private List<TagInfo> analyseTags = new ArrayList<TagInfo>();
	private List<TagInfo> customTags = new ArrayList<TagInfo>();
	
	/**
	 * Alias of the list for the group being added to or edited, used by the add dialog, the remove
	 * listener and hasUserTags.
	 */
	private List<TagInfo> currentTags;
	private List<TagInfo> previousTags;
	private LinearLayout importanceLayout;

	private TopicLoader dataManager;
	private UserInfo userInfo;
	/**
	 * True while one group shows delete markers. Only one group is in edit mode at a time, and it
	 * is always the one in previousGroup when edit mode is left.
	 */
	private boolean editing = false;
	/**
	 * Scratch value shared by topicCallback and its removeExistingTags helper: the caller loads a
	 * topic field into it, the helper rewrites it, and the caller copies it back.
	 */
	private String tempTag = null;
	private String subject;
	private String currentTagType;
	/**
	 * Raised by removeExistingTags when a topic field lost a tag text, and cleared once that topic
	 * is collected for re-upload.
	 */
	private boolean tagConflict = false;
	/**
	 * Makes the server tag request go out at most once per activity instance; later empty loads
	 * only hide the loading dialog.
	 */
	private boolean tagsRequested;

	/**
	 * Reloads and regroups tags from the local store whenever the broadcast registered in onCreate
	 * arrives.
	 */
	private BroadcastReceiver tagsChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.yangment.cuotiben.tagschanged".equals(intent.getAction())) {
				loadTagsFromDatabase();
			}
		}
	};
	
	/**
	 * Receives every stored topic of the subject after deletions were sent, removes the deleted
	 * tag texts from each topic's four tag fields, and re-uploads only the topics that changed.
	 */
	private TopicListCallback topicCallback = new TopicListCallback() {
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> list) {
			if (list != null) {
				List<CreateTopicInfo> newResults = new ArrayList<CreateTopicInfo>();
				for (int i = 0; i < list.size(); i++) {
					CreateTopicInfo t = list.get(i);
					// Each field passes through the shared tempTag: copied in, filtered against
					// the matching pending list, copied back, then cleared. Example: topicTag
					// "a,b,c" with "b" pending deletion becomes "a,c" and flags the topic.
					tempTag = t.topicSource;
					removeExistingTags(pendingSourceTags);
					t.topicSource = tempTag;
					tempTag = "";
					tempTag = t.mTopicType;
					removeExistingTags(pendingTypeTags);
					t.mTopicType = tempTag;
					tempTag = "";
					tempTag = t.mFaultAnilysis;
					removeExistingTags(pendingAnalyseTags);
					t.mFaultAnilysis = tempTag;
					tempTag = "";
					tempTag = t.topicTag;
					removeExistingTags(pendingCustomTags);
					t.topicTag = tempTag;
					tempTag = "";
					// Only topics that lost at least one tag are collected; contains() keeps the
					// same topic from being queued twice.
					if (tagConflict) {
						if (!newResults.contains(t)) {
							newResults.add(t);
						}
						tagConflict = false;
						tempTag = "";
					}
				}
				// Nothing to rewrite, so the screen closes now; when new tags were also added, the
				// close waits 500 ms.
				if (newResults.size() == 0) {
					if (!hasNewTags) {
						handler.sendEmptyMessage(MSG_FINISH);
					} else {
						handler.sendEmptyMessageDelayed(MSG_FINISH, 500L);
					}
				}
				// Each changed topic is re-uploaded with operation 2. Result 160 or 159 in
				// onTaskResult then posts a message that closes the screen.
				for (int i = 0; i < newResults.size(); i++) {
					CreateTopicInfo info = newResults.get(i);
					TopicUploadRequest r = new TopicUploadRequest(TagActivity.this, info, userInfo);
					r.setOperation(2);
					sendRequest(r, TagActivity.this);
				}
			}
		}

		// Rewrites tempTag without any text found in tags, and leaves it unchanged when tags or
		// tempTag is empty. A comma list is split, matching parts are blanked and the rest
		// rejoined, so "a,b" minus "a" gives "b". A single value that matches becomes "".
		private void removeExistingTags(ArrayList<TagInfo> tags) {
			if (tags.size() > 0) {
				if (!TextUtils.isEmpty(tempTag) && tempTag.contains(",")) {
					String[] tempInfos = tempTag.split(",");
					for (int j = 0; j < tags.size(); j++) {
						TagInfo tagInfo = tags.get(j);
						String temp = tagInfo.topicTag;
						for (int k = 0; k < tempInfos.length; k++) {
							String part = tempInfos[k];
							if (part.equals(temp)) {
								tempInfos[k] = "";
								tagConflict = true;
							}
						}
					}
					// Rejoins the non-empty parts without leading or doubled commas: parts "",
					// "b", "c" give "b,c".
					String str = "";
					for (int k1 = 0; k1 < tempInfos.length; k1++) {
						if (TextUtils.isEmpty(str)) {
							if (!TextUtils.isEmpty(tempInfos[k1])) {
								str = tempInfos[k1];
							}
						} else if (!TextUtils.isEmpty(tempInfos[k1])) {
							str = str + "," + tempInfos[k1];
						}
					}
					tempTag = str;
				} else if (!TextUtils.isEmpty(tempTag)) {
					for (int k = 0; k < tags.size(); k++) {
						TagInfo tagInfo = tags.get(k);
						if (tempTag.equals(tagInfo.topicTag)) {
							tagConflict = true;
							tempTag = "";
							return;
						}
					}
				}
			}
		}
	};

	/**
	 * Click handler set on deletable rows in edit mode. It reads the row's tag text, drops every
	 * entry in currentTags with that text unless its userName is "null", and removes the row view
	 * from the group.
	 */
	private View.OnClickListener tagRemoveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = null;
			String str = "";
			view = v.findViewById(R.id.tag_content);
			if (view instanceof CheckBox) {
				str = ((CheckBox) view).getText().toString();
			} else if (view instanceof RadioButton) {
				str = ((RadioButton) view).getText().toString();
			}
			int size = currentTags.size();
			for (int i = 0; i < size; i++) {
				TagInfo info = currentTags.get(i);
				//不删除名字为空的标签
				if (info.topicTag.equals(str) && !"null".equals(info.userName)) {
					// Only tags that already have a server id are queued in targetTags for
					// deletion. A new tag with id "" was never uploaded, so dropping it from
					// currentTags is enough. contains() keeps a tag from being queued twice.
					if (!TextUtils.isEmpty(info.id)) {
						if (!targetTags.contains(info)) {
							targetTags.add(info);
						}
					}
					currentTags.remove(info);
					// Steps back after a removal so the element that shifted into index i is also
					// checked.
					--size;
					--i;
				}
			}
			currentGroup.removeView(v);
		}
	};

	/**
	 * Bound to the thread that creates the activity, so UI work posted from onTaskResult and the
	 * callbacks runs here. Most cases dismiss the loading dialog, and several also finish with a
	 * fade-out.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_DIALOG:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			// Keeps the dialog up while deletions or new tags are still in flight, then empties
			// all four groups on screen.
			case MSG_RESET_AND_RELOAD:
				if (loadingDialog != null) {
					if (!hasPendingUploads && !hasNewTags) {
						loadingDialog.dismiss();
					}
				}
				sourceTags.clear();
				typeTags.clear();
				analyseTags.clear();
				customTags.clear();
				refreshTagViews();
				break;
			case MSG_TAGS_LOADED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				refreshTagViews();
				break;
			// Closes only when no deletions are pending; otherwise the screen stays open for those
			// results. The toast shows in both cases.
			case MSG_ADD_TAGS_FAILED:
				if (!hasPendingUploads) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					finish();
					overridePendingTransition(0, R.anim.anim_activity_fade_out);
				}
				Toast.makeText(TagActivity.this, "添加标签失败", Toast.LENGTH_SHORT).show();
				break;
			// Both upload outcomes close the screen; putTagsInResult already set the result before
			// the upload started.
			case MSG_TOPIC_UPDATED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				finish();
				overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			case MSG_TOPIC_UPDATE_FAILED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				finish();
				overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			case MSG_HIDE_LOADING:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			// Raw code forwarded from onTaskResult. It shows the forced-logout dialog instead of
			// closing the screen.
			case 185:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Logger.log("info--003----------showDialog");
				AccountManager.getInstance().showForceLogoutDialog(TagActivity.this);
				break;
			case 263:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				finish();
				overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			case 274:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			case MSG_RELOAD_TAGS:
				loadTagsFromDatabase();
				break;
			case MSG_FINISH:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				finish();
				overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			// New tags are now saved, so saveSelections rewrites the result with them included.
			// When deletions are still pending, the screen stays open and closes later through the
			// topic rewrite path.
			case MSG_TAGS_ADDED:
				saveSelections();
				if (hasPendingUploads) {
					return;
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					finish();
					overridePendingTransition(0, R.anim.anim_activity_fade_out);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Second reference to the same Handler instance.
	 */
	public Handler handler54 = handler;

	/**
	 * Rebuilds all four groups from the tag lists and pre-checks boxes from resultIntent. Source
	 * and type rows get the single-choice listeners. Analyse and custom rows get none, so several
	 * of them can be checked.
	 */
	private void refreshTagViews() {
		sourceGroup.removeAllViews();
		for (int i = 0; i < sourceTags.size(); i++) {
			TagInfo info = sourceTags.get(i);
			View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox view = (CheckBox) inflate.findViewById(R.id.tag_content);
			view.setText(info.topicTag);
			view.setTag(info);
			view.setOnCheckedChangeListener(sourceCheckListener);
			// Source is single-valued, so only an exact match is checked and remembered as the
			// selection.
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_TOPIC_SOURCE) != null
					&& resultIntent.getStringExtra(EXTRA_TOPIC_SOURCE).equals(info.topicTag)) {
				view.setChecked(true);
				selectedSourceBox = view;
			}
			sourceGroup.addView(inflate);
		}
		
		typeGroup.removeAllViews();
		for (int i = 0; i < typeTags.size(); i++) {
			View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox view = (CheckBox) inflate.findViewById(R.id.tag_content);
			view.setText(typeTags.get(i).topicTag);
			view.setTag(typeTags.get(i));
			view.setOnCheckedChangeListener(typeCheckListener);
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_TOPIC_TYPE) != null) {
				String type = resultIntent.getStringExtra(EXTRA_TOPIC_TYPE);
				// A type value that contains a comma checks nothing, since this group allows only
				// one choice.
				if (TextUtils.isEmpty(type) || !type.contains(",")) {
					if (!TextUtils.isEmpty(type) && type.equals(typeTags.get(i).topicTag)) {
						view.setChecked(true);
						selectedTypeBox = view;
					}
				}
			}
			typeGroup.addView(inflate);
		}
		
		analyseGroup.removeAllViews();
		for (int i = 0; i < analyseTags.size(); i++) {
			View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox view = (CheckBox) inflate.findViewById(R.id.tag_content);
			view.setText(analyseTags.get(i).topicTag);
			view.setTag(analyseTags.get(i));
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_ERROR_ANALYSE) != null) {
				String analyse = resultIntent.getStringExtra(EXTRA_ERROR_ANALYSE);
				// Comma-joined values check each listed tag: "x,y" checks the rows for x and y.
				if (!TextUtils.isEmpty(analyse) && analyse.contains(",")) {
					String[] subs = analyse.split(",");
					for (int k = 0; k < subs.length; k++) {
						if (subs[k].equals(analyseTags.get(i).topicTag)) {
							view.setChecked(true);
							break;
						}
					}
				}else {
					if (!TextUtils.isEmpty(analyse) && analyse.equals(analyseTags.get(i).topicTag)) {
						view.setChecked(true);
					}
				}
			}
			analyseGroup.addView(inflate);
		}
		
		customGroup.removeAllViews();
		// The custom section is hidden while it has no tags; the add dialog makes it visible again
		// once a row is added.
		if (customTags.size() == 0) {
			tagLayout.setVisibility(View.GONE);
		} else {
			tagLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < customTags.size(); i++) {
			View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
			CheckBox view = (CheckBox) inflate.findViewById(R.id.tag_content);
			view.setText(customTags.get(i).topicTag);
			view.setTag(customTags.get(i));
			if (resultIntent != null && resultIntent.getStringExtra(EXTRA_CUSTOM_TAG) != null) {
				String tag = resultIntent.getStringExtra(EXTRA_CUSTOM_TAG);
				if (!TextUtils.isEmpty(tag) && tag.contains(",")) {
					String[] subs = tag.split(",");
					for (int k = 0; k < subs.length; k++) {
						if (subs[k].equals(customTags.get(i).topicTag)) {
							view.setChecked(true);
							break;
						}
					}
				}else {
					if (!TextUtils.isEmpty(tag) && tag.equals(customTags.get(i).topicTag)) {
						view.setChecked(true);
					}
				}
			}
			customGroup.addView(inflate);
		}
	}

	/**
	 * Keeps at most one source box checked. Checking B while A is checked unchecks A, which
	 * re-enters this listener for A and sets selectedSourceBox to A; back in B's call it is set to
	 * B. Unchecking the selected box leaves it as selectedSourceBox, but unchecked.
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
	 * Same single-choice rule as sourceCheckListener, applied to the type group through
	 * selectedTypeBox.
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
	 * Set by uploadNewTags for each confirm: hasNewTags when unsaved tags were sent,
	 * hasPendingUploads when deletions were sent. The handler and onTaskResult read them to decide
	 * whether to keep waiting and whether to delay the close by 500 ms.
	 */
	private boolean hasNewTags = false;
	private boolean hasPendingUploads = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		// The receiver is registered before the first load and unregistered in onDestroy.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.yangment.cuotiben.tagschanged");
		registerReceiver(tagsChangedReceiver, iFilter);
		
		// Order matters: initData sets userInfo, subject and resultIntent, initViews finds the
		// groups, and only then can loadTagsFromDatabase fill them.
		initData();
		initViews();
		loadTagsFromDatabase();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;

		// Every add/edit case repeats the same setup. It shifts the current group and button into
		// previous, points the current fields, targetTags and currentTagType at the chosen group,
		// then opens the dialog or toggles edit mode.
		case R.id.add_topic_source_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = sourceGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = sourceGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editSourceButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editSourceButton;
			}
			previousTags = currentTags;
			currentTags = sourceTags;
			targetTags = pendingSourceTags;
			currentTagType = TYPE_SOURCE;
			showAddTagDialog();
			break;
			
		case R.id.edit_topic_source_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = sourceGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = sourceGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editSourceButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editSourceButton;
			}
			previousTags = currentTags;
			currentTags = sourceTags;
			targetTags = pendingSourceTags;
			currentTagType = TYPE_SOURCE;
			toggleEditMode();
			break;
			
		case R.id.add_topic_type_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = typeGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = typeGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editTypeButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editTypeButton;
			}
			previousTags = currentTags;
			currentTags = typeTags;
			targetTags = pendingTypeTags;
			currentTagType = TYPE_TYPE;
			showAddTagDialog();
			break;
			
		case R.id.edit_toppic_type_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = typeGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = typeGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editTypeButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editTypeButton;
			}
			previousTags = currentTags;
			currentTags = typeTags;
			targetTags = pendingTypeTags;
			currentTagType = TYPE_TYPE;
			toggleEditMode();
			break;
		case R.id.add_error_analyse_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = analyseGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = analyseGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editAnalyseButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editAnalyseButton;
			}
			previousTags = currentTags;
			currentTags = analyseTags;
			targetTags = pendingAnalyseTags;
			currentTagType = TYPE_ANALYSE;
			showAddTagDialog();
			break;
			
		case R.id.edit_error_analyse_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = analyseGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = analyseGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editAnalyseButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editAnalyseButton;
			}
			previousTags = currentTags;
			currentTags = analyseTags;
			targetTags = pendingAnalyseTags;
			currentTagType = TYPE_ANALYSE;
			toggleEditMode();
			break;
		case R.id.add_custom_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = customGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = customGroup;
			}

			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editCustomTagButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editCustomTagButton;
			}
			previousTags = currentTags;
			currentTags = customTags;
			targetTags = pendingCustomTags;
			currentTagType = TYPE_CUSTOM;
			showAddTagDialog();
			break;
		case R.id.edit_custom_tag:
			if (currentGroup == null) {
				previousGroup = currentGroup = customGroup;
			} else {
				previousGroup = currentGroup;
				currentGroup = customGroup;
			}
			
			if (currentEditButton == null) {
				previousEditButton = currentEditButton = editCustomTagButton;
			} else {
				previousEditButton = currentEditButton;
				currentEditButton = editCustomTagButton;
			}
			previousTags = currentTags;
			currentTags = customTags;
			targetTags = pendingCustomTags;
			currentTagType = TYPE_CUSTOM;
			toggleEditMode();
			break;
		// Online, the result is first written without unsaved tags and the upload starts; if the
		// new tags save, saveSelections rewrites it with them. Offline, unsaved tags are left out
		// of the result and the screen closes at once.
		case R.id.btn_common:
			if (NetworkUtils.isNetworkAvailable(this)) {
				loadingDialog = DialogHelper.createRotateDialog(this);
				loadingDialog.show();
				putTagsInResult();
				uploadNewTags();
				break;
			} else {
				putTagsInResult();
				finish();
				overridePendingTransition(0, R.anim.anim_activity_fade_out);
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Collects every tag whose id is "" from the four groups into one AddTagInfosTask, and sends
	 * one DeleteTagRequest per queued deletion. With neither, the screen closes at once; otherwise
	 * onTaskResult drives the close.
	 */
	private void uploadNewTags() {
		hasNewTags = false;
		hasPendingUploads = false;
		List<TagInfo> newTags = new ArrayList<TagInfo>();
		int i = 0;
		for (i = 0; i < customTags.size(); i++) {
			TagInfo info = customTags.get(i);
			if ("".equals(info.id)) {
				hasNewTags = true;
				newTags.add(info);
			}
		}
		for (i = 0; i < sourceTags.size(); i++) {
			TagInfo info = sourceTags.get(i);
			if ("".equals(info.id)) {
				hasNewTags = true;
				newTags.add(info);
			}
		}
		for (i = 0; i < typeTags.size(); i++) {
			TagInfo info = typeTags.get(i);
			if ("".equals(info.id)) {
				hasNewTags = true;
				newTags.add(info);
			}
		}
		for (i = 0; i < analyseTags.size(); i++) {
			TagInfo info = analyseTags.get(i);
			if ("".equals(info.id)) {
				hasNewTags = true;
				newTags.add(info);
			}
		}
		// hasNewTags stays true after the batch is sent, so the later close is delayed by 500 ms.
		if (newTags.size() > 0) {
			hasNewTags = true;
			AddTagInfosTask r = new AddTagInfosTask(this, newTags);
			sendRequest(r, this);
		}
		for (i = 0; i < pendingSourceTags.size(); i++) {
			TagInfo info = pendingSourceTags.get(i);
			DeleteTagRequest r = new DeleteTagRequest(this, info);
			sendRequest(r, this);
		}
		for (i = 0; i < pendingTypeTags.size(); i++) {
			TagInfo info = pendingTypeTags.get(i);
			DeleteTagRequest r = new DeleteTagRequest(this, info);
			sendRequest(r, this);
		}
		for (i = 0; i < pendingAnalyseTags.size(); i++) {
			TagInfo info = pendingAnalyseTags.get(i);
			DeleteTagRequest r = new DeleteTagRequest(this, info);
			sendRequest(r, this);
		}
		for (i = 0; i < pendingCustomTags.size(); i++) {
			TagInfo info = pendingCustomTags.get(i);
			DeleteTagRequest r = new DeleteTagRequest(this, info);
			sendRequest(r, this);
		}
		// Deletions make the close wait for the topic rewrite path, so hasPendingUploads is
		// raised. With only new tags, MSG_TAGS_ADDED closes the screen.
		if (pendingSourceTags.size() > 0 
			|| pendingTypeTags.size() > 0 
			|| pendingAnalyseTags.size() > 0 
			|| pendingCustomTags.size() > 0) {
			hasPendingUploads = true;
		} else {
			if (!hasNewTags) {
				handler.sendEmptyMessage(MSG_FINISH);
				return;
			} else {
				return;
			}
		}
	}

	/**
	 * Switches edit mode. Leaving resets previousGroup, the group that was being edited. Entering
	 * needs at least one tag in currentTags whose userName is not "null".
	 */
	private void toggleEditMode() {
		if (editing) {
			editing = false;
			resetGroup(previousGroup);
			previousEditButton.setText("编辑");
			// This toast only informs, since edit mode is already off by now.
			if (!hasUserTags()) {
				Toast.makeText(TagActivity.this, "没有需要编辑的标签", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!hasUserTags()) {
				Toast.makeText(TagActivity.this, "没有需要编辑的标签", Toast.LENGTH_SHORT).show();
				return;
			}
			editing = true;
			currentEditButton.setText("完成");

			// Entering edit mode unchecks every box, so the single-choice selection for this group
			// is cleared first.
			if (TYPE_SOURCE.equals(currentTagType)) {
				selectedSourceBox = null;
			}
			if (TYPE_TYPE.equals(currentTagType)) {
				selectedTypeBox = null;
			}
			for (int i = 0; i < currentGroup.getChildCount(); i++) {
				View inflate = currentGroup.getChildAt(i);
				View view = inflate.findViewById(R.id.tag_content);
				View tagDelView = inflate.findViewById(R.id.tag_del);
				if (view instanceof CheckBox) {
					Object tag = view.getTag();
					if (tag != null && tag instanceof TagInfo) {
						//userName为"null"的标签不可删除
						if ("null".equals(((TagInfo) tag).userName)) {
							// Protected rows get no delete marker and no click handler, but they
							// are still unchecked and disabled while editing.
							tagDelView.setVisibility(View.INVISIBLE);
							inflate.setOnClickListener(null);
							disableCheckBox(view);
						} else {
							// Deletable rows send clicks to tagRemoveListener through the row
							// view. The checkbox is made unclickable so a tap deletes the row
							// instead of toggling the box.
							tagDelView.setVisibility(View.VISIBLE);
							view.setClickable(false);
							inflate.setOnClickListener(tagRemoveListener);
							disableCheckBox(view);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds a one-button hint dialog from the add-tag layout, hiding the input field and showing
	 * a fixed message in its place.
	 */
	private void showNothingToEditDialog() {
		final View editView = View.inflate(TagActivity.this, R.layout.activity_tag_add_tags, null);
		editView.findViewById(R.id.edit_tag_et).setVisibility(View.GONE);
		TextView tv = (TextView) editView.findViewById(R.id.edit_tag_content_tv);
		tv.setVisibility(View.VISIBLE);
		tv.setText("没有需要编辑的标签");
		new ThemeDialog.Builder(this).setMessage("提示").setCustomView(editView)
				.setPositiveButton("朕知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				}).create().show();
	}

	/**
	 * True when currentTags holds at least one tag whose userName is not the string "null"; false
	 * for an empty list.
	 */
	private boolean hasUserTags() {
		boolean has = false;
		for (int i = 0; i < currentTags.size(); i++) {
			if (!"null".equals(currentTags.get(i).userName)) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Writes the final selection into resultIntent and sets RESULT_OK, including new tags that now
	 * exist on the server. Multi-choice groups are read from the checked boxes in view order and
	 * comma-joined: checked x then y gives "x,y".
	 */
	private void saveSelections() {
		if (selectedSourceBox != null &&  selectedSourceBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, selectedSourceBox.getText().toString());
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, "");
		}
		String error = "";
		for (int i = 0; i < analyseGroup.getChildCount(); i++) {
			CheckBox view = (CheckBox) analyseGroup.getChildAt(i).findViewById(R.id.tag_content);
			if (view.isChecked()) {
				if ("".equals(error)) {
					error += view.getText().toString();
				} else {
					error += "," + view.getText().toString();
				}
			}
		}
		resultIntent.putExtra(EXTRA_ERROR_ANALYSE, error);
		if (selectedTypeBox != null && selectedTypeBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, selectedTypeBox.getText().toString());
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, "");
		}
		String tag = "";
		for (int i = 0; i < customGroup.getChildCount(); i++) {
			CheckBox view = (CheckBox) customGroup.getChildAt(i).findViewById(R.id.tag_content);
			if (view.isChecked()) {
				if ("".equals(tag)) {
					tag += view.getText().toString();
				} else {
					tag += "," + view.getText().toString();
				}
			}
		}
		resultIntent.putExtra(EXTRA_CUSTOM_TAG, tag);
		//判断是否有标签修改过
		if (pendingSourceTags.size() <= 0 
				&& pendingTypeTags.size() <= 0 
				&& pendingAnalyseTags.size() <= 0 
				&& pendingCustomTags.size() <= 0) {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, false);
		} else {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, true);
		}
		setResult(RESULT_OK, resultIntent);
	}

	/**
	 * Same output as saveSelections, but tags with an empty id, which are not yet saved, are left
	 * out. A selected new source or type gives "", and unsaved analyse or custom tags are skipped
	 * in the joined list.
	 */
	public void putTagsInResult() {
		if (selectedSourceBox != null && selectedSourceBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, selectedSourceBox.getText().toString());
			if (selectedSourceBox.getTag() != null 
					&& (selectedSourceBox.getTag() instanceof TagInfo)
					&& TextUtils.isEmpty(((TagInfo) selectedSourceBox.getTag()).id)) {
				resultIntent.putExtra(EXTRA_TOPIC_SOURCE, "");
			}
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_SOURCE, "");
		}
		String error = "";
		for (int i = 0; i < analyseGroup.getChildCount(); i++) {
			CheckBox view = (CheckBox) analyseGroup.getChildAt(i).findViewById(R.id.tag_content);
			// The cast relies on every row carrying a TagInfo tag, which refreshTagViews and the
			// add dialog both set.
			if (view.getTag() == null || TextUtils.isEmpty(((TagInfo) view.getTag()).id) || !view.isChecked()) {
				continue;
			}
			if ("".equals(error)) {
				error += view.getText().toString();
			} else {
				error += "," + view.getText().toString();
			}
		}
		resultIntent.putExtra(EXTRA_ERROR_ANALYSE, error);
		if (selectedTypeBox != null && selectedTypeBox.isChecked()) {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, selectedTypeBox.getText().toString());
			if (selectedTypeBox.getTag() != null 
					&& (selectedTypeBox.getTag() instanceof TagInfo)
					&& TextUtils.isEmpty(((TagInfo) selectedTypeBox.getTag()).id)) {
				resultIntent.putExtra(EXTRA_TOPIC_TYPE, "");
			}
		} else {
			resultIntent.putExtra(EXTRA_TOPIC_TYPE, "");
		}
		String tag = "";
		for (int i = 0; i < customGroup.getChildCount(); i++) {
			CheckBox view = (CheckBox) customGroup.getChildAt(i).findViewById(R.id.tag_content);
			if (view.getTag() == null || TextUtils.isEmpty(((TagInfo) view.getTag()).id) || !view.isChecked()) {
				continue;
			}
			if ("".equals(tag)) {
				tag += view.getText().toString();
			} else {
				tag += "," + view.getText().toString();
			}
		}
		resultIntent.putExtra(EXTRA_CUSTOM_TAG, tag);
		if (pendingSourceTags.size() <= 0 
				&& pendingTypeTags.size() <= 0 
				&& pendingAnalyseTags.size() <= 0 
				&& pendingCustomTags.size() <= 0) {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, false);
		} else {
			resultIntent.putExtra(EXTRA_NEED_UPDATE_TOPICS, true);
		}
		setResult(RESULT_OK, resultIntent);
	}

	/**
	 * Opens the input dialog for the current group and resets both edit buttons' labels. When the
	 * user switches groups while another group is in edit mode, the press only leaves edit mode
	 * and shows no dialog; a second press opens it.
	 */
	private void showAddTagDialog() {
		currentEditButton.setText("编辑");
		previousEditButton.setText("编辑");
		if (previousGroup == currentGroup) {
			if (editing) {
				editing = false;
				resetGroup(previousGroup);
			}
			
			final View editView = View.inflate(TagActivity.this, R.layout.activity_tag_add_tags, null);
			final EditText tagInput = (EditText) editView.findViewById(R.id.edit_tag_et);
			new ThemeDialog.Builder(this).setMessage("请输入要添加的标签")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.hideSoftInputFromWindow(tagInput.getWindowToken(),0);
							// Adding needs a network connection and an entry that is non-empty
							// after trimming and not already a tag text in this group.
							if (!NetworkUtils.isNetworkAvailable(TagActivity.this)) {
								Toast.makeText(TagActivity.this, "添加标签需要联网哦~", Toast.LENGTH_SHORT).show();
							} else {
								String temp = tagInput.getEditableText().toString().trim();
								if (TextUtils.isEmpty(temp)) {
									Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
								boolean isSame = false;
								for (int i = 0; i < currentTags.size(); i++) {
									if (temp.equals(currentTags.get(i).topicTag)) {
										isSame = true;
										break;
									}
								}
								if (isSame) {
									Toast.makeText(getApplicationContext(), "标签不能相同", Toast.LENGTH_SHORT).show();
									return;
								}
								// The new tag gets an empty id and tagId. uploadNewTags uses this
								// to find it and putTagsInResult to leave it out, and its
								// tagTypeId files it into this group on later loads.
								TagInfo tagBean = new TagInfo();
								tagBean.subjectType = subject;
								tagBean.userName = userInfo.pupilUsername;
								tagBean.tagTypeId = currentTagType;
								tagBean.topicTag = temp;
								tagBean.tagId = "";
								tagBean.id = "";
								tagBean.category = subject;
								tagBean.categoryUsername = userInfo.pupilUsername;
								currentTags.add(tagBean);
								// The tag is appended first and removed again if that pushes the
								// group over the limit.
								if (currentTags.size() > MAX_TAG_COUNT) {
									currentTags.remove(tagBean);
									Toast.makeText(getApplicationContext(), "最多20个标签", Toast.LENGTH_SHORT).show();
								} else {
									// Source and type rows need their single-choice listener;
									// analyse and custom rows take none.
									if (TYPE_SOURCE.equals(currentTagType)) {
										View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
										CheckBox box = (CheckBox) inflate.findViewById(R.id.tag_content);
										box.setText(tagBean.topicTag);
										box.setTag(tagBean);
										box.setChecked(false);
										box.setOnCheckedChangeListener(sourceCheckListener);
										currentGroup.addView(inflate);
									} else if (TYPE_TYPE.equals(currentTagType)) {
										View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
										CheckBox box = (CheckBox) inflate.findViewById(R.id.tag_content);
										box.setText(tagBean.topicTag);
										box.setTag(tagBean);
										box.setChecked(false);
										box.setOnCheckedChangeListener(typeCheckListener);
										currentGroup.addView(inflate);
									} else {
										View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
										CheckBox box = (CheckBox) inflate.findViewById(R.id.tag_content);
										box.setText(tagBean.topicTag);
										box.setTag(tagBean);
										currentGroup.addView(inflate);
									}
								}
								// tagLayout is the custom section's container, hidden by
								// refreshTagViews while that group was empty.
								if (currentGroup.getChildCount() > 0) {
									tagLayout.setVisibility(View.VISIBLE);
								}
							}
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.hideSoftInputFromWindow(tagInput.getWindowToken(),0);
						}

					}).setCustomView(editView).create().show();
		} else {
			// When switching groups while editing, only edit mode on the old group is left.
			if (editing) {
				editing = false;
				resetGroup(previousGroup);
			} else {
				final View editView = View.inflate(TagActivity.this, R.layout.activity_tag_add_tags, null);
				final EditText tagInput = (EditText) editView.findViewById(R.id.edit_tag_et);
				new ThemeDialog.Builder(this).setMessage("请输入要添加的标签")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (!NetworkUtils.isNetworkAvailable(TagActivity.this)) {
									Toast.makeText(TagActivity.this, "添加标签需要联网哦~", Toast.LENGTH_SHORT).show();
								} else {
									String temp = tagInput.getEditableText().toString().trim();
									if (TextUtils.isEmpty(temp)) {
										Toast.makeText(getApplicationContext(), "输入的内容不能为空", Toast.LENGTH_SHORT).show();
										return;
									}
									boolean isSame = false;
									for (int i = 0; i < currentTags.size(); i++) {
										if (temp.equals(currentTags.get(i).topicTag)) {
											isSame = true;
											break;
										}
									}
									if (isSame) {
										Toast.makeText(getApplicationContext(), "标签不能相同", Toast.LENGTH_SHORT).show();
										return;
									}
									TagInfo tagBean = new TagInfo();
									tagBean.subjectType = subject;
									tagBean.userName = userInfo.pupilUsername;
									tagBean.tagTypeId = currentTagType;
									tagBean.topicTag = temp;
									tagBean.tagId = "";
									tagBean.id = "";
									tagBean.category = subject;
									tagBean.categoryUsername = userInfo.pupilUsername;
									currentTags.add(tagBean);
									if (currentTags.size() > MAX_TAG_COUNT) {
										currentTags.remove(tagBean);
										Toast.makeText(getApplicationContext(), "最多20个标签", Toast.LENGTH_SHORT).show();
									} else {
										if (TYPE_SOURCE.equals(currentTagType)) {
											View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
											CheckBox box = (CheckBox) inflate.findViewById(R.id.tag_content);
											box.setText(tagBean.topicTag);
											box.setTag(tagBean);
											box.setChecked(false);
											box.setOnCheckedChangeListener(sourceCheckListener);
											currentGroup.addView(inflate);
										} else if (TYPE_TYPE.equals(currentTagType)) {
											View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
											CheckBox box = (CheckBox) inflate.findViewById(R.id.tag_content);
											box.setText(tagBean.topicTag);
											box.setTag(tagBean);
											box.setChecked(false);
											box.setOnCheckedChangeListener(typeCheckListener);
											currentGroup.addView(inflate);
										} else {
											View inflate = getLayoutInflater().inflate(R.layout.tag_edit_view, null);
											CheckBox box = (CheckBox) inflate.findViewById(R.id.tag_content);
											box.setText(tagBean.topicTag);
											box.setTag(tagBean);
											currentGroup.addView(inflate);
										}
									}
									if (currentGroup.getChildCount() > 0) {
										tagLayout.setVisibility(View.VISIBLE);
									}
								}
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						}).setCustomView(editView).create().show();
			}
		}
	}

	/**
	 * Leaves edit mode for one group: hides the delete markers, detaches row click handlers, and
	 * makes every box clickable and unchecked again. Source and type boxes also lose their
	 * selection and get their single-choice listener back.
	 */
	private void resetGroup(AutoLineRadioGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View childView = group.getChildAt(i);
			View view = childView.findViewById(R.id.tag_content);
			View tagDelView = childView.findViewById(R.id.tag_del);
			tagDelView.setVisibility(View.INVISIBLE);
			childView.setOnClickListener(null);
			if (sourceGroup == group) {// 出处部分
				selectedSourceBox = null;
				((CheckBox) view).setChecked(false);
				((CheckBox) view).setClickable(true);
				((CheckBox) view).setOnCheckedChangeListener(sourceCheckListener);
				((CheckBox) view).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
			} else if (typeGroup == group) {// 题型部分
				selectedTypeBox = null;
				((CheckBox) view).setChecked(false);
				((CheckBox) view).setClickable(true);
				((CheckBox) view).setOnCheckedChangeListener(typeCheckListener);
				((CheckBox) view).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
			} else {// 其他部分
				resetRadioOrCheck(view);
			}
		}
	}

	/**
	 * Unchecks and re-enables a row's content view, whether it is a RadioButton or a CheckBox;
	 * other view types are left alone.
	 */
	private void resetRadioOrCheck(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(false);
			((RadioButton) view).setClickable(true);
			((RadioButton) view).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
		} else if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(false);
			((CheckBox) view).setClickable(true);
			((CheckBox) view).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
		}
	}

	/**
	 * Unchecks a box and makes it unclickable for edit mode. For source and type boxes, the
	 * uncheck also fires their listener.
	 */
	private void disableCheckBox(View view) {
		if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(false);
			((CheckBox) view).setClickable(false);
			((CheckBox) view).setBackgroundResource(R.drawable.bg_topic_alltag_selector);
		}
	}

	/**
	 * Nothing is written to the result here, so this path returns no new selection.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_fade_out);
	}

	/**
	 * Maps request result codes to handler messages so that UI work runs on the handler's thread;
	 * codes not listed are ignored.
	 */
	@Override
	public void onTaskResult(int type, BaseRequest resp) {
		switch (type) {
		case 159:
			handler.sendEmptyMessage(MSG_TOPIC_UPDATE_FAILED);
			break;
		case 160:
			if(resp instanceof TopicUploadRequest) {
				CreateTopicInfo topic = ((TopicUploadRequest) resp).getTopicInfo();
				// The uploaded topic is written back to the local store before the delayed close.
				dataManager.updateTopicById(this, topic, true);
			}
			handler.sendEmptyMessageDelayed(MSG_TOPIC_UPDATED, 500L);
			break;
		// Codes 185 and 263 are passed on unchanged and handled as their own cases in the handler.
		case 185:
			handler.sendEmptyMessage(185);
			break;
		case 263:
			handler.sendEmptyMessage(263);
			break;
		case 264:
			handler.sendEmptyMessage(MSG_RELOAD_TAGS);
			break;
		case 265:
			handler.sendEmptyMessage(MSG_RESET_AND_RELOAD);
			break;
		case 272:
			// With no deletions queued, the screen closes, waiting 500 ms if new tags were added.
			// Otherwise every stored topic of the subject is loaded so topicCallback can strip the
			// deleted texts.
			if (pendingSourceTags.size() <= 0 
					&& pendingTypeTags.size() <= 0 
					&& pendingAnalyseTags.size() <= 0 
					&& pendingCustomTags.size() <= 0) {
				if (hasNewTags) {
					handler.sendEmptyMessageDelayed(MSG_FINISH, 500L);
				} else {
					handler.sendEmptyMessage(MSG_FINISH);
				}
				return;
			}
			dataManager.loadBySubject(this, subject, topicCallback);
			break;
		case 273:
			handler.sendEmptyMessage(MSG_FINISH);
			break;
		case 274:
			handler.sendEmptyMessage(MSG_HIDE_LOADING);
			break;
		case 275:
			// This only logs the saved list; the follow-up runs in MSG_TAGS_ADDED.
			if (resp instanceof AddTagInfosTask) {
				AddTagInfosTask r = (AddTagInfosTask) resp;
				List<TagInfo> list = r.getSavedTags();
				Logger.log("TagActivity--onUpdate--------infos=" + ((AddTagInfosTask) r));
				if (list != null) {
					Logger.log("TagActivity--onUpdate--------size=" + list.size());
				}
			}
			handler.sendEmptyMessageDelayed(MSG_TAGS_ADDED, 0L);
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the header buttons, the four groups and their add/edit buttons, and routes every click
	 * to onClick; the importance section is hidden.
	 */
	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setText("确认");
		commonButton.setVisibility(View.VISIBLE);
		commonButton.setOnClickListener(this);
		
		TextView titleTv = (TextView) findViewById(R.id.txt_title);
		titleTv.setText("标签");
		titleTv.setVisibility(View.VISIBLE);
		
		sourceGroup = (AutoLineRadioGroup) findViewById(R.id.tipic_source_rg);
		analyseGroup = (AutoLineRadioGroup) findViewById(R.id.error_analyse_rg);
		typeGroup = (AutoLineRadioGroup) findViewById(R.id.topic_type_rg);
		customGroup = (AutoLineRadioGroup) findViewById(R.id.topic_tag_rg);
		
		findViewById(R.id.add_topic_source_tag).setOnClickListener(this);
		editSourceButton = (TextView) findViewById(R.id.edit_topic_source_tag);
		editSourceButton.setOnClickListener(this);
		
		TextView addType = (TextView) findViewById(R.id.add_topic_type_tag);
		addType.setOnClickListener(this);
		editTypeButton = (TextView) findViewById(R.id.edit_toppic_type_tag);
		editTypeButton.setOnClickListener(this);
		
		TextView addAnalyse = (TextView) findViewById(R.id.add_error_analyse_tag);
		addAnalyse.setOnClickListener(this);
		editAnalyseButton = (TextView) findViewById(R.id.edit_error_analyse_tag);
		editAnalyseButton.setOnClickListener(this);
		
		addCustomTagButton = (TextView) findViewById(R.id.add_custom_tag);
		addCustomTagButton.setOnClickListener(this);
		editCustomTagButton = (TextView) findViewById(R.id.edit_custom_tag);
		editCustomTagButton.setOnClickListener(this);
		
		tagLayout = (RelativeLayout) findViewById(R.id.topic_tag_rl);
		importanceLayout = (LinearLayout) findViewById(R.id.importance_layout);
		importanceLayout.setVisibility(View.GONE);
	}

	/**
	 * Reads the logged-in user and the subject, and seeds resultIntent with the caller's current
	 * selection, with null extras becoming "". refreshTagViews later pre-checks boxes from these
	 * values.
	 */
	@Override
	public void initData() {
		dataManager = ClientApplication.getInstance().getSessionManager();
		userInfo = dataManager.getLoginedUser(this);
		Logger.log("--T-initData------mUserInfo=" + userInfo);
		Intent intent = getIntent();
		if (intent != null) {
			subject = intent.getStringExtra(EXTRA_SUBJECT);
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
	 * Fills the four lists from the local store and does nothing without a logged-in user. If the
	 * store is empty, or its first row belongs to another subject or user, it requests tags from
	 * the server once and shows the loading dialog; a later empty load only hides the dialog.
	 */
	private void loadTagsFromDatabase() {
		Logger.log("---T-getTagInfoFromDataBase-----mUserInfo=" + userInfo);
		if (userInfo != null) {
			String userName = userInfo.pupilUsername;
			allTags = dataManager.getTags(this, subject, userName);
			sourceTags.clear();
			typeTags.clear();
			analyseTags.clear();
			customTags.clear();
			//分组保存标签
			if (allTags == null || allTags.size() <= 0 || !subject.equals(allTags.get(0).category)
					|| !userName.equals(allTags.get(0).categoryUsername)) {
				if (!tagsRequested) {
					tagsRequested = true;
					BaseRequest r = new TagsInfoRequest(this, subject, userName);
					sendRequest(r, this);
					loadingDialog = DialogHelper.createRotateDialog(this);
					loadingDialog.show();
				} else {
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
			} else {
				// Each tag is appended to its type's list and dropped again if an earlier entry
				// there has the same text, so the first occurrence wins: rows a, b, a give a, b. A
				// tag whose tagTypeId matches none of the four types is skipped.
				String name = ""; 
				for (int i = 0; i < allTags.size(); i++) {
					TagInfo info = allTags.get(i);
					String type = info.tagTypeId;
					name = info.topicTag;
					if(TYPE_SOURCE.equals(type)){
						sourceTags.add(info);
						for (int j = sourceTags.size() - 2; j >= 0; j--) {
							if(sourceTags.get(j).topicTag.equals(name)){
								sourceTags.remove(sourceTags.size() - 1);
								break;
							}
						}
					}
					if(TYPE_TYPE.equals(type)){
						typeTags.add(info);
						for (int j = typeTags.size() - 2; j >= 0; j--) {
							if(typeTags.get(j).topicTag.equals(name)){
								typeTags.remove(typeTags.size() - 1);
								break;
							}
						}
					}
					if(TYPE_ANALYSE.equals(type)){
						analyseTags.add(info);
						for (int j = analyseTags.size() - 2; j >= 0; j--) {
							if(analyseTags.get(j).topicTag.equals(name)){
								analyseTags.remove(analyseTags.size() - 1);
								break;
							}
						}
					}
					if(TYPE_CUSTOM.equals(type)){
						customTags.add(info);
						for (int j = customTags.size() - 2; j >= 0; j--) {
							if(customTags.get(j).topicTag.equals(name)){
								customTags.remove(customTags.size() - 1);
								break;
							}
						}
					}
				}
				// The groups are rebuilt on the handler once all four lists are complete.
				handler.sendEmptyMessage(MSG_TAGS_LOADED);
			}
		}
	}
	
	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (tagsChangedReceiver != null) {
			unregisterReceiver(tagsChangedReceiver);
		}
		super.onDestroy();
	}
}
