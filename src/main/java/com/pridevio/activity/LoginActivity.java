/*
 * Runs the login screen, where the user signs in either with a phone number and a verification
 * code or with an account and a password; one button switches between the two modes. A login tap
 * checks the input, sends a LoginTask through sendRequest and shows a growing progress bar. Every
 * result comes back to onTaskResult as a numeric code, which either posts a code to handler for
 * screen updates or starts follow-up requests through fetchUserData and loginIm. The shared
 * counter loginStepCount is reset on a successful login and raised by results 113 and 114 and by
 * IM login success; enterMainIfReady opens MainActivity when it reaches 2 and then closes this
 * screen. The get-code button sends a code request and starts a 60-second countdown, which is
 * disposed in onDestroy.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.vallavo.datacache.AccountCache;
import com.vallavo.datacache.DataCacheLoader;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;
import com.pridevio.request.GradeListRequest;
import com.pridevio.request.ImTokenRequest;
import com.pridevio.request.WrongTopicRequest;
import com.pridevio.request.VerificationCodeRequest;
import com.pridevio.request.LoginTask;
import com.pridevio.request.UploadDeviceTokenRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity {

    /**
     * Request code for ForgetPasswordActivity; onActivityResult matches it to clear the inputs
     * when that screen returns RESULT_OK.
     */
    private final static int REQUEST_CODE_FORGET_PASSWORD = 1;

    /**
     * Rebuilt on every login attempt in startLoadingAnimation; handler and onStop cancel it only
     * while it is running.
     */
    private ObjectAnimator loadingAnimator = null;

    private View loadingView;
    private ImageView progressView;
    /**
     * True selects code login. btn_use_password_login flips it, and onClick and
     * startVerificationAnimation read it.
     */
    private boolean isCodeLogin = true;
    private View loginContainer = null;

    private EditText phoneEditText;
    private RelativeLayout verifyCodeContainer;
    private EditText codeEditText;
    private Button getCodeButton;

    private LinearLayout passwordContainer;
    private EditText passwordEditText;

    private Button usePasswordLoginButton;
    private TextView retrievePasswordButton;
    private ImageView verificationBackground;

    /**
     * On each toggle the field text of the mode being left is stored and the other mode's text is
     * restored: savedAccount holds what was typed in code mode and savedPhone what was typed in
     * password mode.
     */
    private String savedPhone;
    private String savedAccount;

    /**
     * Set in onSubscribe and disposed in onDestroy.
     */
    private Disposable countdownDisposable;

    /**
     * Taken from LoginTask; the IM token and wrong-topic requests use it, and IM failure clears
     * the session value stored under its string form.
     */
    private int userId;
    /**
     * Counts finished post-login steps; enterMainIfReady opens the main screen only when it equals
     * exactly 2.
     */
    private int loginStepCount;
    /**
     * Assigned before code 102 is posted and shown by that case's toast.
     */
    private String errorMessage;

    /**
     * Screen updates are funnelled through this Handler. The IM SDK callbacks and onTaskResult
     * post codes here rather than touching views themselves.
     */
    private Handler handler = new Handler() {

        @Override
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // 101 hides loading and finishes; 102 clears both inputs and shows errorMessage; 163
            // clears the password and shows the timeout text; 325 opens PasswordActivity; 326
            // shows the multi-account tip.
            switch (msg.what) {
                case 101: {
                    //登录成功
                    loadingView.setVisibility(View.GONE);
                    // The animator is null before the first login tap, so it is checked before
                    // cancel.
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        loadingAnimator.removeAllListeners();
                    }
                    // MainActivity was already started in enterMainIfReady, so finishing here
                    // leaves it on top.
                    finish();
                    break;
                }
                case 102: {
                    //登录失败
                    loadingView.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        loadingAnimator.removeAllListeners();
                    }
                    passwordEditText.setText("");
                    codeEditText.setText("");
                    // A 102 result from a request that is not a LoginTask leaves errorMessage
                    // unchanged, so the toast repeats whichever message was assigned last.
                    Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 163:
                    loadingView.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        loadingAnimator.removeAllListeners();
                    }
                    passwordEditText.setText("");
                    Toast.makeText(LoginActivity.this, getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
                    break;
                case 325: {
                    Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
                    // Passes notifyType 1 to the password screen.
                    intent.putExtra("notifyType", 1);
                    startActivity(intent);
                    break;
                }
                case 326: {
                    loadingView.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        loadingAnimator.removeAllListeners();
                    }
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this,
                            LoginActivity.this.getResources().getString(R.string.tip_phone_number_contains_more_account),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        initViews();
    }

    @Override
    public void initViews() {
        // A tap on the empty container area only hides the keyboard.
        loginContainer = findViewById(R.id.login_container);
        verificationBackground = (ImageView) findViewById(R.id.iv_verification_bg_login);
        loginContainer.setOnClickListener(this);

        loadingView = findViewById(R.id.login_loading);
        progressView = (ImageView) findViewById(R.id.load_progress_2);

        phoneEditText = (EditText) findViewById(R.id.et_phone_number);
        verifyCodeContainer = (RelativeLayout) findViewById(R.id.rl_verifity_code_container);
        codeEditText = (EditText) findViewById(R.id.et_input_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);

        passwordContainer = (LinearLayout) findViewById(R.id.ll_password_container);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        usePasswordLoginButton = (Button) findViewById(R.id.btn_use_password_login);
        usePasswordLoginButton.setOnClickListener(this);

        retrievePasswordButton = (TextView) findViewById(R.id.btn_retrieve_password);
        retrievePasswordButton.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.ll_service_container).setOnClickListener(this);
    }

    private void startLoadingAnimation() {
        loadingView.setVisibility(View.VISIBLE);
        // scaleX steps from 0 to 1 while pivotX stays at 0, so the bar grows from its left edge.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.0F, 0.25F, 0.5F, 0.75F, 1F);
        PropertyValuesHolder pivotXHolder = PropertyValuesHolder.ofFloat("pivotX", 0F);

        loadingAnimator = ObjectAnimator
                .ofPropertyValuesHolder(progressView, new PropertyValuesHolder[] { scaleXHolder, pivotXHolder });
        // 4000 ms with 2 repeats gives three runs, about 12 seconds, unless a handler code or
        // onStop cancels it first.
        loadingAnimator.setDuration(4000);
        loadingAnimator.setRepeatCount(2);
        loadingAnimator.start();
    }

    @Override
    public void initData() {
    }

    private void startVerificationAnimation() {
        ObjectAnimator animator_verification_background = null;
        // isCodeLogin has already been flipped by the caller, so entering code mode fades the
        // background in over 200 ms and leaving it fades it out.
        if (isCodeLogin) {
            animator_verification_background = ObjectAnimator.ofFloat(verificationBackground, "alpha", 0f, 1f);
        } else {
            animator_verification_background = ObjectAnimator.ofFloat(verificationBackground, "alpha", 1f, 0f);
        }
        animator_verification_background.setDuration(200);
        animator_verification_background.start();
    }

    @Override
    public void onClick(View v) {
        @SuppressWarnings("deprecation")
        int id = v.getId();
        switch (id) {
            case R.id.login_container:
                hideKeyboard(v);
                break;
            case R.id.btn_get_code:
                String inputPhoneNumber = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(inputPhoneNumber)) {
                    CommonUtils.markEmptyInput(getApplicationContext(), phoneEditText);
                    break;
                }
                // An invalid number only shows a toast; no code request is sent and the countdown
                // does not start.
                boolean isPhoneNumber = CommonUtils.isPhoneNumber(inputPhoneNumber);
                if (!isPhoneNumber) {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
                    break;
                }
                startCountdown(inputPhoneNumber);
                break;
            case R.id.btn_retrieve_password:
                startActivityForResult(new Intent(LoginActivity.this, ForgetPasswordActivity.class), REQUEST_CODE_FORGET_PASSWORD);
                break;
            case R.id.ll_service_container:
                startActivity(new Intent(LoginActivity.this, RegisterLawEventActivity.class));
                break;
            case R.id.btn_login:
                // The network check comes first, so nothing is sent and no loading bar appears
                // while offline.
                if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    break;
                }
                String accountStr = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(accountStr)) {
                    CommonUtils.markEmptyInput(getApplicationContext(), phoneEditText); // 账号为空
                    break;
                }
                if (isCodeLogin) {
                    String verifyCodeStr = codeEditText.getText().toString();
                    if (TextUtils.isEmpty(verifyCodeStr)) {
                        CommonUtils.markEmptyInput(getApplicationContext(), codeEditText); // 验证码为空
                        break;
                    }
                    // Code login uses the two-argument LoginTask; password login uses the
                    // four-argument one with 1.
                    sendRequest(new LoginTask(LoginActivity.this, accountStr, verifyCodeStr), LoginActivity.this);
                } else {
                    final String passwordStr = passwordEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(passwordStr)) {
                        CommonUtils.markEmptyInput(getApplicationContext(), passwordEditText); // 密码为空
                        break;
                    }
                    sendRequest(new LoginTask(LoginActivity.this, accountStr, passwordStr, 1), LoginActivity.this);
                }

                // Reached only after a request was sent, since each failed check breaks out before
                // this point.
                hideKeyboard(v);
                startLoadingAnimation();
                break;
            case R.id.btn_use_password_login:
                // Flipped before the animation starts, because startVerificationAnimation picks
                // its fade direction from the new value.
                isCodeLogin = !isCodeLogin;
                startVerificationAnimation();
                if (isCodeLogin) {
                    phoneEditText.setHint(getString(R.string.phone_number));
                    // On the first toggle the restored value is still null, which a TextView shows
                    // as an empty field.
                    savedPhone = phoneEditText.getText().toString();
                    phoneEditText.setText("");
                    phoneEditText.setText(savedAccount);
                    // Code mode limits the field to digits; password mode uses TYPE_CLASS_TEXT so
                    // account names can be typed.
                    phoneEditText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                    verifyCodeContainer.setVisibility(View.VISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    passwordContainer.setVisibility(View.GONE);
                    retrievePasswordButton.setVisibility(View.GONE);
                    usePasswordLoginButton.setText(getString(R.string.text_use_password_to_login));
                } else {
                    phoneEditText.setHint("账号");
                    savedAccount = phoneEditText.getText().toString();
                    phoneEditText.setText("");
                    phoneEditText.setText(savedPhone);
                    phoneEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    getCodeButton.setVisibility(View.INVISIBLE);
                    verifyCodeContainer.setVisibility(View.GONE);
                    passwordContainer.setVisibility(View.VISIBLE);
                    retrievePasswordButton.setVisibility(View.VISIBLE);
                    usePasswordLoginButton.setText(getString(R.string.text_use_code_to_login));
                }
                break;
        }
    }

    private void hideKeyboard(View v) {
        // The keyboard is hidden only when softInputMode equals SOFT_INPUT_STATE_UNSPECIFIED; with
        // any other mode it is left as is.
        int flag = LoginActivity.this.getWindow().getAttributes().softInputMode;
        if (flag == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Sends the code request, then counts down whatever that request returns. interval emits 0 at
     * once and then one value per second, take(60) keeps 0 to 59, and 59 - n turns these into 59
     * down to 0. The button reads from 59 down to 0 and is enabled again by onComplete about 59
     * seconds after the tap.
     */
    private void startCountdown(String phoneNumber) {

        requestVerifyCode(phoneNumber);

        // 60 秒倒计时，期间禁用获取验证码按钮
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60).map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong)  throws Exception {
                        return 59 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onDestroy can stop the ticks. The button is disabled at once, so
                        // taps during the countdown cannot start a second one.
                        countdownDisposable = disposable;
                        getCodeButton.setEnabled(false);
                    }

                    @Override
                    public void onNext(Object value) {
                        // observeOn moves each tick to the main thread, so setting the button text
                        // here is allowed; the raw Observer needs the cast to Long.
                        showCountdown((Long) value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error restores the button exactly as completion does, so it never
                        // stays disabled.
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getResources().getString(R.string.get_verify_code));
                    }

                    @Override
                    public void onComplete() {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(getResources().getString(R.string.get_verify_code));
                    }

                    private void showCountdown(Long count) {
                        getCodeButton.setText("剩余 " + count + "秒");
                    }
                });
    }

    private void requestVerifyCode(String phoneNumber){
        VerificationCodeRequest request = new VerificationCodeRequest(LoginActivity.this, phoneNumber);
        request.setVerifyCodeResult("cth");
        sendRequest(request, LoginActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs when another activity covers this one, for example MainActivity after login, and
        // stops the bar from running in the background.
        loadingView.setVisibility(View.GONE);
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
            loadingAnimator.removeAllListeners();
        }
    }

    private void fetchUserData(){
        // The grade list is requested only when the session does not already hold one.
        if(!ClientApplication.getInstance().getSessionManager().hasGradeList(LoginActivity.this, null)){
            GradeListRequest request = new GradeListRequest(LoginActivity.this);
            sendRequest(request, LoginActivity.this);
        }

        // The device token is uploaded only when the application has a non-empty one.
        if (!TextUtils.isEmpty(ClientApplication.deviceToken)) {
            UploadDeviceTokenRequest request = new UploadDeviceTokenRequest(LoginActivity.this, ClientApplication.deviceToken);
            sendRequest(request, LoginActivity.this);
        }

        // With no cached IM token, a new token is requested and its result 340 calls loginIm; with
        // a cached one, IM login starts at once.
        if (TextUtils.isEmpty(userSession.getImToken())) {
            ImTokenRequest request = new ImTokenRequest(userId, "student", 2);
            sendRequest(request, LoginActivity.this);
        } else {
            loginIm(false);
        }

        // The wrong-topic request is sent on every successful login, whatever happened above.
        WrongTopicRequest request = new WrongTopicRequest(LoginActivity.this,userId,null);
        sendRequest(request, LoginActivity.this);
    }

    @Override
    public void onTaskResult(int mWhat, BaseRequest request) {
        switch (mWhat) {
            // 101 and 162 are handled the same way. A user id above 0 resets the step counter and
            // starts fetchUserData; 0 or less posts 102 with a fixed failure message.
            case 101:
            case 162:
                Logger.debug("-------------loginActivity onUpdate()");
                if (request instanceof LoginTask) {
                    LoginTask task = (LoginTask) request;
                    userId = task.getUserId();

                    if (userId > 0) {
                        // Resetting here keeps steps counted in an earlier attempt from adding to
                        // this one.
                        loginStepCount = 0;
                        fetchUserData();
                    } else {
                        errorMessage = "登录失败，请重新登录";
                        handler.sendEmptyMessage(102);
                    }
                }
                break;
            case 340:
                // The token type picks the retry flag: type 1 calls loginIm(false), so an IM
                // failure may fetch a new token; type 2 calls loginIm(true), so a failure ends the
                // login.
                if (request instanceof ImTokenRequest) {
                    switch (((ImTokenRequest) request).getTokenType()) {
                        case 1:
                            Logger.debug("------------getToken");
                            loginIm(false);
                            break;
                        case 2:
                            Logger.debug("------------updateToken");
                            loginIm(true);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 102:
                if (request instanceof LoginTask) {
                    // Only a LoginTask carries a server error message; other requests reuse the
                    // previous one.
                    errorMessage = ((LoginTask) request).getErrorMessage();
                }
                handler.sendEmptyMessage(102);
                break;
            case 163:
                handler.sendEmptyMessage(163);
                break;
            case 325:
                handler.sendEmptyMessage(325);
                break;
            case 326:
                handler.sendEmptyMessage(326);
                break;
            case 113:
                // 113 and 114 each add one step and then test whether the count has reached 2.
                loginStepCount++;
                enterMainIfReady();
                break;
            case 114:
                loginStepCount++;
                enterMainIfReady();
                break;
            case 341:
                // Clears the counter and the session, then shows the login failure.
                loginStepCount = 0;
                app.getSessionManager().logout(LoginActivity.this);
                handler.sendEmptyMessage(102);
                break;
            default:
                break;
        }
    }

    /**
     * With isUpdateToken false the cached token is tried: on failure or exception it is cleared
     * and fetchToken requests a new one, whose 340 result calls this method again. With true, a
     * failure clears the value stored under the user id, logs out and posts 102.
     */
    private void loginIm(final boolean isUpdateToken) {
        // 登录
        Logger.debug("----------getImAccount = " + userSession.getImAccount());
        // Only whether a token exists is logged, as "***", never the token itself.
        Logger.debug("----------getImToken = " + (TextUtils.isEmpty(userSession.getImToken()) ? "" : "***"));
        LoginInfo info = new LoginInfo(userSession.getImAccount(), userSession.getImToken());
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Logger.debug("---------onSuccess");
                // IM login success counts as one step toward the 2 that enterMainIfReady waits
                // for.
                loginStepCount++;
                // 初始化消息提醒
                NIMClient.toggleNotification(userSession.isSbNotifyToggle());

                // 初始化免打扰
                NIMClient.updateStatusBarNotificationConfig(AppPreferences.getInstance().getStatusBarConfig());

                AccountCache.setAccount(loginInfo.getAccount());
                DataCacheLoader.load();
                enterMainIfReady();
            }

            @Override
            public void onFailed(int code) {
                Logger.debug("---------onFailed = " + code);
                if (!isUpdateToken) {
                    userSession.setImToken(null);
                    fetchToken();
                } else {
                    errorMessage = "登录失败";
                    userSession.putStringValue(String.valueOf(userId), null);
                    app.getSessionManager().logout(LoginActivity.this);
                    handler.sendEmptyMessage(102);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.debug("---------onException = " + exception.getMessage());
                if (!isUpdateToken) {
                    userSession.setImToken(null);
                    fetchToken();
                } else {
                    errorMessage = "登录失败";
                    userSession.putStringValue(String.valueOf(userId), null);
                    app.getSessionManager().logout(LoginActivity.this);
                    handler.sendEmptyMessage(102);
                }
            }
        };

        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    private void fetchToken(){
        ImTokenRequest request = new ImTokenRequest(userId, "student", 2);
        sendRequest(request, LoginActivity.this);
    }

    private void enterMainIfReady() {
        // The check is exact equality, so the main screen opens only on the call that takes the
        // count to 2. For example, 113 followed by IM success gives 1 and then 2.
        if (loginStepCount == 2) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // Finishing is delayed 500 ms through handler code 101, which also hides the loading
            // bar.
            handler.sendEmptyMessageDelayed(101, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the forget-password screen clears the phone and password fields;
        // other results leave the input alone.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_FORGET_PASSWORD:
                    phoneEditText.setText("");
                    passwordEditText.setText("");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the interval, so no further ticks update the button after the activity
        // is destroyed.
        if(null != countdownDisposable) {
            countdownDisposable.dispose();
        }
    }


}
