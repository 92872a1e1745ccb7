package com.pridevio.common;

public class GiftInfo extends BaseInfo {
	public String pupilUsername;
	public int id;//奖励记录编号
	public long lastCheckTime;//上一次查看奖励时间（毫秒）
	public long parentCheckTime;//上一次家长有查看时间（毫秒）
	public long currentTime;//当前时间（毫秒）
	public int continousDays;//连续天数
	public int coin;
	public int chocolate;//巧克力
	public int biscuit;//饼干
	public int juice;//果汁
	public int milk;//牛奶
	public int mysticalBox;//神秘小盒子
}
