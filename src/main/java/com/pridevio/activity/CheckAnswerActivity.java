/*
 * Shows a numbered grid of homework items in one of two modes chosen by the launching intent:
 * answer mode, which marks which items have an answer and offers homework submission, or status
 * mode, which shows a correct rate and a per-item state. initData reads the extras and toggles the
 * two button containers, then AnswerAdapter reads the same activity fields to size and paint the
 * grid. Tapping an item, the complete button or a successful submit each finishes the activity
 * with a RESULT_OK intent carrying "isFinish". Submission calls ApiClient, records success in
 * hwSubmitted, and acts on it only in the completion callback.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pridevio.api.ApiClient;
import com.pridevio.common.HomeworkInfo;
import com.pridevio.common.ResultBeanInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.request.UserSessionHelper;
import com.pridevio.view.CorrectStateView;
import com.pridevio.view.ThemeDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class CheckAnswerActivity extends BaseNewActivity implements View.OnClickListener {
    /**
     * The two values stored in dataType; any other value, including the -1 default read in
     * initData, is handled as status mode.
     */
    private static final int DATA_TYPE_ANSWERS = 1;
    private static final int DATA_TYPE_STATUS = 2;
    /**
     * Read by initData and by every adapter callback to choose between answerList and statusList.
     */
    private int dataType;
    private int hwId;
    /**
     * Fraction of correct items, shown as a whole percentage in status mode.
     */
    private float correctRate;
    private ArrayList<String> answerList;
    private ArrayList<Integer> statusList;

    @BindView(R.id.toolbar_title) TextView tvTitle;
    @BindView(R.id.tv_answer_title) TextView tvAnswerTitle;
    @BindView(R.id.tv_right) TextView tvRight;
    @BindView(R.id.tv_wrong) TextView tvWrong;
    @BindView(R.id.ll_complete_container) LinearLayout llCompleteContainer;
    @BindView(R.id.ll_submit_hw_container) LinearLayout llSubmitHwContainer;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    private AnswerAdapter adapter;
    private int pupilId;
    /**
     * Written by the success callback of submitHomework and read later by its completion action,
     * which only broadcasts and finishes when it is true.
     */
    private boolean hwSubmitted;

    /**
     * Passes no extras, so dataType becomes -1, the status branch runs with a null statusList, and
     * the grid has zero items.
     */
    public static void startCheckAnswer(Context context) {
        context.startActivity(new Intent(context, CheckAnswerActivity.class));
    }

    /**
     * Answer mode: the list holds one entry per item, and an empty or null entry counts as
     * unanswered.
     */
    public static void startForAnswers(Activity context,int hwId, ArrayList<String> list, int requestCode) {
        Intent intent = new Intent(context, CheckAnswerActivity.class);
        intent.putExtra("hwId",hwId);
        intent.putExtra("hwAnswerList",list);
        intent.putExtra("dataType",DATA_TYPE_ANSWERS);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Status mode: each integer must be 0 to 3 to change the item's state view (see applyStatus).
     */
    public static void startForStatus(Activity context,float correctRate,ArrayList<Integer> list, int requestCode) {
        Intent intent = new Intent(context, CheckAnswerActivity.class);
        intent.putExtra("hwStatusList",list);
        intent.putExtra("correctRate",correctRate);
        intent.putExtra("dataType",DATA_TYPE_STATUS);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_answer;
    }

    @Override
    protected void initViews() {
        tvTitle.setText("答题");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Five items per row; for example 12 items fill rows of 5, 5 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // Read once here and sent with hwId when the homework is submitted.
        pupilId = UserSessionHelper.getInstance().getUserInfo(this).pupilId;
        Intent intent = getIntent();
        if (intent != null) {
            dataType = intent.getIntExtra("dataType", -1);
            if (dataType == DATA_TYPE_ANSWERS) {
                hwId = intent.getIntExtra("hwId", 0);
                answerList = (ArrayList<String>) intent.getSerializableExtra("hwAnswerList");
            }else{
                statusList = (ArrayList<Integer>) intent.getSerializableExtra("hwStatusList");
                correctRate = intent.getFloatExtra("correctRate",0);
            }
        }
        // Answer mode shows the submit container; status mode shows the complete container plus
        // the rate and right/wrong labels.
        if (dataType == DATA_TYPE_ANSWERS) {
            llCompleteContainer.setVisibility(View.GONE);
            llSubmitHwContainer.setVisibility(View.VISIBLE);
        }else{
            // The cast truncates: a rate of 0.856 gives 85.6, shown as 85%.
            int rate = (int) (correctRate * 100);
            tvAnswerTitle.setText("正确率：" + rate + "%");
            tvRight.setVisibility(View.VISIBLE);
            tvWrong.setVisibility(View.VISIBLE);
            llCompleteContainer.setVisibility(View.VISIBLE);
            llSubmitHwContainer.setVisibility(View.GONE);
        }
        // The adapter has no data of its own; it reads dataType, answerList and statusList from
        // this activity on each call.
        adapter = new AnswerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    @OnClick({R.id.btn_complete_hw, R.id.btn_save_hw, R.id.btn_submit_hw})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete_hw:
                // Tells the caller the user chose to finish; no item position is included.
                Intent intent = new Intent();
                intent.putExtra("isFinish", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_save_hw:

                break;
            case R.id.btn_submit_hw:
                // If any answer is empty, the user confirms in a dialog first; otherwise
                // submission starts at once.
                if (hasUnanswered()) {
                    showSubmitDialog();
                } else {
                    submitHomework();
                }
                break;
        }
    }

    /**
     * Scans in order and returns true at the first null or empty answer; an empty list returns
     * false.
     */
    private boolean hasUnanswered() {
        for (String answer : answerList) {
            if (TextUtils.isEmpty(answer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "Yes" dismisses the dialog and submits; "No" only dismisses it, leaving the activity open.
     */
    private void showSubmitDialog() {
        new ThemeDialog.ThemeDialogBuilder(CheckAnswerActivity.this)
                .setMessage("提示")
                .setTitle("有未答作业 是否提交?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitHomework();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * Shows a loading state and subscribes with three callbacks: result, error and completion. The
     * loading state is cleared in the error or completion path.
     */
    private void submitHomework() {
        showLoading(true);
        ApiClient.getInstance().submitHomework(pupilId, hwId)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        handleResult((ResultBeanInfo) o);
                    }

                    public void handleResult(@NonNull ResultBeanInfo<HomeworkInfo> result) throws Exception {
                        Logger.debug("-------getFlag = " + result.getFlag());
                        // A flag of 0 is treated as success; any other flag shows the server
                        // message, or a fallback text when that message is empty.
                        hwSubmitted = result.getFlag() == 0;
                        if (result.getFlag() == 0) {
                            showToast("作业提交成功");
                        } else {
                            String msg = TextUtils.isEmpty(result.getMsg()) ? "提交失败" : result.getMsg();
                            showToast(msg);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(@NonNull Throwable throwable) throws Exception {
                        Logger.debug("----------error = " + throwable.getMessage());
                        // Under RxJava's contract the completion action is not called after an
                        // error, so this is the only place loading is cleared on failure.
                        showLoading(false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after the result callback. Without a successful flag the activity
                        // stays open so the user can retry.
                        showLoading(false);
                        if (!hwSubmitted) {
                            return;
                        }
                        // Local broadcast under the "refresh_hw_list" action with dataType 0, sent
                        // only within this app's process.
                        Intent refreshIntent = new Intent("refresh_hw_list");
                        refreshIntent.putExtra("dataType", 0);
                        LocalBroadcastManager.getInstance(CheckAnswerActivity.this).sendBroadcast(refreshIntent);

                        // The same intent is reused as the result, so the caller receives both
                        // dataType 0 and isFinish true.
                        refreshIntent.putExtra("isFinish", true);
                        setResult(RESULT_OK, refreshIntent);
                        finish();
                    }
                });
    }

    /**
     * Inner class so it can read the activity's mode and lists directly; its count is zero when
     * the active list is null.
     */
    class AnswerAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        private AnswerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            int size = 0;
            if (dataType == DATA_TYPE_ANSWERS) {
                if (answerList != null) {
                    size = answerList.size();
                }
            } else {
                if (statusList != null) {
                    size = statusList.size();
                }
            }
            return size;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_check_answer_layout, parent, false);
            return new AnswerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int pos = position;
            AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
            // Labels are 1-based: position 0 shows "1".
            viewHolder.stateView.setNumber(String.valueOf(position + 1), true);
            if (dataType == DATA_TYPE_ANSWERS) {
                applyAnswerState(viewHolder,position);
            } else {
                applyStatus(viewHolder,position);
            }
            // Returns the tapped 0-based position with isFinish false, so the caller can jump to
            // that item instead of finishing.
            viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("position",pos);
                    intent.putExtra("isFinish",false);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }

        private void applyStatus(AnswerViewHolder viewHolder,int position) {
            // Maps status to view state by reversing the order: 0→3, 1→2, 2→1, 3→0. Other values
            // make no setState call.
            int state = statusList.get(position);
            switch (state) {
                case 0:
                    viewHolder.stateView.setState(3,true,false);
                    break;
                case 1:
                    viewHolder.stateView.setState(2,true,false);
                    break;
                case 2:
                    viewHolder.stateView.setState(1,true,false);
                    break;
                case 3:
                    viewHolder.stateView.setState(0,true,false);
                    break;
            }
        }

        /**
         * An unanswered item gets state 3, the same state applyStatus gives status 0; answered
         * items get state 0 with different flags.
         */
        private void applyAnswerState(AnswerViewHolder viewHolder,int position) {
            String answer = answerList.get(position);
            if (TextUtils.isEmpty(answer)) {
                viewHolder.stateView.setState(3, true, false);
            } else {
                viewHolder.stateView.setState(0, false, false);
            }
        }

        class AnswerViewHolder extends RecyclerView.ViewHolder {
            CorrectStateView stateView;

            public AnswerViewHolder(View itemView) {
                super(itemView);
                // The root of item_check_answer_layout must itself be a CorrectStateView, or this
                // cast fails.
                stateView = (CorrectStateView) itemView;
            }
        }
    }
}
