/*
 * Loads the user's learn menu by posting a request for a list of plan IDs, then runs one
 * StudyPlanRequest per ID on the thread pool and reports a single 187 or 188 to this loader's own
 * listener. totalCount is set before any sub-request is submitted, and planListener advances
 * completedCount as each one finishes. The final notice fires when the two counts match, and its
 * code follows whichever sub-request finished last.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载观看计划列表
 * Menu 目录的意思
 */
public class LearnMenuPlanLoader extends BaseRequest {

    private UserInfo user;
    private Context context;

    /**
     * Number of plan IDs in the response; planListener compares completedCount against it, so it
     * must be set before the first submit.
     */
    private int totalCount;
    private int completedCount;

    public LearnMenuPlanLoader(UserInfo user, Context context) {
        super(AppConfig.getInstance().getUrl(LearnMenuPlanLoader.class.toString()));
        this.user = user;
        this.context = context;
    }

    @Override
    public void run() {

        try {
            HashMap<String, String> map = new HashMap<String, String>();

            JSONObject root = new JSONObject();

            // params is only added for userType 1; for any other type the POST goes out with an
            // empty map.
            if (user.userType == 1) {
                root.put("dataType", "getAllLearnMenus");
                root.put("jjwUserId", user.jjwUserId);
                map.put("params", root.toString());
            }

            String result = NetworkUtils.doPost(this, map);

            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // A missing or null flag defaults to 1, so only an explicit 0 counts as success.
                int flag = json.isNull("flag") ? 1 : json.optInt("flag");
                if (flag == 0) {
                    JSONArray array = json.getJSONArray("result");
                    totalCount = array.length();
                    // An empty list has no sub-requests to wait for, so success is reported at
                    // once and the loop below does nothing.
                    if (totalCount == 0) {
                        notifyResult(187, this);
                    }
                    for (int i = 0; i < totalCount; i++) {
                        submit(new StudyPlanRequest(context, array.getString(i), user.jjwUserId), planListener);
                    }

                } else {
                    notifyResult(188, this);
                }

            } else {
                notifyResult(188, this);
            }


        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(188, this);
        }
    }

    /**
     * 学习计划请求回调
     */
    TaskCallback planListener = new TaskCallback() {
        @Override
        public void onTaskResult(int taskType, BaseRequest request) {
            // Both cases count the finished request, and the code of the last one to finish
            // decides the aggregate. For example, with three plans where the third to finish
            // reports 180, the loader sends 188 even if the other two reported 179. Other task
            // types are ignored and not counted.
            switch (taskType) {
                case 179:
                    completedCount++;
                    if (completedCount == totalCount) {
                        notifyResult(187, LearnMenuPlanLoader.this);
                    }
                    break;

                case 180:
                    completedCount++;
                    if (completedCount == totalCount) {
                        notifyResult(188, LearnMenuPlanLoader.this);
                    }
                    break;
            }
        }
    };

    /**
     * Attaches the callback before queuing so the request can report back as soon as it runs on
     * the pool.
     */
    public void submit(BaseRequest request, TaskCallback callback) {
        request.setListener(callback);
        ThreadPoolManager.getInstance().execute(request);
    }
}
