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
                        // Drops the 8-character "#EXTINF:" prefix and the comma with any title
                        // after it, leaving the duration.
                        line = line.substring(8);
                        if (line.contains(",")) {
                            line = line.substring(0, line.indexOf(","));
                        }
                        seconds = Float.parseFloat(line);
                    }
                } else if (line.trim().length() > 0) {
                    //嵌套的m3u8则递归解析
                    if (line.endsWith("m3u8")) {
                        // A nested playlist replaces this one entirely; segments already collected
                        // here are discarded. An absolute address is taken as it is.
                        bur.close();
                        return parseIndex(resolve(basePath, line));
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

    // 绝对地址原样使用，相对地址接在基础路径后
    public static String resolve(String basePath, String name) {
        return name.startsWith("http://") || name.startsWith("https://") ? name : basePath + name;
    }

}
