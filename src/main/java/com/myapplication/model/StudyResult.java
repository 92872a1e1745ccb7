/*
 * Carries the figures of one study session: a user id, a post time, the session length, the total
 * and count of interruptions, an interruption detail string and a subject. StudyResultStore maps
 * each field to a column of the study_result table when it inserts and reads rows, and
 * deleteByPostTime uses the post time to pick the rows to remove.
 */
package com.myapplication.model;

public class StudyResult {

    private String uid;
    /**
     * An int, unlike the two long durations; it is stored in post_time and matched by
     * deleteByPostTime, so every stored result with the same value is deleted together.
     */
    private int postTime;
    private long time;
    private long totalInterruptTime;
    private int interruptTimes;
    private String interruptDetail;
    private String subject;

    public StudyResult() {

    }

    /**
     * Sets every field at once; queryAll instead uses the no-argument constructor and the setters
     * to rebuild each result from a row.
     */
    public StudyResult(String uid, int postTime, long time, long totalInterruptTime, int interruptTimes, String interruptDetail, String subject) {
        this.uid = uid;
        this.postTime = postTime;
        this.time = time;
        this.totalInterruptTime = totalInterruptTime;
        this.interruptTimes = interruptTimes;
        this.interruptDetail = interruptDetail;
        this.subject = subject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPostTime() {
        return postTime;
    }

    public void setPostTime(int postTime) {
        this.postTime = postTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTotalInterruptTime() {
        return totalInterruptTime;
    }

    public void setTotalInterruptTime(long totalInterruptTime) {
        this.totalInterruptTime = totalInterruptTime;
    }

    public int getInterruptTimes() {
        return interruptTimes;
    }

    public void setInterruptTimes(int interruptTimes) {
        this.interruptTimes = interruptTimes;
    }

    public String getInterruptDetail() {
        return interruptDetail;
    }

    public void setInterruptDetail(String interruptDetail) {
        this.interruptDetail = interruptDetail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Used in the log output that queryAll writes for each row it reads back.
     */
    @Override
    public String toString() {
        return "StudyResult{" +
                "uid='" + uid + '\'' +
                ", postTime=" + postTime +
                ", time=" + time +
                ", totalInterruptTime=" + totalInterruptTime +
                ", interruptTimes=" + interruptTimes +
                ", interruptDetail='" + interruptDetail + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
