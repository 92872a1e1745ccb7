/*
 * Shows the logged-in pupil's help requests as a list that fills five entries at a time, and lets
 * each entry be removed after a confirmation dialog. initViews requests the full list.
 * onTaskResult stores it in helpInfos and hands the list updates to the handler, whose appendPage
 * copies the next slice into displayedInfos, the only list the adapter reads. Pull-down and
 * pull-up on the swipe layout both append the next slice. A confirmed removal sends a request; its
 * result drops the matching entry and rebuilds displayedInfos from the first slice, with
 * loadedCount shared by all these paths as the index of the next entry to show.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.HelpInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.UrgentHelpRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.SwipeRefreshLayout;
import com.pridevio.view.ThemeDialog.ThemeDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的求助
 */
public class MyHelpActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The logged-in user, read from the session manager in initViews; its pupilId selects whose
     * list is requested.
     */
    private UserInfo currentUser;

    // view
    private TextView backButton;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private ListView listView;
    private HelpListAdapter adapter;

    // parameter
    private List<HelpInfo> helpInfos = new ArrayList<HelpInfo>();
    /**
     * The part of helpInfos actually shown. appendPage grows it, and only a removal clears it.
     */
    private List<HelpInfo> displayedInfos = new ArrayList<HelpInfo>();
    /**
     * Number of helpInfos entries already copied into displayedInfos, which is also the index of
     * the next one to copy.
     */
    private int loadedCount = 0;
    /**
     * Size of helpInfos when the list arrived. Rows are numbered downward from it, and a removal
     * does not change it.
     */
    private int totalCount = 0;

    // error info
    private String errorMessage;

    // message
    private static final int MSG_DATA_LOADED = 0;
    /**
     * Asks the handler to redraw the list without adding rows.
     */
    private static final int MSG_VIEW_REFRESH = 1;
    private static final int MSG_NETWORK_ERROR = 2;

    /**
     * One listener shared by all preview images; it resizes each view while and after its image
     * loads.
     */
    private ImageLoadingListener imageLoadListener = new TopicImageListener();
    private TopicLoader accountService;
    private BitmapCache eventTracker;
    /**
     * Built in initViews: memory and disk caching, EXIF orientation, a fallback drawable on
     * failure, and corners rounded by 10.
     */
    DisplayImageOptions displayOptions;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper. Every list redraw or toast sent here therefore happens on that thread,
     * whatever thread onTaskResult is called on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    // Copies the next five entries of the newly stored list into displayedInfos
                    // before the redraw.
                    appendPage();
                    adapter.notifyDataSetChanged();
                    // The placeholder is tied to the list only once a result is in, so it appears
                    // when the loaded list turns out empty.
                    listView.setEmptyView(emptyView);
                    break;
                case MSG_VIEW_REFRESH:
                    adapter.notifyDataSetChanged();
                    listView.setEmptyView(emptyView);
                    break;
                case MSG_NETWORK_ERROR:
                    Toast.makeText(MyHelpActivity.this, "无网络连接!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 204:
                    Toast.makeText(MyHelpActivity.this, "移除求助失败，请检查您的网络!",
                            Toast.LENGTH_SHORT).show();
                    break;
                // The removal has already rebuilt displayedInfos in onTaskResult, so only a redraw
                // and the confirmation toast are left.
                case 203:
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MyHelpActivity.this, "移除成功!",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_help_activity);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, BaseRequest request) {
        switch (requestCode) {
            // 请求数据成功
            case 192:
                // Replaces the whole backing list. displayedInfos and loadedCount are left
                // untouched here.
                helpInfos = ((UrgentHelpRequest) request).getHelpList();
                // Saved for the descending row numbers built in getView.
                totalCount = helpInfos.size();
                handler.sendEmptyMessage(MSG_DATA_LOADED);
                break;
            case 191:
                handler.sendEmptyMessage(MSG_VIEW_REFRESH);
                break;
            // 移除求助
            case 203:
                // The id of the removed topic is read back from the finished request and matched
                // against each entry's topicId below.
                long topicId = ((UrgentHelpRequest) request).getTopicId();
                HelpInfo target = null;
                if (helpInfos != null) {
                    // The loop does not stop at a match, so if several entries share the id, the
                    // last one is the one removed.
                    for (int i = 0; i < helpInfos.size(); i++) {
                        HelpInfo info = helpInfos.get(i);
                        if (info.topicId == topicId) {
                            target = info;
                        }
                    }
                }
                // When no entry matches, both lists stay as they are, but the success toast is
                // still sent.
                if (target != null) {
                    helpInfos.remove(target);
                    if (displayedInfos != null) {
                        // Restarting from zero keeps displayedInfos in step with the shortened
                        // helpInfos, but shows only the first five entries again. Example: with 12
                        // entries and 10 shown, removing one leaves 11 and shows entries 0 to 4.
                        displayedInfos.clear();
                        loadedCount = 0;
                        appendPage();
                    }
                }
                // Sent through the handler so that the redraw and the toast run on the main
                // thread.
                handler.sendEmptyMessage(203);
                break;
            case 204:
                // Kept in a field. The handler's toast for this case uses a fixed text instead.
                errorMessage = ((UrgentHelpRequest) request).getMessage();
                handler.sendEmptyMessage(204);
                break;
        }
    }

    @SuppressLint({ "InlinedApi", "ResourceAsColor" })
    @Override
    public void initViews() {
        backButton = (TextView) this.findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.txt_title);
        titleText.setText(R.string.my_help);
        titleText.setVisibility(View.VISIBLE);

        // currentUser must be set here, before the request at the end of this method reads its
        // pupilId.
        accountService = ClientApplication.getInstance().getSessionManager();
        currentUser = accountService.getLoginedUser((Context) this);

        // A BitmapCache bound to this activity, with its cache directory set to the topic-info
        // folder from Event.
        eventTracker = new BitmapCache(this);
        eventTracker.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).showImageOnFail(R.drawable.topic_load_fail)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
        emptyView = this.findViewById(R.id.empty_view_layout);
        listView = (ListView) this.findViewById(R.id.help_topic_list);
        listView.setFocusable(false);
        // The adapter reads displayedInfos directly, so every change to that list must be followed
        // by notifyDataSetChanged on the main thread.
        adapter = new HelpListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // 设置下拉进度的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Enables both pull directions; the layout reports them through onRefresh and onLoadMore.
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setLoadMoreEnabled(true);

        // Starts the list load with this activity as the callback; the loaded list is stored in
        // helpInfos.
        sendRequest(new UrgentHelpRequest(currentUser.pupilId, 2), this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tag is the HelpInfo set at the end of getView. Rows bound without an entry carry no
        // tag, and a click on them is ignored.
        HelpInfo info = (HelpInfo) view.getTag();
        if (info != null) {
            Intent intent = new Intent(this, HelpTopicDetailActivity.class);
            // Passes the entry to the detail screen as an intent extra, so HelpInfo must be
            // Serializable or Parcelable.
            intent.putExtra("helpInfo", info);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Posting to the handler runs the append and redraw on the main thread after the swipe
        // callback returns. setLoading(false) then ends the footer spinner.
        handler.post(new Runnable() {

            @Override
            public void run() {
                appendPage();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoading(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-down does not reload from the server. Like onLoadMore, it appends the next five
        // entries, and the spinner is turned on and off within the same posted task.
        handler.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                appendPage();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 列表项控件
     */
    public class ViewHolder {
        /**
         * getView fills a fresh holder on every call and does not store it on the row, so these
         * fields only gather that call's views.
         */
        public TextView replyText;
        public TextView knowledgeText;
        public TextView timeText;
        public ImageView topicImageFirst;
        public ImageView topicImageSecond;
        public ImageView topicImageThird;
        public ImageView learnMenu;
        public TextView dividerLine;
        public TextView numberText;
        public TextView deleteButton;
    }

    /**
     * Adapter over displayedInfos; it keeps no list of its own.
     */
    class HelpListAdapter extends BaseAdapter {
        /* 上下文 */
        private Context context;
        /* 布局填充 */
        private LayoutInflater inflater;
        /* 话题列表数量 */
        private int count = 0;

        public HelpListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Has no body. The adapter's data comes only from displayedInfos.
         */
        public void setTopics(List<CreateTopicInfo> topics) {
        }

        @Override
        public int getCount() {
            // Recomputed on every call, so the count always matches the current size of
            // displayedInfos.
            count = displayedInfos.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return displayedInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an entry's id shifts when a removal moves the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HelpInfo info = (HelpInfo) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_help_list_item, null);
            }
            ViewHolder holder = new ViewHolder();
            if (info != null) {
                holder.topicImageFirst = (ImageView) convertView
                        .findViewById(R.id.topic_view);
                holder.topicImageSecond = (ImageView) convertView
                        .findViewById(R.id.topic_view1);
                holder.topicImageThird = (ImageView) convertView
                        .findViewById(R.id.topic_view2);
                // A recycled row may lack any of the three image views. In that case the
                // preview-list layout is inflated instead to supply them.
                if (holder.topicImageFirst == null
                        || holder.topicImageSecond == null
                        || holder.topicImageThird == null) {
                    convertView = inflater.inflate(
                            R.layout.topic_preview_list_item, null);
                    holder.topicImageFirst = (ImageView) convertView
                            .findViewById(R.id.topic_view);
                    holder.topicImageSecond = (ImageView) convertView
                            .findViewById(R.id.topic_view1);
                    holder.topicImageThird = (ImageView) convertView
                            .findViewById(R.id.topic_view2);
                }
                // topicUrl holds one image path or several comma-separated paths. Each path is
                // hashed with md5 and appended to imageBaseUrl to form its download address.
                if (info != null && !TextUtils.isEmpty(info.topicUrl)) {
                    if (info.topicUrl.contains(",")) {
                        String[] urls = info.topicUrl.split(",");
                        // Example: "a.jpg,b.jpg" splits into two parts, which fill the first two
                        // views, and the third view is hidden.
                        if (urls.length == 2) {
                            String imageUrl = AppConfig.imageBaseUrl
                                    + BitmapCache.md5(urls[0]);
                            ImageLoader.getInstance().displayImage(imageUrl,
                                    holder.topicImageFirst, displayOptions,
                                    imageLoadListener);
                            holder.topicImageFirst.setVisibility(View.VISIBLE);
                            String imageUrl1 = AppConfig.imageBaseUrl
                                    + BitmapCache.md5(urls[1]);
                            ImageLoader.getInstance().displayImage(imageUrl1,
                                    holder.topicImageSecond, displayOptions,
                                    imageLoadListener);
                            holder.topicImageSecond.setVisibility(View.VISIBLE);
                            holder.topicImageThird.setVisibility(View.GONE);
                        } else if (urls.length == 3) {
                            String imageUrl = AppConfig.imageBaseUrl
                                    + BitmapCache.md5(urls[0]);
                            ImageLoader.getInstance().displayImage(imageUrl,
                                    holder.topicImageFirst, displayOptions,
                                    imageLoadListener);
                            holder.topicImageFirst.setVisibility(View.VISIBLE);
                            String imageUrl1 = AppConfig.imageBaseUrl
                                    + BitmapCache.md5(urls[1]);
                            ImageLoader.getInstance().displayImage(imageUrl1,
                                    holder.topicImageSecond, displayOptions,
                                    imageLoadListener);
                            holder.topicImageSecond.setVisibility(View.VISIBLE);
                            String imageUrl2 = AppConfig.imageBaseUrl
                                    + BitmapCache.md5(urls[2]);
                            ImageLoader.getInstance().displayImage(imageUrl2,
                                    holder.topicImageThird, displayOptions,
                                    imageLoadListener);
                            holder.topicImageThird.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A single path fills only the first view, and the other two are hidden.
                        String imageUrl = AppConfig.imageBaseUrl
                                + BitmapCache.md5(info.topicUrl);
                        ImageLoader.getInstance().displayImage(imageUrl,
                                holder.topicImageFirst, displayOptions,
                                imageLoadListener);
                        holder.topicImageFirst.setVisibility(View.VISIBLE);
                        holder.topicImageSecond.setVisibility(View.GONE);
                        holder.topicImageThird.setVisibility(View.GONE);
                    }
                }
                holder.knowledgeText = (TextView) convertView
                        .findViewById(R.id.topic_knowledge_point_tv);
                holder.learnMenu = (ImageView) convertView
                        .findViewById(R.id.topic_learn_meun);
                // Hides the learn menu of the shared layout on this screen.
                holder.learnMenu.setVisibility(View.GONE);

                holder.dividerLine = (TextView) convertView
                        .findViewById(R.id.topic_preview_divide_line);
                // Hides the divider above the first row.
                if (position == 0) {
                    holder.dividerLine.setVisibility(View.GONE);
                }
                // Rows count down from totalCount. With 12 entries, position 0 reads 12 and
                // position 5 reads 7, shown as "07" after the zero padding below.
                int n = totalCount - position;
                String num = "" + n;
                String knPoint;
                // A null knowledgePoint is treated as empty, so the fallback text is shown for it.
                if (info.knowledgePoint == null) {
                    knPoint = "";
                } else {
                    knPoint = info.knowledgePoint;
                }
                if (n < 10) {
                    int nextNumber = n + 1;
                    num = "0" + num;
                }
                if ("".equals(knPoint)) {
                    holder.knowledgeText.setVisibility(View.VISIBLE);
                    holder.knowledgeText.setText(num + "  " + "未指定知识点");
                } else {
                    holder.knowledgeText.setVisibility(View.VISIBLE);
                    holder.knowledgeText.setText(num + "  " + knPoint);
                }

                holder.timeText = (TextView) convertView
                        .findViewById(R.id.topic_time);
                // Time.month is zero-based, hence the +1. The minute is not padded, so 9:05 comes
                // out as "9:5".
                Time time = new Time();
                time.set(info.addUrgentTime);
                String timeString = (time.month + 1) + "." + time.monthDay
                        + " " + time.hour + ":" + time.minute;
                holder.timeText.setText(timeString);

                holder.deleteButton = (TextView) convertView
                        .findViewById(R.id.delete_help);
                // Each bind sets a new listener that captures this row's entry, so a recycled row
                // removes the entry it currently shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRemoveDialog(info);
                    }
                });
                holder.replyText = (TextView) convertView
                        .findViewById(R.id.help_reply);
                // The reply count shown is studyPlanNum plus courseNum. The no-reply text is used
                // only when both are zero.
                if (info.courseNum == 0 && info.studyPlanNum == 0) {
                    holder.replyText.setText(R.string.topic_no_reply);
                } else {
                    holder.replyText.setText(String.format(context
                            .getResources().getString(
                                    R.string.topic_reply_format), String
                            .valueOf(info.studyPlanNum + info.courseNum)));
                }
                // The tag carries the entry to onItemClick.
                convertView.setTag(info);
            }
            return convertView;
        }
    }

    /**
     * Copies up to five more entries from helpInfos into displayedInfos, starting at loadedCount.
     * Example: with 12 entries and loadedCount 10, entries 10 and 11 are added, the other passes
     * do nothing, and loadedCount ends at 12. Later calls then add nothing, and an empty helpInfos
     * gives maxPage 0 and no change.
     */
    private void appendPage() {
        int maxPage = helpInfos.size();
        for (int i = 0; i < 5; i++) {
            if (loadedCount <= maxPage - 1) {
                displayedInfos.add(helpInfos.get(loadedCount++));
            }
        }
    }

    // 内部类
    private static class TopicImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // Keeps the bitmap's aspect ratio at the fixed width by scaling the height. With a
            // width of 662 px and an 800x600 bitmap, the height becomes 662/800*600 = 496.5,
            // truncated to 496.
            if (loadedImage != null && loadedImage != null) {
                ImageView imgView = (ImageView) view;
                if (imgView != null) {
                    ViewGroup.LayoutParams params = imgView.getLayoutParams();
                    // The width is the screen width minus 58 dp, converted to pixels with the
                    // screen density.
                    params.width = ClientApplication.getScreenWidth()
                            - (int) (58 * CommonUtils.density);
                    params.height = (int) ((float) params.width
                            / loadedImage.getWidth() * loadedImage.getHeight());
                    imgView.setLayoutParams(params);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Before loading, each view gets the same width, a fixed 251 dp height and a loading
            // drawable, so the row keeps its space until the bitmap arrives.
            ImageView imgView = (ImageView) view;
            if (imgView != null) {
                ViewGroup.LayoutParams params = imgView.getLayoutParams();
                params.width = ClientApplication.getScreenWidth()
                        - (int) (58 * CommonUtils.density);
                params.height = (int) (251 * CommonUtils.density);
                imgView.setLayoutParams(params);
                imgView.setImageResource(R.drawable.topic_loading);
            }
        }
    }

    /**
     * Asks for confirmation before removing; only the positive button sends a request.
     */
    public void showRemoveDialog(final HelpInfo info) {
        new ThemeDialogBuilder(this).setMessage("移出提示")
                .setTitle("是否要将该题从求助列表中移除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal request carries only the topic id and is sent with this
                        // activity as the callback; the matching entry is dropped when the result
                        // comes back.
                        UrgentHelpRequest request = new UrgentHelpRequest(
                                info.topicId, 3);
                        sendRequest(request, MyHelpActivity.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
