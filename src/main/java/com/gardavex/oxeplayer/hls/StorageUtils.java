package com.gardavex.oxeplayer.hls;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    public static File getCacheDirectory(Context context) {
        return null; // SKELETON
    }
}
