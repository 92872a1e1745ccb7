package com.pridevio.common;

public class SecretInfo extends BaseInfo {

	public int secretId;//秘密id
	public String secretFrom;// 秘密发起人id
	public String secretTo;// 秘密接受人id
	public String cover;// 封面地址
	public String coverUrl;// 封面图url--下载的时候使用
	public String secretContent;// 秘密内容
	public long showTime;// 显示时间
	public long countDownTime;// 倒计时时间 毫秒
	public long currentTime;// 当前系统时间
	public long createTime;// 创建时间
	public boolean readable=false;//是否可以查看
}
