/*
 * Lets the user write a complaint about a question and submit it, or shows an earlier complaint
 * read-only. launchForResult opens the editable form for a question ID, and launch opens the
 * read-only view with the text prefilled, the field disabled and the submit button hidden.
 * Submitting shows a confirm dialog, then sends a ComplaintRequest. Its result code is moved to
 * the main thread through resultHandler, which either shows a message or finishes with the
 * complaint text in the result. Back also finishes with RESULT_OK, but with isSuccess false.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ComplaintRequest;
import com.pridevio.view.ThemeDialog;

public class ComplaintActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    TextView tvBack;
    @BindView(R.id.txt_title)
    TextView tvTitle;
    @BindView(R.id.btn_common)
    TextView tvSubmit;
    @BindView(R.id.et_input_complaint_info)
    TextView etComplaintInfo;
    @BindView(R.id.tv_text_number)
    TextView tvTextNumber;

    /**
     * -1 when the activity was opened without a question ID, as launch does.
     */
    private int questionId;
    /**
     * Holds the request's message between onTaskResult and resultHandler, which shows it as a
     * toast.
     */
    private String complaint;

    public static void launchForResult(Activity activity, int questionId, int requestCode) {
        Intent intent = new Intent(activity, ComplaintActivity.class);
        intent.putExtra("questionId", questionId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Context context, String complaint) {
        Intent intent = new Intent(context, ComplaintActivity.class);
        intent.putExtra("complaint", complaint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // Binding must come after setContentView so the annotated views exist to be found.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("投诉");

        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setText("提交");

        etComplaintInfo.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Falls back to -1 when no ID was passed; that value is still sent if this screen ever
        // submits.
        questionId = intent.getIntExtra("questionId", -1);
        Logger.log("---------questionId = " + questionId);
        String complaintStr = intent.getStringExtra("complaint");
        // A non-empty complaint extra switches the screen to read-only: input disabled, submit
        // hidden and the counter set to the text length.
        if (!TextUtils.isEmpty(complaintStr)) {
            etComplaintInfo.setEnabled(false);
            etComplaintInfo.setText(complaintStr);
            tvSubmit.setVisibility(View.GONE);
            tvTextNumber.setText(String.format(getString(R.string.text_complaint_number), complaintStr.length()));
        }
    }

    @Override
    @OnClick({R.id.btn_back, R.id.btn_common})
    public void onClick(View v) {
        switch (v.getId()) {
            // Back reports RESULT_OK with isSuccess false, so callers must check the flag rather
            // than the result code.
            case R.id.btn_back:
                Intent intent = new Intent();
                intent.putExtra("isSuccess", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_common:
                // Trimmed text is checked, so input made only of spaces counts as empty and gets a
                // toast instead of the dialog.
                String infoStr = etComplaintInfo.getText().toString().trim();
                if (TextUtils.isEmpty(infoStr)) {
                    showToast("请输入投诉信息");
                } else {
                    showConfirmDialog(infoStr);
                }
                break;
            default:
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the raw length, including surrounding spaces that submission trims
            // away; empty text shows 0.
            String temp = s.toString();
            if (TextUtils.isEmpty(temp)) {
                tvTextNumber.setText(String.format(getString(R.string.text_complaint_number), 0));
            } else {
                tvTextNumber.setText(String.format(getString(R.string.text_complaint_number), temp.length()));
            }
        }
    };

    /**
     * The request is sent only after the positive button; the negative button just closes the
     * dialog.
     */
    private void showConfirmDialog(final String content) {
        new ThemeDialog.ThemeDialogBuilder(this)
                .setMessage("提醒")
                .setTitle("是否确认提交")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitComplaint(content);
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

    public void submitComplaint(String content) {
        // The loading indicator stays until resultHandler gets a message; result codes other than
        // 312 and 313 never clear it.
        showLoading(true);
        ComplaintRequest complaintRequest = new ComplaintRequest(questionId, content);
        sendRequest(complaintRequest, this);
    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest request) {
        switch (resultCode) {
            // Both handled codes are forwarded as messages so the UI work runs on the handler's
            // thread.
            case 312:
                resultHandler.sendEmptyMessage(312);
                break;
            case 313:
                // The message is read only from a ComplaintRequest; otherwise the previous value
                // of complaint is shown.
                if (request instanceof ComplaintRequest) {
                    complaint = ((ComplaintRequest) request).getMessage();
                }
                resultHandler.sendEmptyMessage(313);
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is hidden first for every message, whatever its code.
            showLoading(false);
            switch (msg.what) {
                case 313:
                    showToast(complaint);
                    break;
                case 312:
                    // The field is read again here, so the returned text is the trimmed input at
                    // the moment the result arrives.
                    String content = etComplaintInfo.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("complaint", content);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };
}
