/*
 * Lists the current pupil's classes so one can be picked for a learning report. initViews sets up
 * the toolbar and a vertical RecyclerView with dividers. initData reads the pupil id, shows
 * loading, fetches the class list and parses the body into ClassInfo objects; on the main thread
 * it then shows either the empty view or a new ReportClassListAdapter. Each row shows the class
 * name, the teacher name and an icon chosen from the subject name, and tapping a row opens
 * LearnReportActivity with that row's ClassInfo.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridevio.api.ApiClient;
import com.pridevio.api.ReportJsonParser;
import com.pridevio.common.ClassInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.view.DividerItemDecoration2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

public class ReportClassListActivity extends BaseNewActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    TextView tvTitle;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * Stays null until a load returns a non-empty list.
     */
    ReportClassListAdapter adapter;

    private int pupilId;

    /**
     * Starts the screen with no extras; the pupil comes from the stored user info in initData.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ReportClassListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_class_list;
    }

    @Override
    protected void initViews() {
        tvTitle.setText("选择班级");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(this, R.drawable.item_topic_view_divider_line, 1);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void initData() {
        // The stored pupil id is kept in a field and sent as the only parameter of the class-list
        // request.
        pupilId = app.getUserHelper().getUserInfo(this).pupilId;
        showLoading(true);
        // map sits before observeOn, so parsing runs on the thread that delivers the response;
        // only the two subscriber callbacks are moved to the main thread.
        ApiClient.getInstance().getReportClassList(pupilId).map(new Function<ResponseBody, List<ClassInfo>>() {
            @Override
            public List<ClassInfo> apply(
                    @io.reactivex.annotations.NonNull ResponseBody body) throws Exception {
                // string() reads the whole body into memory, and a ResponseBody can be consumed
                // only once.
                return ReportJsonParser.parseClassList(body.string());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ClassInfo>>() {
            @Override
            public void accept(
                    @io.reactivex.annotations.NonNull List<ClassInfo> classInfoList) throws Exception {
                showLoading(false);
                // On a null or empty list no adapter is set, so the RecyclerView stays blank
                // behind the empty view.
                if (classInfoList == null || classInfoList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Each successful load builds a new adapter around the parsed list instead of
                    // updating an old one.
                    adapter = new ReportClassListAdapter(ReportClassListActivity.this, classInfoList);
                    recyclerView.setAdapter(adapter);

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                // A failed request shows the same empty view as an empty list and only logs the
                // message before hiding loading.
                emptyView.setVisibility(View.VISIBLE);
                Logger.log("------getReportClassList----error = " + throwable.getMessage());
                showLoading(false);
            }
        });
    }


    /**
     * An inner, non-static class, so rows can start the next screen through
     * ReportClassListActivity.this.
     */
    class ReportClassListAdapter extends RecyclerView.Adapter<ReportClassListAdapter.ViewHolder> {
        private LayoutInflater inflater;
        private List<ClassInfo> classes;

        ReportClassListAdapter(Context context, List<ClassInfo> classes) {
            inflater = LayoutInflater.from(context);
            this.classes = classes;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return classes == null ? 0 : classes.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View itemView = inflater.inflate(R.layout.item_report_class_list_layout, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ClassInfo classInfo = classes.get(position);
            holder.tvClassName.setText(classInfo.className);
            // An empty or null teacher name leaves the view's existing text unchanged.
            if (!TextUtils.isEmpty(classInfo.teacherName)) {
                holder.tvTeacherName.setText(classInfo.teacherName);
            }
            // The listener is set again on every bind, so a recycled row always opens the
            // ClassInfo it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LearnReportActivity.start10(ReportClassListActivity.this, classInfo);
                }
            });
            holder.ivSubjectIcon.setImageResource(getSubjectIconRes(classInfo.subjectName));
        }

        /**
         * Matches English or Chinese subject names exactly and case-sensitively. For example "物理"
         * and "physics" both give the physics icon, while "Math" or "art" fall to the default
         * Chinese icon.
         */
        private int getSubjectIconRes(String subjectName) {
            int res = R.drawable.subject_chinese;
            switch (subjectName) {
                case "math":
                case "数学":
                    res = R.drawable.subject_math;
                    break;
                case "english":
                case "英语":
                    res = R.drawable.subject_english;
                    break;
                case "physics":
                case "物理":
                    res = R.drawable.subject_physics;
                    break;
                case "chemistry":
                case "化学":
                    res = R.drawable.subject_chemistry;
                    break;
                case "biology":
                case "生物":
                    res = R.drawable.subject_biology;
                    break;
                case "politics":
                case "政治":
                    res = R.drawable.subject_politics;
                    break;
                case "history":
                case "历史":
                    res = R.drawable.subject_history;
                    break;
                case "geography":
                case "地理":
                    res = R.drawable.subject_geography;
                    break;
                case "chinese":
                case "语文":
                default:
                    res = R.drawable.subject_chinese;
                    break;
            }
            return res;
        }

        /**
         * ButterKnife.bind fills the three annotated fields from the row view.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.item_subject_icon)
            ImageView ivSubjectIcon;

            @BindView(R.id.item_class_name)
            TextView tvClassName;

            @BindView(R.id.item_teacher_name)
            TextView tvTeacherName;

            /**
             * Holds the same view that was passed to super; onBindViewHolder sets the click
             * listener on it.
             */
            View itemView;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                this.itemView = itemView;
            }
        }
    }
}
