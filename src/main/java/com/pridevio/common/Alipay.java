package com.pridevio.common;

/**
 * 支付宝支付参数 (服务器下单后返回).
 */
public class Alipay {
	public String appId;
	public String method;
	public String charset;
	public String format;
	public String notifyUrl;
	public String signType;
	public String sign;
	public String timestamp;
	public String version;
	public String bizContent;
}
