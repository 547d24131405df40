/*
 * Immutable snapshot of one download event: the task URL and its progress fraction at that moment.
 */
package com.gardavex.oxeplayer.hls.bean;

public class M3U8Task {
    private final String mUrl;
    // 下载进度 0..1
    private final float mProgress;

    public M3U8Task(String url, float progress) {
        mUrl = url;
        mProgress = progress;
    }

    public String getUrl() {
        return mUrl;
    }

    public float getProgress() {
        return mProgress;
    }
}
