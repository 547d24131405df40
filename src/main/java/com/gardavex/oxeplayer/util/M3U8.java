/*
 * Parsed playlist: the base path used to resolve segment names, plus the segments in playlist
 * order.
 */
package com.gardavex.oxeplayer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析后的m3u8
 */
public class M3U8 {
    /** ts片段的基础路径 */
    private String basepath;
    /**
     * Never null; getTsList returns this live list, not a copy.
     */
    private List<M3U8Ts> tsList = new ArrayList<>();

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public List<M3U8Ts> getTsList() {
        return tsList;
    }

    public void addTs(M3U8Ts ts) {
        this.tsList.add(ts);
    }
}
