/*
 * Requests a verification code for a phone number. run posts a params JSON with the phone number,
 * verifyCodeMode and the app's name, keeps the returned code in verifyCodeResult and reports the
 * outcome through dispatchEvent. A flag of "0" stores the result and fires 120, any other flag
 * fires 121, and an empty response or any exception fires 122.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class VerificationCodeRequest extends BaseRequest {

	private static final String LOG_TAG = "info";
	private String verifyCodeResult;
	private String verifyCodeMode = null;
	String phoneNumber;
	private Context context;

	public VerificationCodeRequest(Context context, String phoneNumber) {
		super(AppConfig.getInstance().getRequestUrl(VerificationCodeRequest.class.toString(), ""));
		this.context = context;
		this.phoneNumber = phoneNumber;

	}

	/**
	 * Holds the code only after a 120 event; otherwise it stays null unless set through the
	 * setter.
	 */
	public String getVerifyCodeResult() {
		return verifyCodeResult;
	}

	public void setVerifyCodeResult(String verifyCodeResult) {
		this.verifyCodeResult = verifyCodeResult;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject params = new JSONObject();
			params.put("dataType", "getVerifyCode");
			params.put("phoneNumber", this.phoneNumber);
			params.put("verifyCodeMode", this.verifyCodeMode);
			params.put("appName", context.getString(R.string.app_name));
			map.put("params", params.toString());
			Log.d(LOG_TAG, "-------ReqGetVerificationCode map:" + map);

			String result = NetworkUtils.post(this, map);
			// 响应中含有验证码，不写入日志
			Log.d(LOG_TAG, "-------ReqGetVerificationCode result received");
			if (!TextUtils.isEmpty(result)) {
				JSONObject jRoot = new JSONObject(result);
				// getString throws when flag or result is missing, and the catch turns that into
				// 122; the flag is compared as the string "0".
				String flag = jRoot.getString("flag");
				if (flag.equals("0")) {
					this.verifyCodeResult = jRoot.getString("result");
					dispatchEvent(120, this);
				} else {
					dispatchEvent(121, this);
				}
			} else {
				dispatchEvent(122, this);
			}
		} catch (Exception e) {
			dispatchEvent(122, this);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

}
