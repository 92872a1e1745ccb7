/*
 * Pairs a display text with an int as a MenuItem2; getExtra always returns null.
 */
package com.pridevio.common;

public class LabeledValue implements MenuItem2 {
	
	private String text;
	private int number;
	
	public LabeledValue(String text, int number) {
		this.text = text;
		this.number = number;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public String getExtra() {
		return null;
	}

}
