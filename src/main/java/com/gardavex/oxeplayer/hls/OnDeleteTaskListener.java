/*
 * Callbacks for deleting a task's files: the downloader calls onStart first, then one of
 * onSuccess, onFail or onError.
 */
package com.gardavex.oxeplayer.hls;

public interface OnDeleteTaskListener {
    void onStart();

    void onSuccess();

    void onFail();

    void onError(Throwable error);
}
