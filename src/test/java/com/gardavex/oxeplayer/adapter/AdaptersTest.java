/*
 * Tests the three list adapters in Robolectric by building rows with getView and clicking them.
 * The selection and speed lists must highlight the current row in orange and report taps only on
 * other rows. The user list must show the name, replace its placeholder avatar with the image
 * loaded from a local HTTP server, and report taps.
 */
package com.gardavex.oxeplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoInfoModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Highlight colour for the current row; rows that are not current use white text.
     */
    private static final int ORANGE = Color.parseColor("#FF9F0A");
    private final FrameLayout mParent = new FrameLayout(RuntimeEnvironment.getApplication());
    private final List<String> mTaps = new ArrayList<>();

    private TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void selectAdapterHighlightsCurrentRowAndReportsOtherTaps() {
        SelectAdapter adapter = new SelectAdapter(RuntimeEnvironment.getApplication());
        List<VideoInfoModel> models = new ArrayList<>();
        for (String index : new String[]{"01", "02", "03"}) {
            // Each model's index label becomes the row text, and its url is "u" plus that label,
            // so taps can be identified.
            models.add(new VideoInfoModel("t", "", "u" + index, false, 0, index, "", ""));
        }
        adapter.setSourceDatas(models);
        adapter.setCurIndex(1);
        adapter.setOnSelectListener((bean, index) -> mTaps.add(bean.getUrl() + "@" + index));
        for (int i = 0; i < 3; i++) {
            TextView row = text(adapter.getView(i, null, mParent), R.id.textView);
            assertEquals(models.get(i).getIndex(), row.getText().toString());
            assertEquals(i == 1 ? ORANGE : Color.WHITE, row.getCurrentTextColor());
        }
        // Tapping the row that is already current reports nothing.
        adapter.getView(1, null, mParent).performClick();
        View third = adapter.getView(2, null, mParent);
        third.performClick();
        // Only the tap on the third row is reported, with its url and position.
        assertEquals(List.of("u03@2"), mTaps);
        // The tapped view itself turns orange, without a new call to getView.
        assertEquals(ORANGE, text(third, R.id.textView).getCurrentTextColor());
    }

    @Test
    public void speedAdapterListsSevenSpeedsWithOneXHighlighted() {
        SpeedAdapter adapter = new SpeedAdapter(RuntimeEnvironment.getApplication());
        adapter.setOnSelectListener((bean, index) -> mTaps.add(bean.getName() + "@" + index));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = text(adapter.getView(i, null, mParent), R.id.textView);
            names.append(row.getText()).append(' ');
            // Position 2 is "1X", which is highlighted by default.
            assertEquals(i == 2 ? ORANGE : Color.WHITE, row.getCurrentTextColor());
        }
        assertEquals("0.5X 0.75X 1X 1.25X 1.5X 2.0X 3.0X ", names.toString());
        // Tapping the highlighted 1X row reports nothing; tapping position 4 reports "1.5X".
        adapter.getView(2, null, mParent).performClick();
        adapter.getView(4, null, mParent).performClick();
        assertEquals(List.of("1.5X@4"), mTaps);
    }

    @Test
    public void userAdapterShowsNameLoadsAvatarAndReportsTap() throws Exception {
        // A red 4×4 PNG is served so the loaded avatar can be checked pixel by pixel.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        origin.start();
        try {
            UserAdapter adapter = new UserAdapter(RuntimeEnvironment.getApplication());
            adapter.updataUsers(new ArrayList<>());
            adapter.addUser(new User("Ann", "http://127.0.0.1:" + origin.getAddress().getPort() + "/a.png"));
            adapter.setOnUserListener(user -> mTaps.add(user.getName()));
            View row = adapter.getView(0, null, mParent);
            assertEquals("Ann", text(row, R.id.iv_name).getText().toString());
            ImageView avatar = row.findViewById(R.id.iv_avatar);
            // Before the download finishes, the avatar already shows a placeholder drawable.
            assertNotNull(avatar.getDrawable());
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 seconds, running main-thread messages, until the loaded bitmap
            // replaces the placeholder.
            while (!(avatar.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
            // A red pixel shows that the served PNG itself was decoded and set.
            assertEquals(Color.RED, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1));
            row.performClick();
            assertEquals(List.of("Ann"), mTaps);
        } finally {
            origin.stop(0);
        }
    }
}
