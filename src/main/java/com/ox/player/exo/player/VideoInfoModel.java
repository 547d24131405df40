/*
 * Carries everything known about one playable video source: title, thumbnail, address, whether the
 * source is an M3U playlist, the screen scale, the label shown in the episode list, two ids, and
 * optional request headers. All fields except the headers come in through the constructor and are
 * then read-only.
 */
package com.ox.player.exo.player;

import java.util.Map;

/**
 * 一个视频源的信息
 */
public class VideoInfoModel {
    private String title;
    private String thumb;
    private String url;
    private boolean isM3u;
    private int screenScale;
    /** 选集列表里显示的文字 */
    private String index;
    private String vId;
    private String uId;
    /** 请求视频时带的请求头 */
    private Map<String, String> headers;

    /**
     * The headers are not a constructor argument, so a new instance reports null headers until
     * setHeaders is called.
     */
    public VideoInfoModel(String title, String thumb, String url, boolean isM3u, int screenScale, String index, String vId, String uId) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isM3u = isM3u;
        this.screenScale = screenScale;
        this.index = index;
        this.vId = vId;
        this.uId = uId;
    }

    /**
     * The map is kept as passed in, so later changes the caller makes to it show through
     * getHeaders.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isM3u() {
        return isM3u;
    }

    public int getScreenScale() {
        return screenScale;
    }

    public String getIndex() {
        return index;
    }

    public String getVId() {
        return vId;
    }

    public String getUId() {
        return uId;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
