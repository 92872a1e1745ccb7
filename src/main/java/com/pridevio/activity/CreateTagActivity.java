/*
 * Lets the user pick and create tags for one subject and returns the picked tag names to the
 * caller. onCreate wires the views, then loadTags reads the user's stored tags; when none are
 * stored it sends a TagsInfoRequest, and onTaskResult forwards the outcome through the handler,
 * which either reloads stored tags, shows fixed sample tags or shows the empty image on timeout.
 * Tags appear as gray views in userTagLayout and picked names as blue views in cuotiTagLayout.
 * addedTagNames holds the picked names and newTags the tags created in this session, and the
 * panels are trimmed or rebuilt from these lists. The confirm button finishes with addedTagNames
 * as the "result" extra.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.AppPreferences;
import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.AddTagInfoTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TagsInfoRequest;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.AutoLineLinearLayout;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;

/**
 * 创建标签页面
 */

public class CreateTagActivity extends BaseActivity {

	/*模块资源成员*/
	private Dialog progressDialog;
	private AppPreferences tagHelper;
	private UserInfo userInfo;
	private TopicLoader tagDatabase;
	private AddTagInfoTask tagService;
	
	/*布局成员*/
	private TextView backButton;
	private TextView tagTitleText;
	private TextView confirmButton;
	private TextView addTagButton; // 添加标签按钮
	private EditText tagInput; // 添加标签输入框
	private AutoLineLinearLayout userTagLayout; // 创建标签面板
	private AutoLineLinearLayout cuotiTagLayout; // 新标签面板
	private RelativeLayout tagContentLayout;
	private ImageView emptyImageView;
	
	/*数据成员*/
	private ArrayList<TagInfo> existingTags = new ArrayList<TagInfo>(); // 已存在的标签
	/**
	 * Tags typed in during this session; only these can be deleted by long press.
	 */
	private ArrayList<TagInfo> newTags = new ArrayList<TagInfo>(); // 新建的标签
	
	private String subject; // 科目
	private String sampleTags[]; // 错题库示例标签
	/**
	 * The title text doubles as a state marker: while it reads this hint, userTagLayout holds
	 * sample tags that the first add clears.
	 */
	private String sampleTagHint = "示例标签(仅供参考，请在输入框中添加)";
	private String myTagTitle = "我的标签";
	
	/**
	 * Names currently picked, in pick order; returned to the caller and used to rebuild
	 * cuotiTagLayout.
	 */
	private ArrayList<String> addedTagNames = new ArrayList<String>(); // 存放新建的标签名称
	
	/**
	 * Stored plus newly created tags, capped at 10 by the add button; reset to the deduplicated
	 * stored count on every loadTags.
	 */
	int tagCount;
	
