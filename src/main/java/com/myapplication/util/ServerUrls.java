/*
 * Builds endpoint URLs by appending fixed JSON paths to AppConfig.SERVER. The fragments add a uid
 * query to weekUrl and allUrl.
 */
package com.myapplication.util;

import com.pridevio.common.AppConfig;

public class ServerUrls {
    public static final String postDataUrl = AppConfig.SERVER + "/post_data.json";
    public static final String trackUrl = AppConfig.SERVER + "/track.json";
    public static final String weekUrl = AppConfig.SERVER + "/week.json";
    public static final String allUrl = AppConfig.SERVER + "/all.json";

    public static final String baseUrl = AppConfig.SERVER;
}
