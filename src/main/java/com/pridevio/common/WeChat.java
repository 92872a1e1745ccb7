package com.pridevio.common;

/**
 * 微信支付参数 (服务器下单后返回).
 */
public class WeChat {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
