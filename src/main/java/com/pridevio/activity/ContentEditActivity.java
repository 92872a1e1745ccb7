/*
 * Lets the signed-in user edit one profile text field, chosen by an int extra: a pupil name or a
 * school. On confirm, the trimmed input is written into the shared UserInfo and sent to the
 * server. Request outcomes arrive in onTaskResult and are relayed as message codes to
 * messageHandler, which closes the progress dialog and either returns the new value to the caller
 * or shows a toast. errorMessage is set before a message is sent so the handler can read it.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.UpdateGradeAndPasswordRequest;
import com.pridevio.request.UpdateUserInfoRequest;
import com.pridevio.utils.DialogHelper;

public class ContentEditActivity extends BaseActivity {

    public static final String EXTRA_UPDATE_USER_INFO = "updateUserInfo";

    public static final int TYPE_PUPIL_NAME = 1;
    public static final int TYPE_SCHOOL = 2;
    public static final int MAX_INPUT_LENGTH = 10;

    private UserInfo userInfo;
    private TopicLoader userInfoStore;
    private EditText nicknameInput;

    private Dialog progressDialog;
    private TextView cancelButton, confirmButton;
    private TextView titleView, tipsView;
    private int editType;
    private String errorMessage;

    /**
     * Created when the activity is constructed, so it runs on the activity's thread. UI work from
     * onTaskResult is routed through it.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, including unknown ones, so the progress dialog never outlives a
            // response.
            hideProgress();
            switch (msg.what) {
                // The success codes read the value back from userInfo, which onClick already set
                // to the input before sending.
                case 107: {
                    finishWithResult(userInfo.school);
                }
                break;
                case 108: {
                    showToast("修改失败");
                }
                break;
                case 327: {
                    finishWithResult(userInfo.pupilUsername);
                }
                break;
                case 103:
                case 328: {
                    Toast.makeText(ContentEditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands the edited text back to the caller under "editContent", the same key initData reads to
     * prefill the field.
     */
    private void finishWithResult(String content) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("editContent", content);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData writes into the views it looks up.
        setContentView(R.layout.activity_content_edit);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                toggleKeyboard(false);
                finish();
                overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
            }
            break;
            case R.id.btn_common: {
                toggleKeyboard(false);
                // The connectivity check comes before input validation, so an offline user gets
                // the network toast even when the field is empty.
                if (!NetworkUtils.isConnected(this)) {
                    Toast.makeText(this, getString(R.string.dlConnectError), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimmed, so whitespace-only input counts as empty and is rejected.
                String content = nicknameInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                BaseRequest request;
                switch (editType) {
                    case TYPE_PUPIL_NAME: {
                        showProgress();
                        // The field is changed in place before the request, so the request object
                        // carries the new value. It stays changed even if the request later fails.
                        userInfo.pupilUsername = content;
                        request = new UpdateGradeAndPasswordRequest(this, userInfo);
                        ((UpdateGradeAndPasswordRequest) request).setMode(TYPE_PUPIL_NAME);
                        sendRequest(request, this);
                    }
                    break;
                    case TYPE_SCHOOL: {
                        showProgress();
                        userInfo.school = content;
                        request = new UpdateUserInfoRequest(userInfo, this);
                        sendRequest(request, this);
                    }
                    break;
                    // For an unrecognised edit type (0 when the extra is absent), no request is
                    // sent and the text is returned to the caller at once.
                    default:
                        finishWithResult(content);
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest request) {
        // Maps request outcomes to handler codes. 107/327 are school/pupil-name success, 108 is a
        // generic failure, and 328 carries a server message.
        switch (taskId) {
            case 122: {
                // The timeout text is stored, but the 108 message shows a fixed toast rather than
                // errorMessage.
                errorMessage = "请求超时";
                messageHandler.sendEmptyMessage(108);
            }
            break;
            case 107: {
                messageHandler.sendEmptyMessage(taskId);
            }
            break;
            case 108: {
                messageHandler.sendEmptyMessage(taskId);
            }
            break;
            case 327: {
                messageHandler.sendEmptyMessage(taskId);
            }
            break;
            case 328: {
                // errorMessage is only refreshed when the request is of this type, so any other
                // request type leaves the previous value in place.
                if (request instanceof UpdateGradeAndPasswordRequest) {
                    errorMessage = ((UpdateGradeAndPasswordRequest) request).getErrorMessage();
                }
                messageHandler.sendEmptyMessage(328);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        cancelButton = (TextView) findViewById(R.id.btn_back);
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.btn_common);
        confirmButton.setText(R.string.buttonOK);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);

        tipsView = (TextView) findViewById(R.id.edit_tips);
        nicknameInput = (EditText) findViewById(R.id.user_nickname);

        showKeyboardDelayed(nicknameInput);
    }

    @Override
    public void initData() {
        // Loads the logged-in user whose fields the confirm button edits.
        userInfoStore = ClientApplication.getInstance().getSessionManager();
        userInfo = userInfoStore.getLoginedUser((Context) this);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing, which falls into the finish-without-request
            // branch in onClick.
            editType = intent.getIntExtra(EXTRA_UPDATE_USER_INFO, 0);
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            String tips = intent.getStringExtra("tips");
            if (!TextUtils.isEmpty(tips)) {
                tipsView.setText(tips);
            }
            String content = intent.getStringExtra("editContent");
            if (!TextUtils.isEmpty(content)) {
                nicknameInput.setText(content);
                // Deferred to a later handler turn, so the select-all runs after setText and
                // onCreate complete, letting typing replace the prefilled text.
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Editable edit = nicknameInput.getText();
                        Selection.selectAll(edit);
                    }
                });
            }
        }
    }

    public void showProgress() {
        // Guarded by null, so repeated taps while a request is pending do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // The reference is cleared only when the dialog was showing. Clearing it lets the next
        // showProgress build a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity finishes, and the exit animation matches the
        // one used by the cancel button.
        toggleKeyboard(false);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }
}
