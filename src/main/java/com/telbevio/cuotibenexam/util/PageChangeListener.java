/*
 * Callback receiving the page index MyViewFilpper reports after each change.
 */
package com.telbevio.cuotibenexam.util;

/**
 * 页面划动时的接口回调
 * */
public interface PageChangeListener {
	void onPageChanged(int page);
}
