/*
 * Shows a scrolling list of topics fetched from the server for the topic passed in the launching
 * intent, with question images, answers, learned state and sharing for each row. initData sends a
 * TopicQueryRequest whose result arrives in onTaskResult, which stores it in topicInfos and posts
 * MSG_LOAD_DONE to the main-thread handler. The handler resets the paged list, copies the first
 * five topics into displayedTopics, refreshes TopicAdapter and starts a background copy of cached
 * images into the share folder. Later pulls at the list end append five more each time. Row
 * controls send upload requests whose results come back through responseListener into the same
 * handler.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.TopicQueryRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.SwipeRefreshLayout;
import com.pridevio.view.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Receives both swipe callbacks from the custom SwipeRefreshLayout, but only the refresh gesture
 * does any work, because load-more is disabled in initViews.
 */
public class SimilarityActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener{
	private TopicAdapter topicAdapter;
	private TextView mBackButton;
	private TextView mTitleButton;
	private TextView mRightButton;
	private ListView topicListView;
	private SwipeRefreshLayout refreshLayout;
	private Dialog loadingDialog;
	private TopicLoader topicLoader;
	private UserInfo currentUser;
	/**
	 * Full result of the last query or list request; it is replaced whole on each result, and only
	 * the first loadedCount entries are shown.
	 */
	private List<CreateTopicInfo> topicInfos;
	/**
	 * Topic read from the INFO_EXTRA extra; its id drives the first query and the re-query after a
	 * viewed topic returns OK.
	 */
	private CreateTopicInfo topicInfo;
	public static final String INFO_EXTRA = "info";
	/**
	 * Label used for topics created on an earlier day; getView swaps in "今天 " plus timeFormat when
	 * the yyyyMMdd form of the creation time equals today's.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M月d日HH:mm");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("M.d HH:mm");
	public static final String HIDE_SMART_SORT_EXTRA = "is_hide_smart_sort";
	/**
	 * Print selection per topic, keyed by mTopUrlKey rather than by position, so topics that share
	 * a key share one selection.
	 */
	private Map<String, Boolean> printSelections = new HashMap<String, Boolean>();
	/**
	 * Number of fetched topics, set from topicInfos on MSG_LOAD_DONE; getView counts row numbers
	 * down from it.
	 */
	private int topicCount = 0;
	private Activity activity;
	DisplayImageOptions displayOptions;
	private static final int MSG_LOAD_DONE = 0;
	private boolean printMode = false;
	private static final int REQUEST_VIEW_TOPIC = 1;

	/**
	 * One shared listener for every image load in the list; it is static and keeps no per-row
	 * state, so one instance serves all views.
	 */
	private ImageLoadingListener imageLoadListener = new ImageLoadListener();
	public static final int MSG_TOPICS_UPDATED = 300;
	/**
	 * Sizes an image view to nearly the screen width and, once the bitmap arrives, sets the height
	 * from the bitmap's aspect ratio so the image is not distorted.
	 */
	private static class ImageLoadListener extends SimpleImageLoadingListener {

		// Shows the placeholder at a fixed size until the image is loaded
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView mView = (ImageView) view;
			if (null != mView) {
				ViewGroup.LayoutParams lp = mView.getLayoutParams();
				// Width is the screen width less 56dp of margins; with a 1080px screen at density
				// 3 this gives 1080 - 168 = 912px.
				lp.width = ClientApplication.getScreenWidth() - (int) (56 * CommonUtils.density);
				lp.height = (int) (251 * CommonUtils.density);
				mView.setLayoutParams(lp);
				mView.setImageResource(R.drawable.topic_loading);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			if (null != loadedImage) {
				ImageView mView = (ImageView) view;
				if (null != mView) {
					ViewGroup.LayoutParams lp = mView.getLayoutParams();
					lp.width = ClientApplication.getScreenWidth() - (int) (56 * CommonUtils.density);
					// Height keeps the bitmap's ratio: a 600x400 bitmap at width 912 gives 912 /
					// 600 * 400 = 608px. The float cast stops integer division from rounding the
					// ratio to zero.
					lp.height = (int) ((float) lp.width / loadedImage.getWidth() * loadedImage.getHeight());
					mView.setLayoutParams(lp);
				}
			}
		}

	};

	/**
	 * Page of topics the adapter shows; filled five at a time from topicInfos by loadNextPage and
	 * cleared on each new result.
	 */
	private List<CreateTopicInfo> displayedTopics = new ArrayList<CreateTopicInfo>();

