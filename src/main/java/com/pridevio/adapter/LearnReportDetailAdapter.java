/*
 * Feeds a RecyclerView of learning-report cards, one per LearnReportItem, where itemType (0 to 6)
 * picks which parts of one shared card layout appear: a subject score comparison, a trend chart,
 * an overall score bar, a nested knowledge list, up to three summary images, or a 30-day
 * photo-taking trend with classmate headers. Each bind first hides every optional part and empties
 * llCustomView, then the matching case adds its own child views there, so a recycled holder never
 * keeps another type's children. Score bars fill through a one-second animation, images load
 * through the shared ImageLoader, and clicks open the rank screen or a large image preview.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pridevio.activity.ExamScoreRankActivity;
import com.pridevio.activity.LargeImagePreviewActivity;
import com.pridevio.activity.LearnReportDetailActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ExamInfo;
import com.pridevio.common.KnowledgeDegree;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.TopicTrendView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学情报告详情页Adp
 */

public class LearnReportDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LearnReportDetailActivity.LearnReportItem> reports;
    private OnItemClickListener listener;
    private UserInfo user;
    /**
     * Replaced with a new adapter on every type-3 bind, so it only ever reflects the last bound
     * knowledge card.
     */
    private LearnReportKnowledgeAdapter knowledgeAdapter;
    /**
     * Nested knowledge list that is reused only while it is detached; buildKnowledgeList creates a
     * fresh one whenever this one already sits inside some card.
     */
    private RecyclerView knowledgeRecycler;
    /**
     * Memory and disk caching options shared by summary images, the self-score header and exam
     * rank headers; classmate headers in createHeaderView pass an ImageSize instead.
     */
    private DisplayImageOptions imageOptions;

    public LearnReportDetailAdapter(Context context, UserInfo user, List<LearnReportDetailActivity.LearnReportItem> reports) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.user = user;
        this.reports = reports;
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null report list is shown as an empty list rather than failing.
        return reports == null ? 0 : reports.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the card the RecyclerView's layout
        // params, while the RecyclerView itself does the attaching.
        View itemView = inflater.inflate(R.layout.item_learn_report_detail_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReportItem((ViewHolder) holder, position);
    }


    /**
     * Listeners are set again on every bind so each one captures the item currently shown in this
     * recycled holder, which is why item is final.
     */
    public void bindReportItem(ViewHolder viewHolder, int position) {
        final LearnReportDetailActivity.LearnReportItem item = reports.get(position);
        bindReportContent(viewHolder, item);

        viewHolder.tvRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the item's full exam list, not only the up to three rows that
                // addExamRankViews shows.
                ExamScoreRankActivity.start(v.getContext(), item.subject, item.examInfos);
            }
        });
        //由于该条目需要预览大图，所以添加图像点击事件
        viewHolder.ivImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // summary is a comma-separated list of image ids; the first element is passed as
                // it is to the preview screen.
                String[] imageUrls = item.summary.split(",");
                openImagePreview(imageUrls[0]);
            }
        });
        viewHolder.ivImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the second element, which loadImages only makes visible as ivImage2 when
                // summary holds at least two ids.
                String[] imageUrls = item.summary.split(",");
                openImagePreview(imageUrls[1]);
            }
        });
        viewHolder.ivImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the third element, matching ivImage3, which only becomes visible for a
                // third id.
                String[] imageUrls = item.summary.split(",");
                openImagePreview(imageUrls[2]);
            }
        });
    }

    private void openImagePreview(String imgUrl) {
        // Started from the adapter's context, with the extra flag set to true for every preview
        // opened here.
        Intent intent = new Intent(context, LargeImagePreviewActivity.class);
        intent.putExtra("image_url", imgUrl);
        intent.putExtra("fromCuoTiBao", true);
        context.startActivity(intent);
    }

    private void bindReportContent(ViewHolder viewHolder, LearnReportDetailActivity.LearnReportItem item) {
        // Resets every optional part to its default first, because the holder may still show the
        // views of a different item type from an earlier bind.
        viewHolder.tvRank.setVisibility(View.GONE);
        viewHolder.trendView.setVisibility(View.GONE);
        viewHolder.tvReportContent.setVisibility(View.VISIBLE);
        viewHolder.llCustomView.removeAllViews();
        viewHolder.llCustomView.setVisibility(View.GONE);
        viewHolder.clImageContainer.setVisibility(View.GONE);
        switch (item.itemType) {
            case 0:
                viewHolder.tvReportType.setText(item.subject);
                viewHolder.tvRank.setVisibility(View.VISIBLE);
                // Type 0 hides the text block when there is no remark, so a subject card can
                // consist of the title and rank rows alone.
                if (TextUtils.isEmpty(item.remark)) {
                    viewHolder.tvReportContent.setVisibility(View.GONE);
                } else {
                    viewHolder.tvReportContent.setVisibility(View.VISIBLE);
                    viewHolder.tvReportContent.setText(item.remark);
                }
                //设置自测成绩对比
                addExamRankViews(item.examInfos, viewHolder.llCustomView);
                break;
            case 1:
                viewHolder.tvReportType.setText("考试成绩走势");
                viewHolder.trendView.setVisibility(View.VISIBLE);
                // The same trend view serves both charts; type 6 passes false to it.
                viewHolder.trendView.setExamTrend(true);
                viewHolder.tvReportContent.setVisibility(View.GONE);
                viewHolder.trendView.setData(item.rankList);
                break;
            case 2:
                viewHolder.tvReportType.setText("综合评价");
                // A negative overallScore adds nothing, leaving llCustomView hidden from the reset
                // above.
                addSelfScoreView(item.overallScore, viewHolder.llCustomView);
                if (!CommonUtils.isEmpty(item.remark)) {
                    viewHolder.tvReportContent.setText(item.remark);
                }
                break;
            case 3:
                viewHolder.tvReportType.setText("掌握程度");
                //设置掌握程度
                addKnowledgeView(item.knowledgeDegrees, viewHolder.llCustomView);
                if (!CommonUtils.isEmpty(item.remark)) {
                    viewHolder.tvReportContent.setText(item.remark);
                }
                break;
            case 4:
                viewHolder.tvReportType.setText("课程总结");
                if (!CommonUtils.isEmpty(item.remark)) {
                    viewHolder.tvReportContent.setText(item.remark);
                }
                // Summary images are only shown for types 4 and 5, since the reset hides the image
                // container for all other types.
                loadImages(item.summary, viewHolder);
                break;
            case 5:
                viewHolder.tvReportType.setText("课后作业");
                if (!CommonUtils.isEmpty(item.remark)) {
                    viewHolder.tvReportContent.setText(item.remark);
                }
                loadImages(item.summary, viewHolder);
                break;
            case 6:
                viewHolder.tvReportType.setText("近30天拍题数据趋势");
                viewHolder.trendView.setVisibility(View.VISIBLE);
                viewHolder.trendView.setExamTrend(false);
                viewHolder.trendView.setData(item.rankList);
                String remarks = item.remark;
                if (TextUtils.isEmpty(remarks)) {
                    viewHolder.tvReportContent.setVisibility(View.GONE);
                } else {
                    viewHolder.tvReportContent.setVisibility(View.VISIBLE);
                    viewHolder.tvReportContent.setText(remarks);
                }
                // The classmate rank block is added after the chart and remark, below them in
                // llCustomView.
                addTopicTrendView(item, viewHolder.llCustomView);
                break;
        }
    }

    //显示课堂总结或课后作业的图片
    private void loadImages(String summary, ViewHolder viewHolder) {
        // All three slots start INVISIBLE, keeping their space, so the loop can use visibility as
        // a free-slot marker; each id fills the first slot still invisible and ids after the third
        // are ignored. For "12,34", ivImage1 loads file 12, ivImage2 loads file 34 and ivImage3
        // stays invisible. An empty summary leaves the container GONE.
        viewHolder.ivImage1.setVisibility(View.INVISIBLE);
        viewHolder.ivImage2.setVisibility(View.INVISIBLE);
        viewHolder.ivImage3.setVisibility(View.INVISIBLE);
        if (!CommonUtils.isEmpty(summary)) {
            Logger.debug("----------loadImage imageIds = " + summary);
            viewHolder.clImageContainer.setVisibility(View.VISIBLE);
            String[] imageIds = summary.split(",");
            for (String imageId : imageIds) {
                if (viewHolder.ivImage1.getVisibility() == View.INVISIBLE) {
                    viewHolder.ivImage1.setVisibility(View.VISIBLE);
                    // The download URL is DOWNLOAD_FILE_URL with the id as the file_id query
                    // parameter, so "12" gives DOWNLOAD_FILE_URL + "?file_id=12".
                    String url = AppConfig.DOWNLOAD_FILE_URL + "?file_id=" + imageId;
                    ImageLoader.getInstance().displayImage(url, viewHolder.ivImage1, imageOptions);
                } else if (viewHolder.ivImage2.getVisibility() == View.INVISIBLE) {
                    viewHolder.ivImage2.setVisibility(View.VISIBLE);
                    String url = AppConfig.DOWNLOAD_FILE_URL + "?file_id=" + imageId;
                    ImageLoader.getInstance().displayImage(url, viewHolder.ivImage2, imageOptions);
                } else if (viewHolder.ivImage3.getVisibility() == View.INVISIBLE) {
                    viewHolder.ivImage3.setVisibility(View.VISIBLE);
                    String url = AppConfig.DOWNLOAD_FILE_URL + "?file_id=" + imageId;
                    ImageLoader.getInstance().displayImage(url, viewHolder.ivImage3, imageOptions);
                }
            }
        }
    }

    //添加掌握程度列表
    private void addKnowledgeView(ArrayList<KnowledgeDegree> degrees, LinearLayout llCustomView) {
        // Shown even for an empty or null degree list, in which case the nested list simply has no
        // rows.
        llCustomView.setVisibility(View.VISIBLE);
        //防止view被重新关联
        if (llCustomView.getChildCount() > 0) {
            llCustomView.removeAllViews();
        }
        View view = buildKnowledgeList(degrees);
        llCustomView.addView(view);
    }

    //创建掌握程度列表项
    private RecyclerView buildKnowledgeList(ArrayList<KnowledgeDegree> degrees) {
        // A RecyclerView can have only one parent, so if the held instance is still attached to
        // another card a new one is built instead of being moved.
        if(knowledgeRecycler == null || knowledgeRecycler.getParent() != null) {
            knowledgeRecycler = new RecyclerView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            knowledgeRecycler.setLayoutParams(layoutParams);
            // Vertical scrolling is turned off so the nested list lays out all its rows inside the
            // outer card and leaves scrolling to the outer list.
            knowledgeRecycler.setLayoutManager(new LinearLayoutManager(context){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
        knowledgeAdapter = new LearnReportKnowledgeAdapter(context, degrees);
        knowledgeRecycler.setAdapter(knowledgeAdapter);
        return knowledgeRecycler;
    }

    /**
     * ButterKnife fills these fields from the card layout by id when the holder is constructed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_report_type)
        TextView tvReportType;
        @BindView(R.id.tv_rank)
        TextView tvRank;
        @BindView(R.id.tv_report_content)
        TextView tvReportContent;
        @BindView(R.id.ll_add_custom_view)
        LinearLayout llCustomView;
        @BindView(R.id.cl_image_container)
        View clImageContainer;
        @BindView(R.id.image_1)
        ImageView ivImage1;
        @BindView(R.id.image_2)
        ImageView ivImage2;
        @BindView(R.id.image_3)
        ImageView ivImage3;
        @BindView(R.id.trend_view)
        TopicTrendView trendView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //添加自测成绩view
    private void addSelfScoreView(int score, LinearLayout llCustomView) {
        // A negative score means no self-score part; the bar max of 100 below treats the score as
        // a 0 to 100 value.
        if (score >= 0) {
            llCustomView.setVisibility(View.VISIBLE);
            //防止view被重新关联
            if (llCustomView.getChildCount() > 0) {
                llCustomView.removeAllViews();
            }
            // Reuses the exam rank row layout but sets no rank text; inflating with no parent lets
            // the LinearLayout give it default params on addView.
            View view = inflater.inflate(R.layout.item_hw_report_exam_layout, null);
            TextView tvStuName = (TextView) view.findViewById(R.id.tv_stu_name);
            tvStuName.setText(user.pupilUsername);
            CircleImageView ivHeader = (CircleImageView) view.findViewById(R.id.iv_stu_header_image);
            ivHeader.setCircle(true);
            // The header URL is IMAGE_BASE_URL followed by the path BitmapCache.getImagePath
            // derives from the pupil's header picture.
            String headerUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.getImagePath(user.pupilHeaderPic);
            ImageLoader.getInstance().displayImage(headerUrl, ivHeader, imageOptions);
            TextView tvSelfScore = (TextView) view.findViewById(R.id.tv_exam_score);
            tvSelfScore.setText(String.valueOf(score));
            ProgressBar selfScoreProgress = (ProgressBar) view.findViewById(R.id.progress_exam_score);
            selfScoreProgress.setMax(100);
            animateProgress(selfScoreProgress, score);
            llCustomView.addView(view);
        }
    }

    //添加近30天拍题情况
    private void addTopicTrendView(LearnReportDetailActivity.LearnReportItem item, LinearLayout llCustomView) {
        Logger.debug("-------------addTopicTrendView()");
        // A sortOrder below 1 skips the block entirely; otherwise it is formatted into the
        // class-rank text.
        if (item.sortOrder >= 1) {
            llCustomView.setVisibility(View.VISIBLE);
            //防止view被重新关联
            llCustomView.removeAllViews();
            View view = inflater.inflate(R.layout.item_hw_30_day_topic_trend_layout, null);
            TextView tvTopicRankInClass = (TextView) view.findViewById(R.id.tv_topic_rank_in_class);
            String rankText = String.format(context.getString(R.string.text_topic_rank_in_class), item.sortOrder);
            tvTopicRankInClass.setText(rankText);
            FrameLayout flContainer = (FrameLayout) view.findViewById(R.id.fl_circle_container);
            // Each tag is a header picture path; headers are added in list order into one
            // FrameLayout so they overlap.
            if (item.tags != null && !item.tags.isEmpty()) {
                for (int i = 0; i < item.tags.size(); i++) {
                    CircleImageView header = createHeaderView(i, item.tags.get(i));
                    flContainer.addView(header);
                }
            }
            llCustomView.addView(view);
        }
    }

    private CircleImageView createHeaderView(int index, String headerUrl) {
        // Places each 30dp header against the right edge, shifted left by 20dp per index, so
        // neighbours overlap by 10dp; index 0 sits at the edge and index 2 gets a 40dp right
        // margin, and later headers are drawn on top.
        CircleImageView headerView = (CircleImageView) inflater.inflate(R.layout.item_hw_report_stu_header_layout, null);
        headerView.setCircle(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CommonUtils.dip2px(30), CommonUtils.dip2px(30));
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.rightMargin = CommonUtils.dip2px(20) * index;
        headerView.setLayoutParams(params);
        headerUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.getImagePath(headerUrl);
        ImageLoader.getInstance().displayImage(headerUrl, headerView, new ImageSize(CommonUtils.dip2px(30), CommonUtils.dip2px(30)));
        return headerView;
    }

    //添加考试成绩对比view
    private void addExamRankViews(List<ExamInfo> exams, LinearLayout llCustomView) {
        // With no exams the method returns before touching llCustomView, which stays hidden from
        // the reset.
        if (exams == null || exams.isEmpty()) {
            return;
        }
        llCustomView.setVisibility(View.VISIBLE);
        //防止view被重新关联
        llCustomView.removeAllViews();
        // With three or more exams only a window of three rows around the current pupil is shown.
        // For five exams with the pupil at index 2, indices 1, 2 and 3 are shown as ranks 2, 3 and
        // 4; if the pupil's id is not in the list, no rows are added.
        if (exams.size() >= 3) {
            int size = exams.size();
            for (int i = 0; i < size; i++) {
                ExamInfo exam = exams.get(i);
                if (exam.getPupilId() == user.pupilId) {
                    if (i == 0) {
                        addExamRankItem(i, exam, llCustomView, true);
                        addExamRankItem(i + 1, exams.get(i + 1), llCustomView, false);
                        addExamRankItem(i + 2, exams.get(i + 2), llCustomView, false);
                    } else if (i == --size) {
                        addExamRankItem(i - 2, exams.get(i - 2), llCustomView, false);
                        addExamRankItem(i - 1, exams.get(i - 1), llCustomView, false);
                        addExamRankItem(i, exam, llCustomView, true);
                    } else {
                        addExamRankItem(i - 1, exams.get(i - 1), llCustomView, false);
                        addExamRankItem(i, exam, llCustomView, true);
                        addExamRankItem(i + 1, exams.get(i + 1), llCustomView, false);
                    }
                    break;
                }
            }
        } else {
            // With one or two exams every row is shown in order, and only the row whose pupil id
            // matches the user is highlighted.
            int i = 0;
            for (ExamInfo exam : exams) {
                addExamRankItem(i++, exam, llCustomView, exam.getPupilId() == user.pupilId);
            }
        }
    }

    /*
    * 添加考试成绩排名条目,
    * @param rank 排名
    * @param exam 排名对应的项
    * @param llCustomView 显示成绩排名的LinearLayout，这里每次动态创建一个view
    * @param secondScore 此条目是不是自测成绩
    */
    private void addExamRankItem(int rank, ExamInfo exam, LinearLayout llCustomView, boolean secondScore) {
        View view = inflater.inflate(R.layout.item_hw_report_exam_layout, null);
        TextView tvStuRank = (TextView) view.findViewById(R.id.tv_stu_rank);
        CircleImageView ivHeader = (CircleImageView) view.findViewById(R.id.iv_stu_header_image);
        ivHeader.setCircle(true);
        String headerUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.getImagePath(exam.getPupilHeaderPic());
        ImageLoader.getInstance().displayImage(headerUrl, ivHeader, imageOptions);
        TextView tvStuName = (TextView) view.findViewById(R.id.tv_stu_name);
        TextView tvExamScore = (TextView) view.findViewById(R.id.tv_exam_score);
        ProgressBar examProgress = (ProgressBar) view.findViewById(R.id.progress_exam_score);
        if (secondScore) {
            // The highlighted row drops its padding and uses the accent colours and a different
            // progress drawable to stand out from the others.
            view.setPadding(0, 0, 0, 0);
            tvStuRank.setTextColor(context.getResources().getColor(R.color.color_fb623a));
            ivHeader.setBackgroundColor(0x00);
            tvExamScore.setTextColor(context.getResources().getColor(R.color.color_fb623a));
            tvStuName.setTextColor(context.getResources().getColor(R.color.text_clear_color_69));
            examProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.item_exam_score_ration));
        }
        tvStuRank.setText(String.valueOf(rank + 1));
        // The score string is shown as it is, while the bar uses Float.valueOf rounded, so "87.5"
        // shows 87.5 text and animates to 88; a non-numeric score string throws
        // NumberFormatException here.
        tvExamScore.setText(exam.getScore());
        tvStuName.setText(exam.getPupilName());
        animateProgress(examProgress, Math.round(Float.valueOf(exam.getScore())));
        llCustomView.addView(view);
    }

    private void animateProgress(final ProgressBar progress, int score) {
        // Animates from 0 up to score over one second, setting the bar's progress on each frame,
        // so the bar's max decides how full it ends.
        ValueAnimator animator = ValueAnimator.ofInt(0, score);
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                progress.setProgress(value);
            }
        });
        animator.start();
    }
}
