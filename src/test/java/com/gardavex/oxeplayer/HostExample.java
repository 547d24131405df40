/*
 * Drives the module by hand through a whole session, the way a host page would. It downloads an
 * HLS stream and reads back the local playlist served from the cache. It then casts to the first
 * renderer found, sends the transport and volume controls, and finally pauses and deletes the
 * download. Each reply is printed, and the last global event is kept so the run can wait for the
 * download to end. Nothing is asserted; the run only shows what comes back.
 */
package com.gardavex.oxeplayer;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 示例: 代替宿主页面调用模块, 打印每个回复和全局事件. 默认的测试不运行它:
 * mvn -q test -Dtest=HostExample -Dhls.url=<m3u8地址> -Doxeplayer.ssdp=127.0.0.1:<渲染器端口>
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Written from the module's event callback and read by the waiting loop on the test thread, so
     * it is volatile.
     */
    private volatile Map<String, Object> mLastEvent;

    // 打印并记下JS收到的回复
    private static class Reply implements JSCallback {
        private final String mName;
        volatile JSONObject mData;

        Reply(String name) {
            mName = name;
        }

        @Override
        public void invoke(Object data) {
            System.out.println(mName + " -> " + data);
            // Replies are expected to be JSON objects; any other reply type would fail this cast.
            mData = (JSONObject) data;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    @Test
    public void run() throws Exception {
        OxeModule module = new OxeModule();
        // The subclass keeps the normal event dispatch and also records the parameters, so waitFor
        // can watch the download state.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication()) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                super.fireGlobalEventCallback(eventName, params);
                mLastEvent = params;
            }
        };
        JSONObject hls = new JSONObject();
        hls.put("url", System.getProperty("hls.url"));

        // 下载并从本地服务播放
        module.initConfig();
        module.hlsStart(hls, new Reply("hlsStart"));
        // Events with code 0 report progress, so the first event with any other code marks the end
        // of the download, whether it finished or failed.
        waitFor(() -> mLastEvent != null && !Integer.valueOf(0).equals(mLastEvent.get("code")));
        module.isFinish(hls, new Reply("isFinish"));
        Reply cache = new Reply("getCacheUrl");
        module.getCacheUrl(hls, cache);
        // getCacheUrl is read right after the call, so this relies on the reply arriving before
        // the call returns.
        String cacheUrl = cache.mData.getString("cacheUrl");
        // The local server has to be running before the cache address is opened, or the connection
        // is refused.
        module.startCacheServer();
        try (InputStream in = new URL(cacheUrl).openStream()) {
            System.out.println("local playlist:\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // 投屏到搜到的第一台设备
        module.initDlna();
        module.startSearch(new Reply("startSearch"));
        // The device picker is the latest dialog shown, and its list is the first child of the
        // content view.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicking the first row selects that renderer as the target for every control call that
        // follows.
        list.getAdapter().getView(0, null, list).performClick();
        JSONObject push = new JSONObject();
        push.put("url", cacheUrl);
        module.startPush(push);
        module.setVolume(JSONObject.parseObject("{\"volume\":30}"));
        Reply volume = new Reply("getVolume");
        module.getVolume(volume);
        // The volume reply arrives later, so the loop keeps the main looper turning until it is
        // set.
        waitFor(() -> volume.mData != null);
        module.seek(JSONObject.parseObject("{\"position\":10}"));
        module.pause();
        module.resume();
        module.stopPush();

        module.hlsPause(hls, new Reply("hlsPause"));
        Reply del = new Reply("delCacheUrl");
        module.delCacheUrl(hls, del);
        // The delete reply is also awaited before the server stops.
        waitFor(() -> del.mData != null);
        module.stopCacheServer();
    }

    // 等待时处理主线程消息
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The wait gives up silently after 60 seconds; the run then carries on without its
        // condition being met.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the messages queued on the main thread, so callbacks posted there are delivered
            // while the test thread waits.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
