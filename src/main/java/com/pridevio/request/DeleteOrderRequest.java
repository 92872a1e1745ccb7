/*
 * Cancels an order on the server by posting its orderId to the fixed delete-order URL. A flag of 0
 * sends 286; anything else sends 287. getMessage then returns the server's msg when one came back,
 * or the default cancel-failure text.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 取消订单
 *
 */
public class DeleteOrderRequest extends BaseRequest {
	private int orderId;
	private String message;
	
	public DeleteOrderRequest(int orderId) {
		super(AppConfig.DELETE_ORDER_URL);
		this.orderId = orderId;
		this.message = "取消订单失败";
	}

	public String getMessage() {
		return message;
	}
	
	@Override
	public void run() {
		// The params are built outside the try, before any network work, so only sending and
		// parsing fall into the catch that sends 287.
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("orderId", String.valueOf(orderId));
		
		Logger.debug("------------ReqDeleteOrder-----map.toString() = "+params.toString());
		
		try {
			String result = NetworkUtils.sendRequest(DeleteOrderRequest.this,params);
			Logger.debug("------------ReqDeleteOrder-----result = "+result);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				int code = 1;
				if(!jsonObject.isNull("flag"))
				{
					code = jsonObject.optInt("flag");
				}
				
				if(code == 0)
				{
					sendMessage(286,this);
				}
				else 
				{
					if(!jsonObject.isNull("msg"))
						message = jsonObject.optString("msg");
					
					sendMessage(287,this);
				}
				
			}
			else {
				sendMessage(287,this);
			}	
				
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(287,this);
		}
	}

}
