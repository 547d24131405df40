package com.gardavex.oxeplayer.hls;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    // 优先外部缓存目录，没有时用内部缓存目录
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
