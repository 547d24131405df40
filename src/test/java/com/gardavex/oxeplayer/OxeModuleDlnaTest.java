package com.gardavex.oxeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.upnp.Renderer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OxeModuleDlnaTest {
    /**
     * The query string with '&' checks that the address reaches the renderer byte for byte (see
     * the assertion on getUri).
     */
    private static final String URL = "http://127.0.0.1/movie.mp4?a=1&b=2";
    private static final Intent VOLUME_CHANGED = new Intent("android.media.VOLUME_CHANGED_ACTION");

    private Renderer mRenderer;
    private Activity mActivity;
    private OxeModule mModule;

    // 记下 JS 回调收到的结果
    private static class Reply implements JSCallback {
        volatile JSONObject mData;

        @Override
        public void invoke(Object data) {
            mData = (JSONObject) data;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    @Before
    public void setUp() throws Exception {
        mRenderer = new Renderer(0, "Living Room TV");
        // The module reads this property to decide where to send its search, so it has to be set
        // before initDlna and startSearch.
        System.setProperty("oxeplayer.ssdp", "127.0.0.1:" + mRenderer.getUdpPort());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mModule = new OxeModule();
        // The instance has to be set before initDlna so that the module has an activity context
        // for its dialog and receivers.
        mModule.mWXSDKInstance = new WXSDKInstance(mActivity);
        mModule.initDlna();
    }

    @After
    public void tearDown() {
        // Push and search are stopped before the renderer closes, so no command is left waiting on
        // a socket that has gone.
        mModule.stopPush();
        mModule.stopSearch();
        mRenderer.close();
    }

    @Test
    public void searchListsTheRendererOnceAndATapRepliesItsName() {
        Reply reply = new Reply();
        mModule.startSearch(reply);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getAdapter().getCount() > 0);
        // 第二轮 M-SEARCH 发出时，第一轮的两次应答都已处理
        await(() -> mRenderer.getSearches() >= 2);
        // A final pass drains any list update still queued, so the count below sees every reply
        // that was handled.
        ShadowLooper.idleMainLooper();
        // Both the repeated search replies and the second search round must leave a single row and
        // a single description request, so rows are deduplicated by device.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, mRenderer.getDescriptions());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Living Room TV", ((TextView) row.findViewById(R.id.dlna_textView)).getText().toString());
        // A tap closes the picker and replies with code 0 and the device's name.
        row.performClick();
        assertFalse(picker.isShowing());
        assertEquals(JSONObject.parseObject("{\"code\":0,\"name\":\"Living Room TV\"}"), reply.mData);
    }

    @Test
    public void pushAndControlsChangeTheRendererState() {
        pick();
        mModule.startPush(JSONObject.parseObject("{\"url\":\"" + URL + "\"}"));
        await(() -> "PLAYING".equals(mRenderer.getState()));
        assertEquals(URL, mRenderer.getUri());
        // The position is in seconds: 3725 = 1×3600 + 2×60 + 5, which the renderer records as
        // "1:02:05".
        mModule.seek(JSONObject.parseObject("{\"position\":3725}"));
        await(() -> "1:02:05".equals(mRenderer.getPosition()));
        mModule.pause();
        await(() -> "PAUSED_PLAYBACK".equals(mRenderer.getState()));
        mModule.resume();
        await(() -> "PLAYING".equals(mRenderer.getState()));
        mModule.stop();
        await(() -> "STOPPED".equals(mRenderer.getState()));
        mModule.setVolume(JSONObject.parseObject("{\"volume\":30}"));
        // getVolume reads back the value set just before, even while the renderer is stopped.
        assertEquals(JSONObject.parseObject("{\"code\":0,\"volume\":30}"), volume());
    }

    @Test
    public void getVolumeFromAStoppedRendererRepliesMinusOne() {
        pick();
        // Once the renderer is gone, the volume query fails and replies with code -1 only.
        mRenderer.close();
        assertEquals(JSONObject.parseObject("{\"code\":-1}"), volume());
    }

    @Test
    public void phoneVolumeReachesTheRendererOnlyDuringAPush() {
        pick();
        mModule.startPush(JSONObject.parseObject("{\"url\":\"" + URL + "\"}"));
        AudioManager audio = mActivity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        mActivity.sendBroadcast(VOLUME_CHANGED);
        // Phone volume is scaled to 0..100 with integer division. With a maximum of 15, for
        // example, 6×100/15 = 40.
        await(() -> mRenderer.getVolume() == 6 * 100 / max);

        mModule.stopPush();
        await(() -> "STOPPED".equals(mRenderer.getState()));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        mActivity.sendBroadcast(VOLUME_CHANGED);
        ShadowLooper.idleMainLooper();
        // After stopPush the volume receiver is unregistered, so raising the phone volume to its
        // maximum leaves the renderer at the earlier value.
        assertFalse(shadowOf(mActivity.getApplication()).hasReceiverForIntent(VOLUME_CHANGED));
        assertEquals(6 * 100 / max, mRenderer.getVolume());

        // 页面销毁时解除音量广播
        mModule.startPush(JSONObject.parseObject("{\"url\":\"" + URL + "\"}"));
        // destroy also unregisters the receiver that a new push had registered.
        mModule.destroy();
        assertFalse(shadowOf(mActivity.getApplication()).hasReceiverForIntent(VOLUME_CHANGED));
    }

    // 搜索并点选替身电视
    private void pick() {
        mModule.startSearch(new Reply());
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the renderer's reply has added a row before clicking it.
        await(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick();
    }

    private JSONObject volume() {
        Reply reply = new Reply();
        mModule.getVolume(reply);
        // The volume reply comes back through the main looper, so this waits instead of reading
        // right away.
        await(() -> reply.mData != null);
        return reply.mData;
    }

    // 有限时长内等待条件成立，期间处理主线程消息
    private static void await(BooleanSupplier done) {
        // The test fails with "timed out" if the condition is still false after 8 seconds.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
