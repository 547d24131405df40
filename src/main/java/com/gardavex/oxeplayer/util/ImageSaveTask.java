/*
 * Saves a bitmap as a JPEG into an "oxplayer" folder on external storage on a background thread.
 * It then adds the file to the system gallery, asks the media scanner to index it, and hides the
 * given snapshot view once the task ends. The returned string is always empty and carries no
 * result.
 */
package com.gardavex.oxeplayer.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 储存一个专门的任务
 */

public class ImageSaveTask extends AsyncTask<Integer, Integer, String> {

    private Context context;
    private ImageView snapshot;
    private Bitmap bitmap;

    public ImageSaveTask(Context context, ImageView imageView, Bitmap bitmap) {
        this.context = context;
        this.snapshot = imageView;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(Integer... params) {
        saveImageToGallery(context, bitmap);
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }

    @Override
    protected void onPostExecute(String s) {
        // This runs on the main thread, so the view may be changed here. The view is hidden even
        // when saving failed, because the failure path returns normally.
        snapshot.setVisibility(View.INVISIBLE);
    }

    /**
     * 保存图片到图库
     *
     * @param context
     * @param bmp
     */
    private void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "oxplayer");
        // mkdir creates only this one level; a missing parent leaves the directory absent, the
        // write fails below and nothing is added to the gallery.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and the bitmap is written at its own size.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            // 写文件失败时不再插入图库
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // Its FileNotFoundException is ignored so that the scanner broadcast below still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
