/*
 * Joins or quits a public course according to the join flag given to the constructor, which picks
 * both the endpoint and the pair of event codes. Flag 0 dispatches 360 for join or 5761 for quit.
 * Any other flag, an empty reply or an exception dispatches 361 or 5777.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class PublicCourseJoinTask extends BaseRequest {
	
	private int courseId;
	private int studentId;
		
	private boolean join;

	public PublicCourseJoinTask(int courseId, int studentId, boolean join) {
		this.join = join;
		// The URL is set through setUrl because no URL is passed to the superclass constructor.
		if(join)
			this.setUrl(AppConfig.SERVER + "/openCourse/join.json");			
		else
			this.setUrl(AppConfig.SERVER + "/openCourse/quit.json");
		
		this.courseId = courseId;
		this.studentId = studentId;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			HashMap<String, String> map = new HashMap<String, String>();	
			map.put("id", String.valueOf(this.courseId));
			map.put("studentId", String.valueOf(this.studentId));
			
			Logger.debug("--ReqJoinPublicCourse--------map:" + map);
			String result = NetworkUtils.post(this, map);
			Logger.debug("--ReqJoinPublicCourse--------result:" + result);
			
			if(!TextUtils.isEmpty(result)) {
				JSONObject resultJo = new JSONObject(result);
				
				// A missing flag becomes -1, which counts as a failure. getInt throws for a value
				// that is not a number, and the catch also reports that as a failure.
				int flag = resultJo.isNull("flag") ? -1 : resultJo.getInt("flag");
				
				if(flag == 0) {
					if(this.join)
						this.dispatchEvent(360, this);
					else
						this.dispatchEvent(5761, this);
				} else {
					if(this.join)
						this.dispatchEvent(361, this);
					else
						this.dispatchEvent(5777, this);
				}
				
			} else {
				if(this.join)
					this.dispatchEvent(361, this);
				else
					this.dispatchEvent(5777, this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(this.join)
				this.dispatchEvent(361, this);
			else
				this.dispatchEvent(5777, this);
		}
	}
}
