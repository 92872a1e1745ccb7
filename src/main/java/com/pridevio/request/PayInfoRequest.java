/*
 * Asks the server for payment parameters for a fee class, either for a new order or for an
 * existing one. On a zero flag it parses the reply's data into an Alipay or a WeChat object,
 * depending on paymentMethod, and dispatches 280. Failures dispatch 281, with failMessage taken
 * from the reply's msg when present. setCredentials and setIdentityCard must be called before run;
 * otherwise username, userPhone and verifyCode are sent as null values.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.Alipay;
import com.pridevio.common.AppConfig;
import com.pridevio.common.WeChat;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PayInfoRequest extends BaseRequest
{
	private Context		context;
	private int			feeClassId;
	/**
	 * orderId is sent only when it is positive, so 0 or -1 means no existing order is named.
	 */
	private int			orderId	=-1;
	private String		paymentMethod;
	private String		username;
	private String		userPhone;
	private String		verifyCode;
	private String		identityCard;
	private Alipay		alipayInfo;
	private WeChat		weChatInfo;
	private String		failMessage;
	private int			userId;

	public PayInfoRequest(Context context, int feeClassId, int orderId, int userId,String paymentMethod)
	{
		super(AppConfig.PAY_INFO_URL);
		this.context = context;
		this.feeClassId = feeClassId;
		this.orderId = orderId;
		this.userId = userId;
		this.paymentMethod = paymentMethod;
		this.failMessage = "生成订单失败";
	}

	public void setCredentials(String username, String userPhone, String verifyCode)
	{
		this.username = username;
		this.userPhone = userPhone;
		this.verifyCode = verifyCode;
	}

	public void setIdentityCard(String identityCard)
	{
		this.identityCard = identityCard;
	}

	public Alipay getAlipay()
	{
		return alipayInfo;
	}

	public WeChat getWeChat()
	{
		return weChatInfo;
	}

	public String getFailMessage()
	{
		return failMessage;
	}

	@Override
	public void run()
	{
		try
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			map.put("userPhone", userPhone);
			map.put("verifyCode", verifyCode);
			if (!TextUtils.isEmpty(identityCard))
			{
				map.put("identityCard", identityCard);
			}
			if(orderId > 0)
			{
				map.put("orderId", String.valueOf(orderId));
			}
			map.put("feeClassId", String.valueOf(feeClassId));
			map.put("paymentMethod", paymentMethod);
			map.put("userId", String.valueOf(userId));
			map.put("deviceType", "Android");
			map.put("userType", "student");
			// Read from string resources; it is added only for the weixin method, and only when it
			// is non-empty.
			String appName = this.context.getString(R.string.pay_app_name);
			if ("weixin".equals(paymentMethod)&&!TextUtils.isEmpty(appName))
			{
				map.put("appName", appName);
			}
			// 日志中不输出验证码和身份证号
			HashMap<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("verifyCode");
			logMap.remove("identityCard");
			Log.d("info", "----------ReqGetPayInfo--------map.toString = " + logMap.toString());
			String result = NetworkUtils.request(this, map);
			Log.d("info", "-----------ReqGetPayInfo-------result = " + result);
			if (!TextUtils.isEmpty(result))
			{
				JSONObject json = new JSONObject(result);
				int flag = json.isNull("flag")?1:json.optInt("flag");
				if (flag == 0)
				{
					// getJSONObject throws if data is missing or is not an object, which leads to
					// 281.
					JSONObject data = json.getJSONObject("data");
					// Any method other than "alipay", including null, is parsed as WeChat data.
					if ("alipay".equals(paymentMethod))
					{
						parseAlipay(data);
					}else{
						parseWeChat(data);
					}
					dispatchEvent(280,this);
				} else
				{
					failMessage = json.isNull("msg") ? failMessage : json.optString("msg");
					dispatchEvent(281, this);
				}
			} else
			{
				dispatchEvent(281, this);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			dispatchEvent(281, this);
		}
	}

	private void parseAlipay(JSONObject data)
	{
		// optString returns an empty string for each absent key, so a partial reply yields an
		// object with blank fields rather than an error.
		alipayInfo = new Alipay();
		alipayInfo.appId = data.optString("app_id");
		alipayInfo.method = data.optString("method");
		alipayInfo.charset = data.optString("charset");
		alipayInfo.format = data.optString("format");
		alipayInfo.notifyUrl = data.optString("notify_url");
		alipayInfo.signType = data.optString("sign_type");
		alipayInfo.sign = data.optString("sign");
		alipayInfo.timestamp = data.optString("timestamp");
		alipayInfo.version = data.optString("version");
		alipayInfo.bizContent = data.optString("biz_content");
	}

	private void parseWeChat(JSONObject data)
	{
		// Each request keeps only the object for its own method; the other getter returns null.
		weChatInfo = new WeChat();
		weChatInfo.appId = data.optString("appid");
		weChatInfo.partnerId = data.optString("partnerid");
		weChatInfo.prepayId = data.optString("prepayid");
		weChatInfo.packageValue = data.optString("package");
		weChatInfo.nonceStr = data.optString("noncestr");
		weChatInfo.timeStamp = data.optString("timestamp");
		weChatInfo.sign = data.optString("sign");
	}
}
