package com.cyvirix.whiteBoard.common;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: buffer, data, photo and video.
 */
public class ResUtils {
    private static final String APP_DIR = "cyvirix";

    public static String getSavePath(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), name).getPath();
    }

    /** Makes the folder when it is missing; true when it is there afterwards. */
    public static boolean isDirectory(String name) {
        File dir = new File(getSavePath(name));
        return dir.isDirectory() || dir.mkdirs();
    }
}
