/*
 * Posts a pupil's score for a course and reports the outcome by dispatching an event carrying this
 * request, so listeners can read the course id, pupil id and score back from it. Event 220 follows
 * a response flag of 0. Event 221 follows any other flag, an empty or null response, or an
 * exception.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class ScoreRequest extends BaseRequest {

	private int courseId;// 课程ID;
	public int pupilId;// 学生ID
	private int score;// 分数

	public ScoreRequest(int courseId, int pupilId, int score) {
		super(AppConfig.SERVER + "/course/score.json");
		this.courseId = courseId;
		this.pupilId = pupilId;
		this.score = score;

	}

	public int getCourseId() {
		return courseId;
	}

	public int getScore() {
		return score;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("courseId", String.valueOf(courseId));
			map.put("pupilId", String.valueOf(pupilId));
			map.put("score", String.valueOf(score));
			int flag = 1;
			Logger.debug("--ReqAddMicScore----------map:"
					+ map);
			String result = NetworkUtils.post(this, map);
			Logger.debug(
					"--ReqAddMicScore----------result:" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jRoot = new JSONObject(result);
				// An absent or null flag defaults to 1, so a body like {"flag":0} is the only way
				// to reach event 220.
				flag = jRoot.isNull("flag") ? 1 : jRoot.optInt("flag");
				if (flag == 0) {
					dispatchEvent(220, this);
				} else {
					dispatchEvent(221, this);
				}
			} else {
				dispatchEvent(221, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(221, this);
		}
	}

}
