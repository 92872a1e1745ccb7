/*
 * Micro course count, in micNumber, for one subject and knowledge point.
 */
package com.pridevio.common;

public class SubjectAndMicNumber extends BaseInfo {
	public String subjectType;
	public String subjectName;
	public int micNumber;//微课数量
	public String knowledgePoint;
}
