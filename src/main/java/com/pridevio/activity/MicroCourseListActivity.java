/*
 * Shows a paged list of micro courses for the signed-in pupil and keeps the rows in the shared
 * courseList, which the inner CourseListAdapter renders. initViews must run before initData, which
 * sends the first MicroInfoRequest. Pull-to-refresh resets the page to 1, and load-more asks for
 * the current page. onTaskResult merges each response into courseList on the main thread, then
 * posts message 205 (success) or 206 (failure) to the Handler, which stops the spinners and either
 * redraws the list or shows a toast. Tapping a row opens the player with the whole list, and an OK
 * result from the player refreshes the list.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AppConfig;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.request.MicroInfoRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MicroCourseListActivity extends BaseActivity implements
      AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadMoreListener,
      SwipeRefreshLayout.OnRefreshListener {
   private TextView titleView;
   private TextView backButton;
   /** the adapter for item views */
   private CourseListAdapter adapter;
   private ListView listView;
   private View emptyView;
   private SwipeRefreshLayout refreshLayout;
   /** the list data for micro course info */
   private List<MicroCourseInfo> courseList;
   private UserInfo userInfo;
   private DisplayImageOptions displayOptions;
   private static final int REQUEST_PLAY_MEDIA = 1001;
   /**
    * Next page to request: starts at 1, is reset to 1 by onRefresh and advances only when a
    * response holds at least one course, so load-more after an empty page asks for the same page
    * again.
    */
   private int page = 1;
   /**
    * Number of courses in the latest response, or 0 when the response held none or was not a
    * MicroInfoRequest.
    */
   private int loadedCount = 0;
   /**
    * Registered in initViews for the "del_micro_course_success" action and unregistered in
    * onDestroy; it only logs what it receives.
    */
   private BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Logger.log("MicList--BroadcastReceiver----intent=" + intent
               + ",context=" + context);
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.micro_course_activity);
      initViews();
      // initData reads userInfo.pupilId, which initViews assigns, so these two calls must stay in
      // this order.
      initData();
   }

   /**
    * Both buttons get this activity as their click listener in initViews.
    */
   @Override
   public void onClick(View view) {
      switch (view.getId()) {
      case R.id.btn_back:
         finish();
         break;
      case R.id.btn_search_content:
         Intent search = new Intent(this, SearchKnowledgeActivity.class);
         startActivity(search);
         break;
      default:
         break;
      }
   }

   @Override
   public void onTaskResult(final int requestType, final BaseRequest response) {
      if (Looper.myLooper() != Looper.getMainLooper()) { // the list's rows change on the main thread, where the list reads them
         // Runs the same call again on the main thread through handler, which this activity builds
         // while it is constructed, and skips the rest of this invocation.
         handler.post(new Runnable() { public void run() { onTaskResult(requestType, response); } });
         return;
      }
      switch (requestType) {
      // Course-list result: on page 1 the old rows are cleared first, so a refresh replaces the
      // list and later pages append. Example: with page 1 and 10 courses, the list becomes those
      // 10 and page becomes 2; a later load-more that returns 0 courses leaves both the list and
      // page unchanged.
      case 205:
         if (page == 1) {
            if (courseList != null && courseList.size() > 0)
               courseList.clear();
         }
         loadedCount = 0;
         if (response instanceof MicroInfoRequest) {
            List<MicroCourseInfo> courses = ((MicroInfoRequest) response)
                  .getCourses();
            if (courses != null) {
               loadedCount = courses.size();
            }
            if (courses != null && courses.size() > 0) {
               // addAll has no null check, so courseList must already exist; initViews creates it
               // before any request is sent.
               courseList.addAll(courses);
            }
         }
         if (loadedCount > 0) {
            page++;
         }
         // The adapter is told about the change only here, through the handler, after courseList
         // has been fully updated.
         handler.sendEmptyMessage(205);
         break;
      case 206:
         // Failure path: courseList and page stay as they were; the handler only stops the
         // spinners and shows a toast.
         handler.sendEmptyMessage(206);
         break;
      default:
         break;
      }
   }

   @Override
   @SuppressLint({ "ResourceAsColor", "InlinedApi" })
   public void initViews() {
      // Shared by every thumbnail load in bindThumbnails: images are kept in the memory cache but
      // not on disk, and a failed load shows the topic_load_fail drawable.
      displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false)
            .showImageOnFail(R.drawable.topic_load_fail).considerExifParams(true)
            .build();

      userInfo = ClientApplication.getInstance().getSessionManager()
            .getUserInfo((Context) this);
      titleView = (TextView) findViewById(R.id.txt_title);
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(R.string.micro_course);
      backButton = (TextView) findViewById(R.id.btn_back);
      backButton.setVisibility(View.VISIBLE);
      backButton.setOnClickListener(this);
      emptyView = findViewById(R.id.empty_view_layout);
      listView = (ListView) findViewById(R.id.micro_course_list);
      // The empty view is attached 300 ms later, so for that short time an empty list shows
      // nothing in its place.
      listView.postDelayed(new Runnable() {

         @Override
         public void run() {
            listView.setEmptyView(emptyView);
         }
      }, 300);

      refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
      refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light);
      // BOTH enables pull-down refresh (onRefresh) and pull-up load-more (onLoadMore) on the same
      // layout.
      refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
      refreshLayout.setOnLoadMoreListener((SwipeRefreshLayout.OnLoadMoreListener) this);
      refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
      refreshLayout.setAutoLoad(false);
      listView.setFocusable(false);
      listView.setOnItemClickListener(this);
      courseList = new ArrayList<>();
      findViewById(R.id.btn_search_content).setOnClickListener(this);
      // The adapter reads courseList directly instead of keeping its own copy, so every change
      // made in onTaskResult shows up after notifyDataSetChanged.
      adapter = new CourseListAdapter(this);
      listView.setAdapter(adapter);
      // add brocast to get del action
      registerReceiver(receiver, new IntentFilter("del_micro_course_success"));
   }

   @Override
   public void initData() {
      // This is the same request that onLoadMore and onRefresh build; only the page value differs.
      // The activity itself is passed to sendRequest as the callback.
      MicroInfoRequest request = new MicroInfoRequest(
            userInfo.pupilId, 1,
            -1);
      request.setPage(page);
      sendRequest(request, this);
   }

   /**
    * Average score = total / votes, and 0 when there are no votes. totalScore is parsed with
    * Float.valueOf, so a non-numeric string throws. Example: "9" over 2 votes gives 4.5.
    */
   private float calculateAverageScore(String totalScore, int times) {
      if (times == 0) {
         return 0;
      } else {
         return Float.valueOf(totalScore) * (float) 1.0 / times;
      }
   }

   /**
    * Joins the subject name with each comma-separated knowledge point. Example: "Math" with
    * "fractions,decimals" gives "Math / fractions / decimals". An empty knowledgePoint leaves just
    * the subject name.
    */
   public CharSequence buildSubjectText(MicroCourseInfo micInfo) {
      StringBuilder subjectBuilder = new StringBuilder();
      subjectBuilder.append(micInfo.subjectName);
      if (!TextUtils.isEmpty(micInfo.knowledgePoint)) {
         String[] knowledges = micInfo.knowledgePoint.split(",");
         for (String knowledge : knowledges) {
            subjectBuilder.append(" / ").append(knowledge);
         }
      }
      return subjectBuilder.toString();
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position,
         long id) {
      // The course is taken from the row's plain tag, which getView sets, rather than looked up by
      // position.
      MicroCourseInfo micInfo = (MicroCourseInfo) view.getTag();
      Intent intent = new Intent(this,
            MediaPlayActivityForMicroCourse.class);
      intent.putExtra("course_id", micInfo.courseId);
      intent.putExtra("headUrlId", micInfo.headUrlId);
      intent.putExtra("micNumber", courseList.size());
      // The whole list goes to the player as a Serializable (an ArrayList), together with its size
      // and the tapped position, so playback can start at the chosen row.
      intent.putExtra("micro_infos", (Serializable) courseList);
      intent.putExtra("curPosition", position);
      startActivityForResult(intent, REQUEST_PLAY_MEDIA);
   }

   /**
    * the listener of the refresh layout&load more
    */
   @Override
   public void onLoadMore() {
      // Requests the current page, which onTaskResult has already advanced past the last page that
      // returned courses.
      refreshLayout.setLoading(true);
      MicroInfoRequest request = new MicroInfoRequest(
            userInfo.pupilId, 1,
            -1);
      request.setPage(page);
      sendRequest(request, this);
   }

   @Override
   public void onRefresh() {
      // With page back at 1, onTaskResult clears courseList before adding the fresh first page.
      page = 1;
      loadedCount = 0;
      MicroInfoRequest request = new MicroInfoRequest(
            userInfo.pupilId, 1,
            -1);
      request.setPage(page);
      sendRequest(request, this);
   }

   /**
    * Holds one row's child views; getView builds a new one on every call and stores it under the
    * tag_first tag.
    */
   class ViewHolder {
      TextView teacherName;
      TextView subjectText;
      TextView titleText;
      TextView description;
      TextView createTime;
      TextView noScoreText;
      RatingBar ratingBar;
      LinearLayout ratingLayout;
      ImageView image1;
      ImageView image2;
      ImageView image3;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // -1 is Activity.RESULT_OK; only an OK result from the player reloads the list from page 1.
      if (resultCode == -1) {
         switch (requestCode) {
         case REQUEST_PLAY_MEDIA:
            onRefresh();
            break;
         default:
            break;
         }
      }
   }

   /**
    * the list data adapter
    */
   private class CourseListAdapter extends BaseAdapter {
      private final LayoutInflater inflater;
      /**
       * Formats createTime, taken as epoch milliseconds, as month.day hour:minute, for example
       * "03.07 14:05".
       */
      private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM.dd HH:mm", Locale.CHINA);

      public CourseListAdapter(Context context) {
         this.inflater = LayoutInflater.from(context);
      }

      @Override
      public Object getItem(int arg0) {
         // Returns null instead of throwing when the index is past the end of the list.
         if (courseList != null && courseList.size() > arg0) {
            return courseList.get(arg0);
         } else {
            return null;
         }
      }

      @Override
      public long getItemId(int arg0) {
         return arg0;
      }

      @Override
      public int getCount() {
         // Returns 0 when the list is null or empty, so the ListView then shows its empty view.
         return (courseList != null && courseList.size() > 0) ? courseList
               .size() : 0;
      }

      @Override
      public View getView(int arg0, View arg1, ViewGroup arg2) {
         // A recycled row is reused, but every text, visibility and tag is set again below, so
         // nothing from the row's earlier course stays on screen.
         MicroCourseInfo info = courseList.get(arg0);
         if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.item_micro_course_list,
                  null);
         }
         ViewHolder holder = new ViewHolder();
         holder.titleText = (TextView) arg1
               .findViewById(R.id.video_title);
         holder.titleText.setText(info.title);

         holder.teacherName = (TextView) arg1
               .findViewById(R.id.teacher_name);
         holder.teacherName.setText(info.sendUserName);
         holder.createTime = (TextView) arg1
               .findViewById(R.id.create_time);
         holder.createTime.setText(dateFormat.format(new Date(
               info.createTime)));
         holder.noScoreText = (TextView) arg1
               .findViewById(R.id.tv_show_no_score);
         holder.ratingLayout = (LinearLayout) arg1
               .findViewById(R.id.ll_ratingbar_layout);
         holder.subjectText = (TextView) arg1
               .findViewById(R.id.subject_name_and_knowledge);
         holder.subjectText.setText(buildSubjectText(info));
         holder.ratingBar = (RatingBar) arg1
               .findViewById(R.id.item_score_bar);
         holder.image1 = (ImageView) arg1
               .findViewById(R.id.iv_video_image);
         holder.image2 = (ImageView) arg1
               .findViewById(R.id.iv_video_image1);
         holder.image3 = (ImageView) arg1
               .findViewById(R.id.iv_video_image2);
         holder.description = (TextView) arg1
               .findViewById(R.id.item_tv_describe);
         bindThumbnails(info, holder);
         // An average of 0 or less hides the rating bar and shows the no-score label. Example: 0
         // votes gives 0 and the label; a total of "8" over 2 votes gives a rating of 4.0.
         if (calculateAverageScore(info.totalScore, info.numberOfVotes) <= 0) {
            holder.ratingLayout.setVisibility(View.GONE);
            holder.noScoreText.setVisibility(View.VISIBLE);
         } else {
            holder.ratingLayout.setVisibility(View.VISIBLE);
            holder.noScoreText.setVisibility(View.GONE);
            holder.ratingBar
                  .setRating(calculateAverageScore(info.totalScore,
                        info.numberOfVotes));
         }
         // The row carries two tags: the holder under tag_first, and the course itself as the
         // plain tag that onItemClick reads.
         arg1.setTag(R.id.tag_first, holder);
         arg1.setTag(info);
         return arg1;
      }

      /**
       * questionIds is a comma-separated list of file ids, and each id is loaded from
       * FILE_URL?file_id=<id>. One to three ids fill image1 to image3 in order and hide the rest.
       * Example: "a,b" shows two images and hides image3. Whenever ids are present, the text
       * description is hidden.
       */
      private void bindThumbnails(MicroCourseInfo info, ViewHolder holder) {
         if (!TextUtils.isEmpty(info.questionIds)) {
            String[] files = info.questionIds.split(",");
            if (files.length == 1) {
               String image1Url = AppConfig.FILE_URL + "?file_id="
                     + files[0];
               ImageLoader.getInstance().displayImage(image1Url,
                     holder.image1, displayOptions,
                     imageLoadListener);
               holder.image1.setVisibility(View.VISIBLE);
               holder.image2.setVisibility(View.GONE);
               holder.image3.setVisibility(View.GONE);
            } else if (files.length == 2) {
               String image1Url = AppConfig.FILE_URL + "?file_id="
                     + files[0];
               ImageLoader.getInstance().displayImage(image1Url,
                     holder.image1, displayOptions,
                     imageLoadListener);
               holder.image1.setVisibility(View.VISIBLE);
               String image2Url = AppConfig.FILE_URL + "?file_id="
                     + files[1];
               ImageLoader.getInstance().displayImage(image2Url,
                     holder.image2, displayOptions,
                     imageLoadListener);
               holder.image2.setVisibility(View.VISIBLE);
               holder.image3.setVisibility(View.GONE);
            } else if (files.length == 3) {
               String image1Url = AppConfig.FILE_URL + "?file_id="
                     + files[0];
               ImageLoader.getInstance().displayImage(image1Url,
                     holder.image1, displayOptions,
                     imageLoadListener);
               holder.image1.setVisibility(View.VISIBLE);
               String image2Url = AppConfig.FILE_URL + "?file_id="
                     + files[1];
               ImageLoader.getInstance().displayImage(image2Url,
                     holder.image2, displayOptions,
                     imageLoadListener);
               holder.image2.setVisibility(View.VISIBLE);
               String image3Url = AppConfig.FILE_URL + "?file_id="
                     + files[2];
               ImageLoader.getInstance().displayImage(image3Url,
                     holder.image3, displayOptions,
                     imageLoadListener);
               holder.image3.setVisibility(View.VISIBLE);
            }
            holder.description.setVisibility(View.GONE);
         } else {
            // With no ids, the row shows the description text and hides all three images.
            holder.description.setText(info.description);
            holder.description.setVisibility(View.VISIBLE);
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
         }
      }
   }

   /**
    * After an image loads, it widens the ImageView to the screen width minus 31 dp and scales the
    * height by the bitmap's aspect ratio. Example: a 1080 px screen at density 3 gives 1080 − 93 =
    * 987; a 400×300 bitmap then gets a height of 987 / 400 × 300 = 740.
    */
   private static class ImageSizeAdjuster extends
         SimpleImageLoadingListener {
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
         // A missing bitmap leaves the view's layout untouched.
         if (loadedImage == null)
            return;
         ImageView imageView = (ImageView) view;
         if (imageView != null) {
            android.view.ViewGroup.LayoutParams params = imageView
                  .getLayoutParams();
            params.width = ClientApplication.getScreenWidth()
                  - (int) (31 * CommonUtils.density);
            params.height = (int) ((float) params.width / loadedImage
                  .getWidth()* loadedImage.getHeight());
            imageView.setLayoutParams(params);
         }
      }
   }

   /**
    * One listener instance is shared by all thumbnail loads.
    */
   private ImageLoadingListener imageLoadListener = new ImageSizeAdjuster();
   /**
    * Built during construction, so its messages run on the main thread. Both messages stop
    * whichever of the refresh or load indicators is active; 205 then redraws the list, and 206
    * tells the user that fetching failed and to check the network.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case 205:
            if (refreshLayout.isRefreshing()) {
               refreshLayout.setRefreshing(false);
            }
            if (refreshLayout.isLoading()) {
               refreshLayout.setLoading(false);
            }
            adapter.notifyDataSetChanged();
            break;
         case 206:
            if (refreshLayout.isRefreshing()) {
               refreshLayout.setRefreshing(false);
            }
            if (refreshLayout.isLoading()) {
               refreshLayout.setLoading(false);
            }
            Toast.makeText(MicroCourseListActivity.this, "获取微课信息失败，请检查您的网络",
                  Toast.LENGTH_SHORT).show();
            break;
         default:
            break;
         }
      }
   };

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (receiver != null){
         // Pairs with the registerReceiver call in initViews.
         unregisterReceiver(receiver);
      }
   }
}
