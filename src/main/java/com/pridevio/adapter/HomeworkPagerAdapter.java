package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ItemProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业改错适配器
 */
public class HomeworkPagerAdapter implements ItemProvider, View.OnClickListener
{
    private Context context;
    private LayoutInflater inflater;
    private List<HomeworkCorrectInfo> corrections;

    private ArrayList<String> imageUrls;
    private OnItemClickListener listener;
    private com.pridevio.common.OnItemClickListener shareInfo;

    public void setListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public HomeworkPagerAdapter(Context context, List<HomeworkCorrectInfo> corrections, ArrayList<String> imageUrls, com.pridevio.common.OnItemClickListener shareInfo)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.corrections = corrections;
        this.imageUrls = imageUrls;
        this.shareInfo = shareInfo;
    }

    @Override
    public int getCount()
    {
        return corrections == null ? 0 : corrections.size();
    }

    @Override
    public BaseInfo getInfo(int position)
    {
        return null;
    }

    public HomeworkCorrectInfo getCorrection(int position)
    {
        return corrections.get(position);
    }

    public HomeworkCorrectInfo.TopicInfoBean getTopicInfoAt(int position)
    {
        return corrections.get(position).getTopicInfo();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View createView(int position)
    {
        View view = inflater.inflate(R.layout.item_start_answer_pager_layout, null, false);

        PagerItemViews views = new PagerItemViews();

        HomeworkCorrectInfo correctInfo = corrections.get(position);
        final HomeworkCorrectInfo.TopicInfoBean topicInfo = correctInfo.getTopicInfo();
        if (topicInfo == null)
        {
            view = null;
        }
        else
        {
            views.imageView1 = (ImageView)view.findViewById(R.id.image_view);
            views.imageView1.setOnClickListener(this);
            views.imageView2 = (ImageView)view.findViewById(R.id.image_view_1);
            views.imageView2.setOnClickListener(this);
            views.imageView3 = (ImageView)view.findViewById(R.id.image_view_2);
            views.imageView3.setOnClickListener(this);

            views.topicContainer = (LinearLayout)view.findViewById(R.id.ll_topic_container);
            views.choiceContainer = (LinearLayout)view.findViewById(R.id.ll_choice_container);

            switch (topicInfo.getTopicCategory())
            {
            case "otherOption":
                views.answerImage1 = (ImageView)view.findViewById(R.id.iv_answer_image01);
                views.answerImage1.setOnClickListener(this);
                views.answerImage2 = (ImageView)view.findViewById(R.id.iv_answer_image02);
                views.answerImage2.setOnClickListener(this);
                views.answerImage3 = (ImageView)view.findViewById(R.id.iv_answer_image03);
                views.answerImage3.setOnClickListener(this);
                views.deleteImage1 = (ImageView)view.findViewById(R.id.iv_delete_image_01);
                views.deleteImage1.setOnClickListener(this);
                views.deleteImage2 = (ImageView)view.findViewById(R.id.iv_delete_image_02);
                views.deleteImage2.setOnClickListener(this);
                views.deleteImage3 = (ImageView)view.findViewById(R.id.iv_delete_image_03);
                views.deleteImage3.setOnClickListener(this);

                views.frame1Container = (FrameLayout)view.findViewById(R.id.fl_image01_container);
                views.frame2Container = (FrameLayout)view.findViewById(R.id.fl_image02_container);
                views.frame3Container = (FrameLayout)view.findViewById(R.id.fl_image03_container);

                views.createTopicView = (TextView)view.findViewById(R.id.tv_create_answer_topic);
                views.createTopicView.setOnClickListener(this);

                views.choiceContainer.setVisibility(View.GONE);
                views.topicContainer.setVisibility(View.VISIBLE);
                break;

            case "singleOption":
                views.optionRecycler = (RecyclerView)view.findViewById(R.id.item_recycler_view);
                views.optionRecycler.setVisibility(View.VISIBLE);
                RecyclerView.LayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.optionRecycler.setLayoutManager(manager);
                HomeworkAnswerAdapter answerAdapter = new HomeworkAnswerAdapter(context, imageUrls);
                answerAdapter.setItemClickListener(shareInfo);
                views.optionRecycler.setAdapter(answerAdapter);

                views.topicContainer.setVisibility(View.GONE);
                views.choiceContainer.setVisibility(View.VISIBLE);
                view.setTag(R.id.tag_first, answerAdapter);
                break;
            }

            view.setTag(views);
        }

        return view;
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            listener.onClick2(v);
        }
    }

    public void notifyClick(View page)
    {
        HomeworkAnswerAdapter answerAdapter = (HomeworkAnswerAdapter)page.getTag(R.id.tag_first);
        answerAdapter.clearSelection();
    }

    public void setPosition(View page, int position)
    {
        HomeworkAnswerAdapter answerAdapter = (HomeworkAnswerAdapter)page.getTag(R.id.tag_first);
        answerAdapter.toggleSelection(position);
    }

    public String getAnswerText(View page)
    {
        HomeworkAnswerAdapter answerAdapter = (HomeworkAnswerAdapter) page.getTag(R.id.tag_first);
        return answerAdapter.getSelectedAnswers();
    }

    public class PagerItemViews
    {
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;

        public RecyclerView optionRecycler; // 选择题选项的容器

        public ImageView answerImage1;
        public ImageView answerImage2;
        public ImageView answerImage3;
        public ImageView deleteImage1;
        public ImageView deleteImage2;
        public ImageView deleteImage3;
        public TextView createTopicView;

        public LinearLayout topicContainer; // 答疑题的容器
        public LinearLayout choiceContainer; // 选择题的容器
        public FrameLayout frame1Container;
        public FrameLayout frame2Container;
        public FrameLayout frame3Container;
    }

    public interface OnItemClickListener
    {
        void onClick2(View view);
    }
}
