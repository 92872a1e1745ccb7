/*
 * Posts a course id, an optional keyword and, from the paged constructor only, school and page
 * filters to the course pupil-list endpoint, then parses the JSON reply into UserInfo objects. The
 * caller runs the request and reads getStudents once notifyResult reports 274. An empty reply, a
 * nonzero flag and any exception all report 275 instead, and then the list is left unassigned.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListRequest2 extends BaseRequest {
    private int openCourseId;
    private String keyword;
    private boolean inSchool;
    /**
     * Defaults to 1, but it is only sent when paged is true.
     */
    private int pageNum = 1;
    /**
     * Decides whether isInSchool and pageNum go into the post body; the two-argument constructor
     * leaves this false, so neither is sent.
     */
    private boolean paged;

    private List<UserInfo> students;

    public StudentListRequest2(int openCourseId, String keyword) {

        super(AppConfig.SERVER + "/pupil/findAllByOpenCourse.json");
        this.openCourseId = openCourseId;
        this.keyword = keyword;

        this.paged = false;
    }

    public StudentListRequest2(int openCourseId, boolean inSchool, String keyword, int pageNum) {

        super(AppConfig.SERVER + "/pupil/findAllByOpenCourse.json");
        this.openCourseId = openCourseId;
        this.inSchool = inSchool;
        this.paged = true;
        this.pageNum = pageNum;
        this.keyword = keyword;
    }

    /**
     * Null until a run sees flag 0; after that it is a new list, which is empty when data is
     * missing or has no entries.
     */
    public List<UserInfo> getStudents() {
        return students;
    }

    @Override
    public void run() {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("openCourseId", String.valueOf(openCourseId));
            if(paged) {
                map.put("isInSchool", String.valueOf(inSchool));
                map.put("pageNum", String.valueOf(pageNum));
            }
            // A null or empty keyword is left out of the body entirely rather than sent blank.
            if (!TextUtils.isEmpty(keyword)) {
                map.put("keyword", keyword);
            }
            Logger.debug("--ReqGetStuListBySchool-----map=" + map);

            String result = NetworkUtils.doPost(this, map);

            Logger.debug("--ReqGetStuListBySchool-----result=" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // A missing or null flag becomes -1, so only an explicit 0 counts as success.
                int flag = json.isNull("flag") ? -1 : json.optInt("flag");
                if (flag == 0) {
                    JSONArray array = json.optJSONArray("data");

                    // The list is created before the array check, so a successful reply without
                    // data yields an empty list rather than null.
                    students = new ArrayList<>();

                    if (array != null && array.length() > 0) {
                        int cnt = array.length();
                        JSONObject temp;
                        for (int i = 0; i < cnt; i++) {
                            temp = array.optJSONObject(i);
                            UserInfo user = new UserInfo();
                            // Null fields fall back to -1 or an empty string; the keys pupilName
                            // and pupilPhonenumber fill differently named fields.
                            user.pupilId = temp.isNull("pupilId") ? -1 : temp.optInt("pupilId");
                            user.pupilUsername = temp.isNull("pupilUsername") ? "" : temp.optString("pupilUsername");
                            user.grade = temp.isNull("grade") ? "" : temp.optString("grade");
                            user.gender = temp.isNull("gender") ? "" : temp.optString("gender");
                            user.pupilHeaderPic = temp.isNull("pupilHeaderPic") ? "" : temp.optString("pupilHeaderPic");
                            user.pupilRealName = temp.isNull("pupilName") ? "" : temp.optString("pupilName");
                            user.pupilPhoneNumber = temp.isNull("pupilPhonenumber") ? "" : temp.optString("pupilPhonenumber");

                            // The im object is optional; without it, account and imUserType keep
                            // whatever UserInfo starts with.
                            JSONObject im = temp.optJSONObject("im");
                            if (im != null) {
                                user.account = im.optString("accid");
                                user.imUserType = im.optString("userType");
                            }

                            students.add(user);
                        }
                    }
                    notifyResult(274, this);
                } else {
                    notifyResult(275, this);
                }

            } else {
                notifyResult(275, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(275, this);
        }

    }
}
