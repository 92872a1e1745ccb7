/*
 * Turns a weekly report JSON string into a WeekInfo. parse reads the three summary fields, then
 * fills three point lists from the arrays named by the WEEK_ constants, which also serve as the
 * keys of the groups map. The lists go into the map before they are filled, so each loop adds
 * straight into what the result holds. A missing field or a wrong type throws JSONException, and
 * parse then returns null instead of a partly filled result.
 */
package com.myapplication.parser;

import android.util.Log;

import com.myapplication.model.KeyValuePoint;
import com.myapplication.model.WeekInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周报数据分析类
 *
 */
public class WeekInfoParser extends InfoParser {
	
	/**
	 * Each constant is both the name of a JSON array in the input and a key of the groups map in
	 * WeekInfo.
	 */
	public static final String WEEK_TIME = "week_time";
	public static final String WEEK_INTERRUPT = "week_interrupt";
	public static final String WEEK_SUBJECT = "week_subject";

	private static final String TAG = "WeekInfoParser";

	@Override
	public Object parse(String jsonStr) {
		WeekInfo weekInfo = new WeekInfo();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String totalTime = jsonObj.getString("total_time");
			String interruptTimes = jsonObj.getString("interrupt_times");
			String avgTime = jsonObj.getString("avg_time");
			weekInfo.setTotalTime(totalTime);
			weekInfo.setInterruptTimes(interruptTimes);
			weekInfo.setAvgTime(avgTime);

			List<KeyValuePoint> weekTime = new ArrayList<KeyValuePoint>();
			List<KeyValuePoint> weekInterrupt = new ArrayList<KeyValuePoint>();
			List<KeyValuePoint> weekSubject = new ArrayList<KeyValuePoint>();
			Map<String, List<KeyValuePoint>> groups = new HashMap<String, List<KeyValuePoint>>();
			groups.put(WEEK_TIME, weekTime);
			groups.put(WEEK_INTERRUPT, weekInterrupt);
			groups.put(WEEK_SUBJECT, weekSubject);
			weekInfo.setGroups(groups);

			JSONArray times = jsonObj.getJSONArray(WEEK_TIME);
			// Each element must be an object with "key" and "value"; for example
			// [{"key":"Mon","value":"30"}] adds one point Mon/30 to weekTime.
			for (int i = 0; i < times.length(); i ++) {
				JSONObject jsonObject = times.getJSONObject(i);
				KeyValuePoint point = new KeyValuePoint();
				String key = jsonObject.getString("key");
				String value = jsonObject.getString("value");
				point.setKey(key);
				point.setValue(value);
				weekTime.add(point);
			}

			JSONArray interrupts = jsonObj.getJSONArray(WEEK_INTERRUPT);
			for (int i = 0; i < interrupts.length(); i ++) {
				JSONObject jsonObject = interrupts.getJSONObject(i);
				KeyValuePoint point = new KeyValuePoint();
				String key = jsonObject.getString("key");
				String value = jsonObject.getString("value");
				point.setKey(key);
				point.setValue(value);
				weekInterrupt.add(point);
			}

			JSONArray subjects = jsonObj.getJSONArray(WEEK_SUBJECT);
			for (int i = 0; i < subjects.length(); i ++) {
				JSONObject jsonObject = subjects.getJSONObject(i);
				KeyValuePoint point = new KeyValuePoint();
				String key = jsonObject.getString("key");
				String value = jsonObject.getString("value");
				point.setKey(key);
				point.setValue(value);
				weekSubject.add(point);
			}

		} catch (JSONException e) {
			Log.i(TAG, "解析 JSONException");
			e.printStackTrace();
			// Setting the result to null discards whatever was parsed so far, so callers get null
			// for any malformed input, including a missing array.
			weekInfo = null;
		}
		return weekInfo;
	}
}
