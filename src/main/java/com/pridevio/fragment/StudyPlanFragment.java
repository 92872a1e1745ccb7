/*
 * Shows the signed-in user's study plans as a paged list with two tabs, unfinished and finished.
 * Plans are fetched through the session manager on resume and whenever a plan-changed broadcast
 * arrives. The callback reports back to the UI only by posting messages to the handler. On each
 * result, filterPlans gives every plan a derived state, keeps those that match the current tab,
 * sorts them and copies five into the page list the adapter shows. Scrolling to the bottom copies
 * five more at a time from the filtered list.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.StudyPlanActivity;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.StudyPlanListener;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.LearnMenuPlanLoader;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.SubjectPopup;
import com.pridevio.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StudyPlanFragment extends BaseFragment {

    /**
     * Host activity saved in onAttach; it serves as the context for dialogs, receivers, toasts and
     * data loads.
     */
    private Activity activity;
    private View rootView;
    private PlanAdapter adapter;
    private XListView listView;
    private Dialog loadingDialog;
    private UserInfo userInfo;
    /**
     * Session manager from the application, used to load the study plans; it is set in
     * onCreateView before any load can run.
     */
    private TopicLoader accountManager;

    /**
     * The first two values are tab keys passed to filterPlans; the other four are per-plan states
     * that filterPlans writes into each plan and the adapter reads back.
     */
    public static final String STATE_FINISHED = "finished";
    public static final String STATE_UNFINISHED = "unfinished";
    public static final String STATE_OUT_OF_DATE = "outOfDate";
    public static final String STATE_UNDEAL = "undeal";
    public static final String STATE_COMMENT = "comment";
    public static final String STATE_UNCOMMENT = "uncomment";

    /**
     * Three lists: the full result from the last load, the subset matching the current tab in
     * sorted order, and the prefix of that subset handed to the adapter so far.
     */
    private List<StudyPlanInfo> allPlans = new ArrayList<>();
    private List<StudyPlanInfo> filteredPlans = new ArrayList<>();
    private List<StudyPlanInfo> pagePlans = new ArrayList<>();
    /**
     * Display pattern for the start–end range shown on each row; formatMillis shares this
     * instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public RadioGroup filterGroup;
    /**
     * Empty until the first filterPlans call; the data-loaded message treats empty as the
     * unfinished tab.
     */
    public String currentFilter = "";
    /**
     * loadedCount is the index of the next filtered plan to copy into pagePlans; reachedEnd
     * becomes true once a page request finds nothing left.
     */
    private int loadedCount = 0;
    private boolean reachedEnd = false;
    /**
     * Lets an empty first result trigger one server request through LearnMenuPlanLoader; later
     * empty results go straight to the empty view.
     */
    private boolean firstLoad = true;
    private RelativeLayout noStudyLayout;
    private TextView noStudyTextView;
    private SubjectPopup subjectPopup;
    private List<SubjectInfo> subjectList;
    private AppPreferences subjectManager;
    /**
     * Message codes for the handler, which runs all UI changes requested by the load callback and
     * onTaskResult.
     */
    public static final int MSG_DATA_LOADED = 0x1001;
    public static final int MSG_NO_NETWORK = 0x1002;
    public static final int MSG_SHOW_LOADING = 0x1003;
    public static final int MSG_REFRESH = 0x1004;
    public static final int MSG_SHOW_EMPTY = 0x1005;
    public static final int MSG_LOAD_ERROR = 0x1006;

    /**
     * Switching tabs sets the group background level to 0 or 1 and rebuilds the filtered list and
     * first page from allPlans without reloading.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.learn_menu_no_finish) {
                filterGroup.getBackground().setLevel(0);
                filterPlans(STATE_UNFINISHED);
            }
            if (checkedId == R.id.learn_menu_finished) {
                filterGroup.getBackground().setLevel(1);
                filterPlans(STATE_FINISHED);
            }
        }
    };

    private XListView.XListViewListener listViewListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Posting with zero delay runs the page append on the handler's thread after the
            // current callback returns; stopLoadMore gets reachedEnd so the footer can tell
            // whether more rows remain.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNextPage();
                    adapter.notifyDataSetChanged();
                    if (filteredPlans.size() < 1) {
                        listView.stopLoadMore();
                    } else {
                        listView.stopLoadMore(reachedEnd);
                    }                }
            }, 0);
        }
    };

    /**
     * Orders finished plans: unequal states sort by ascending string order, so "comment" comes
     * before "uncomment". Within a state, the newer completion time comes first. A time containing
     * '-' is parsed as date-time text; any other non-empty value is read as epoch millis, and an
     * empty value or a parse failure counts as 0. For example, completion times 2000 and 5000 give
     * lng2.compareTo(lng1) < 0 when o1 holds 5000, so that plan goes first.
     */
    public Comparator<StudyPlanInfo> finishedComparator = new Comparator<StudyPlanInfo>() {
        @Override
        public int compare(StudyPlanInfo o1, StudyPlanInfo o2) {
            int flag;
            if (!o1.state.equals(o2.state)) {
                flag = o1.state.compareTo(o2.state);
            } else {
                Long lng1 = 0l;
                Long lng2 = 0l;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!TextUtils.isEmpty(o1.studCompetedTime) && o1.studCompetedTime.contains("-")) {
                    try {
                        lng1 = sdf.parse(o1.studCompetedTime).getTime();
                    } catch (ParseException e) {
                        lng1 = 0l;
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(o1.studCompetedTime)) {
                        lng1 = Long.parseLong(o1.studCompetedTime);
                    } else {
                        lng1 = 0l;
                    }
                }
                if (!TextUtils.isEmpty(o2.studCompetedTime) && o2.studCompetedTime.contains("-")) {
                    try {
                        lng2 = sdf.parse(o2.studCompetedTime).getTime();
                    } catch (ParseException e) {
                        lng2 = 0l;
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(o2.studCompetedTime)) {
                        lng2 = Long.parseLong(o2.studCompetedTime);
                    } else {
                        lng2 = 0l;
                    }
                }
                flag = lng2.compareTo(lng1);
            }
            return flag;
        }
    };

    /**
     * Orders unfinished plans: unequal states sort by descending string order, so "undeal" comes
     * before "outOfDate". Expired plans sort by end time ascending; parseMillis turns an empty end
     * time into 0, so those plans come first. Plans still pending sort by creation time, newest
     * first. Here createDate must be a non-empty numeric string or Long.parseLong throws.
     */
    public Comparator<StudyPlanInfo> unfinishedComparator = new Comparator<StudyPlanInfo>() {
        @Override
        public int compare(StudyPlanInfo o1, StudyPlanInfo o2) {
            int flag = -1;
            if (!o1.state.equals(o2.state)) {
                flag = o2.state.compareTo(o1.state);
            } else {
                if (STATE_OUT_OF_DATE.equals(o1.state)) {
                    if (parseMillis(o1.endTime) > parseMillis(o2.endTime)) {
                        flag = 1;
                    } else if (parseMillis(o1.endTime) == parseMillis(o2.endTime)) {
                        flag = 0;
                    } else {
                        flag = -1;
                    }
                } else {
                    if (Long.parseLong(o1.createDate) - Long.parseLong(o2.createDate) > 0) {
                        flag = -1;
                    } else if (Long.parseLong(o1.createDate) == Long.parseLong(o2.createDate)) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                }
            }
            return flag;
        }
    };

    /**
     * Receives the loaded plans and only posts handler messages, so every view change happens in
     * handleMessage.
     */
    private StudyPlanListener planCallback = new StudyPlanListener() {
        @Override
        public void onStudyPlansLoaded(List<StudyPlanInfo> studyPlans) {
            // A null result skips the reset below, so the handler refilters whatever allPlans
            // already holds.
            if (studyPlans == null) {
                handler.sendEmptyMessage(MSG_DATA_LOADED);
                return;
            }
            // Clears the old plans and the page cursor before the new list replaces the field.
            if (allPlans != null) {
                allPlans.clear();
                loadedCount = 0;
            }
            if (studyPlans.size() > 0) {
                allPlans = studyPlans;
                handler.sendEmptyMessage(MSG_DATA_LOADED);
            } else if (firstLoad) {
                firstLoad = false;
                // With no plans on the first load and a user id present, asks the server through
                // LearnMenuPlanLoader; onTaskResult then posts either a refresh, which reloads, or
                // the empty view.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.jjwUserId)) {
                    LearnMenuPlanLoader loader = new LearnMenuPlanLoader(userInfo, activity);
                    sendRequest(loader, StudyPlanFragment.this);
                } else {
                    handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                }
            } else {
                handler.sendEmptyMessage(MSG_LOAD_ERROR);
            }
        }

        @Override
        public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> studyPlanInfoForNews) {

        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            }
            // The plan-changed broadcast reloads the plans directly, without the loading dialog
            // refreshPlans would show.
            if ("com.yangment.cuotiben.studyplanchanged".equals(action)) {
                accountManager.loadStudyPlansForUser(activity, planCallback);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the list, hides the placeholder and rebuilds the filtered list for the
                // current tab, defaulting to unfinished.
                case MSG_DATA_LOADED:
                    listView.setVisibility(View.VISIBLE);
                    noStudyLayout.setVisibility(View.GONE);
                    filterPlans(TextUtils.isEmpty(currentFilter) ? STATE_UNFINISHED : currentFilter);
                    if (null != loadingDialog)
                        loadingDialog.dismiss();
                    break;
                // Text reads "No network connection!"
                case MSG_NO_NETWORK:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(activity, "无网络连接!", Toast.LENGTH_SHORT).show();
                    break;
                // Keeps the new dialog in loadingDialog so the next result message can dismiss it.
                case MSG_SHOW_LOADING:
                    loadingDialog = DialogHelper.createRotateDialog(activity);
                    loadingDialog.show();
                    break;
                case MSG_REFRESH:
                    refreshPlans();
                    break;
                case MSG_SHOW_EMPTY:
                    if (null != loadingDialog)
                        loadingDialog.dismiss();
                    showEmptyView();
                    break;
                // An empty result after the first load ends the same way as an empty first load:
                // the placeholder replaces the list.
                case MSG_LOAD_ERROR:
                    if (null != loadingDialog)
                        loadingDialog.dismiss();
                    showEmptyView();
                    break;
            }
        }
    };

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        noStudyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empty or null input gives 0; anything else must be a decimal epoch-millis string or
     * Long.parseLong throws.
     */
    private long parseMillis(String millis) {
        return TextUtils.isEmpty(millis) ? 0L : Long.parseLong(millis);
    }

    /**
     * Empty input gives an empty string, so a row missing both times shows just " - ".
     */
    private String formatMillis(String millis) {
        return TextUtils.isEmpty(millis) ? "" : dateFormat.format(new Date(Long.parseLong(millis)));
    }

    /**
     * Request id 187 posts a refresh, which reloads the plans; 188 shows the empty view. Other ids
     * are ignored.
     */
    @Override
    public void onTaskResult(int requestId, BaseRequest request) {
        switch (requestId) {
            case 187:
                handler.sendEmptyMessage(MSG_REFRESH);
                break;
            case 188:
                handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root layout's own layout parameters are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_learn_menu, null);
        // accountManager must be set here before onResume calls refreshPlans, which uses it.
        accountManager = ClientApplication.getInstance().getSessionManager();
        initViews();
        
        loadUserInfo();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so it stays active while
        // the fragment is stopped, and plan changes reload the data even then.
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityFilter.addAction("com.yangment.cuotiben.studyplanchanged");
        activity.registerReceiver(connectivityReceiver, connectivityFilter);



    }

    /**
     * Appends up to five plans from filteredPlans to pagePlans and sets reachedEnd as soon as a
     * slot finds nothing left. With seven plans the first call copies indices 0–4 and leaves
     * reachedEnd false. The second call copies 5–6 and then sets it. With exactly five plans the
     * first call copies all of them and reachedEnd stays false until the next call. With none it
     * is set at once.
     */
    private void loadNextPage() {
        int listSize = filteredPlans.size();
        for (int i = 0; i < 5; i++) {
            if (loadedCount <= listSize - 1) {
                pagePlans.add(filteredPlans.get(loadedCount++));
            } else {
                reachedEnd = true;
            }
        }
    }

    /**
     * Resets paging, then derives each plan's state. If there is no completion time, the plan is
     * out of date when the end time is missing or already past, and pending otherwise. If there is
     * a completion time, the state is commented or uncommented depending on whether teacherComment
     * is empty. States are rewritten on every call, so a plan can turn out of date between two tab
     * switches. The matching plans are sorted with the tab's comparator and the first page is
     * loaded.
     */
    public void filterPlans(String filterState) {
        currentFilter = filterState;
        filteredPlans.clear();
        loadedCount = 0;
        reachedEnd = false;
        pagePlans.clear();
        long currentDate = System.currentTimeMillis();
        for (int i = 0; i < allPlans.size(); i++) {
            StudyPlanInfo planInfo = allPlans.get(i);
            if (TextUtils.isEmpty(planInfo.studCompetedTime)) {
                if (!TextUtils.isEmpty(planInfo.endTime)) {
                    // endTime must be numeric epoch millis here; a non-numeric value throws.
                    if (currentDate > Long.parseLong(planInfo.endTime)) {
                        planInfo.state = STATE_OUT_OF_DATE;
                    } else {
                        planInfo.state = STATE_UNDEAL;
                    }
                } else {
                    planInfo.state = STATE_OUT_OF_DATE;
                }
            } else {
                if (!TextUtils.isEmpty(planInfo.teacherComment)) {
                    planInfo.state = STATE_COMMENT;
                } else {
                    planInfo.state = STATE_UNCOMMENT;
                }
            }
            if (STATE_UNFINISHED.equals(filterState)) {
                if (STATE_OUT_OF_DATE.equals(planInfo.state) || STATE_UNDEAL.equals(planInfo.state)) {
                    filteredPlans.add(planInfo);
                }
            } else if (STATE_FINISHED.equals(filterState)) {
                if (STATE_COMMENT.equals(planInfo.state) || STATE_UNCOMMENT.equals(planInfo.state)) {
                    filteredPlans.add(planInfo);
                }
            }
        }

        if (STATE_UNFINISHED.equals(filterState)) {
            Collections.sort(filteredPlans, unfinishedComparator);
        } else if (STATE_FINISHED.equals(filterState)) {
            Collections.sort(filteredPlans, finishedComparator);
        }

        loadNextPage();
        adapter.notifyDataSetChanged();
        // Only resets the footer state when there are rows; with none, the footer is left in its
        // previous state.
        if (filteredPlans.size() > 0) {
            listView.getFooterView().setState(0);
        }
    }

    private void initViews() {
        subjectManager = AppPreferences.getInstance();
        subjectList = subjectManager.getSubjectInfos();
        listView = (XListView) rootView.findViewById(R.id.learn_menu_listview);
        // Only load-more is enabled and pull-to-refresh is off, so onRefresh is not triggered.
        // Automatic load-more lets scrolling to the bottom call onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(listViewListener);
        listView.setFocusable(false);
        adapter = new PlanAdapter(getActivity());
        listView.setAdapter(adapter);
        filterGroup = (RadioGroup) rootView.findViewById(R.id.study_plan_rg);
        filterGroup.setOnCheckedChangeListener(checkedChangeListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null, so the clicked plan is read from the tag getView stores on
                // each row and sent to the detail screen as the "info" extra.
                StudyPlanInfo info = (StudyPlanInfo) view.getTag(R.id.tag_second);
                Intent intent = new Intent(getActivity(), StudyPlanActivity.class);
                intent.putExtra("info", info);
                startActivity(intent);
            }
        });
        // The subject popup is built once, with the subject list read at view creation; the
        // empty-state text opens it next to itself.
        if (subjectPopup == null) {
            subjectPopup = new SubjectPopup(activity);
            subjectPopup.setSubjects(subjectList);
        }
        noStudyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_none_study);
        noStudyTextView = (TextView) rootView.findViewById(R.id.tv_none_study_plan);
        noStudyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.show(noStudyTextView);
            }
        });
    }

    private void loadUserInfo() {
        userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPlans();
    }

    /**
     * Re-reads the user every time, so a sign-in since creation is picked up, and does nothing
     * when no user is signed in. It dismisses any old dialog before making a new one, because
     * loadingDialog holds only one reference and the old one could not be dismissed later.
     */
    private void refreshPlans() {
        userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
        if (userInfo != null) {
            if (null != loadingDialog)
                loadingDialog.dismiss();
            loadingDialog = DialogHelper.createRotateDialog(activity);
            loadingDialog.show();
            accountManager.loadStudyPlansForUser(activity, planCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            activity.unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Binds only pagePlans, so the list grows in steps of five as loadNextPage appends and
     * notifyDataSetChanged runs.
     */
    class PlanAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public PlanAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return pagePlans == null ? 0 : pagePlans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudyPlanInfo planInfo = pagePlans.get(position);
            PlanViewHolder holder = null;
            // Standard holder reuse: the holder lives in the default view tag, and the plan goes
            // under the separate tag_second key so the two do not overwrite each other.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_learn_menu, null);
                holder = new PlanViewHolder();
                holder.headerImage = (ImageView) convertView.findViewById(R.id.header_iv);
                holder.stateText = (TextView) convertView.findViewById(R.id.state_tv);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
                holder.dividerView = (View) convertView.findViewById(R.id.divider_line_view);
                convertView.setTag(holder);
            } else {
                holder = (PlanViewHolder) convertView.getTag();
            }
            bindSubjectIcon(holder.headerImage, planInfo.subjectName);
            holder.timeText.setText(formatMillis(planInfo.startTime) + " - " + formatMillis(planInfo.endTime));
            holder.titleText.setText(planInfo.name);
            bindStateView(holder.stateText, planInfo.state);
            // Hides the divider under the last loaded row; the row that was last before another
            // page loads gets it back when it is rebound.
            if (position == (pagePlans.size() - 1)) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(R.id.tag_second, planInfo);
            return convertView;
        }

        /**
         * Labels read "commented" in red, "not commented" and "expired" in black. A pending plan,
         * or any other state, hides the label.
         */
        private void bindStateView(TextView view, String state) {
            if (STATE_COMMENT.equals(state)) {
                view.setText("已评");
                view.setTextColor(Color.RED);
                view.setVisibility(View.VISIBLE);
            } else if (STATE_UNCOMMENT.equals(state)) {
                view.setText("未评");
                view.setTextColor(Color.BLACK);
                view.setVisibility(View.VISIBLE);
            } else if (STATE_OUT_OF_DATE.equals(state)) {
                view.setText("已过期");
                view.setTextColor(Color.BLACK);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setText("");
                view.setTextColor(Color.BLACK);
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Chooses an icon by the exact Chinese subject name: Chinese, math, English, physics,
         * chemistry, biology, politics, history, geography. The parent notebook name and any
         * unmatched name, null included, get the parent icon.
         */
        private void bindSubjectIcon(ImageView view, String subjectName) {
            if ("语文".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_chinese);
            } else if ("数学".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_math);
            } else if ("英语".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_english);
            } else if ("物理".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_physics);
            } else if ("化学".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_chemistry);
            } else if ("生物".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_biology);
            } else if ("政治".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_politics);
            } else if ("历史".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_history);
            } else if ("地理".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_geography);
            } else if ("家长错题本".equals(subjectName)) {
                view.setImageResource(R.drawable.subject_parents);
            } else {
                view.setImageResource(R.drawable.subject_parents);
            }
        }
    }

    /**
     * Caches a row's child views so rebinding a recycled row skips findViewById.
     */
    class PlanViewHolder {
        ImageView headerImage;
        TextView stateText;
        TextView timeText;
        TextView titleText;
        View dividerView;
    }
}
