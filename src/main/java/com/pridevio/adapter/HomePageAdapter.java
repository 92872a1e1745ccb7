/*
 * Feeds a home page RecyclerView a mixed list of cards, each stored as an integer view type paired
 * with its payload. addItems appends entries, expanding topic, micro course and learn record lists
 * into one entry per element and substituting an empty-state type for empty topic or course lists.
 * createItem maps each type to a holder and layout, and bindItem passes the payload together with
 * shared state: userInfo, the two header flags, the whole micro course list and the click
 * listener. None of the setters or addItems notify the view, so later changes show only after a
 * notify call such as refreshItemsOfType. The most recently created study timer holder is kept so
 * the rank animation methods can reach it.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.myapplication.model.LearnRecordList;
import com.myapplication.model.MicroCourseListHolder;
import com.myapplication.model.TopicListHolder;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.LearnReportFragment;
import com.pridevio.view.card.BannerViewHolder;
import com.pridevio.view.card.BaseViewHolder;
import com.pridevio.view.card.ChargeClassViewHolder;
import com.pridevio.view.card.LearnReportViewHolder;
import com.pridevio.view.card.MainMenuViewHolder;
import com.pridevio.view.card.MicroCourseHeaderViewHolder;
import com.pridevio.view.card.MicroCourseViewHolder;
import com.pridevio.view.card.PublicClassViewHolder;
import com.pridevio.view.card.ScoreRankViewHolder;
import com.pridevio.view.card.StudyTimerViewHolder;
import com.pridevio.view.card.SubjectViewHolder;
import com.pridevio.view.card.TopicViewHolder;
import com.pridevio.view.card.TopicsHeaderViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomePageAdapter extends RecyclerView.Adapter
        implements com.pridevio.utils.HomePageDataHandler {

    /**
     * Each pair holds a view-type code from 1 to 14 and its payload, in display order;
     * getItemViewType returns the code unchanged, and the codes must match the cases in createItem
     * and bindItem.
     */
    private ArrayList<Pair<Integer,Object>> items;

    private Context context;
    private UserInfo userInfo;
    /**
     * Replaced every time createItem builds a type-4 holder, so only the latest one receives the
     * animation calls below.
     */
    private StudyTimerViewHolder rankPage;
    /**
     * Created lazily on the first type-14 bind of a record not from today, then reused.
     */
    private SimpleDateFormat dateFormat;
    private View.OnClickListener clickListener;
    /**
     * The list from the most recent type-8 addItems call, handed to every micro course holder on
     * bind; it is replaced even when empty.
     */
    private List<MicroCourseInfo> microCourses;
    /**
     * Read by the type-9 topics header on each bind; showFlagY plays the same role for the type-6
     * micro course header.
     */
    private boolean showFlagX;
    private boolean showFlagY;
    /**
     * One-shot switch: when true, the next type-4 bind is skipped and the flag is cleared.
     */
    private boolean rankFlag = false;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItem only returns BaseViewHolder instances or subclasses.
        BaseViewHolder vh = (BaseViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public HomePageAdapter(Context context) {
        this.context = context;
        if (items != null) {
            items.clear();
        }
        items = new ArrayList<>();
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Does not notify the RecyclerView, so the list on screen is stale until a notify call.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Re-binds every position whose code equals type, so holders pick up the current userInfo and
     * flags; a null type throws when unboxed.
     */
    public void refreshItemsOfType(Integer type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).first.intValue() == type.intValue()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The content class depends on type: TopicListHolder for 11, MicroCourseListHolder for 8,
     * LearnRecordList for 14, any object otherwise. For example, three topics add three type-11
     * entries, while zero topics add one type-10 entry with a null payload.
     */
    public void addItems(Integer type, Object content) {
        if (type == 11){
            List<CreateTopicInfo> topics = ((TopicListHolder)content).items;
            if (topics.size() > 0) {
                for (int i = 0; i < topics.size(); i++) {
                    items.add(new Pair<Integer, Object>(11, topics.get(i)));
                }
            } else {
                items.add(new Pair<Integer, Object>(10, null));
            }
        } else if (type == 8){
            List<MicroCourseInfo> courses = ((MicroCourseListHolder)content).items;
            microCourses = courses;
            if (courses.size() > 0) {
                for (int i = 0; i < courses.size(); i++) {
                    items.add(new Pair<Integer, Object>(8, courses.get(i)));
                }
            } else {
                // Empty course list becomes a single type-7 placeholder with no payload.
                items.add(new Pair<Integer, Object>(7, null));
            }
        } else if (type == 14) {
            LearnRecordList list = (LearnRecordList)content;
            List<LearnReportFragment.LearnReportRecord> records = list.getRecords();
            // A null or empty record list adds nothing, not even a placeholder.
            if (records != null && !records.isEmpty()) {
                for (LearnReportFragment.LearnReportRecord r : records) {
                    items.add(new Pair<Integer, Object>(type, r));
                }
            }
        } else {
            items.add(new Pair<Integer, Object>(type, content));
        }
    }

    public void setShowFlagX(boolean showFlagX) {
        this.showFlagX = showFlagX;
    }

    public void setShowFlagY(boolean showFlagY) {
        this.showFlagY = showFlagY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).first;
    }

    public void bindItem(BaseViewHolder holder, int position) {

        // Ignores positions beyond the list instead of throwing.
        if (position >= items.size()) {
            return;
        }

        int type = items.get(position).first;
        switch (type) {
            // Types 7 and 10 have no case, so their placeholder layouts are shown without binding.
            case 1:
                holder.bindData(items.get(position).second);
                break;
            case 2:
                holder.bindData(items.get(position).second);
                ((SubjectViewHolder) holder).setUserInfo(userInfo);
                break;
            case 3:
                ((ScoreRankViewHolder) holder).setUserInfo(userInfo);
                holder.bindData(items.get(position).second);
                break;
            case 4:
                // rankFlag 为 true 时跳过本次绑定，并将其重置
                if (!rankFlag) {
                    holder.bindData(items.get(position).second);
                    ((StudyTimerViewHolder) holder).setUser(userInfo);
                } else {
                    rankFlag = false;
                }
                break;
            case 5:
                ((MainMenuViewHolder) holder).setUserInfo(userInfo);
                break;
            case 6:
                // The flag is reapplied on every bind so a recycled header always reflects the
                // current value.
                if (showFlagY) {
                    ((MicroCourseHeaderViewHolder) holder).setShowFlag(true);
                } else {
                    ((MicroCourseHeaderViewHolder) holder).setShowFlag(false);
                }
                break;
            case 8:
                ((MicroCourseViewHolder)holder).bindData(items.get(position).second);
                ((MicroCourseViewHolder)holder).setMicroCourses(microCourses);
                break;
            case 9:
                if (showFlagX) {
                    ((TopicsHeaderViewHolder) holder).setShowFlag(true);
                } else {
                    ((TopicsHeaderViewHolder) holder).setShowFlag(false);
                }
                break;
            case 11:
                // Rebuilds, on each bind, the list of every type-11 payload in list order and
                // finds this item's 1-based place by reference equality. For example, with topics
                // at positions 5, 6 and 7, binding position 6 gives three topics and pagerIndex 2;
                // if no entry matches, pagerIndex stays 0.
                List<CreateTopicInfo> topicItems = new ArrayList<CreateTopicInfo>();
                int i = 0;
                // 当前题目在所有题目中的序号（从1开始）
                int pagerIndex = 0;
                while (i < items.size()) {
                    Pair<Integer, Object> itemArray = items.get(i);
                    if (11 == itemArray.first) {
                        topicItems.add((CreateTopicInfo)itemArray.second);
                        if (itemArray.second == items.get(position).second) {
                            pagerIndex = topicItems.size();
                        }
                    }
                    i++;
                }

                ((TopicViewHolder) holder).setTopics(topicItems);
                ((TopicViewHolder) holder).setCurrentIndex(pagerIndex);
                holder.bindData(items.get(position).second);
                break;
            case 12:
                holder.bindData(items.get(position).second);
                // Clicks are disabled only when no user is set.
                if (userInfo == null) {
                    ((PublicClassViewHolder)holder).setClickEnabled(false);
                }
                break;
            case 13:
                holder.bindData(items.get(position).second);
                if (userInfo == null) {
                    ((ChargeClassViewHolder)holder).setLoggedIn(false);;
                }
                break;
            case 14:
                LearnReportViewHolder vh = ((LearnReportViewHolder)holder);
                LearnReportFragment.LearnReportRecord data = (LearnReportFragment.LearnReportRecord) items.get(position).second;
                if (data != null) {
                    // Records from today show only the time of day in the device's format; older
                    // ones show month-day followed by hour:minute.
                    if (DateUtils.isToday(data.createTime)) {
                        int flag = DateUtils.FORMAT_SHOW_TIME;
                        String timeText = DateUtils.formatDateTime(context, data.createTime, flag);
                        vh.createTimeView.setText(timeText);
                    } else {
                        if (dateFormat == null) {
                            dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                        }
                        vh.createTimeView.setText(dateFormat.format(new Date(data.createTime)));
                    }

                    // Both the button and the whole row share the listener and carry the record as
                    // their tag, so the listener can read it with getTag; with no listener nothing
                    // is attached.
                    if (clickListener != null) {
                        vh.knowButton.setOnClickListener(clickListener);
                        vh.itemView.setOnClickListener(clickListener);
                        vh.knowButton.setTag(data);
                        vh.itemView.setTag(data);
                    }
                }
                break;
        }
    }

    /**
     * Each type gets its own layout; the placeholder types 7 and 10 use a plain BaseViewHolder,
     * and any unknown type falls back to the subject card.
     */
    public BaseViewHolder createItem(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        int type = viewType;
        switch (type) {
            case 1:
                holder = new BannerViewHolder(
                        View.inflate(context, R.layout.main_page_banner_view, null), context);
                break;
            case 2:
                holder = new SubjectViewHolder(
                        View.inflate(context, R.layout.main_page_subject_view, null), context);
                break;
            case 3:
                holder = new ScoreRankViewHolder(
                        View.inflate(context,R.layout.main_pager_analyse_report_layout, null), context);
                break;
            case 4:
                // Saving the holder here is what lets the rank animation methods work; an earlier
                // type-4 holder is no longer reachable through rankPage.
                rankPage = new StudyTimerViewHolder(View.inflate(context,
                        R.layout.main_page_rank_view, null), context);
                holder = rankPage;
                break;
            case 5:
                holder = new MainMenuViewHolder(
                        View.inflate(context, R.layout.main_page_blog_view, null), context);
                break;
            case 6:
                holder = new MicroCourseHeaderViewHolder(
                        View.inflate(context, R.layout.main_page_today_micro_course_header, null), context);
                break;
            case 7:
                holder = new BaseViewHolder(
                        View.inflate(context, R.layout.main_page_today_micro_course_no_data, null), context);
                break;
            case 8:
                holder = new MicroCourseViewHolder(
                        View.inflate(context, R.layout.item_main_page_video_view_layout, null), context);
                break;
            case 9:
                holder = new TopicsHeaderViewHolder(
                        View.inflate(context, R.layout.main_page_today_topics_header, null), context);
                break;
            case 10:
                holder = new BaseViewHolder(
                        View.inflate(context, R.layout.main_page_today_topics_no_data, null), context);
                break;
            case 11:
                holder = new TopicViewHolder(
                        View.inflate(context, R.layout.main_page_today_topic_view, null), context);
                break;
            case 12:
                holder = new PublicClassViewHolder(
                        View.inflate(context, R.layout.main_page_latest_public_class, null), context);
                break;
            case 13:
                holder = new ChargeClassViewHolder(
                        View.inflate(context, R.layout.main_page_charge_class, null), context);
                break;
            case 14:
                holder = new LearnReportViewHolder(
                        View.inflate(context, R.layout.item_home_page_fun_learn_report, null), context);
                break;
            default:
                holder = new SubjectViewHolder(
                        View.inflate(context, R.layout.main_page_subject_view, null), context);
                break;
        }

        return holder;
    }

    /**
     * Like the next three methods, this does nothing (or returns false) until a type-4 holder has
     * been created.
     */
    public void clearRankAnimation() {
        if (rankPage != null) {
            rankPage.clearAnimation();
        }
    }

    public void stopRankAnimation() {
        if (rankPage != null) {
            rankPage.stopAnimation();
        }
    }

    /**
     * Setting true makes the next type-4 bind leave the holder untouched.
     */
    public void setRankFlag(boolean rankFlag) {
        this.rankFlag = rankFlag;
    }

    public boolean isRankAnimating() {
        if(rankPage !=null){
            return rankPage.isAnimating();
        }else{
            return false;
        }

    }

    public void releaseRank() {
        if (rankPage != null) {
            rankPage.release();
        }
    }
}
