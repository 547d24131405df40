package com.gardavex.oxeplayer.hls.server;

import android.util.Log;

import com.gardavex.oxeplayer.hls.M3U8DownloaderConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class EncryptM3U8Server extends NanoHTTPD {
    private static final String TAG = "EncryptM3U8Server";
    private static final String HOST = "http://127.0.0.1:8686";

    public EncryptM3U8Server() {
        super("127.0.0.1", 8686);
    }

    /**
     * The path must be absolute, such as one from getM3U8Path, because it is appended to the host
     * unchanged.
     */
    public String createLocalHttpUrl(String path) {
        return HOST + path;
    }

    // 按绝对路径提供保存目录下的文件
    @Override
    public Response serve(IHTTPSession session) {
        String saveDir = M3U8DownloaderConfig.getSaveDir();
        if (saveDir != null) {
            try {
                File file = new File(session.getUri()).getCanonicalFile();
                // Canonical paths resolve '..' parts before the check, and the trailing separator
                // keeps a sibling folder whose name starts with the save folder's name from
                // passing the prefix test.
                String root = new File(saveDir).getCanonicalPath() + File.separator;
                if (file.getPath().startsWith(root) && file.isFile()) {
                    // The type is chosen by extension alone: .m3u8 is sent as a playlist and any
                    // other file as an MPEG transport stream.
                    String mime = file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t";
                    return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
                }
            } catch (IOException e) {
                Log.e(TAG, "serve failed", e);
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    // 开启服务
    public void startServer() {
        // A second start is skipped while the server is running, and a start failure, such as the
        // port being in use, is only logged.
        if (isAlive()) {
            return;
        }
        try {
            start();
        } catch (IOException e) {
            Log.e(TAG, "start failed", e);
        }
    }

    // 暂停服务
    public void stopServer() {
        stop();
    }
}
