/*
 * Shows the chat session list: it inflates a layout holding a status bar and a container, then
 * places a RecentContactsFragment in that container and feeds it a callback. The callback reports
 * the unread count to ReminderManager, opens a P2P or team chat when a row is tapped, and builds
 * the preview text for custom attachments and tip messages. A NIM online-status observer is
 * registered in onActivityCreated and unregistered in onDestroy; it shows or hides the status bar.
 * The shared activity field is set in onAttach, before any click can use it.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.vallavo.common.fragment.TFragment;
import com.vallavo.recent.RecentContactsFragment;
import com.vallavo.recent.RecentContactsCallback;
import com.vallavo.reminder.ReminderManager;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.activity.TeamMessageActivity;
import com.vallavo.session.extension.AnswerQuestionAttachment;
import com.vallavo.session.extension.ChargeClassAttachment;
import com.vallavo.session.extension.CompleteAnswerAttachment;
import com.vallavo.session.extension.FriendCardAttachment;
import com.vallavo.session.extension.GuessAttachment;
import com.vallavo.session.extension.HomeworkAttachment;
import com.vallavo.session.extension.LearnReportAttachment;
import com.vallavo.session.extension.MicroCourseAttachment;
import com.vallavo.session.extension.QuitQuestionAttachment;
import com.vallavo.session.extension.RecommendClassAttachment;
import com.vallavo.session.extension.SnapChatAttachment;
import com.vallavo.session.extension.TopicAttachment;
import com.pridevio.common.AppPreferences;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话列表
 */
