/*
 * Fetches a pupil's daily exercise report and turns each entry of the reply's data array into an
 * AnalyseReportSubItemInfo, with the date as title plus avg and value. It sends 214 once the items
 * are parsed. It sends 215 on a nonzero or missing flag, an empty reply or any exception, so
 * callers should read getItems only after 214.
 */
package com.pridevio.request;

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
 * 获取每日做题报告数据
 */
public class DailyTopicAnalyseReportRequest extends BaseRequest {

	private int pupilId;// 学生id
	/**
	 * This stays null when data is an empty array, even though 214 is still sent.
	 */
	private List<AnalyseReportSubItemInfo> items;

	public List<AnalyseReportSubItemInfo> getItems() {
		return items;
	}

	public DailyTopicAnalyseReportRequest(int pupilId) {
		super(AppConfig.getInstance().getDailyTopicsReportUrl());
		this.pupilId = pupilId;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pupilId", String.valueOf(pupilId));

			Logger.debug("ReqGetAnalyseReportForDailyTopics--map=" + params);

			String result = NetworkUtils.sendRequest(this, params);

			Logger.debug("ReqGetAnalyseReportForDailyTopics--result=" + result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				int code = 1;
				if (!jsonObject.isNull("flag")) {
					code = jsonObject.optInt("flag");
				}

				if (code == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					parseItems(jsonArray);
					sendMessage(214, this);
				} else {
					sendMessage(215, this);
				}
			} else {
				sendMessage(215, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("ReqGetAnalyseReportForDailyTopics--e:" + e);
			sendMessage(215, this);
		}
	}

	/**
	 * Uses getString and getInt, so an entry whose avg is not a number throws and run reports 215.
	 * Entries added before that stay in items. Null fields become "" or 0 instead of throwing.
	 */
	private void parseItems(JSONArray array) throws JSONException {
		if (array != null && array.length() > 0) {
			items = new ArrayList<AnalyseReportSubItemInfo>();
			JSONObject json = null;
			AnalyseReportSubItemInfo item = null;
			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);
				item = new AnalyseReportSubItemInfo();

				item.title = json.isNull("date") ? "" : json.getString("date");
				item.avg = json.isNull("avg") ? 0 : json.getInt("avg");
				item.value = json.isNull("value") ? 0 : json.getInt("value");
				items.add(item);
			}
		}
	}
}
