/*
 * Tests the util classes against a local origin serving the fixed files in FILES. It covers
 * playlist parsing, segment thumbnails, HTTP stream tasks, saving an image to storage, asset
 * loading, permission requests, and mapping JSON to video models. Background tasks are awaited by
 * running the main looper until a condition holds or 5 seconds pass. A custom ImageDecoder shadow
 * lets MediaStore image inserts decode under Robolectric.
 */
package com.gardavex.oxeplayer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.ox.player.exo.player.VideoInfoModel;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * "BASE" is replaced with the origin's address when each response is served, because the port
     * is only known after the server starts.
     */
    private static final Map<String, String> FILES = Map.of(
            "/v/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nsub/media.m3u8\n",
            "/v/sub/media.m3u8", "#EXTM3U\n#EXTINF:2.5,\na.ts\n#EXTINF:3,Part two\nb.ts\nBASE/v/sub/c.ts\n#EXT-X-ENDLIST\n",
            "/abs.m3u8", "#EXTM3U\nBASE/v/sub/media.m3u8\n",
            "/one", "first", "/two", "second");
    private HttpServer mOrigin;
    private String mBase;

    @Before
    public void startOrigin() throws Exception {
        mOrigin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mOrigin.createContext("/", exchange -> {
            String body = FILES.get(exchange.getRequestURI().getPath());
            body = body == null ? null : body.replace("BASE", mBase);
            // A missing path gets a 404 with an empty body.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mOrigin.start();
        mBase = "http://127.0.0.1:" + mOrigin.getAddress().getPort();
    }

    @After
    public void stopOrigin() {
        mOrigin.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void parseIndexFollowsNestedPlaylistAndReadsDurations() throws Exception {
        M3U8 m3u8 = MUtils.parseIndex(mBase + "/v/index.m3u8");
        // The master playlist's only line points to sub/media.m3u8, so the base path is that
        // nested playlist's directory.
        assertEquals(mBase + "/v/sub/", m3u8.getBasepath());
        List<M3U8Ts> ts = m3u8.getTsList();
        assertEquals(3, ts.size());
        assertEquals("b.ts", ts.get(1).getFileName());
        assertEquals(2.5f, ts.get(0).getSeconds(), 0f);
        assertEquals(3f, ts.get(1).getSeconds(), 0f);
        // c.ts has no #EXTINF line before it, so its duration is 0.
        assertEquals(0f, ts.get(2).getSeconds(), 0f);
        // An absolute address to the nested playlist gives the same base path.
        assertEquals(mBase + "/v/sub/", MUtils.parseIndex(mBase + "/abs.m3u8").getBasepath());
        // A playlist that returns 404 parses to null.
        assertNull(MUtils.parseIndex(mBase + "/v/missing.m3u8"));
    }

    @Test
    public void m3u8TaskShowsFrameOfSlotForPosition() throws Exception {
        String[] names = {"a.ts", "b.ts", "c.ts"};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // One solid-colour frame is registered for each segment address, so the colour shown
            // identifies the segment.
            ShadowMediaMetadataRetriever.addFrame(mBase + "/v/sub/" + names[i], 0, frame);
        }
        // 打不开的片段只空出它的位置
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(mBase + "/v/sub/a.ts"), new IllegalArgumentException());
        ImageView snapshot = new ImageView(RuntimeEnvironment.getApplication());
        M3u8Task task = new M3u8Task(RuntimeEnvironment.getApplication(), snapshot, mBase + "/v/index.m3u8");
        task.execute();
        // Thumbnails are only set up once the task has finished in the background.
        await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // 3个片段分到10个位置: 0,0,0,0,1,1,1,2,2,2
        task.setCurrentBitmap(0, 100);
        assertNull(((BitmapDrawable) snapshot.getDrawable()).getBitmap());
        // 45 of 100 maps to slot 4, the first slot of b.ts, which is green.
        task.setCurrentBitmap(45, 100);
        assertEquals(Color.GREEN, ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getPixel(0, 0));
        // 99 of 100 maps to slot 9, which belongs to c.ts, which is blue.
        task.setCurrentBitmap(99, 100);
        assertEquals(Color.BLUE, ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void httpTasksHandStreamsAndHttpsTaskGivesTwoNullsOnFailure() throws Exception {
        String[] got = new String[3];
        new HttpTask(mBase + "/one", in -> {
            try {
                got[0] = read(in);
            } catch (Exception e) {
                got[0] = e.toString();
            }
        }).execute();
        new HttpsTask(mBase + "/one", mBase + "/two", (in, in1) -> {
            try {
                got[1] = read(in) + "+" + read(in1);
            } catch (Exception e) {
                got[1] = e.toString();
            }
        }).execute();
        // If the second address returns 404, the callback gets null for both streams, not just for
        // the one that failed.
        new HttpsTask(mBase + "/one", mBase + "/none", (in, in1) -> got[2] = in + "," + in1).execute();
        await(() -> got[0] != null && got[1] != null && got[2] != null);
        assertEquals("first", got[0]);
        assertEquals("first+second", got[1]);
        assertEquals("null,null", got[2]);
    }

    /** Robolectric 在 SDK 35 上不能按文件描述符解码图片(MediaStore.insertImage 要用), 改为按流解码 */
    @Implements(value = ImageDecoder.class, minSdk = 28)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            // Reads the file descriptor as a stream through a 16 KB buffer.
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void imageSaveTaskWritesJpegUnderOxplayerAndHidesSnapshot() throws Exception {
        ImageView snapshot = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        new ImageSaveTask(RuntimeEnvironment.getApplication(), snapshot, bitmap).execute();
        // The snapshot view is hidden once saving is done, which marks the end of the task.
        await(() -> snapshot.getVisibility() == View.INVISIBLE);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "oxplayer").listFiles();
        // Exactly one file is written into the oxplayer folder under external storage.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(saved[0])) {
            assertEquals(2, in.read(head));
        }
        // FF D8 is the JPEG start-of-image marker, so the file is JPEG data.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void assetUtilDecodesAssetUnderBaseUrlAndGivesNullForMissing() {
        AssetUtil util = AssetUtil.getInstance();
        util.setContext(RuntimeEnvironment.getApplication());
        // The base path is put in front of the asset name, so "dot.png" is read from img/dot.png.
        util.setBaseUrl("img/");
        // The 2-pixel width shows that the asset was actually decoded.
        assertEquals(2, util.getBitmap("dot.png").getWidth());
        // A missing asset gives null instead of an exception.
        assertNull(util.getBitmap("none.png"));
    }

    @Test
    public void permissionUtilsRequestsOnlyDeniedPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // When every permission is already granted, the method returns true.
        assertTrue(PermissionUtils.checkPermissionFirst(activity, 7, new String[]{Manifest.permission.CAMERA}));
        // If any permission is denied, it returns false and requests only the denied ones.
        assertFalse(PermissionUtils.checkPermissionFirst(activity, 9,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void moduleUtilMapsFieldsHeadersAndDefaults() throws Exception {
        JSONArray array = new JSONArray("[{\"vid\":\"v1\",\"uid\":\"u1\",\"title\":\"T\",\"thumb\":\"th\",\"url\":\"http://x\","
                + "\"screenScale\":2,\"index\":\"01\",\"headers\":{\"Referer\":\"r\",\"n\":5}},{}]");
        // The boolean argument becomes isM3u on every model.
        List<VideoInfoModel> models = ModuleUtil.getfixdList(array, true);
        VideoInfoModel full = models.get(0);
        assertEquals("T|th|http://x|true|2|01|v1|u1", full.getTitle() + "|" + full.getThumb() + "|" + full.getUrl() + "|"
                + full.isM3u() + "|" + full.getScreenScale() + "|" + full.getIndex() + "|" + full.getVId() + "|" + full.getUId());
        // Header values are turned into strings, so the number 5 becomes "5".
        assertEquals(Map.of("Referer", "r", "n", "5"), full.getHeaders());
        VideoInfoModel empty = models.get(1);
        // Missing fields become empty strings and a screen scale of 0.
        assertEquals("||||0", empty.getTitle() + "|" + empty.getUrl() + "|" + empty.getIndex() + "|" + empty.getVId() + "|" + empty.getScreenScale());
        // Without a headers object, the headers stay null.
        assertNull(empty.getHeaders());
    }

    @Test
    public void base64StringEncodesJpegBytes() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The result must decode to the same bytes as JPEG compression at quality 90 with
        // Base64.DEFAULT.
        assertArrayEquals(jpeg.toByteArray(), Base64.decode(ModuleUtil.base64String(bitmap), Base64.DEFAULT));
    }
}
