/*
 * Holds one statistics point as a key string and a value string, which the report parsers fill
 * from JSON objects with "key" and "value" fields.
 */
package com.myapplication.model;

/**
 * 统计信息点
 *
 */
public class KeyValuePoint {
	
	private String key;
	private String value;
	
	public KeyValuePoint() {
		
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Point{" +
				"key='" + key + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
