/*
 * Downloads HLS playlists one at a time into a folder per URL, then writes a local playlist that
 * points at the saved segments. download queues a URL and schedules runNext on a single-thread
 * executor, which polls the queue and runs fetch. runNext returns at once on an empty queue, so
 * runs left over after a cancel do nothing. The queue, current URL and stop flag are shared
 * between callers and the worker under the instance lock. Stopping takes effect only between
 * segments. Every event is posted to the main thread and goes to whatever listener is set when it
 * runs.
 */
package com.gardavex.oxeplayer.hls;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gardavex.oxeplayer.hls.bean.M3U8Task;
import com.gardavex.oxeplayer.util.M3U8;
import com.gardavex.oxeplayer.util.M3U8Ts;
import com.gardavex.oxeplayer.util.MUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class M3U8Downloader {
    private static final String TAG = "M3U8Downloader";
    private static final String LOCAL_M3U8 = "local.m3u8";
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static M3U8Downloader sInstance;

    // 下载队列
    private final LinkedList<String> mQueue = new LinkedList<>();
    // 单线程依次下载
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    // 回调都发到主线程
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 正在下载的url
    private String mCurrentUrl;
    // 当前任务被停止
    private volatile boolean mStop;
    /**
     * Read when each posted event runs, not when it is queued, so a listener set later still
     * receives events queued earlier.
     */
    private volatile OnM3U8DownloadListener mListener;

    public static synchronized M3U8Downloader getInstance() {
        if (sInstance == null) {
            sInstance = new M3U8Downloader();
        }
        return sInstance;
    }

    /**
     * Ignores a URL that is already running or waiting, so each URL is queued at most once.
     * Otherwise it reports pending and schedules one run of the worker for this entry.
     */
    public synchronized void download(String url) {
        if (url.equals(mCurrentUrl) || mQueue.contains(url)) {
            return;
        }
        mQueue.add(url);
        log("pending " + url);
        post(l -> l.onDownloadPending(new M3U8Task(url, 0)));
        mExecutor.execute(this::runNext);
    }

    /**
     * Removes a waiting URL, or flags the running one to stop; either way a pause event follows. A
     * running download goes on until the current segment's save returns, because fetch checks the
     * flag only before each segment. Clearing the current URL here lets download queue the same
     * URL again at once, and the new run starts after the old one returns.
     */
    public void cancel(String url) {
        boolean paused;
        synchronized (this) {
            paused = mQueue.remove(url);
            if (url.equals(mCurrentUrl)) {
                // 当前片段下完后停止
                mStop = true;
                mCurrentUrl = null;
                paused = true;
            }
        }
        // No event is sent for a URL that was neither waiting nor running, and the post happens
        // outside the lock.
        if (paused) {
            log("pause " + url);
            post(l -> l.onDownloadPause(new M3U8Task(url, 0)));
        }
    }

    /**
     * Stops the task, then deletes its folder on the calling thread. The listener gets onStart,
     * then onSuccess or onFail, or onError if the delete throws, all posted to the main thread.
     */
    public void cancelAndDelete(String url, OnDeleteTaskListener listener) {
        cancel(url);
        mHandler.post(listener::onStart);
        try {
            File dir = getTaskDir(url);
            StorageUtils.deleteFile(dir);
            log("delete " + dir);
            // deleteFile ignores each delete result, so success is judged only by whether the
            // folder is gone afterwards.
            mHandler.post(dir.exists() ? listener::onFail : listener::onSuccess);
        } catch (Exception e) {
            mHandler.post(() -> listener.onError(e));
        }
    }

    /**
     * True only after fetch has finished, since the local playlist is written under a temporary
     * name and renamed last.
     */
    public boolean checkM3U8IsExist(String url) {
        return new File(getM3U8Path(url)).exists();
    }

    public String getM3U8Path(String url) {
        return new File(getTaskDir(url), LOCAL_M3U8).getAbsolutePath();
    }

    /**
     * Clears the queue and flags the running task to stop, without sending pause events; runs
     * still scheduled find the queue empty.
     */
    public synchronized void cancelAll() {
        mQueue.clear();
        if (mCurrentUrl != null) {
            mStop = true;
            mCurrentUrl = null;
        }
    }

    /**
     * Deletes every entry in the save folder, not only task folders; nothing is deleted when no
     * save folder is set or it can't be listed.
     */
    public void deleteAll() {
        cancelAll();
        String saveDir = M3U8DownloaderConfig.getSaveDir();
        File[] files = saveDir == null ? null : new File(saveDir).listFiles();
        if (files != null) {
            for (File file : files) {
                StorageUtils.deleteFile(file);
            }
        }
        log("delete all " + saveDir);
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        mListener = listener;
    }

    // 只解除仍在用的那个监听，别的页面后设的监听不动
    public void removeOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    // 取队首任务执行
    private void runNext() {
        String url;
        synchronized (this) {
            url = mQueue.poll();
            if (url == null) {
                return;
            }
            mCurrentUrl = url;
            mStop = false;
        }
        log("prepare " + url);
        post(l -> l.onDownloadPrepare(new M3U8Task(url, 0)));
        try {
            if (fetch(url)) {
                log("success " + url);
                post(l -> l.onDownloadSuccess(new M3U8Task(url, 1)));
            }
        } catch (Exception e) {
            // 被停止的任务不再报错
            if (!mStop) {
                log("error " + url + " " + e);
                post(l -> l.onDownloadError(new M3U8Task(url, 0), e));
            }
        }
        // Runs after every outcome, so the URL can be queued again once this run ends.
        synchronized (this) {
            mCurrentUrl = null;
        }
    }

    // 下载全部片段并生成本地m3u8，被停止时返回false
    private boolean fetch(String url) throws IOException {
        M3U8 m3u8 = MUtils.parseIndex(url);
        if (m3u8 == null) {
            throw new IOException("parse m3u8 failed: " + url);
        }
        if (mStop) {
            return false;
        }
        File dir = getTaskDir(url);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        // With no segments the loop doesn't run, and a playlist with target duration 0 and no
        // entries is still written.
        List<M3U8Ts> tsList = m3u8.getTsList();
        int total = tsList.size();
        StringBuilder items = new StringBuilder();
        float maxSeconds = 0;
        for (int i = 0; i < total; i++) {
            if (mStop) {
                return false;
            }
            M3U8Ts ts = tsList.get(i);
            String name = ts.getFileName();
            String tsUrl = MUtils.resolve(m3u8.getBasepath(), name);
            // Example: 'a/seg1.ts?k=1' becomes 'a/seg1.ts', then 'seg1.ts'. Names that differ only
            // in path or query map to the same file, so the later one counts as already
            // downloaded.
            String path = name.split("\\?")[0];
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            // 已下载的片段不再下载
            if (!file.exists()) {
                log("download " + tsUrl);
                save(tsUrl, file);
            }
            int done = i + 1;
            // Size is that of the file on disk, reported along with the 1-based number of the
            // segment.
            long size = file.length();
            float progress = (float) done / total;
            post(l -> l.onDownloadItem(new M3U8Task(url, progress), size, total, done));
            post(l -> l.onDownloadProgress(new M3U8Task(url, progress)));
            maxSeconds = Math.max(maxSeconds, ts.getSeconds());
            items.append("#EXTINF:").append(ts.getSeconds()).append(",\n")
                    .append(file.getAbsolutePath()).append('\n');
        }
        String local = "#EXTM3U\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(maxSeconds) + "\n"
                + items + "#EXT-X-ENDLIST\n";
        // The temp-then-rename step keeps a partly written playlist from ever existing under the
        // name checkM3U8IsExist tests.
        File tmp = new File(dir, LOCAL_M3U8 + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(local.getBytes(StandardCharsets.UTF_8));
        }
        rename(tmp, new File(dir, LOCAL_M3U8));
        return true;
    }

    // 先写临时文件再改名，半截文件不算已下载
    private static void save(String tsUrl, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(tsUrl).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + tsUrl);
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            rename(tmp, file);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * renameTo signals failure only by returning false, so that is turned into an IOException that
     * fails the task.
     */
    private static void rename(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException("rename failed: " + to);
        }
    }

    // 每个url一个目录，以url的md5命名
    private static File getTaskDir(String url) {
        return new File(M3U8DownloaderConfig.getSaveDir(), md5(url));
    }

    /**
     * Lower-case hex of the unsigned digest, padded to 32 characters so leading zero bytes aren't
     * lost.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The listener is read on the main thread when the runnable runs, and the event is dropped if
     * none is set then.
     */
    private void post(Consumer<OnM3U8DownloadListener> call) {
        mHandler.post(() -> {
            OnM3U8DownloadListener listener = mListener;
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    private static void log(String msg) {
        if (M3U8DownloaderConfig.isDebugMode()) {
            Log.d(TAG, msg);
        }
    }
}