public class SessionListFragment extends TFragment {
    /**
     * Host activity kept from onAttach; chat screens are started from it in onItemClick.
     */
    private Activity activity;
    private View statusNotifyBar;
    private TextView statusDescLabel;
    /**
     * Either a new child fragment or the one restored by the child fragment manager after
     * recreation.
     */
    private RecentContactsFragment recentContactsFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chat_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up first, because the status observer registered in initData writes
        // to statusNotifyBar and statusDescLabel.
        initViews();
        initData();
    }

    private void initViews() {
        statusNotifyBar = findView(R.id.status_notify_bar);
        statusDescLabel = (TextView) findView(R.id.status_desc_label);
    }

    private void initData() {
        toggleOnlineStatusObserver(true);
        addRecentContactsFragment();
    }

    /**
     * true registers onlineStatusObserver with the SDK and false removes it; the same instance
     * must be passed both times for removal to work.
     */
    private void toggleOnlineStatusObserver(boolean bl) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, bl);
    }

    Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // When wontAutoLogin() is true, the bar shows a fixed relogin text, and no other
            // status is checked.
            if (statusCode.wontAutoLogin()) {
                statusNotifyBar.setVisibility(View.VISIBLE);
                statusDescLabel.setText("\u91cd\u65b0\u767b\u5f55");
            } else {
                // Each handled status shows the bar with its own string resource; any other
                // status, such as a logged-in state, hides it.
                if (statusCode == StatusCode.NET_BROKEN) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.text_no_network);
                } else if (statusCode == StatusCode.UNLOGIN) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.nim_status_unlogin);
                } else if (statusCode == StatusCode.CONNECTING) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.nim_status_connecting);
                } else if (statusCode == StatusCode.LOGINING) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.nim_status_logining);
                } else {
                    statusNotifyBar.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 加载最近联系人
     */
    private void addRecentContactsFragment() {
        // After recreation the child fragment manager has already restored the list fragment, so
        // adding another would put two lists in the container.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.recent_contact_container);
        if (existing instanceof RecentContactsFragment) {
            recentContactsFragment = (RecentContactsFragment) existing;
            // The callback is a field of this fragment and is not restored, so it is set again on
            // the reused fragment.
            recentContactsFragment.setCallback(recentContactsListener);
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        recentContactsFragment = new RecentContactsFragment();
        recentContactsFragment.setCallback(recentContactsListener);
        transaction.add(R.id.recent_contact_container, recentContactsFragment);
        transaction.commit();
    }

    /**
     * 最近联系人的点击事件的监听
     */
    private RecentContactsCallback recentContactsListener = new RecentContactsCallback() {
        @Override
        public void onUnreadCountChange(int i) {
            // Passes the unread total from the list on to the global reminder counter.
            ReminderManager.getInstance().updateSessionUnreadNum(i);
        }

        @Override
        public void onItemClick(RecentContact recent) {
            // Only P2P and Team sessions open a screen; other session types do nothing on tap.
            switch (recent.getSessionType()) {
                case P2P:
                    // A P2P row whose contact id equals the user's own IM account is not opened.
                    if (!AppPreferences.getInstance().getImAccount().equals(recent.getContactId())){
                        P2PMessageActivity.start(activity, recent.getContactId(),null,null);
                    }
                    break;
                case Team:
                    TeamMessageActivity.start2(activity, recent.getContactId(), null,null);
                    break;
            }
        }

        /**
         * 最近联系人 最后一条消息的内容
         */
        @Override
        public String getDigestOfAttachment(MsgAttachment message) {
            // Stays null for attachment types not listed, so the list gets no custom digest for
            // them.
            String digest = null;
            if (message instanceof FriendCardAttachment) {
                digest = "好友名片";
            } else if (message instanceof TopicAttachment) {
                digest = "错题";
            } else if (message instanceof MicroCourseAttachment) {
                MicroCourseAttachment microCourseAttachment = (MicroCourseAttachment) message;
                // The micro-course title is placed between the fixed prefix and suffix.
                digest = "您收到一条"+microCourseAttachment.getMicTitle()+"微课信息";
            } else if (message instanceof GuessAttachment) {
                GuessAttachment guess = (GuessAttachment) message;
                // Guess and the three question attachments take their preview text from the
                // attachment itself rather than a fixed label.
                digest = guess.getValue().getDesc();
            } else if (message instanceof SnapChatAttachment) {
                digest = "[阅后焚毁]";
            } else if (message instanceof LocationAttachment) {
                digest = "[位置]";
            } else if (message instanceof RecommendClassAttachment) {
                digest = "[推荐班级]";
            } else if (message instanceof ChargeClassAttachment) {
                digest = "[收费班级]";
            }else if (message instanceof AnswerQuestionAttachment) {
                AnswerQuestionAttachment answerQuestion = (AnswerQuestionAttachment) message;
                digest = answerQuestion.getTipMsg();
            } else if (message instanceof QuitQuestionAttachment) {
                QuitQuestionAttachment quitQuestion = (QuitQuestionAttachment) message;
                digest = quitQuestion.getTipMsg();
            } else if (message instanceof CompleteAnswerAttachment) {
                CompleteAnswerAttachment completeAnswer = (CompleteAnswerAttachment) message;
                digest = completeAnswer.getTipMsg();
            } else if(message instanceof HomeworkAttachment){
                HomeworkAttachment homework = (HomeworkAttachment)message;
                int type = homework.getType();
                // Only homework types 14, 16 and 17 get a digest: 14 and 16 each have their own
                // text and 17 falls to the else branch. Type 15, for example, skips this block and
                // reaches the final return with digest still null.
                if(type == 14 || type == 17 || type == 16){
                    if(type == 14){
                        digest = "您收到一个新的作业";
                    }else if(type == 16){
                        digest = "作业截止日期已修改";
                    }else{
                        digest = "作业已批改";
                    }

                    return digest;
                }
            } else if (message instanceof LearnReportAttachment) {
                digest = "[学情报告]";
            }
            // Returns whichever label the instanceof chain chose, or null when none matched.
            return  digest ;
        }

        @Override
        public String getDigestOfTipMsg(RecentContact recent) {
            String draft = null;
            // The recent contact stores only the uuid of its last message, so the full message is
            // looked up to read its extension.
            final String recentMessageId = recent.getRecentMessageId();
            List<String> uuids = new ArrayList<>(1);
            uuids.add(recentMessageId);
            // A blocking query with a one-element list; at most the first result is used.
            List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
            if (msgs != null && !msgs.isEmpty()) {
                IMMessage msg = msgs.get(0);
                Map<String, Object> content = msg.getRemoteExtension();
                // Null is returned when no message is found, or when it has no remote extension or
                // an empty one.
                if (content != null && !content.isEmpty()) {
                    // The tip text is the "content" entry of the remote extension, cast to String.
                    draft = (String) content.get("content");
                }
            }
            return draft;
        }

        @Override
        public void onRecentContactsLoaded() {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer that initData registered, so status events stop reaching this
        // fragment's views after it is destroyed.
        toggleOnlineStatusObserver(false);
    }
}
