/*
 * Connects Weex page scripts to three native features: a local HTTP server for cached HLS files,
 * DLNA casting, and HLS (M3U8) downloading. Most JS methods hand their work to a shared singleton
 * (M3U8Downloader, OxDlnaManager or DLNADeviceManager), while the server is a field owned by this
 * module instance. Request-style methods answer through the JS callback with a JSON object whose
 * code is 0 on success and -1 on failure, plus a text or cacheUrl. Download progress, completion
 * and errors are sent instead as the global event m3u8Callback, which only fires after initConfig
 * has registered the listener, and destroy removes that listener again.
 */
package com.gardavex.oxeplayer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.hls.M3U8Downloader;
import com.gardavex.oxeplayer.hls.M3U8DownloaderConfig;
import com.gardavex.oxeplayer.hls.OnDeleteTaskListener;
import com.gardavex.oxeplayer.hls.OnM3U8DownloadListener;
import com.gardavex.oxeplayer.hls.StorageUtils;
import com.gardavex.oxeplayer.hls.bean.M3U8Task;
import com.gardavex.oxeplayer.hls.server.EncryptM3U8Server;
import com.gardavex.oxeplayer.upnp.manager.DLNADeviceManager;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.text.DecimalFormat;

public class OxeModule extends WXSDKEngine.DestroyableModule {

    /**
     * One server per module instance; getCacheUrl and the success event both build local play URLs
     * from it, and the start, stop and pause methods below switch it.
     */
    private EncryptM3U8Server m3u8Server = new EncryptM3U8Server();

    /**
     * Starts the same server as startServer, but sends no reply to JS.
     */
    @JSMethod
    public void startCacheServer() {
        m3u8Server.startServer();
    }

    /**
     * Stops the same server as pauseServer, but sends no reply to JS.
     */
    @JSMethod
    public void stopCacheServer() {
        m3u8Server.stopServer();
    }

    /**
     * 基础播放
     */
    //清除缓存，JS 按名字只能调到一个 clearCache，不带回调的调用由 clearCache(cb) 接住
    public void clearCache() {
        ExoMediaSourceHelper.getInstance(mWXSDKInstance.getContext()).clearCache();
        M3U8Downloader.getInstance().deleteAll();
    }

