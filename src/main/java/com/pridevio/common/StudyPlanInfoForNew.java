/*
 * Study plan record with int ids and long timestamps. The attached micro courses appear both as
 * the comma-separated courseIds string and as the mCourses list. It also holds completion and
 * teacher and student feedback fields. Only toString adds behavior.
 */
package com.pridevio.common;

import java.util.List;

/**
 * 学习计划
 */
public class StudyPlanInfoForNew extends BaseInfo {
    public long createTime;//学习计划创建时间
    public String state;//学习记录状态
    public String modifyTime;//学习计划修改时间
    public String isLooked;//学习计划被查看标示
    public int studyPlanId;
    public long endTime;//截止时间
    public long startTime;//开始学习时间
    public int teacherId;//老师ID
    public String subjectName;//科目
    public String title;//计划名称
    public String remark;//计划内容
    public int topicId;//题号
    public int receiverId;//接收者ID
    public String sendUser;//发送人
    public String courseIds;//微课ID 多个，隔开
    public String topicUrl;
    public String attachmentIds;//多个文件的话，以逗号隔开
    public List<MicroCourseInfo> mCourses;
    /**
     * 0 means not finished and 1 means finished. The int default of 0 makes a newly built plan
     * read as unfinished.
     */
    public int submitFlag;// 0.未完成；  1.已完成，
    public long submitTime;// 提交完成的时间

    public String teacherFeedback;      // 老师 课后反馈
    public String studentFeedback;      // 学生 课后反馈
    public long teacherFeedbackTime;    // 老师反馈时间

    @Override
    public String toString() {
        // Prints all 23 fields. mCourses expands through List.toString into each
        // MicroCourseInfo.toString, so a plan with many courses produces a long string.
        return "StudyPlanInfoForNew [state=" + state + ", modifyTime="
                + modifyTime + ", isLooked=" + isLooked + ", studyPlanId="
                + studyPlanId + ", teacherId=" + teacherId + ", title=" + title
                + ", subjectName=" + subjectName + ", remark=" + remark
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", createTime=" + createTime + ", attachmentIds="
                + attachmentIds + ", mCourses=" + mCourses + ", courseIds="
                + courseIds + ", receiverId=" + receiverId + ", topicId="
                + topicId + ", submitFlag=" + submitFlag + ", teacherFeedback="
                + teacherFeedback + ", studentFeedback=" + studentFeedback
                + ", submitTime=" + submitTime + ", teacherFeedbackTime="
                + teacherFeedbackTime
                + ", topicUrl="+topicUrl+", sendUser="+sendUser+"]";
    }
}
