package org.garrorio.app.model.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache directory lookup and directory clearing.
 */
public class FileUtil {

    /**
     * The external cache directory when preferred and mounted, otherwise the internal one.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // Also covers external storage not being preferred or not mounted, and getExternalCacheDir
        // returning null.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * Deletes the files in dir; a missing dir is left alone.
     */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct entries are deleted. File.delete leaves a subdirectory that still holds
            // files, and failures are ignored.
            file.delete();
        }
    }
}
