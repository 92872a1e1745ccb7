/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves: only the
 * members the app calls; the charts draw themselves with Canvas.
 */
package com.github.mikephil.charting.utils;

/** Turns a value into the text drawn for it. */
public interface ValueFormatter {
	String getFormattedValue(float value);
}
