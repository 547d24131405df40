/*
 * One playlist segment: its name as written in the playlist, which may include a path or a query,
 * and its duration in seconds.
 */
package com.gardavex.oxeplayer.util;

/**
 * m3u8中的一个ts片段
 */
public class M3U8Ts {
    private String fileName;
    /** 片段时长(秒) */
    private float seconds;

    public M3U8Ts(String fileName, float seconds) {
        this.fileName = fileName;
        this.seconds = seconds;
    }

    public String getFileName() {
        return fileName;
    }

    public float getSeconds() {
        return seconds;
    }
}
