/*
 * Keeps one shared base path and Context so callers can load images from the app's assets by a
 * relative path. setBaseUrl and setContext must be called on the instance from getInstance before
 * getAssetsUrl or getBitmap, since both prefix the path with the base string. The scale mode is
 * only stored and returned.
 */
package com.gardavex.oxeplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/***
 * 从assets中拿到东西
 */
public class AssetUtil {

    private int scaleMode = 0;

    private static AssetUtil instance;
    private String mBaseUrl;
    private Context mContext;

    public static AssetUtil getInstance() {
        if (null == instance) {
            instance = new AssetUtil();
        }
        return instance;
    }

    public String getAssetsUrl(String url) {
        return mBaseUrl + url;
    }

    public Bitmap getBitmap(String path) {
        // The base and path are joined as they are, so base "img/" with "a.png" opens "img/a.png",
        // while base "img" would give "imga.png".
        String url = mBaseUrl + path;
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(url);
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            return ((BitmapDrawable) drawable).getBitmap();
        } catch (IOException e) {
            // A missing or unreadable asset gives null instead of an exception.
            return null;
        } finally {
            // 读完即关闭资源流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setBaseUrl(String url) {
        mBaseUrl = url;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }
}
