/*
 * Posts a topic id and a question id to the add-question-square endpoint and reports the outcome
 * through dispatchEvent: 316 when the JSON reply carries flag 0, and 317 for any other flag, an
 * empty reply or any exception.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class AddQuestionToSquareTask extends BaseRequest {

	private String topicId;
	private int questionId;
	
	public AddQuestionToSquareTask(String topicId, int questionId) {
		super(AppConfig.SERVER + "/aq/pupil/addQuestionSquare.json");
		this.topicId = topicId;
		this.questionId = questionId;
	}

	@Override
	public void run() {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("topicId", this.topicId);
		// The int id is sent as its decimal text because the parameter map holds only strings, so
		// 42 becomes "42".
		map.put("questionId", String.valueOf(this.questionId));
		
		try {			
			Logger.debug("------ReqOfficialAddQuestion----------map = " + map.toString());
			String response = NetworkUtils.post(this, map);
			Logger.debug("------ReqOfficialAddQuestion----------result = " + response);
			
			if(!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				
				// A missing or null flag counts as 1, so such a reply is reported as a failure.
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject.optInt("flag");
				
				if (flag == 0) {
					this.dispatchEvent(316, this);
				} else {
					this.dispatchEvent(317, this);
				}	
			} else {
				this.dispatchEvent(317, this);
			}
		} catch (Exception e) {
			this.dispatchEvent(317, this);
			e.printStackTrace();
		}
	}
}
