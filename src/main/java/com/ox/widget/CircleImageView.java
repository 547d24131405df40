/*
 * Displays an image clipped to the largest circle that fits the view, and can fill itself from a
 * network address. setImageUrl hands the download to HttpTask and decodes whatever stream comes
 * back. onDraw rebuilds a clip path on every draw so that the circle follows the view's current
 * size.
 */
package com.ox.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardavex.oxeplayer.util.HttpTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * 圆形的图片控件, 可以直接加载网络图片
 */
public class CircleImageView extends ImageView {
    /**
     * Reused on every draw so that onDraw does not allocate a new path each time.
     */
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载网络图片, 失败时保留占位图
     */
    public void setImageUrl(String url) {
        new HttpTask(url, new HttpTask.ICallback() {
            @Override
            public void getInputStream(InputStream inputStream) {
                // A null stream means the download gave nothing, so the current image, such as a
                // placeholder, stays in place.
                if (inputStream == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    // The stream is closed after decoding whether or not decoding succeeded. A
                    // failure to close is ignored because the bitmap is already in memory.
                    inputStream.close();
                } catch (IOException e) {
                }
                // decodeStream returns null for bytes it cannot decode; in that case the current
                // image is also kept.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        }).execute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 按控件的内切圆裁剪
        mClipPath.reset();
        // For a 200×100 view the centre is (100, 50) and the radius is min(200, 100)/2 = 50, so
        // the circle touches the top and bottom edges.
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save and restore pair limits the clip to this view's own drawing, so the circle does
        // not cut anything drawn after it on the same canvas.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
