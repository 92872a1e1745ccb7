/*
 * Shows a ranked list of pupils' scores for one exam. The caller puts the exam name and a list of
 * ExamInfo into an Intent through start. initData reads both back and hands the list to a
 * RecyclerView adapter. Each row shows the pupil's rank, name, score and avatar. The rank is the
 * row's position plus one, so the list must already be in ranking order. ButterKnife binds the
 * views before initViews and initData use them.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ExamInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class ExamScoreRankActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView tvTitle;
    @BindView(R.id.tv_exam_name)
    TextView tvExamName;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private List<ExamInfo> examInfos;
    private ExamScoreRankAdapter adapter;

    /**
     * Launch helper; the list travels as one Serializable extra, so the cast here fails with
     * ClassCastException if the List implementation passed in is not Serializable.
     */
    public static void start(Context c, String examName, List<ExamInfo> examInfoList){
        Intent i = new Intent(c, ExamScoreRankActivity.class);
        i.putExtra("examName", examName);
        i.putExtra("examInfoList", (Serializable) examInfoList);
        c.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_score_rank);
        // Must come before initViews, which uses tvTitle and toolbar set by this binding.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest request) {

    }

    @Override
    public void initViews() {
        tvTitle.setText(R.string.title_score_list);
        // The toolbar's navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public void initData() {
        Intent i = getIntent();
        // Without an Intent, examInfos stays null and the adapter reports zero rows rather than
        // failing.
        if(i != null){
            // Reads back the same key that start writes, as an unchecked cast.
            examInfos = (List<ExamInfo>) i.getSerializableExtra("examInfoList");
            String examName = i.getStringExtra("examName");
            tvExamName.setText(examName);
        }
        // The adapter keeps this list reference directly; it does not copy it.
        adapter = new ExamScoreRankAdapter(this, examInfos);
        recyclerView.setAdapter(adapter);
    }

    public class ExamScoreRankAdapter extends RecyclerView.Adapter<ExamScoreRankAdapter.ViewHolder>{
        private LayoutInflater inflater;
        private List<ExamInfo> infos;
        /**
         * Shared display options that cache avatars in memory and on disk, built once per adapter.
         */
        private DisplayImageOptions imageOptions;

        ExamScoreRankAdapter(Context context, List<ExamInfo> infos){
            this.inflater = LayoutInflater.from(context);
            this.infos = infos;
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getItemCount() {
            // Treats a missing list as empty.
            if(infos == null){
                return 0;
            }
            return infos.size();
        }

        @Override
        public ExamScoreRankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder(holder, position);

        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_exam_score_rank_layout, parent, false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position) {
            ExamInfo examInfo = infos.get(position);
            // Rank is position plus one; for example, position 0 shows "1".
            holder.tvPosition.setText(String.valueOf(position + 1));
            holder.tvPupilName.setText(examInfo.getPupilName());
            holder.tvExamScore.setText(examInfo.getScore());
            // The avatar path is AppConfig.IMAGE_PATH_PREFIX followed by the md5 of the pupil's
            // header picture value.
            String path = AppConfig.IMAGE_PATH_PREFIX + BitmapCache.md5(examInfo.getPupilHeaderPic());
            // Loads the avatar scaled for a 40dp square, with no loading listeners.
            ImageLoader.getInstance().displayImage(path, new ImageViewAware(holder.ivHeader), imageOptions, new ImageSize(CommonUtils.dpToPx(40), CommonUtils.dpToPx(40)), null, null);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_position)
            TextView tvPosition;

            @BindView(R.id.iv_header_icon)
            CircleImageView ivHeader;

            @BindView(R.id.tv_pupil_name)
            TextView tvPupilName;

            @BindView(R.id.tv_pupil_exam_score)
            TextView tvExamScore;

            public ViewHolder(View itemView){
                super(itemView);
                // Binds this holder's annotated fields inside the row view.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
