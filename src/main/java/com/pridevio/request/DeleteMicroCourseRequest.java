/*
 * Asks the server to delete a micro course on behalf of a pupil, sending courseId and pupilId as
 * form fields. It sends 226 when the flag is 0 and 227 otherwise, including for an empty reply or
 * an exception. getCourseId lets the receiver tell which course the result is for.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 讲题管理-删除微课
 */
public class DeleteMicroCourseRequest extends BaseRequest{
	private int courseId;
	public int pupilId;

	public int getCourseId() {
		return courseId;
	}

	public DeleteMicroCourseRequest(int courseId, int pupilId) {
		super(AppConfig.SERVER + "/course/stuDelete.json");
		this.courseId = courseId;
		this.pupilId = pupilId;
	}

	@Override
	public void run() {
		try{
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("courseId", String.valueOf(courseId));
			params.put("pupilId",  String.valueOf(pupilId));
			Logger.debug("--ReqDelMicroCourse----------map:"+params);
			String result = NetworkUtils.sendRequest(this,params);
			Logger.debug("--ReqDelMicroCourse----------result:"+result);

			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// This defaults to 1, so a reply without a flag, like {"msg":"ok"}, still gives
				// 227.
				int code = 1;
				if(!jsonObject.isNull("flag")){
					code = jsonObject.optInt("flag");
				}

				if(code == 0){
					sendMessage(226,this);
				}else {
					sendMessage(227,this);
				}

			}else{
				sendMessage(227,this);
			}
		}catch (Exception e) {
			e.printStackTrace();
			sendMessage(227,this);
		}
	}

}
