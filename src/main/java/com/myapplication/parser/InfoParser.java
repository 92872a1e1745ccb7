package com.myapplication.parser;

/**
 * 报表分析类
 *
 */
public abstract class InfoParser {

	/**
	 * 此抽象方法用来解析 json数据
	 */
	public abstract Object parse(String jsdStr);

}
