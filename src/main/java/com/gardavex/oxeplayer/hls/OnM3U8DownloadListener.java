/*
 * Download event callbacks with empty default bodies, so a subclass overrides only the events it
 * needs. The downloader delivers them on the main thread.
 */
package com.gardavex.oxeplayer.hls;

import com.gardavex.oxeplayer.hls.bean.M3U8Task;

public abstract class OnM3U8DownloadListener {
    public void onDownloadPending(M3U8Task task) {
    }

    public void onDownloadPrepare(M3U8Task task) {
    }

    public void onDownloadProgress(M3U8Task task) {
    }

    public void onDownloadPause(M3U8Task task) {
    }

    public void onDownloadSuccess(M3U8Task task) {
    }

    public void onDownloadError(M3U8Task task, Throwable error) {
    }

    /**
     * totalTs is the segment count, and curTs is the 1-based number of the segment just handled.
     */
    public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
    }
}
