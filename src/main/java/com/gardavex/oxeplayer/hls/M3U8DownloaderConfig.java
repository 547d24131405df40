package com.gardavex.oxeplayer.hls;

import android.content.Context;

public class M3U8DownloaderConfig {
    public static M3U8DownloaderConfig build(Context context) {
        return null; // SKELETON
    }

    public M3U8DownloaderConfig setSaveDir(String saveDir) {
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debugMode) {
        return this;
    }
}
