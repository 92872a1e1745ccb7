/*
 * Turns a yearly report JSON string into a YearInfo. Each entry of the "time" array supplies a
 * label (its "key") and a nested "value" array of points, which is stored in the groups map under
 * that label; the top-level "subject" array is stored under "subject". timeLabels lists the labels
 * in array order with "subject" last, so callers can walk the groups in that order. On any
 * JSONException parse returns null.
 */
package com.myapplication.parser;

import android.util.Log;

import com.myapplication.model.KeyValuePoint;
import com.myapplication.model.YearInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年报数据分析类
 *
 */
public class YearInfoParser extends InfoParser {

	private static final String TAG = "YearInfoParser";

	@Override
	public Object parse(String jsonStr) {
		YearInfo yearInfo = new YearInfo();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String totalTime = jsonObj.getString("total_time");
			String interruptTimes = jsonObj.getString("interrupt_times");
			String avgTime = jsonObj.getString("avg_time");
			yearInfo.setTotalTime(totalTime);
			yearInfo.setInterruptTimes(interruptTimes);
			yearInfo.setAvgTime(avgTime);
			
			JSONArray time = jsonObj.getJSONArray("time");
			// one label per time group, plus a trailing "subject" label
			String[] times = new String[time.length() + 1];
			// The array is attached before it is filled, so the writes below land directly in
			// yearInfo.
			yearInfo.setTimeLabels(times);
			
			Map<String, List<KeyValuePoint>> groups = new HashMap<String, List<KeyValuePoint>>();
			yearInfo.setGroups(groups);
			
			for (int i = 0; i < time.length(); i ++) {
				JSONObject jsonObject = time.getJSONObject(i);
				String tst = jsonObject.getString("key");
				times[i] = tst;
				Log.i(TAG, "key : " + tst);
				
				List<KeyValuePoint> ts = new ArrayList<KeyValuePoint>();
				JSONArray jsonArray = jsonObject.getJSONArray("value");
				int length = jsonArray.length();
				for (int j = 0; j < length; j ++) {
					KeyValuePoint point2 = new KeyValuePoint();
					JSONObject jsonObject2 = jsonArray.getJSONObject(j);
					String key = jsonObject2.getString("key");
					String value = jsonObject2.getString("value");
					Log.i(TAG, "key : " + tst + " --- value : " + value);
					point2.setKey(key);
					point2.setValue(value);
					ts.add(point2);
				}
				// A repeated label replaces the earlier group in the map, yet it still appears
				// twice in timeLabels.
				groups.put(tst, ts);
			}
			
			// For example, two time entries "Jan" and "Feb" give the labels [Jan, Feb, subject].
			times[times.length - 1] = "subject";
			JSONArray subjects = jsonObj.getJSONArray("subject");
			int length = subjects.length();
			List<KeyValuePoint> ls = new ArrayList<KeyValuePoint>();
			for (int j = 0; j < length; j++) {
				KeyValuePoint point2 = new KeyValuePoint();
				JSONObject jsonObject2 = subjects.getJSONObject(j);
				String key = jsonObject2.getString("key");
				String value = jsonObject2.getString("value");
				point2.setKey(key);
				point2.setValue(value);
				Log.i(TAG, "point : " + point2.toString());
				ls.add(point2);
			}
			groups.put(times[times.length - 1], ls);
			
			Log.i(TAG, "--- 解析完成 ---");

		} catch (JSONException e) {
			e.printStackTrace();
			yearInfo = null;
		}
		return yearInfo;
	}
}
