package com.pridevio.common;

import java.io.Serializable;

/**
 * 可绑定的学校.
 */
public class BindSchoolInfo implements Serializable {
	public String schoolName;
	public String schoolUrl;
	public String schoolCode;
}
