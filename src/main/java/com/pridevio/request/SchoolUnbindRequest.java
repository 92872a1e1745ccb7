/*
 * Asks the server to remove a pupil from a school by posting a dataType with the pupil and school
 * ids, then dispatches an event carrying this request. A response flag of 0 dispatches 4481. Any
 * other flag, an empty response or an exception dispatches 4497, and getErrorMessage returns the
 * server's msg when one was sent.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/* 取消绑定学校*/
public class SchoolUnbindRequest extends BaseRequest {

	private int pupilId;

	public String getErrorMessage() {
		return errorMessage;
	}

	private int schoolId;

	private String errorMessage;

	public SchoolUnbindRequest(int pupilId, int schoolId) {
		super(AppConfig.SERVER + "/px/school.json");
		this.pupilId = pupilId;
		this.schoolId = schoolId;
	}

	@Override
	public void run() {
		try {
			int flag = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataType", "remove_pupil_fromschool");
			map.put("pupil_id", String.valueOf(pupilId));
			map.put("school_id", String.valueOf(schoolId));

			Logger.debug("---ReqGetUnBindSchool---map="
					+ map);
			String result = NetworkUtils.post(this, map);
			Logger.debug(
					"---ReqGetUnBindSchool---result=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jRoot = new JSONObject(result);
				// A missing or null flag counts as 1, so only an explicit 0 takes the 4481 path.
				flag = jRoot.isNull("flag") ? 1 : jRoot.optInt("flag");
				if (flag == 0) {
					dispatchEvent(4481, this);
				} else {
					// When msg is null or absent, any earlier errorMessage is kept (null on a
					// first run).
					this.errorMessage = jRoot.isNull("msg") ? this.errorMessage : jRoot
							.optString("msg");
					dispatchEvent(4497, this);
				}
			} else {
				dispatchEvent(4497, this);
			}
		} catch (Exception e) {
			dispatchEvent(4497, this);
			e.printStackTrace();
		}
	}

}
