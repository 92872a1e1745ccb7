/*
 * Builds one JSON string, sends it as the single "params" form field for one of three server calls
 * chosen by mode, and posts it synchronously from run(). It reports the outcome by dispatching a
 * numeric event that carries this request. Modes 1 and 2 send fields from the ScanInfo passed in;
 * any other mode sends the logged-in user's name and, on success, fills the list returned by
 * getScanInfos() through parseScanInfos before dispatching.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ScanInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanInfoRequest extends BaseRequest {

	private Context context;
	private ScanInfo scanInfo;
	private int mode = 1; // 模式，1表示添加 2表示查询 其他表示获取扫描信息
	/**
	 * Entries are appended on each successful fetch-mode run; nothing in this class clears the
	 * list.
	 */
	private List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();

	public ScanInfoRequest(Context context, ScanInfo scanInfo, int mode) {
		super(AppConfig.getInstance().getRequestUrl(ScanInfoRequest.class.toString()));
		this.context = context;
		this.scanInfo = scanInfo;
		this.mode = mode;
	}

	public List<ScanInfo> getScanInfos() {
		return scanInfos;
	}

	@Override
	public void run() {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject paramJson = new JSONObject();
		JSONObject scaninfoJson = new JSONObject();
		try {

			// Modes 1 and 2 read scanInfo, so a null one throws, and the generic catch turns that
			// into event 172; other modes ignore scanInfo.
			if (mode == 1) {
				paramJson.put("dataType", "addScanInfo");
				scaninfoJson.put("userName", scanInfo.getUserName());
				scaninfoJson.put("phoneNumber", scanInfo.getPhoneNumber());
				scaninfoJson.put("imei", scanInfo.getImei());
				scaninfoJson.put("scaner", scanInfo.getScaner());
				paramJson.put("scanInfo", scaninfoJson);
				params.put("params", paramJson.toString());
			} else if (mode == 2) {
				paramJson.put("dataType", "isScanInfoExist");
				paramJson.put("imei", scanInfo.getImei());
				params.put("params", paramJson.toString());
			} else {
				paramJson.put("dataType", "getScanInfo");
				// If the session lookup throws here, the generic catch reports event 175.
				String userName = ClientApplication.getInstance().getSessionManager().getLoginedUser(context).pupilUsername;
				paramJson.put("scaner", userName);
				params.put("params", paramJson.toString());
			}
			String result = NetworkUtils.post(ScanInfoRequest.this, params);
			Log.d("xiaoming", "--------------scan result:" + result);
			// TextUtils.isEmpty covers both a null and an empty response, and both go to
			// dispatchFailure.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (mode == 1) {
					// A missing or null flag counts as 1, so in mode 1 a reply without flag
					// dispatches 170, flag 0 dispatches 171, and a value such as 2 dispatches 172.
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if (flag == 0) {

						dispatchEvent(171, ScanInfoRequest.this);
					} else if (flag == 1) {
						dispatchEvent(170, ScanInfoRequest.this);
					} else {
						dispatchEvent(172, ScanInfoRequest.this);
					}
				} else if (mode == 2) {
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					// Only flag 0 gives 173; a missing flag defaults to 1 and falls to 172.
					if (0 == flag) {

						dispatchEvent(173, ScanInfoRequest.this);
					} else {

						dispatchEvent(172, ScanInfoRequest.this);
					}
				} else {
					int flag = json.isNull("flag") ? 1 : json.optInt("flag");
					if (0 == flag) {
						
						// Event 174 needs both flag 0 and a successful parse; a parse that returns
						// false gives 175, the same as a nonzero flag.
						if (parseScanInfos(json)) {
							dispatchEvent(174, ScanInfoRequest.this);
						} else {
							dispatchEvent(175, ScanInfoRequest.this);
						}
					} else {
						dispatchEvent(175, ScanInfoRequest.this);
					}
				}

			} else {
				dispatchFailure();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			dispatchFailure();
		} catch (Exception e) {
			e.printStackTrace();
			dispatchFailure();
		}
	}

	private void dispatchFailure() {
		// This is shared by empty responses and exceptions: it sends 172 for modes 1 and 2 and 175
		// for every other mode.
		dispatchEvent((mode == 1 || mode == 2) ? 172 : 175, ScanInfoRequest.this);
	}

	/**
	 * Returns true when "scanInfos" is an array, whether empty or fully parsed. It returns false
	 * when the key is absent or not an array, or when an element is not an object. Elements parsed
	 * before a bad one stay in scanInfos.
	 */
	private boolean parseScanInfos(JSONObject json) {
		boolean bResult = false;
		JSONArray jsonArray = json.optJSONArray("scanInfos");
		if (jsonArray != null) {
			int iSize = jsonArray.length();
			if (0 >= iSize) {
				bResult = true;
			} else {
				for (int i = 0; i < iSize; i++) {

					try {
						ScanInfo info1 = new ScanInfo();
						JSONObject jsonTopic = jsonArray.getJSONObject(i);

						// isNull is also true for an absent key, so missing or null fields become
						// -1 for id and "" for strings.
						int id = jsonTopic.isNull("id") ? -1 : jsonTopic.optInt("id");
						info1.setId(id);

						String userName = jsonTopic.isNull("userName") ? "" : jsonTopic.optString("userName");
						info1.setUserName(userName);

						String imei = jsonTopic.isNull("imei") ? "" : jsonTopic.optString("imei");
						info1.setImei(imei);

						String phoneNumber = jsonTopic.isNull("phoneNumber") ? "" : jsonTopic.optString("phoneNumber");
						info1.setPhoneNumber(phoneNumber);

						String scaner = jsonTopic.isNull("scaner") ? "" : jsonTopic.optString("scaner");
						info1.setScaner(scaner);

						scanInfos.add(info1);

					} catch (JSONException e) {
						e.printStackTrace();
						bResult = false;
						return bResult;
					}

				}
				bResult = true;
			}
		}
		return bResult;
	}

}
