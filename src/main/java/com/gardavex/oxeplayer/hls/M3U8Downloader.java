package com.gardavex.oxeplayer.hls;

public class M3U8Downloader {
    public static M3U8Downloader getInstance() {
        return null; // SKELETON
    }

    public void download(String url) {
    }

    public void cancel(String url) {
    }

    public void cancelAndDelete(String url, OnDeleteTaskListener listener) {
    }

    public boolean checkM3U8IsExist(String url) {
        return false;
    }

    public String getM3U8Path(String url) {
        return null;
    }

    public void cancelAll() {
    }

    public void deleteAll() {
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
    }
}
