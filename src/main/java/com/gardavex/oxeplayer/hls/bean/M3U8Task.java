package com.gardavex.oxeplayer.hls.bean;

public class M3U8Task {
    public String getUrl() {
        return null; // SKELETON
    }

    public float getProgress() {
        return 0;
    }
}
