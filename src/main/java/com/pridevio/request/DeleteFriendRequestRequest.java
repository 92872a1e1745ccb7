/*
 * Deletes a pending friend request on the server by posting its id. A flag of 0 sends 241. Any
 * other flag, a missing flag, an empty reply or an exception sends 242.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 加好友-删除请求数对象
 *
 */
public class DeleteFriendRequestRequest extends BaseRequest{
	
	private int friendRequestId;
	
	public DeleteFriendRequestRequest(int friendRequestId){
		super(AppConfig.SERVER + "/friend/request/delete.json");
		this.friendRequestId = friendRequestId;
	}
	
	@Override
	public void run() {
		super.run();
		
		try{
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("id", String.valueOf(friendRequestId));
			Logger.debug("--ReqDelFriendRequstList----------map:"+params);
			String result = NetworkUtils.sendRequest(this,params);
			Logger.debug("--ReqDelFriendRequstList----------result:"+result);

			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				// A missing or null flag leaves code at 1, so a reply such as {} is reported as
				// 242.
				int code = 1;
				if(!jsonObject.isNull("flag"))
					code = jsonObject.optInt("flag");
				
				if(code == 0){
					sendMessage(241,this);
				}else{
					sendMessage(242,this);
				}

			}else{
				sendMessage(242,this);
			}
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(242,this);
		}
	}
}