	/*标识符*/
	private static final int MSG_TAGS_LOADED = 1;
	/**
	 * Handler message codes; code 263 is passed through unchanged from onTaskResult.
	 */
	private static final int MSG_SAMPLE_TAGS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_tag_activity);
		
		initViews();
		initData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;
			
		case R.id.tv_add_tag:
			String username = userInfo.pupilUsername;
			
			// On the first add after sample tags were shown, switch the title back and drop the
			// sample views so they are not mixed with real tags.
			if (tagTitleText.getText().toString().equals(sampleTagHint)) {
				tagTitleText.setText(myTagTitle);
				
				if (userTagLayout.getChildCount() > 0) {
					userTagLayout.removeAllViews();  
				}				
			}
			
			//标签不能为空
			if (!TextUtils.isEmpty(tagInput.getText().toString())) {
				// Example: with 9 stored tags one more may be added, after which the next attempt
				// shows the limit toast.
				if (tagCount < 10) {
					
					//避免重复添加
					boolean isDuplicate = false;
					TagInfo tagInfo = new TagInfo();
					// The trimmed name is compared against both stored and session tags; on a
					// match isDuplicateTag shows the toast and the input is cleared below.
					String newTag = tagInput.getText().toString().trim();
					isDuplicate = isDuplicateTag(isDuplicate, newTag, existingTags, newTags);
					
					if (!isDuplicate) {
						tagInfo.subjectType = subject;
						tagInfo.topicTag = newTag;
						tagInfo.userName = username;
						newTags.add(tagInfo);
						tagCount++;
						// A new tag is both shown as a gray user tag and picked at once, unless
						// its name is already picked.
						addTagView(newTag, 2);
						
						if (!isDuplicateName(isDuplicate, newTag, addedTagNames)) {
							addedTagNames.add(newTag);
							// addNewTagView reads the name from the input box itself, so the box
							// must still hold the text at this point.
							addNewTagView();
						}	
						hideKeyboard();
					} else {
						tagInput.setText("");
					}
				} else {
					Toast.makeText(getApplicationContext(), "最多10个标签", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "输入的内容不能为空", Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.btn_common:
			if (newTags.size() > 0) {
			}
			Intent intent = new Intent();
			// The caller receives only the picked names, not the TagInfo objects.
			intent.putStringArrayListExtra("result", addedTagNames);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTaskResult(int taskId, BaseRequest result) {
		// Task ids are routed to the handler so the UI work runs on the thread that created it;
		// 263 is forwarded as its own message code.
		switch (taskId) {
		case 261:
			handler.sendEmptyMessage(MSG_TAGS_LOADED);
			break;
		case 262:
			handler.sendEmptyMessage(MSG_SAMPLE_TAGS);
			break;
		case 263: // 请求超时
			handler.sendEmptyMessage(263);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initViews() {
		tagDatabase = ClientApplication.getInstance().getSessionManager();
		userInfo = tagDatabase.getLoginedUser(this);
		
		tagContentLayout = (RelativeLayout) findViewById(R.id.tag_content_layout); 
		emptyImageView = (ImageView) findViewById(R.id.iv_create_tag_imageview);
		
		tagTitleText = (TextView) findViewById(R.id.tv_my_tag_or_sampletag);
		
		tagHelper = AppPreferences.getInstance();
		
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setText(R.string.btn_confirm);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		
		//设置输入框输入限制
		tagInput = (EditText) findViewById(R.id.et_input_tag_type); 
		// Tag names are limited to 10 characters at input time.
		InputFilter ipfilter = new InputFilter.LengthFilter(10);
		InputFilter[] filters = {ipfilter};
		tagInput.setFilters(filters);
		
		addTagButton = (TextView) findViewById(R.id.tv_add_tag);
		addTagButton.setOnClickListener(this);
		
		userTagLayout = (AutoLineLinearLayout) findViewById(R.id.add_tag_layout);
		
		// Both tag panels wrap at the full screen width in pixels.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		userTagLayout.setMaxWidth(width);
		userTagLayout.setMaxHeight(100);
		
		cuotiTagLayout = (AutoLineLinearLayout) findViewById(R.id.add_cuoti_tag_layout);
		
		cuotiTagLayout.setMaxWidth(width);
		cuotiTagLayout.setMaxHeight(100);
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() { 
	    InputMethodManager inputMethodManager= (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // hideSoftInputFromWindow returns false when it did not hide anything; toggleSoftInput is
	    // then used as a fallback.
	    boolean isClose = inputMethodManager.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);  
	    if(!isClose){  
	        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏输入法  
	    }  
	} 
	
	/**
	 * Returns true when newTag matches a topicTag in either list, with a different toast for each
	 * list; the second list is scanned only if the first had no match, and an incoming true is
	 * kept.
	 */
	private boolean isDuplicateTag(boolean isDuplicate, String newTag, ArrayList<TagInfo> existingTag, ArrayList<TagInfo> newTags) { 
		for (int i = 0; i < existingTag.size(); i++) {
			if(newTag.equals(existingTag.get(i).topicTag)) {
				Toast.makeText(getApplicationContext(), "新添标签不能重复，请重新输入", Toast.LENGTH_SHORT).show();
				isDuplicate = true;
			}
		}
		
		if (!isDuplicate) {
			for (int j = 0; j < newTags.size(); j++) {
	    		if(newTag.equals(newTags.get(j).topicTag)) {
	    			Toast.makeText(getApplicationContext(), "标签不能重复，请重新添加", Toast.LENGTH_SHORT).show();
	    			isDuplicate = true;
	    		} 
	    	}
		}	
		
		return isDuplicate;
	}
	
	/**
	 * Returns the incoming flag, or true if newTag is already among the picked names, showing a
	 * toast on a match.
	 */
	private boolean isDuplicateName(boolean isDuplicate, String newTag, ArrayList<String> existingTag) {
		int len = existingTag.size();
		
		for (int i =0; i < len; i++) {
			if(newTag.equals(existingTag.get(i))) {
				isDuplicate = true;
				Toast.makeText(getApplicationContext(), "标签不能重复，请重新添加", Toast.LENGTH_SHORT).show();	
			} 
		}
		
		return isDuplicate;
	}
	
	/**
	 * Adds a blue picked-tag view for the current input text.
	 */
	private void addNewTagView() {
		TextView tagview = createTagView(tagInput.getText().toString());
		cuotiTagLayout.addView(tagview); 
	}
	
	private void addCuotiTagView(String newTagName) {
		TextView tagview = createTagView(newTagName);
		cuotiTagLayout.addView(tagview); 
	}
	
	/**
	 * Builds a blue picked-tag view; its type-1 click listener unpicks it.
	 */
	private TextView createTagView(String newTagName) {
		
		TextView tagview = new TextView(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
		      LinearLayout.LayoutParams.WRAP_CONTENT,  
		      LinearLayout.LayoutParams.WRAP_CONTENT);  
		  
		tagview.setLayoutParams(params);
		
		tagview.setText(newTagName);
		
		tagview.setBackgroundResource(R.drawable.text_create_tag_blue_background);
		
		tagview.setTextColor(Color.WHITE);
		
		tagview.setTextSize(14);
		
		tagview.setPadding(10, 5, 10, 5);
		
		tagview.setOnClickListener(new TagClickListener(1, tagview));
		
		return tagview;
	}
	
	/**
	 * Builds a gray tag view in userTagLayout. t selects the behaviour: 2 for a user tag that can
	 * be picked, 3 for a sample tag that does nothing on click and gets no long-click listener.
	 * Errors while building are printed and the view is skipped.
	 */
	private void addTagView(String newTagName, int t) {
		try {
			TextView tagview = new TextView(this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
			      LinearLayout.LayoutParams.WRAP_CONTENT,  
			      LinearLayout.LayoutParams.WRAP_CONTENT);  
			  
			tagview.setLayoutParams(params);
			
			tagview.setText(newTagName);
			
			tagview.setBackgroundResource(R.drawable.text_create_tag_background);
			
			tagview.setTextColor(getResources().getColor(R.color.gray));
			
			tagview.setTextSize(14);
			
			tagview.setPadding(15, 5, 15, 5);
			
			tagview.setOnClickListener(new TagClickListener(t, tagview));
			
			// 示例标签不可长按删除
			if (t != 3) {
				tagview.setOnLongClickListener(new TagLongClickListener(tagview));
			}
			
			userTagLayout.addView(tagview); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Dispatches clicks by tag type: 1 removes the view from cuotiTagLayout and the name from
	 * addedTagNames, 2 picks the name if not yet picked, 3 is ignored.
	 */
	private class TagClickListener implements View.OnClickListener {
		TextView tagview;
		int t;
		
		public TagClickListener(int t, TextView tagview) {
			this.tagview = tagview;
			this.t = t;
		}
		
		@Override
		public void onClick(View v) {
			String name = tagview.getText().toString().trim();
			if (t == 1) {
				cuotiTagLayout.removeView(tagview);
				addedTagNames.remove(name);
			} else if (t == 2){
				boolean isDuplicate = false;
				if (!isDuplicateName(isDuplicate, name, addedTagNames)) {
					addedTagNames.add(name);
					addCuotiTagView(name);
				}	
			} else if (t == 3) {
				
			}
		}
	}
	
	/**
	 * Long press opens a delete dialog for session tags and an information-only dialog for stored
	 * ones; a name found in both lists opens both dialogs.
	 */
	private class TagLongClickListener implements View.OnLongClickListener {

		TextView tagview;
		
		public TagLongClickListener(TextView tagview) {
			this.tagview = tagview;
		}
		
		@Override
		public boolean onLongClick(View v) {
			String name = tagview.getText().toString().trim();
			for (int i = 0; i < newTags.size(); i++) {
				if (name.equals(newTags.get(i).topicTag)) {
						confirmDeleteTag(tagview, "确定删除该新标签吗？",true);
				}  
			}
			
			for (int j = 0; j < existingTags.size(); j++) {
				if (name.equals(existingTags.get(j).topicTag)) {
					confirmDeleteTag(tagview, "除新添加的标签外，该标签不能被删除！", false);
				}
			}	
				
			// Returning false leaves the long press unconsumed, so Android may also deliver a
			// click to the same view.
			return false;
		}
		
	}
	
	/**
	 * With flag false the dialog only informs and its positive button does nothing. With flag
	 * true, confirming removes the gray view, the matching TagInfo from newTags, one from tagCount
	 * and the name from the picked list, then rebuilds cuotiTagLayout.
	 */
	public void confirmDeleteTag(final TextView tagview, String title, final boolean flag) {
		new ThemeDialog.Builder(this).setMessage("温馨提示").setTitle(title)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flag) {
							String name = tagview.getText().toString();
							userTagLayout.removeView(tagview);
							
							for (int i = 0; i < newTags.size(); i++) {
								TagInfo info = newTags.get(i);
								if (name.equals(info.topicTag)) {
									newTags.remove(info);
								}
							}
							
							if (newTags.contains(name)) {
								newTags.remove(newTags.indexOf(name));
							}
							
							tagCount -= 1;
							addedTagNames.remove(name);
							// Rebuilding from addedTagNames keeps the blue panel in step with the
							// list after the name was dropped.
							cuotiTagLayout.removeAllViews();
							refreshCuotiTagViews();
						} 
					}
				}).setNegativeButton("取消", null).show();
	}
	
	protected void refreshCuotiTagViews() {
		for (int i = 0; i < addedTagNames.size(); i++) {
			TextView tagview = createTagView(addedTagNames.get(i));
			cuotiTagLayout.addView(tagview); 
		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TAGS_LOADED:
				// progressDialog is only set once loadTags has sent a request, hence the null
				// checks.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Re-reads local tags after the request finished; if still none are found,
				// loadTags sends another request.
				loadTags();
				break;
				
			case MSG_SAMPLE_TAGS:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				tagTitleText.setText(sampleTagHint);
				loadSampleTags();
				break;
				
			case 263: // 请求超时
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(CreateTagActivity.this, getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
				// On timeout the tag area is hidden and the empty image shown instead.
				emptyImageView.setVisibility(View.VISIBLE);
				tagContentLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Subject key from the caller's intent; loadSampleTags compares it with lowercase English
		// subject names.
		subject = intent.getStringExtra("subject");

		loadTags();
	}
	
	private void loadTags() {
		// Tags come from the session manager for this subject and user.
		existingTags = tagDatabase.getTags(this, subject, userInfo.pupilUsername);
		removeDuplicateTags();
		// Counted after deduplication, so the 10-tag limit includes stored tags.
		tagCount = existingTags.size();
		
		if (existingTags != null && existingTags.size() > 0) {
			tagTitleText.setText(myTagTitle);
			
			for (int i = 0; i < existingTags.size(); i++) {
				addTagView(existingTags.get(i).topicTag, 2);
			}
			
		} else {
			String username = userInfo.pupilUsername;

			sendRequest(new TagsInfoRequest(this, subject, username), this);

			progressDialog = DialogHelper.createRotateDialog(this);
			progressDialog.show();
		}
	}
	
	/**
	 * 移除现有标签中重复的
	 */
	private void removeDuplicateTags() {
		// Keeps the first entry of each topicTag and removes later ones. Example: [A, B, A]
		// collects the second A and leaves [A, B]. An exception is printed and leaves the list
		// with whatever removals were already made.
		ArrayList<TagInfo> duplicateTagInfos = new ArrayList<TagInfo>();
		try {
			if(existingTags.size() > 0) {
				for (int i = 0; i < existingTags.size(); i++) {
					TagInfo oldTagInfo = existingTags.get(i);
					for (int j = i + 1; j < existingTags.size(); j++) {
						TagInfo newTagInfo = existingTags.get(j);
						if (oldTagInfo.topicTag.equals(newTagInfo.topicTag)) {
							duplicateTagInfos.add(newTagInfo);
						}
					}
				}

				if (duplicateTagInfos.size() > 0) {
					for (int i = 0; i < duplicateTagInfos.size(); i++) {
						TagInfo duplicateTagInfo = duplicateTagInfos.get(i);
						for (int j = 0; j < existingTags.size(); j++) {
							if (existingTags.contains(duplicateTagInfo)) {
								existingTags.remove(duplicateTagInfo);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks a fixed sample set by subject key and shows each as a type-3 tag, which cannot be
	 * picked or deleted.
	 */
	private void loadSampleTags() {		
		if (subject.equals("chinese")) {
			sampleTags = new String[] {"文言文", "古诗", "诗歌", "诗词"};
		} else if (subject.equals("math")) {
			sampleTags = new String[] {"数学", "集合", "图形", "线性"};
		} else if (subject.equals("english")) {
			sampleTags = new String[] {"英语", "句子", "语法", "语句"};
		} else if (subject.equals("physics")) {
			sampleTags = new String[] {"物理", "重力", "万有引力", "惯性"};
		} else if (subject.equals("chemistry")) {
			sampleTags = new String[] {"化学", "高锰酸钾", "化学式", "实验"};
		} else if (subject.equals("biology")) {
			sampleTags = new String[] {"生物", "化石", "大理石"};
		} else if (subject.equals("politics")) {
			sampleTags = new String[] {"政治", "证券", "市场", "财政"};
		} else if (subject.equals("geography")) {
			sampleTags = new String[] {"地理", "古诗", "首都", "经纬度"};
		} else if (subject.equals("history")) {
			sampleTags = new String[] {"历史", "圆明园", "封建社会", "资本主义"};
		}

		for (int i = 0; i < sampleTags.length; i++) {
			addTagView(sampleTags[i], 3);
		}
	}
	
}
