/*
 * Singleton that holds the application context in order to clear the player's disk cache folder
 * inside the app's cache directory.
 */
package com.ox.player.exo;

import android.content.Context;

import com.gardavex.oxeplayer.hls.StorageUtils;

import java.io.File;

public class ExoMediaSourceHelper {
    private static ExoMediaSourceHelper sInstance;
    private final Context mAppContext;

    /**
     * Keeps the application context instead of the one passed, so the singleton never holds on to
     * an activity.
     */
    private ExoMediaSourceHelper(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoMediaSourceHelper(context);
        }
        return sInstance;
    }

    // 清空播放器缓存目录
    public void clearCache() {
        // Deletes the folder's contents but keeps the folder itself; if the folder doesn't exist,
        // nothing happens.
        File[] files = new File(StorageUtils.getCacheDirectory(mAppContext), "exo-video-cache").listFiles();
        if (files != null) {
            for (File file : files) {
                StorageUtils.deleteFile(file);
            }
        }
    }
}
