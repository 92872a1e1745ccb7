/*
 * Shows the study session figures read from the bound TimerService, lets the user pick subjects
 * from a grid, and posts the session to the server's post_data.json endpoint. onCreate binds the
 * service, loads the subject names and re-posts any records that StudyResultStore kept from
 * earlier failed uploads. When the connection arrives, the callback fills the three text views.
 * Pressing confirm builds a StudyResult from the service counters and passes it to submitRecord. A
 * reply with status 200 clears the service counters and the stored interrupt data and closes the
 * window, while a network failure saves the record locally for a later resend.
 */
package com.myapplication;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.myapplication.model.StudyResult;
import com.myapplication.storage.StudyResultStore;
import com.myapplication.util.DisplayUtils;
import com.myapplication.util.TimeUtils;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交学习统计记录窗口
 */
public class SubmitStudyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String EMPTY_VALUE = "";

    /**
     * Nine empty placeholders shown in the grid; loadSubjects replaces them only when the
     * preferences hold a non-empty subject list.
     */
    private String[] subjects = new String[]{EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE,
            EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE};
    /**
     * Subjects the user has toggled on, in click order; submitRecord joins them in this same
     * order.
     */
    private List<String> selectedSubjects = new ArrayList<>();

    /**
     * Null until onServiceConnected runs, which is why onClick checks it before reading any
     * counter.
     */
    private TimerService timerService;
    private TextView studyTimeView;
    private TextView interruptTimeView;
    private TextView interruptTimesView;

    private GridView subjectGrid;
    private SubjectAdapter adapter;
    private StudyResultStore studyStore;
    private UserInfo userInfo;

    // 计时学习服务
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because the service runs in the same process and its onBind
            // returns a LocalBinder.
            timerService = ((TimerService.LocalBinder) service).getService();
            if (timerService != null) {
                Log.i(EMPTY_VALUE, "提交学习时间--绑定服务");
                int interruptCount = timerService.getInterruptCount();
                long interruptTime = timerService.getTotalInterruptTime();
                long time = timerService.getElapsedTime();
                Log.e(EMPTY_VALUE, "interruptTimes : " + interruptCount);
                Log.e(EMPTY_VALUE, "intervalTime : " + interruptTime);
                Log.e(EMPTY_VALUE, "time : " + time);

                // The counters are read once, when the connection arrives, so these views show a
                // snapshot and do not keep updating.
                studyTimeView.setText(TimeUtils.formatDuration(time));
                interruptTimeView.setText(TimeUtils.formatDuration(interruptTime));
                interruptTimesView.setText("" + interruptCount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(EMPTY_VALUE, "--- onServiceDisconnected ---");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_study);

        this.findViewById(R.id.confirm).setOnClickListener(this);
        subjectGrid = (GridView) this.findViewById(R.id.subject_gridview);
        adapter = new SubjectAdapter();
        subjectGrid.setAdapter(adapter);
        subjectGrid.setOnItemClickListener(this);
        interruptTimesView = (TextView) this.findViewById(R.id.interrupt_times);
        interruptTimeView = (TextView) this.findViewById(R.id.interrupt_time);
        studyTimeView = (TextView) this.findViewById(R.id.study_time);

        // BIND_AUTO_CREATE starts the service if it is not already running; onDestroy releases the
        // binding.
        bindService(new Intent(this, TimerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        studyStore = new StudyResultStore(this);
        ClientApplication app = ClientApplication.getInstance();
        userInfo = app.getSessionManager().getUserInfo(this);
        // The adapter reads the subjects field directly, so replacing the array here, before the
        // first layout pass, is enough for the grid to show the loaded names.
        loadSubjects();
        resendStored();
    }

    /**
     * 上报以前上报失败、存在本地的学习记录 (时间已是秒), 成功后从本地删除
     */
    private void resendStored() {
        // Sends one independent POST per stored record, all at once. Any successful HTTP response
        // removes that record by its post time, without reading the body. A failed one stays
        // stored until this window opens again.
        for (final StudyResult stored : studyStore.queryAll()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter(new BasicNameValuePair("uid", stored.getUid()));
            params.addBodyParameter(new BasicNameValuePair("post_time", "" + stored.getPostTime()));
            params.addBodyParameter(new BasicNameValuePair("time", "" + stored.getTime()));
            params.addBodyParameter(new BasicNameValuePair("total_interrupt_time", "" + stored.getTotalInterruptTime()));
            params.addBodyParameter(new BasicNameValuePair("interrupt_times", "" + stored.getInterruptTimes()));
            params.addBodyParameter(new BasicNameValuePair("interrupt_detail", stored.getInterruptDetail()));
            params.addBodyParameter(new BasicNameValuePair("subject", stored.getSubject()));
            new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.SERVER + "/post_data.json", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            studyStore.deleteByPostTime(stored.getPostTime());
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Log.i(EMPTY_VALUE, "stored record not sent yet: " + s);
                        }
                    });
        }
    }

    /**
     * Copies the subject names from the app preferences into the grid's array, keeping their
     * order; a null or empty list leaves the placeholders in place.
     */
    private void loadSubjects() {
        AppPreferences preferences = AppPreferences.getInstance();
        List<SubjectInfo> subjectInfos = preferences.getSubjectInfos();
        if (subjectInfos != null && subjectInfos.size() > 0) {
            int len = subjectInfos.size();
            subjects = new String[len];
            for (int i = 0; i < len; i++) {
                subjects[i] = subjectInfos.get(i).subjectName;
            }
        }
    }


    /**
     * 上报学习记录
     */
    private void submitRecord(final StudyResult result) {
        // Expects time in milliseconds and total interrupt time already in seconds, as onClick
        // builds them.
        final String uid = result.getUid();
        final String interruptDetail = result.getInterruptDetail();
        // The service counts elapsed time in milliseconds, and it is sent in whole seconds: 125400
        // ms becomes 125.
        final long time = result.getTime() / 1000;
        final int postTime = result.getPostTime();
        final int interruptTimes = result.getInterruptTimes();
        final long totalInterruptTime = result.getTotalInterruptTime();
        //使用xutils网络框架，将学习信息上报到服务器中
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", String.valueOf(userInfo.pupilId)));
        params.addBodyParameter(new BasicNameValuePair("post_time", "" + postTime));
        params.addBodyParameter(new BasicNameValuePair("time", "" + time));
        params.addBodyParameter(new BasicNameValuePair("total_interrupt_time", "" + totalInterruptTime));
        params.addBodyParameter(new BasicNameValuePair("interrupt_times", "" + interruptTimes));
        params.addBodyParameter(new BasicNameValuePair("interrupt_detail", interruptDetail));

        // Joins the selection with commas and no trailing comma, so [Math, English] gives
        // "Math,English"; with nothing selected the field is an empty string.
        final StringBuffer subjectSb = new StringBuffer();
        for (int i = 0; i < selectedSubjects.size(); i++) {
            String subject = selectedSubjects.get(i);
            if (i == selectedSubjects.size() - 1) {
                subjectSb.append(subject);
            } else {
                subjectSb.append(subject + ",");
            }
        }

        params.addBodyParameter(new BasicNameValuePair("subject", subjectSb.toString()));
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVER + "/post_data.json",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final String response = responseInfo.result;
                        Log.i(EMPTY_VALUE, "post data response is " + response);
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // Only the value 200 in field s counts as accepted. Any other value is
                            // just logged and the window stays open, so confirm can be pressed
                            // again. A body that is not JSON is only printed.
                            if (jsonObject.getInt("s") == 200) {
                                // Clearing the preferences and resetting the counters lets the
                                // next session start from zero; otherwise the interrupt detail
                                // string would keep growing across sessions.
                                timerService.clearRecords();
                                selectedSubjects.clear();
                                timerService.resetState();
                                adapter.notifyDataSetChanged();
                                // 发送提交成功的广播
                                Intent intent = new Intent("study_mode_submit_success");
                                sendBroadcast(intent);
                                // Tells the calling activity that the server accepted the record.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Log.i(EMPTY_VALUE, "post data failure:" + jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        // The request time is saved in seconds. The record is stored with its time
                        // already in seconds, which matches what resendStored posts unchanged. The
                        // service counters are not reset on this path.
                        timerService.saveRequestTime(System.currentTimeMillis() / 1000);
                        // 缓存本次信息，到本地存储中
                        StudyResult failResult = new StudyResult(uid + EMPTY_VALUE,
                                postTime, time, totalInterruptTime,
                                interruptTimes, interruptDetail, subjectSb.toString());
                        studyStore.insert(failResult);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public void onBackPressed() {
        // 返回键不做处理
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (timerService != null && userInfo != null) {
                    final long elapsedTime = timerService.getElapsedTime();
                    // The upload time in whole seconds is also the key that resendStored later
                    // uses to delete a stored copy.
                    final int uploadTime = (int) (System.currentTimeMillis() / 1000);
                    final int interruptTimes = timerService.getInterruptCount();
                    // Converted to seconds here, while the elapsed time stays in milliseconds
                    // until submitRecord divides it.
                    final int totalInterruptTime = (int) (timerService.getTotalInterruptTime() / 1000);
                    // Comma-separated seconds of each finished interruption, such as "5,12", built
                    // by the service.
                    final String interruptDetail = timerService.getInterruptTimeSum();
                    StudyResult studyResult = new StudyResult();
                    studyResult.setUid(String.valueOf(userInfo.pupilId));
                    studyResult.setTotalInterruptTime((long) totalInterruptTime);
                    studyResult.setTime(elapsedTime);
                    studyResult.setPostTime(uploadTime);
                    studyResult.setInterruptDetail(interruptDetail);
                    studyResult.setInterruptTimes(interruptTimes);

                    submitRecord(studyResult);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is tracked by name, so cells with equal names, such as the empty placeholders,
        // toggle together, and getView colors all of them alike.
        String subject = subjects[position];
        if (selectedSubjects.contains(subject)) {
            ((TextView) view).setTextColor(Color.WHITE);
            selectedSubjects.remove(subject);
        } else {
            ((TextView) view).setTextColor(Color.parseColor("#ff9800"));
            selectedSubjects.add(subject);
        }
    }

    class SubjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is read from the current array, so a list loaded by loadSubjects changes
            // the number of cells.
            return subjects.length;
        }

        @Override
        public Object getItem(int position) {
            return subjects[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on each call without reusing convertView; its color comes from
            // whether its name is in selectedSubjects.
            TextView subjectView = new TextView(SubmitStudyActivity.this);
            subjectView.setTextSize(18);
            subjectView.setGravity(Gravity.CENTER);
            subjectView.setBackgroundResource(R.drawable.btn1);
            subjectView.setTextColor(selectedSubjects.contains(subjects[position]) ? Color.parseColor("#ff9800") : Color.WHITE);
            subjectView.setText(subjects[position]);
            subjectView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dpToPx(SubmitStudyActivity.this, 50)));
            return subjectView;
        }
    }
}
