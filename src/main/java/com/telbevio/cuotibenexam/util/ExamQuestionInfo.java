/*
 * Holds a topic image URL, an answer photo key, a CreateTopicInfo and one untyped attachment
 * exposed through a getter and setter.
 */
package com.telbevio.cuotibenexam.util;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;

public class ExamQuestionInfo extends BaseInfo {
	
	/**
	 * 图片url
	 * */
	public String mTopicUrl;
	
	public String mAnswerPhotoUrlKey;
	
	
	public CreateTopicInfo mCreateTopicInfo;
	
	/**
	 *  附带的任意对象
	 * */
	public Object mObject;
	
	
   

	public Object getmObject() {
		return mObject;
	}

	public void setmObject(Object mObject) {
		this.mObject = mObject;
	}
}
