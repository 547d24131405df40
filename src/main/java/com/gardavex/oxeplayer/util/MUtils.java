package com.gardavex.oxeplayer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 我的工具类
 */
public class MUtils {

    public static M3U8 parseIndex(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            //得到重定向后的url m3u8
            url = conn.getURL().toString();
            BufferedReader bur = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Keeps everything up to and including the last slash so relative segment names can be
            // appended.
            String basePath = url.substring(0, url.lastIndexOf("/") + 1);
            M3U8 m3U8 = new M3U8();
            m3U8.setBasepath(basePath);
            String line = null;
            //标记下一行的ts文件时长
            float seconds = 0;
            while ((line = bur.readLine()) != null) {
                if (line.startsWith("#")) {
                    //如果有ts文件的文件时长
                    if (line.startsWith("#EXTINF:")) {
                        // Drops the 8-character "#EXTINF:" prefix; the duration must be the only
                        // remaining text besides a trailing comma, or parseFloat throws.
                        line = line.substring(8);
                        if (line.endsWith(",")) {
                            line = line.substring(0, line.length() - 1);
                        }
                        seconds = Float.parseFloat(line);
                    }
                } else {
                    //嵌套的m3u8则递归解析
                    if (line.endsWith("m3u8")) {
                        // A nested playlist replaces this one entirely; segments already collected
                        // here are discarded.
                        return parseIndex(basePath + line);
                    }
                    m3U8.addTs(new M3U8Ts(line, seconds));
                    // Resets so a segment without its own EXTINF line gets duration 0 instead of
                    // the previous one.
                    seconds = 0;
                }
            }
            bur.close();
            return m3U8;
        }
        // Any non-200 response yields null rather than an exception.
        return null;
    }

}
