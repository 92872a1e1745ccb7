/*
 * Binds a list of CreateTopicInfo items to rows of R.layout.item_topic_topic. Each row shows the
 * topic's number, its knowledge point, its subject or time, and one to three topic images loaded
 * through the Universal Image Loader singleton. Callers choose a mode by calling setDateOnly,
 * setDateTime or showAnswerLayout after construction and before rows are bound. These methods set
 * the visibility flags, the date pattern and, for setDateTime, the image options that getView
 * reads on every bind. Each row's share button runs shareTopic, the download button opens
 * CreateNewTopicActivity, and the answer link hands the row's holder to an AnswerClickListener
 * that expands or collapses the answer area.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CreateNewTopicActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.ShareDialog2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TodayTopicAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * One listener instance is shared by every image request in the adapter, since it keeps no
     * per-row state.
     */
    private ImageLoadListener imageListener = new ImageLoadListener();
    /**
     * Options used for every topic and answer image. The constructor's version caches in memory
     * only and shows placeholder drawables; setDateTime replaces it with memory and disk caching
     * and no placeholders.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Read once from the session manager at construction; shareTopic takes the sharer's display
     * name from it.
     */
    private UserInfo userInfo;

    private List<CreateTopicInfo> topics;
    /**
     * Stays null unless setDateOnly or setDateTime is called. getView formats with it only when
     * shareVisible or downloadVisible is true, and only those same two methods set those flags, so
     * it is non-null whenever it is used.
     */
    private SimpleDateFormat dateFormat;
    private boolean shareVisible;
    private boolean downloadVisible;
    private boolean answerVisible;

    /**
     * Built on the first share and reused afterwards; only its parameters change between shares.
     */
    private ShareDialog2 shareDialog;

    public TodayTopicAdapter(Context context, List<CreateTopicInfo> topics) {
        this.context = context;
        this.topics = topics;
        // Topic images are cached in memory but not on disk here, with a loading drawable while
        // fetching and a failure drawable on error.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .showImageOnLoading(R.drawable.topic_loading)
                .showImageOnFail(R.drawable.topic_load_fail)
                .build();
        inflater = LayoutInflater.from(context);

        userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(context);
    }

    /**
     * The list is kept by reference, not copied, and the list view is told to redraw at once.
     */
    public void setTopics(List<CreateTopicInfo> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    /**
     * Download mode: shows the download button and a time label with month and day only, in the
     * pattern MM.dd.
     */
    public void setDateOnly() {
        downloadVisible = true;
        dateFormat = new SimpleDateFormat("MM.dd");
    }

    /**
     * Share mode: shows the share button and the time as MM.dd HH:mm, and switches the image
     * options to disk caching without placeholders. It must run before rows are bound for the new
     * options to reach them.
     */
    public void setDateTime() {
        shareVisible = true;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        dateFormat = new SimpleDateFormat("MM.dd HH:mm");
    }

    /**
     * Answer mode: every bound row shows the look-answer link, and the answer area starts
     * collapsed.
     */
    public void showAnswerLayout() {
        answerVisible = true;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield zero rows, so the list view shows nothing
        // instead of failing.
        return topics != null && topics.size() > 0 ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CreateTopicInfo topic = topics.get(position);

        // A recycled row reuses the holder kept in its tag; a freshly inflated row gets a new one.
        TopicViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic_topic, parent, false);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        if (holder == null) {
            holder = new TopicViewHolder();
        }

        // Views are looked up again on every bind, even for a reused holder, so the holder's
        // fields always point into the current convertView.
        holder.numberText = (TextView) convertView.findViewById(R.id.item_tv_number);
        holder.miaoshaText = (TextView) convertView.findViewById(R.id.item_ti_miao_sha);
        holder.knowledgeText = (TextView) convertView.findViewById(R.id.item_tv_knowlege);
        holder.subjectText = (TextView) convertView.findViewById(R.id.item_tv_subject);
        holder.topicImage1 = (ImageView) convertView.findViewById(R.id.item_iv_topic_image);
        holder.topicImage2 = (ImageView) convertView.findViewById(R.id.item_iv_topic_image1);
        holder.topicImage3 = (ImageView) convertView.findViewById(R.id.item_iv_topic_image2);

        holder.timeText = (TextView) convertView.findViewById(R.id.item_tv_time);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.item_iv_share);
        holder.downloadButton = (ImageView) convertView.findViewById(R.id.iv_download_topic);

        holder.answerLookLayout = (LinearLayout) convertView.findViewById(R.id.ll_look_answer);
        holder.answerImageContainer = (LinearLayout) convertView.findViewById(R.id.ll_answer_image_container);
        holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.ll_answer_layout);
        holder.lookAnswerText = (TextView) convertView.findViewById(R.id.item_look_answer);
        holder.answerText = (TextView) convertView.findViewById(R.id.item_tv_answer);
        holder.answerImage1 = (ImageView) convertView.findViewById(R.id.item_iv_answer_image);
        holder.answerImage2 = (ImageView) convertView.findViewById(R.id.item_iv_answer_image1);
        holder.answerImage3 = (ImageView) convertView.findViewById(R.id.item_iv_answer_image2);

        // Visibility is set in both directions each time, because a recycled row may carry
        // settings from an earlier bind.
        if (shareVisible) {
            holder.shareButton.setVisibility(View.VISIBLE);
        } else {
            holder.shareButton.setVisibility(View.GONE);
        }

        if (downloadVisible) {
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.GONE);
        }

        if (answerVisible) {
            holder.answerLookLayout.setVisibility(View.VISIBLE);
        } else {
            holder.answerLookLayout.setVisibility(View.GONE);
        }

        if (topic != null) {
            // Numbers are one-based, so position 0 shows 1.
            holder.numberText.setText(String.valueOf(position + 1));
            // The marker label shows only when the source is non-empty and contains the fixed
            // marker text. Every other case hides it, so a recycled row does not keep it.
            if (!TextUtils.isEmpty(topic.topicSource)) {
                if (topic.topicSource.contains("题秒杀")) {
                    holder.miaoshaText.setVisibility(View.VISIBLE);
                } else {
                    holder.miaoshaText.setVisibility(View.GONE);
                }
            } else {
                holder.miaoshaText.setVisibility(View.GONE);
            }

            // A null or empty knowledge point falls back to fixed placeholder text.
            if (!TextUtils.isEmpty(topic.mKnowledgePoint)) {
                holder.knowledgeText.setText(topic.mKnowledgePoint);
            } else {
                holder.knowledgeText.setText("未指定知识点");
            }
            holder.subjectText.setText(CommonUtils.getSubjectCode(topic.mSubjectType));
            holder.answerImageContainer.setVisibility(View.VISIBLE);

            // In share or download mode the time replaces the subject; mCreateTime is passed to
            // Date as milliseconds.
            if (shareVisible || downloadVisible) {
                holder.subjectText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(dateFormat.format(new Date(topic.mCreateTime)));
            }

            // mTopUrlKey holds one key or a comma-separated list. Each key goes through
            // BitmapCache.md5 and is appended to AppConfig.IMAGE_URL_PREFIX to form its URL. For
            // example, "a,b" splits into two keys, fills the first two image views and hides the
            // third, while "a,b,c" fills all three.
            if (topic.mTopUrlKey.contains(",")) {
                String[] ss = topic.mTopUrlKey.split(",");
                if (ss.length == 2) {
                    String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[0]);
                    ImageLoader.getInstance().displayImage(url1, holder.topicImage1, imageOptions, imageListener);
                    holder.topicImage1.setVisibility(View.VISIBLE);
                    String url2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[1]);
                    ImageLoader.getInstance().displayImage(url2, holder.topicImage2, imageOptions, imageListener);
                    holder.topicImage2.setVisibility(View.VISIBLE);
                    holder.topicImage3.setVisibility(View.GONE);
                } else if (ss.length == 3) {
                    String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[0]);
                    ImageLoader.getInstance().displayImage(url1, holder.topicImage1, imageOptions, imageListener);
                    holder.topicImage1.setVisibility(View.VISIBLE);
                    String url2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[1]);
                    ImageLoader.getInstance().displayImage(url2, holder.topicImage2, imageOptions, imageListener);
                    holder.topicImage2.setVisibility(View.VISIBLE);
                    String url3 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[2]);
                    ImageLoader.getInstance().displayImage(url3, holder.topicImage3, imageOptions, imageListener);
                    holder.topicImage3.setVisibility(View.VISIBLE);
                }

            } else {
                // A key without a comma uses only the first image view and hides the other two.
                String url = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(topic.mTopUrlKey);
                ImageLoader.getInstance().displayImage(url, holder.topicImage1, imageOptions, imageListener);
                holder.topicImage1.setVisibility(View.VISIBLE);
                holder.topicImage2.setVisibility(View.GONE);
                holder.topicImage3.setVisibility(View.GONE);
            }

            // The answer area is reset to collapsed on every bind, with the down arrow, empty text
            // and hidden answer images. This keeps an expansion made on a recycled row from
            // carrying over to the next topic. A new listener is attached each time so that it
            // acts on this row's holder and topic.
            if (answerVisible) {
                holder.answerLookLayout.setVisibility(View.VISIBLE);
                holder.lookAnswerText.setOnClickListener(new AnswerClickListener(holder, topic));
                holder.lookAnswerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);
                holder.answerLayout.setVisibility(View.GONE);
                holder.answerText.setText("");
                holder.answerImage1.setVisibility(View.GONE);
                holder.answerImage2.setVisibility(View.GONE);
                holder.answerImage3.setVisibility(View.GONE);

            } else {
                holder.answerLookLayout.setVisibility(View.GONE);
            }
        }

        // Both click listeners capture this bind's final topic, so a click acts on the topic
        // currently in the row. The download button opens CreateNewTopicActivity with the topic,
        // its subject, and the fromDraft and addCollection flags.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreateNewTopicActivity.class);
                intent.putExtra("fromDraft", true);
                intent.putExtra("addCollection", true);
                intent.putExtra("topicSubject", topic.mSubjectType);
                intent.putExtra("topicInfo", topic);
                context.startActivity(intent);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTopic(topic);
            }
        });

        // The holder and the topic go under separate tags. The plain tag is what the next bind of
        // this view reads back, while R.id.tag_first keeps the topic for code that holds the row
        // view.
        convertView.setTag(holder);
        convertView.setTag(R.id.tag_first, topic);
        return convertView;
    }

    /**
     * Shares the topic's first image as a local file. The first comma-separated key names a .jpg
     * under Event.PATH_SHARE_FILES_DIR, so the key "a,b" looks for that directory plus "a.jpg".
     */
    private void shareTopic(CreateTopicInfo topic) {
        String[] urlKeys = topic.mTopUrlKey.split(",");
        String firstTopicPath = "";
        File imgFile = null;
        if (urlKeys.length > 0) {
            imgFile = new File(Event.PATH_SHARE_FILES_DIR + urlKeys[0] + ".jpg");
            firstTopicPath = imgFile.exists() ? imgFile.getPath() : "";
        }

        Logger.log("TodayTopicAdapter--saveShareImg--stu--urlKeys=" + Arrays.toString(urlKeys));
        Logger.log("TodayTopicAdapter--saveShareImg--stu--firstTopicPath=" + firstTopicPath);

        // Only a file that exists is decoded. A missing file and a failed decode both lead to the
        // toast and an early return, so the dialog does not open without a bitmap.
        Bitmap shareBitmap = !TextUtils.isEmpty(firstTopicPath) ? BitmapFactory.decodeFile(firstTopicPath) : null;
        Logger.log("TodayTopicAdapter--saveShareImg--stu--shareBitmap=" + shareBitmap);

        if (shareBitmap == null) {
            Toast.makeText(context, context.getString(R.string.text_share_no_bitmap_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        ShareDialog2.ShareParams params = new ShareDialog2.ShareParams();
        // The real name is preferred, and the username is used when it is empty.
        String userName = !TextUtils.isEmpty(userInfo.pupilRealName) ? userInfo.pupilRealName : userInfo.pupilUsername;
        params.userName=userName;//分享者用户名
        params.content=topic.mKnowledgePoint;//分享题目的知识点
        params.bitmap=shareBitmap;
        String topicInfo = context.getString(R.string.share_download_flag);
        // The target link is built from AppConfig.SERVER, the topic id formatted as a decimal, and
        // the download flag string from resources.
        params.targetUrl = String.format(Locale.getDefault(), AppConfig.SERVER + "/resources/topic/index.html?topicId=%d&downloadFlag=%s", topic.id, topicInfo);
        Logger.log("TodayTopicAdapter--saveShareImg--stu--targetUrl=" + params.targetUrl);

        // imageUrl holds the path of the same local file that was decoded above.
        params.imageUrl = imgFile.getPath();
        Logger.log("TodayTopicAdapter--saveShareImg--stu--imgUrl=" + params.imageUrl);
        params.useImagePath = true;
        // The dialog is created on the first share and reused; its share targets are limited to
        // the four channels listed.
        if (shareDialog == null) {
            shareDialog = new ShareDialog2(context) {
                @Override
                protected List<ShareItem> getShareItems() {
                    List<ShareItem> items = new ArrayList<>();
                    items.add(ShareChannel.WECHAT);
                    items.add(ShareChannel.WECHAT_MOMENTS);
                    items.add(ShareChannel.QQ);
                    items.add(ShareChannel.QZONE);
                    return items;
                }
            };
        }
        // Parameters are set on every call, so a reused dialog always shares the latest topic.
        shareDialog.setShareParams(params);
        shareDialog.show();
    }

    /**
     * Holds one row's views; getView refills every field on each bind and stores the holder as the
     * row's tag.
     */
    class TopicViewHolder {
        private TextView numberText;
        private TextView miaoshaText;
        private TextView knowledgeText;
        private TextView subjectText;
        private ImageView topicImage1;
        private ImageView topicImage2;
        private ImageView topicImage3;
        private TextView timeText;
        private ImageView shareButton;
        private ImageView downloadButton;
        private LinearLayout answerLookLayout;
        private LinearLayout answerImageContainer;
        private LinearLayout answerLayout;
        private TextView lookAnswerText;
        private TextView answerText;
        private ImageView answerImage1;
        private ImageView answerImage2;
        private ImageView answerImage3;
        private CheckBox checkBox;
    }


    /**
     * Sizes each topic or answer image view to the screen width minus 56 dp. It is static because
     * it needs no adapter state.
     */
    private static class ImageLoadListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // The height keeps the image's aspect ratio. On a 1080-pixel screen at density
                    // 3 the width is 1080 - 168 = 912, so a 600x800 image gets a height of 912 /
                    // 600 * 800 = 1216.
                    lp.width = ClientApplication.getScreenWidth() - (int) (56 * CommonUtils.density);
                    lp.height = (int) ((float) lp.width / (float) loadedImage.getWidth() * loadedImage
                            .getHeight());
                    imageView.setLayoutParams(lp);
                }
            }
        }

        /**
         * Before loading, the view gets the same width, a fixed height of 251 dp (753 pixels at
         * density 3) and the loading drawable, so the row keeps a steady size until the real image
         * arrives.
         */
        @Override
        public void onLoadingStarted(String uri, View view) {
            ImageView imageView = (ImageView) view;
            if (imageView != null) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = ClientApplication.getScreenWidth() - (int) (56 * CommonUtils.density);
                lp.height = (int) (251 * CommonUtils.density);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.topic_loading);
            }

        }
    }

    /**
     * Toggles the answer area of one row. It keeps the holder and topic from the bind that created
     * it, and getView replaces it on each bind.
     */
    private class AnswerClickListener implements View.OnClickListener {

        private TopicViewHolder holder;
        private CreateTopicInfo topic;

        public AnswerClickListener(TopicViewHolder holder, CreateTopicInfo topic) {
            this.holder = holder;
            this.topic = topic;
        }

        @Override
        public void onClick(View view) {
            // Anything other than VISIBLE counts as collapsed, so the first click after a bind,
            // which set the area to GONE, expands it.
            if (holder.answerLayout.getVisibility() != View.VISIBLE) {
                holder.lookAnswerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.answerImageContainer.setVisibility(View.VISIBLE);
                // Answer text is set only when non-empty; otherwise the empty text left by getView
                // stays.
                if (!TextUtils.isEmpty(topic.mTextAnswer)) {
                    holder.answerText.setText(topic.mTextAnswer);
                }
                if (!TextUtils.isEmpty(topic.mAnswerUrlKey)) {
                    // Answer keys follow the same rule as topic keys: one key uses the first view,
                    // and two or three comma-separated keys fill that many views. These images
                    // load on expansion, not at bind time.
                    if (topic.mAnswerUrlKey.contains(",")) {
                        String[] ss = topic.mAnswerUrlKey.split(",");
                        if (ss.length == 2) {
                            String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[0]);
                            ImageLoader.getInstance().displayImage(url1, holder.answerImage1, imageOptions, imageListener);
                            holder.answerImage1.setVisibility(View.VISIBLE);

                            String url2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[1]);
                            ImageLoader.getInstance().displayImage(url2, holder.answerImage2, imageOptions, imageListener);
                            holder.answerImage2.setVisibility(View.VISIBLE);

                            holder.answerImage3.setVisibility(View.GONE);
                        } else if (ss.length == 3) {

                            String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[0]);
                            ImageLoader.getInstance().displayImage(url1, holder.answerImage1, imageOptions, imageListener);
                            holder.answerImage1.setVisibility(View.VISIBLE);

                            String url2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[1]);
                            ImageLoader.getInstance().displayImage(url2, holder.answerImage2, imageOptions, imageListener);
                            holder.answerImage2.setVisibility(View.VISIBLE);

                            String url3 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(ss[2]);
                            ImageLoader.getInstance().displayImage(url3, holder.answerImage3, imageOptions, imageListener);
                            holder.answerImage3.setVisibility(View.VISIBLE);
                        }

                    } else {
                        String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(topic.mAnswerUrlKey);
                        ImageLoader.getInstance().displayImage(url1, holder.answerImage1, imageOptions, imageListener);
                        holder.answerImage1.setVisibility(View.VISIBLE);
                        holder.answerImage2.setVisibility(View.GONE);
                        holder.answerImage3.setVisibility(View.GONE);
                    }

                }
            } else {
                // Collapsing hides the answer area and the image container and restores the down
                // arrow; the next expansion loads the images again.
                holder.answerLayout.setVisibility(View.GONE);
                holder.answerImageContainer.setVisibility(View.GONE);
                holder.lookAnswerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);

            }
        }
    }
}
