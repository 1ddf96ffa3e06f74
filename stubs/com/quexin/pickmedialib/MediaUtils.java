/*
 * Stand-in for the media-picker library's media helpers (com.quexin.pickmedialib): time labels
 * and the media scan that makes a written file visible to other apps.
 */
package com.quexin.pickmedialib;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Locale;

public final class MediaUtils {
    private MediaUtils() {
    }

    /** Milliseconds as HH:mm:ss. */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Milliseconds as mm:ss. */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void refreshMedia(Context context, String path) {
        scanFile(context, path);
    }
}
