/*
 * Shows one subject's saved wrong-question topics as a paged list. The list can be ordered by
 * time, narrowed by a knowledge point chosen in a side drawer, or replaced by a server similarity
 * query, and a slide-in filter panel narrows it by tag, importance and learned state. Local loads
 * come back through topicListCallback, and server replies come back through onTaskResult or
 * requestCallback. Each route stores its result in the shared topicList and posts a message to the
 * handler, which pages rows into pageTopics for TopicPreviewAdapter. The fragment also supports
 * print selection, copies cached images into a share folder, and downloads voice notes in the
 * background.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CreateNewTopicActivity;
import com.pridevio.activity.StudyPlanActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.activity.WebViewLoadUrlActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.KnowledgeTreeListener;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.common.DatabaseContract.TagTable;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.AccountManager;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.KnowledgePointsRequest;
import com.pridevio.request.TagsInfoRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.TopicQueryRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.HorizontalSlideView;
import com.pridevio.view.SwipeRefreshLayout;
import com.pridevio.view.ThemeDialog.ThemeDialogBuilder;
import com.pridevio.view.dialog.ShareTopicDialogFactory;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 语文主界面
 * 
 */
public class SubjectChineseFragment extends BaseFragment implements
		SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Host activity stored in onAttach and used as the Context for dialogs, receivers, requests
	 * and image loading, so nearly every method depends on onAttach having run first.
	 */
	private Activity activity;
	/**
	 * Session manager taken from ClientApplication in initData. Local topic, tag and
	 * knowledge-point loading goes through it, and connectionReceiver also reads it, so those
	 * paths need initData to have completed.
	 */
	private TopicLoader dataManager;
	private SubjectInfo subject;
	private TopicPreviewAdapter topicAdapter;
	private Dialog loadingDialog;
	/**
	 * The list the user currently sees. Callbacks and network replies replace it, and the
	 * knowledge drawer and the by-time button clear and refill it in place. The adapter never
	 * reads it directly; rows are copied from it into pageTopics by loadNextPage.
	 */
	private List<CreateTopicInfo> topicList;
	private UserInfo userInfo;
	private String subjectType;
	private AutoLineRadioGroup sourceTagGroup, analyseTagGroup,
			typeTagGroup, customTagGroup;
	private CheckBox selectedSourceBox, selectedTypeBox, selectedLearnBox;
	private ImageView imageView, filterButton;
	private View myTopicLayout, emptyView;
	private RatingBar importanceBar;
	private RelativeLayout topicTagLayout;
	private LinearLayout noTopicLayout;
	private TextView noTopicTips, autoSortView, confirmView;
	private ListView knowledgeListView, topicListView;
	private List<ItemDefineSortData> sortDataList;
	/**
	 * Full copy of the last local load. The knowledge drawer and the by-time view rebuild
	 * topicList from it, and it is the fallback whenever a knowledge filter matches nothing.
	 */
	private List<CreateTopicInfo> cachedTopicList;
	/**
	 * Flat row list for the knowledge drawer, built in MSG_TOPICS_READY. It always ends with a
	 * null entry that stands for topics without a knowledge point.
	 */
	private List<TreeNode> knowledgeNodes;
	private KnowledgeAdapter knowledgeAdapter;
	private RadioGroup showTypeGroup;
	private RadioButton showByTimeButton, showByKnowledgeButton;
	private HorizontalSlideView slideView;
	/**
	 * Parallel to knowledgeNodes, index by index, and recreated whenever the tree is rebuilt.
	 * After a drawer click at most one entry is true; it marks the highlighted row.
	 */
	private boolean[] knowledgeChecked;
	private CheckBox hasFinishedBox, unFinishedBox;
	/**
	 * True only after the automatic-sort button is pressed. getView reads it to show or hide the
	 * similarity count on each row.
	 */
	private boolean showSimilarityCount;
	/**
	 * Ensures loadTags asks the server for tags at most once per fragment. A later miss in the
	 * local tag store empties the groups through MSG_RESET_TAGS instead.
	 */
	private boolean hasRequestedTags;
	public ScrollView filterScrollView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Index of the next element of topicList that loadNextPage copies into pageTopics. Every place
	 * that clears pageTopics also resets this to INITIAL_PAGE, so the two always change together.
	 */
	private int pageIndex = 0;
	private static final int INITIAL_PAGE = 0;
	protected static final int PAGE_SIZE = 20;
	/**
	 * Backing list of TopicPreviewAdapter. It grows by five topics per loadNextPage call, and
	 * print selections are stored as positions into it.
	 */
	private List<CreateTopicInfo> pageTopics = new ArrayList<CreateTopicInfo>();
	private String imageUrl;
	private boolean printMode = false;

	/**
	 * Used only from getView on the main thread. dayFormat compares calendar days so that topics
	 * from today can be labelled with the time alone.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy.M.d HH:mm"), timeFormat = new SimpleDateFormat("HH:mm"),
			dayFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 图片显示参数
	 */
	DisplayImageOptions imageOptions;
	public TopicContentObserver contentObserver;
	/**
	 * Size of topicList, refreshed every time that list is replaced or refilled.
	 */
	private int topicCount = 0;
	/**
	 * Set to true by loadNextPage once it runs past the last topic, or when topicList is null.
	 */
	private boolean reachedEnd = false;
	private BitmapCache cacheManager;

	/** 更新标签显示 */
	public static final int MSG_UPDATE_TAGS = 300;
	/** 清空标签后更新标签显示 */
	public static final int MSG_RESET_TAGS = 301;

	/** 重新加载标签 */
	public static final int MSG_RELOAD_TAGS = 302;
	/**
	 * Handler message codes. The handler also switches on bare numbers that arrive as task ids
	 * from onTaskResult and requestCallback.
	 */
	private static final int MSG_LIST_UPDATE = 0;
	private static final int MSG_NO_NETWORK = 11;
	private static final int MSG_NOTIFY_ADAPTER = 2;
	private static final int MSG_SHOW_LOADING = 5;
	private static final int MSG_TOPICS_READY = 6;
	/**
	 * Compared with TagInfo.tagTypeId in loadTags to decide which of the four filter groups a tag
	 * belongs to.
	 */
	private static final String TAG_TYPE_SOURCE = "9";
	private static final String TAG_TYPE_TOPIC_TYPE = "10";
	private static final String TAG_TYPE_CUSTOM = "11";
	private static final String TAG_TYPE_ANALYSE = "12";

	/**
	 * Ensures the knowledge-point network request in knowledgeCallback is sent only once. A second
	 * empty result only dismisses the loading dialog.
	 */
	private boolean knowledgeFetchedFromNet = false;

	/** 重要程度 **/
	public String[] starLabels = { "一颗星", "二颗星", "三颗星", "四颗星", "五颗星" };

	private ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();
	private List<TagInfo> sourceTags = new ArrayList<TagInfo>(),
			typeTags = new ArrayList<TagInfo>(),
			analyseTags = new ArrayList<TagInfo>(),
			customTags = new ArrayList<TagInfo>();
	private String importanceLabel = "";

	/**
	 * Intermediate holders for knowledge data. unknownPointCount is shown on the trailing null row
	 * of the drawer.
	 */
	private SearchResponseData searchResponse = null;
	private List<ItemDefineSortData> pointList = null;
	private int unknownPointCount = 0;

	/**
	 * Id of the view-mode button pressed last. It lets the automatic-sort query be sent only when
	 * switching into that mode, not again on repeated taps.
	 */
	private int lastCheckedId = -1;

	/**
	 * Current list mode. getView checks SHOW_BY_TIME to decide whether to touch the source label,
	 * and onActivityResult checks SHOW_AUTOMATIC_SORT to choose how to reload.
	 */
	private enum SHOW_MODE {
		SHOW_BY_TIME, SHOW_BY_KNOWLEDGE, SHOW_AUTOMATIC_SORT
	};

	private SHOW_MODE showMode = SHOW_MODE.SHOW_BY_TIME;

	/**
	 * Receives knowledge points from dataManager.loadKnowledgePoints. Every path that ends in a
	 * tree rebuild stores the points in sortDataList first, because MSG_TOPICS_READY reads that
	 * field and then nulls it.
	 */
	private KnowledgeTreeListener knowledgeCallback = new KnowledgeTreeListener() {

		@Override
		public void onKnowledgeTreeUnavailable(List<ItemDefineSortData> points,
				SubjectInfo infoSubject) {
		}

		// With a non-empty result the tree is built at once. With an empty result it either asks
		// the server once or, when hasKnowledge is set, builds a tree that holds only the "no
		// knowledge point" row.
		@Override
		public void onKnowledgeTreeLoaded(List<ItemDefineSortData> points,
				SubjectInfo infoSubject, boolean hasKnowledge) {
			/** 在获取到知识点后, 创建知识点树 **/
			Logger.debug("tracer---------------points size:"
					+ points.size() + ",hasKnowledge=" + hasKnowledge
					+ ",mInfo=" + subject);
			// Empties the previous point list before it is replaced, so any other holder of that
			// list also sees it emptied.
			if (pointList != null)
				pointList.clear();
			if (points.size() > 0) {
				pointList = points;
				searchResponse = new SearchResponseData();
				if (pointList != null) {
					List<IData> options = new ArrayList<IData>();
					options.addAll(pointList);
					searchResponse.setList(options);
				}

				if (searchResponse != null) {
					List<IData> itemList = searchResponse.getList();

					/**
					 * 在此获取知识点所对应的相应的列表值
					 */
					sortDataList = new ArrayList<ItemDefineSortData>();
					// Only ItemDefineSortData objects are added to the response a few lines above,
					// so this cast always holds.
					for (IData ss : itemList) {
						ItemDefineSortData idata = (ItemDefineSortData) ss;
						sortDataList.add(idata);
					}

					Logger.debug("tracer-------------------itemDataList size:"
							+ sortDataList.size());
					/**
					 * 创建系统基本的知识点树
					 */
					handler.sendEmptyMessage(MSG_TOPICS_READY);

				}

			} else {
				// Maps the user's grade to a school-level string, which is the form the
				// knowledge-point request uses. A grade that matches no level is passed unchanged,
				// and a missing user or grade gives "".
				String grade = "";
				if (userInfo != null)
					grade = userInfo.grade;
				if (!TextUtils.isEmpty(grade)) {
					if (CommonUtils.isSeniorHighSchool(activity, grade))
						grade = getResources().getString(
								R.string.str_senior_high_school);
					else if (CommonUtils.isJuniorHighSchool(activity, grade))
						grade = activity.getResources().getString(
								R.string.str_junior_high_school);
					else if (CommonUtils.isPrimaryGrade(activity, grade))
						grade = getResources().getString(
								R.string.str_primary_high_school);
				}
				if (!hasKnowledge) {
					Logger.debug("tracer---------------points size  isGetKnowFromNet="
							+ knowledgeFetchedFromNet);
					// The first empty result triggers one KnowledgePointsRequest. Its reply
					// reaches onTaskResult, where task 152 loads the points again from dataManager
					// with a null grade, and task 151 only dismisses the dialog.
					if (!knowledgeFetchedFromNet) {
						KnowledgePointsRequest request = new KnowledgePointsRequest(
								activity, infoSubject, grade, null);
						executeRequest(request, SubjectChineseFragment.this);
						knowledgeFetchedFromNet = true;
					} else {
						// The network has already been tried once, so only the loading dialog is
						// closed; the drawer keeps its previous rows.
						handler.sendEmptyMessage(151);
					}

				} else {
					// Points are known but empty, so sortDataList ends up empty. MSG_TOPICS_READY
					// then produces a drawer with just the null row.
					pointList = points;
					searchResponse = new SearchResponseData();
					if (pointList != null) {
						List<IData> options = new ArrayList<IData>();
						options.addAll(pointList);
						searchResponse.setList(options);
					}

					if (searchResponse != null) {
						List<IData> itemList = searchResponse.getList();

						/**
						 * 在此获取知识点所对应的相应的列表值
						 */
						sortDataList = new ArrayList<ItemDefineSortData>();
						for (IData ss : itemList) {
							ItemDefineSortData idata = (ItemDefineSortData) ss;
							sortDataList.add(idata);
						}

						/**
						 * 创建系统基本的知识点树
						 */
						handler.sendEmptyMessage(MSG_TOPICS_READY);

					}
				}

			}
		}
	};
	/**
	 * Listens for connectivity changes and for the tags-changed action, both registered in
	 * initViews and removed in onDestroy.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				ArrayList<TagInfo> infos = dataManager.getTagInfos(activity,
						subjectType, userInfo.pupilUsername);
				// Network tag loading is attempted only when the locally stored tags are missing
				// or belong to a different subject or user. The first stored entry is taken as
				// representative of the whole set.
				if (infos == null || infos.size() <= 0
						|| !subjectType.equals(infos.get(0).category)
						|| !userInfo.pupilUsername
								.equals(infos.get(0).categoryUsername)) {
					boolean isConnected = NetworkUtils.isNetworkAvailable(activity);
					if (isConnected) { // 当数据为空的时候才从网络加载
						loadTags();
					}
				}
			}
			// The tag set was edited elsewhere, so any loading dialog is closed and the groups are
			// rebuilt from storage or the server.
			if ("com.yangment.cuotiben.tagschanged".equals(action)) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				loadTags();
			}
		}
	};
	private ArrayList<String> customTagNames = new ArrayList<String>();
	/**
	 * Result of a local topic load from dataManager.loadTopics or loadTopicsByFilter. It sets
	 * topicList and refreshes cachedTopicList, which is cleared and refilled from the same result.
	 */
	private TopicListCallback topicListCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topics) {
			topicList = topics;
			if (cachedTopicList == null)
				cachedTopicList = new ArrayList<CreateTopicInfo>();
			else
				cachedTopicList.clear();
			if (topics != null) {
				cachedTopicList.addAll(topics);
			}
			if (topicList != null) {
				topicCount = topicList.size();
			}
			// Dereferences topics without a null check. An empty local result falls through to a
			// network request, or to a toast when offline.
			if (topics.size() > 0) {
				handler.sendEmptyMessage(MSG_LIST_UPDATE);
			} else {
				if (cachedTopicList != null && cachedTopicList.size() > 0) {
					topicList = cachedTopicList;
					topicCount = topicList.size();
					handler.sendEmptyMessage(MSG_LIST_UPDATE);
				} else {
					if (!CommonUtils.isNetworkConnected(activity)) { // 网络未连接
						handler.sendEmptyMessage(MSG_NO_NETWORK);
					} else {
						// Message 5 is MSG_SHOW_LOADING.
						handler.sendEmptyMessage(5);
						UserInfo userInfo = ClientApplication.getInstance()
								.getSessionManager().getLoginedUser(activity);
						// Requests page 0 from the server. Its reply arrives in requestCallback as
						// task 113, which replaces topicList and posts message 0, the value of
						// MSG_LIST_UPDATE.
						TopicListRequest request = new TopicListRequest(
								activity, userInfo.pupilId, subject.subjectType, 0);
						executeRequest(request, requestCallback);
					}
				}
			}
		}
	};
	/**
	 * Callback for requests sent from the topic-list fallback and from the learned radio buttons
	 * in each row. It forwards selected task ids to the handler; ids it does not list are ignored.
	 */
	private TaskCallback requestCallback = new TaskCallback() {

		@Override
		public void onTaskResult(int taskId, BaseRequest request) {
			switch (taskId) {
			case 114:
				handler.sendEmptyMessage(114);
				break;
			case 113:
				TopicListRequest searchRequest = (TopicListRequest) request;
				topicList = searchRequest.getTopics();
				handler.sendEmptyMessage(0);
				break;
			case 264:
				handler.sendEmptyMessage(MSG_UPDATE_TAGS);
				break;
			case 185: //强制用户退出
				handler.sendEmptyMessage(185);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Filters the list by the tapped knowledge-point row, switches to knowledge mode and closes
	 * the drawer.
	 */
	private AdapterView.OnItemClickListener knowledgeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// KnowledgeAdapter stores each row's TreeNode under tag_second. The trailing row
			// stores null and therefore selects topics without a knowledge point.
			TreeNode node = (TreeNode) view.getTag(R.id.tag_second);
			// Tapping the row that is already selected only toggles the drawer; the list stays as
			// it is.
			if (knowledgeChecked[position]) {
				toggleSlideView();
				return;
			}

			// The row was unchecked before, so after this line it is checked and the filtering
			// branch below always runs.
			knowledgeChecked[position] = !knowledgeChecked[position];
			topicList.clear();
			if (knowledgeChecked[position]) {
				for (int i = 0; i < knowledgeChecked.length; i++) {
					if (i == position) {
						continue;
					}
					knowledgeChecked[i] = false;
				}
				int count = cachedTopicList.size();
				for (int i = 0; i < count; i++) {
					CreateTopicInfo topic = cachedTopicList.get(i);
					if (node == null) {
						if (TextUtils.isEmpty(topic.mKnowledgePoint)) {
							topicList.add(topic);
						}
					} else {
						// Matching is by substring. A node with text "A" selects a topic whose
						// mKnowledgePoint is "A,B", and it also selects "AA".
						if (!TextUtils.isEmpty(node.getText())
								&& !TextUtils.isEmpty(topic.mKnowledgePoint)
								&& topic.mKnowledgePoint.contains(node
										.getText())) {
							topicList.add(topic);
						}
					}
				}
			}
			// When the filter matches nothing, the full cached list is shown instead of an empty
			// one.
			if (topicList != null) {
				if (topicList.size() == 0) {
					topicList.addAll(cachedTopicList);
				}
				topicCount = topicList.size();
			}
			if (showMode != SHOW_MODE.SHOW_BY_KNOWLEDGE) {
				showMode = SHOW_MODE.SHOW_BY_KNOWLEDGE;
			}
			handler.sendEmptyMessage(MSG_LIST_UPDATE);
			knowledgeAdapter.notifyDataSetChanged();
			toggleSlideView();
		}
	};
	/**
	 * Keeps importanceLabel in step with the star rating. filterTopics derives the label again
	 * from the bar, so both give the same result.
	 */
	RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Fractions are cut off. A rating of 3.5 becomes 3 and picks starLabels[2]; 0 clears
			// the label.
			if ((int) rating == 0) {
				importanceLabel = "";
			} else if ((int) rating <= starLabels.length) {
				importanceLabel = starLabels[(int) rating - 1];
			}
		}
	};
	/**
	 * Click handling for the mode buttons, the filter panel buttons and the empty-list tip.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_topic_cancel:
				filterScrollView.setVisibility(View.GONE);
				myTopicLayout.setVisibility(View.VISIBLE);
				break;
			// Switches to the similarity view. When offline, it returns after the similarity flag
			// and the drawer have already changed but before the mode changes.
			case R.id.rb_automatic_sort:
				if (printMode) {
					topicAdapter.clearSelection(true);
				}
				showSimilarityCount = true;
				if (slideView.isOpen()) {
					slideView.close();
				}
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					showToast(getActivity().getString(R.string.no_network));
					return;
				}
				if (showMode != SHOW_MODE.SHOW_AUTOMATIC_SORT) {
					showMode = SHOW_MODE.SHOW_AUTOMATIC_SORT;
				}
				// The similarity query is sent only when arriving from another mode. Its reply
				// comes to onTaskResult as task 294, which hands the list to the handler.
				if (lastCheckedId != R.id.rb_automatic_sort) {
					TopicQueryRequest brotherRequest = new TopicQueryRequest(
							userInfo.pupilId + "", subjectType);
					executeRequest(brotherRequest, SubjectChineseFragment.this);
				}
				lastCheckedId = R.id.rb_automatic_sort;
				break;
			// Restores the full cached list and clears any knowledge selection. This runs 300 ms
			// after the drawer starts closing.
			case R.id.show_by_time:
				if (printMode) {
					topicAdapter.clearSelection(true);
				}
				showSimilarityCount = false;
				lastCheckedId = R.id.show_by_time;
				if (showMode != SHOW_MODE.SHOW_BY_TIME) {
					showMode = SHOW_MODE.SHOW_BY_TIME;
				}
				if (slideView.isOpen()) {
					slideView.close();
				}
				slideView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// topicList is emptied just above, so the refill from cachedTopicList
						// below always runs.
						if (topicList != null) {
							topicList.clear();
							if (knowledgeChecked != null) {
								for (int i = 0; i < knowledgeChecked.length; i++) {
									knowledgeChecked[i] = false;
								}
							}

							if (topicList != null) {
								if (topicList.size() == 0) {
									topicList.addAll(cachedTopicList);
								}
								topicCount = topicList.size();
							}
							handler.sendEmptyMessage(MSG_LIST_UPDATE);
							knowledgeAdapter.notifyDataSetChanged();
						}
					}

				}, 300);
				break;
			// If the drawer is already open while another mode is active, the radio group is moved
			// back to by-time before the drawer is toggled shut.
			case R.id.show_by_knowledge:
				if (printMode) {
					topicAdapter.clearSelection(true);
				}
				showSimilarityCount = false;
				lastCheckedId = R.id.show_by_knowledge;
				if (slideView.isOpen()
						&& (showMode != SHOW_MODE.SHOW_BY_KNOWLEDGE)) {
					showMode = SHOW_MODE.SHOW_BY_TIME;
					showTypeGroup.check(R.id.show_by_time);
				}
				toggleSlideView();
				break;
			// Hides the topic area before toggling the filter panel, and leaves print mode so that
			// selections do not outlive the filtered list.
			case R.id.iv_get_topic_by_filter:
				if (slideView.isOpen()) {
					slideView.close();
				}
				myTopicLayout.setVisibility(View.GONE);
				toggleFilterLayout();
				if (printMode) {
					setPrintMode(false);
				}
				break;
			case R.id.no_toppic_tips:
				showCreateTopicDialog();
				break;
			// Works as a reset for the filter panel: it unchecks every tag box and both learned
			// boxes and sets the rating to 0. No new load is started.
			case R.id.confirm:
				hasFinishedBox.setChecked(false);
				unFinishedBox.setChecked(false);
				selectedLearnBox = null;
				for (int i = 0; i < sourceTagGroup.getChildCount(); i++) {
					CheckBox box = (CheckBox) sourceTagGroup.getChildAt(i);
					box.setChecked(false);
					selectedSourceBox = null;
				}
				for (int i = 0; i < typeTagGroup.getChildCount(); i++) {
					CheckBox box = (CheckBox) typeTagGroup.getChildAt(i);
					box.setChecked(false);
					selectedTypeBox = null;
				}
				for (int i = 0; i < analyseTagGroup.getChildCount(); i++) {
					CheckBox box = (CheckBox) analyseTagGroup.getChildAt(i)
							.findViewById(R.id.tag_content);
					box.setChecked(false);
				}
				for (int i = 0; i < customTagGroup.getChildCount(); i++) {
					CheckBox box = (CheckBox) customTagGroup.getChildAt(i)
							.findViewById(R.id.tag_content);
					box.setChecked(false);
				}
				importanceBar.setRating(0);
				break;
			// Applies the panel. It returns to the topic area and reloads topics through
			// filterTopics.
			case R.id.my_topic_tag_up_top_tv:
				filterScrollView.setVisibility(View.GONE);
				myTopicLayout.setVisibility(View.VISIBLE);
				filterTopics();
				break;
			default:
				break;
			}
		}
	};

	public View rootView;

	/**
	 * Main-thread hub. Callbacks from other threads post codes here, and only this handler touches
	 * the views. Several codes exist only to dismiss loadingDialog.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the list, restarts paging so that the first five topics are displayed, and
			// closes any loading dialog.
			case MSG_LIST_UPDATE:
				showTopicList();
				if (pageTopics != null) {
					pageTopics.clear();
					pageIndex = INITIAL_PAGE;
				}
				loadNextPage();

				/**
				 * 更新adapter的信息
				 */
				topicAdapter.notifyDataSetChanged();

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Share-file generation gets its own snapshot of topicList, so later clears on the
				// main thread do not change the list the worker thread walks.
				handler.post(new Runnable() {
					@Override
					public void run() {
						generateFileForShare(topicList == null ? null
								: new ArrayList<CreateTopicInfo>(topicList));
					}
				});

				break;

			// Builds the drawer rows from sortDataList. Each point becomes a top-level row, and
			// buildTreeNodes hangs its descendants under it.
			case MSG_TOPICS_READY:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (knowledgeNodes != null) {
					knowledgeNodes.clear();
				} else {
					knowledgeNodes = new ArrayList<TreeNode>();
				}

				if (sortDataList.size() > 0) {
					for (ItemDefineSortData data : sortDataList) {
						TreeNode node = new TreeNode(data.getName(),
								data.getId());
						node.setTopicCount(data.getDataCount());
						buildTreeNodes(sortDataList, node, data.getId());
						knowledgeNodes.add(node);
					}
				}

				// sortDataList is nulled here, so every path that posts this message must assign
				// it again beforehand.
				sortDataList.clear();
				sortDataList = null;
				// The trailing null row is the "no knowledge point" entry, and knowledgeChecked is
				// sized to include it.
				knowledgeNodes.add(null);
				knowledgeChecked = new boolean[knowledgeNodes.size()];
				if (topicList != null) {
					int size = topicList.size();
					for (int i = 0; i < size; i++) {
						if (TextUtils.isEmpty(topicList.get(i).mKnowledgePoint)) {
							unknownPointCount++;
						}
					}
				}
				knowledgeAdapter.notifyDataSetChanged();
				break;
			case MSG_NO_NETWORK:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Toast.makeText(activity, "无网络连接!", Toast.LENGTH_SHORT).show();
				break;
			// Shows a rotating dialog only if none exists and the activity is not finishing.
			case MSG_SHOW_LOADING:
				if (loadingDialog == null && !activity.isFinishing()) {
					loadingDialog = DialogHelper.createRotateDialog(activity);
					loadingDialog.show();
				}
				break;
			case 114:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				showNoTopicLayout();
				break;
			case 151:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				break;
			case 185: //强制用户退出
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				AccountManager.getInstance().showForceLogoutDialog(activity);
				break;
			case 1:
				synchronized (imageView) {
					String shareKey = AppConfig.TOPIC_IMAGE_PREFIX
							+ BitmapCache.md5(imageUrl);
					ImageLoader.getInstance().displayImage(shareKey, imageView,
							imageOptions, null);
					imageView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_NOTIFY_ADAPTER:
				topicAdapter.notifyDataSetChanged();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				break;
			// Handles the similarity query result stored by onTaskResult. cachedTopicList is
			// filled only when it does not exist yet, and an empty result leaves the screen
			// unchanged.
			case 294:
				if (cachedTopicList == null) {
					cachedTopicList = new ArrayList<CreateTopicInfo>();
					cachedTopicList.addAll(topicList);
				}
				if (topicList != null) {
					topicCount = topicList.size();
				}
				if (topicList.size() > 0) {
					handler.sendEmptyMessage(MSG_LIST_UPDATE);
				}
				break;
			case 295:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				break;
			case 296:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				break;
			case MSG_UPDATE_TAGS:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				updateTagGroups();
				break;
			// Posted from onTaskResult for task 264 so that loadTags runs on the main thread.
			case MSG_RELOAD_TAGS:
				loadTags();
				break;
			// Empties all tag lists and rebuilds the filter groups, so the panel shows no tags.
			case MSG_RESET_TAGS:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				customTagNames.clear();
				sourceTags.clear();
				typeTags.clear();
				analyseTags.clear();
				customTags.clear();
				updateTagGroups();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fired by the create and delete actions registered in initViews. It reloads the subject's
	 * topics through topicListCallback after emptying the current lists and the paging state.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (subject != null) {
				if (topicList != null) {
					topicList.clear();
				}
				if (pageTopics != null) {
					pageTopics.clear();
					pageIndex = INITIAL_PAGE;
				}
				dataManager.loadTopics(activity, subject.subjectType,
						topicListCallback);
			}
		}
	};

	/**
	 * Stores the subject under "subjectInfo"; initData reads it back from the arguments.
	 */
	public static SubjectChineseFragment newInstance(SubjectInfo subject) {
		final SubjectChineseFragment f = new SubjectChineseFragment();
		final Bundle args = new Bundle();
		args.putSerializable("subjectInfo", subject);
		f.setArguments(args);
		return f;
	}

	/**
	 * 为生成的知识点树生成子树
	 * 
	 * @param datas
	 * @param root
	 * @param pId
	 */
	private void buildTreeNodes(List<ItemDefineSortData> datas, TreeNode root,
			String pId) {
		/**
		 * 生成子节点
		 */
		for (ItemDefineSortData data : datas) {
			// Attaches every item whose pid equals pId as a child of root, then recurses into it.
			// The depth of recursion follows the depth of the pid chains, and the pid links must
			// contain no cycle.
			if (data.getPid().equals(pId)) {
				TreeNode node = new TreeNode(data.getName(), data.getId());
				node.setParent(root);
				root.add(node);
				buildTreeNodes(datas, node, data.getId());
			}
		}
	}

	/**
	 * When the fragment becomes visible again, it closes the filter panel and any showing loading
	 * dialog.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			hideFilterLayout();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 是否打印
	 * 
	 * @param print
	 */
	public void setPrintMode(boolean print) {
		// Changing the mode always discards the print selection, and the adapter shows or hides
		// the print checkmarks on the next redraw.
		printMode = print;
		if (topicAdapter != null) {
			topicAdapter.clearSelection(false);
			topicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打印题目
	 */
	public void printTopics() {
		// Opens a server print page for the selected topic ids. With no selection it only shows a
		// toast.
		if (activity.isFinishing() || !isAdded()) {
			return;
		}
		String ids = "";
		if (topicAdapter != null) {
			ids = topicAdapter.getSelectedIds();
		}
		if (TextUtils.isEmpty(ids)) {
			showToast("请选择打印的错题");
		} else {
			// ids comes from getSelectedIds as comma-joined topic ids, for example "12,7".
			String url = String
					.format(AppConfig.SERVER + "/resources/topic/print.html?topicIds=%s",
							ids);
			WebViewLoadUrlActivity.launchWithType(activity, url, "分享", 1);
		}
	}

	/**
	 * The observer delivers its callbacks on the fragment's handler; it is unregistered in
	 * onDestroy.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		/** 设置ContenetObserver对象,接收数据库变更的通知 */
		contentObserver = new TopicContentObserver(handler);
		this.activity.getContentResolver().registerContentObserver(
				TagTable.notifyUri, true, contentObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so root layout parameters from the XML are not applied.
		rootView = inflater.inflate(R.layout.subject_chinese_frg, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews must run before initData, because initData attaches the adapter and listeners
		// to views that initViews looks up.
		super.onActivityCreated(savedInstanceState);
		initViews();
		initData();
	}

	/**
	 * Sets up image options, receivers and view lookups. It must run after onAttach, because it
	 * uses activity for receivers and inflation.
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		/** 初始化系统图片显示器 */
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.topic_load_fail)
				.showImageOnLoading(R.drawable.topic_loading).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

		/** 注册错题更新,刷新数据的广播 */
		IntentFilter filter = new IntentFilter("create_topic_success");
		filter.addAction("delete_topic_success");
		activity.registerReceiver(refreshReceiver, filter);
		/** 监听网络连接状态 **/
		IntentFilter connectionFilter = new IntentFilter();
		connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		connectionFilter.addAction("com.yangment.cuotiben.tagschanged");
		activity.registerReceiver(connectionReceiver, connectionFilter);
		cacheManager = new BitmapCache(activity);
		cacheManager.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
		emptyView = rootView.findViewById(R.id.empty_view_layout);
		topicListView = (ListView) rootView.findViewById(R.id.topic_list_temp);
		// The empty view is attached 300 ms later, so until then an empty list shows no
		// placeholder.
		topicListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				topicListView.setEmptyView(emptyView);
			}
		}, 300);
		topicListView.setFocusable(false);
		// Pauses image loading while the list is flung but not while it is touched and scrolling.
		topicListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, false));
		
		myTopicLayout = rootView.findViewById(R.id.my_topic_linearLayout);
		autoSortView = (TextView) rootView.findViewById(R.id.rb_automatic_sort);
		autoSortView.setOnClickListener(clickListener);
		
		filterScrollView = (ScrollView) rootView
				.findViewById(R.id.topic_list_tags_scrollview);
		confirmView = (TextView) filterScrollView
				.findViewById(R.id.confirm);
		confirmView.setOnClickListener(clickListener);
		
		rootView.findViewById(R.id.my_topic_cancel).setOnClickListener(clickListener);
		
		filterScrollView.findViewById(R.id.my_topic_tag_up_top_tv).setOnClickListener(clickListener);
		
		sourceTagGroup = (AutoLineRadioGroup) rootView
				.findViewById(R.id.tipic_source_rg);
		typeTagGroup = (AutoLineRadioGroup) rootView
				.findViewById(R.id.topic_type_rg);
		analyseTagGroup = (AutoLineRadioGroup) rootView
				.findViewById(R.id.error_analyse_rg);
		customTagGroup = (AutoLineRadioGroup) rootView
				.findViewById(R.id.topic_tag_rg);
		// These two views are looked up through the activity's view tree rather than rootView.
		topicTagLayout = (RelativeLayout) activity
				.findViewById(R.id.topic_tag_rl);
		importanceBar = (RatingBar) activity
				.findViewById(R.id.important_ratingbar);
		importanceBar.setOnRatingBarChangeListener(ratingListener);
		showTypeGroup = (RadioGroup) rootView.findViewById(R.id.show_type_group);
		showByTimeButton = (RadioButton) rootView.findViewById(R.id.show_by_time);
		showByTimeButton.setOnClickListener(clickListener);
		showByKnowledgeButton = (RadioButton) rootView.findViewById(R.id.show_by_knowledge);
		showByKnowledgeButton.setOnClickListener(clickListener);
		slideView = (HorizontalSlideView) rootView
				.findViewById(R.id.horizontalslideview);
		slideView.setOpenDirect(false);
		slideView.setRatio(3, 4, 1);
		knowledgeListView = (ListView) rootView.findViewById(R.id.topic_knowledge_item);
		knowledgeListView.setOnItemClickListener(knowledgeItemClick);
		// The adapter reads knowledgeNodes directly, so creating it while that field is still null
		// is fine; it shows zero rows until the tree is built.
		knowledgeAdapter = new KnowledgeAdapter(activity, knowledgeNodes);
		knowledgeListView.setAdapter(knowledgeAdapter);
		hasFinishedBox = (CheckBox) rootView.findViewById(R.id.has_finished_radiobutton);
		hasFinishedBox.setOnCheckedChangeListener(learnCheckListener);
		unFinishedBox = (CheckBox) rootView.findViewById(R.id.un_finished_radiobutton);
		unFinishedBox.setOnCheckedChangeListener(learnCheckListener);
		noTopicLayout = (LinearLayout) rootView
				.findViewById(R.id.rl_show_no_topic);
		noTopicTips = (TextView) rootView.findViewById(R.id.no_toppic_tips);
		noTopicTips.setOnClickListener(clickListener);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		// 设置刷新时动画的颜色
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnLoadMoreListener(this);
		// Both pull directions are enabled. A pull down only ends the spinner (onRefresh), and a
		// pull up appends the next five topics (onLoadMore).
		swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout.setAutoLoad(false);

		filterButton = (ImageView) rootView
				.findViewById(R.id.iv_get_topic_by_filter);
		filterButton.setOnClickListener(clickListener);
	}

	/**
	 * 切换slideView的显示状态
	 */
	public void toggleSlideView() {
		// Opens the knowledge drawer when it is closed and closes it when it is open.
		if (slideView.isOpen()) {
			slideView.close();
		} else {
			slideView.open();
		}
	}

	/**
	 * 隐藏slideView
	 */
	public void closeSlideView() {
		if (slideView.isOpen()) {
			slideView.close();
		}
	}

	/**
	 * Returns false before initViews has run, when slideView is still null.
	 */
	public boolean isSlideViewOpen() {
		return slideView == null ? false : slideView.isOpen();
	}

	/**
	 * Offers two ways to create a topic. Item 0 starts CreateNewTopicActivity with "singleOption",
	 * item 1 with "otherOption", both for this subject.
	 */
	private void showCreateTopicDialog() {
		new ThemeDialogBuilder(activity)
				.setMessage("拍摄题干")
				.setItems(R.array.choose_option,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								switch (which) {
								case 0:
									Intent singOptIntent = new Intent(activity,
											CreateNewTopicActivity.class);
									singOptIntent.putExtra("topicSubject",
											subject.subjectName);
									singOptIntent.putExtra("topicCategory",
											"singleOption");
									startActivity(singOptIntent);
									break;
								case 1:
									Intent notSingOptIntent = new Intent(
											activity,
											CreateNewTopicActivity.class);
									notSingOptIntent.putExtra("topicSubject",
											subject.subjectName);
									notSingOptIntent.putExtra("topicCategory",
											"otherOption");
									startActivity(notSingOptIntent);
									break;
								default:
									break;
								}
							}

						}).show();
	}

	/**
	 * Collects the panel's current choices into request parameters and reloads through
	 * topicListCallback.
	 */
	private void filterTopics() {
		HashMap<String, String> params = new HashMap<String, String>();
		// subjectType is always added, so the map always holds at least that entry.
		params.put("subjectType", subjectType);
		if (selectedSourceBox != null && selectedSourceBox.isChecked()) {
			params.put("topicSource", selectedSourceBox.getText().toString());
		}
		if (selectedTypeBox != null && selectedTypeBox.isChecked()) {
			params.put("topicType", selectedTypeBox.getText().toString());
		}
		String fault = "";
		// Analysis and custom tags allow several choices, joined in group order with commas, for
		// example "A,B".
		for (int i = 0; i < analyseTagGroup.getChildCount(); i++) {
			CheckBox box = (CheckBox) analyseTagGroup.getChildAt(i)
					.findViewById(R.id.tag_content);
			if (box.isChecked()) {
				if ("".equals(fault)) {
					fault += box.getText().toString();
				} else {
					fault += ("," + box.getText().toString());
				}
			}
		}
		if (!TextUtils.isEmpty(fault)) {
			params.put("faultAnilysis", fault);
		}
		String tag = "";
		for (int i = 0; i < customTagGroup.getChildCount(); i++) {
			CheckBox box = (CheckBox) customTagGroup.getChildAt(i)
					.findViewById(R.id.tag_content);
			if (box.isChecked()) {
				if ("".equals(tag)) {
					tag += box.getText().toString();
				} else {
					tag += ("," + box.getText().toString());
				}
			}
		}
		if (!TextUtils.isEmpty(tag)) {
			params.put("topicTag", tag);
		}
		// Recomputes the label from the bar instead of trusting the listener. The mapping is the
		// same: 0 clears, 1 to 5 pick a starLabels entry.
		if (importanceBar != null) {
			float rating = importanceBar.getRating();
			if ((int) rating == 0) {
				importanceLabel = "";
			} else if ((int) rating <= starLabels.length) {
				importanceLabel = starLabels[(int) rating - 1];

			}
		}
		if (!TextUtils.isEmpty(importanceLabel)) {
			params.put("importance", importanceLabel);
		}
		// The learned box label maps to the isLearn value that rows use: "已学会" is 0 and "未学会" is
		// 1. Any other label adds nothing.
		if (selectedLearnBox != null && selectedLearnBox.isChecked()) {
			String learnType = selectedLearnBox.getText().toString();
			if ("已学会".equals(learnType)) {
				params.put("isLearn", String.valueOf(0));
			} else if ("未学会".equals(learnType)) {
				params.put("isLearn", String.valueOf(1));
			}
		}

		if (!params.isEmpty()) {
			dataManager.loadTopicsByFilter(activity, params, topicListCallback, 0, 0, 0);
		} else {
			dataManager.loadTopics(activity, subject.subjectType, topicListCallback);
		}

	}

	/**
	 * 切换筛选布局的显示状态
	 */
	private void toggleFilterLayout() {
		// The panel slides in from its top each time it is opened; closing has no animation.
		if (filterScrollView.isShown()) {
			filterScrollView.setVisibility(View.GONE);
		} else {
			Animation loadAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.anim_translate_in);
			filterScrollView.startAnimation(loadAnimation);
			filterScrollView.scrollTo(0, 0);
			filterScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏筛选布局
	 */
	public void hideFilterLayout() {
		// Safe to call before initViews, since it checks filterScrollView for null; it acts only
		// when the panel is showing.
		if (filterScrollView != null && filterScrollView.isShown()) {
			myTopicLayout.setVisibility(View.VISIBLE);
			filterScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies up to five topics from topicList into pageTopics. Example with 12 topics: the first
	 * call copies 0 to 4 and leaves pageIndex at 5, the second copies 5 to 9, and the third copies
	 * 10 and 11 and then sets reachedEnd.
	 */
	private void loadNextPage() {
		if (topicList == null) {
			reachedEnd = true;
			return;
		}
		int topicSize = topicList.size();
		for (int i = 0; i < 5; i++) {// 一次取出5条数据
			if (pageIndex <= topicSize - 1) {
				pageTopics.add(topicList.get(pageIndex++));
			} else {// 表明已经到最后一条
				reachedEnd = true;
			}
		}
	}

	/**
	 * Copies each topic's first cached image into the share folder as "<key>.jpg" on a pool
	 * thread. Topics whose share copy already exists are skipped.
	 */
	private void generateFileForShare(final List<CreateTopicInfo> topics) {
		if (topics == null || topics.size() == 0) {
			return;
		}
		Logger.debug("SubjectChineseFragment--generateFileForShare---size="
				+ topics.size());
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (topics.size() > 0) {
					File parentDir = new File(Event.PATH_SHARE_FILES_DIR);
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					int length = topics.size();
					for (int i = 0; i < length; i++) {
						// The index is clamped to the last element, so a shorter list than
						// expected cannot run past its end.
						CreateTopicInfo createTopicInfo = topics.get(Math.min(
								i, topics.size() - 1));
						String[] urlSplit = createTopicInfo.mTopUrlKey
								.split(",");
						if (urlSplit.length > 0) {
							String filePath = Event.PATH_SHARE_FILES_DIR
									+ urlSplit[0] + ".jpg";
							String cachePath = Event.PATH_TOPIC_INFO_CACHE_DIR
									+ BitmapCache.md5(urlSplit[0]);
							Logger.debug("SubjectChineseFragment--generateFileForShare---split="
									+ urlSplit[0]
									+ ",exists="
									+ (new File(filePath).exists())
									+ ",mTopUrlKey="
									+ createTopicInfo.mTopUrlKey);
							// A key whose resolved path leaves the share folder, for example one
							// containing "../", is not copied.
							if (isInsideDir(Event.PATH_SHARE_FILES_DIR,
									urlSplit[0] + ".jpg")
									&& !new File(filePath).exists()) {
								FileUtils.copyFile(cachePath, filePath);
							}
						}
					}
				}
			}
		};
		ThreadPoolManager.getInstance().execute(task);
	}

	/**
	 * 显示获取数据,并将数据通知Adapter更新
	 */
	private void initData() {
		// Requires the "subjectInfo" argument set by newInstance; subjectType is read before the
		// null check below.
		subject = (SubjectInfo) getArguments().getSerializable("subjectInfo");
		subjectType = subject.subjectType;
		topicAdapter = new TopicPreviewAdapter(activity);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnItemClickListener(topicItemClick);
		dataManager = ClientApplication.getInstance().getSessionManager();
		userInfo = dataManager.getLoginedUser(getActivity());
		// Shows a loading dialog and starts the topic and tag loads. The dialog is dismissed by
		// the list update, or by loadTags itself, whichever runs first.
		if (subject != null) {
			if (loadingDialog == null) {
				loadingDialog = DialogHelper.createRotateDialog(activity);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			dataManager
					.loadTopics(activity, subject.subjectType, topicListCallback);
			loadTags();
		}

		// 初始化知识点树
		if (subject != null) {
			String grade = "";
			if (userInfo != null)
				grade = userInfo.grade;
			if (!TextUtils.isEmpty(grade)) {
				if (CommonUtils.isSeniorHighSchool(activity, grade))
					grade = getResources().getString(
							R.string.str_senior_high_school);
				else if (CommonUtils.isJuniorHighSchool(activity, grade))
					grade = getResources().getString(
							R.string.str_junior_high_school);
				else if (CommonUtils.isPrimaryGrade(activity, grade))
					grade = getResources().getString(
							R.string.str_primary_high_school);
			}

			// For "toefl" the subject name is passed as the grade instead of a school level.
			if ("toefl".equals(subject.subjectType)) {
				grade = subject.subjectName;
			}
			dataManager.loadKnowledgePoints(activity, subject,
					grade, knowledgeCallback);
		}

	}

	private void showNoTopicLayout() {
		topicListView.setVisibility(View.GONE);
		noTopicLayout.setVisibility(View.VISIBLE);
	}

	private void showTopicList() {
		topicListView.setVisibility(View.VISIBLE);
		noTopicLayout.setVisibility(View.GONE);
	}

	/**
	 * Fills the four tag lists from locally stored tags when those tags belong to the current
	 * subject and user. Otherwise it asks the server once, and after that it empties the groups.
	 */
	private void loadTags() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (userInfo != null) {
			tagInfos = dataManager.getTagInfos(activity,
					subjectType, userInfo.pupilUsername);
			customTagNames.clear();
			sourceTags.clear();
			typeTags.clear();
			analyseTags.clear();
			customTags.clear();
			// As in connectionReceiver, only the first stored entry is checked to decide whether
			// the set matches the current subject and user.
			if (tagInfos != null
					&& tagInfos.size() > 0
					&& subjectType.equals(tagInfos.get(0).category)
					&& userInfo.pupilUsername
							.equals(tagInfos.get(0).categoryUsername)) {
				/** 编辑状态进行显示 **/
				for (int i = 0; i < tagInfos.size(); i++) {
					TagInfo tagInfo = tagInfos.get(i);
					String tagTypeId = tagInfo.tagTypeId;
					String tagCategory = tagInfo.topicTag;
					if (TAG_TYPE_SOURCE.equals(tagTypeId)) {
						sourceTags.add(tagInfo);
						// Drops the just-added tag when an earlier one has the same text. Example:
						// with [A, B], adding A gives [A, B, A]; the scan finds A at index 0 and
						// removes the last entry, leaving [A, B].
						for (int j = sourceTags.size() - 2; j >= 0; j--) {
							if (sourceTags.get(j).topicTag.equals(tagCategory)) {
								sourceTags.remove(sourceTags.size() - 1);
								break;
							}
						}
					}
					if (TAG_TYPE_TOPIC_TYPE.equals(tagTypeId)) {
						typeTags.add(tagInfo);
						for (int j = typeTags.size() - 2; j >= 0; j--) {
							if (typeTags.get(j).topicTag.equals(tagCategory)) {
								typeTags.remove(typeTags.size() - 1);
								break;
							}
						}
					}
					if (TAG_TYPE_ANALYSE.equals(tagTypeId)) {
						analyseTags.add(tagInfo);
						for (int j = analyseTags.size() - 2; j >= 0; j--) {
							if (analyseTags.get(j).topicTag.equals(tagCategory)) {
								analyseTags.remove(analyseTags.size() - 1);
								break;
							}
						}
					}
					// Custom tags also collect their distinct names in customTagNames.
					if (TAG_TYPE_CUSTOM.equals(tagTypeId)) {
						customTags.add(tagInfo);
						if (customTagNames != null
								&& customTagNames.size() < 1) {
							customTagNames.add(tagInfo.topicTag);
						} else {
							if (!customTagNames.contains(tagInfo.topicTag)) {
								customTagNames.add(tagInfo.topicTag);
							}
						}
						for (int j = customTags.size() - 2; j >= 0; j--) {
							if (customTags.get(j).topicTag.equals(tagCategory)) {
								customTags.remove(customTags.size() - 1);
								break;
							}
						}
					}
				}
				handler.sendEmptyMessage(MSG_UPDATE_TAGS);
			} else if (!hasRequestedTags) {
				hasRequestedTags = true;
				String username = userInfo.pupilUsername;
				TagsInfoRequest request = new TagsInfoRequest(activity,
						subjectType, username);
				executeRequest(request, this);
				loadingDialog = DialogHelper.createRotateDialog(activity);
				loadingDialog.show();
			} else {
				handler.sendEmptyMessage(MSG_RESET_TAGS);
			}
		}
	}

	/**
	 * Unregisters what initViews and onAttach registered, so it assumes initViews ran.
	 */
	@Override
	public void onDestroy() {
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		if (connectionReceiver != null) {
			getActivity().unregisterReceiver(connectionReceiver);
		}
		if (contentObserver != null) {
			activity.getContentResolver().unregisterContentObserver(
					contentObserver);
		}
		super.onDestroy();
	}

	/**
	 * 判断试题是否需要上传, 所有需要上传的图片都上传成功返回true, 否则返回false
	 * 
	 * @param createTopicInfo
	 * @return
	 */
	private boolean isUploaded(CreateTopicInfo createTopicInfo) {
		boolean isUpload = false;

		if (!TextUtils.isEmpty(createTopicInfo.mTopUrlKey)
				&& (TextUtils.isEmpty(createTopicInfo.mNeedUpload)
						|| !"true".equals(createTopicInfo.mNeedUpload))
				&& createTopicInfo.id > 0) {
			// 查看题目图片是否上传完毕
			String[] topicUrlArray = createTopicInfo.mTopUrlKey.split(",");
			boolean topicUploaded;
			if (topicUrlArray.length == 1) {
				topicUploaded = createTopicInfo.mTopicBitmapUploaded != 0;
			} else if (topicUrlArray.length == 2) {
				topicUploaded = createTopicInfo.mTopicBitmapUploaded != 0
						&& createTopicInfo.mTopicBitmapUploaded1 != 0;
			} else if (topicUrlArray.length == 3) {
				topicUploaded = createTopicInfo.mTopicBitmapUploaded != 0
						&& createTopicInfo.mTopicBitmapUploaded1 != 0
						&& createTopicInfo.mTopicBitmapUploaded2 != 0;
			} else {
				topicUploaded = true;
			}
			if (topicUploaded) {
				if (TextUtils.isEmpty(createTopicInfo.mAnswerUrlKey)) {
					// 答案为空
					isUpload = true;
				} else {
					// 查看答案图片上传情况
					String[] answerUrlArray = createTopicInfo.mAnswerUrlKey
							.split(",");
					if (answerUrlArray.length == 1) {
						isUpload = createTopicInfo.mAnswerBitmapUploaded != 0;
					} else if (answerUrlArray.length == 2) {
						isUpload = createTopicInfo.mAnswerBitmapUploaded != 0
								&& createTopicInfo.mAnswerBitmapUploaded1 != 0;
					} else if (answerUrlArray.length == 3) {
						isUpload = createTopicInfo.mAnswerBitmapUploaded != 0
								&& createTopicInfo.mAnswerBitmapUploaded1 != 0
								&& createTopicInfo.mAnswerBitmapUploaded2 != 0;
					} else {
						isUpload = true;
					}
				}
			}
		}

		return isUpload;
	}

	/**
	 * A pull down only ends the spinner; it does not reload data.
	 */
	@Override
	public void onRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Row adapter over pageTopics. It keeps the print selection as positions in itemIndexList and
	 * builds each row's images, answer panel, learned toggle and metadata.
	 */
	class TopicPreviewAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private int itemCount = 0;
		/**
		 * Positions into pageTopics in the order they were tapped; they stay valid only while
		 * pageTopics is not rebuilt.
		 */
		private List<Integer> itemIndexList;

		public TopicPreviewAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);
			itemIndexList = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			itemCount = pageTopics.size();
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return pageTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are bound from pageTopics, which holds only the pages loaded so far.
			final CreateTopicInfo info = (CreateTopicInfo) getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.topic_preview_list_item, null);
			}
			// Only the first row hides its top divider.
			if (position == 0) {
				convertView.findViewById(R.id.topic_preview_divide_line)
						.setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.topic_preview_divide_line)
						.setVisibility(View.VISIBLE);
			}

			// A new holder is built on every call and its views are looked up again, so the holder
			// is not reused across bindings.
			final TopicViewHolder holder = new TopicViewHolder();
			holder.questionText = (TextView) convertView
					.findViewById(R.id.tv_ti_miao_sha);
			holder.synTopicText = (TextView) convertView
					.findViewById(R.id.tv_syn_topic);
			holder.topicImage = (ImageView) convertView
					.findViewById(R.id.topic_view);
			holder.topicImage2 = (ImageView) convertView
					.findViewById(R.id.topic_view1);
			holder.topicImage3 = (ImageView) convertView
					.findViewById(R.id.topic_view2);
			holder.answerImage = (ImageView) convertView
					.findViewById(R.id.topic_list_item_answer_iv);
			holder.answerImage2 = (ImageView) convertView
					.findViewById(R.id.picture_answer_content1);
			holder.answerImage3 = (ImageView) convertView
					.findViewById(R.id.picture_answer_content2);
			holder.printCheck = (TextView) convertView
					.findViewById(R.id.print_check);
			holder.openAnswerBox = (CheckBox) convertView
					.findViewById(R.id.topic_list_item_open_answer);

			// The source label is updated only in by-time mode. In other modes a recycled row
			// keeps its previous visibility.
			if (showMode == SHOW_MODE.SHOW_BY_TIME) {
				if (!TextUtils.isEmpty(info.topicSource)) {
					if (info.topicSource.contains("题秒杀")) {
						holder.questionText.setVisibility(View.VISIBLE);
					} else {
						holder.questionText.setVisibility(View.GONE);
					}
				} else {
					holder.questionText.setVisibility(View.GONE);
				}
			}
			if (info != null) {
				/** 设置错题图片以及答案图片 **/
				if (info != null
						&& !TextUtils.isEmpty(info.mTopUrlKey)) {
					// A key list holds up to three comma-separated keys, one per image view. Each
					// image is loaded from the image prefix plus the MD5 of its key.
					if (info.mTopUrlKey.contains(",")) {
						String[] split = info.mTopUrlKey.split(",");
						if (split.length == 2) {
							String topicURL = AppConfig.TOPIC_IMAGE_PREFIX
									+ BitmapCache.md5(split[0]);
							ImageLoader.getInstance().displayImage(topicURL,
									holder.topicImage, imageOptions,
									imageLoadListener);
							holder.topicImage.setVisibility(View.VISIBLE);
							String topicURL2 = AppConfig.TOPIC_IMAGE_PREFIX
									+ BitmapCache.md5(split[1]);
							ImageLoader.getInstance().displayImage(topicURL2,
									holder.topicImage2, imageOptions,
									imageLoadListener);
							holder.topicImage2.setVisibility(View.VISIBLE);
							holder.topicImage3.setVisibility(View.GONE);
						} else if (split.length == 3) {
							String topicURL = AppConfig.TOPIC_IMAGE_PREFIX
									+ BitmapCache.md5(split[0]);
							ImageLoader.getInstance().displayImage(topicURL,
									holder.topicImage, imageOptions,
									imageLoadListener);
							holder.topicImage.setVisibility(View.VISIBLE);
							String topicURL2 = AppConfig.TOPIC_IMAGE_PREFIX
									+ BitmapCache.md5(split[1]);
							ImageLoader.getInstance().displayImage(topicURL2,
									holder.topicImage2, imageOptions,
									imageLoadListener);
							holder.topicImage2.setVisibility(View.VISIBLE);
							String topicURL3 = AppConfig.TOPIC_IMAGE_PREFIX
									+ BitmapCache.md5(split[2]);
							ImageLoader.getInstance().displayImage(topicURL3,
									holder.topicImage3, imageOptions,
									imageLoadListener);
							holder.topicImage3.setVisibility(View.VISIBLE);

						}
					} else {
						String topicURL = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(info.mTopUrlKey);
						Logger.debug("SubjectFrag-------url=" + topicURL
								+ ",info.mTopUrlKey=" + info.mTopUrlKey);
						ImageLoader.getInstance().displayImage(topicURL,
								holder.topicImage, imageOptions,
								imageLoadListener);
						holder.topicImage.setVisibility(View.VISIBLE);
						holder.topicImage2.setVisibility(View.GONE);
						holder.topicImage3.setVisibility(View.GONE);
					}
				}

				// In print mode every row shows a checkmark whose state comes from itemIndexList.
				if (printMode) {
					holder.printCheck.setVisibility(View.VISIBLE);
					if (itemIndexList.contains(position)) {
						holder.printCheck
								.setBackgroundResource(R.drawable.ic_print_checked);
					} else {
						holder.printCheck
								.setBackgroundResource(R.drawable.ic_print_normal);
					}
				} else {
					holder.printCheck.setVisibility(View.GONE);
				}

				/** 为答案图片设置图片 **/
				if (!TextUtils.isEmpty(info.mAnswerUrlKey)
						&& info.mAnswerUrlKey.contains(",")) {
					// Answer images are loaded now but start hidden; openAnswerBox reveals them.
					// In the two-image case the first view's visibility depends on its tag.
					String[] split = info.mAnswerUrlKey.split(",");
					if (split.length == 2) {
						String answerURL = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(split[0]);
						ImageLoader.getInstance().displayImage(answerURL,
								holder.answerImage, imageOptions,
								imageLoadListener);
						if (holder.answerImage.getTag() != null
								&& !"false".equals((String) holder.answerImage
										.getTag())) {
							holder.answerImage
									.setVisibility(View.VISIBLE);
						} else {
							holder.answerImage.setVisibility(View.GONE);
						}
						String answerURL2 = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(split[1]);
						ImageLoader.getInstance().displayImage(answerURL2,
								holder.answerImage2, imageOptions,
								imageLoadListener);
						holder.answerImage2.setVisibility(View.GONE);
					} else if (split.length == 3) {
						String answerURL = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(split[0]);
						ImageLoader.getInstance().displayImage(answerURL,
								holder.answerImage, imageOptions,
								imageLoadListener);
						holder.answerImage.setVisibility(View.GONE);
						String answerURL2 = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(split[1]);
						ImageLoader.getInstance().displayImage(answerURL2,
								holder.answerImage2, imageOptions,
								imageLoadListener);
						holder.answerImage2.setVisibility(View.GONE);
						String answerURL3 = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(split[2]);
						ImageLoader.getInstance().displayImage(answerURL3,
								holder.answerImage3, imageOptions,
								imageLoadListener);
						holder.answerImage3.setVisibility(View.GONE);
					}

				} else {
					Logger.debug("--SubjectChineseFragment-----------mAnswerUrlKey="
							+ info.mAnswerUrlKey);
					if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
						String answerURL = AppConfig.TOPIC_IMAGE_PREFIX
								+ BitmapCache.md5(info.mAnswerUrlKey);
						Logger.debug("--SubjectChineseFragment-----------answerUrl="
								+ answerURL
								+ ",mKnowledgePoint="
								+ info.mKnowledgePoint);
						ImageLoader.getInstance().displayImage(answerURL,
								holder.answerImage, imageOptions,
								imageLoadListener);
						holder.answerImage.setVisibility(View.GONE);
					}
				}

				holder.answerContentText = (TextView) convertView
						.findViewById(R.id.topic_list_item_answer_content);
				// With answer images present, a missing text answer shows nothing. Without images
				// it shows the "no answer found" text.
				if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
					holder.answerContentText
							.setText(TextUtils.isEmpty(info.mTextAnswer) ? "" : info.mTextAnswer);
				} else {
					holder.answerContentText
							.setText(TextUtils.isEmpty(info.mTextAnswer) ? "未搜索到答案"
									: info.mTextAnswer);
				}

				holder.answerAndLearnLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_answer_and_is_learn);
				holder.learnRadioGroup = (RadioGroup) convertView
						.findViewById(R.id.rg_islearn);
				holder.learnedRadio = (RadioButton) convertView
						.findViewById(R.id.rb_has_been_learn);
				holder.notLearnedRadio = (RadioButton) convertView
						.findViewById(R.id.rb_not_learn);
				// isLearn 0 selects the learned radio; any other value selects the not-learned
				// one.
				if (info.isLearn == 0) {
					holder.learnedRadio.setChecked(true);
				} else {
					holder.notLearnedRadio.setChecked(true);
				}
				holder.learnedRadio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When offline, a toast is shown and the radio pair is set directly; no
						// request is sent.
						if (!NetworkUtils.isNetworkAvailable(context)) {
							showToast("网络连接异常");
							if (((RadioButton) v).isChecked()) {
								holder.learnedRadio.setChecked(false);
								holder.notLearnedRadio.setChecked(true);
							} else {
								holder.learnedRadio.setChecked(true);
								holder.notLearnedRadio.setChecked(false);
							}
							return;
						}
						// Changes the in-memory topic and uploads it with operation 2. The reply
						// goes to requestCallback.
						info.isLearn = 0;
						TopicUploadRequest request = new TopicUploadRequest(
								context, info, userInfo);
						request.setOperation(2);
						executeRequest(request, requestCallback);
					}
				});
				holder.notLearnedRadio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(context)) {
							showToast("网络连接异常");
							if (((RadioButton) v).isChecked()) {
								holder.learnedRadio.setChecked(false);
								holder.notLearnedRadio.setChecked(true);
							} else {
								holder.learnedRadio.setChecked(true);
								holder.notLearnedRadio.setChecked(false);
							}
							return;
						}
						info.isLearn = 1;
						TopicUploadRequest request = new TopicUploadRequest(
								context, info, userInfo);
						request.setOperation(2);
						executeRequest(request, requestCallback);
					}
				});

				// Resetting to closed before the new listener is attached means a recycled row
				// starts with its answer hidden; that reset is handled by the listener from the
				// row's previous binding.
				holder.openAnswerBox.setChecked(false);
				holder.openAnswerBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								Logger.debug("--SubjectChineseFragment--ischecked="
										+ isChecked + ",mAnswerUrlKey=" + info.mAnswerUrlKey);
								// Opening shows one, two or three answer images, matching the
								// number of comma-separated keys.
								if (isChecked) {
									holder.answerContentText.setVisibility(View.VISIBLE);
									holder.answerAndLearnLayout.setVisibility(View.VISIBLE);
									holder.openAnswerBox.setText("关闭答案");
									if (TextUtils.isEmpty(info.mAnswerUrlKey)) {
										holder.answerImage.setVisibility(View.GONE);
										holder.answerImage2.setVisibility(View.GONE);
										holder.answerImage3.setVisibility(View.GONE);
									} else {
										if (info.mAnswerUrlKey.contains(",")) {
											String[] split = info.mAnswerUrlKey.split(",");
											if (split.length == 2) {
												holder.answerImage.setVisibility(View.VISIBLE);
												holder.answerImage2
														.setVisibility(View.VISIBLE);
												holder.answerImage3
														.setVisibility(View.GONE);
											} else if (split.length == 3) {
												holder.answerImage.setVisibility(View.VISIBLE);
												holder.answerImage2
														.setVisibility(View.VISIBLE);
												holder.answerImage3
														.setVisibility(View.VISIBLE);
											}

										} else {
											holder.answerImage.setVisibility(View.VISIBLE);
											holder.answerImage2.setVisibility(View.GONE);
											holder.answerImage3.setVisibility(View.GONE);
										}
									}
								} else {
									holder.answerAndLearnLayout.setVisibility(View.GONE);
									holder.answerContentText.setVisibility(View.GONE);
									holder.answerImage.setVisibility(View.GONE);
									holder.answerImage2.setVisibility(View.GONE);
									holder.answerImage3.setVisibility(View.GONE);
									holder.openAnswerBox.setText("显示答案");
								}
							}
						});
				holder.answerContentLayout = (LinearLayout) convertView
						.findViewById(R.id.topic_list_item_answer_content_ll);
				// Tapping the answer area toggles the open-answer box, which runs the listener
				// above.
				holder.answerContentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.openAnswerBox.isChecked()) {
							holder.openAnswerBox.setChecked(false);
						} else {
							holder.openAnswerBox.setChecked(true);
						}
					}
				});
				holder.knowledgePointText = (TextView) convertView
						.findViewById(R.id.topic_knowledge_point_tv);
				holder.createTimeText = (TextView) convertView
						.findViewById(R.id.topic_create_time_tv);
				holder.similarityCountText = (TextView) convertView
						.findViewById(R.id.topic_simility_count_tv);
				Logger.debug("--SubjectChineseFragment----"
						+ "similarTopicCount="
						+ info.similarTopicCount + ",mKnowledgePoint="
						+ info.mKnowledgePoint + ",isShowSimilartyCount="
						+ showSimilarityCount);
				// similarTopicCount minus one is shown. For example, 4 shows 3; a value of 1 or
				// less shows the "no similar topics" text.
				if (showSimilarityCount) {
					holder.similarityCountText.setVisibility(View.VISIBLE);
					if (info.similarTopicCount > 1) {
						holder.similarityCountText.setText(getString(
								R.string.topic_similarity_count,
								(info.similarTopicCount - 1) + ""));
					} else {
						holder.similarityCountText.setText("无相似题目");
					}
				} else {
					holder.similarityCountText.setVisibility(View.GONE);
				}
				holder.learnMenuImage = (ImageView) convertView
						.findViewById(R.id.topic_learn_meun);
				holder.learnMenuImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								StudyPlanActivity.class);
						activity.startActivity(intent);
					}
				});
				holder.examContextText = (TextView) convertView
						.findViewById(R.id.examContext);
				// Topics created today show "今天" plus the time; other days show the full date and
				// time.
				String timeStr = dateTimeFormat.format(new Date(
						info.mCreateTime));
				String createTime = dayFormat.format(new Date(info.mCreateTime));
				String nowTime = dayFormat.format(new Date(System
						.currentTimeMillis()));
				if (nowTime.equals(createTime)) {
					// 判断是否是今天，如果是则显示中文
					timeStr = "今天 "
							+ timeFormat.format(new Date(info.mCreateTime));
				}

				int rank = topicCount - position;
				String rankStr = rank + "";
				String knowledgePointStr;
				if (info.mKnowledgePoint == null) {
					knowledgePointStr = "";
				} else {
					knowledgePointStr = info.mKnowledgePoint;
				}
				String order;
				if (rank < 10) {
					int nextRank = rank + 1;
					order = 0 + rankStr;
				}
				String topicTag = info.topicTag;
				String tag;
				if (!TextUtils.isEmpty(topicTag)) {
					tag = "/" + topicTag;
				} else {
					tag = "";
				}

				holder.knowledgePointTextNew = (TextView) convertView
						.findViewById(R.id.topic_knowledge_point_tv_new);
				holder.dateTextNew = (TextView) convertView
						.findViewById(R.id.topic_date_tv_new);
				// Rows without a knowledge point show the fixed "未指定知识点" text. The context line is
				// time, subject name and, when present, "/" plus the topic tag.
				if ("".equals(knowledgePointStr)) {
					holder.knowledgePointText.setVisibility(View.VISIBLE);
					knowledgePointStr += "";
					knowledgePointStr += "未指定知识点";
					holder.knowledgePointText.setText(knowledgePointStr);
					holder.examContextText.setText(timeStr + "/"
							+ getSubjectName(info.mSubjectType) + tag);
				} else {
					holder.knowledgePointText.setVisibility(View.VISIBLE);
					holder.knowledgePointText.setText(knowledgePointStr + "");
					holder.examContextText.setText(timeStr + "/"
							+ getSubjectName(info.mSubjectType) + tag);
				}

				holder.knowledgeText = (TextView) convertView
						.findViewById(R.id.examknowledge);
				holder.knowledgeText.setText(info.mKnowledgePoint);

				holder.noteText = (TextView) convertView
						.findViewById(R.id.examnote);
				holder.noteText.setText(info.mSummarize);

				// Starts a background download each time a row binds a voice note that is not yet
				// cached.
				if (!TextUtils.isEmpty(info.mVoiceMsgUrl)) {
					if (!FileUtils
							.exists(Event.PATH_TOPIC_INFO_CACHE_DIR
									+ info.mVoiceMsgUrl)) {
						downloadVoiceFile(AppConfig.VOICE_SERVER_URL,
								info.mVoiceMsgUrl);
					}
				}
				holder.shareImage = (ImageView) convertView
						.findViewById(R.id.shareImage);
				holder.shareImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareTopicDialogFactory dialog = new ShareTopicDialogFactory(
								activity, info);
						dialog.createDialog().show();
					}
				});

				// topicItemClick reads the CreateTopicInfo from the row tag, and tag_second holds
				// the holder.
				holder.printCheck.setTag(info);
				convertView.setTag(info);
				convertView.setTag(R.id.tag_second, holder);
			}
			return convertView;
		}

		/**
		 * Adds the position when absent and removes it when present. Integer.valueOf makes remove
		 * drop the value rather than the element at that index.
		 */
		public void toggleItem(int position) {
			if (!itemIndexList.contains(position)) {
				itemIndexList.add(position);
			} else {
				itemIndexList.remove(Integer.valueOf(position));
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Joins the ids of the selected pageTopics in tap order and drops the trailing comma.
		 * Positions [2, 0] give "id2,id0", and no selection gives "".
		 */
		public String getSelectedIds() {
			StringBuilder builder = new StringBuilder();
			for (int position : itemIndexList) {
				Logger.debug("--------items.get(position).id = "
						+ pageTopics.get(position).id);
				builder.append(pageTopics.get(position).id).append(",");
			}
			String ids = builder.toString();
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			Logger.debug("--------ids = " + ids);
			return ids;
		}

		/**
		 * Empties the selection. The list is redrawn only when deSelect is true; setPrintMode
		 * redraws on its own.
		 */
		public void clearSelection(boolean deSelect) {
			if (!itemIndexList.isEmpty()) {
				itemIndexList.clear();
				if (deSelect) {
					this.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Per-row view references filled in getView and captured by that row's click listeners.
	 */
	public class TopicViewHolder {
		public ImageView topicImage, topicImage2, topicImage3, answerImage,
				answerImage2, answerImage3, shareImage, learnMenuImage;
		public TextView knowledgePointText, createTimeText,
				similarityCountText, examContextText,
				knowledgePointTextNew, dateTextNew, knowledgeText, noteText,
				questionText, synTopicText, tipText;
		private TextView answerContentText;

		public LinearLayout answerContentLayout, itemLayout;
		public RelativeLayout answerAndLearnLayout;
		public CheckBox openAnswerBox;
		public TextView printCheck;
		public RadioGroup learnRadioGroup;
		public RadioButton learnedRadio, notLearnedRadio;
	}

	/**
	 * Makes the two learned boxes behave as a single choice. Checking one unchecks the previous
	 * box, and selectedLearnBox always ends on the box just changed, even when it was unchecked;
	 * filterTopics therefore checks isChecked.
	 */
	private CompoundButton.OnCheckedChangeListener learnCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (null!= selectedLearnBox && selectedLearnBox.isChecked()) {//判断之前是否有被选中
				selectedLearnBox.setChecked(false);//将之前选中的置为false
			}
			if (buttonView == selectedLearnBox) {
				if (isChecked) {
					buttonView.setChecked(true);
				} else {
					buttonView.setChecked(false);
				}
			}
			selectedLearnBox = (CheckBox) buttonView;
		}
	};

	/**
	 * Same single-choice behaviour for the source tags. updateTagGroups leaves selectedSourceBox
	 * on the last box it inflated, which counts only once it is checked.
	 */
	CompoundButton.OnCheckedChangeListener sourceCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (null!= selectedSourceBox && selectedSourceBox.isChecked()) {//判断之前是否有被选中
				selectedSourceBox.setChecked(false);//将之前选中的置为false
			}
			if(buttonView == selectedSourceBox) {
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
	 * Same single-choice behaviour for the topic-type tags.
	 */
	CompoundButton.OnCheckedChangeListener typeCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (null!= selectedTypeBox && selectedTypeBox.isChecked()) {//判断之前是否有被选中
				selectedTypeBox.setChecked(false);//将之前选中的置为false
			}
			if(buttonView == selectedTypeBox) {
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
	 * Drawer adapter. It reads the knowledgeNodes field directly, so rebuilding that list and
	 * notifying is enough to refresh the drawer.
	 */
	private class KnowledgeAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		/**
		 * The list argument is not kept.
		 */
		public KnowledgeAdapter(Context ctx, List<TreeNode> items) {
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return knowledgeNodes != null ? knowledgeNodes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return knowledgeNodes != null ? knowledgeNodes.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TreeNode item = knowledgeNodes.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select, parent,
						false);
			}
			// The holder is reused from the tag_first tag when the row already has one.
			ItemHolder holder = convertView.getTag(R.id.tag_first) == null ? new ItemHolder()
					: (ItemHolder) convertView.getTag(R.id.tag_first);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_name);
			// The null row shows unknownPointCount, which counts topics without a knowledge point.
			if (item != null) {
				holder.nameText.setText(item.getText() + "(共"
						+ item.getTopicCount() + "题)");
			} else {
				holder.nameText.setText("无知识点(共" + unknownPointCount + "题)");
			}

			// Before the tree is built knowledgeChecked is null, and rows keep whatever background
			// they had.
			if (knowledgeChecked != null) {
				if (knowledgeChecked[position]) {
					convertView
							.setBackgroundResource(R.drawable.knowledge_sec_category_item);
					holder.nameText.setTextColor(Color.WHITE);
				} else {
					if (Build.VERSION.SDK_INT >= 16) {
						convertView.setBackgroundDrawable(new ColorDrawable(Color
								.WHITE));
					} else {
						convertView.setBackgroundDrawable(new ColorDrawable(
								Color.WHITE));
					}
					holder.nameText.setTextColor(Color.BLACK);
				}
			}

			convertView.setTag(R.id.tag_first, holder);
			convertView.setTag(R.id.tag_second, item);
			return convertView;
		}
	}

	private class ItemHolder {
		TextView nameText;
	}

	/**
	 * Registered in onAttach against TagTable.notifyUri and removed in onDestroy; its callbacks
	 * run on the fragment's handler.
	 */
	private class TopicContentObserver extends ContentObserver {
		public TopicContentObserver(Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
		}
	}

	/**
	 * Sizes topic and answer images to the screen width minus 56 dp, then scales the height from
	 * the loaded bitmap's aspect ratio.
	 */
	private static class ImageLoadListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView tv = (ImageView) view;
				if (tv != null) {

					// Example: a screen width of 1080 at density 3 gives 1080 - 168 = 912. A
					// 600x400 image then gets height 912 / 600 * 400 = 608.
					ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
					int width = ClientApplication.getScreenWidth();
					layoutParams.width = width - (int) (56 * CommonUtils.density);
					int height = loadedImage.getHeight();
					layoutParams.height = (int) (layoutParams.width * 1.0f
							/ loadedImage.getWidth() * height);

					tv.setLayoutParams(layoutParams);
				}
			}

		}

		@Override
		public void onLoadingStarted(String url, View view) {
			ImageView tv = (ImageView) view;
			if (tv != null) {

				// While an image is loading, its view is given a fixed height of 251 dp (753 px at
				// density 3) and the loading drawable.
				ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
				int width = ClientApplication.getScreenWidth();
				layoutParams.width = width
						- (int) (56 * CommonUtils.density);
				layoutParams.height = (int) (251 * CommonUtils.density);

				tv.setLayoutParams(layoutParams);

				tv.setImageResource(R.drawable.topic_loading);
			}
		}
	}

	/**
	 * Maps known subject types to their display names; any other value gives "".
	 */
	private String getSubjectName(String subjectType) {
		return "chinese".equals(subjectType) ? "语文" : 
				"math".equals(subjectType) ? "数学" : 
				"physics".equals(subjectType) ? "物理" : 
				"english".equals(subjectType) ? "英语" :
				"chemistry".equals(subjectType) ? "化学" : 
				"geography".equals(subjectType) ? "地理" : 
				"biology".equals(subjectType) ? "生物" : 
				"history".equals(subjectType) ? "历史" : 
				"politics".equals(subjectType) ? "政治" : "";
	}

	/**
	 * 获取语音数据
	 * 
	 * @param url
	 * @param fileName
	 */
	public void downloadVoiceFile(String url, final String fileName) {
		// Rejects file names that would resolve outside the cache folder before any network work
		// starts.
		if (!isInsideDir(Event.PATH_TOPIC_INFO_CACHE_DIR, fileName)) {
			return;
		}
		// The name is appended to the query string without encoding.
		final String getUrl = url + "?dataType=getVoiceFile&fileName="
				+ fileName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(getUrl);
				try {
					HttpResponse execute = client.execute(get);
					// Only a 200 status writes a file. Any existing file with that name is deleted
					// first, and a partly written file is deleted if copying stops early.
					if (execute.getStatusLine().getStatusCode() == 200) {
						InputStream inputStream = execute.getEntity()
								.getContent();
						if (inputStream != null) {
							byte[] buffer = new byte[1024];
							int ch = 0;
							// 创建文件目录
							File file = new File(
									Event.PATH_TOPIC_INFO_CACHE_DIR);
							if (!file.exists()) {
								file.mkdirs();
							}

							// 存储语音文件
							File topicVoiceFile = new File(
									Event.PATH_TOPIC_INFO_CACHE_DIR
											+ fileName);
							if (topicVoiceFile.exists()) {
								topicVoiceFile.delete();
							}
							OutputStream outputStream = null;
							boolean done = false;
							try {
								outputStream = new FileOutputStream(
										Event.PATH_TOPIC_INFO_CACHE_DIR
												+ fileName);
								while ((ch = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, ch);
								}
								done = true;
							} finally {
								try {
									if (outputStream != null) {
										outputStream.close();
									}
								} finally {
									inputStream.close();
									if (!done) {
										topicVoiceFile.delete();
									}
								}
							}
						}
					}
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				} finally {
					// The connection manager is shut down on success and on every caught error;
					// the errors are only printed.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Resolves both paths canonically and requires the target to sit under the directory. Example:
	 * dir "/c/" with name "../x" resolves to "/x", which does not start with "/c/", so the result
	 * is false. An I/O error also gives false.
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir + name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reply handler for requests sent with this fragment as the callback. Apart from task 152,
	 * every id is forwarded to the handler, sometimes with topicList or stored data updated first.
	 */
	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		switch (taskId) {
		case 265:
			handler.sendEmptyMessage(MSG_RESET_TAGS);
			break;
		case 264:
			handler.sendEmptyMessage(MSG_RELOAD_TAGS);
			break;
		case 274:
			handler.sendEmptyMessage(MSG_RESET_TAGS);
			break;
		// The knowledge request finished, so points are loaded again from dataManager with a null
		// grade.
		case 152:
			if (subject != null) {
				dataManager.loadKnowledgePoints(activity, subject,
						null, knowledgeCallback);
			}
			break;
		case 151:
			handler.sendEmptyMessage(151);
			break;
		case 114:
			handler.sendEmptyMessage(114);
			break;
		// Writes the uploaded topic's data locally through updateAnswerByUrl before posting 160,
		// which the handler ignores.
		case 160:
			if (request instanceof TopicUploadRequest) {
				TopicUploadRequest uploadRequest = (TopicUploadRequest) request;
				CreateTopicInfo topicInfo = uploadRequest.getTopicInfo();
				dataManager.updateAnswerByUrl(activity,
						topicInfo, false);
			}
			handler.sendEmptyMessage(160);
			break;
			
		case 185:
			handler.sendEmptyMessage(185);
			break;
			
		// Server topic list: it replaces topicList and its count, then displays through
		// MSG_LIST_UPDATE.
		case 113:
			TopicListRequest searchRequest = (TopicListRequest) request;
			topicList = searchRequest.getTopics();
			topicCount = topicList.size();
			handler.sendEmptyMessage(MSG_LIST_UPDATE);
			break;
		// Similarity query result, consumed by handler case 294.
		case 294:
			TopicQueryRequest queryRequest = (TopicQueryRequest) request;
			topicList = queryRequest.getTopics();
			handler.sendEmptyMessage(294);
			break;
		case 295:
			handler.sendEmptyMessage(295);
			break;
		case 296:
			handler.sendEmptyMessage(296);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("--sub--onActivityResult----data=" + data);
		// Reloads only after a successful return from the detail screen started with request code
		// 0. Automatic-sort mode queries the server again, when online; any other mode reloads
		// locally.
		if (resultCode == Activity.RESULT_OK && subject != null && requestCode == 0) {
			if (topicList != null) {
				topicList.clear();
			}
			if (pageTopics != null) {
				pageTopics.clear();
				pageIndex = INITIAL_PAGE;
			}
			topicAdapter.notifyDataSetChanged();
			if (SHOW_MODE.SHOW_AUTOMATIC_SORT == showMode) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					TopicQueryRequest brotherRequest = new TopicQueryRequest(
							userInfo.pupilId + "", subjectType);
					executeRequest(brotherRequest, this);
				}
			} else {
				dataManager.loadTopics(activity, subject.subjectType,
						topicListCallback);
			}
		}
	}

	/**
	 * Rebuilds all four filter groups from the tag lists. Source and type groups use single-choice
	 * listeners; analysis and custom groups allow several choices and hide the delete button.
	 */
	private void updateTagGroups() {
		sourceTagGroup.removeAllViews();
		for (int i = 0; i < sourceTags.size(); i++) {
			CheckBox box = (CheckBox) activity.getLayoutInflater().inflate(
					R.layout.tag_topic_source, null);
			box.setOnCheckedChangeListener(sourceCheckListener);
			box.setText(sourceTags.get(i).topicTag);
			// selectedSourceBox ends on the last inflated box. It stays unchecked, so filterTopics
			// ignores it until the user checks one.
			selectedSourceBox = box;
			sourceTagGroup.addView(selectedSourceBox);
		}

		typeTagGroup.removeAllViews();
		for (int i = 0; i < typeTags.size(); i++) {
			CheckBox box = (CheckBox) activity.getLayoutInflater().inflate(
					R.layout.tag_topic_source, null);
			box.setOnCheckedChangeListener(typeCheckListener);
			box.setText(typeTags.get(i).topicTag);
			box.setTag(typeTags.get(i));
			typeTagGroup.addView(box);
		}

		analyseTagGroup.removeAllViews();
		for (int i = 0; i < analyseTags.size(); i++) {
			// These rows wrap the CheckBox, and confirm and filterTopics reach it through
			// R.id.tag_content.
			View view = activity.getLayoutInflater()
					.inflate(R.layout.tag_edit_view_checkbox, null);
			view.findViewById(R.id.tag_del).setVisibility(View.GONE);
			CheckBox box = (CheckBox) view.findViewById(R.id.tag_content);
			box.setText(analyseTags.get(i).topicTag);
			box.setTag(analyseTags.get(i));
			analyseTagGroup.addView(view);
		}

		customTagGroup.removeAllViews();
		for (int i = 0; i < customTags.size(); i++) {
			View view = activity.getLayoutInflater()
					.inflate(R.layout.tag_edit_view_checkbox, null);
			view.findViewById(R.id.tag_del).setVisibility(View.GONE);
			CheckBox box = (CheckBox) view.findViewById(R.id.tag_content);
			box.setText(customTags.get(i).topicTag);
			box.setTag(customTags.get(i));
			customTagGroup.addView(view);
		}
		Logger.debug("--updateTopicTagRg---mCustomTagListTagInfo mCustomTagListTagInfo.size="
				+ customTags.size() + ",subjectName=" + subject.subjectName);
		// The custom tag section is shown only when at least one custom tag exists.
		if (customTags.size() > 0) {
			topicTagLayout.setVisibility(View.VISIBLE);
		} else {
			topicTagLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadMore() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setLoading(true);
				loadNextPage();
				swipeRefreshLayout.setLoading(false);
				topicAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Opens the tapped topic, or handles the tap differently when the drawer is open or print mode
	 * is on.
	 */
	private AdapterView.OnItemClickListener topicItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (slideView.isOpen()) {
				slideView.close();
			} else {
				// In print mode a tap only toggles the row's selection.
				if (printMode) {
					topicAdapter.toggleItem(position);
				} else {
					CreateTopicInfo createTopicInfo = (CreateTopicInfo) view.getTag();
					if (createTopicInfo != null) {
						// Topics with similar-topic data need the network; offline, only a toast
						// is shown.
						if (createTopicInfo.similarTopicCount > 0
								&& !NetworkUtils.isNetworkAvailable(activity)) {
							showToast(getActivity().getString(R.string.no_network));
						} else {
							Intent intent = new Intent(activity,
									TopicViewActivityNew.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("topicInfo", createTopicInfo);

							// 将所有的试题传过去
							bundle.putSerializable("topics",
									(Serializable) topicList);
							// Picks the SubjectInfo whose type matches the topic; if several
							// match, the last one wins, and if none matches, null is passed.
							SubjectInfo myInfo = null;
							List<SubjectInfo> subjectInfos = AppPreferences
									.getInstance().getSubjectInfos();
							for (int i = 0; i < subjectInfos.size(); i++) {
								if (subjectInfos.get(i).subjectType
										.equals(createTopicInfo.mSubjectType)) {
									myInfo = subjectInfos.get(i);
								}
							}
							bundle.putSerializable("subjectInfo", myInfo);

							bundle.putBoolean("is_hide_smart_sort", false);
							intent.putExtras(bundle);
							Logger.debug("SubjectChineseFragment--onItemClick--mShowMode="
									+ showMode);
							// Request code 0 is what onActivityResult checks before reloading.
							startActivityForResult(intent, 0);
						}
					}

				}
			}
		}
	};

	/**
	 * Shared listener passed to every displayImage call in TopicPreviewAdapter.
	 */
	private ImageLoadingListener imageLoadListener = new ImageLoadListener() ;
}
