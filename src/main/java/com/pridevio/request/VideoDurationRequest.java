/*
 * Looks up a video's duration with a signed GET to an external video API and stores it in
 * duration. Listeners read it along with sourceId when event 318 arrives. Event 319 follows a null
 * response, a response without a video object, or any exception.
 */
package com.pridevio.request;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 视频时长提取
 *
 */
public class VideoDurationRequest extends BaseRequest{
	
	private String videoId;
	private int sourceId;
	private int duration;
	
	public VideoDurationRequest(int sourceId,String videoId){
		this.sourceId = sourceId;
		this.videoId = videoId;
	}
	
	public int getSourceId(){
		return sourceId;
	}
	
	public int getDuration(){
		return duration;
	}

	@Override
	public void run() {
		HashMap<String,String> map = new HashMap<String,String>();
		String result = "";
		try {
			setUrl("http://spark.bokecc.com/api/video");
			// This is whole seconds, and the same value must go into both the parameter and the
			// signed string.
			String time = String.valueOf(System.currentTimeMillis()/1000);
			map.put("format", "json");
			map.put("userid", "YOUR_CC_USER_ID");
			map.put("videoid", videoId);
			map.put("time", time);
			// The signed string lists format, userid, videoid, time, then salt in a fixed order;
			// salt is hashed but never sent.
			map.put("hash", CommonUtils.hash("format=json&userid=YOUR_CC_USER_ID&videoid="+videoId+"&time="+time+"&salt=YOUR_CC_API_KEY"));
			Logger.debug("------ReqGetVideoDuration--map = "+map.toString());
			result = NetworkUtils.get(this, map);
			Logger.debug("------ReqGetVideoDuration--result = "+result);
			if(result!=null){
				JSONObject jRoot = new JSONObject(result);
				if(jRoot!=null){
					JSONObject video = jRoot.optJSONObject("video");
					if(video!=null){
						// A null duration becomes 0 and still counts as success.
						duration = video.isNull("duration")?0:video.optInt("duration");
						dispatchEvent(318, this);
					}else{
						dispatchEvent(319, this);
					}
				}
			}else{
				dispatchEvent(319, this);
			}
		} catch (Exception e) {
			dispatchEvent(319, this);
			e.printStackTrace();
		}
	}

}
