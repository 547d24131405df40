/*
 * Helpers for the player. They build video models from a JSON array, supply the fixed list of
 * playback-speed choices, and turn a bitmap into Base64-encoded JPEG text.
 */
package com.gardavex.oxeplayer.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.gardavex.oxeplayer.bean.SpeedBean;
import com.ox.player.exo.player.VideoInfoModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleUtil {
    /**
     * Each array element becomes one model, in the same order. Missing keys fall back to empty
     * strings or 0, and the same isM3u flag applies to every entry.
     */
    public static List<VideoInfoModel> getfixdList(JSONArray array, boolean isM3u) {
        List<VideoInfoModel> videoInfoModels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo1 = array.optJSONObject(i);
            String vId = jo1.optString("vid", "");
            String uId = jo1.optString("uid", "");
            String title = jo1.optString("title", "");
            String thumb = jo1.optString("thumb", "");
            String url = jo1.optString("url", "");
            int screenScale = jo1.optInt("screenScale", 0);
            String index = jo1.optString("index", "");
            VideoInfoModel model = new VideoInfoModel(title,thumb,url,isM3u,screenScale,index,vId,uId);
            JSONObject headers = jo1.optJSONObject("headers");
            if (headers != null && headers.length() > 0){
                Map<String,String> map = new HashMap<>();
                Iterator<String> iterator = headers.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // Each header value is read as a string, so a numeric value 5 becomes "5".
                    map.put(key,headers.optString(key));
                }
                model.setHeaders(map);
            }
            videoInfoModels.add(model);
        }
        return videoInfoModels;
    }

    /**
     * Builds a new list on each call, ordered from slowest to fastest, with 1X at index 2.
     */
    public static List<SpeedBean> getSpeeds(){
        List<SpeedBean> speeds = new ArrayList<>();
        speeds.add(new SpeedBean("0.5X",0.5f));
        speeds.add(new SpeedBean("0.75X",0.75f));
        speeds.add(new SpeedBean("1X",1f));
        speeds.add(new SpeedBean("1.25X",1.25f));
        speeds.add(new SpeedBean("1.5X",1.5f));
        speeds.add(new SpeedBean("2.0X",2.0f));
        speeds.add(new SpeedBean("3.0X",3.0f));
        return speeds;
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then encodes those bytes.
     */
    public static String base64String(Bitmap bitmap) throws IOException {
        //创建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //设置位图的压缩格式，质量为90%，并放入字节数组输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        //将字节数组输出流转化为字节数组byte[]
        InputStream ins = null;
        try {
            ins = byte2Input(baos.toByteArray());
            byte[] buffer = baos.toByteArray();
            // The bytes are read back into the buffer from a stream over the same data. A short
            // read returns null instead of encoding partial data.
            if (buffer.length != ins.read(buffer, 0, buffer.length)) return null;
            // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a
            // newline.
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } finally {
            ins.close();
        }
    }

    /**
     * ByteArrayInputStream reads straight from the given array without copying it.
     */
    public static InputStream byte2Input(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }
}
