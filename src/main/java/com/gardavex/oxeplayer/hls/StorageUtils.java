/*
 * File helpers that pick a cache folder and delete a file or a folder with all its contents.
 */
package com.gardavex.oxeplayer.hls;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    // 优先外部缓存目录，没有时用内部缓存目录
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    // 删除文件或整个目录
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        // Delete results are ignored, so a folder whose children couldn't be removed stays.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
