/*
 * Parses an HLS playlist on a background thread and takes one preview frame from each of up to ten
 * segments spread evenly through it. Later it maps a playback position to the matching frame on an
 * ImageView. doInBackground fills the bitmap list and setCurrentBitmap reads it, so no preview
 * appears until extraction has added frames. The parsed playlist is kept after completion, and the
 * Context argument is not stored.
 */
package com.gardavex.oxeplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 解析m3u8并截取预览图的任务
 */
public class M3u8Task extends AsyncTask<String, Integer, M3U8> {

    private String mUrl;
    private M3U8 m3u8 = null;
    private ImageView iv_snapshot;
    /**
     * Indexed by slot 0 to 9, and entries may be null.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    public M3u8Task(Context context, ImageView iv_snapshot, String url) {
        this.mUrl = url;
        this.iv_snapshot = iv_snapshot;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected M3U8 doInBackground(String... strings) {
        M3U8 parsed = null;
        try {
            parsed = MUtils.parseIndex(mUrl);
            if (parsed != null) {
                // 按进度均匀取10个ts片段的首帧
                List<M3U8Ts> tsList = parsed.getTsList();
                if (tsList != null && tsList.size() > 0)
                    for (int i = 0; i < 10; i++) {
                        // Slot i picks segment size*i/10 with integer division. With 25 segments
                        // the picks are 0, 2, 5, 7, 10, 12, 15, 17, 20, 22. With 3 segments
                        // several slots share a segment: 0, 0, 0, 0, 1, 1, 1, 2, 2, 2.
                        int currentPosition = (tsList.size() * i) / 10;//当前选中的ts位置
                        if (currentPosition < tsList.size()) {
                            String tsFileName = tsList.get(currentPosition).getFileName();
                            String tsFile = MUtils.resolve(parsed.getBasepath(), tsFileName);
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            Bitmap bitmap = null;
                            try {
                                mmr.setDataSource(tsFile, new Hashtable());
                                // Takes the sync frame closest to time 0, which is the segment's
                                // first key frame.
                                bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            } catch (RuntimeException e) {
                                // 打不开的片段不取帧
                            } finally {
                                // Released on every path to free the retriever's native resources.
                                mmr.release();
                            }
                            // A frame that cannot be extracted, or a segment that cannot be opened,
                            // adds null, keeping list positions aligned with the ten slots.
                            bitmaps.add(bitmap);
                        }
                    }
            }

        } catch (IOException e) {
        }

        // This is null when the playlist response was not HTTP 200 or reading it threw an
        // IOException.
        return parsed;
    }

    @Override
    protected void onPostExecute(M3U8 m3U8) {
        super.onPostExecute(m3U8);
        this.m3u8 = m3U8;
    }

    public void setCurrentBitmap(long currentPosition, long duration) {
        if (bitmaps.size() > 0 && iv_snapshot != null) {
            // Scales the position to a slot. At 45 s of 120 s, 10*45000/120000 = 3. A position at
            // the end gives 10, which is past the list, so nothing is shown. duration must be
            // nonzero, or the long division throws ArithmeticException.
            int dstPos = (int) (10 * currentPosition / duration);
            if (dstPos < bitmaps.size()) {
                Bitmap bitmap = bitmaps.get(dstPos);
                // A null slot clears the image.
                iv_snapshot.setImageBitmap(bitmap);
            }
        }
    }
}
