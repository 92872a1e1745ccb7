/*
 * Shows a student's wrong-answer topics as swipeable cards in a ViewPager and lets the user edit,
 * delete, re-photograph the answer of, and record voice for, the current card. initViews takes
 * topics from the launching intent or asks the session TopicLoader for them. An empty local result
 * falls back to a TopicListRequest whose answer comes back through onTaskResult. Handler message 0
 * then turns loadedTopics, grown five at a time by loadTopicPage, into pageViews, which
 * TopicPagerAdapter serves page by page. Each page view carries its CreateTopicInfo under
 * tag_first and its TopicAdapter.ViewHolder under tag_second, and most handlers find the current
 * topic through viewPager.getCurrentItem() and pageViews. Edits go to the server as
 * TopicUploadRequest and to the database through updateTopic or deleteTopic, and the dataModified
 * and dataUpdated flags make leaving the screen return RESULT_OK with isDataUpdate.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.TopicAdapter;
import com.pridevio.adapter.TreeAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.utils.AudioRecorder;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RadioGroup.OnCheckedChangeListener so each page's error radio group reports to
 * onCheckedChanged; the activity is also passed as the click listener for every page widget, and
 * onClick dispatches on the view id.
 */
public class TopicViewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/** 高亮的图片 */
	private CreateTopicInfo highlightedTopic;
	/** 当前界面是否在编辑状态 */
	private boolean editing = false;
	private ViewPager viewPager;
	/**
	 * Also written by onPageSelected, by handler message 0 when a highlighted topic matches, by
	 * the delete flow and by the browse-mode tap on commonButton; if nothing matches in message 0
	 * the pager is asked for item 1.
	 */
	private int currentIndex = 1; // 当前页从1开始
	/**
	 * Rebuilt by every TopicPagerAdapter constructor and shared by all question and answer image
	 * loads.
	 */
	DisplayImageOptions displayOptions;
	/**
	 * Full topic list from the intent, the local loader or the server; pages are built from a
	 * prefix of it (loadedTopics), except after message 35, which builds a page for every entry.
	 */
	private List<CreateTopicInfo> topicList; // 本地保存的图片数据
	private ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * Pager positions index straight into this list, so it must stay in step with what the adapter
	 * last reported to the ViewPager.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Replaced with a new instance whenever pageViews is rebuilt as a whole.
	 */
	private TopicPagerAdapter pagerAdapter; // 滑动卡片适配器类
	/** 是否保存过当前页面的编辑数据 */
	private boolean dataUpdated = false;
	private UserInfo userInfo;
	/**
	 * Session manager from ClientApplication; loads topics and knowledge sorts and updates or
	 * deletes local topic rows.
	 */
	private TopicLoader dataManager;
	private BitmapCache fileCache;
	private TextView backButton;
	private TopicAdapter topicAdapter; // 错题页面适配器
	private TextView titleView;
	/**
	 * Next index of topicList that loadTopicPage will copy into loadedTopics.
	 */
	private int loadedCount = 0; // 当前已加载的图片数
	/**
	 * Prefix of topicList that has pages; grows by up to five entries per loadTopicPage call.
	 */
	private List<CreateTopicInfo> loadedTopics = new ArrayList<CreateTopicInfo>(); // 用于页面的图片数据
	/**
	 * Title-bar button with two roles: outside edit mode it advances the pager, in edit mode it
	 * confirms and saves the current card.
	 */
	private TextView commonButton;
	private TreeAdapter treeAdapter;
	private SubjectInfo subjectInfo;
	private List<String> selectedResults;
	private SearchResponseData sortResponse = null;
	private List<ItemDefineSortData> sortItems = null;
	/**
	 * Forest of knowledge points built by sortCallback and handed to KnowledgePointSelectActivity;
	 * stays null until the first successful sort load.
	 */
	private List<TreeNode> knowledgeTree;
	/** 是否修改过数据 */
	private boolean dataModified = false;
	/**
	 * Decoded cropped answer photo, set in onActivityResult and consumed by handler message 35.
	 */
	private Bitmap mosaicBitmap;

	
	/************* 录音相关 ***************/
	/** 音量刷新间隔 */
	private final static int POLL_INTERVAL_MS = 300;
	private View recordPopup;
	private LinearLayout recordingHint, loadingHint, tooShortHint;
	private ImageView recordImage, recordIconSecondary, volumeImage;
	private LinearLayout cancelRecordLayout;
	/** 音频管理类 */
	private AudioRecorder voiceRecorder;
	
	/**
	 * Depth-first build: each item whose pid equals the given id becomes a child of parentNode and
	 * is expanded the same way. Example: items (1, pid 0), (2, pid 1), (3, pid 1) with root 1 give
	 * children 2 and 3, whose own scans find nothing. Every level rescans the whole list, and a
	 * null pid throws on equals.
	 */
	private void buildTree(List<ItemDefineSortData> list, TreeNode parentNode, String pid) {
		for (ItemDefineSortData sortInfo : list) {
			if (sortInfo.getPid().equals(pid)) {
				TreeNode node = new TreeNode(sortInfo.getName(), sortInfo.getId());
				node.setParent(parentNode);
				parentNode.add(node);
				buildTree(list, node, sortInfo.getId());
			}
		}
	}

	/**
	 * Receives the knowledge sorts requested from the edit tap; an empty result triggers a server
	 * request, a non-empty one rebuilds knowledgeTree.
	 */
	private SubjectCallback sortCallback = new SubjectCallback() {

		@Override
		public void onSortDataLoaded(List<ItemDefineSortData> sortData, SubjectInfo subjectInfo) {
			// Clears the previous lists in place before either branch, so a stale tree is not left
			// behind.
			if (sortItems != null) {
				sortItems.clear();
			}
			if (knowledgeTree != null) {
				knowledgeTree.clear();
			}
			if (sortData.size() <= 0) {
				String grade = "";
				if (userInfo != null) {
					grade = userInfo.grade;
				}
				// Maps the user's grade to a school-level string; a grade matching none of the
				// three checks is sent unchanged, and a missing user sends an empty grade.
				if (!TextUtils.isEmpty(grade)) {
					if (CommonUtils.isSeniorHighSchool(TopicViewActivity.this, grade)) {
						grade = getResources().getString(R.string.str_senior_high_school);
					} else if (CommonUtils.isJuniorHighSchool(TopicViewActivity.this, grade)) {
						grade = getResources().getString(R.string.str_junior_high_school);
					} else if (CommonUtils.isPrimaryGrade(TopicViewActivity.this, grade)) {
						grade = getResources().getString(R.string.str_primary_high_school);
					}
				}
				// subjectInfo here is the callback parameter, which shadows the activity field of
				// the same name.
				KnowledgePointsRequest r1 = new KnowledgePointsRequest(TopicViewActivity.this, subjectInfo, grade,
						null);
				TopicViewActivity.this.sendRequest(r1, TopicViewActivity.this);
			} else {
				sortItems = sortData;
				// Items pass through SearchResponseData as IData and are cast back below, so every
				// element must be an ItemDefineSortData.
				sortResponse = new SearchResponseData();
				if (sortItems != null) {
					List<IData> tempList = new ArrayList<IData>();
					tempList.addAll(sortItems);
					sortResponse.setList(tempList);
				}
				knowledgeTree = new ArrayList<TreeNode>();
				if (sortResponse != null) {
					List<IData> datas = sortResponse.getList();
					List<ItemDefineSortData> mData = new ArrayList<ItemDefineSortData>();
					for (IData data : datas) {
						ItemDefineSortData sortInfo = (ItemDefineSortData) data;
						mData.add(sortInfo);
					}
					if (mData.size() > 0) {
						for (ItemDefineSortData sortData1 : mData) {
							// Only items with pid "0" become roots; an item whose parent chain
							// never reaches "0" does not appear in the tree.
							if (sortData1.getPid().equals("0")) {
								TreeNode node = new TreeNode(sortData1.getName(), sortData1.getId());
								buildTree(mData, node, sortData1.getId());
								knowledgeTree.add(node);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Answer to dataManager.loadTopics from initViews; res must not be null because size() is
	 * called on it.
	 */
	private TopicListCallback topicLoadCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> res) {
			topicList = res;
			// Resetting loadedCount makes message 0 start its first batch at topicList[0].
			if (topicList.size() > 0) {
				loadedCount = 0;
				uiHandler.sendEmptyMessage(0);
			} else {
				// With no local topics, the server list is requested and arrives in onTaskResult;
				// without a subjectInfo nothing is requested and no page is built.
				if (subjectInfo != null) {
					TopicListRequest request = new TopicListRequest(TopicViewActivity.this, userInfo.pupilId, subjectInfo.subjectType, 0);
					sendRequest(request, TopicViewActivity.this);
				}
			}
		}
	};
	/**
	 * The Handler that gets information back from the other threads and displays
	 * it
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs the UI rebuilds posted by callbacks and onActivityResult.
			switch (msg.what) {
			// Appends the next batch to loadedTopics, rebuilds every page view from it and
			// installs a fresh adapter. Example: 12 topics and loadedCount 0 give pages for topics
			// 0 to 4 and leave loadedCount at 5.
			case 0: // 显示错题卡片
				pageViews.clear();
				loadTopicPage();
				topicAdapter.setTopics(loadedTopics);
				for (int i = 0, len = loadedTopics.size(); i < len; i++) {
					View currentView = topicAdapter.getPageView(i);
					TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
					pageViews.add(currentView);
					CreateTopicInfo temp = (CreateTopicInfo)currentView.getTag(R.id.tag_first);					
					// Matching is by mTopUrlKey; if several pages share the key, the last one
					// wins.
					if (highlightedTopic != null && temp != null && highlightedTopic.mTopUrlKey != null && temp.mTopUrlKey != null && highlightedTopic.mTopUrlKey.equals(temp.mTopUrlKey))  {
						currentIndex = i;
					}
				}
				pagerAdapter = new TopicPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentIndex, true);
				break;
			// Posted from onTaskResult code 114, when the server returned no topic.
			case 114:
				Toast.makeText(TopicViewActivity.this, "还没有错题数据,请拍照上传错题", Toast.LENGTH_SHORT).show();
				break;
			// Replaces the current card's answer photo with the cropped image: delete the old
			// cached file, switch the key to a new file name, send an update with the old key,
			// save the row and the bitmap, then upload the file.
			case 35: {
				if (mosaicBitmap != null) {
					String answerFileName = userInfo.pupilId + CommonUtils.getFileNameSuffix();
					// Local copy that shadows the field; the field is resynced from the pager
					// after this block.
					int currentIndex = viewPager.getCurrentItem();
					View currentView = pageViews.get(currentIndex);
					CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
					// 删除先前的照片，使用新的照片
					String originalAnswerUrl = BitmapCache.toFileName(info.mAnswerUrlKey);
					// 删除原来照片
					fileCache.deleteFile(originalAnswerUrl);
					// 更新了答案照片，设置答案照片url
					String originalAnswerKey = info.mAnswerUrlKey;
					// The new key is a fresh file name built from pupilId and a suffix, so the
					// saved bitmap and the upload use the same name.
					info.mAnswerUrlKey = answerFileName;
					info.mNeedUpload = "false";
					TopicUploadRequest request = new TopicUploadRequest(TopicViewActivity.this, info, userInfo);
					// 删除原先的照片
					request.setOldAnswerUrl(originalAnswerKey);
					// 更新
					request.setOperation(3);
					sendRequest(request, TopicViewActivity.this);
					
					// 保存数据到数据库
					dataManager.updateTopic(TopicViewActivity.this, info, false);
					// 保存到本地
					fileCache.saveBitmap(answerFileName, mosaicBitmap);
					if (info.mAnswerUrlKey != null) {
						String localFile = BitmapCache.toFileName(info.mAnswerUrlKey);
						File answerFile = new File(
								fileCache.getCacheDir() + localFile);
						// The file upload runs on a plain Thread so network work stays off the UI
						// thread that handleMessage runs on.
						new Thread(new Runnable() {
							@Override
							public void run() {
								CommonUtils.uploadFileWithInfo(answerFile,
										AppConfig.FILE_UPLOAD_URL, answerFileName, false, userInfo);
							}
						}).start();
					}
				}
				// The pages are rebuilt from the whole topicList instead of loadedTopics so the
				// new answer shows at once without waiting for a server list; the current item is
				// restored afterwards.
				currentIndex = viewPager.getCurrentItem();
				// 更新本地的显示,请求列表耗时长
				pageViews.clear();
				topicAdapter.setTopics(topicList);
				for (int i = 0, len = topicList.size(); i < len; i++) {
					View currentView = topicAdapter.getPageView(i);
					TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
					pageViews.add(currentView);
				}
				pagerAdapter = new TopicPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentIndex, true);				
				break;
			}
			}
		}
	};

	/**
	 * 确认后删除当前错题
	 */
	public void confirmDeleteTopic() {
		// Captured before the dialog so the confirm handler removes the page the user was on when
		// deleting; with no pages the method does nothing.
		final int currentIndex = viewPager.getCurrentItem();
		if (pageViews.size() > 0) {
			View currentView = pageViews.get(currentIndex);
			final CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
			TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
			new ThemeDialog.Builder(this).setTitle("敬告")
					.setMessage("点击确定后会永久删除本道题!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 上传数据到服务器端
					TopicUploadRequest request = new TopicUploadRequest(TopicViewActivity.this, info, userInfo);
					request.setOperation(4);
					sendRequest(request, TopicViewActivity.this);
					topicList.remove(info);
					// Removing an already loaded topic shifts later topicList entries down by one,
					// so loadedCount follows. Example: 8 topics with 5 loaded, delete index 2:
					// topicList has 7, loadedTopics 4, loadedCount 4, and the next batch starts at
					// the old index 5.
					if (loadedTopics.remove(info)) {
						loadedCount--;
					}
					pageViews.remove(currentIndex);

					dataManager.deleteTopic(TopicViewActivity.this, info, false);
					dataModified = true;
					// Steps the pager back one card. Example: deleting on page 3 shows page 2; on
					// page 0 the index stays 0 and the former page 1 shows.
					if (TopicViewActivity.this.currentIndex >= 1) {
						TopicViewActivity.this.currentIndex--;
					}
					// With the last card gone the screen closes with RESULT_OK but without the
					// isDataUpdate extra that back navigation adds.
					if (pageViews.size() <= 0) {
						pageViews.clear();
						topicList.clear();
						setResult(Activity.RESULT_OK);
						finish();
					} else {	
						// Because getItemPosition returns POSITION_NONE, this makes the pager drop
						// and re-add every page from the shortened pageViews.
						pagerAdapter.notifyDataSetChanged();
						if (TopicViewActivity.this.currentIndex >= 0 && pageViews.size() > 0) {
							viewPager.setCurrentItem(TopicViewActivity.this.currentIndex, true);
						}
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_activity);
		// All view lookup, intent parsing and the first data load happen in initViews.
		initViews();
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int position = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			int total = pageViews.size();
			String currentPageInfo = (arg0 + 1) + "" + "/" + total;
			// Keeps the activity's currentIndex equal to the page shown, which the delete flow and
			// the browse-mode button read.
			currentIndex = arg0;
		}
	}

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	class TopicPagerAdapter extends PagerAdapter {
		public TopicPagerAdapter() {
			// Loaded images are cached on disk only, turned upright by EXIF, shown with loading
			// and failure placeholders, and drawn with a corner radius of 10 pixels.
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).showImageOnFail(R.drawable.topic_load_fail)
					.showImageOnLoading(R.drawable.topic_loading).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view doubles as the page key.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed so notifyDataSetChanged rebuilds all pages; the
			// positions in pageViews are changed by removal and by whole rebuilds, so old
			// positions cannot be kept.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				View rootView = (View) object;
				CreateTopicInfo photoItem = (CreateTopicInfo) rootView.getTag(R.id.tag_first);
				((ViewPager) container).removeView(rootView);
			}
			// When the last page is gone, any view still in the container is removed as well.
			if (getCount() <= 0) {
				((ViewPager) container).removeAllViews();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the view prebuilt in pageViews instead of inflating a new one; a view is
			// added here and removed in destroyItem, so it must be destroyed before the pager can
			// add it again.
			View rootView = pageViews.get(position);
			CreateTopicInfo photoItem = (CreateTopicInfo) rootView.getTag(R.id.tag_first);
			TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) rootView.getTag(R.id.tag_second);
			if (photoItem != null && !TextUtils.isEmpty(photoItem.mTopUrlKey) && holder != null) {
				// Image URLs are the base URL plus the cache file name derived from the stored
				// key; the answer image is loaded only when an answer key exists.
				String url = AppConfig.IMAGE_BASE_URL + BitmapCache.toFileName(photoItem.mTopUrlKey);
				ImageLoader.getInstance().displayImage(url, holder.topicImage, displayOptions, imageLoadListener);
				holder.topicImage.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(photoItem.mAnswerUrlKey)) {
					String answerUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.toFileName(photoItem.mAnswerUrlKey);
					ImageLoader.getInstance().displayImage(answerUrl, holder.answerImage, displayOptions, imageLoadListener);
					holder.answerImage.setVisibility(View.VISIBLE);
				}
			} 

			// Listeners are bound again on every instantiation, routing clicks to onClick by id
			// and the error radio group to onCheckedChanged.
			if (holder != null) {
				holder.editButton.setOnClickListener(TopicViewActivity.this);
				holder.deleteButton.setOnClickListener(TopicViewActivity.this);
				holder.updateAnswerButton.setOnClickListener(TopicViewActivity.this);
				holder.errorRadioGroup.setOnCheckedChangeListener(TopicViewActivity.this);
				holder.topicImage.setOnClickListener(TopicViewActivity.this);
				holder.answerImage.setOnClickListener(TopicViewActivity.this);
			}
			
			((ViewPager) container).addView(rootView);
			return rootView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null here and ignoring restoreState means the pager keeps no state of its
			// own across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			// Same result as onBackPressed: the caller learns of any delete or saved edit through
			// isDataUpdate.
			if (dataModified || dataUpdated) {
				Intent intent = new Intent();
				intent.putExtra("isDataUpdate", true);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		}
		// Enters edit mode for the current card: commonButton becomes a confirm button and the
		// card's pickers become clickable.
		case R.id.send_edit: {
			commonButton.setVisibility(View.VISIBLE);
			editing = true;
			commonButton.setText(R.string.btn_confirm);
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
			if (holder != null) {
				holder.isEditing = true;
				setEditable(holder, true);
				currentView.setTag(R.id.tag_second, holder);
			}
			CreateTopicInfo currentInfo = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
			List<SubjectInfo> subItems = AppPreferences.getInstance().getSubjectInfos();
			// Requests the knowledge sorts for each stored subject whose type equals the card's
			// subject; the answer arrives in sortCallback.
			for (int i = 0; i < subItems.size(); i++) {
				SubjectInfo info1 = subItems.get(i);
				if (info1.subjectType.equals(currentInfo.mSubjectType)) {
					String grade = "";
					if (userInfo != null) {
						grade = userInfo.grade;
					}
					if (!TextUtils.isEmpty(grade)) {
						if (CommonUtils.isSeniorHighSchool(TopicViewActivity.this, grade)) {
							grade = getResources().getString(R.string.str_senior_high_school);
						} else if (CommonUtils.isJuniorHighSchool(TopicViewActivity.this, grade)) {
							grade = getResources().getString(R.string.str_junior_high_school);
						} else if (CommonUtils.isPrimaryGrade(TopicViewActivity.this, grade)) {
							grade = getResources().getString(R.string.str_primary_high_school);
						}
					}
					dataManager.loadKnowledgeSorts(this, info1, grade, sortCallback);
				}
			}
			
			break;
		}
		case R.id.send_delete: {
			confirmDeleteTopic();
			break;
		}
		case R.id.btn_common: {
			if (!editing) {
				currentIndex++;
				viewPager.setCurrentItem(currentIndex, true);
				// Example: with 5 loaded topics and currentIndex 3, a tap moves to 4, and since 4
				// <= 4 up to five more topics are appended and the pages rebuilt; the check passes
				// whenever the new index lies inside loadedTopics.
				if (currentIndex <= loadedTopics.size() - 1) {
					loadTopicPage();
					topicAdapter.setTopics(loadedTopics);
					pageViews.clear();
					for (int i = 0, len = loadedTopics.size(); i < len; i++) {
						View currentView = topicAdapter.getPageView(i);
						pageViews.add(currentView);
					}
					pagerAdapter.notifyDataSetChanged();
				}
			} else {   // 点击确定按钮
				// Confirm: locks the card again, refreshes the voice bar, then uploads and saves
				// the card, including every picker change made since edit mode began.
				int currentIndex = viewPager.getCurrentItem();
				View currentView = pageViews.get(currentIndex);
				TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
				if (holder != null) {
					holder.isEditing = false;
					setEditable(holder, false);
					currentView.setTag(R.id.tag_second, holder);
					CreateTopicInfo currentInfo = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
		            int width = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
					if (!TextUtils.isEmpty(currentInfo.mVoiceMsgTime)){
	        	        int voiceLength = Integer.parseInt(currentInfo.mVoiceMsgTime);
	        	        // The voice bar width is proportional to the recording length against 60
	        	        // seconds, multiplying first to keep integer precision. Example: screen
	        	        // 1080 px and "15" seconds give 1080 * 15 / 60 = 270 px. mVoiceMsgTime
	        	        // must parse as an int.
	        	        int w = width * voiceLength / 60;
	        	        holder.voiceButton.setWidth(w);
	        			holder.voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
	    				holder.voiceTimeText.setText(currentInfo.mVoiceMsgTime + "\"");
					}
					if (currentInfo != null) {
						currentInfo.mLastModify = System.currentTimeMillis();
						currentInfo.mSummarize = holder.summaryEdit.getText().toString();
						TopicUploadRequest request = new TopicUploadRequest(this, currentInfo, userInfo);
						// Operation 2 marks an update of the topic's data, as in onCheckedChanged.
						request.setOperation(2);
						sendRequest(request, this);
						// 保存数据
						dataManager.updateTopic(this, currentInfo, false);
						dataUpdated = true;
					}
				}
				editing = false;
				// The toast is shown even when the page has no holder and nothing was saved.
				Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.topic_view: {
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
			// Both preview cases pass the stored image key and the cache directory to
			// LargeImagePreviewActivity.
			Intent intent = new Intent(this, LargeImagePreviewActivity.class);
			intent.putExtra("image_url", info.mTopUrlKey);
			intent.putExtra("image_dir", fileCache.getCacheDir());
			startActivity(intent);
			break;
		}
		case R.id.picture_answer_content: {
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
			Intent intent = new Intent(this, LargeImagePreviewActivity.class);
			intent.putExtra("image_url", info.mAnswerUrlKey);
			intent.putExtra("image_dir", fileCache.getCacheDir());
			startActivity(intent);
			break;
		}
		case R.id.update_answer: { 
			captureAnswerPhoto();
			break;
		}
		// The four TagActivity launches below send the same six extras and differ only in request
		// code (54, 24, 23, 21); onActivityResult chooses what to apply by the code that comes
		// back.
		case R.id.topic_tag_container: {
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("subject", info.mSubjectType); // 科目
			intent.putExtra("custom_tag", info.topicTag);
			intent.putExtra("errorAnalyse", info.mFaultAnilysis);
			intent.putExtra("topicSource", info.topicSource);
			intent.putExtra("topicType", info.mTopicType);
			intent.putExtra("importance", info.mImportance);
			startActivityForResult(intent, 54);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		case R.id.error_num_container: {
			Intent intent = new Intent(this, SubjectSelectActivity.class);
			ArrayList<String> items = new ArrayList<String>();
			// Integer choices are passed as strings; the pick comes back under code 25 and is
			// parsed to an int there.
			int[] temp = getResources().getIntArray(R.array.wish_condition_value);			
			for (int i = 0; i < temp.length; i++) {
				items.add(temp[i] + "");
			}
			intent.putStringArrayListExtra("select_items", items); 
			startActivityForResult(intent, 25);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		case R.id.importance_container: {
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("subject", info.mSubjectType); // 科目
			intent.putExtra("custom_tag", info.topicTag);
			intent.putExtra("errorAnalyse", info.mFaultAnilysis);
			intent.putExtra("topicSource", info.topicSource);
			intent.putExtra("topicType", info.mTopicType);
			intent.putExtra("importance", info.mImportance);
			startActivityForResult(intent, 24);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		case R.id.knowledge_point_container: {
			Intent intent = new Intent(this, KnowledgePointSelectActivity.class);
	        Bundle b = new Bundle();
	        // knowledgeTree is only filled after an edit tap has loaded the sorts, so before that
	        // the picker receives null.
	        b.putSerializable("knowledge_point", (Serializable)knowledgeTree);	       
	        b.putSerializable("subjectInfo", subjectInfo);
	        intent.putExtras(b);
			startActivityForResult(intent, 22);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		case R.id.fault_anilysis_container: {
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("subject", info.mSubjectType); // 科目
			intent.putExtra("custom_tag", info.topicTag);
			intent.putExtra("errorAnalyse", info.mFaultAnilysis);
			intent.putExtra("topicSource", info.topicSource);
			intent.putExtra("topicType", info.mTopicType);
			intent.putExtra("importance", info.mImportance);
			startActivityForResult(intent, 23);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		 case R.id.topic_type_container: {
			int currentIndex = viewPager.getCurrentItem();
			View currentView = pageViews.get(currentIndex);
			CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);	 
			Intent intent = new Intent(this, TagActivity.class);
			intent.putExtra("subject", info.mSubjectType); // 科目
			intent.putExtra("custom_tag", info.topicTag);
			intent.putExtra("errorAnalyse", info.mFaultAnilysis);
			intent.putExtra("topicSource", info.topicSource);
			intent.putExtra("topicType", info.mTopicType);
			intent.putExtra("importance", info.mImportance);
			startActivityForResult(intent, 21);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		case R.id.text_answer_container: {
			Intent intent = new Intent(this, SubjectSelectActivity.class);
			ArrayList<String> items = new ArrayList<String>();
			String[] temp = getResources().getStringArray(R.array.single_options);
			for (int i = 0; i < temp.length; i++) {
				items.add(temp[i]);
			}
			intent.putStringArrayListExtra("select_items", items); 
			startActivityForResult(intent, 36);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 拍照更新答案照片
	 */
	private void captureAnswerPhoto() {
		// The camera writes the full photo to answer_temp.jpg in the temp photo directory
		// ("output" is the output-file extra the capture action reads); the result returns with
		// code 35.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", Uri.fromFile(new File(Event.TEMP_PHOTO_DIR, "answer_temp.jpg")));
		startActivityForResult(intent, 35);
	}

	@Override
	public void onBackPressed() {
		// Same as the back button: a delete or saved edit yields RESULT_OK with isDataUpdate true.
		if (dataModified || dataUpdated) {
			Intent intent = new Intent();
			intent.putExtra("isDataUpdate", true);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop step for the answer photo returned: decode the cropped file and let handler
		// message 35 do the replacement, stopping if decoding failed.
		if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
			mosaicBitmap = loadBitmap(Uri.fromFile(new File(Event.TEMP_PHOTO_DIR, "answer_temp_croped_mosaic.jpg")));
			if (mosaicBitmap == null) {
				return;
			}
			Message msg1 = new Message();
			msg1.what = 35;
			uiHandler.sendMessage(msg1);
		}

		if (resultCode == Activity.RESULT_OK) {
			// Camera result: the photo goes on to CropActivity, whose result arrives as code 19
			// above.
			if (requestCode == 35) {
				Intent intent = new Intent(this, CropActivity.class);
				intent.putExtra("original_fileName", "answer_temp.jpg");
				intent.putExtra("croped_filename", "answer_temp_croped.jpg");
				intent.putExtra("action", "captureAnswer");
				startActivityForResult(intent, 19);
			} else {
				// Joins the picker's "result" list with commas, e.g. ["A", "C"] becomes "A,C";
				// without data or result it stays "". Code 19 also reaches this branch but matches
				// none of the cases below.
				String itemsText = "";
				if (data != null) {
					selectedResults = (List<String>) data.getSerializableExtra("result"); 
					itemsText = ""; 
					if (selectedResults != null) {
						for (int i = 0; i < selectedResults.size(); i++) {
							if (i == 0) {
								itemsText += selectedResults.get(i);
							} else {
								itemsText += "," + selectedResults.get(i);
							}
						}
					}
				}
				// Picker results (36, 22, 21, 23, 24, 25) only change the view and the in-memory
				// topic; they reach the server and database when the confirm tap on commonButton
				// saves the card.
				if (requestCode == 36) {
					int currentIndex = viewPager.getCurrentItem();
					View currentView = pageViews.get(currentIndex);
					TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
					CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
					if (holder != null) {
						holder.textAnswerView.setText(itemsText);
						info.mTextAnswer = itemsText; 
						currentView.setTag(R.id.tag_first, info);
						currentView.setTag(R.id.tag_second, holder);
					}
				} else if (requestCode == 22) {
					int currentIndex = viewPager.getCurrentItem();
					View currentView = pageViews.get(currentIndex);
					CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
					TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
					if (holder != null) {
						holder.knowledgePointView.setText(itemsText);
						info.mKnowledgePoint = itemsText;
						currentView.setTag(R.id.tag_first, info);
						currentView.setTag(R.id.tag_second, holder);
					}
				} else if (requestCode != 54) {
					if (requestCode == 21) {
						int currentIndex = viewPager.getCurrentItem();
						View currentView = pageViews.get(currentIndex);
						CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
						TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
						if (holder != null) {
							holder.topicTypeView.setText(itemsText);
							info.mTopicType = itemsText;
							currentView.setTag(R.id.tag_first, info);
							currentView.setTag(R.id.tag_second, holder);
						}
					} else if (requestCode == 23) {
						// Code 23 reads the TagActivity extra directly instead of the joined
						// result list.
						String text = data.getStringExtra("errorAnalyse");
						if (text == null) {
							text = "";
						}
						Logger.debug("sam-------------TopicViewActivity--selectText = " + text);
						
						int currentIndex = viewPager.getCurrentItem();
						View currentView = pageViews.get(currentIndex);
						CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
						TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
						if (holder != null) {
							holder.faultAnalysisView.setText(text);
							info.mFaultAnilysis = text;
							currentView.setTag(R.id.tag_first, info);
							currentView.setTag(R.id.tag_second, holder);
						}
					} else if (requestCode == 24) {
						int currentIndex = viewPager.getCurrentItem();
						View currentView = pageViews.get(currentIndex);
						CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
						TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
						if (holder != null) {
							String[] itemsNames = getResources().getStringArray(R.array.topic_importances);
							
							// topic_importances and topic_importances_value are parallel arrays:
							// the chosen name picks its numeric value, and if nothing matches the
							// value is 0.
							int [] items = getResources().getIntArray(R.array.topic_importances_value);
							int result = 0;
							for (int i = 0; i < itemsNames.length; i++) {
								if (itemsText.equals(itemsNames[i])) {
									result = items[i];
								}
							}
							
							// The first value-many stars are checked. Example: value 3 with five
							// stars checks stars 0 to 2 and clears 3 and 4.
							for (int i = 0; i < holder.importanceStars.length; i++) {
								if (result >= i + 1) {
									holder.importanceStars[i].setChecked(true);
								} else {
									holder.importanceStars[i].setChecked(false);
								}
							}
							
							info.mImportance = itemsText;
							currentView.setTag(R.id.tag_first, info);
							currentView.setTag(R.id.tag_second, holder);							
						}
					} else if (requestCode == 25) {
						int currentIndex = viewPager.getCurrentItem();
						View currentView = pageViews.get(currentIndex);
						CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
						TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
						if (holder != null) {
							// Expects a single choice, since itemsText must parse as an int.
							holder.errorNumView.setText(String.format(getResources().getString(R.string.topic_error_num), Integer.parseInt(itemsText)));
							info.mErrorNum = Integer.parseInt(itemsText);
							currentView.setTag(R.id.tag_first, info);
							currentView.setTag(R.id.tag_second, holder);
						}
					}
				} else {
					// 标签页返回的结果
					String errorAnilysis = data.getStringExtra("errorAnalyse");
					// All tag fields come back together; each missing extra becomes "", and
					// topicSource is stored without any view being updated.
					String userTag = data.getStringExtra("custom_tag");
					String importance = data.getStringExtra("importance");
					String topicType = data.getStringExtra("topicType");
					String topicSource = data.getStringExtra("topicSource");
					
					int currentIndex = viewPager.getCurrentItem();
					View currentView = pageViews.get(currentIndex);
					CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);  
					TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder) currentView.getTag(R.id.tag_second);
					if (holder != null) {
						holder.topicTagView.setText(userTag == null ? "" : userTag);
						info.topicTag = userTag == null ? "" : userTag;
						
						holder.topicTypeView.setText(topicType == null ? "" : topicType);
						info.mTopicType = topicType == null ? "" : topicType;
						
						holder.faultAnalysisView.setText(errorAnilysis == null ? "" : errorAnilysis);
						info.mFaultAnilysis = errorAnilysis == null ? "" : errorAnilysis;
						
						info.topicSource = topicSource == null ? "" : topicSource;
						
						String[] itemsName = getResources().getStringArray(R.array.topic_importances);
						int [] items = getResources().getIntArray(R.array.topic_importances_value);
						int result = 0;
						// Defaulting to "" lets equals below run when the extra is missing; no
						// match leaves every star unchecked.
						importance = importance == null ? "" : importance;
						for (int i = 0; i < itemsName.length; i++) {
							if (importance.equals(itemsName[i])) {
								result = items[i];
							}
						}
						
						for (int i = 0; i < holder.importanceStars.length; i++) {
							if (result >= i + 1) {
								holder.importanceStars[i].setChecked(true);
							} else {
								holder.importanceStars[i].setChecked(false);
							}
						}
						
						info.mImportance = importance == null ? "" : importance;							
											
						currentView.setTag(R.id.tag_first, info);
						currentView.setTag(R.id.tag_second, holder);
					}
				}
			}
		}
	}
	
	/**
	 * Decodes the full-size image through the content resolver; returns null if the file is
	 * missing or cannot be decoded.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream inputStream;
		try {
			inputStream = this.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * After an image loads, fits the ImageView to the screen width minus 66 dp and scales its
	 * height to keep the aspect ratio. Example: 1080 px screen at density 3 gives 882 px; a 600 x
	 * 800 image then gets 882 / 600 * 800 = 1176 px. Being static, it holds no reference to the
	 * activity.
	 */
	private static class ImageSizeListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.width = ClientApplication.getScreenWidth() - (int) (66 * CommonUtils.density);
					params.height = (int) ((float) params.width / loadedImage.getWidth() * (float) loadedImage
							.getHeight());

					imageView.setLayoutParams(params);
				}
			}
		}
	}

	private ImageLoadingListener imageLoadListener = new ImageSizeListener();



	/**
	 * Copies the card's displayed values back into the topic; importance is the name at the index
	 * equal to the number of checked stars, e.g. two checked stars select itemsName[2], so the
	 * array needs more entries than there are stars.
	 */
	private void readTopicFromView(CreateTopicInfo info, TopicAdapter.ViewHolder holder) {
		if (holder.textAnswerView.getText() != null) {
			info.mTextAnswer = holder.textAnswerView.getText().toString();
		}
		if (holder.topicTypeView.getText() != null) {
			info.mTopicType = holder.topicTypeView.getText().toString();
		}
		if (holder.knowledgePointView.getText() != null) {
			info.mKnowledgePoint = holder.knowledgePointView.getText().toString();
		}
		if (holder.faultAnalysisView.getText() != null) {
			info.mFaultAnilysis = holder.faultAnalysisView.getText().toString();
		}
		
		String[] itemsName = getResources().getStringArray(R.array.topic_importances);
		int result = 0;
		for (int i = 0; i < holder.importanceStars.length; i++) {
			if (holder.importanceStars[i].isChecked()) {
				result++;
			}
		}
		
		info.mImportance = itemsName[result];		
	}

	/**
	 * Edit mode enables the summary, shows the edit indicators and wires the picker rows to
	 * onClick; leaving it hides the indicators as INVISIBLE, keeping their space, and detaches the
	 * rows so pickers open only while editing.
	 */
	private void setEditable(TopicAdapter.ViewHolder holder, boolean editable) {
		holder.summaryEdit.setEnabled(editable);
		if (editable) {
			if (holder.editIndicators != null && holder.editIndicators.length >0) {
				for (int i = 0; i < holder.editIndicators.length; i++) {
					holder.editIndicators[i].setVisibility(View.VISIBLE);
				}
			}

			if (holder.editableItems != null && holder.editableItems.length >0) {
				for (int i = 0; i < holder.editableItems.length; i++) {
					holder.editableItems[i].setOnClickListener(this);
				}
			}

		} else {
			if (holder.editIndicators != null && holder.editIndicators.length >0) {
				for (int i = 0; i < holder.editIndicators.length; i++) {
					holder.editIndicators[i].setVisibility(View.INVISIBLE);
				}
			}
			if (holder.editableItems != null && holder.editableItems.length >0) {
				for (int i = 0; i < holder.editableItems.length; i++) {
					holder.editableItems[i].setOnClickListener(null);
				}
			}
		}
	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest request) {
		switch (requestCode) {
		case 113: { 
			// The server list replaces topicList and the pages are built by handler message 0
			// rather than here.
			topicList = ((TopicListRequest) request).getTopics();
			uiHandler.sendEmptyMessage(0);
			break;
		}
		case 114: {
			uiHandler.sendEmptyMessage(114);
			break;
		}
		default:
			break;
		}
	}

	public SubjectInfo getSubjectInfo() {
		return subjectInfo;
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();	
		if (intent != null) {
			// Intent extras: the subject, an optional topic to open on, and an optional topic
			// list.
			subjectInfo = (SubjectInfo)intent.getSerializableExtra("subjectInfo");
			highlightedTopic = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
			List<?> topics = (List<?>)intent.getSerializableExtra("topics");
			// Every element of the list must be a CreateTopicInfo; an absent or empty list leaves
			// topicList null, which leads to the asynchronous load below.
			Object[] infos = topics != null ? topics.toArray() : null;
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					if (topicList == null) {
						topicList = new ArrayList<CreateTopicInfo>();
					}
					topicList.add((CreateTopicInfo) infos[i]);
				}
			}
		}
		// The manager and the logged-in user are obtained before any request or load that needs
		// them.
		dataManager = ClientApplication.getInstance().getSessionManager();
		userInfo = dataManager.getLoginedUser(TopicViewActivity.this);
		
		recordPopup = findViewById(R.id.rcChat_popup);
		recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		loadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		recordImage = (ImageView) findViewById(R.id.img1);
		recordIconSecondary = (ImageView) findViewById(R.id.sc_img1);
		cancelRecordLayout = (LinearLayout) findViewById(R.id.del_re);
		volumeImage = (ImageView) findViewById(R.id.volume);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		fileCache = new BitmapCache(this);
		fileCache.setCacheDir(Event.IMAGE_CACHE_DIR);
		pageViews = new ArrayList<View>();	
		
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		viewPager.setOnPageChangeListener(new PageChangeListener());		
		topicAdapter = new TopicAdapter(this, fileCache);
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		if (subjectInfo != null) {
			titleView.setText(subjectInfo.subjectName);
		} else {
			titleView.setText(R.string.my_wrong_topic);
		}
		
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setVisibility(View.VISIBLE);
		commonButton.setOnClickListener(this);
		
		// Without intent topics the loader answers in topicLoadCallback; with them the first batch
		// is built here directly, with no highlight lookup, so the pager opens on its first page.
		if (topicList == null) {
			String subjectType = "";
			subjectType = subjectInfo == null ? "" : subjectInfo.subjectType;
			dataManager.loadTopics(TopicViewActivity.this, subjectType, topicLoadCallback);
		} else {
			pageViews.clear();
			loadTopicPage();
			topicAdapter.setTopics(loadedTopics);
			for (int i = 0, len = loadedTopics.size(); i < len; i++) {
				View currentView = topicAdapter.getPageView(i);
				TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder)currentView.getTag(R.id.tag_second);
				pageViews.add(currentView);
			}
			pagerAdapter = new TopicPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
		}
	}
	
	/**
	 * 每次最多再加载5道错题
	 */
    private void loadTopicPage() {
	    // Appends up to five more topics starting at loadedCount. Example: 12 topics and
	    // loadedCount 10 add topics 10 and 11 and leave loadedCount at 12; later calls add
	    // nothing. An empty list adds nothing.
	    int len = topicList.size();
	    for (int i = 0; i < 5; i++) {
	        if (loadedCount <= len - 1) {
	            loadedTopics.add(topicList.get(loadedCount++));
	        }
	    }  
	}

	/**
	 * 显示录音动画窗
	 */
    public void showRecordPopup(boolean loading) {
        // Shows the loading hint at once and, unless loading is true, swaps it for the recording
        // hint 300 ms later.
        recordPopup.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.VISIBLE);
        recordingHint.setVisibility(View.GONE);
        tooShortHint.setVisibility(View.GONE);
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                if (!loading) {
                    loadingHint.setVisibility(View.GONE);
                    recordingHint.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        recordImage.setVisibility(View.VISIBLE);
        cancelRecordLayout.setVisibility(View.GONE);
    }

    public void setHighlightedTopic(CreateTopicInfo info) {
    	highlightedTopic = info;
    }
    
    public CreateTopicInfo getCurrentTopic() {
    	// Throws IndexOutOfBoundsException when there are no pages, since ArrayList.get is called
    	// on an empty list.
    	int currentIndex = viewPager.getCurrentItem();
		View currentView = pageViews.get(currentIndex);
		CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);    	
		return info;
    }
    
    /***
     * 初始化录音
     */
	public void startVoiceRecorder() {
		voiceRecorder = new AudioRecorder();
		voiceRecorder.setOutputDir(Event.VOICE_DIR);
	}

	public void startRecording(String fileName) {
		Logger.info("alex--------------start:" + fileName);
		voiceRecorder.start(fileName);
    	// The first amplitude read comes one interval after recording starts.
    	uiHandler.postDelayed(amplitudePoller, POLL_INTERVAL_MS);
    }
    
	private Runnable amplitudePoller = new Runnable() {

		@Override
		public void run() {
			// Reads the amplitude, updates the icon and reposts itself every interval until
			// stopRecording removes it.
			double amp = voiceRecorder.getAmplitude();
			updateVolumeIcon(amp);
			uiHandler.postDelayed(amplitudePoller, POLL_INTERVAL_MS);
		}
	};
	
	private void updateVolumeIcon(double rmsdb) {
		// The amplitude is truncated to an int and mapped in pairs to seven icons. Example: 5.7
		// becomes 5 and shows amp3; values of 12 and above, or -1 and below, fall to amp7.
		switch ((int) rmsdb) {
		case 0:
		case 1:
			volumeImage.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volumeImage.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volumeImage.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volumeImage.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volumeImage.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volumeImage.setImageResource(R.drawable.amp6);
			break;
		default:
			volumeImage.setImageResource(R.drawable.amp7);
			break;
		}
	}

	public void setRecordHintVisible(boolean isVisible) {
		recordingHint.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
    
    private Runnable stopRecordRunnable = new Runnable() {

        @Override
        public void run() {
        	stopRecording();
        }
    };
    
    /**
     * 结束录音
     */
    public void stopRecording() {
    	Logger.info("alex---------------stop:");
    	// Pending polls and a pending stop are removed before the recorder stops, so no amplitude
    	// read follows the stop.
    	uiHandler.removeCallbacks(stopRecordRunnable);
    	uiHandler.removeCallbacks(amplitudePoller); 
    	voiceRecorder.stop();
    	volumeImage.setImageResource(R.drawable.amp1);
    }    
    
    /**
     * 显示录音太短
     */    
	public void showRecordTooShort() {
		loadingHint.setVisibility(View.GONE);
		recordingHint.setVisibility(View.GONE);
		tooShortHint.setVisibility(View.VISIBLE);
		// After 500 ms the popup closes and the adapter is told recording has ended.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tooShortHint.setVisibility(View.GONE);
				recordPopup.setVisibility(View.GONE);	
		        topicAdapter.setRecording(false);	        
			}
		}, 500);    	
	}    
	
	@Override
	protected void onDestroy() {
		// Empties the voice and temporary photo directories, so recordings and answer photos taken
		// here do not outlast the screen, then frees cache memory and the adapter.
		super.onDestroy();
		// 清空录音目录和临时照片目录
		BitmapCache.clearDirectory(Event.VOICE_DIR); 
		BitmapCache.clearDirectory(Event.TEMP_PHOTO_DIR); 
		fileCache.clearMemory();
		topicAdapter.release();
	}

	@Override
	public void initData() {
		
	}

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each check of error_yes counts one more error and saves it at once to the server and the
        // database, unlike picker edits, which wait for confirm; other ids are ignored.
        if (checkedId == R.id.error_yes) {
            int currentIndex = viewPager.getCurrentItem();
            View currentView = pageViews.get(currentIndex);
            CreateTopicInfo info = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
            info.mErrorNum++; // 更新错题次数
            TopicUploadRequest request = new TopicUploadRequest(TopicViewActivity.this, info, userInfo);
            request.setOperation(2); // 更新错题集数据
            sendRequest(request, this);
            currentView.setTag(R.id.tag_first, info);
            TopicAdapter.ViewHolder holder = (TopicAdapter.ViewHolder)currentView.getTag(R.id.tag_second);
            if (holder != null) {
                holder.errorNumView.setText(String.format(getResources().getString(R.string.topic_error_num), info.mErrorNum));
                currentView.setTag(R.id.tag_second, holder);
            }
            dataManager.updateTopic(TopicViewActivity.this, info, false);
        } 
    }
}
