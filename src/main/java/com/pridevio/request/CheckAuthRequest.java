/*
 * Asks the server to check authorization by posting a JSON params string with dataType check_auth,
 * then reports back through sendMessage from BaseRequest. Message 279 is sent when the reply is
 * empty or its flag is anything other than 0. A flag of 0 sends no message.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckAuthRequest extends BaseRequest {
	private Context context;
	AccountManager authManager = AccountManager.getInstance();

	public CheckAuthRequest(Context context2) {
		super(AppConfig.getInstance().getRequestUrl(CheckAuthRequest.class.toString()));
		this.context = context2;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			json.put("dataType", "check_auth");
			params.put("params", json.toString());

			String result = NetworkUtils.sendRequest(this, params);
			Log.d("info", "-----checkAuth result= " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// This defaults to 1, so a reply without a usable flag, such as {"msg":"x"}, also
				// leads to 279.
				int code = 1;
				if (!jsonObject.isNull("flag")) {
					code = jsonObject.optInt("flag");
				}

				if (code != 0) {
					sendMessage(279, this);
				}

			} else {
				sendMessage(279, this);
			}

		} catch (Exception e) {
			Log.d("info", "--------checkAuth------Exception");
			e.printStackTrace();
		}
	}
}
