/*
 * Builds a view of the item_topic_view layout for each CreateTopicInfo in its own list, for
 * whatever consumes the ItemProvider interface. Each getView call inflates a new layout, with no
 * reuse, then looks up its child views into a TopicViewHolder stored on the view under the
 * R.id.tag_second key, and logs how long this took. The micro-course and study-plan views are
 * looked up only for the index set by setPosition; for every other index those holder fields stay
 * null. setTopics copies the given items into the adapter's own list, so later changes to the
 * caller's list are not seen.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.CustomListView;
import com.pridevio.view.ItemProvider;

import java.util.ArrayList;
import java.util.List;

public class TopicViewAdapter implements ItemProvider {

    private LayoutInflater inflater;
    private List<CreateTopicInfo> topics;
    /**
     * Index of the one item whose micro-course and study-plan views get looked up; stays 0 until
     * setPosition is called.
     */
    private int position;

    public TopicViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        topics = new ArrayList<>();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Clears and refills the list created in the constructor instead of replacing it; a null
     * argument makes addAll throw NullPointerException after the old items are already cleared.
     */
    public void setTopics(List<CreateTopicInfo> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
    }

    @Override
    public int getCount() {
        // The list is only ever assigned in the constructor, so the null check never fires and
        // this returns its size.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public BaseInfo getItem(int position) {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes when items are reordered.
        return position;
    }

    @Override
    public View getView(int position) {
        // Start time for the elapsed-time log written after the lookups.
        long start = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.item_topic_view, null);
        TopicViewHolder holder = new TopicViewHolder();
        holder.topicImage1 = (ImageView)view.findViewById(R.id.topic_view);
        holder.topicImage2 = (ImageView)view.findViewById(R.id.topic_view1);
        holder.topicImage3 = (ImageView)view.findViewById(R.id.topic_view2);

        // With setPosition(2), getView(2) fills the six micro-course and study-plan fields, while
        // getView(0) leaves them null, so code reading the holder must check them.
        if (this.position == position) {
            holder.microCourseCount = (TextView) view.findViewById(R.id.micro_course_count);
            holder.microCourseList = (CustomListView) view.findViewById(R.id.micro_course_list);
            holder.microCourseLayout = view.findViewById(R.id.micro_course_layout);

            holder.studyPlanLayout = view.findViewById(R.id.study_plan_layout);
            holder.studyPlanCount = (TextView) view.findViewById(R.id.study_plan_count);
            holder.studyPlanList = (CustomListView) view.findViewById(R.id.study_plan_list);
        }

        holder.similarityContainer = view.findViewById(R.id.similarity_container);
        holder.similarityText = (TextView) view.findViewById(R.id.tv_similarity_content);
        holder.textAnswerContent = (TextView) view.findViewById(R.id.text_answer_content);
        holder.faultAgainGroup = (RadioGroup) view.findViewById(R.id.fault_again_group);

        holder.pictureAnswer1 = (ImageView)view.findViewById(R.id.picture_answer_content);
        holder.pictureAnswer2 = (ImageView)view.findViewById(R.id.picture_answer_content1);
        holder.pictureAnswer3 = (ImageView)view.findViewById(R.id.picture_answer_content2);

        holder.knowledgePointGroup = (AutoLineRadioGroup) view.findViewById(R.id.knowledge_point_rg);
        holder.allTagGroup = (AutoLineRadioGroup) view.findViewById(R.id.allTag_autoLineTag);
        holder.importanceRating = (RatingBar) view.findViewById(R.id.rat_create_importance);
        holder.errorNumContent = (TextView) view.findViewById(R.id.error_num_content);
        holder.summarizeContent = (TextView) view.findViewById(R.id.summarize_content);
        holder.voiceContainer = view.findViewById(R.id.voice_content_layout);
        holder.voiceContent = (TextView) view.findViewById(R.id.tv_voice_content);
        holder.timeText = (TextView) view.findViewById(R.id.tv_time);

        // Stored under a keyed tag, leaving the view's plain tag free; readers must use
        // getTag(R.id.tag_second) to get the holder back.
        view.setTag(R.id.tag_second, holder);
        // Logs the milliseconds spent inflating and looking up views for this one item.
        Logger.log("-------------endTime = " + (System.currentTimeMillis() - start));
        return view;
    }

    /**
     * Non-static inner class whose public fields cache child views so callers can fill them
     * without repeated findViewById calls.
     */
    public class TopicViewHolder {
        public ImageView topicImage1;
        public ImageView topicImage2;
        public ImageView topicImage3;
        public ImageView pictureAnswer1;
        public ImageView pictureAnswer2;
        public ImageView pictureAnswer3;
        public TextView microCourseCount;
        public CustomListView microCourseList;
        public View microCourseLayout;
        public CustomListView studyPlanList;
        public TextView studyPlanCount;
        public View studyPlanLayout;
        public TextView similarityText;
        public View similarityContainer;
        public TextView textAnswerContent;
        public RadioGroup faultAgainGroup;

        public AutoLineRadioGroup allTagGroup;
        public AutoLineRadioGroup knowledgePointGroup;
        public RatingBar importanceRating;
        public TextView errorNumContent;
        public TextView summarizeContent;
        public TextView voiceContent;
        public TextView timeText;
        public View voiceContainer;
    }
}
