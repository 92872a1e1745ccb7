/*
 * Carries a ClassInfo inside a custom attachment of type 8, mapping it to and from JSON with the
 * same keys in both directions. The sending side must call setClassInfo before packData, which
 * dereferences mClass. The receiving side gets its ClassInfo from parseData.
 */
package com.vallavo.session.extension;

import com.pridevio.common.ClassInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendClassAttachment extends CustomAttachment
{
	private ClassInfo mClass;

	public RecommendClassAttachment()
	{
		super(8);
	}
	
	public void setClassInfo(ClassInfo classInfo)
	{
		mClass = classInfo;
	}

	@Override
	protected void parseData(JSONObject data)
	{
		// A ClassInfo supplied through setClassInfo is reused and has its fields overwritten, so
		// the caller's object changes.
		if(mClass == null)
			mClass = new ClassInfo();
		
		mClass.classId = data.isNull("id") ? -1 : data.optInt("id");
		mClass.teacherId = data.isNull("createUserId") ? -1 : data.optInt("createUserId");
		mClass.className = data.isNull("name") ? "" : data.optString("name");
		mClass.gradeId = data.isNull("gradeId") ? -1 : data.optInt("gradeId");
		mClass.subjectName = data.isNull("subject") ? "" : data.optString("subject");

		mClass.createTime = data.isNull("createTime") ? -1 : data.optLong("createTime");
		mClass.teacherName = data.isNull("createUserName") ? "" : data.optString("createUserName");
		mClass.stuNumber = data.isNull("numberOfStus") ? 0 : data.optInt("numberOfStus");
		mClass.flag = data.isNull("flag") ? 0 : data.optInt("flag");
		mClass.classOver = data.isNull("classOver") ? 0 : data.optInt("classOver");

		mClass.classType = data.isNull("classType") ? "NORMAL" : data.optString("classType");
		// Unlike its neighbours this key has no isNull check; optInt yields 0 when the key is
		// missing or not numeric.
		mClass.cover = data.optInt("cover");

		// Missing class type and course status default to "NORMAL" and "ONLINE".
		mClass.publicClassStatus = data.isNull("openCourseStatus") ? "ONLINE" : data.optString("openCourseStatus");
		mClass.grade = data.isNull("grade") ? "" : data.optString("grade");
		mClass.schoolName = data.isNull("schoolName") ? "" : data.optString("schoolName");
	}

	@Override
	protected JSONObject packData()
	{
		// If a put throws, the stack trace is printed and the partly filled object is still
		// returned.
		JSONObject data = new JSONObject();
		try
		{
			data.put("id", mClass.classId);
			data.put("createUserId", mClass.teacherId);
			data.put("name", mClass.className);
			data.put("gradeId", mClass.gradeId);
			data.put("subject", mClass.subjectName);

			data.put("createTime", mClass.createTime);
			data.put("createUserName", mClass.teacherName);
			data.put("numberOfStus", mClass.stuNumber);
			data.put("flag", mClass.flag);
			data.put("classOver", mClass.classOver);

			data.put("classType", mClass.classType);
			data.put("cover", mClass.cover);

			data.put("openCourseStatus", mClass.publicClassStatus);
			data.put("grade", mClass.grade);
			data.put("schoolName", mClass.schoolName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return data;
	}

	public ClassInfo getClassInfo()
	{
		return mClass;
	}
}
