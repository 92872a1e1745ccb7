package com.pridevio.common;

/**
 * 学习分析概要: 综合得分/排名, 题目数/排名, 学习时长/排名, 学习效率/排名.
 */
public class AnalyseSummary {
	/**
	 * 综合得分
	 */
	public int score;
	/**
	 * 综合排名
	 */
	public int ranking;
	public int topicCount;
	public int topicCountRanking;
	/**
	 * 学习时长 (秒)
	 */
	public long learnTime;
	public int learnTimeRanking;
	public int efficiency;
	public int efficiencyRanking;
}
