/*
 * Shows the logged-in pupil's help requests for a class as a pull-to-refresh list of topic cards,
 * revealed five at a time. initViews sends an UrgentHelpRequest, and onTaskResult receives the
 * outcome by event code. It hands UI work to handler, which pages the full helpList into pageList,
 * the list that HelpAdapter renders. helpList, pageList and pageStart are shared by these paths:
 * loadNextPage is the only place that advances pageStart, and removing a topic resets it and
 * rebuilds the first page. Each row's delete control opens a confirmation dialog whose positive
 * button sends a removal request.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.HelpTopicDetailActivity;
import com.pridevio.activity.MyClassActivity;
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
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;

public class MyHelpFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built once in initViews: disk caching only, EXIF orientation honoured, a fallback drawable
     * on failure and corners rounded by 10; shared by every image load in HelpAdapter.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private View rootView;
    private Activity activity;
    private ListView listView;
    private HelpAdapter adapter;
    private TopicLoader userService;
    private BitmapCache requestHelper;
    private UserInfo userInfo;
    private static final int MSG_LOAD_DONE = 0;
    private static final int MSG_REFRESH_DONE = 1;
    private static final int MSG_NO_NETWORK = 2;
    private String errorMessage;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Full result list from the last load (event 192); it is replaced wholesale rather than
     * merged, and shrinks by one on a successful removal.
     */
    private List<HelpInfo> helpList = new ArrayList<HelpInfo>();
    /**
     * Prefix of helpList currently shown by the adapter; it grows by up to five entries per
     * loadNextPage call and is rebuilt from empty after a removal.
     */
    private List<HelpInfo> pageList = new ArrayList<HelpInfo>();
    /**
     * Index into helpList of the next entry loadNextPage will copy; kept within 0..helpList.size()
     * by the bound check there.
     */
    private int pageStart = 0;
    private boolean isLoading = false;
    /**
     * Receives the codes posted by onTaskResult and does all adapter and toast work on the thread
     * that created this fragment; codes 203 and 204 reuse the removal event codes directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DONE:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_DONE:
                    // The first page must be copied into pageList before notifying, otherwise the
                    // adapter would still report zero rows.
                    loadNextPage();
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_NO_NETWORK:
                    Toast.makeText(activity, "无网络连接!", Toast.LENGTH_SHORT).show();
                    break;
                // Removal succeeded; pageList was already rebuilt in onTaskResult, so only a
                // redraw and a toast remain.
                case 203:
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, "移除成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 204:
                    Toast.makeText(activity, "移除求助失败，请检查您的网络!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Size of helpList when it was loaded; getView numbers rows downward from it.
     */
    private int topicCount = 0;
    /**
     * One stateless listener instance serves every image view in the list.
     */
    private ImageLoadingListener imageListener = new TopicImageListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across view recreations, so a later onCreateView returns the
        // same tree instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_help_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void initViews() {
        activity = this.getActivity();
        userService = ClientApplication.getInstance().getSessionManager();
        // The logged-in user must be non-null, because its pupilId is read when the request below
        // is built.
        userInfo = userService.getLoginedUser(activity);
        requestHelper = new BitmapCache(activity);
        requestHelper.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.topic_load_fail)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
        listView = (ListView) rootView.findViewById(R.id.help_topic_list);
        listView.setFocusable(false);
        adapter = new HelpAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnLoadMoreListener((SwipeRefreshLayout.OnLoadMoreListener) this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setLoadNoFull(false);
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        // Attaching the empty view is deferred 200 ms through the handler rather than done
        // immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setEmptyView(emptyView);
            }
        }, 200);

        // The request carries code 4 and the class id of the host activity, which must be a
        // MyClassActivity or the cast fails; its reply is handled in onTaskResult.
        UrgentHelpRequest evt = new UrgentHelpRequest(userInfo.pupilId, 4);
        evt.setClassId(((MyClassActivity) activity).getClassId());
        sendRequest(evt, this);
    }

    @Override
    public void onTaskResult(int eventCode, BaseRequest evt) {
        // Event codes: 191 only redraws, 192 delivers a new list, 203 confirms a removal and 204
        // reports a failed one. Each case ends by posting to handler, so no view work happens
        // here.
        switch (eventCode) {
            case 191:
                handler.sendEmptyMessage(MSG_REFRESH_DONE);
                break;
            case 192:
                UrgentHelpRequest getTopicInfosResult = (UrgentHelpRequest) evt;
                // The new list replaces the old one, and topicCount is fixed here for row
                // numbering.
                helpList = getTopicInfosResult.getHelpList();
                topicCount = helpList.size();
                handler.sendEmptyMessage(MSG_LOAD_DONE);
                break;
            case 203:
                long id = ((UrgentHelpRequest) evt).getTopicId();
                HelpInfo info = null;
                if (helpList != null) {
                    // The scan does not stop at a match, so if several entries share the id, the
                    // last one is removed.
                    for (int i = 0; i < helpList.size(); i++) {
                        HelpInfo h = helpList.get(i);
                        if (h.topicId == id) {
                            info = h;
                        }
                    }
                }
                if (info != null) {
                    helpList.remove(info);
                    // The visible page is rebuilt from the start, so only the first five remaining
                    // entries show again; e.g. with 10 rows visible and one removed, 5 rows are
                    // visible until the user loads more.
                    if (pageList != null) {
                        pageList.clear();
                        pageStart = 0;
                        loadNextPage();
                    }
                }
                handler.sendEmptyMessage(203);
                break;
            case 204:
                errorMessage = ((UrgentHelpRequest) evt).getMessage();
                handler.sendEmptyMessage(204);
                break;
        }
    }

    /**
     * Sizes list images around loading: a fixed placeholder box while a load runs, then a height
     * matching the bitmap's aspect ratio once it arrives.
     */
    private static class TopicImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView img = (ImageView) view;
                if (img != null) {
                    // Height is scaled by CommonUtils.dpToPx(400) divided by the bitmap width;
                    // e.g. if that returns 800 and the bitmap is 1600 x 1200, scale is 0.5 and the
                    // height becomes 600. The width set in onLoadingStarted is left as it was.
                    float scale = (float) CommonUtils.dpToPx(400) / loadedImage.getWidth();
                    float h = scale * loadedImage.getHeight();
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    layoutParams.height = (int) h;
                    img.setLayoutParams(layoutParams);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView img = (ImageView) view;
            if (img != null) {
                ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                // Placeholder box: screen width minus 31 dp across and 251 dp tall, using the
                // density held by CommonUtils.
                layoutParams.width = ClientApplication.getScreenWidth() - (int) (31.0F * CommonUtils.density);
                layoutParams.height = (int) (251.0F * CommonUtils.density);
                img.setLayoutParams(layoutParams);
                img.setImageResource(R.drawable.topic_loading);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's HelpInfo comes from the tag set in getView rather than from position, so a row
        // with a null tag is ignored.
        HelpInfo helpInfo = (HelpInfo) view.getTag();
        if (helpInfo != null) {
            Intent intent = new Intent(activity, HelpTopicDetailActivity.class);
            intent.putExtra("helpInfo", helpInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh only hides the spinner on the next handler turn; no request is sent
        // and the list is unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Load-more is local: it reveals the next five entries already held in helpList without a
        // network call, and adds nothing once pageStart reaches the end of helpList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setLoading(true);
                loadNextPage();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoading(false);
            }
        });
    }

    /**
     * Copies up to five entries from helpList into pageList, starting at pageStart; e.g. with 12
     * entries, three calls leave pageList at 5, 10 and 12 entries and pageStart at 12. The
     * per-step bound check means a short or empty helpList adds fewer or no entries instead of
     * reading past its end.
     */
    private void loadNextPage() {
        int totalLen = helpList.size();
        for (int i = 0; i < 5; i++) {
            if (pageStart <= totalLen - 1) {
                pageList.add(helpList.get(pageStart++));
            }
        }
    }

    /**
     * Renders pageList, not helpList, so its row count follows what loadNextPage has revealed.
     */
    class HelpAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private int count = 0;

        public HelpAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<CreateTopicInfo> tInfoList) {

        }

        @Override
        public int getCount() {
            count = pageList.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return pageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HelpInfo helpInfo = (HelpInfo) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_help_list_item, null);
            }
            ViewHolder holder = new ViewHolder();
            if (helpInfo != null) {
                holder.image1 = (ImageView) convertView.findViewById(R.id.topic_view);
                holder.image2 = (ImageView) convertView.findViewById(R.id.topic_view1);
                holder.image3 = (ImageView) convertView.findViewById(R.id.topic_view2);
                // A recycled view that lacks any of the three image views is replaced by a freshly
                // inflated topic_preview_list_item layout before use.
                if (holder.image1 == null || holder.image2 == null || holder.image3 == null) {
                    convertView = inflater.inflate(R.layout.topic_preview_list_item, null);
                    holder.image1 = (ImageView) convertView.findViewById(R.id.topic_view);
                    holder.image2 = (ImageView) convertView.findViewById(R.id.topic_view1);
                    holder.image3 = (ImageView) convertView.findViewById(R.id.topic_view2);
                }
                // topicUrl holds one key or a comma-separated list. Each key is hashed with
                // BitmapCache.md5 and appended to AppConfig.IMAGE_URL_PREFIX to form the image
                // address. Two or three keys fill that many image views and hide the rest. Any
                // other count after splitting sets no images and leaves visibility as the recycled
                // view had it.
                if (helpInfo != null && !TextUtils.isEmpty(helpInfo.topicUrl)) {
                    if (helpInfo.topicUrl.contains(",")) {
                        String[] urls = helpInfo.topicUrl.split(",");
                        if (urls.length == 2) {
                            String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urls[0]);
                            ImageLoader
                                    .getInstance()
                                    .displayImage(url1, holder.image1,
                                            imageOptions,
                                            imageListener);
                            holder.image1.setVisibility(View.VISIBLE);
                            String url2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urls[1]);
                            ImageLoader
                                    .getInstance()
                                    .displayImage(url2, holder.image2,
                                            imageOptions,
                                            imageListener);
                            holder.image2.setVisibility(View.VISIBLE);
                            holder.image3.setVisibility(View.GONE);
                        } else if (urls.length == 3) {
                            String url1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urls[0]);
                            ImageLoader
                                    .getInstance()
                                    .displayImage(url1, holder.image1,
                                            imageOptions,
                                            imageListener);
                            holder.image1.setVisibility(View.VISIBLE);
                            String url2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urls[1]);
                            ImageLoader
                                    .getInstance()
                                    .displayImage(url2, holder.image2,
                                            imageOptions,
                                            imageListener);
                            holder.image2.setVisibility(View.VISIBLE);
                            String url3 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(urls[2]);
                            ImageLoader
                                    .getInstance()
                                    .displayImage(url3, holder.image3,
                                            imageOptions,
                                            imageListener);
                            holder.image3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String url0 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(helpInfo.topicUrl);
                        ImageLoader
                                .getInstance()
                                .displayImage(url0, holder.image1,
                                        imageOptions,
                                        imageListener);
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image2.setVisibility(View.GONE);
                        holder.image3.setVisibility(View.GONE);
                    }
                }
                holder.knowledgeText = (TextView) convertView.findViewById(R.id.topic_knowledge_point_tv);
                holder.learnMenu = (ImageView) convertView.findViewById(R.id.topic_learn_meun);
                holder.learnMenu.setVisibility(View.GONE);
                // Rows count down from topicCount: with 12 topics, position 0 shows "12" and
                // position 5 shows "07", since values under 10 get a leading zero.
                int number = topicCount - position;
                String numString = "" + number;
                // A null knowledge point is treated as empty and shown with the unspecified-point
                // text.
                String knowledgePoint = helpInfo.knowledgePoint == null ? "" : helpInfo.knowledgePoint;
                if (number < 10) {
                    number++;
                    numString = "0" + String.valueOf(numString);
                }
                if ("".equals(knowledgePoint)) {
                    holder.knowledgeText.setVisibility(View.VISIBLE);
                    holder.knowledgeText.setText(numString + "  未指定知识点");
                } else {
                    holder.knowledgeText.setVisibility(View.VISIBLE);
                    holder.knowledgeText.setText(numString + "  " + knowledgePoint);
                }
                holder.timeText = (TextView) convertView.findViewById(R.id.topic_time);
                // addUrgentTime is read as epoch milliseconds, and Time.month is zero-based, hence
                // the +1. Fields are not zero-padded, so 5 March 09:07 shows as "3.5 9:7".
                Time t = new Time();
                t.set(helpInfo.addUrgentTime);
                String tString = (t.month + 1) + "." + t.monthDay + " " + t.hour + ":" + t.minute;
                holder.timeText.setText(tString);
                holder.deleteText = (TextView) convertView.findViewById(R.id.delete_help);
                // The listener captures this row's HelpInfo, so it is reattached on every bind to
                // follow view recycling.
                holder.deleteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(helpInfo);
                    }
                });
                holder.replyText = (TextView) convertView.findViewById(R.id.help_reply);
                // The reply count shown is studyPlanNum plus courseNum; when both are zero, a
                // fixed no-reply string is used instead.
                if (helpInfo.courseNum == 0 && helpInfo.studyPlanNum == 0) {
                    holder.replyText.setText(R.string.topic_no_reply);
                } else {
                    holder.replyText.setText(String.format(context.getResources().getString(R.string.topic_reply_format), String.valueOf(helpInfo.studyPlanNum + helpInfo.courseNum)));
                }
                // This tag is what onItemClick reads to find the clicked topic.
                convertView.setTag(helpInfo);
            }
            return convertView;
        }

    }

    public class ViewHolder {
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView extraText;
        public TextView timeText;
        public ImageView learnMenu;
        public TextView knowledgeText;
        public TextView replyText;
        public TextView deleteText;
    }

    /**
     * Asks for confirmation before removal: the positive button sends an UrgentHelpRequest with
     * the topic id and code 3, whose outcome is handled in onTaskResult, while the negative button
     * only closes the dialog.
     */
    public void showDeleteDialog(final HelpInfo helpInfo) {
        ThemeDialog.Builder themeDialogBuilder = new ThemeDialog.Builder(activity);
        themeDialogBuilder.setMessage("移出提示")
                .setTitle("是否要将该题从求助列表中移除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UrgentHelpRequest evt = new UrgentHelpRequest(helpInfo.topicId, 3);
                MyHelpFragment.this.sendRequest(evt, MyHelpFragment.this);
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
