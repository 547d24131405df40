/*
 * Opens GET streams to two addresses one after the other on a background thread and delivers both
 * together to a callback on the main thread. The second request starts only after the first has
 * returned its stream. If either step fails, any stream already opened is closed and the callback
 * gets two nulls. The execute arguments are ignored, and the delivered streams are left open for
 * the callback.
 */
package com.gardavex.oxeplayer.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/***
 * 同时请求两个地址的数据流
 */

public class HttpsTask extends AsyncTask<String, Void, List<InputStream>> {


    private String mUrl;
    private String mUrl1;
    private ICallback iCallback;

    public HttpsTask(String url, String url1, ICallback callback) {
        this.mUrl = url;
        this.mUrl1 = url1;
        this.iCallback = callback;
    }

    @Override
    protected List<InputStream> doInBackground(String... strings) {
        InputStream inputStream = null;
        InputStream inputStream1 = null;
        List<InputStream> inputStreams = new ArrayList<>();
        try {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            inputStream = conn.getInputStream();

            URL url1 = new URL(mUrl1);
            HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
            conn1.setRequestMethod("GET");
            conn1.setConnectTimeout(3000);
            inputStream1 = conn1.getInputStream();

            // Both streams are added only after both requests succeed, so the list holds exactly
            // two entries in request order.
            inputStreams.add(inputStream);
            inputStreams.add(inputStream1);
            return inputStreams;
        } catch (Exception e) {
            // 第二个地址失败时关闭已打开的第一个流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<InputStream> streamList) {
        super.onPostExecute(streamList);
        // A null list marks failure, and the size check confirms the two-element result before
        // indexing.
        if (streamList == null || streamList.size() != 2)
            iCallback.getInputStream(null, null);
        else
            iCallback.getInputStream(streamList.get(0), streamList.get(1));
    }

    public interface ICallback {
        public void getInputStream(InputStream in, InputStream in1);
    }
}
