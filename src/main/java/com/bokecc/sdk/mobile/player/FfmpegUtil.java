/*
 * Keeps one cached path to a file named ffmpeg in the app's private files directory, plus a
 * process-wide flag that callers switch on or off.
 */
package com.bokecc.sdk.mobile.player;

import android.content.Context;

import java.io.File;

public class FfmpegUtil {

    public static final String FFMPEG_NAME = "ffmpeg";

    private static File ffmpegFile;

    private static boolean enabled = false;

    /**
     * The File is built only on the first call; later calls return that cached object and ignore
     * the context they pass.
     */
    public static File getFile(Context context) {
        if (ffmpegFile == null) {
            ffmpegFile = new File(context.getFilesDir(), FFMPEG_NAME);
        }
        return ffmpegFile;
    }

    public static void setEnabled(boolean enable) {
        FfmpegUtil.enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
