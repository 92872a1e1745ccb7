/*
 * Sends a password change for a user and reports the outcome as a message code through
 * sendMessage. run puts the username, both passwords after DesUtils.encrypt, isEncoded "1" and
 * userType into a JSON object, and sends it as the "params" value through NetworkUtils. A reply
 * "flag" of 0 sends 141. Any other flag leads to a check of "result", where 1 sends 139. Any other
 * result, an empty reply or any exception sends 140.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DesUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPasswordRequest extends BaseRequest {

	private String username ;
	private String oldPassword;
	private String newPassword;
	private int userType = 1;
	public ModifyPasswordRequest(String username,String old,String newPass,int userType) {
		super(AppConfig.getInstance().getRequestUrl(ModifyPasswordRequest.class.toString()));
		this.username = username;
		this.oldPassword = old;
		this.newPassword = newPass;
		this.userType = userType;
	}

	@Override
	public void run() {
		try
		{
			HashMap<String,String> params = new HashMap<String,String>();
			JSONObject beanJson = new JSONObject();
			beanJson.put("dataType", "modifyPassword");
			beanJson.put("username", username);
			beanJson.put("oldPassword", DesUtils.encrypt(oldPassword));
			beanJson.put("newPassword", DesUtils.encrypt(newPassword));
			beanJson.put("isEncoded", "1");
			beanJson.put("userType", userType);
			
			params.put("params", beanJson.toString());
			
			String result = NetworkUtils.sendRequest(this,params);
			
			Log.d("tester", "----------result:" + result);
			
			if(!TextUtils.isEmpty(result))
			{
				JSONObject json = new JSONObject(result);
				
				// A missing or null "flag" counts as 1 and goes on to the "result" check, so
				// {"result":1} sends 139 and {"flag":0} sends 141.
				int resultFlag = 1;
				if(!json.isNull("flag")) {
					resultFlag = json.optInt("flag");
				}
				
				if(resultFlag==0) 
				{
					this.sendMessage(141,this);
				}
				else
				{
					// -1 stands for an absent or null "result", so such a reply sends 140.
					int code = -1;
					
					if(!json.isNull("result")) {
						code = json.optInt("result");
					}
					
					if(code == 1) 
					{
						this.sendMessage(139,this);
					}
					else {
						
						this.sendMessage(140,this);
					}
				}
			}
			else
			{
				this.sendMessage(140,this);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			this.sendMessage(140,this);
		}
	
	}

}
