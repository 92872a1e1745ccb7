/*
 * Two shared string constants naming a time action and its end.
 */
package com.myapplication.util;

public class ActionConstants {
    public static final String actionTime = "ACTION_TIME";
    public static final String actionTimeEnd = "ACTION_TIME_END";
}
