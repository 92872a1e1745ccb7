/*
 * Requests one page of a pupil's orders, five per page and optionally filtered by status, and
 * reports 276 on success or 277 on failure. run posts the map, and on a zero flag converts the
 * data array into OrderInfo objects with fastjson. On a nonzero flag it keeps the server's msg as
 * failMessage for listeners.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pridevio.common.AppConfig;
import com.pridevio.common.OrderInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListRequest extends BaseRequest
{
	private int				pupilId;
	private String			orderStatus;
	private int				pageNum;
	private static final int	PAGE_SIZE	= 5;
	private List<OrderInfo>	orders;
	private String			failMessage;

	public OrderListRequest(int pupilId, String orderStatus, int pageNum)
	{
		super(AppConfig.ORDER_LIST_URL);
		this.pupilId = pupilId;
		this.orderStatus = orderStatus;
		this.pageNum = pageNum;
		this.failMessage = "获取订单失败";
	}

	public List<OrderInfo> getOrders()
	{
		return orders;
	}

	public String getFailMessage()
	{
		return failMessage;
	}

	@Override
	public void run()
	{
		super.run();
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			map.put("pupilId", String.valueOf(pupilId));
			// A null or empty status is left out, so the server gets no orderStatus filter.
			if (!TextUtils.isEmpty(orderStatus))
			{
				map.put("orderStatus", orderStatus);
			}
			map.put("_pageNum", String.valueOf(pageNum));
			map.put("_pageSize", String.valueOf(PAGE_SIZE));
			Logger.d("----ReqGetOrder-----map=" + map);
			String result = NetworkUtils.request(this, map);
			Logger.d("----ReqGetOrder-----result=" + result);
			if (!TextUtils.isEmpty(result))
			{
				JSONObject json = new JSONObject(result);
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if (flag == 0)
				{
					JSONArray array = json.getJSONArray("data");
					// An empty data array still dispatches 276, and orders then stays null on a
					// fresh request.
					if (array != null && array.length() > 0)
					{
						orders = JSON.parseArray(array.toString(), OrderInfo.class);
					}
					dispatchEvent(276, this);
				} else
				{
					// Without a msg, the default text set in the constructor stays in place.
					failMessage = json.isNull("msg") ? failMessage : json.optString("msg");
					dispatchEvent(277, this);
				}
			} else
			{
				dispatchEvent(277, this);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			dispatchEvent(277, this);
		}
	}
}