	/**
	 * Becomes true once loadNextPage runs past the end of topicInfos or finds no list.
	 */
	private boolean allLoaded = false;
	/**
	 * Index of the next topic in topicInfos to copy into displayedTopics.
	 */
	private int loadedCount = 0;
	/**
	 * Opens the topic viewer for the tapped row, reading the topic from the row's view tag that
	 * getView sets.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			CreateTopicInfo info = (CreateTopicInfo) view.getTag();

			if (null != info) {

				Intent intent = new Intent(activity, TopicViewActivityNew.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicInfo", info);
				// Passes only the topics loaded so far, not the full topicInfos list.
				bundle.putSerializable("topics", (Serializable) displayedTopics);
				SubjectInfo mSubjectInfo = null;
				List<SubjectInfo> subjectInfos = AppPreferences.getInstance().getSubjectInfos();
				// Scans all subjects and keeps the last one whose subjectType equals the topic's,
				// so mSubjectInfo stays null when nothing matches.
				for (int i = 0; i < subjectInfos.size(); i++) {
					mSubjectInfo = subjectInfos.get(i).subjectType.equals(info.mSubjectType) ? subjectInfos.get(i)
							: mSubjectInfo;
				}
				bundle.putSerializable("subjectInfo", mSubjectInfo);
				bundle.putBoolean(TopicViewActivityNew.HIDE_BOTTOM_KEY, true);
				intent.putExtras(bundle);
				// The request code lets onActivityResult re-run the query when the viewer returns
				// RESULT_OK.
				startActivityForResult(intent, REQUEST_VIEW_TOPIC);

			}

		}
	};

	/**
	 * Binds each CreateTopicInfo in displayedTopics to a topic_preview_list_item row: up to three
	 * question images, up to three answer images hidden until toggled, print selection, learned
	 * state, labels and share.
	 */
	private class TopicAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public TopicAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			// 缓存相关的设置
			displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.topic_load_fail)
					.showImageOnLoading(R.drawable.topic_loading).cacheInMemory(true).cacheOnDisk(false)
					.considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
					.build();
		}

		private int itemCount = 0;

		@Override
		public int getCount() {
			// The count is read from displayedTopics on each call, so loadNextPage plus
			// notifyDataSetChanged is enough to grow the list.
			itemCount = displayedTopics.size();
			return itemCount;

		}

		@Override
		public Object getItem(int position) {
			return displayedTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup group) {
			final CreateTopicInfo info = (CreateTopicInfo) getItem(pos);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.topic_preview_list_item, null);

			}
			// The first row hides its divider line so no line shows above the top item.
			if (pos == 0) {
				convertView.findViewById(R.id.topic_preview_divide_line).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.topic_preview_divide_line).setVisibility(View.VISIBLE);
			}
			// A fresh holder is built on every bind and its listeners close over this row's info,
			// so a recycled view never keeps acting on the topic it showed before.
			final ViewHolder holder = new ViewHolder();
			holder.topicImageFirst = (ImageView) convertView.findViewById(R.id.topic_view);
			holder.topicImageSecond = (ImageView) convertView.findViewById(R.id.topic_view1);
			holder.topicImageThird = (ImageView) convertView.findViewById(R.id.topic_view2);
			holder.answerImage = (ImageView) convertView.findViewById(R.id.topic_list_item_answer_iv);
			holder.answerImageSecond = (ImageView) convertView.findViewById(R.id.picture_answer_content1);
			holder.answerImageThird = (ImageView) convertView.findViewById(R.id.picture_answer_content2);
			holder.printCheck = ((TextView) convertView.findViewById(R.id.print_check));
			holder.answerToggle = ((CheckBox) convertView.findViewById(R.id.topic_list_item_open_answer));
			Logger.log("SubjectFrg----info.mTopUrlKey=" + info.mTopUrlKey);
			// mTopUrlKey holds one image key, or two or three keys joined by commas; each key is
			// hashed with BitmapCache.md5 and appended to the image server URL.
			if(info != null && !TextUtils.isEmpty(info.mTopUrlKey)){
				if (info != null && !TextUtils.isEmpty(info.mTopUrlKey) && info.mTopUrlKey.contains(",")) {
					String[] topUrlList = info.mTopUrlKey.split(",");
				
					// Two keys fill the first two image views and hide the third; with three keys
					// all are shown. Other key counts leave all three views as they were.
					if (topUrlList.length == 2) {
						//第一张
						String keyMd5 = BitmapCache.md5(topUrlList[0]);
						String urlString = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMd5;
						ImageLoader.getInstance().displayImage(urlString , holder.topicImageFirst, displayOptions, imageLoadListener);
						holder.topicImageFirst.setVisibility(View.VISIBLE);
						//第二张
						String keyMd5Second = BitmapCache.md5(topUrlList[1]);
						String urlStringSecond = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMd5Second;
						ImageLoader.getInstance().displayImage(urlStringSecond , holder.topicImageSecond, displayOptions, imageLoadListener);
						holder.topicImageSecond.setVisibility(View.VISIBLE);
						//第三张隐藏
						holder.topicImageThird.setVisibility(View.GONE);
					} else if (topUrlList.length == 3) {
						//第一张
						String keyMd5 = BitmapCache.md5(topUrlList[0]);
						String urlString = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMd5;
						ImageLoader.getInstance().displayImage(urlString , holder.topicImageFirst, displayOptions, imageLoadListener);
						holder.topicImageFirst.setVisibility(View.VISIBLE);
						//第二张
						String keyMd5Second = BitmapCache.md5(topUrlList[1]);
						String urlStringSecond = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMd5Second;
						ImageLoader.getInstance().displayImage(urlStringSecond , holder.topicImageSecond, displayOptions, imageLoadListener);
						holder.topicImageSecond.setVisibility(View.VISIBLE);
						//第三张
						String keyMd5Thiew = BitmapCache.md5(topUrlList[2]);
						String urlStringThird = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMd5Thiew;
						ImageLoader.getInstance().displayImage(urlStringThird , holder.topicImageThird, displayOptions, imageLoadListener);
						holder.topicImageThird.setVisibility(View.VISIBLE);
					}
				} else {
					//第一张
					String keyMd5 = BitmapCache.md5(info.mTopUrlKey);
					String urlString = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMd5;
					ImageLoader.getInstance().displayImage(urlString , holder.topicImageFirst, displayOptions, imageLoadListener);
					holder.topicImageFirst.setVisibility(View.VISIBLE);
					//第二张
					holder.topicImageSecond.setVisibility(View.GONE);
					//第三张
					holder.topicImageThird.setVisibility(View.GONE);
				}

			}
			// In print mode every row shows the print box, checked only when its key maps to true;
			// a missing entry counts as unchecked.
			if (printMode) {
				holder.printCheck.setVisibility(View.VISIBLE);
				if (printSelections.get(info.mTopUrlKey) == null) {
					holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
				} else {
					if (printSelections.get(info.mTopUrlKey)) {
						holder.printCheck.setBackgroundResource(R.drawable.ic_print_checked);
					} else {
						holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
					}
				}
			} else {
				holder.printCheck.setVisibility(View.GONE);
				// Outside print mode each bound row resets its key to false, so a later switch
				// into print mode starts with nothing selected.
				printSelections.put(info.mTopUrlKey, false);
				holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
			}
			// A tap flips the selection, treating a missing entry as false so the first tap
			// selects it, then redraws the box.
			holder.printCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (printSelections.get(info.mTopUrlKey) == null) {
						printSelections.put(info.mTopUrlKey, true);
					} else {
						printSelections.put(info.mTopUrlKey, !printSelections.get(info.mTopUrlKey));
					}
					if (printSelections.get(info.mTopUrlKey)) {
						holder.printCheck.setBackgroundResource(R.drawable.ic_print_checked);
					} else {
						holder.printCheck.setBackgroundResource(R.drawable.ic_print_normal);
					}
					if (printSelections != null && printSelections.size() > 0) {
						int count = 0;
						// Counts selected entries across the whole map, not just the rows on
						// screen.
						for (Map.Entry<String, Boolean> entry : printSelections.entrySet()) {
							if (entry.getValue()) {
								count++;
							}
						}
						// The hint shows only when the count is exactly three: selecting a third
						// topic shows it, a fourth does not.
						if (count == 3) {
							Toast.makeText(context, "为保证打印效果，建议选择3道题以内!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			// Answer images are started loading here but left hidden; the answer toggle below
			// shows them by key count.
			if (!TextUtils.isEmpty(info.mAnswerUrlKey) && info.mAnswerUrlKey.contains(",")) {
				String[] keyArray = info.mAnswerUrlKey.split(",");
				if (keyArray.length == 2) {
					String mKeyMd5 =BitmapCache.md5(keyArray[0]);
					String url = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + mKeyMd5;
					ImageLoader.getInstance().displayImage(url, holder.answerImage,displayOptions,imageLoadListener);
					// With two answer keys the first image stays shown only when its view tag is
					// set and not "false"; every other case here hides it.
					if (holder.answerImage.getTag() == null || "false".equals((String) holder.answerImage.getTag())) {
						holder.answerImage.setVisibility(View.GONE);
					} else {
						holder.answerImage.setVisibility(View.VISIBLE);
					}
					String mKeyMdSecond =BitmapCache.md5(keyArray[1]);
					String urlSecond = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + mKeyMdSecond;
					ImageLoader.getInstance().displayImage(urlSecond , holder.answerImageSecond,displayOptions,imageLoadListener);
					holder.answerImageSecond.setVisibility(View.GONE);
				} else if (keyArray.length == 3) {
					String mKeyMd5 =BitmapCache.md5(keyArray[0]);
					String url = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + mKeyMd5;
					ImageLoader.getInstance().displayImage(url, holder.answerImage,displayOptions,imageLoadListener);
					holder.answerImage.setVisibility(View.GONE);
					
					String keyMdSecond =BitmapCache.md5(keyArray[1]);
					String urlSecond = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMdSecond;
					ImageLoader.getInstance().displayImage(urlSecond , holder.answerImageSecond,displayOptions,imageLoadListener);
					holder.answerImageSecond.setVisibility(View.GONE);
					
					
					
					String keyMdThird =BitmapCache.md5(keyArray[2]);
					String urlThird = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + keyMdThird;
					ImageLoader.getInstance().displayImage(urlThird , holder.answerImageThird,displayOptions,imageLoadListener);
					holder.answerImageThird.setVisibility(View.GONE);
				}
			} else if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
				String mKeyMd5 = BitmapCache.md5(info.mAnswerUrlKey);
				String url = com.pridevio.common.AppConfig.IMAGE_SERVER_URL + mKeyMd5;
				ImageLoader.getInstance().displayImage(url, holder.answerImage,displayOptions,imageLoadListener);
				holder.answerImage.setVisibility(View.GONE);
			}
			holder.answerContentText = (TextView) convertView.findViewById(R.id.topic_list_item_answer_content);
			
			// With no answer image the text falls back to "未搜索到答案" when the text answer is empty;
			// with images an empty text answer shows nothing.
			if(TextUtils.isEmpty(info.mAnswerUrlKey)){
				holder.answerContentText.setText(TextUtils.isEmpty(info.mTextAnswer) ? "未搜索到答案" : info.mTextAnswer);
			}else{
				holder.answerContentText.setText(TextUtils.isEmpty(info.mTextAnswer) ? "" : info.mTextAnswer);
			}

			holder.answerAndLearnLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_answer_and_is_learn);
			holder.learnedRadio = (RadioButton) convertView
					.findViewById(R.id.rb_has_been_learn);
			holder.notLearnRadio = (RadioButton) convertView
					.findViewById(R.id.rb_not_learn);

			// isLearn 0 checks the learned button and any other value checks the not-learned one.
			if (info.isLearn == 0) {
				holder.learnedRadio.setChecked(true);
			} else {
				holder.notLearnRadio.setChecked(true);
			}

			// Marking learned sets isLearn to 0, sends the change as a TopicUploadRequest with
			// operation 2 through responseListener and also writes it to the local store through
			// topicLoader.
			holder.learnedRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					info.isLearn = 0;
					TopicUploadRequest request = new TopicUploadRequest(context, info, currentUser);
					request.setOperation(2);
					sendRequest(request, responseListener);
					topicLoader.updateAnswerByUrl(context, info, false);
				}
			});

			// Same path as the learned button with isLearn set to 1.
			holder.notLearnRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					info.isLearn = 1;
					TopicUploadRequest request = new TopicUploadRequest(context, info, currentUser);
					request.setOperation(2);
					sendRequest(request, responseListener);
					topicLoader.updateAnswerByUrl(context, info, false);
				}
			});

			// Each bind starts collapsed. On a recycled row that was still checked, this call runs
			// the earlier listener, which hides the answer views and resets the label, since it
			// works on the same views.
			holder.answerToggle.setChecked(false);
			holder.answerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Opening shows the answer text and learned controls, then as many answer
					// images as mAnswerUrlKey has keys: none when empty, one without a comma, two
					// or three after splitting.
					if (isChecked) {
						
						holder.answerContentText.setVisibility(View.VISIBLE);
						holder.answerAndLearnLayout.setVisibility(View.VISIBLE);
						holder.answerToggle.setText("关闭答案");
						if(TextUtils.isEmpty(info.mAnswerUrlKey)){
							holder.answerImage.setVisibility(View.GONE);
							holder.answerImageSecond.setVisibility(View.GONE);
							holder.answerImageThird.setVisibility(View.GONE);
						}else if(!info.mAnswerUrlKey.contains(",")){
							holder.answerImage.setVisibility(View.VISIBLE);
							holder.answerImageSecond.setVisibility(View.GONE);
							holder.answerImageThird.setVisibility(View.GONE);
						}else{
							String[] keyArray = info.mAnswerUrlKey.split(",");
							if (keyArray.length == 2) {
								holder.answerImage.setVisibility(View.VISIBLE);
								holder.answerImageSecond.setVisibility(View.VISIBLE);
								holder.answerImageThird.setVisibility(View.GONE);
							} else if (keyArray.length == 3) {
								holder.answerImage.setVisibility(View.VISIBLE);
								holder.answerImageSecond.setVisibility(View.VISIBLE);
								holder.answerImageThird.setVisibility(View.VISIBLE);
							}
						}
						
					} else {
						
						holder.answerAndLearnLayout.setVisibility(View.GONE);
						holder.answerContentText.setVisibility(View.GONE);
						
						holder.answerImage.setVisibility(View.GONE);
						holder.answerImageSecond.setVisibility(View.GONE);
						holder.answerImageThird.setVisibility(View.GONE);
						holder.answerToggle.setText("显示答案");
					}
				}
			});

			holder.answerContentLayout = (LinearLayout) convertView
					.findViewById(R.id.topic_list_item_answer_content_ll);
			
			
			// Tapping the answer area flips the toggle, which runs the listener above.
			holder.answerContentLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(holder.answerToggle.isChecked()){
						holder.answerToggle.setChecked(false);
					}else{
						holder.answerToggle.setChecked(true);
					}
				}
				
			});
			
			
			holder.knowledgePointText = (TextView) convertView.findViewById(R.id.topic_knowledge_point_tv);
			holder.createTimeText = (TextView) convertView.findViewById(R.id.topic_create_time_tv);
			holder.learnMenuButton = (ImageView) convertView.findViewById(R.id.topic_learn_meun);
			holder.learnMenuButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, StudyPlanActivity.class);
					activity.startActivity(intent);
				}
				
			});
			holder.examContextText = ((TextView) convertView.findViewById(R.id.examContext));
			// Shown label is "今天 " plus HH:mm when the topic was created today and M月d日HH:mm
			// otherwise.
			String timeDateString = dateTimeFormat.format(new Date(info.mCreateTime));
			String day1 = day.format(new Date(info.mCreateTime));
			String currentDay = day.format(new Date(System.currentTimeMillis()));
			if(currentDay.equals(day1)){
				timeDateString = "今天 "+timeFormat.format(new Date(info.mCreateTime));
			}
			holder.createTimeText.setText(timeDateString);
			// Rows are numbered down from the total fetched count: with 12 topics, position 0
			// shows "12" and position 5 shows "07".
			int countTopicNumber = topicCount - pos ;
			String orderCount =(countTopicNumber) + "";			
			String mKnowledgeIndex = info.mKnowledgePoint;
			if(mKnowledgeIndex == null){
				mKnowledgeIndex = "";
			}
			// Numbers below 10 get a leading zero so labels keep two digits.
			if(countTopicNumber < 10){
				countTopicNumber++;
				orderCount = "0"+orderCount;
			}
			
			// A topic tag is appended after a slash; an empty tag adds nothing.
			String tagString = info.topicTag;
			if (TextUtils.isEmpty(tagString)) {
				tagString ="";
			}else{
				tagString = "/"+tagString;
			}
			
			// Only the new-style knowledge layout is shown; the older one is hidden but its text
			// views are still filled.
			convertView.findViewById(R.id.topic_knowledge_new_ll).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.topic_knowledge_point_ll).setVisibility(View.GONE);
			
			holder.newKnowledgePointText = (TextView) convertView.findViewById(R.id.topic_knowledge_point_tv_new);
			holder.newDateText = (TextView) convertView.findViewById(R.id.topic_date_tv_new);
			// An empty or null knowledge point shows "未指定知识点" after the row number.
			if ("".equals(mKnowledgeIndex)) {
				holder.knowledgePointText.setVisibility(View.VISIBLE);
				holder.knowledgePointText.setText(orderCount + "  " + "未指定知识点");
				holder.examContextText.setText(timeDateString + "/" + CommonUtils.getSubjectCode(info.mSubjectType)+tagString);
				holder.newKnowledgePointText.setText(orderCount + "  " + "未指定知识点");
			} else {
				holder.knowledgePointText.setVisibility(View.VISIBLE);
				holder.knowledgePointText.setText(orderCount + "  " + mKnowledgeIndex);
				holder.examContextText.setText(timeDateString + "/" + CommonUtils.getSubjectCode(info.mSubjectType)+tagString);
				holder.newKnowledgePointText.setText(orderCount + "  " + mKnowledgeIndex);
			}
			holder.newDateText.setText(shortDateFormat.format(new Date(info.mCreateTime)));
			holder.examKnowledgeText = ((TextView) convertView.findViewById(R.id.examknowledge));
			holder.examKnowledgeText.setText(info.mKnowledgePoint);
			holder.examNoteText = ((TextView) convertView.findViewById(R.id.examnote));
			holder.examNoteText.setText(info.mSummarize);
			holder.topicTimeText = (TextView) convertView.findViewById(R.id.topic_time);
			
			
			// Starts a voice download only when the topic has a voice file name and it is not
			// cached yet, so a row rebinds without a new download once the file exists.
			if(!TextUtils.isEmpty(info.mVoiceMsgUrl) && !FileUtils.fileExists(Event.PATH_TOPIC_INFO_CACHE_DIR + info.mVoiceMsgUrl)){
				String path = com.pridevio.common.AppConfig.VOICE_SERVER_URL;
				downloadVoiceFile(path, info.mVoiceMsgUrl);
			}
			
			// Builds a label from the creation time's fields; Time.month counts from zero, hence
			// the +1.
			Time speechTime = new Time();
			speechTime.set(info.mCreateTime);
			int mon = speechTime.month + 1;
			int date = speechTime.monthDay;
			int hour = speechTime.hour;
			int minute = speechTime.minute;
			String timeStr = mon + "月" + date + "日 " + hour + ":"+minute;
			
			holder.shareImage = ((ImageView) convertView
					.findViewById(R.id.shareImage));
			holder.shareImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares the image that cacheTopicImages copies to the share folder as key
					// plus ".jpg".
					ShareDialog shareDialog = new ShareDialog(
							activity,
							activity,
							R.style.shareDialogTheme, Event.PATH_SHARE_FILES_DIR + info.mTopUrlKey + ".jpg");
					AnalyticsEvents.onEvent(activity, "count_share_use");
					shareDialog.show();
				}
			});
			
			holder.topicTimeText.setText(timeStr);
			
			// The row view tag carries the topic for the item click listener, and tag_second
			// carries the holder.
			holder.printCheck.setTag(info);
			convertView.setTag(info);
			convertView.setTag(R.id.tag_second, holder);
			return convertView;
		}

	}
	
	/**
	 * Row views found by getView, kept on the row under tag_second.
	 */
	private class ViewHolder {
		public TextView examContextText;
		public TextView examKnowledgeText;
		public TextView examNoteText;
		public TextView createTimeText;
		public TextView labelText;
		public TextView knowledgePointText;
		public TextView newKnowledgePointText;
		public TextView newDateText;
		public TextView printCheck;
		public ImageView shareImage;
		public LinearLayout answerContentLayout;
		public LinearLayout contentLayout;
		public ImageView topicImageFirst;
		public ImageView topicImageSecond;
		public ImageView topicImageThird;
		private TextView answerContentText;
		public ImageView answerImage;
		public ImageView answerImageSecond;
		public ImageView answerImageThird;
		public TextView topicTimeText;
		public CheckBox answerToggle;
		public RelativeLayout answerAndLearnLayout;
		public RadioButton learnedRadio, notLearnRadio;
		public ImageView learnMenuButton;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_similarity);
		initViews();
		initData();
	}

	/**
	 * Back finishes the screen; the right button, shown only when the caller asks, opens
	 * MainActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			startActivity(new Intent(this, MainActivity.class));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles results of the row upload requests and list requests, passing each event code to the
	 * handler so UI work runs on the main thread.
	 */
	private TaskCallback responseListener = new TaskCallback() {

		@Override
		public void onTaskResult(int event, BaseRequest result) {
			Logger.log("---onUpdate--event=" + event +"，mTopicInfos=" + topicInfos);
			switch (event) {
			
			case 113:
				TopicListRequest request = (TopicListRequest) result;
				// A list result replaces topicInfos before MSG_LOAD_DONE rebuilds the page from
				// it.
				topicInfos = request.getTopics();
				handler.sendEmptyMessage(MSG_LOAD_DONE);
				break;
				
			case 114:
				// Codes 114, 185 and 264 (sent as 300) have no case in the handler, so their only
				// effect there is hideLoading.
				handler.sendEmptyMessage(114);
				break;
				
				
			case 185:
				handler.sendEmptyMessage(185);
				break;
			case 264:
				handler.sendEmptyMessage(MSG_TOPICS_UPDATED);
				break;
			}
		}
	
	};
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the main thread.
	 * Every message first dismisses the loading dialog, whatever its code.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case MSG_LOAD_DONE:

				// A null result keeps the old count; loadNextPage then marks the list loaded and
				// the page stays empty.
				if (topicInfos != null) {
					topicCount = topicInfos.size();
				}
				// Clearing the page and resetting loadedCount must come before loadNextPage, or
				// the new result would be appended after the old rows.
				if (displayedTopics != null) {
					displayedTopics.clear();
					loadedCount = 0;
				}

				loadNextPage();
				topicAdapter.notifyDataSetChanged();
				// The image copy runs after the page is built and reads topicInfos on its own
				// thread.
				cacheTopicImages();
				break;
			
			case 295:
				showToast("获取信息失败");
				break;
			}
		}

	};

	/**
	 * Handles the query sent from initData and onActivityResult: 294 carries the topics and 295
	 * leads to a failure toast. Code 296 has no handler case, so it only hides the loading dialog.
	 */
	@Override
	public void onTaskResult(int event, BaseRequest request) {

		switch (event) {
		case 294: {
			TopicQueryRequest TopicRequest = (TopicQueryRequest) request;
			topicInfos = TopicRequest.getTopics();
			handler.sendEmptyMessage(MSG_LOAD_DONE);
			break;
		}
		case 295: {
			handler.sendEmptyMessage(295);
			break;
		}
		case 296: {
			handler.sendEmptyMessage(296);
			break;
		}
		}

	}

	/**
	 * Sets up the title bar and the swipe layout, and keeps this activity in activity for use by
	 * adapter listeners.
	 */
	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	@Override
	public void initViews() {
		activity = this;
		mBackButton = (TextView) findViewById(R.id.btn_back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mTitleButton = (TextView) findViewById(R.id.txt_title);
		mTitleButton.setVisibility(View.VISIBLE);
		mTitleButton.setText(R.string.simlarity_title);
		mRightButton = (TextView) findViewById(R.id.btn_common);
		mRightButton.setText("智能排序");
		if(getIntent() != null){
			// The smart-sort button is hidden unless the caller passes false for
			// HIDE_SMART_SORT_EXTRA.
			boolean hideSmartButton = getIntent().getBooleanExtra(HIDE_SMART_SORT_EXTRA, true);
			if(hideSmartButton){
				mRightButton.setVisibility(View.GONE);
			}else{
				mRightButton.setVisibility(View.VISIBLE);
			}
		}
		mRightButton.setOnClickListener(this);		
		topicListView = (ListView) findViewById(R.id.topic_list_temp);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnLoadMoreListener(this);
		// Pulling from the list end fires onRefresh, which appends the next page; load-more stays
		// disabled, so onLoadMore is never used for paging.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		refreshLayout.setLoadMoreEnabled(false);
	}

	@Override
	public void initData() {
		
		Intent intent = getIntent();
		if (intent != null) {
			topicInfo = (CreateTopicInfo) intent.getSerializableExtra(INFO_EXTRA);
			// The flag picks query type 5 instead of 2 for the same topic id.
			boolean isFromTimiaosha = intent.getBooleanExtra("isFromTiMiaoSha", false);
			// No topic means no query and no loading dialog, leaving the list empty.
			if (topicInfo != null) {
				showLoading();
				if(isFromTimiaosha){
					sendRequest(new TopicQueryRequest(5, topicInfo.id), this);
				}else{
					sendRequest(new TopicQueryRequest(2, topicInfo.id), this);				
				}
			}
		}
		// The session manager serves as the topic store used by the learned buttons, and gives the
		// logged-in user sent with uploads.
		topicLoader = ClientApplication.getInstance().getSessionManager();
		currentUser = topicLoader.getLoginedUser(this);
		// The adapter must exist before MSG_LOAD_DONE is handled, because the handler calls
		// notifyDataSetChanged on it.
		topicAdapter = new TopicAdapter(activity);
		// displayedTopics is empty here, so this sets 0 until a result arrives.
		topicCount = displayedTopics.size();
		topicListView.setAdapter(topicAdapter);

		topicListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Creates and shows a dialog only when none is held, so repeated calls show one dialog.
	 */
	public void showLoading() {

		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createRotateDialog(this);
			loadingDialog.show();
		}
	}

	/**
	 * Dropping the reference after dismiss lets the next showLoading build a new dialog.
	 */
	public void hideLoading() {

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

	/**
	 * Resolves both paths canonically and checks that the target sits below the base. The
	 * separator is added so a sibling such as "/cache2/x" does not match base "/cache"; a name
	 * like "../a" that resolves outside returns false, as does any IOException.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads a voice file from the given server URL into the topic cache folder on a new
	 * thread, refusing any file name that resolves outside that folder.
	 */
	public void downloadVoiceFile(String ip,final String fileName){
		if (!isInsideDir(Event.PATH_TOPIC_INFO_CACHE_DIR, Event.PATH_TOPIC_INFO_CACHE_DIR + fileName)) {
			return;
		}
		final String requestUrl = ip + "?dataType=getVoiceFile&fileName=" + fileName;
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(requestUrl);
				HttpResponse response = null;
				try {
					response = httpclient.execute(httpget);
					// Only status 200 writes a file; other statuses fall through and the finally
					// block closes the client.
					if (response.getStatusLine().getStatusCode() == 200) {
						// 成功
						InputStream inputStream = response.getEntity().getContent();
						if (null != inputStream) {
							byte[] bs = new byte[1024];
							int len = 0;
							File dir = new File(Event.PATH_TOPIC_INFO_CACHE_DIR);
							if(!dir.exists()){
								dir.mkdirs();
							}
							File mFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + fileName);
							if(mFile.exists()){
								// An old copy is deleted first so the new download replaces it
								// instead of mixing with it.
								mFile.delete();
							}
							OutputStream fileOutputStream = new FileOutputStream(Event.PATH_TOPIC_INFO_CACHE_DIR + fileName);
							// Copies the response into the file 1024 bytes at a time until read
							// returns -1.
							while ((len = inputStream.read(bs)) != -1) {
								fileOutputStream.write(bs, 0, len);
							}
							fileOutputStream.close();
							inputStream.close();
						}
						

						return;
					}

				} catch (IllegalStateException e) {
					e.printStackTrace();
					// After a failed read or write the partial file is deleted, so the cache check
					// in getView will try again later.
					new File(Event.PATH_TOPIC_INFO_CACHE_DIR + fileName).delete();
				} catch (IOException e) {
					e.printStackTrace();
					new File(Event.PATH_TOPIC_INFO_CACHE_DIR + fileName).delete();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					// Shuts down the connection manager on every path, including the early return
					// after a successful write.
					httpclient.getConnectionManager().shutdown();
				}
			}

		}).start();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Appends the next five topics on the main thread through the handler, then redraws the list;
	 * it does not fetch from the server again.
	 */
	@Override
	public void onRefresh() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				loadNextPage();
				refreshLayout.setRefreshing(false);
				topicAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Copies up to five more topics from topicInfos into displayedTopics. With 12 topics three
	 * calls give 5, 10 and 12 rows; the third call reaches the end and sets allLoaded.
	 */
	private void loadNextPage() {
		if (null == topicInfos) {
			allLoaded = true;
		} else {
			int topicSize = topicInfos.size();

			for (int i = 0; i < 5; i++) {
				if (loadedCount <= topicSize - 1) {
					displayedTopics.add(topicInfos.get(loadedCount++));
				} else
					allLoaded = true;
			}
		}
		
	}
	
	/**
	 * On a new thread, copies each topic's cached image, named by the md5 of mTopUrlKey in the
	 * topic cache folder, to the share folder as mTopUrlKey plus ".jpg", which the share button
	 * passes to ShareDialog.
	 */
	private void cacheTopicImages() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				if (null != topicInfos && topicInfos.size() > 0) {
					int count = topicInfos.size();
					
					File shareDir = new File(Event.PATH_SHARE_FILES_DIR);
					if (!shareDir.exists()) {
						shareDir.mkdirs();
					}
					for (int i = 0; i < count; i++) {
						// topicInfos is read again on each step, and a result that swaps in a
						// shorter list makes the remaining indices skip instead of going out of
						// range.
						if(i >= topicInfos.size()){
							continue ;
						}
						CreateTopicInfo info = topicInfos.get(i);
						// Skips any key whose share file name would resolve outside the share
						// folder.
						if (!isInsideDir(Event.PATH_SHARE_FILES_DIR, Event.PATH_SHARE_FILES_DIR + info.mTopUrlKey + ".jpg")) {
							continue;
						}
						String fileName = Event.PATH_TOPIC_INFO_CACHE_DIR
								+ BitmapCache.md5(info.mTopUrlKey);
						FileUtils.copyFile(fileName,Event.PATH_SHARE_FILES_DIR + info.mTopUrlKey + ".jpg");
					}
				}
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("---onActivityResult----requestCode=" + requestCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_VIEW_TOPIC) {
				if (null != topicInfo) {
					sendRequest(new TopicQueryRequest(2, topicInfo.id),
							this);
				}
			}
		}
	};
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.log("-------yy---onLowMemory="+getMemoryInfo());
	}

	/**
	 * Builds a log line of the heap's maximum, total and free sizes, formatted for display, plus
	 * the processor count.
	 */
	private String getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        long freeSize = runtime.freeMemory();
        long maxSize = runtime.maxMemory();
        long totalSize = runtime.totalMemory();
        int cpu_count = runtime.availableProcessors();
        return "maxMemory="+Formatter.formatFileSize(this, maxSize)+",totalMemory="
                +Formatter.formatFileSize(this, totalSize)+",freeMemory="
                +Formatter.formatFileSize(this, freeSize)+",availableProcessors="
                + cpu_count;
    }
}
