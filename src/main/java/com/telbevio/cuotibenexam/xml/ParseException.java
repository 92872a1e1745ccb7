package com.telbevio.cuotibenexam.xml;

/** 试卷文件无法读取或格式不对 */
public class ParseException extends Exception {

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
