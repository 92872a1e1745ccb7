/*
 * Builds the user's profile screen: name, role and avatar at the top, a row of shortcut links, and
 * a four-column grid of function tiles that each open another screen. One tile syncs the last
 * day's topics. It filters the local topics, then sends one check request per topic and one per
 * attached image key. A shared counter of outstanding checks drops as each result reaches
 * onTaskResult; when it hits zero, the progress dialog shows success. Image files upload on worker
 * threads, while network results and downloaded avatars return to the main thread through one
 * Handler, which also drives the answer-card loading dialog.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myapplication.StudyModeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ActiveListActivity;
import com.pridevio.activity.AnswerFunctionActivity;
import com.pridevio.activity.AnswerQuestionActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.DownloadActivity;
import com.pridevio.activity.DraftActivity;
import com.pridevio.activity.HelpListActivity;
import com.pridevio.activity.HomeworkActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.MicroCourseListActivity;
import com.pridevio.activity.MyClassListActivity;
import com.pridevio.activity.MyCollectionClassActivity;
import com.pridevio.activity.MyHelpActivity;
import com.pridevio.activity.MyOrderActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.activity.ReportClassListActivity;
import com.pridevio.activity.SchoolListActivity;
import com.pridevio.activity.TeamListActivity;
import com.pridevio.adapter.FunctionListAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.FunctionItem;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.AccountManager;
import com.pridevio.request.AnswerCardSubjectRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.CheckTopicRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.DividerDecoration;
import com.pridevio.view.ThemeDialog;
import com.pridevio.zxing.camera.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserInfoFragmet extends BaseFragment implements View.OnClickListener, FunctionListAdapter.FunctionItemClickListener {
    /**
     * Signed-in user, loaded in initViews and reloaded after a profile update; syncTopics and the
     * answer-card tile read its pupilId directly, so they need a logged-in user.
     */
    private UserInfo user;
    private TextView userSettingText;
    private RelativeLayout userBasicInfoLayout;
    private TextView userNameText;
    private TextView identifyText;
    private CircleImageView userHeaderPic;
    private TextView myClassText;
    private TextView messageBoxText;
    private TextView microCourseText;
    private TextView learnMenuText;
    private TextView myHelpText;
    private View rootView;

    /**
     * Handler codes posted by this class; the other codes the Handler handles (185, 304, 305) are
     * the request result codes that onTaskResult forwards unchanged.
     */
    private static final int MSG_IMAGE_LOADED = 0;
    public static final int MSG_SYNC_DONE = 2;

    /**
     * Session manager from the application; it supplies the signed-in user, the topic query used
     * by syncTopics, and the saveInfo calls made by the uploader threads.
     */
    private TopicLoader userDataManager;

    /**
     * Avatar bitmap cache rooted at the topic cache directory, the same directory from which the
     * 278 result picks topic image files to upload.
     */
    private BitmapCache imageCache;

    /**
     * Topics chosen by filterUnsyncedTopics and read by startUploads; null until the first query
     * result arrives.
     */
    private List<CreateTopicInfo> unsyncedTopics;

    /**
     * Check requests sent during a sync whose results have not yet come back: each sent request
     * adds one, each 276, 277 or 278 result subtracts one, and reaching zero ends the sync.
     */
    private int pendingUploadCount = 0;

    /**
     * True from the moment the progress dialog opens until the counter reaches zero or the network
     * check fails; while it is set, the sync tile refuses to start another run.
     */
    private boolean syncing = false;

    /**
     * Hand-off slot between the avatar download thread and the Handler: the thread fills both
     * fields, then posts MSG_IMAGE_LOADED so the bitmap is applied on the main thread.
     */
    private ImageView pendingImageView;
    private String pendingImageUrl;

    /**
     * Tile ids: the first argument of each FunctionItem and the values handleFunctionItemClick
     * switches on, so a tile's id and its case must match.
     */
    private static final int ITEM_ORDER = 1;
    private static final int ITEM_REPORT = 4;
    private static final int ITEM_SCHOOL = 5;

    private Activity activity;

    private View syncDialogView;

    /**
     * Data for the function grid; buildFunctionItems appends to it and the adapter receives this
     * same list.
     */
    private List<FunctionItem> functionItems = new ArrayList<FunctionItem>();

    private RecyclerView functionList;
    private FunctionListAdapter functionAdapter;

    /**
     * Subject names from the answer-card request, set in onTaskResult before code 304 is posted
     * and read by the Handler's 304 case.
     */
    private ArrayList<String> subjectList;

    private Dialog loadingDialog;

    /**
     * Views of the sync dialog, looked up again each time showSyncProgress inflates a new layout;
     * the Handler's MSG_SYNC_DONE case switches them to the success state.
     */
    private TextView behindSyncText;

    private TextView checkNetworkText;

    private RelativeLayout syncBackground;

    private TextView rotateText, syncText;

    /**
     * Sync progress dialog; set to null after each dismissal, so the isShowing checks in the
     * Handler and the dismiss paths skip it once it is gone.
     */
    private Dialog syncDialog = null;


    /**
     * Sends one image check request (mode 2) per image key of a topic and adds one to
     * pendingUploadCount for each. Keys are comma-separated; status is the key's position, and
     * target is 1 for question images and 2 for answer images. For example, mTopUrlKey "a,b" and
     * mAnswerUrlKey "c" give three requests: (a, 0, 1), (b, 1, 1) and (c, 0, 2), and the counter
     * rises by three. The 278 result reads these values back.
     */
    private void queueImageUploads(CreateTopicInfo info) {
        if (!TextUtils.isEmpty(info.mTopUrlKey)) {
            if(info.mTopUrlKey.contains(",")){
                String[] tops= info.mTopUrlKey.split(",");
                for(int i=0;i<tops.length;i++){
                    CheckTopicRequest tr = new CheckTopicRequest(activity, info);
                    tr.setCheckMode(2);
                    tr.setTopicUrl(tops[i]);
                    tr.setStatus(i);
                    tr.setTarget(1);
                    sendRequest(tr, this);
                    pendingUploadCount++;
                }
            }else {
                // A single key is handled like a one-element list, with status 0.
                CheckTopicRequest tr = new CheckTopicRequest(activity, info);
                tr.setCheckMode(2);
                tr.setTopicUrl(info.mTopUrlKey);
                tr.setStatus(0);
                tr.setTarget(1);
                sendRequest(tr, this);
                pendingUploadCount++;
            }
        }

        if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
            if(info.mAnswerUrlKey.contains(",")){
                String[] ans= info.mAnswerUrlKey.split(",");
                for(int i=0;i<ans.length;i++){
                    CheckTopicRequest tr = new CheckTopicRequest(activity, info);
                    tr.setCheckMode(2);
                    tr.setTopicUrl(ans[i]);
                    tr.setStatus(i);
                    tr.setTarget(2);
                    sendRequest(tr, this);
                    pendingUploadCount++;
                }
            }else {
                CheckTopicRequest tr = new CheckTopicRequest(activity, info);
                tr.setTopicUrl(info.mAnswerUrlKey);
                tr.setCheckMode(2);
                tr.setStatus(0);
                tr.setTarget(2);
                sendRequest(tr, this);
                pendingUploadCount++;
            }
        }
    }

    /**
     * Uploads one question image on its own thread and records the outcome in the topic's uploaded
     * flag for that position. index is the key's position from queueImageUploads; it picks both
     * the key sent with the upload and which of the three flags changes, so positions above 2 are
     * uploaded but set no flag.
     */
    private class TopicImageUploader extends Thread {
        private int index;
        private File imageFile;
        private CreateTopicInfo topic;

        public TopicImageUploader(int index, File imageFile, CreateTopicInfo topic) {
            this.index = index;
            this.imageFile = imageFile;
            this.topic = topic;
        }

        @Override
        public void run() {
            int code = CommonUtils.uploadFileWithInfo(imageFile, AppConfig.uploadUrl, topic.mTopUrlKey.split(",")[index], true, user);
            // The upload blocks this worker thread. A return code of 200 sets the flag to 1, and
            // any other code sets it to 0; either way the topic is saved again so the flag
            // persists.
            if (code == 200) {
                if (index == 0) {
                    topic.mTopicBitmapUploaded = 1;
                }else if (index == 1) {
                    topic.mTopicBitmapUploaded1 = 1;
                } else if (index == 2) {
                    topic.mTopicBitmapUploaded2 = 1;
                }
                userDataManager.saveInfo(activity, topic, false);
            } else {
                if (index == 0) {
                    topic.mTopicBitmapUploaded = 0;
                } else if (index == 1) {
                    topic.mTopicBitmapUploaded1 = 0;
                } else if (index == 2) {
                    topic.mTopicBitmapUploaded2 = 0;
                }
                userDataManager.saveInfo(activity, topic, false);
            }
        }
    }

    /**
     * Same as TopicImageUploader, but for answer images: the key comes from mAnswerUrlKey, the
     * boolean passed to the upload is false instead of true, and the mAnswerBitmapUploaded flags
     * change.
     */
    private class TopicAnswerUploader extends Thread {
        private int index;
        private File imageFile;
        private CreateTopicInfo topic;

        public TopicAnswerUploader(int index, File imageFile, CreateTopicInfo topic) {
            this.index = index;
            this.imageFile = imageFile;
            this.topic = topic;
        }

        @Override
        public void run() {
            int code = CommonUtils.uploadFileWithInfo(imageFile, AppConfig.uploadUrl, topic.mAnswerUrlKey.split(",")[index], false, user);
            if (code == 200) {
                if (index == 0) {
                    topic.mAnswerBitmapUploaded = 1;
                }else if (index == 1) {
                    topic.mAnswerBitmapUploaded1 = 1;
                } else if (index == 2) {
                    topic.mAnswerBitmapUploaded2 = 1;
                }
                userDataManager.saveInfo(activity, topic, false);
            } else {
                if (index == 0) {
                    topic.mAnswerBitmapUploaded = 0;
                } else if (index == 1) {
                    topic.mAnswerBitmapUploaded1 = 0;
                } else if (index == 2) {
                    topic.mAnswerBitmapUploaded2 = 0;
                }
                userDataManager.saveInfo(activity, topic, false);
            }
        }
    }

    /**
     * Worker threads and request callbacks post here to reach the views. Whatever message arrives,
     * a dismissal of the sync dialog is scheduled one second later, which lets the MSG_SYNC_DONE
     * success state stay visible briefly before the dialog closes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_SYNC_DONE:
                    // The success look is applied only while the dialog is still up; once the user
                    // has sent the sync to the background, this message changes nothing.
                    if (syncDialog != null && syncDialog.isShowing()) {
                        rotateText.clearAnimation();
                        rotateText.setVisibility(View.GONE);
                        checkNetworkText.setVisibility(View.GONE);
                        syncBackground.setBackgroundResource(R.drawable.rl_syn_success);
                        syncText.setVisibility(View.VISIBLE);
                        behindSyncText.setVisibility(View.GONE);
                    }
                    break;
                // Reads the key and view the download thread placed in the pending fields; the
                // bitmap was cached under that same key first, so setScaledBitmap finds it.
                case MSG_IMAGE_LOADED:
                    synchronized (pendingImageView) {
                        boolean suc=imageCache.setScaledBitmap(pendingImageUrl, pendingImageView);
                        if(suc){
                        }
                    }
                    break;
                // Answer-card subjects arrived. The loading dialog closes first; then, with at
                // least one subject, the question screen opens with the list, otherwise
                // AnswerFunctionActivity opens with 5 as its last argument.
                case 304:
                    hideLoading();
                    Log.d("info","-----------subjectList.size() = "+subjectList.size());
                    if(subjectList != null && !subjectList.isEmpty()){
                        Intent intent = new Intent(activity, AnswerQuestionActivity.class);
                        intent.putStringArrayListExtra("subjectList", subjectList);
                        startActivity(intent);
                    }else{
                        AnswerFunctionActivity.start(activity,null,5);
                    }
                    break;
                // Result code 305 only closes the loading dialog opened by the answer-card tile.
                case 305:
                    hideLoading();
                    break;
                // Code 185 shows the forced-logout dialog through the account manager.
                case 185:
                    AccountManager.getInstance().showForceLogoutDialog(activity);
                    break;
                default:
                    break;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (syncDialog != null && syncDialog.isShowing()) {
                        syncDialog.dismiss();
                        syncDialog = null;
                    }
                }
            }, 1000);

        }
    };
    /**
     * Receives the topics from the last day's query. A non-empty result is filtered and the user
     * is asked to start syncing; an empty or null one only shows a notice that there is nothing to
     * sync, and its OK button starts nothing.
     */
    private TopicListCallback syncCallback = new TopicListCallback() {
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> topicList) {
            if (topicList != null && topicList.size() > 0) {
                // Even if filtering keeps no topics, the prompt opens with no message, so OK runs
                // a sync that ends at once.
                filterUnsyncedTopics(topicList);
                showSyncPrompt(null);
            } else {
                showSyncPrompt("暂无需要同步的数据");
            }
        }
    };


    /**
     * Asks the user to confirm a sync. A non-empty message is shown as the title; otherwise the
     * title depends on the network: Wi-Fi offers to sync, mobile data asks for confirmation, and
     * no connection reports a network error. OK starts showSyncProgress only when no message was
     * given, so the no-network title still leads to the progress dialog, which then shows its
     * failure state.
     */
    private void showSyncPrompt(final String message) {
        String button1String = !TextUtils.isEmpty(message) ? message
                : (NetworkUtils.isWifiConnected(getActivity()) ? "同步未同步的数据"
                : (NetworkUtils.isMobileConnected(getActivity()) ? "确定要在移动网络下同步数据？"
                : "网络连接异常"));

        ThemeDialog.ThemeDialogBuilder alert = new ThemeDialog.ThemeDialogBuilder(getActivity()).setTitle(button1String)
                .setFullWidth(true)
                .setMessage("提示")
                .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The message doubles as the mode flag: null means OK may start a sync.
                        if (TextUtils.isEmpty(message)) {
                        	showSyncProgress();
                        }
                    }
                }).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    private void showDebugOverlay() {
        WindowManager wm = (WindowManager) activity.getSystemService("window");
        TextView tv = new TextView(activity);
        tv.setText("测试");
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = 100;
        params.height = 100;
        wm.addView(tv, params);
    }

    /**
     * 弹出同步进度对话框，无网络时显示网络异常
     */
    protected void showSyncProgress() {
    	// syncing is set before anything else so the sync tile refuses a second run while the
    	// dialog is open; the no-network branch below clears it again.
    	syncing = true;

        // A fresh layout is inflated for each run, and the fields the Handler later updates are
        // pointed at its views.
        syncDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_synchron_topic, null);
        syncBackground = (RelativeLayout) syncDialogView.findViewById(R.id.rl_synchro_background);
        behindSyncText = (TextView) syncDialogView.findViewById(R.id.tv_behind_synchron);
        checkNetworkText = (TextView) syncDialogView.findViewById(R.id.tv_check_network);
        rotateText = (TextView) syncDialogView.findViewById(R.id.tv_rotate);
        syncText = (TextView) syncDialogView.findViewById(R.id.tv_synchron);

        // The failure state is shown only when both checks report no connection; otherwise uploads
        // start at once, before the dialog exists.
        if (!NetworkUtils.isNetworkAvailable(getActivity()) && !NetworkUtils.isMobileConnected(getActivity())) {
            syncing = false;
            syncBackground.setBackgroundResource(R.drawable.rl_syn_fail);
            behindSyncText.setVisibility(View.GONE);
            rotateText.setVisibility(View.GONE);
            checkNetworkText.setText("请检查您的网络");
        } else {
                rotateText.setVisibility(View.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_rotate);
                rotate.setDuration(600);
                rotateText.startAnimation(rotate);
                checkNetworkText.setText("正在同步...");
                syncText.setVisibility(View.GONE);
                behindSyncText.setOnClickListener(new SyncDialogDismissListener());
                // startUploads may post MSG_SYNC_DONE immediately when nothing is sent; that
                // message is handled only after this method returns, by which time the dialog
                // below is showing.
                startUploads();
        }
        syncDialog = new ThemeDialog.ThemeDialogBuilder(getActivity()).setCustomView(syncDialogView).create();
        // Touching outside cannot close the dialog. It closes through the behind-sync text, the
        // Handler's delayed dismissal, or moveSyncToBackground.
        syncDialog.setCanceledOnTouchOutside(false);
        syncDialog.show();
    }

    /**
     * For every non-null unsynced topic, sends a topic check (mode 1) and then that topic's image
     * checks, counting each in pendingUploadCount. A topic with keys "a,b" and "c" adds four to
     * the counter. With a null or empty list nothing is sent, and if no earlier request is
     * outstanding the sync is reported done at once.
     */
    private void startUploads() {
        if (unsyncedTopics != null && unsyncedTopics.size() > 0) {
            Log.d("info", "size = " + unsyncedTopics.size());
            for (int i = 0; i < unsyncedTopics.size(); i++) {
                CreateTopicInfo ti = unsyncedTopics.get(i);
                if (ti != null) {
                    pendingUploadCount++;
                    CheckTopicRequest tr = new CheckTopicRequest(activity, ti);
                    tr.setCheckMode(1);
                    sendRequest(tr, this);
                    queueImageUploads(ti);
                }
            }
        }
        // The counter is checked under the same lock that the result cases of onTaskResult hold
        // while lowering it.
        synchronized (this) {
            if (pendingUploadCount == 0) {
                syncing = false;
                handler.sendEmptyMessage(MSG_SYNC_DONE);
            }
        }
    }

    /**
     * Only closes the progress dialog and tells the user. syncing and the counter are left as they
     * are, so results keep arriving and the sync tile stays blocked until the counter reaches
     * zero.
     */
    public void moveSyncToBackground() {
        Toast.makeText(activity, "已转为后台处理", Toast.LENGTH_SHORT).show();
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
            syncDialog = null;
        }
    }

    /**
     * 过滤下未同步的数据
     * @param list
     */
    private void filterUnsyncedTopics(List<CreateTopicInfo> list) {
        // Keeps topics that have a subject type and whose isDraft is not 1; the new list replaces
        // unsyncedTopics, so a topic dropped here is not synced in this run.
        ArrayList<CreateTopicInfo> unsyncedTopics = new ArrayList<CreateTopicInfo>();
        for (int i = 0; i < list.size(); i++) {
            CreateTopicInfo topic = list.get(i);
            if(!TextUtils.isEmpty(topic.mSubjectType) && topic.isDraft != 1){
            	unsyncedTopics.add(topic);
            }

        }
        this.unsyncedTopics = unsyncedTopics;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: it sets activity, user, identifyText and functionList, which
        // initFunctionList reads.
        initViews();
        initFunctionList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so when the view is created again the same tree
        // is returned and nothing is inflated anew.
        if (rootView == null) {
        	rootView = inflater.inflate(R.layout.my_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The profile area and the settings button both open the personal page with request 37,
        // whose result updates the avatar and name; scanning uses request 1, whose result may open
        // a browser.
        switch (v.getId()) {
            case R.id.user_basic_info_layout:
            case R.id.user_setting:
                startActivityForResult(new Intent(activity, PersonalPageActivity.class),37);
                break;
            case R.id.my_class:
                Intent i = new Intent(activity, MyClassListActivity.class);
                i.putExtra("action", "from_class");
                startActivity(i);
                break;
            case R.id.message_box:
                startActivity(new Intent(activity, TeamListActivity.class));
                break;
            case R.id.micro_course:
                startActivity(new Intent(activity, MicroCourseListActivity.class));
                break;
            case R.id.learn_menu:
                HomeworkActivity.start(activity, 0);
                break;
            case R.id.my_help:
                startActivity(new Intent(activity, MyHelpActivity.class));
                break;
            case R.id.txt_scan:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(activity, CaptureActivity.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, 1);
                break;
            default:
                break;
        }
    }
    
	/**
	 * Click handler for the behind-sync text: closes the progress dialog without stopping the
	 * sync, like moveSyncToBackground but without the toast.
	 */
	private class SyncDialogDismissListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (syncDialog != null && syncDialog.isShowing()) {
				syncDialog.dismiss();
				syncDialog = null;
			}
		}
	};

    /**
     * Sets the host activity, the bitmap cache pointed at the topic cache directory, the session
     * manager and the signed-in user, then binds views and click listeners. It must run after
     * onCreateView, since every view is found in rootView.
     */
    private void initViews() {
        activity = getActivity();
        imageCache = new BitmapCache(activity);
        imageCache.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
        userDataManager = ClientApplication.getInstance().getSessionManager();
        user = userDataManager.getLoginedUser(activity);
        userSettingText = (TextView) rootView.findViewById(R.id.user_setting);//设置按钮
        userSettingText.setOnClickListener(this);

        userBasicInfoLayout = (RelativeLayout) rootView.findViewById(R.id.user_basic_info_layout);
        userBasicInfoLayout.setOnClickListener(this);

        userNameText = (TextView) rootView.findViewById(R.id.user_name);
        // For a student (userType 1), the real name is shown, falling back to the username when
        // the real name is empty; any other type shows the parent username. With no user, the text
        // is left as the layout sets it.
        if(user != null){
            if(user.userType == 1){//孩子
                if(TextUtils.isEmpty(user.pupilRealName)){
                    userNameText.setText(user.pupilUsername);
                }else{
                    userNameText.setText(user.pupilRealName);
                }
            }else{//家长
                userNameText.setText(user.parentUsername);
            }
        }


        userHeaderPic = (CircleImageView) rootView.findViewById(R.id.user_header_pic);//头像

        // The avatar is set from the cache when possible; on a miss, loadHeaderImage downloads it
        // in the background and the Handler applies it later. An empty picture field shows the
        // default drawable.
        if(user != null){
            if(user.userType == 1){//孩子
                if (!TextUtils.isEmpty(user.pupilHeaderPic)) {//头像图片
                    if(!imageCache.setScaledBitmap(user.pupilHeaderPic, userHeaderPic)){
                        loadHeaderImage(userHeaderPic, user.pupilHeaderPic);
                    }
                }else{
                    userHeaderPic.setImageResource(R.drawable.studentself);
                }
            }else{//家长
                if (!TextUtils.isEmpty(user.parentHeaderPic)) {
                    if(!imageCache.setScaledBitmap(user.parentHeaderPic, userHeaderPic)){
                        loadHeaderImage(userHeaderPic, user.parentHeaderPic);
                    }

                }else{
                    userHeaderPic.setImageResource(R.drawable.studentself);
                }
            }
        }

        myClassText = (TextView) rootView.findViewById(R.id.my_class);//我的班级
        myClassText.setOnClickListener(this);
        messageBoxText = (TextView) rootView.findViewById(R.id.message_box);//团队消息盒
        messageBoxText.setOnClickListener(this);
        microCourseText = (TextView) rootView.findViewById(R.id.micro_course);//微课库
        microCourseText.setOnClickListener(this);
        learnMenuText = (TextView) rootView.findViewById(R.id.learn_menu);//学习菜单
        learnMenuText.setOnClickListener(this);
        myHelpText = (TextView) rootView.findViewById(R.id.my_help);
        myHelpText.setOnClickListener(this);
        rootView.findViewById(R.id.txt_scan).setOnClickListener(this);

        identifyText = (TextView) rootView.findViewById(R.id.user_identify);//身份

        functionList = (RecyclerView) rootView.findViewById(R.id.recycler_function_list);
        // Four tiles per row, with a divider drawn between items.
        GridLayoutManager glm = new GridLayoutManager(activity, 4);
        functionList.setLayoutManager(glm);
        //通过addItemDecoration添加分割线
        functionList.addItemDecoration(new DividerDecoration(activity,
                R.drawable.divider_item_shape_color_eaeff0));
    }

    private void initFunctionList() {
        // Non-students also have the message box link made INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if(user != null){
            if(user.userType == 1){
                identifyText.setText("身份:学生");
            }else{
                identifyText.setText("身份:家长");
                messageBoxText.setVisibility(View.INVISIBLE);
            }
        }
        // Tiles are built before the adapter is created, and this fragment is registered to
        // receive tile clicks.
        buildFunctionItems();
        functionAdapter = new FunctionListAdapter(activity, functionItems);
        functionAdapter.setItemClickListener(this);
        functionList.setAdapter(functionAdapter);
    }

    /**
     * 功能项
     */
    private void buildFunctionItems() {
        // Adds the tiles in display order; the first argument is the id handleFunctionItemClick
        // receives, and the drawable and string give the tile's icon and label.
        functionItems.add(new FunctionItem(ITEM_ORDER, R.drawable.my_order_list, getString(R.string.text_order)));
        functionItems.add(new FunctionItem(2, R.drawable.my_open_course, getString(R.string.text_open_course)));
        functionItems.add(new FunctionItem(ITEM_REPORT, R.drawable.my_student_analysis,
                getString(R.string.text_learning_report)));
        functionItems.add(new FunctionItem(ITEM_SCHOOL, R.drawable.ic_bind_school,
                getString(R.string.text_my_school)));
        functionItems.add(new FunctionItem(6, R.drawable.ic_download_list,
                getString(R.string.text_download_list)));
        
        if (!"dongtaikecheng".equals("samplechannel-anothing-app-待定")) {
            functionItems.add(new FunctionItem(7, R.drawable.my_study_mode,
                    getString(R.string.text_concentrated_mode)));
        }

        functionItems.add(new FunctionItem(8, R.drawable.my_collect, getString(R.string.text_collection)));
        functionItems.add(new FunctionItem(9, R.drawable.ic_topic_draft, getString(R.string.draft_bok)));
        
        functionItems.add(new FunctionItem(10, R.drawable.ic_synchro, getString(R.string.text_synchro_box)));
        
        if (!"dongtaikecheng".equals("samplechannel-anothing-app-待定")) {
            functionItems.add(new FunctionItem(11, R.drawable.ic_help, getString(R.string.text_help)));
            }
        functionItems.add(new FunctionItem(12, R.drawable.my_answer, getString(R.string.text_answer_question)));
    }
    
    /**
     * Queries the current student's topics in the last 24 hours: 86400000 ms is 24 × 60 × 60 ×
     * 1000. If now is 1,000,000,000 ms, the range is "913600000" to "1000000000", passed as
     * strings. The result arrives in syncCallback.
     */
    private void syncTopics() {
        long today = System.currentTimeMillis();
        String start = String.valueOf(today - 86400000L);
        String end = String.valueOf(today);
        userDataManager.queryTopicsInRange(activity,
                start, end, String.valueOf(user.pupilId), syncCallback);
    }

    @Override
    public void handleFunctionItemClick(int itemId) {
        // Maps tile ids from buildFunctionItems to screens; ids with no case, such as 3, do
        // nothing.
        switch (itemId) {
            case 1:
                startActivity(new Intent(activity, MyOrderActivity.class));
                break;
            case 2:
                ActiveListActivity.start(getActivity(), true);
                break;
            case ITEM_REPORT:// 学习报告
                Intent reportIntent = new Intent(activity,
                        ReportClassListActivity.class);
                startActivity(reportIntent);
                break;
            case ITEM_SCHOOL:// 学校列表
                Intent schoolIntent = new Intent(activity,
                        SchoolListActivity.class);
                startActivity(schoolIntent);
                break;
            case 6:// 下载列表
                Intent downloadIntent = new Intent(activity, DownloadActivity.class);
                downloadIntent.putExtra("isShowDownList", true);
                startActivity(downloadIntent);
                break;

            case 7: {// 专注模式
                Intent modeIntent = new Intent(activity, StudyModeActivity.class);
                startActivity(modeIntent);
                break;
            }
            case 8:/* 我的收藏 */
                startActivity(new Intent(activity, MyCollectionClassActivity.class));
                break;
            case 9:/* 草稿盒 */
            	{
            	AnalyticsEvents.onEvent(activity, "count_print_box_use_click");
            	Intent intent_grid = new Intent(activity, DraftActivity.class);
            	startActivity(intent_grid);
            	}
            	break;
            case 10: {/* 同步盒子 */
                // syncing blocks a second run while the previous one still has results
                // outstanding, even after its dialog was closed.
                if (syncing) {
                    Toast.makeText(activity, "数据正在同步中", Toast.LENGTH_SHORT).show();
                } else {
                	syncTopics();
                }
                break;
            }
            case 11:
                HelpListActivity.start(activity);
                break;
            case 12:// 答题卡
                // The loading dialog stays up until the request's 304 or 305 result reaches the
                // Handler.
                showLoading();
                sendRequest(new AnswerCardSubjectRequest(user.pupilId), this);
                break;

            default:
                break;
        }

    }

    @Override
    public void onTaskResult(int action, BaseRequest request) {
        // Request results. The sync cases run under the fragment's lock because they lower the
        // shared counter, and view work is passed to the Handler through its message codes.
        switch (action) {
            case 185:
                handler.sendEmptyMessage(185);
                break;
            // Topic check result: the counter drops and, if the request carries a topic, an upload
            // request with operation 1 and save-after-upload is sent. That upload is not counted,
            // so the sync can be reported done before it finishes.
            case 276: {
                synchronized (this) {
                    pendingUploadCount--;
                    CreateTopicInfo topic = ((CheckTopicRequest) request).getTopicInfo();
                    if (topic != null) {
                        TopicUploadRequest ur = new TopicUploadRequest(
                                getActivity(), topic, user);
                        ur.markSaveAfterUpload();
                        ur.setOperation(1);
                        sendRequest(ur, this);

                    }

                    if (pendingUploadCount == 0) {
                        syncing = false;
                        handler.sendEmptyMessage(MSG_SYNC_DONE);
                    }
                }
                break;
            }
            // Counted only: lowers the counter and may end the sync.
            case 277: {
                synchronized (this) {
                    pendingUploadCount--;
                    if (pendingUploadCount == 0) {
                        syncing = false;
                        handler.sendEmptyMessage(MSG_SYNC_DONE);
                    }
                }
                break;
            }
            // Image check result: the URL, position and target set in queueImageUploads pick the
            // cached file (named by the MD5 of the key, in the topic cache directory) and start
            // the matching uploader thread. The counter drops before the thread finishes, so the
            // end of the sync does not wait for the upload itself.
            case 278: {
                synchronized (this) {
                    pendingUploadCount--;
                    CheckTopicRequest tr = (CheckTopicRequest) request;
                    CreateTopicInfo topic = tr.getTopicInfo();
                    String topicUrl = tr.getTopicUrl();
                    int status = tr.getStatus();
                    int target = tr.getTarget();
                    String md5 = BitmapCache.md5(topicUrl);
                    File imageFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + md5);
                    if (target == 1) {
                        TopicImageUploader uploader = new TopicImageUploader(
                                status, imageFile, topic);
                        uploader.start();

                    } else if (target == 2) {
                        TopicAnswerUploader uploader = new TopicAnswerUploader(
                                status, imageFile, topic);
                        uploader.start();
                    }
                    if (pendingUploadCount == 0) {
                        syncing = false;
                        handler.sendEmptyMessage(MSG_SYNC_DONE);
                    }
                }
                break;
            }
            case 304:
                if (request instanceof AnswerCardSubjectRequest) {
                    // The names are stored before posting, so they are already set when the
                    // Handler's 304 case reads them; for any other request type, the earlier list
                    // is kept.
                    subjectList = ((AnswerCardSubjectRequest) request).getSubjectNames();
                }
                handler.sendEmptyMessage(304);
                break;
            case 305:
                handler.sendEmptyMessage(305);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request 5 opens the question screen; other codes
        // can pass through several branches below, and request 1 goes through both the scan block
        // and the final else.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 5){
                startActivity(new Intent(activity, AnswerQuestionActivity.class));
            }else {
                if (requestCode == 1) {
                    String result = data.getExtras().getString("result");
                    // The scan result opens in a browser only when it contains "http"; a failure
                    // to start it is printed and ignored.
                    if (!TextUtils.isEmpty(result) && result.contains("http")) {
                        try {
                            Intent intent = CommonUtils.buildBrowserIntent(activity, result);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } 
                }
                // Personal page result: a new picture key is shown from imageBaseUrl plus its MD5
                // through the universal image loader, not through imageCache. A non-empty real
                // name replaces the shown name; otherwise the username is used only when the user
                // has no real name. For example, an empty realName, a stored real name "R" and a
                // userName "U" leave "R" shown.
                if(requestCode == 37){
                    String url = data.getStringExtra("headerPicUrl");
                    if(!TextUtils.isEmpty(url)){
                        String headerPicUrl = AppConfig.imageBaseUrl + BitmapCache.md5(url);
                        ImageLoader.getInstance().displayImage(headerPicUrl, userHeaderPic);
                    }
                    String userName = data.getStringExtra("userName");
                    String realName = data.getStringExtra("realName");

                    if(!TextUtils.isEmpty(realName)){
                        user.pupilRealName = realName;
                        userNameText.setText(realName);
                    }else{
                        if((TextUtils.isEmpty(user.pupilRealName)) && !TextUtils.isEmpty(userName)){
                            user.pupilUsername = userName;
                            userNameText.setText(userName);
                        }
                    }
                    if(data.getBooleanExtra("isUpdateSubject", false)){
                        // When subjects changed, a MainActivity host redraws its subject views;
                        // any other host does nothing.
                        if (activity instanceof MainActivity) {
                            Log.d("info","-----------onActivityResult()");
                            ((MainActivity)activity).refreshSubjectViews();
                        }
                    }
                }else{
                    // Any other request code carrying isUserInfoUpdate reloads the user from the
                    // session manager and redraws the avatar, clearing the old bitmap first so the
                    // stale picture is not left while the new one loads.
                    if (data != null) {
                        if (data.getBooleanExtra("isUserInfoUpdate", false)) {
                            user = ClientApplication.getInstance()
                                    .getSessionManager().getLoginedUser(activity);
                            if (user != null) {
                                if(user.userType == 1){
                                    if (!TextUtils.isEmpty(user.pupilHeaderPic)) {
                                        userHeaderPic.setImageBitmap(null);
                                        if (!imageCache.setScaledBitmap(user.pupilHeaderPic,
                                                userHeaderPic)) {
                                            loadHeaderImage(userHeaderPic, user.pupilHeaderPic);
                                        }
                                    }

                                }else{
                                    if (!TextUtils.isEmpty(user.parentHeaderPic)) {
                                        userHeaderPic.setImageBitmap(null);
                                        if (!imageCache.setScaledBitmap(user.parentHeaderPic,
                                                userHeaderPic)) {
                                            loadHeaderImage(userHeaderPic, user.parentHeaderPic);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    
    /**
     * 头像加载
     * @param imageView
     * @param headerPic
     */
    public void loadHeaderImage(ImageView imageView, String headerPic) {
        // Downloads an avatar on a new thread. The URL is imageBaseUrl plus the MD5 of headerPic,
        // but the bitmap is cached under headerPic itself, the key setScaledBitmap looks up. On
        // success, the key and view go into the pending fields, and MSG_IMAGE_LOADED applies them
        // on the main thread.
        final String fullUrl = AppConfig.imageBaseUrl + BitmapCache.md5(headerPic);
        final String finalHeaderPic = headerPic;
        final ImageView finalImageView = imageView;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                final HttpGet getRequest = new HttpGet(fullUrl);
                HttpResponse response;
                try {
                    response = httpClient.execute(getRequest);
                    final int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 returns without a picture; the finally block still
                    // shuts the client down.
                    if (statusCode != HttpStatus.SC_OK) {
                        return;
                    }
                    byte[] imageBytes = EntityUtils.toByteArray(response.getEntity());
                    if (imageBytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                                imageBytes.length);
                        if (bitmap != null) {
                            imageCache.cacheBitmap(finalHeaderPic, bitmap);
                            pendingImageUrl = finalHeaderPic;
                            pendingImageView = finalImageView;
                            handler.sendEmptyMessage(MSG_IMAGE_LOADED);
                        }
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // 在结束时释放这个链接
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        thread.start();
    }

    /**
     * Creates the progress dialog once and reuses it; show is skipped when it is already visible,
     * so repeated taps do not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createProgressDialog(activity);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
