/*
 * Opens an HTTP GET stream to one fixed address on a background thread and hands the open stream
 * to a callback on the main thread. The execute arguments are ignored, because the address comes
 * from the constructor.
 */
package com.gardavex.oxeplayer.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 异步请求网络数据流
 */

public class HttpTask extends AsyncTask<String, Void, InputStream> {

    private String mUrl;
    private ICallback iCallback;

    public HttpTask(String url, ICallback callback) {
        this.mUrl = url;
        this.iCallback = callback;
    }

    @Override
    protected InputStream doInBackground(String... strings) {
        try {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            // Any failure, such as a malformed address or no connection within 3 seconds, returns
            // null, so the callback must accept a null stream.
            return conn.getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(InputStream inputStream) {
        super.onPostExecute(inputStream);
        // The stream arrives unread, and nothing here closes it.
        iCallback.getInputStream(inputStream);
    }

    public interface ICallback {
        public void getInputStream(InputStream inputStream);
    }
}
