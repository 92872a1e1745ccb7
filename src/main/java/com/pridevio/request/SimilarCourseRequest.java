/*
 * Given a topic ID, fetches a list of micro courses and dispatches 314 on success or 315 on
 * failure, taking failMessage from the reply's msg when present. The constructor creates courses,
 * so getCourses never returns null, and parseCourse appends one entry to it for each element of
 * data.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据题目ID查询相似微课
 */
public class SimilarCourseRequest extends BaseRequest
{
	private String	topicId;
	private ArrayList<MicroCourseInfo> courses;
	private String failMessage;
	
	public SimilarCourseRequest(String topicId)
	{
		super(AppConfig.SERVER + "/aq/pupil/findSimiCourseByTopicIdFromAnsweringTeachers.json");
		this.topicId = topicId;
		courses = new ArrayList<MicroCourseInfo>();
		this.failMessage = "获取相似微课失败";
	}

	public String getFailMessage()
	{
		return failMessage;
	}

	public ArrayList<MicroCourseInfo> getCourses()
	{
		return courses;
	}

	@Override
	public void run()
	{
		HashMap<String, String> map = new HashMap<>();
		map.put("topicId", topicId);
		try
		{
			Logger.d("------ReqGetMicFromAnswerTeacher-------map = "+map.toString());
			String result = NetworkUtils.request(this, map);
			Logger.d("------ReqGetMicFromAnswerTeacher-------result = "+result);
			if (!TextUtils.isEmpty(result))
			{
				JSONObject json = new JSONObject(result);
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if (flag == 0)
				{
					// optJSONArray returns null when data is absent or is not an array; that case
					// still dispatches 314, with an empty list.
					JSONArray array = json.optJSONArray("data");
					if (array != null && array.length() > 0)
					{
						for (int i = 0; i < array.length(); i++)
						{
							// getJSONObject throws if an element is not an object; the catch then
							// dispatches 315, while courses keeps the entries already parsed.
							parseCourse(array.getJSONObject(i));
						}
					}
					dispatchEvent(314, this);
				} else
				{
					failMessage = json.isNull("msg") ? failMessage : json.optString("msg");
					dispatchEvent(315, this);
				}
			} else
			{
				dispatchEvent(315, this);
			}
		} catch (Exception e)
		{
			dispatchEvent(315, this);
			e.printStackTrace();
		}
	}

	/**
	 * 解析微课
	 */
	private void parseCourse(JSONObject json)
	{
		MicroCourseInfo c = new MicroCourseInfo();
		c.courseId = json.isNull("id")?-1:json.optInt("id");
		c.createTime = json.isNull("createTime")?0:json.optLong("createTime");
		c.userId = json.isNull("userId")?-1:json.optInt("userId");
		c.title = json.isNull("title")?"":json.optString("title");
		c.description = json.isNull("description")?"":json.optString("description");
		c.questionIds = json.isNull("questionIds")?"":json.optString("questionIds");
		c.coverId = json.isNull("coverId")?"":json.optString("coverId");
		c.subjectName = json.isNull("subjectName")?"":json.optString("subjectName");
		c.knowledgePoint = json.isNull("knowledgePoint")?"":json.optString("knowledgePoint");
		c.videoIds = json.isNull("newVideoIds")?"":json.optString("newVideoIds");
		// The value passes through float before it is stored, so it carries float precision; for
		// example 9.99 becomes about 9.9899998.
		c.price = (float)(json.isNull("price")?0.00:json.optDouble("price"));
		c.courseCode = json.isNull("courseCode")?"":json.optString("courseCode");
		c.videoPaths = json.isNull("videoPaths")?"":json.optString("videoPaths");
		// Nested ternary: null or missing gives 0, true gives 1 and false gives 0.
		c.isDraft = json.isNull("isDraft")?0:json.optBoolean("isDraft") ? 1:0;
		c.totalScore = json.isNull("totalScore") ? "0" : json.optString("totalScore");
		c.numberOfVotes = json.isNull("numberOfVotes") ? 0 : json.optInt("numberOfVotes");
		courses.add(c);
	}
}
