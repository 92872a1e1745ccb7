/*
 * Shows a list of homework topics handed in through the launching Intent and lets the user either
 * start answering them or pick topics to print. start() packs the list, homework id and a type
 * into extras that initData() reads back, and initData() builds the adapter over that same list.
 * The print icon toggles a panel and switches the adapter into print mode at the same time, so
 * selection and panel stay in step. Back and the toolbar arrow close the panel before they leave
 * the screen.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pridevio.adapter.HomeWorkPreviewAdapter;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;

/**
 * 作业预览
 */

public class HomeWorkPreviewActivity extends BaseNewActivity implements View.OnClickListener {
    @BindView(R.id.toolbar_title)
    TextView tvTitle;
    @BindView(R.id.iv_confirm)
    ImageView ivPrint;
    @BindView(R.id.rv_hw_list)
    RecyclerView recyclerView;
    @BindView(R.id.ll_print_container)
    LinearLayout llPrintContainer;
    @BindView(R.id.btn_start_answer)
    Button btnStartAnswer;
    private ArrayList<HomeworkCorrectInfo> topicList;
    private HomeWorkPreviewAdapter adapter;
    private int hwId;
    /**
     * Opens the tapped topic's image full screen; the position indexes topicList directly, so
     * adapter positions must follow topicList order.
     */
    private OnItemClickListener imageClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            HomeworkCorrectInfo data = topicList.get(position);
            ViewBigImageActivity.launchWithUrlKeys(HomeWorkPreviewActivity.this, data.getTopicInfo().getTopicUrl(), 0);
        }
    };

    /**
     * A type of 2 shows the start-answer button and any other value hides it; the list travels as
     * a Serializable extra, so its elements must be serializable too.
     */
    public static void start(Context context, int type, int hwId,
                             ArrayList<HomeworkCorrectInfo> topicList) {
        Intent intent = new Intent(context, HomeWorkPreviewActivity.class);
        intent.putExtra("topicList", topicList);
        intent.putExtra("hwId", hwId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_work_preview;
    }

    @Override
    protected void initViews() {
        tvTitle.setText("作业预览");
        ivPrint.setImageResource(R.drawable.ic_print_black);
        ivPrint.setVisibility(View.VISIBLE);
        // Mirrors onBackPressed: while the print panel is open, the arrow only closes it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llPrintContainer.getVisibility() == View.VISIBLE) {
                    togglePrintPanel(false);
                } else {
                    finish();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    protected void initData() {
        Intent data = getIntent();
        if (data != null) {
            // Missing extras fall back to -1 for both hwId and type, and a type of -1 hides the
            // start-answer button.
            hwId = data.getIntExtra("hwId", -1);
            // Unchecked cast; without a "topicList" extra this is null and the adapter receives
            // null.
            topicList = (ArrayList<HomeworkCorrectInfo>) data.getSerializableExtra("topicList");
            int type = data.getIntExtra("type", -1);
            if (type == 2) {
                btnStartAnswer.setVisibility(View.VISIBLE);
            } else {
                btnStartAnswer.setVisibility(View.GONE);
            }
        }
        // Runs even when getIntent() returned null, in which case topicList is still null here.
        adapter = new HomeWorkPreviewAdapter(this, topicList);
        adapter.setOnItemClickListener(imageClickListener);
        recyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.iv_confirm,
            R.id.btn_start_answer,
            R.id.btn_cancel_print,
            R.id.btn_print_topic})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_answer:
                // Hands the same list to the answering screen, then finishes so this preview is
                // not left on the back stack.
                StartAnswerActivity.start(this, hwId, topicList);
                finish();
                break;
            case R.id.btn_cancel_print:
                togglePrintPanel(false);
                break;
            case R.id.btn_print_topic:
                printTopics();
                break;
            case R.id.iv_confirm:
                // Shows the panel only when it is GONE; VISIBLE or INVISIBLE both lead to hiding
                // it.
                togglePrintPanel(llPrintContainer.getVisibility() == View.GONE);
                break;
            default:
                break;
        }
    }

    public void printTopics() {
        // Starts empty so that a null adapter falls through to the toast.
        String topicIds = "";
        if (adapter != null) {
            topicIds = adapter.getSelectedTopicIds();
        }
        // isEmpty covers both null and "" from the adapter, so nothing selected never opens the
        // print page.
        if (TextUtils.isEmpty(topicIds)) {
            showToast("请选择打印的作业");
        } else {
            // The id string is placed into the query unencoded: ids S give SERVER +
            // "/resources/topic/printnew.html?topicIds=" + S.
            String url = String.format(AppConfig.SERVER + "/resources/topic/printnew.html?topicIds=%s",
                    topicIds);
            WebViewLoadUrlActivity.launchWithType(this, url, "分享", 1);
        }

    }

    private void togglePrintPanel(boolean show) {
        if (show) {
            Animation openAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
            llPrintContainer.startAnimation(openAnim);
            llPrintContainer.setVisibility(View.VISIBLE);
        } else {
            Animation closeAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            llPrintContainer.startAnimation(closeAnim);
            llPrintContainer.setVisibility(View.GONE);
        }
        // Print mode follows the panel's state, so selection is offered only while the panel is
        // shown; adapter must already exist from initData().
        adapter.setPrintMode(show);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open print panel; only a back press with the panel hidden
        // leaves the screen.
        if (llPrintContainer.getVisibility() == View.VISIBLE) {
            togglePrintPanel(false);
        } else {
            super.onBackPressed();
        }
    }
}
