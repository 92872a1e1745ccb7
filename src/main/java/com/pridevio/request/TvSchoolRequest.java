/*
 * Fetches lecture entries for one grade and parses them into TvSchoolInfo objects kept in the
 * public tvSchools list. The same list is handed to the application's TopicLoader database for
 * insertion. The grade travels inside a JSON string sent as the single params form field.
 * Listeners receive events carrying this request: 288 for success and 289 for failure, raised by
 * run and by the insert callback.
 */
package com.pridevio.request;

import android.content.Context;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.Marker;
import com.pridevio.common.TvSchoolInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSchoolRequest extends BaseRequest {

	private TopicLoader database;
	private String grade;
	private Context context;
	public ArrayList<TvSchoolInfo> tvSchools;

	/**
	 * Passed to insertSchools so the database can report the insert result; each method dispatches
	 * 288 or 289 with the outer request as payload.
	 */
	LectureCallback callback = new LectureCallback() {

		@Override
		public void onTvSchoolInsertSuccess() {
			Log.d("yang", "--------addTvSchoolInfoToDataBase-onTvSchoolInserSuccess--------");
			dispatchEvent(288, TvSchoolRequest.this);
		}

		@Override
		public void onTvSchoolInsertFailed() {
			Log.d("yang", "--------addTvSchoolInfoToDataBase-onTvSchoolInserFailed--------");
			dispatchEvent(289, TvSchoolRequest.this);

		}

	};

	public interface LectureCallback extends Marker {
		void onTvSchoolInsertSuccess();

		void onTvSchoolInsertFailed();
	}

	/**
	 * The URL is looked up by this class's toString, which is "class " followed by the fully
	 * qualified name.
	 */
	public TvSchoolRequest(Context context, String grade) {
		super(AppConfig.getInstance().getUrl(TvSchoolRequest.class.toString()));
		this.context = context;
		this.grade = grade;
		this.database = ClientApplication.getInstance().getDatabase();
	}

	@Override
	public void run() {
		super.run();
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject params = new JSONObject();
		String result;
		try {
			params.put("dataType", "getLectureInfo");
			params.put("grade", this.grade);
			map.put("params", params.toString());

			result = NetworkUtils.post(this, map);

			Log.d("yang", "-----ReqGetLecture---result=" + result);
			// Only null fails here; an empty string reaches the JSONObject constructor, throws,
			// and ends as 289 in the catch.
			if (result != null) {
				JSONObject jRoot = new JSONObject(result);
				int i = jRoot.isNull("flag") ? 1 : jRoot.getInt("flag");
				if (i == 0) {
					// The field is assigned before 288 is dispatched, so listeners reading
					// tvSchools see the parsed list.
					tvSchools = parseTvSchools(jRoot);
					dispatchEvent(288, TvSchoolRequest.this);
				} else {
					dispatchEvent(289, TvSchoolRequest.this);
				}
			} else {
				dispatchEvent(289, TvSchoolRequest.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(289, TvSchoolRequest.this);
			Log.d("yang", "-----ReqGetLecture---e=" + e);
		}

	}

	private ArrayList<TvSchoolInfo> parseTvSchools(JSONObject jRoot) {
		ArrayList<TvSchoolInfo> tvSchools = new ArrayList<TvSchoolInfo>();
		if (jRoot != null) {
			try {
				// Any exception, including a missing result array, is swallowed, so the returned
				// list may be empty or partial and the database insert is then skipped.
				JSONArray result = jRoot.getJSONArray("result");
				for (int i = 0; i < result.length(); i++) {
					TvSchoolInfo info = new TvSchoolInfo();
					JSONObject object = (JSONObject) result.get(i);
					// Null or missing fields become empty strings, so these four fields are never
					// null.
					info.content = (object.isNull("content") ? "" : object
							.getString("content"));
					info.grade = (object.isNull("grade") ? "" : object
							.getString("grade"));
					info.subjectType = (object.isNull("subjectType") ? ""
							: object.getString("subjectType"));
					info.lecture = (object.isNull("lecture") ? "" : object
							.getString("lecture"));
					Log.d("yang", "----parseTvSchool info.subjectType="+info.subjectType+" info.lecture="+info.lecture);
					tvSchools.add(info);
				}
				boolean isOnlyArrayData = false;
				database.insertSchools(context, tvSchools, isOnlyArrayData,
						callback);
			} catch (Exception e) {
			}
		}
		return tvSchools;
	}

}
