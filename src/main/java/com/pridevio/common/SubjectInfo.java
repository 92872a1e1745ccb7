package com.pridevio.common;

import java.io.Serializable;

/**
 * 科目: 类型 (如 chinese) 与名称 (如 语文).
 */
public class SubjectInfo implements Serializable {
	public String subjectType;
	public String subjectName;
}
