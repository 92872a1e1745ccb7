/*
 * Shows related micro-course answers as RecyclerView cards, each with a topic image, an
 * explanation duration and a button that opens the player. Binding builds the image URL from
 * AppConfig.fileUrl plus the first comma-separated question id. It loads the image with Universal
 * Image Loader through one shared ImageSizeAdjuster, which rescales the view to the bitmap's
 * aspect ratio, and it formats videoDuration as HH:MM:SS. Courses opened through the button are
 * remembered in viewedInfos for the adapter's lifetime. Recycled holders therefore keep showing
 * "已查看" for those courses and fall back to the button's layout text for the rest.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.RelevantAnswerActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RelevantAnswerAdapter extends RecyclerView.Adapter<RelevantAnswerAdapter.RelevantViewHolder> {
    private Context context;

    private List<MicroCourseInfo> courseInfos;

    private LayoutInflater inflater;

    /**
     * Holds no state, so this one instance serves every row's image load.
     */
    private ImageSizeAdjuster imageListener = new ImageSizeAdjuster();

    private CreateTopicInfo topicInfo;

    private DisplayImageOptions displayOptions;

    /**
     * Membership relies on MicroCourseInfo's equals and hashCode. The set lives only as long as
     * this adapter.
     */
    private Set<MicroCourseInfo> viewedInfos = new HashSet<>();

    public RelevantAnswerAdapter(Context context, List<MicroCourseInfo> courseInfos, CreateTopicInfo topicInfo) {
        this.context = context;
        this.courseInfos = courseInfos;
        this.topicInfo = topicInfo;
        inflater = LayoutInflater.from(context);

        // Caches images on disk and shows placeholder drawables while loading and after a failed
        // load.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.topic_loading)
                .showImageOnFail(R.drawable.topic_load_fail)
                .build();
    }

    @Override
    public int getItemCount() {
        return courseInfos == null ? 0 : courseInfos.size();
    }

    @Override
    public RelevantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RelevantViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public RelevantViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_relevant_anwer_layout, parent, false);
        return new RelevantViewHolder(view);
    }

    public void bindItemViewHolder(final RelevantViewHolder holder, int position) {
        final MicroCourseInfo info = courseInfos.get(position);
        // For questionIds "12,34" the URL ends in "?file_id=12". When questionIds is null or
        // empty, string concatenation writes the text "null" as the id.
        final String url = AppConfig.fileUrl + "?file_id=" + firstQuestionId(info.questionIds);
        ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions, imageListener);

        holder.tvDuration.setText(String.format(context.getString(R.string.text_explain_time), formatDuration(info.videoDuration)));
        // Every bind sets the text explicitly because holders are recycled. Without the lookText
        // branch, a row reused from a viewed course would keep "已查看".
        holder.btnLook.setText(viewedInfos.contains(info) ? "已查看" : holder.lookText);

        holder.btnLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a RelevantAnswerActivity, or this cast throws on click. The
                // player receives a one-element list holding only this course, starting at index
                // 0.
                MediaPlayActivityForMicroCourse.startFromList((RelevantAnswerActivity)context, Arrays.asList(info), 0, topicInfo, 1);
                // Recording the course before changing the text lets later rebinds of this row
                // restore the viewed label.
                viewedInfos.add(info);
                holder.btnLook.setText("已查看");
            }
        });
    }

    /**
     * Splits the seconds into zero-padded hours, minutes and seconds. For 3725 it gives hour 1,
     * min 125 / 60 = 2 and seconds 125 % 60 = 5, producing "01:02:05". An hour count of 100 or
     * more is appended without padding.
     */
    private String formatDuration(int durationSeconds) {
        StringBuilder builder = new StringBuilder();

        int hour = durationSeconds / 3600;
        Logger.log("------------hour = " + hour);
        if (hour < 10) {
            builder.append("0").append(hour).append(":");
        } else {
            builder.append(hour).append(":");
        }

        int min = durationSeconds % 3600 / 60;
        Logger.log("------------min = " + min);
        if (min < 10) {
            builder.append("0").append(min).append(":");
        } else {
            builder.append(min).append(":");
        }

        int seconds = durationSeconds % 3600 % 60;
        Logger.log("------------seconds = " + seconds);
        if (seconds < 10) {
            builder.append("0").append(seconds);
        } else {
            builder.append(seconds);
        }
        Logger.log("------------seconds = " + builder.toString());

        return builder.toString();
    }

    private String firstPart(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        String[] parts = text.split(",");
        return parts[0];
    }

    // 图片加载完成后按屏幕宽度和图片宽高比调整 ImageView 尺寸
    private static class ImageSizeAdjuster extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only a successful load that delivers a bitmap triggers a resize. On failure the
            // placeholder keeps its layout size.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = ClientApplication.getScreenWidth()
                            - (int)(40.0F * CommonUtils.density);
                    // The width is the screen width minus 40dp. On a 1080px screen at density 3
                    // that is 960, and a 480x320 bitmap then gives 960 / 480 * 320 = 640 px of
                    // height. The cast makes the ratio a float division, so a bitmap wider than
                    // the view does not truncate the ratio to zero.
                    params.height = (int)((float) params.width / loadedImage.getWidth() * loadedImage.getHeight());
                    imageView.setLayoutParams(params);
                }
            }
        }
    }

    class RelevantViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_topic_image)
        ImageView imageView;

        @BindView(R.id.tv_duration)
        TextView tvDuration;

        @BindView(R.id.btn_immediately_look)
        Button btnLook;

        /**
         * The button text from the inflated layout, captured once so rebinding can restore it for
         * courses not yet viewed.
         */
        CharSequence lookText;

        public RelevantViewHolder(View itemView) {
            super(itemView);
            // Binding must run first, because btnLook stays null until ButterKnife fills the
            // annotated fields.
            ButterKnife.bind(this, itemView);
            lookText = btnLook.getText();
        }
    }

    /**
     * Returns the text before the first comma, or the whole text when there is no comma. Null or
     * empty input yields null.
     */
    private String firstQuestionId(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        String[] parts = text.split(",");
        return parts[0];
    }
}
