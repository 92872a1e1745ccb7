package com.pridevio.common;

import java.io.Serializable;

/**
 * 班级考试中一个学生的成绩 (学习报告的成绩排名).
 */
public class ExamInfo implements Serializable {
	private int pupilId;
	private String pupilName;
	private String pupilHeaderPic;
	private String score;

	public int getPupilId() {
		return pupilId;
	}

	public void setPupilId(int pupilId) {
		this.pupilId = pupilId;
	}

	public String getPupilName() {
		return pupilName;
	}

	public void setPupilName(String pupilName) {
		this.pupilName = pupilName;
	}

	public String getPupilHeaderPic() {
		return pupilHeaderPic;
	}

	public void setPupilHeaderPic(String pupilHeaderPic) {
		this.pupilHeaderPic = pupilHeaderPic;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
