/*
 * Fetches a video's cover image through a signed GET to the video API. run sets the URL and signs
 * the query. It then parses the "video" object and stores its "image" in coverImage before
 * dispatching 292. A null reply or any exception dispatches 293.
 */
package com.pridevio.request;

import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GetVideoInfoTask extends BaseRequest {

	private String coverImage;
	private String videoId;

	public String getCoverImage() {
		return coverImage;
	}

	public GetVideoInfoTask(String videoId) {
		this.videoId = videoId;
	}

	@Override
	public void run() {

		final HashMap<String, String> map = new HashMap<String, String>();

		try {
			// The URL is set here because the constructor passes none to the superclass.
			this.setUrl(AppConfig.SERVER + "/api/video");
			String UserId = "YOUR_USER_ID";
			String VideoId = videoId;
			// Whole seconds since the epoch as text; integer division drops the milliseconds, so
			// 12345 ms gives "12".
			String Time = System.currentTimeMillis() / 1000 + "";
			// Joins format, userid, videoid and time in this order and appends a salt. The MD5 hex
			// of that string is sent as "hash" alongside the same values.
			String Hash = "format=json" + "&userid=" + UserId + "&videoid="
					+ VideoId + "&time=" + Time + "&salt="
					+ "YOUR_API_KEY";

			map.put("format", "json");
			map.put("userid", "YOUR_USER_ID");
			map.put("videoid", videoId);
			map.put("time", Time);
			map.put("hash", CommonUtils.md5Hex(Hash));
			Log.d("devlog", "------ReqGetVideoInfoById--map = " + map.toString());
			String result = NetworkUtils.get(this, map);
			Log.d("devlog", "------ReqGetVideoInfoById--result = " + result);

			if (result != null) {
				JSONObject resultJo = new JSONObject(result);
				if (resultJo != null) {
					// getJSONObject throws when "video" is missing, and the catch turns that into
					// 293.
					JSONObject video = resultJo.getJSONObject("video");

					if (video != null) {
						this.coverImage = video.isNull("image") ? ""
								: video.optString("image");
						this.dispatchEvent(292, this);
					} else {
						this.dispatchEvent(293, this);
					}
				}

			} else {
				this.dispatchEvent(293, this);
			}
		} catch (Exception e) {
			this.dispatchEvent(293, this);
			e.printStackTrace();
		}
	}
}
