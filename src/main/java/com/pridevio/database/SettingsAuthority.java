/*
 * Holds the provider authority string, equal to ApplicationProvider.AUTHORITY.
 */
package com.pridevio.database;

public class SettingsAuthority {
	public static final String AUTHORITY = "com.cuotiben.dongtaikecheng.settings";
}
