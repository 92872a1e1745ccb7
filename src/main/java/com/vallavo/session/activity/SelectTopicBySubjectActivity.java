/*
 * Lets the user pick a subject and then one of their saved wrong-answer topics in that subject,
 * and hands the chosen topic back to the calling screen as an activity result. One ListView is
 * reused for both steps: `currentState` decides which adapter it shows, what an item tap does and
 * what Back does. Topics come first from `TopicLoader` through `topicListCallback`, or from a
 * `TopicListRequest` when the local list is empty. Both paths post message 113 to `handler10`,
 * which hides the progress dialog and swaps the topic adapter in. The two inner adapters read the
 * activity's `subjects` and `topics` fields directly, so replacing those lists changes what the
 * list shows.
 */
package com.vallavo.session.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.ThemeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectTopicBySubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The two screen states; `currentState` starts at STATE_SUBJECT and moves to STATE_TOPIC on a
	 * subject tap, and Back moves it back again.
	 */
	private final static int STATE_SUBJECT = 1;
	private final static int STATE_TOPIC = 2;
	DisplayImageOptions imageOptions;
	private TextView backButton;
	private TextView titleView;
	private ListView listView;
	private View emptyView;
	// 科目
	private int currentState = STATE_SUBJECT;
	/**
	 * Kept from the last subject tap so the server fallback in `topicListCallback` can request
	 * topics for the same subject.
	 */
	private String subjectType;
	// 视图
	private SubjectAdapter subjectAdapter;
	private TopicAdapter topicAdapter;
	private Dialog progressDialog;
	private TopicLoader topicService;
	private UserInfo user;
	/**
	 * `subjects` is replaced in `initData`, and `topics` may be replaced in `onTaskResult`; the
	 * adapters always read the current field, not a copy.
	 */
	private List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_topic_by_subject);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		backButton = (TextView) this.findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) this.findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("学科");

		listView = (ListView) this.findViewById(R.id.lsv_subject_topic);
		listView.setOnItemClickListener(this);
		emptyView = this.findViewById(R.id.empty_view_layout);
	}

	@Override
	public void initData() {
		topicService = ClientApplication.getInstance().getTopicLoader();
		user = topicService.getUserInfo((Context) this);
		// The subject list may be null here; `SubjectAdapter.getCount` treats null as zero rows.
		subjects = AppPreferences.getInstance().getSubjectInfos();
		subjectAdapter = new SubjectAdapter(this);
		listView.setAdapter(subjectAdapter);
		topicAdapter = new TopicAdapter(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// Back from the topic list returns to the subject list inside this screen; only
				// Back from the subject list closes the activity.
				if (currentState == STATE_TOPIC) {
					titleView.setText("学科");
					currentState = STATE_SUBJECT;
					listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_split_line_cccccc)));
					// `currentState` must already be STATE_SUBJECT here, so `getDividerHeight`
					// returns the 1 px subject divider rather than the taller topic one.
					listView.setDividerHeight(getDividerHeight());
					listView.setAdapter(subjectAdapter);
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (currentState) {
			case STATE_SUBJECT:
				// The state and title switch right away, before topics arrive; the list keeps
				// showing subjects until `handler10` gets message 113.
				currentState = STATE_TOPIC;
				titleView.setText("错题");
				subjectType = subjects.get(position).subjectType;
				loadTopics(subjectType);
				break;
			case STATE_TOPIC:
				// In the topic state the position indexes `topics`, the same list `TopicAdapter`
				// is drawing.
				showConfirmDialog(topics.get(position));
				break;
		}
	}

	private void showConfirmDialog(final CreateTopicInfo topicInfo) {


		// Asks for confirmation before the topic is sent back; tapping outside does not dismiss
		// it, so the user must choose a button.
		ThemeDialog dialog = new ThemeDialog.ThemeDialogBuilder(this)
				.setMessage("提示")
				.setTitle("是否发送错题")
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("topicInfo", topicInfo);
						// The caller receives the chosen topic under the extra key "topicInfo"
						// together with RESULT_OK, and this screen closes.
						setResult(RESULT_OK, intent);
						finish();

					}
				}).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	private void loadTopics(String mSubjectType) {
		// The progress dialog stays up until `handler10` handles a message, which is where
		// `hideLoading` runs.
		showLoading();
		topicService.loadTopics(this, mSubjectType, topicListCallback);
	}


	private TopicListCallback topicListCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(final List<CreateTopicInfo> topicInfos) {

			// A non-empty local result replaces the current topics in place; the UI update is
			// posted through `handler10` rather than done here.
			if (!topicInfos.isEmpty()) {
				if (topics.size() > 0) {
					topics.clear();
				}
				topics.addAll(topicInfos);
				handler10.sendEmptyMessage(113);
			} else {
				// 本地没有错题时从服务器获取
				TopicListRequest request = new TopicListRequest(SelectTopicBySubjectActivity.this, user.pupilId, subjectType, 0);
				// An empty local list falls back to a server request for page 0 of this subject;
				// its result arrives in `onTaskResult`.
				sendRequest(request, SelectTopicBySubjectActivity.this);
			}
		}
	};


	/**
	 * The subject state uses a 1 px divider and the topic state uses 10 dp converted to pixels;
	 * for example, a density of 3.0 gives 30 px.
	 */
	private int getDividerHeight() {
		int height = 1;
		switch (currentState) {
			case STATE_TOPIC:
				height = (int) (getResources().getDisplayMetrics().density * 10);
				break;
		}
		Logger.debug("------------height = " + height);
		return height;
	}

	@Override
	public void onBackPressed() {
		// Same state reset as the back button in `onClick`; from the subject list it falls through
		// to the default Back, which closes the screen.
		if (currentState == STATE_TOPIC) {
			currentState = STATE_SUBJECT;
			titleView.setText("学科");
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_split_line_cccccc)));
			listView.setDividerHeight(getDividerHeight());
			listView.setAdapter(subjectAdapter);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Created with the no-argument Handler, so it is bound to the looper of the thread that builds
	 * the activity, and list and view changes run there.
	 */
	private Handler handler10 = new Handler() {

		public void handleMessage(Message msg) {

			// Every message hides the loading dialog first, whatever its code.
			hideLoading();

			switch (msg.what) {
				case 113:
					emptyView.setVisibility(View.GONE);
					listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_f2f2f2)));
					listView.setDividerHeight(getDividerHeight());
					listView.setAdapter(topicAdapter);
					// The topic adapter is installed even when the list is empty, and the
					// empty-view layout is then shown in its place.
					if (topics.isEmpty()) {
						Logger.debug("---------------mTopicList isEmpty");
						emptyView.setVisibility(View.VISIBLE);
						listView.setEmptyView(emptyView);
					}
					break;
				case 114:
					currentState = STATE_SUBJECT;
					titleView.setText("学科");
					break;
				default:
					break;
			}
		}
	};


	@Override
	public void onTaskResult(int requestCode, BaseRequest response) {
		switch (requestCode) {
			case 113:
				if (response instanceof TopicListRequest) {
					// Replaces the `topics` reference with the request's list; both adapters read
					// the field, so the new list is what gets shown.
					topics = ((TopicListRequest) response).getTopics();
				}
				Logger.debug("---------mTopicList.size() = " + topics.size());
				// Nothing in this branch checks whether the list is empty; that check happens in
				// `handler10`.
				handler10.sendEmptyMessage(113);
				break;
			case 114:
				// Code 114 sends the screen back to the subject state through the handler.
				handler10.sendEmptyMessage(114);
				break;

		}
	}

	private class SubjectAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SubjectAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Null-safe because the preference store may return no subject list.
			return subjects == null ? 0 : subjects.size();
		}

		@Override
		public Object getItem(int i) {
			return subjects.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			SubjectInfo mSub = (SubjectInfo) getItem(i);
			SubjectViewHolder holder;

			if (view == null) {
				holder = new SubjectViewHolder();
				view = inflater.inflate(R.layout.item_subject, viewGroup, false);
				holder.nameView = (TextView) view.findViewById(R.id.subject_item);
				view.setTag(holder);
			} else {
				holder = (SubjectViewHolder) view.getTag();
			}

			holder.nameView.setText(mSub.subjectName);

			return view;
		}

		class SubjectViewHolder {
			TextView nameView;
		}

	}


	private class TopicAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * The pattern gives month.day hour:minute, taken from `mCreateTime` read as epoch
		 * milliseconds.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());

		public TopicAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Builds the shared `imageOptions` field used by every `displayImage` call:
			// placeholder images for loading and for failure, plus a disk cache.
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.topic_load_fail)
					.showImageOnLoading(R.drawable.topic_loading)
					.cacheOnDisk(true)
					.build();
		}


		@Override
		public int getCount() {
			return topics.isEmpty() ? 0 : topics.size();
		}

		@Override
		public Object getItem(int i) {
			return topics.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			CreateTopicInfo info = (CreateTopicInfo) getItem(i);
			TopicViewHolder holder;
			// The usual view-holder reuse: a new row inflates and caches its views in the tag, and
			// a recycled row reads them back from the tag.
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = inflater.inflate(R.layout.item_topic_layout, viewGroup, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_topic_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_topic_create_time);

				holder.image1 = (ImageView) convertView.findViewById(R.id.item_topic_image);
				holder.image2 = (ImageView) convertView.findViewById(R.id.item_topic_image1);
				holder.image3 = (ImageView) convertView.findViewById(R.id.item_topic_image2);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}

			if (info != null) {
				holder.titleView.setText(info.mKnowledgePoint);
				holder.timeView.setText(dateFormat.format(new Date(info.mCreateTime)));

				// `mTopUrlKey` holds one key or comma-separated keys. Two keys fill image1 and
				// image2, three keys fill all three, and a single key fills image1 only.
				if (!TextUtils.isEmpty(info.mTopUrlKey)) {
					if (info.mTopUrlKey.contains(",")) {
						String[] urls = info.mTopUrlKey.split(",");
						if (urls.length == 2) {// 有两张图片

							// Each key is turned into an MD5 string by `BitmapCache.md5` and
							// appended to `AppConfig.IMAGE_BASE_URL` to form the download URL.
							String url = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[0]);

							ImageLoader.getInstance().displayImage(url, holder.image1, imageOptions, imageLoadListener);
							holder.image1.setVisibility(View.VISIBLE);

							String url1 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[1]);
							ImageLoader.getInstance().displayImage(url1, holder.image2, imageOptions, imageLoadListener);
							holder.image2.setVisibility(View.VISIBLE);

							// With two images, the third view is hidden so a recycled row does not
							// keep showing an old picture.
							holder.image3.setVisibility(View.GONE);
						} else if (urls.length == 3) {
							String url = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[0]);

							ImageLoader.getInstance().displayImage(url, holder.image1, imageOptions, imageLoadListener);
							holder.image1.setVisibility(View.VISIBLE);

							String url1 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[1]);
							ImageLoader.getInstance().displayImage(url1, holder.image2, imageOptions, imageLoadListener);
							holder.image2.setVisibility(View.VISIBLE);

							String url2 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[2]);
							ImageLoader.getInstance().displayImage(url2, holder.image3, imageOptions, imageLoadListener);
							holder.image3.setVisibility(View.VISIBLE);
						}

					} else {
						// The single-key case hides the second and third views for the same
						// recycling reason.
						String url = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(info.mTopUrlKey);
						Logger.debug("SubjectFrag-------url=" + url + ",info.mTopUrlKey=" + info.mTopUrlKey);
						ImageLoader.getInstance().displayImage(url, holder.image1, imageOptions, imageLoadListener);
						holder.image1.setVisibility(View.VISIBLE);
						holder.image2.setVisibility(View.GONE);
						holder.image3.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

		class TopicViewHolder {
			TextView titleView;
			TextView timeView;
			ImageView image1;
			ImageView image2;
			ImageView image3;
		}
	}

	/**
	 * One listener shared by all rows; it resizes each ImageView once its bitmap has loaded.
	 */
	private ImageLoadingListener imageLoadListener = new TopicImageLoadListener();

	private static class TopicImageLoadListener extends SimpleImageLoadingListener {

		// 按屏幕宽度和图片比例调整图片大小
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					// The width is the screen width minus 31 dp, and the height keeps the bitmap's
					// aspect ratio. For example, a 1080 px screen at density 3 gives 987 px, so a
					// 600x400 bitmap becomes 987x658.
					params.width = ClientApplication.getScreenWidth() - (int) (CommonUtils.density * 31);
					params.height = (int) (((float) params.width) / loadedImage.getWidth() * loadedImage.getHeight());
					imageView.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * 显示加载动画
	 */
	private void showLoading() {
		// A new dialog is created only when none exists, so repeated calls do not stack dialogs.
		if (progressDialog == null) {
			progressDialog = DialogHelper.createProgressDialog(this);
			progressDialog.show();
		}
	}

	/**
	 * 隐藏加载动画
	 */
	private void hideLoading() {
		// The field is cleared after dismissing, so the next `showLoading` creates a fresh dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
