/*
 * Holds four public string fields, each starting as an empty string rather than null. The getters
 * and setters read and write those same fields, so direct access and accessors always see one
 * value.
 */
package com.pridevio.common;

public class StringHolder {
	public String first = "";
	public String second = "";
	public String third = "";
	public String fourth = "";
	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public String getFourth() {
		return fourth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	
	
}
