/*
 * Tests HLS caching end to end against a local origin that serves a three-segment playlist and
 * counts the requests for each path. Global events are collected in mEvents; progress events carry
 * code 0, completion carries 1 and failure -1. Tests call module methods through call(), which
 * returns a reply given before the method returns, and they use waitFor for anything delivered
 * later through the main looper. mBlockSecond and mRelease let a test hold the second segment's
 * download open so that it can pause partway through.
 */
package com.gardavex.oxeplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.hls.M3U8Downloader;
import com.gardavex.oxeplayer.hls.StorageUtils;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OxeModuleHlsTest {
    /**
     * Three segments lasting 4.0, 4.0 and 2.5 seconds, ending with an end-list tag.
     */
    private static final byte[] PLAYLIST = "#EXTM3U\n#EXTINF:4.0,\ns1.ts\n#EXTINF:4.0,\ns2.ts\n#EXTINF:2.5,\ns3.ts\n#EXT-X-ENDLIST\n".getBytes();
    private static final byte[][] SEGMENTS = {"one".getBytes(), "segment two".getBytes(), "three!".getBytes()};

    private final List<Map<String, Object>> mEvents = new ArrayList<>();
    /**
     * Concurrent because the origin answers on a cached thread pool.
     */
    private final Map<String, Integer> mHits = new ConcurrentHashMap<>();
    /**
     * Released in tearDown as well, so a handler still blocked on the second segment does not hang
     * the server stop.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    /**
     * When set, the origin holds /v/s2.ts until mRelease is counted down.
     */
    private volatile boolean mBlockSecond;
    private HttpServer mOrigin;
    private String mBase;
    private OxeModule mModule;

    @Before
    public void setUp() throws IOException {
        mOrigin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mOrigin.setExecutor(Executors.newCachedThreadPool());
        mOrigin.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            mHits.merge(path, 1, Integer::sum);
            // Any path other than the playlist and the three segments keeps a null body and gets a
            // 404.
            byte[] body = path.equals("/v/index.m3u8") ? PLAYLIST : null;
            for (int i = 0; i < 3; i++) {
                if (path.equals("/v/s" + (i + 1) + ".ts")) body = SEGMENTS[i];
            }
            if (path.equals("/v/s2.ts") && mBlockSecond) {
                try {
                    mRelease.await();
                } catch (InterruptedException ignored) {
                }
            }
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        mOrigin.start();
        mBase = "http://127.0.0.1:" + mOrigin.getAddress().getPort() + "/v/";
        mModule = new OxeModule();
        // Events are only recorded, not passed to the normal dispatch.
        mModule.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication()) {
            @Override
            public void fireGlobalEventCallback(String name, Map<String, Object> params) {
                mEvents.add(params);
            }
        };
        mModule.initConfig();
    }

    @After
    public void tearDown() {
        mRelease.countDown();
        // Removes every download so that cached files do not carry over between tests.
        M3U8Downloader.getInstance().deleteAll();
        mModule.pauseServer(new Reply());
        mOrigin.stop(0);
    }

    @Test
    public void downloadsServesFromCacheAndDeletes() throws Exception {
        String url = mBase + "index.m3u8";
        // Before any download, isFinish replies -1.
        assertEquals(-1, call(mModule::isFinish, url).getIntValue("code"));
        assertEquals(0, call(mModule::hlsStart, url).getIntValue("code"));
        // The completion event (code 1) carries the address of the locally served playlist.
        String cacheUrl = awaitEvent(1).getString("cacheUrl");
        // Progress is the percentage of segments done, with two decimals: 1/3 gives 33.33, 2/3
        // gives 66.67, and 3/3 gives 100.00.
        assertEquals(List.of("33.33", "66.67", "100.00"), progress());
        assertEquals(0, call(mModule::isFinish, url).getIntValue("code"));
        assertEquals(cacheUrl, call(mModule::getCacheUrl, url).getString("cacheUrl"));

        mModule.startCacheServer();
        File local = new File(M3U8Downloader.getInstance().getM3U8Path(url));
        byte[] playlist = get(cacheUrl);
        // The served playlist is byte for byte the file stored on disk.
        assertArrayEquals(Files.readAllBytes(local.toPath()), playlist);
        String text = new String(playlist);
        assertTrue(text.contains("#EXTINF:2.5,\n") && text.endsWith("#EXT-X-ENDLIST\n"));
        List<String> paths = text.lines().filter(l -> !l.startsWith("#")).collect(Collectors.toList());
        assertEquals(3, paths.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(SEGMENTS[i], get("http://127.0.0.1:8686" + paths.get(i)));
        }

        mModule.pauseServer(new Reply());
        try {
            get(cacheUrl);
            fail("server still answers");
        } catch (IOException expected) {
        }

        Reply deleted = new Reply();
        mModule.delCacheUrl(json(url), deleted);
        waitFor(() -> deleted.mValue != null);
        assertEquals(0, ((JSONObject) deleted.mValue).getIntValue("code"));
        // Deleting the cache entry removes the download's whole directory.
        assertFalse(local.getParentFile().exists());
    }

    @Test
    public void resumeFetchesOnlyMissingSegmentsAndClearCacheEmptiesBoth() throws Exception {
        String url = mBase + "index.m3u8";
        mBlockSecond = true;
        call(mModule::hlsStart, url);
        // The second segment has been requested and is now held by the origin.
        waitFor(() -> mHits.containsKey("/v/s2.ts"));
        assertEquals(0, call(mModule::hlsPause, url).getIntValue("code"));
        mRelease.countDown();
        // 暂停的任务下完当前片段后停止
        waitFor(() -> progress().contains("66.67"));
        call(mModule::hlsStart, url);
        awaitEvent(1);
        // The first run reports 33.33 and 66.67, because the held segment still completes after
        // the pause. The resumed run counts from the start again: 33.33 (s1 already on disk), then
        // 66.67 and 100.00.
        assertEquals(List.of("33.33", "66.67", "33.33", "66.67", "100.00"), progress());
        // The playlist is fetched once per run, but each segment only once, so resuming skips
        // segments already saved.
        assertEquals(Map.of("/v/index.m3u8", 2, "/v/s1.ts", 1, "/v/s2.ts", 1, "/v/s3.ts", 1), mHits);

        File cacheDir = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
        File exo = new File(cacheDir, "exo-video-cache");
        // A nested directory checks that clearCache empties exo-video-cache including its
        // subdirectories.
        assertTrue(new File(exo, "chunk").mkdirs());
        Reply cleared = new Reply();
        mModule.clearCache(cleared);
        assertEquals(0, ((JSONObject) cleared.mValue).getIntValue("code"));
        assertEquals(0, exo.list().length);
        // clearCache also empties ox_cache, where the HLS downloads are stored.
        assertEquals(0, new File(cacheDir, "ox_cache").list().length);
        // 宿主按名字登记 JSMethod，只留一个 clearCache，不带回调也能调
        assertEquals(1, Arrays.stream(OxeModule.class.getMethods())
                .filter(m -> m.getName().equals("clearCache") && m.isAnnotationPresent(JSMethod.class)).count());
        // Called with a null callback, clearCache must not throw.
        mModule.clearCache(null);
    }

    @Test
    public void skipsBadEntriesAndReportsFailures() throws Exception {
        // An empty address is rejected at once with code -1.
        assertEquals(-1, call(mModule::hlsStart, "").getIntValue("code"));
        String finished = mBase + "index.m3u8";
        File local = new File(M3U8Downloader.getInstance().getM3U8Path(finished));
        // An empty local playlist is enough for this address to count as already cached.
        assertTrue(local.getParentFile().mkdirs() && local.createNewFile());
        JSONArray data = new JSONArray();
        data.add(json("ftp://127.0.0.1/a.m3u8"));
        data.add(json(finished));
        // The ftp entry and the already-cached entry must neither reach the origin nor raise
        // events (see the checks on mEvents and mHits below).
        mModule.addCacheDatas(data);

        String missing = mBase + "missing.m3u8";
        call(mModule::hlsStart, missing);
        // A 404 playlist produces a -1 event naming the failed address.
        assertEquals(missing, awaitEvent(-1).getString("url"));
        assertEquals(1, mEvents.size());
        assertNull(mHits.get("/v/index.m3u8"));

        // 页面销毁后不再收到事件
        mModule.destroy();
        call(mModule::hlsStart, mBase + "gone.m3u8");
        // After destroy, the download still reaches the origin, but no event may be delivered.
        waitFor(() -> mHits.containsKey("/v/gone.m3u8"));
        // Gives any late event about 300 ms to arrive before the count is checked.
        for (int i = 0; i < 30 && mEvents.size() == 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, mEvents.size());
    }

    private JSONObject awaitEvent(int code) throws InterruptedException {
        // equals is called on the event's own code, so the event must carry a boxed Integer for it
        // to match.
        waitFor(() -> mEvents.stream().anyMatch(e -> e.get("code").equals(code)));
        return (JSONObject) mEvents.stream().filter(e -> e.get("code").equals(code)).findFirst().get();
    }

    private List<Object> progress() {
        return mEvents.stream().filter(e -> e.get("code").equals(0)).map(e -> e.get("progress")).collect(Collectors.toList());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for about 5 seconds, then fails through the assertion if the condition still does
        // not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JSONObject call(BiConsumer<JSONObject, JSCallback> method, String url) {
        Reply reply = new Reply();
        method.accept(json(url), reply);
        // Only meaningful for methods that reply before returning; otherwise this is null.
        return (JSONObject) reply.mValue;
    }

    private static JSONObject json(String url) {
        JSONObject object = new JSONObject();
        object.put("url", url);
        return object;
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Asks for a fresh connection on every request, so that no kept-alive socket hides whether
        // the cache server has stopped.
        conn.setRequestProperty("Connection", "close");
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static class Reply implements JSCallback {
        Object mValue;

        @Override
        public void invoke(Object data) {
            mValue = data;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            mValue = data;
        }
    }
}
