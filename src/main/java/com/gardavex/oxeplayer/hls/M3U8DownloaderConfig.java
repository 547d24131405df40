/*
 * Process-wide holder for the save folder and the debug flag, which the downloader and the local
 * server read statically.
 */
package com.gardavex.oxeplayer.hls;

import android.content.Context;

public class M3U8DownloaderConfig {
    private static final M3U8DownloaderConfig sConfig = new M3U8DownloaderConfig();

    // 下载保存目录
    private String mSaveDir;
    // 调试模式下打印日志
    private boolean mDebugMode;

    /**
     * Returns the one shared config whatever context is passed, and the setters chain on it.
     */
    public static M3U8DownloaderConfig build(Context context) {
        return sConfig;
    }

    public M3U8DownloaderConfig setSaveDir(String saveDir) {
        mSaveDir = saveDir;
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }

    /**
     * Null until setSaveDir is called.
     */
    public static String getSaveDir() {
        return sConfig.mSaveDir;
    }

    public static boolean isDebugMode() {
        return sConfig.mDebugMode;
    }
}
