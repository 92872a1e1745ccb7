/*
 * Fetches a pupil's knowledge-point report for one subject and turns each entry of the reply's
 * data array into an AnalyseReportSubItemInfo holding the knowledge name as title, the avg, and
 * num as value. It sends 212 after parsing. It sends 213 on a nonzero or missing flag, an empty
 * reply, a missing data array or any exception, so getItems should be read after 212.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点分析报告获取请求
 * 
 */
public class KnowledgeAnalyseReportRequest extends BaseRequest {

	private String subjectType;//科目
	private int pupilId;// 学生id
	private Context context;
	private List<AnalyseReportSubItemInfo> items;

	public List<AnalyseReportSubItemInfo> getItems() {
		return items;
	}

	public KnowledgeAnalyseReportRequest(Context context, int pupilId, String subType) {
		super(AppConfig.getInstance().getKnowledgeReportUrl());
		this.context = context;
		this.pupilId = pupilId;
		this.subjectType = subType;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("subjectType", subjectType);
			params.put("pupilId", String.valueOf(pupilId));

			Logger.debug("ReqGetAnalyseReportForKnowledge--map=" + params);

			String result = NetworkUtils.sendRequest(this, params);

			Logger.debug("ReqGetAnalyseReportForKnowledge--result=" + result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int code = 1;
				if (!jsonObject.isNull("flag")) {
					code = jsonObject.optInt("flag");
				}

				if (code == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					parseItems(jsonArray);

					sendMessage(212, this);
				} else {
					sendMessage(213, this);
				}

			} else {
				sendMessage(213, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("ReqGetAnalyseReportForKnowledge--e:" + e);
			sendMessage(213, this);
		}
	}

	/**
	 * Unlike run, this method catches its own JSONException: a bad entry stops the loop, keeps the
	 * items already added and still lets run send 212. An empty array leaves items null.
	 */
	private void parseItems(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				items = new ArrayList<AnalyseReportSubItemInfo>();
				AnalyseReportSubItemInfo item = null;
				JSONObject json = null;
				for (int i = 0; i < array.length(); i++) {
					item = new AnalyseReportSubItemInfo();
					json = array.getJSONObject(i);

					// optInt and optString also give 0 or "" for values of the wrong type, so
					// {"avg":"x"} becomes 0 rather than an error.
					item.avg = json.isNull("avg") ? 0 : json.optInt("avg");
					item.value = json.isNull("num") ? 0 : json.optInt("num");
					item.title = json.isNull("knowledge") ? "" : json.optString("knowledge");

					items.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
