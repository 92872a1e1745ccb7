package com.pridevio.request;

import android.content.Context;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.SchoolInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导入学校数据: 从服务器取全部学校 (省/市/区/学校/学段), 写入本地 schools 表.
 * 结果: 168 导入成功, 169 失败.
 */
public class ImportTasks extends BaseRequest {

	/** 导入结束时的回调 (TopicLoader.insertSchools 调用). */
	public interface ImportListener {
		void onSuccess();

		void onFailure();
	}

	private Context context;
	/** 另外要通知的监听, 可为 null. */
	private ImportListener importListener;

	private ImportListener listener = new ImportListener() {
		@Override
		public void onSuccess() {
			if (importListener != null)
				importListener.onSuccess();
			dispatchEvent(168, ImportTasks.this);
		}

		@Override
		public void onFailure() {
			if (importListener != null)
				importListener.onFailure();
			dispatchEvent(169, ImportTasks.this);
		}
	};

	public ImportTasks(Context context, ImportListener importListener) {
		super(AppConfig.getInstance().getRequestUrl(ImportTasks.class.toString()));
		this.context = context;
		this.importListener = importListener;
	}

	@Override
	public void run() {
		super.run();
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject params = new JSONObject();
			params.put("dataType", "getSchools");
			map.put("params", params.toString());
			String result = NetworkUtils.post(this, map);
			Logger.debug("ImportTasks result=" + result);
			List<BaseInfo> schools = new ArrayList<BaseInfo>();
			if (result != null) {
				JSONObject jRoot = new JSONObject(result);
				int flag = jRoot.isNull("flag") ? 1 : jRoot.getInt("flag");
				if (flag == 0) {
					JSONArray array = jRoot.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						SchoolInfo info = new SchoolInfo();
						info.id = object.optLong("id");
						info.province = object.optString("province");
						info.city = object.optString("city");
						info.district = object.optString("district");
						info.school = object.optString("school");
						info.stage = object.optString("stage");
						schools.add(info);
					}
				}
			}
			if (schools.size() > 0) {
				ClientApplication.getInstance().getSessionManager().insertSchools(context, schools, true, listener);
			} else {
				listener.onFailure();
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure();
		}
	}
}
