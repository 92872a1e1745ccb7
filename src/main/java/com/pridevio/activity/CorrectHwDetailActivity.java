/*
 * Shows the corrected topics of one homework: a horizontal RecyclerView strip of numbered state
 * markers and a ViewPager with one page per topic. start() passes the homework and the topic list
 * as serializable extras, which initData reads before it builds the strip adapter and, on an io
 * thread, one page view per topic through ThumbnailAdapter. The pager adapter is installed on the
 * main thread once those views exist, and each page gets its topic, answer and correcting images
 * bound when the pager adds it. Swipes, strip taps, the previous and next buttons, and results
 * from CheckAnswerActivity all move the pager and keep the strip highlight and the button state in
 * step, sharing topicInfos, pageViews, isLastTopic and selectedPosition. On the last topic the
 * next button opens CheckAnswerActivity instead of advancing.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.ThumbnailAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.common.HomeworkData;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CorrectStateView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class CorrectHwDetailActivity extends BaseNewActivity implements OnClickListener {

  /**
   * Used when CheckAnswerActivity is opened from the select-topic button.
   */
  private static final int REQUEST_CODE_FIRST = 1;
  /**
   * Used when CheckAnswerActivity is opened from the next button on the last topic;
   * onActivityResult treats both codes the same way.
   */
  private static final int REQUEST_CODE_SECOND = 2;

  @BindView(R.id.toolbar_title)
  TextView tvTitle;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.view_pager)
  ViewPager viewPager;
  @BindView(R.id.btn_last_topic)
  Button btnLastTopic;
  @BindView(R.id.btn_next_topic)
  Button btnNextTopic;

  /**
   * Topic list from the intent extra; the strip, the pager and pageViews all index into it with
   * the same position.
   */
  private ArrayList<HomeworkCorrectInfo> topicInfos;

  private ThumbnailAdapter thumbnailAdapter;
  private TopicThumbnailAdapter topicListAdapter;
  private TopicPagerAdapter pagerAdapter;
  private HomeworkData homeworkData;
  private DisplayImageOptions displayOptions;

  /**
   * True while the pager shows the final topic, which turns the next button into a finishing
   * button that opens CheckAnswerActivity.
   */
  private boolean isLastTopic;
  /**
   * Passed to every displayImage call so that each loaded bitmap resizes its ImageView to the
   * bitmap's aspect ratio.
   */
  private ImageLoadingListener loadingListener = new ImageAspectListener();
  /**
   * Maps the nine image view ids of a page to a URL list (topic, answer or correcting) and an
   * index of 0 to 2 within it, always for the page the pager currently shows.
   */
  private ThumbnailAdapter.OnItemClickListener thumbnailClickListener = new ThumbnailAdapter.OnItemClickListener() {

    @Override
    public void onItemClick(View view) {
      int position = viewPager.getCurrentItem();
      switch (view.getId()) {
        case R.id.image_view:
          openTopicImage(position, 0);
          break;
        case R.id.image_view_1:
          openTopicImage(position, 1);
          break;
        case R.id.image_view_2:
          openTopicImage(position, 2);
          break;
        case R.id.iv_topic_answer:
          openAnswerImage(position, 0);
          break;
        case R.id.iv_topic_answer_1:
          openAnswerImage(position, 1);
          break;
        case R.id.iv_topic_answer_2:
          openAnswerImage(position, 2);
          break;
        case R.id.iv_answer_and_analysis:
          openCorrectingImage(position, 0);
          break;
        case R.id.iv_answer_and_analysis_1:
          openCorrectingImage(position, 1);
          break;
        case R.id.iv_answer_and_analysis_2:
          openCorrectingImage(position, 2);
          break;
      }
    }
  };
  /**
   * One prebuilt view per topic, in topicInfos order; it stays null until the background build
   * finishes, which is why showNextTopic and onActivityResult check it first.
   */
  private List<View> pageViews;

  /**
   * The extra keys here must match the ones initData reads; both values travel as Serializable
   * extras.
   */
  public static void start(Context context, HomeworkData homeworkData,
      ArrayList<HomeworkCorrectInfo> hwTopicList) {
    Intent intent = new Intent(context, CorrectHwDetailActivity.class);
    intent.putExtra("hwTopicList", hwTopicList);
    intent.putExtra("homeworkData", homeworkData);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_correct_hw_detail;
  }

  @Override
  protected void initViews() {
    tvTitle.setText("作业详情");
    toolbar.setNavigationOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Horizontal strip of topic markers below or above the pager.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
        LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);
    // Keeps the strip highlight, the strip scroll and the buttons in step with swipes; ViewPager
    // also calls this when setCurrentItem changes the page, so the button handlers' own updates
    // run again here.
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        topicListAdapter.setSelectedPosition(position);
        recyclerView.getLayoutManager().scrollToPosition(position);
        updateNavigation(position);
      }
    });
  }

  @Override
  protected void initData() {
    // Shared by all page images: a placeholder while loading, a failure drawable, and caching in
    // memory and on disk, so pages that are re-added reload quickly.
    displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.topic_loading)
        .showImageOnFail(R.drawable.topic_load_fail)
        .cacheInMemory(true).cacheOnDisk(true).build();
    Intent intent = getIntent();
    // Reads the extras under the same keys that start() writes.
    if (intent != null) {
      homeworkData = (HomeworkData) intent.getSerializableExtra("homeworkData");
      topicInfos = (ArrayList<HomeworkCorrectInfo>) intent.getSerializableExtra("hwTopicList");
    }
    // The strip adapter holds the same list instance as the activity.
    topicListAdapter = new TopicThumbnailAdapter(this, topicInfos);
    recyclerView.setAdapter(topicListAdapter);

    // Builds the per-topic page views and reports taps on their images to thumbnailClickListener.
    thumbnailAdapter = new ThumbnailAdapter(this);
    thumbnailAdapter.setOnItemClickListener(thumbnailClickListener);

    // Runs asynchronously; the pager stays without an adapter until the page views are ready.
    loadPageViews();
    // With a single topic the first page is also the last, so finishing mode starts at once;
    // otherwise updateNavigation and showNextTopic set it later.
    if (topicInfos.size() == 1) {
      btnNextTopic.setText("完成");
      isLastTopic = true;
    }
  }

  /**
   * Builds exactly topicInfos.size() pages by calling createPageView(i) for each index, so page i
   * always belongs to topic i; both the error and completion callbacks hide the loading indicator.
   */
  private void loadPageViews() {
    // page views are built off the main thread, then handed to the pager on the main thread
    Observable.just(topicInfos)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .map(new Function<List<HomeworkCorrectInfo>, List<View>>() {
          @Override
          public List<View> apply(@NonNull List<HomeworkCorrectInfo> homeworkCorrectInfos)
              throws Exception {
            List<View> points = new ArrayList<>(homeworkCorrectInfos.size());
            int size = homeworkCorrectInfos.size();
            for (int i = 0; i < size; i++) {
              points.add(thumbnailAdapter.createPageView(i));
            }
            return points;
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<View>>() {
          @Override
          public void accept(@NonNull List<View> view) throws Exception {
            // pageViews must be assigned before setAdapter, because the adapter's instantiateItem
            // reads it as soon as the pager lays out its pages.
            pageViews = view;
            pagerAdapter = new TopicPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(@NonNull Throwable throwable) throws Exception {
            // On failure the error is only logged, pageViews stays null and the pager gets no
            // adapter.
            showLoading(false);
            Logger.log("-----------error = " + throwable.getMessage());
          }
        }, new io.reactivex.functions.Action() {
          @Override
          public void run() throws Exception {
            showLoading(false);
          }
        });
  }

  /**
   * The topic URL field is a comma-separated list and sub picks one entry; for "a,b" and sub 1 the
   * preview receives "b". An empty entry opens nothing, and the raw entry is passed on rather than
   * the hashed URL used by loadTopicImages.
   */
  private void openTopicImage(int position, int sub) {
    String topicUrls = topicInfos.get(position).getTopicInfo().getTopicUrl();
    String[] urls = topicUrls.split(",");
    if (!TextUtils.isEmpty(urls[sub])) {
      Intent intent = new Intent(this, LargeImagePreviewActivity.class);
      intent.putExtra("image_url", urls[sub]);
      startActivity(intent);
    }
  }

  /**
   * Same lookup on the answer URL list; the preview also receives fromCuoTiBao as true, and the
   * raw file id is passed rather than the download URL built in loadAnswerImages.
   */
  private void openAnswerImage(int position, int sub) {
    String topicUrls = topicInfos.get(position).getAnswerUrl();
    String[] urls = topicUrls.split(",");
    if (!TextUtils.isEmpty(urls[sub])) {
      Intent intent = new Intent(this, LargeImagePreviewActivity.class);
      intent.putExtra("image_url", urls[sub]);
      intent.putExtra("fromCuoTiBao", true);
      startActivity(intent);
    }
  }

  /**
   * Same lookup on the teacher's correcting URL list, with the same fromCuoTiBao flag.
   */
  private void openCorrectingImage(int position, int sub) {
    String topicUrls = topicInfos.get(position).getCorrectingUrlForTeacher();
    String[] urls = topicUrls.split(",");
    if (!TextUtils.isEmpty(urls[sub])) {
      Intent intent = new Intent(this, LargeImagePreviewActivity.class);
      intent.putExtra("image_url", urls[sub]);
      intent.putExtra("fromCuoTiBao", true);
      startActivity(intent);
    }
  }

  @OnClick({R.id.btn_select_topic, R.id.btn_last_topic, R.id.btn_next_topic})
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_select_topic:
        // Passes the homework's correct rate and one answer status per topic; the result is
        // handled in onActivityResult.
        CheckAnswerActivity
            .startForStatus(this, homeworkData.correctRate, collectAnswerStatuses(),
                REQUEST_CODE_FIRST);
        break;
      case R.id.btn_last_topic:
        // Stepping back from the last topic always leaves finishing mode, so the next button label
        // and flag are restored first.
        if (isLastTopic) {
          isLastTopic = !isLastTopic;
          btnNextTopic.setText("下一题");
        }
        int position = viewPager.getCurrentItem();
        Logger.log("------------last--position = " + position);
        // Example: on page 1 the position becomes 0, the pager moves there and the back button is
        // hidden; on page 0 it becomes -1 and the pager does not move.
        position--;
        if (position >= 0) {
          viewPager.setCurrentItem(position);
        }
        if (position == 0) {
          btnLastTopic.setVisibility(View.GONE);
        }
        // Moves the strip highlight and scrolls the strip to the new index.
        topicListAdapter.setSelectedPosition(position);
        recyclerView.getLayoutManager().scrollToPosition(position);
        break;
      case R.id.btn_next_topic:
        // On the last topic the button opens CheckAnswerActivity instead of advancing.
        if (isLastTopic) {
          CheckAnswerActivity
              .startForStatus(this, homeworkData.correctRate, collectAnswerStatuses(),
                  REQUEST_CODE_SECOND);
        } else {
          showNextTopic();
        }
        break;
    }
  }

  /**
   * Returns one status per topic in topicInfos order, so entry i describes topic i.
   */
  private ArrayList<Integer> collectAnswerStatuses() {
    ArrayList<Integer> statuses = new ArrayList<>(topicInfos.size());
    for (HomeworkCorrectInfo info : topicInfos) {
      statuses.add(info.getAnswerStatus());
    }
    return statuses;
  }

  private void showNextTopic() {
    // Pages are not built yet, so there is nothing to advance to.
    if (pageViews == null) {
      return;
    }
    int position = viewPager.getCurrentItem();
    position++;
    Logger.log("------------next--position = " + position);
    // Example: with 3 pages on page 1, position becomes 2, the pager moves, and because 2 equals
    // size - 1 finishing mode starts below.
    if (position < pageViews.size()) {
      viewPager.setCurrentItem(position);
    }
    if (position == pageViews.size() - 1) {
      isLastTopic = true;
      btnNextTopic.setText("完成");
    }
    // After any forward step the back button is shown, unless there is only one page.
    if (pageViews.size() > 1) {
      btnLastTopic.setVisibility(View.VISIBLE);
    }
    topicListAdapter.setSelectedPosition(position);
    recyclerView.getLayoutManager().scrollToPosition(position);
  }

  /**
   * Both request codes are handled identically; a result other than RESULT_OK, or one without
   * data, leaves the screen as it is.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      Logger.log("------------requestCode = " + requestCode);
      switch (requestCode) {
        case REQUEST_CODE_SECOND:
        case REQUEST_CODE_FIRST:
          if (data != null) {
            Logger.log("------firstVisibleItem = " + ((LinearLayoutManager) recyclerView
                .getLayoutManager())
                .findFirstCompletelyVisibleItemPosition());
            Logger.log("------firstLastItem = " + ((LinearLayoutManager) recyclerView
                .getLayoutManager())
                .findLastCompletelyVisibleItemPosition());
            // A missing isFinish extra defaults to true, so such a result closes this screen.
            boolean isFinish = data.getBooleanExtra("isFinish", true);
            if (isFinish) {
              finish();
              break;
            }

            // A missing position extra defaults to -1; only an index inside pageViews moves the
            // pager, strip and buttons.
            int selectedPosition = data.getIntExtra("position", -1);
            Logger.log("----------position = " + selectedPosition);
            if (pageViews != null && selectedPosition > -1 && selectedPosition < pageViews.size()) {
              viewPager.setCurrentItem(selectedPosition);
              topicListAdapter.setSelectedPosition(selectedPosition);
              recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
              updateNavigation(selectedPosition);
            }
          }
          break;
      }
    }
  }

  /**
   * Derives the button state from the index alone. Example with 4 topics: selecting 3 shows the
   * back button and enters finishing mode; then selecting 1 shows back and, since the flag is set
   * and 1 < 3, restores the next label. Selecting 0 hides back and also leaves finishing mode
   * unless the list has one topic.
   */
  private void updateNavigation(int selectedPosition) {
    if (selectedPosition == 0) {
      btnLastTopic.setVisibility(View.GONE);
    } else {
      btnLastTopic.setVisibility(View.VISIBLE);
      if (selectedPosition == topicInfos.size() - 1) {
        btnNextTopic.setText("完成");
        isLastTopic = true;
      }
    }

    if (isLastTopic && selectedPosition < topicInfos.size() - 1) {
      btnNextTopic.setText("下一题");
      isLastTopic = false;
    }
  }

  /**
   * Runs only for the otherOption category when correcting URLs exist; each comma-separated entry
   * is a file id fetched through FILE_DOWNLOAD_URL with a file_id query. One to three entries fill
   * the matching image views and show the second and third only when used; with more entries the
   * layout is shown but no image is loaded.
   */
  private void loadOtherOptionImages(HomeworkCorrectInfo hwCorrectInfo,
      final ThumbnailAdapter.ViewHolder holder) {
    if ("otherOption".equals(
        hwCorrectInfo.getTopicInfo().getTopicCategory()) && !TextUtils
        .isEmpty(hwCorrectInfo.getCorrectingUrlForTeacher())) {
      holder.correctingLayout.setVisibility(View.VISIBLE);
      String[] urls = hwCorrectInfo.getCorrectingUrlForTeacher().split(",");
      holder.correctingImage.setVisibility(View.VISIBLE);
      if (urls.length == 1) {
        String imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[0];
        ImageLoader.getInstance().displayImage(imageUrl, holder.correctingImage, displayOptions, loadingListener);
      } else if (urls.length == 2) {
        String imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[0];
        ImageLoader.getInstance().displayImage(imageUrl, holder.correctingImage, displayOptions, loadingListener);
        String imageUrl1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[1];
        ImageLoader.getInstance().displayImage(imageUrl1, holder.correctingImage1, displayOptions, loadingListener);
        holder.correctingImage1.setVisibility(View.VISIBLE);
      } else if (urls.length == 3) {
        String imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[0];
        ImageLoader.getInstance().displayImage(imageUrl, holder.correctingImage, displayOptions, loadingListener);
        String imageUrl1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[1];
        ImageLoader.getInstance().displayImage(imageUrl1, holder.correctingImage1, displayOptions, loadingListener);
        holder.correctingImage1.setVisibility(View.VISIBLE);
        String imageUrl2 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[2];
        ImageLoader.getInstance().displayImage(imageUrl2, holder.correctingImage2, displayOptions, loadingListener);
        holder.correctingImage2.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Status 0 shows no answer section; a singleOption topic shows its text answer when present, and
   * any other category loads answer images.
   */
  private void bindAnswer(HomeworkCorrectInfo hwCorrectInfo, final ThumbnailAdapter.ViewHolder holder) {
    if (hwCorrectInfo.getAnswerStatus() != 0) {
      holder.answerLayout.setVisibility(View.VISIBLE);
      if ("singleOption".equals(hwCorrectInfo.getTopicInfo().getTopicCategory())) {
        if (!TextUtils.isEmpty(hwCorrectInfo.getTextAnswer())) {
          holder.tvTextAnswer.setVisibility(View.VISIBLE);
          holder.tvTextAnswer.setText(hwCorrectInfo.getTextAnswer());
        }
      } else {
        loadAnswerImages(hwCorrectInfo, holder);
      }
    }
  }

  /**
   * Same one-to-three file id pattern as the correcting images, applied to the answer image views.
   */
  private void loadAnswerImages(HomeworkCorrectInfo hwCorrectInfo, final ThumbnailAdapter.ViewHolder holder) {
    String[] urls = hwCorrectInfo.getAnswerUrl().split(",");
    holder.answerImage.setVisibility(View.VISIBLE);
    if (urls.length == 1) {
      String imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[0];
      ImageLoader.getInstance().displayImage(imageUrl, holder.answerImage, displayOptions, loadingListener);
    } else if (urls.length == 2) {
      String imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[0];
      ImageLoader.getInstance().displayImage(imageUrl, holder.answerImage, displayOptions, loadingListener);
      String imageUrl1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[1];
      ImageLoader.getInstance().displayImage(imageUrl1, holder.answerImage1, displayOptions, loadingListener);
      holder.answerImage1.setVisibility(View.VISIBLE);
    } else if (urls.length == 3) {
      String imageUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[0];
      ImageLoader.getInstance().displayImage(imageUrl, holder.answerImage, displayOptions, loadingListener);
      String imageUrl1 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[1];
      ImageLoader.getInstance().displayImage(imageUrl1, holder.answerImage1, displayOptions, loadingListener);
      holder.answerImage1.setVisibility(View.VISIBLE);
      String imageUrl2 = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + urls[2];
      ImageLoader.getInstance().displayImage(imageUrl2, holder.answerImage2, displayOptions, loadingListener);
      holder.answerImage2.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Topic images are addressed by the MD5 of each URL entry appended to IMAGE_BASE_URL, not by
   * file id; a missing topic or an empty URL list loads nothing.
   */
  private void loadTopicImages(HomeworkCorrectInfo hwCorrectInfo, final ThumbnailAdapter.ViewHolder holder) {
    HomeworkCorrectInfo.TopicInfoBean topicInfo = hwCorrectInfo.getTopicInfo();
    if (topicInfo != null && !TextUtils.isEmpty(topicInfo.getTopicUrl())) {
      String[] urls = topicInfo.getTopicUrl().split(",");
      if (urls.length == 1) {
        String imageUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[0]);
        ImageLoader.getInstance().displayImage(imageUrl, holder.topicImage, displayOptions, loadingListener);
      } else if (urls.length == 2) {
        String imageUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[0]);
        ImageLoader.getInstance().displayImage(imageUrl, holder.topicImage, displayOptions, loadingListener);
        String imageUrl1 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[1]);
        ImageLoader.getInstance().displayImage(imageUrl1, holder.topicImage1, displayOptions, loadingListener);
        holder.topicImage1.setVisibility(View.VISIBLE);
      } else if (urls.length == 3) {
        String imageUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[0]);
        ImageLoader.getInstance().displayImage(imageUrl, holder.topicImage, displayOptions, loadingListener);
        String imageUrl1 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[1]);
        ImageLoader.getInstance().displayImage(imageUrl1, holder.topicImage1, displayOptions, loadingListener);
        holder.topicImage1.setVisibility(View.VISIBLE);
        String imageUrl2 = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(urls[2]);
        ImageLoader.getInstance().displayImage(imageUrl2, holder.topicImage2, displayOptions, loadingListener);
        holder.topicImage2.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Called when a strip marker is tapped; moves the pager, the strip highlight and the button
   * state to that index.
   */
  private void selectTopic(int position) {
    viewPager.setCurrentItem(position);
    topicListAdapter.setSelectedPosition(position);
    updateNavigation(position);
  }

  /**
   * Last index highlighted in the strip; TopicThumbnailAdapter.setSelectedPosition reads it to
   * refresh the previous cell and then updates it.
   */
  private int selectedPosition = 0;

  /**
   * Static, so it holds no reference to the activity. The view is widened to the screen width
   * minus 40 density-scaled units, and its height keeps the bitmap's ratio. Example: screen 1080,
   * density 3, bitmap 800x600 gives width 960 and height 720.
   */
  private static class ImageAspectListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      if (loadedImage != null) {
        ImageView imageView = (ImageView) view;
        if (imageView != null) {
          ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
          layoutParams.width =
              ClientApplication.getScreenWidth() - (int) (CommonUtils.density * 40);
          layoutParams.height = (int) (
              layoutParams.width * 1f / loadedImage.getWidth() * loadedImage
                  .getHeight());
          imageView.setLayoutParams(layoutParams);
        }
      }
    }
  }

  /**
   * 全部作业批改的adapter
   */
  private class TopicThumbnailAdapter extends RecyclerView.Adapter<TopicThumbnailAdapter.TopicViewHolder> {

    /**
     * Inflates one item view per marker in the strip.
     */
    private LayoutInflater inflater;
    private List<HomeworkCorrectInfo> items;
    /**
     * Adapter-side copy of the highlighted index; onBindViewHolder compares against this one, not
     * the activity field.
     */
    private int selectedPosition = 0;

    public TopicThumbnailAdapter(Context context, List<HomeworkCorrectInfo> items) {
      this.inflater = LayoutInflater.from(context);
      this.items = items;
    }

    /**
     * Updates the copy and, when the index differs from the activity's last one, rebinds both
     * cells. Example: going from 2 to 5 refreshes cells 2 and 5; setting the same index refreshes
     * nothing.
     */
    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
      if (selectedPosition != CorrectHwDetailActivity.this.selectedPosition) {
        notifyItemChanged(CorrectHwDetailActivity.this.selectedPosition);
        notifyItemChanged(selectedPosition);
        CorrectHwDetailActivity.this.selectedPosition = selectedPosition;
      }
    }

    @Override
    public int getItemCount() {
      // A null list yields an empty strip instead of an exception.
      return items == null ? 0 : items.size();
    }


    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
      View view = inflater.inflate(R.layout.item_correct_topic_layout, viewGroup, false);
      TopicViewHolder holder = new TopicViewHolder(view);
      return holder;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, final int position) {
      HomeworkCorrectInfo hwCorrectInfo = items.get(position);
      // Markers are numbered from 1 while positions start at 0.
      holder.stateView.setNumber(String.valueOf(position + 1), false);
      Logger.log("-------------hwCorrectInfo.getAnswerStatus() = " + hwCorrectInfo.getAnswerStatus());
      // Each answer status from 0 to 3 maps to a fixed marker state and flag pair.
      switch (hwCorrectInfo.getAnswerStatus()) {
        case 0:
          holder.stateView.setState(3, true, true);
          break;
        case 1:
          holder.stateView.setState(2, true, true);
          break;
        case 2:
          holder.stateView.setState(1, true, true);
          break;
        case 3:
          holder.stateView.setState(0, false, false);
          break;
      }

      // Only the cell at the adapter's selected index is drawn highlighted.
      if (position == selectedPosition) {
        holder.stateView.setHighlighted(true, true);
      } else {
        holder.stateView.setHighlighted(false, true);
      }
      // The listener captures the position it was bound with.
      holder.stateView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          selectTopic(position);
        }
      });

    }

    /**
     * The item layout's root view is itself the CorrectStateView, so the cast uses itemView
     * directly.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {

      CorrectStateView stateView;

      public TopicViewHolder(View itemView) {
        super(itemView);
        stateView = (CorrectStateView) itemView;
      }
    }
  }

  /**
   * Serves the prebuilt pageViews instead of inflating views; the page count comes from
   * topicInfos, which must match the size of pageViews.
   */
  private class TopicPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return topicInfos == null ? 0 : topicInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    /**
     * Binds the images each time the pager adds a page, so a page that leaves and re-enters the
     * pager's window is bound again, mostly from the image caches.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View page = pageViews.get(position);
      ThumbnailAdapter.ViewHolder holder = (ThumbnailAdapter.ViewHolder) page.getTag();
      HomeworkCorrectInfo hwCorrectInfo = topicInfos.get(position);
      loadTopicImages(hwCorrectInfo, holder);
      bindAnswer(hwCorrectInfo, holder);
      loadOtherOptionImages(hwCorrectInfo, holder);
      container.addView(page);
      return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the page only if its index exists in pageViews.
      if (position < pageViews.size()) {
        container.removeView(pageViews.get(position));
      }
    }
  }

}
