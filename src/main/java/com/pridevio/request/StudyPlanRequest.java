/*
 * Downloads one study plan by GET using the plan ID and student ID, flattens the returned data
 * object into a StudyPlanInfo, and stores it with the session manager's saveStudyPlan. It reports
 * 179 if the store succeeded and 180 for a failed status, a failed parse or save, or an exception.
 * run drives the request and status check, parsePlan does the field mapping and the save, and
 * parsed records the outcome for isParsed. Nested arrays of courses, attachments and student
 * uploads become comma-joined strings whose positions line up across fields. Date strings become
 * epoch milliseconds written as decimal text.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyPlanRequest extends BaseRequest {

    private Context context;

    /**
     * One instance per request; parsePlan fills it in place, so a parse that throws partway can
     * leave it partly filled.
     */
    private StudyPlanInfo plan = new StudyPlanInfo();

    private String planId;
    private String userId;

    /**
     * Set only by run; stays false until the data has been parsed and saved without error.
     */
    private boolean parsed = false;
    /**
     * The pattern is shared by every date field below and parses in the device's default time
     * zone. Text that does not match throws, which turns the whole parse into a failure.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The session manager is fetched when the request is constructed and used only by the save at
     * the end of parsePlan.
     */
    private TopicLoader database = ClientApplication.getInstance().getSessionManager();

    public StudyPlanRequest(Context c, String planId, String userId) {
        super(AppConfig.getInstance().getStudyPlanUrl());
        context = c;
        this.planId = planId;
        this.userId = userId;
    }

    /**
     * Reflects the last run, so read it only after the 179 or 180 callback.
     */
    public boolean isParsed() {
        return parsed;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> map = new HashMap<>();

            map.put("studPlanId", planId);
            map.put("studId", userId);

            String result = NetworkUtils.doGet(this, map);

            // Logs the raw response body at debug level.
            Log.d("info", "---------ReqGetStudyPlan----result=" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);

                // Here the result key holds a status code: a missing or null value becomes -1, and
                // only the text 0 is accepted.
                String code = json.isNull("result") ? "-1" : json.optString("result");

                if ("0".equals(code)) {
                    // getJSONObject throws if data is absent or not an object, and the catch below
                    // reports that as 180.
                    parsed = parsePlan(json.getJSONObject("data"));

                    if (parsed) {
                        notifyResult(179, this);
                    }
                    else {
                        notifyResult(180, this);
                    }

                } else {
                    notifyResult(180, this);
                }

            } else {
                notifyResult(180, this);
            }

        } catch (Exception e) {
            // Exceptions from the network call or JSON parsing end here as 180.
            notifyResult(180, this);
            e.printStackTrace();
        }
    }

    /**
     * Copies the data object into plan and saves it, returning true only when saveStudyPlan
     * returns true. A null object, a wrongly typed value, a date that does not match the pattern,
     * or a failed save gives false. Fields set before an exception stay in plan.
     */
    private boolean parsePlan(JSONObject json) {
        boolean success = false;
        if (json != null) {
            try {
                // Null or absent scalar keys become empty strings rather than null.
                plan.studPlanId = json.isNull("studPlanId") ? "" : json.getString("studPlanId");
                plan.studId = json.isNull("studId") ? "" : json.getString("studId");
                plan.name = json.isNull("name") ? "" : json.getString("name");

                plan.subjectCode = json.isNull("subjectCode") ? "" : json.getString("subjectCode");
                plan.subjectName = json.isNull("subjectName") ? "" : json.getString("subjectName");
                plan.teacherName = json.isNull("teacherName") ? "" : json.getString("teacherName");
                plan.startTime = json.isNull("startTime") ? "" : json.getString("startTime");
                Log.d("info", "---------ReqGetStudyPlan----parse---mStudyPlanInfo.startTime=" + plan.startTime);
                // The field is rewritten in place, so a value in the yyyy-MM-dd HH:mm:ss pattern
                // becomes the decimal text of its epoch milliseconds. An empty value stays empty
                // and is not parsed.
                if (!TextUtils.isEmpty(plan.startTime)) {
                    // 转为毫秒时间戳
                    plan.startTime = "" + dateFormat.parse(plan.startTime).getTime();
                    Log.d("info", "---------ReqGetStudyPlan----parse--22-mStudyPlanInfo.startTime=" + plan.startTime);
                }

                plan.endTime = json.isNull("endTime") ? "" : json.getString("endTime");
                if (!TextUtils.isEmpty(plan.endTime)) {
                    plan.endTime = "" + dateFormat.parse(plan.endTime).getTime();
                }

                plan.studyDesc = json.isNull("studDesc") ? "" : json.getString("studDesc");
                plan.stuUploadFlag = json.isNull("studUploadFlag") ? "" : json.getString("studUploadFlag");
                plan.projectId = json.isNull("projectId") ? "" : json.getString("projectId");
                plan.createDate = json.isNull("createDate") ? "" : json.getString("createDate");
                if (!TextUtils.isEmpty(plan.createDate)) {
                    plan.createDate = "" + dateFormat.parse(plan.createDate).getTime();
                }

                // Each array block is skipped when its key is absent or null.
                if (!json.isNull("courses")) {
                    JSONArray courses = json.getJSONArray("courses");
                    if (courses != null) {
                        JSONObject tmp = null;

                        for (int i = 0; i < courses.length(); i++) {
                            // getJSONObject throws on an element that is not an object, which
                            // aborts the whole parse.
                            tmp = courses.getJSONObject(i);

                            if (tmp != null) {
                                // Index 0 assigns and later indexes append after a comma, so each
                                // field holds one entry per course in array order. For example,
                                // two courses with IDs a and null give courseId "a,". An empty
                                // array leaves these fields as StudyPlanInfo initialised them.
                                if (i == 0) {
                                    plan.courseId = tmp.isNull("courseId") ? "" : tmp.getString("courseId");
                                } else {
                                    plan.courseId += ("," + (tmp.isNull("courseId") ? "" : tmp.getString("courseId")));
                                }

                                if (i == 0) {
                                    plan.courseName = tmp.isNull("courseName") ? "" : tmp.getString("courseName");
                                } else {
                                    plan.courseName += ("," + (tmp.isNull("courseName") ? "" : tmp.getString("courseName")));
                                }

                                if (i == 0) {
                                    plan.videoId = tmp.isNull("videoId") ? "" : tmp.getString("videoId");
                                } else {
                                    plan.videoId += ("," + (tmp.isNull("videoId") ? "" : tmp.getString("videoId")));
                                }

                                if (i == 0) {
                                    plan.videoName = tmp.isNull("videoName") ? "" : tmp.getString("videoName");
                                } else {
                                    plan.videoName += ("," + (tmp.isNull("videoName") ? "" : tmp.getString("videoName")));
                                }

                                if (i == 0) {
                                    plan.videoExt = tmp.isNull("videoExt") ? "" : tmp.getString("videoExt");
                                } else {
                                    plan.videoExt += ("," + (tmp.isNull("videoExt") ? "" : tmp.getString("videoExt")));
                                }

                                if (i == 0) {
                                    plan.thumbnail = tmp.isNull("thumbnail") ? "" : tmp.getString("thumbnail");
                                } else {
                                    plan.thumbnail += ("," + (tmp.isNull("thumbnail") ? "" : tmp.getString("thumbnail")));
                                }

                                if (i == 0) {
                                    plan.duration = tmp.isNull("duration") ? "" : tmp.getString("duration");
                                } else {
                                    plan.duration += ("," + (tmp.isNull("duration") ? "" : tmp.getString("duration")));
                                }
                            }
                        }
                    }
                }

                if (!json.isNull("attachments")) {
                    JSONArray attachments = json.getJSONArray("attachments");
                    if (attachments != null) {
                        JSONObject tmp = null;

                        for (int i = 0; i < attachments.length(); i++) {
                            tmp = attachments.getJSONObject(i);
                            if (tmp != null) {
                                // Uses the same index-aligned comma joining as courses, over the
                                // attachment file name, size, extension and path.
                                if (i == 0) {
                                    plan.fileNameName = tmp.isNull("fileName") ? "" : tmp.getString("fileName");
                                } else {
                                    plan.fileNameName += ("," + (tmp.isNull("fileName") ? "" : tmp.getString("fileName")));
                                }

                                if (i == 0) {
                                    plan.fileSize = tmp.isNull("fileSize") ? "" : tmp.getString("fileSize");
                                } else {
                                    plan.fileSize += ("," + (tmp.isNull("fileSize") ? "" : tmp.getString("fileSize")));
                                }

                                if (i == 0) {
                                    plan.fileExt = tmp.isNull("fileExt") ? "" : tmp.getString("fileExt");
                                } else {
                                    plan.fileExt += ("," + (tmp.isNull("fileExt") ? "" : tmp.getString("fileExt")));
                                }

                                if (i == 0) {
                                    plan.filePath = tmp.isNull("filePath") ? "" : tmp.getString("filePath");
                                } else {
                                    plan.filePath += ("," + (tmp.isNull("filePath") ? "" : tmp.getString("filePath")));
                                }
                            }
                        }
                    }
                }

                if (!json.isNull("studentAttachments")) {
                    JSONArray studentAttachments = json.getJSONArray("studentAttachments");
                    if (studentAttachments != null) {
                        JSONObject tmp = null;
                        // time is recomputed per entry so uploadTime keeps one slot per student
                        // attachment. A converted time followed by an absent one gives that number
                        // and then a trailing comma.
                        String time = "";
                        for (int i = 0; i < studentAttachments.length(); i++) {
                            tmp = studentAttachments.getJSONObject(i);
                            if (tmp != null) {
                                if (i == 0) {
                                    plan.attachmentPath = tmp.isNull("attachmentPath") ? "" : tmp.getString("attachmentPath");
                                } else {
                                    plan.attachmentPath += ("," + (tmp.isNull("attachmentPath") ? "" : tmp.getString("attachmentPath")));
                                }

                                if (i == 0) {
                                    plan.attachmentName = tmp.isNull("attachmentName") ? "" : tmp.getString("attachmentName");
                                } else {
                                    plan.attachmentName += ("," + (tmp.isNull("attachmentName") ? "" : tmp.getString("attachmentName")));
                                }

                                time = tmp.isNull("uploadTime") ? "" : tmp.getString("uploadTime");
                                if (!TextUtils.isEmpty(time)) {
                                    // Converted before joining, so each uploadTime slot holds
                                    // epoch-millisecond text rather than the raw date string.
                                    time = "" + dateFormat.parse(time).getTime();
                                }

                                if (i == 0) {
                                    plan.uploadTime = time;
                                } else {
                                    plan.uploadTime += ("," + time);
                                }
                            }
                        }
                    }
                }

                plan.studFeedBack = json.isNull("studFeedBack") ? "" : json.getString("studFeedBack");

                plan.studCompetedTime = json.isNull("studCompetedTime") ? "" : json.getString("studCompetedTime");
                // Completion time gets the same millisecond conversion as the plan dates.
                if (!TextUtils.isEmpty(plan.studCompetedTime)) {
                    plan.studCompetedTime = "" + dateFormat.parse(plan.studCompetedTime).getTime();
                }

                plan.teacherComment = json.isNull("teacherComment") ? "" : json.getString("teacherComment");
                // Cleared on every download before the save.
                plan.isLooked = "";

                // The save's result alone decides success once every field has been mapped without
                // an exception.
                success = database.saveStudyPlan(context, plan, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
