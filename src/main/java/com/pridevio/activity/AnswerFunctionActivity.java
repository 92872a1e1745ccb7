/*
 * Lets the user pick a subject and enter a card password to turn on the question-answering feature
 * by recharging. Requests go out through sendRequest. Replies come back in onTaskResult as the
 * task codes 105, 106, 302 and 303, which are reposted to a Handler so the UI work runs on the
 * thread that built the activity. A subject reply builds the subject popup, and a tap on the
 * selector then shows it. The confirm button checks the input, asks for confirmation and sends a
 * RechargeRequest. Success opens PaySuccessActivity, and its OK result hands the chosen subject
 * back to the caller of start.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.RechargeRequest;
import com.pridevio.request.SubjectsByGradeRequest;
import com.pridevio.view.ThemeDialog;

import java.util.List;

public class AnswerFunctionActivity extends BaseActivity {

    private UserInfo userInfo;
    /**
     * Request code for PaySuccessActivity; onActivityResult matches it to know the recharge
     * finished.
     */
    private static final int subjectRequestCode = 1;

    private TextView btnBack;
    private TextView txtTitle;
    private TextView tvSelectSubject;
    private EditText etAnswerPwd;

    private SubjectAdapter subjectAdapter;
    private List<String> subjects;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_function);
        initViews();
        initData();
    }

    /**
     * The caller receives the chosen subject under the same "subjectName" key in the result intent
     * once a recharge succeeds.
     */
    public static void start(Activity activity, String subjectName, int requestCode) {
        Intent intent = new Intent(activity, AnswerFunctionActivity.class);
        intent.putExtra("subjectName", subjectName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initViews() {
        btnBack = (TextView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText("开启答疑功能");

        tvSelectSubject = (TextView) findViewById(R.id.tv_select_subject);
        tvSelectSubject.setOnClickListener(this);

        etAnswerPwd = (EditText) findViewById(R.id.et_input_answer_pwd);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
        userInfo = app.getInstance().getUserInfo(this);

        // A preset subject lets the user confirm without opening the popup, since confirm only
        // checks that selectedSubject is non-empty.
        String subjectName = getIntent().getStringExtra("subjectName");
        if (!TextUtils.isEmpty(subjectName)) {
            this.selectedSubject = subjectName;
            tvSelectSubject.setText(subjectName);
        }

        //查询支持答疑的学科
        showLoading(true);
        // The -1 and setSupportAnswerOnly(true) limit the query to subjects that support
        // answering; the reply arrives in onTaskResult as 105 or 106.
        SubjectsByGradeRequest request = new SubjectsByGradeRequest(-1, userInfo);
        request.setSupportAnswerOnly(true);
        sendRequest(request, this);
    }

    /**
     * Builds the popup without showing it; it appears on the next tap of the selector, which finds
     * popupWindow non-null. An empty or null list leaves popupWindow null, so the next tap
     * requests the subjects again.
     */
    private void showSubjectPopup() {
        if (subjects == null || subjects.isEmpty()) {
            return;
        }

        ListView listView = createSubjectListView();
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        // Outside-touch and focus let a tap outside or the back key dismiss the popup, which fires
        // onDismissListener to reset the arrow.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(onDismissListener);
    }

    private ListView createSubjectListView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the ListView becomes the popup's root content.
        ListView listView = (ListView) inflater.inflate(R.layout.item_popup_listview, null, false);
        listView.setOnItemClickListener(onItemClickListener);
        // The adapter reads the activity's subjects field directly, so it shows whatever list the
        // last subject reply stored.
        subjectAdapter = new SubjectAdapter(this);
        listView.setAdapter(subjectAdapter);
        return listView;
    }

    /**
     * Set from the start extra or a popup tap; confirm requires it, and it is returned to the
     * caller on success.
     */
    private String selectedSubject;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedSubject = subjects.get(position);
            tvSelectSubject.setText(subjects.get(position));//更新显示
            // Dismissing also runs onDismissListener, which flips the arrow back to point down.
            popupWindow.dismiss();
        }
    };

    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            tvSelectSubject.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);
        }
    };

    class SubjectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SubjectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Guards the time before the first subject reply, when subjects is still null.
            return subjects == null ? 0 : subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // Recycled rows keep their ViewHolder in the tag, so only new rows inflate; the
            // inflated layout root is itself the TextView.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_popup_subject_text, parent, false);
                viewHolder.label = (TextView) view;
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.label.setText(subjects.get(position));

            return view;
        }

        class ViewHolder {
            TextView label;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_subject: {
                //如果没有popup,重新请求数据
                if (popupWindow == null) {
                    showLoading(true);
                    SubjectsByGradeRequest request = new SubjectsByGradeRequest(-1, userInfo);
                    request.setSupportAnswerOnly(true);
                    sendRequest(request, this);
                } else {
                    popupWindow.showAsDropDown(tvSelectSubject, 0, 1);
                    // The up arrow marks the open state; onDismissListener restores the down
                    // arrow.
                    tvSelectSubject.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
            }
            break;
            case R.id.btn_confirm: {
                //判断所选数据的有效性
                if (TextUtils.isEmpty(selectedSubject)) {
                    showToast("请选择学科");
                    return;
                }

                // Whitespace-only input is trimmed to empty and rejected before any dialog
                // appears.
                String answerId = etAnswerPwd.getText().toString().trim();
                if (TextUtils.isEmpty(answerId)) {
                    showToast("请输入答疑卡密码");
                    return;
                }

                //弹出提示对话框
                confirmRechargeWithPassword(answerId);
            }
            break;
            case R.id.btn_back: {
                showAbandonDialog();
            }
            break;
        }
    }

    private void confirmRechargeWithPassword(final String cardPassword) {
        // The confirmation shows the subject so the user can check it before the card password is
        // spent.
        new ThemeDialog.ThemeDialogBuilder(this).setMessage("提醒").setTitle("本次充值科目为" + this.selectedSubject).setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoading(true);

                        // The password was captured when confirm was pressed, so edits made while
                        // the dialog is open are not sent; the reply comes back as 302 or 303.
                        RechargeRequest request = new RechargeRequest(userInfo.pupilId, cardPassword, selectedSubject);
                        sendRequest(request, AnswerFunctionActivity.this);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showAbandonDialog() {
        new ThemeDialog.ThemeDialogBuilder(this).setMessage("提醒").setTitle("是否放弃充值").setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Unlike confirmRechargeWithPassword, this reads the password from the field when "是" is
     * tapped. It neither dismisses the dialog nor shows loading before sending.
     */
    public void confirmSubjectRecharge(final String subjectName) {
        new ThemeDialog.ThemeDialogBuilder(this).setMessage("提醒").setTitle("本次充值科目为" + subjectName).setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cardPassword = etAnswerPwd.getText().toString().trim();

                        RechargeRequest request = new RechargeRequest(userInfo.pupilId, cardPassword, subjectName);
                        sendRequest(request, AnswerFunctionActivity.this);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Written in onTaskResult before 303 is posted, so the handler reads the server's message for
     * that failure.
     */
    private String rechargeMessage;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * views are touched there even when onTaskResult runs elsewhere.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every reply code ends the loading state first, including codes the switch does not
            // handle.
            showLoading(false);
            switch (msg.what) {
                case 105: {
                    showSubjectPopup();
                }
                break;
                case 106: {
                    showToast("获取学科失败");
                }
                break;
                case 302: {
                    // Passing subjectRequestCode routes the success page's result to
                    // onActivityResult, which then finishes this screen.
                    PaySuccessActivity.startForResult(AnswerFunctionActivity.this, "充值成功", "可在我的答疑中，查看充值详情", subjectRequestCode);
                }
                break;
                case 303: {
                    showToast(rechargeMessage);
                }
                break;
            }
        }
    };

    @Override
    public void onTaskResult(int taskCode, BaseRequest result) {
        switch (taskCode) {
            case 105: {
                if (result instanceof SubjectsByGradeRequest) {
                    // If the result is not a SubjectsByGradeRequest, the previous list stays, and
                    // 105 still rebuilds the popup from it.
                    subjects = ((SubjectsByGradeRequest) result).getSupportedSubjectNames();
                }
                handler.sendEmptyMessage(105);
            }
            break;
            case 106: {
                handler.sendEmptyMessage(106);
            }
            break;
            case 302: {
                handler.sendEmptyMessage(302);
            }
            break;
            case 303: {
                // The message is stored only for a RechargeRequest result, so any other result
                // type leaves the previous text in rechargeMessage.
                if (result instanceof RechargeRequest) {
                    rechargeMessage = ((RechargeRequest) result).getMessage();
                }
                handler.sendEmptyMessage(303);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, leaving the user on this screen to try again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case subjectRequestCode: {
                    Intent intent = new Intent();
                    // Returns the subject in effect when the recharge ran, under the same key
                    // start used.
                    intent.putExtra("subjectName", selectedSubject);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only a second press asks whether to abandon the
        // recharge.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            showAbandonDialog();
        }
    }
}
