/*
 * Shows a pupil's homework list of one of two kinds, picked by the "dataType" argument, fetched
 * over Retrofit and displayed in a RecyclerView with pull-to-refresh. onCreateView binds the
 * views, configures them, then initData reads the argument and starts the first load; pull-down
 * refresh and setSubjectFilter both go through reloadHomework to loadHomework with the current
 * subject filter. loadHomework cancels any earlier call, parses the JSON reply into homeworkList,
 * and either creates the adapter on the first non-empty result or diffs the adapter's list against
 * the new one with HomeworkDiffCallback. The click listener indexes homeworkList by position, and
 * onDestroyView cancels the pending call and drops the adapter.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pridevio.activity.HomeWorkDetailActivity;
import com.pridevio.adapter.HomeworkAdapter;
import com.pridevio.api.ApiClient;
import com.pridevio.api.ReportJsonParser;
import com.pridevio.log.Logger;
import com.pridevio.common.HomeworkData;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkFragment extends BaseFragment
        implements SwipeRefreshLayout.OnLoadMoreListener
        , SwipeRefreshLayout.OnRefreshListener {

    /**
     * These values drive every switch below; any other dataType, including the 0 default when the
     * key is missing, makes initData and reloadHomework load nothing.
     */
    public static final int TYPE_ASSIGNED = 1;      //已发作业
    public static final int TYPE_SUBMITTED = 2;     //已交作业

    Unbinder unbinder;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;

    private int dataType;
    /**
     * Replaced by each successful parse and also handed to the adapter, so the click listener's
     * positions index the same list the rows show.
     */
    private List<HomeworkData> homeworkList;
    private HomeworkAdapter adapter;
    /**
     * Latest enqueued call, kept so a newer load or onDestroyView can cancel it.
     */
    private Call<ResponseBody> homeworkCall;

    private UserInfo userInfo;
    /**
     * Starts null, so a refresh before any setSubjectFilter call passes null as the grade series,
     * while initData passes "".
     */
    private String subjectFilter;

    /**
     * The type goes into the arguments bundle so it survives fragment recreation.
     */
    public static HomeworkFragment newInstance(int dataType) {
        Bundle args = new Bundle();
        args.putInt("dataType", dataType);
        HomeworkFragment fragment = new HomeworkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_work, null);
        unbinder = ButterKnife.bind(this, view);
        // setupViews must run after bind because it uses the bound views, and before initData
        // because a load result reaches recycleView.
        setupViews();
        initData();
        return view;
    }

    private void setupViews() {
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // BOTH enables pull-up as well as pull-down, but onLoadMore below has an empty body.
        swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout.setOnLoadMoreListener((SwipeRefreshLayout.OnLoadMoreListener) this);
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        swipeRefreshLayout.setLoadNoFull(false);

        recycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.setHasFixedSize(true);
    }

    @Override
    public void onRefresh() {
        // Both the loading spinner and the refresh indicator are turned on here; finishRefresh
        // clears both.
        showLoading(true);
        swipeRefreshLayout.setRefreshing(true);
        reloadHomework();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps the callback from touching views after unbind; onFailure returns early
        // for cancelled calls, so no toast appears.
        if (homeworkCall != null) {
            homeworkCall.cancel();
        }
        // Cleared so the next onCreateView builds a fresh adapter for the new RecyclerView instead
        // of diffing into a detached one.
        adapter = null;
        unbinder.unbind();
    }

    private void initData() {
        userInfo = getUserInfo();

        Bundle args = getArguments();
        if (args != null) {
            dataType = args.getInt("dataType", 0);
            switch (dataType) {
                case TYPE_ASSIGNED:
                    loadHomework(true, "");
                    break;
                case TYPE_SUBMITTED:
                    loadHomework(false, "");
                    break;
            }
        }
    }

    /**
     * 加载已发/已交作业
     *
     * @param isAssigned  true代表加载"已发作业"，false代表加载"已交作业"
     */
    private void loadHomework(final boolean isAssigned, String gradeSeries) {
        showLoading(true);
        // The type is sent as the text "true" or "false".
        String type = isAssigned ? "true" : "false";
        Call<ResponseBody> call = ApiClient.getInstance().getHomeworkList(userInfo.pupilId, type, gradeSeries);
        // The replaced call is cancelled so a slower old reply cannot overwrite the newer list.
        if (homeworkCall != null) {
            homeworkCall.cancel();
        }
        homeworkCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                // Retrofit gives a null body for non-2xx responses, which lands here.
                if (responseBody == null) {
                    showToast("获取信息失败");
                    finishRefresh();
                    return;
                }

                try {
                    String bodyString = responseBody.string();
                    // Returning inside try still runs the finally block, so the indicators are
                    // cleared.
                    if (bodyString == null) {
                        return;
                    }

                    JSONObject jsobj = new JSONObject(bodyString);

                    // A missing "flag" counts as 1, so only an explicit 0 is success, e.g.
                    // {"flag":0,"data":[...]}.
                    int flag = jsobj.isNull("flag") ? 1 : jsobj.optInt("flag");
                    if (flag != 0) {
                        String desc = jsobj.isNull("msg") ? "获取作业失败" : jsobj.optString("msg");
                        showToast(desc);
                        return;
                    }

                    // 成功获取到返回数据，解析并更新数据列表
                    JSONArray jsArr = jsobj.getJSONArray("data");
                    homeworkList = ReportJsonParser.parseHomeworkList(jsArr);
                    // On an empty result, an existing adapter is diffed down to nothing to animate
                    // the removals; with no adapter yet, only the empty view is shown.
                    if (homeworkList == null || homeworkList.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            // The diff must be computed against the adapter's current list before
                            // setHomeworks replaces it; true asks DiffUtil to detect moves.
                            DiffUtil.calculateDiff(new HomeworkDiffCallback(adapter.getHomeworks(), homeworkList), true)
                                    .dispatchUpdatesTo(adapter);
                            adapter.setHomeworks(homeworkList);
                        }
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        // The first non-empty result creates and attaches the adapter; later ones
                        // reuse it.
                        if (adapter == null) {
                            adapter = new HomeworkAdapter(context, homeworkList);
                            adapter.setItemClickListener(itemClickListener);
                            recycleView.setAdapter(adapter);
                        } else {
                            DiffUtil.calculateDiff(new HomeworkDiffCallback(adapter.getHomeworks(), homeworkList), true)
                                    .dispatchUpdatesTo(adapter);
                            adapter.setHomeworks(homeworkList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("----------getMessage() = " + e.getMessage());
                } finally {
                    // Runs on every path through the try, including the early returns and parse
                    // errors.
                    finishRefresh();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Cancellation comes from loadHomework or onDestroyView and is expected, so it is
                // not reported.
                if (call.isCanceled()) {
                    return;
                }
                Logger.debug("----------call---error = " + t.getMessage());
                showToast("获取数据失败");
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        showLoading(false);
        // Only clears the indicator when it is showing, since loads also start from initData and
        // setSubjectFilter without one.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setSubjectFilter(String subject) {
        Logger.debug("-------subject = " + subject);
        // "全部" maps to an empty filter, the same value initData sends on the first load.
        if ("全部".equals(subject)) {
            subjectFilter = "";
        } else {
            subjectFilter = subject;
        }
        reloadHomework();
    }

    public void reloadHomework() {
        switch (dataType) {
            case TYPE_ASSIGNED:
                loadHomework(true, subjectFilter);
                break;
            case TYPE_SUBMITTED:
                loadHomework(false, subjectFilter);
                break;
        }
    }

    /**
     * position comes from the adapter, which was given homeworkList, so both refer to the same
     * list.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            switch (dataType) {
                case TYPE_ASSIGNED:
                    HomeWorkDetailActivity.start(context, TYPE_ASSIGNED, homeworkList.get(position));
                    break;
                case TYPE_SUBMITTED:
                    HomeWorkDetailActivity.start(context, TYPE_SUBMITTED, homeworkList.get(position));
                    break;
            }
        }
    };

    /**
     * Non-static inner class so areContentsTheSame can read dataType.
     */
    private class HomeworkDiffCallback extends DiffUtil.Callback {
        private List<HomeworkData> oldList;
        private List<HomeworkData> newList;

        public HomeworkDiffCallback(List<HomeworkData> o, List<HomeworkData> n) {
            oldList = o;
            newList = n;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as size 0, so a null parse result diffs as removing every old
            // row.
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Matching ids mark the same homework, which lets DiffUtil treat reordered rows as
            // moves rather than remove plus insert.
            return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            HomeworkData oldItem = oldList.get(oldItemPosition);
            HomeworkData newItem = newList.get(newItemPosition);

            // Assigned homework compares only correctRate and correcting, submitted only
            // finishRate; changes in any other field do not rebind the row.
            if (dataType == TYPE_ASSIGNED) {
                if (oldItem.correctRate != newItem.correctRate) {
                    return false;
                }
                if (oldItem.correcting != newItem.correcting) {
                    return false;
                }
            } else {
                if (oldItem.finishRate != newItem.finishRate) {
                    return false;
                }
            }

            return true;
        }
    }
}