    //添加缓存数据
    @JSMethod
    public void addCacheDatas(JSONArray data) {
        // A null array is ignored; otherwise each element is handled on its own, so a
        // JSONException from one malformed entry is swallowed and the loop goes on with the next.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                try {
                    JSONObject jsonObj = data.getJSONObject(i);
                    String url = jsonObj.getString("url");
                    // Only URLs beginning with http are queued, which also admits https, and any
                    // URL for which checkM3U8IsExist already returns true is skipped.
                    if (url != null && url.startsWith("http")) {
                        boolean isFinish = M3U8Downloader.getInstance().checkM3U8IsExist(url);
                        if (!isFinish) {
                            M3U8Downloader.getInstance().download(url);
                        }
                    }
                } catch (JSONException e) {
                    //do nothing
                }

            }
        }
    }

    /**
     * Dlna 相关
     */
    //初始化dlna
    @JSMethod(uiThread = true)
    public void initDlna() {
        // Passes this page's Weex instance to the shared DLNA manager; the annotation runs this on
        // the UI thread.
        OxDlnaManager.getInstance().setmWXSDKInstance(mWXSDKInstance);
    }

    //开始搜索
    @JSMethod
    public void startSearch(JSCallback callable) {
        // The callback is handed through unchanged, so search results reach JS from the manager,
        // not from this module.
        OxDlnaManager.getInstance().startSearch(callable);
    }

    //结束搜索
    @JSMethod
    public void stopSearch() {
        // Discovery is stopped on DLNADeviceManager directly, not through OxDlnaManager, which
        // started the search.
        DLNADeviceManager.getInstance().stopDiscovery();
    }

    //开始投屏
    @JSMethod
    public void startPush(JSONObject object) {
        // The push starts before the receiver is registered; stopPush undoes both in the same
        // order, and destroy also unregisters through the overload that takes a context.
        OxDlnaManager.getInstance().startPush(object);
        OxDlnaManager.getInstance().registerReceiver();
    }

    //结束投屏
    @JSMethod
    public void stopPush() {
        OxDlnaManager.getInstance().stopPush();
        OxDlnaManager.getInstance().unregisterReceiver();
    }

    //快进
    @JSMethod
    public void seek(JSONObject object) {
        // The JSON argument is passed on unread, as in setVolume; its fields are interpreted by
        // OxDlnaManager.
        OxDlnaManager.getInstance().seek(object);
    }

    //暂停播放
    @JSMethod
    public void pause() {
        OxDlnaManager.getInstance().pause();
    }

    //开始播放
    @JSMethod
    public void resume() {
        OxDlnaManager.getInstance().resume();
    }

    //停止播放
    @JSMethod
    public void stop() {
        OxDlnaManager.getInstance().stop();
    }

    //设置音量
    @JSMethod
    public void setVolume(JSONObject object) {
        OxDlnaManager.getInstance().setVolume(object);
    }

    //查询音量
    @JSMethod
    public void getVolume(JSCallback callable) {
        // The volume is answered through the callback by the manager, not by this module.
        OxDlnaManager.getInstance().getVolume(callable);
    }

    /**
     * 以下为M3U8 下载相关
     */
    //初始化配置参数
    @JSMethod(uiThread = true)
    public void initConfig() {
        // Downloads go to an ox_cache folder under the cache directory from StorageUtils, and
        // debug mode is switched on whatever the build type.
        String saveDir = StorageUtils.getCacheDirectory(mWXSDKInstance.getContext()).getPath() + "/ox_cache";
        M3U8DownloaderConfig
                .build(mWXSDKInstance.getContext())
                .setSaveDir(saveDir)
                .setDebugMode(true);

        // The listener is registered only here, so until initConfig runs, download progress and
        // results produce no m3u8Callback events.
        M3U8Downloader.getInstance()
                .setOnM3U8DownloadListener(onM3U8DownloadListener);
    }

    //开始下载视频存储到缓存
    @JSMethod(uiThread = true)
    public void hlsStart(JSONObject object, JSCallback jsCallback) {
        String url = object.getString("url");
        // Code 0 is sent as soon as download returns, not when the download completes; completion
        // arrives later as an m3u8Callback event with code 1. An empty url yields code -1.
        if (url.length() > 0) {
            M3U8Downloader.getInstance().download(url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("text", "成功");
            jsCallback.invoke(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("text", "失败");
            jsCallback.invoke(jsonObject);
        }
    }

    //暂停下载
    @JSMethod(uiThread = true)
    public void hlsPause(JSONObject object, JSCallback jsCallback) {
        String url = object.getString("url");
        if (url.length() > 0) {
            // Unlike delCacheUrl, this calls cancel rather than cancelAndDelete.
            M3U8Downloader.getInstance().cancel(url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("text", "成功");
            jsCallback.invoke(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("text", "失败");
            jsCallback.invoke(jsonObject);
        }
    }

    //删除缓存
    @JSMethod(uiThread = true)
    public void delCacheUrl(JSONObject object, JSCallback jsCallback) {
        String url = object.getString("url");
        if (url.length() > 0) {
            // The reply waits for the delete listener: onSuccess answers code 0, onFail and
            // onError both answer -1, and onStart sends nothing, so JS hears from whichever
            // outcome callback fires.
            M3U8Downloader.getInstance().cancelAndDelete(url, new OnDeleteTaskListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 0);
                    jsonObject.put("text", "成功");
                    jsCallback.invoke(jsonObject);
                }

                @Override
                public void onFail() {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", -1);
                    jsonObject.put("text", "失败");
                    jsCallback.invoke(jsonObject);
                }

                @Override
                public void onError(Throwable error) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", -1);
                    jsonObject.put("text", "失败");
                    jsCallback.invoke(jsonObject);
                }
            });
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("text", "失败");
            jsCallback.invoke(jsonObject);
        }
    }

    //是否下载完成
    @JSMethod(uiThread = true)
    public void isFinish(JSONObject object, JSCallback jsCallback) {
        String url = object.getString("url");
        if (url.length() > 0) {
            // Both an unfinished download and an empty url return code -1; only the text tells the
            // two apart.
            boolean isFinish = M3U8Downloader.getInstance().checkM3U8IsExist(url);
            if (isFinish) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("text", "下载完成");
                jsCallback.invoke(jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", -1);
                jsonObject.put("text", "下载未完成");
                jsCallback.invoke(jsonObject);
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("text", "失败");
            jsCallback.invoke(jsonObject);
        }
    }

    //获取缓存地址
    @JSMethod(uiThread = true)
    public void getCacheUrl(JSONObject object, JSCallback jsCallback) {
        String url = object.getString("url");
        if (url.length() > 0) {
            // No check is made that the download has finished: any non-empty url gets code 0 and a
            // local URL built from the downloader's path for it.
            String fileName = M3U8Downloader.getInstance().getM3U8Path(url);
            String playUrl = m3u8Server.createLocalHttpUrl(fileName);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("cacheUrl", playUrl);
            jsCallback.invoke(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("text", "失败");
            jsCallback.invoke(jsonObject);
        }
    }

    //下载停止所有任务
    @JSMethod(uiThread = true)
    public void stopAllTasks(JSCallback jsCallback) {
        // Replies code 0 as soon as cancelAll returns.
        M3U8Downloader.getInstance().cancelAll();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("text", "成功");
        jsCallback.invoke(jsonObject);
    }

    //清除全部缓存
    @JSMethod(uiThread = true)
    public void clearCache(JSCallback jsCallback) {
        // Clears both the player cache and all HLS downloads, like the no-argument clearCache
        // above. JS called without a callback gets null here and no reply.
        ExoMediaSourceHelper.getInstance(mWXSDKInstance.getContext()).clearCache();
        M3U8Downloader.getInstance().deleteAll();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("text", "成功");
        if (jsCallback != null) {
            jsCallback.invoke(jsonObject);
        }
    }

    //开启服务
    @JSMethod(uiThread = true)
    public void startServer(JSCallback jsCallback) {
        // Code 0 is sent without checking what startServer did; pauseServer likewise replies 0
        // after stopServer.
        m3u8Server.startServer();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("text", "成功");
        jsCallback.invoke(jsonObject);
    }

    //暂停服务
    @JSMethod(uiThread = true)
    public void pauseServer(JSCallback jsCallback) {
        m3u8Server.stopServer();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("text", "成功");
        jsCallback.invoke(jsonObject);
    }

    /**
     * Turns downloader callbacks into global m3u8Callback events: code 0 carries progress, 1
     * carries the local cacheUrl, and -1 carries the error text. The pending, prepare, pause and
     * per-item callbacks only call super and emit nothing.
     */
    private OnM3U8DownloadListener onM3U8DownloadListener = new OnM3U8DownloadListener() {
        @Override
        public void onDownloadPending(M3U8Task task) {
            super.onDownloadPending(task);
        }

        @Override
        public void onDownloadPrepare(M3U8Task task) {
            super.onDownloadPrepare(task);
        }

        @Override
        public void onDownloadProgress(M3U8Task task) {
            super.onDownloadProgress(task);
            // The progress fraction is scaled to a percentage with two decimals, so 0.25 becomes
            // "25.00", and the ##0 pattern keeps one leading digit, so 0 becomes "0.00".
            DecimalFormat df = new DecimalFormat("##0.00");
            String progress = df.format(task.getProgress() * 100);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("url", task.getUrl());
            jsonObject.put("progress", progress);
            mWXSDKInstance.fireGlobalEventCallback("m3u8Callback", jsonObject);
        }

        @Override
        public void onDownloadPause(M3U8Task task) {
            super.onDownloadPause(task);
        }

        @Override
        public void onDownloadSuccess(M3U8Task task) {
            super.onDownloadSuccess(task);
            // The cacheUrl is built the same way getCacheUrl builds it, with the same server, so
            // both give the same address for one URL.
            String fileName = M3U8Downloader.getInstance().getM3U8Path(task.getUrl());
            String playUrl = m3u8Server.createLocalHttpUrl(fileName);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            jsonObject.put("url", task.getUrl());
            jsonObject.put("text", "下载完成");
            jsonObject.put("cacheUrl", playUrl);
            mWXSDKInstance.fireGlobalEventCallback("m3u8Callback", jsonObject);
        }

        @Override
        public void onDownloadError(M3U8Task task, Throwable error) {
            super.onDownloadError(task, error);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -1);
            jsonObject.put("url", task.getUrl());
            // Only error.toString() is sent, so JS gets the exception class and message but no
            // stack trace.
            jsonObject.put("text", error.toString());
            mWXSDKInstance.fireGlobalEventCallback("m3u8Callback", jsonObject);

        }

        @Override
        public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
            super.onDownloadItem(task, itemFileSize, totalTs, curTs);

        }
    };

    @Override
    public void destroy() {
        // 页面销毁后不再向它发下载事件，并解除它注册的音量广播
        M3U8Downloader.getInstance().removeOnM3U8DownloadListener(onM3U8DownloadListener);
        OxDlnaManager.getInstance().unregisterReceiver(mWXSDKInstance.getContext());
    }
}
