/*
 * Holds one answered exam topic and writes it out as a database row or a debug string.
 */
package com.telbevio.cuotibenexam.util;

import android.content.ContentValues;
import android.util.Log;

import com.pridevio.common.BaseInfo;

public class ExamAnswerInfo extends BaseInfo{
	
	public String mexamKey;
	
	public String mtopicUrl;
	
	public String mtopicType;
	
	public String mselectAnswer;
	
	public String mnoselectUrl;
	
	
	public String mTopicknowPoint;
	
	public ExamAnswerInfo(){
		
	}
	
	
	public ExamAnswerInfo(BaseInfo bi) {
		super(bi);
	}
	
	@Override
	public String toString() {
		
		// Joins the six fields with underscores and ends with #; null fields appear as the text
		// null.
		String s = mexamKey+"_"+mtopicUrl+"_"+mtopicType+"_"+mselectAnswer+"_"+mnoselectUrl+"_"+mTopicknowPoint+"#";
		
		return s;
	}
	
	@Override
	public void onAddToDatabase(ContentValues cv) {
		super.onAddToDatabase(cv);
		// Superclass columns are written first; the column names here drop the m prefix of the
		// field names.
		cv.put("examKey", mexamKey);
		cv.put("topicUrl",mtopicUrl);
		cv.put("topicType",mtopicType);
		Log.v("examlog", "onAddTodataBase " + mselectAnswer);
		cv.put("selectAnswer",mselectAnswer);
		cv.put("noselectUrl",mnoselectUrl);
		cv.put("knowledgePoint", mTopicknowPoint);
	}

}
