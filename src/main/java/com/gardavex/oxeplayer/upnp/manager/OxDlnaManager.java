/*
 * Controls casting for script-facing calls. startSearch shows a device picker fed by
 * DLNADeviceManager, and the other methods send UPnP SOAP actions to the current device. Each
 * control call reads the current device when it is made and queues its request on one background
 * thread, so requests run in call order and a call made with no device does nothing. Once
 * registered, the volume receiver forwards changes in the phone's media volume as a 0-100 value.
 * setmWXSDKInstance must come before startSearch or registerReceiver, which take their context
 * from it.
 */
package com.gardavex.oxeplayer.upnp.manager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.adapter.DlnaAdapter;
import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 投屏控制：选择设备，并通过 SOAP 控制当前设备
 */
public class OxDlnaManager {
    private static final String TAG = "OxDlnaManager";
    private static final String VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    /**
     * Pulls the number out of a GetVolume reply, allowing spaces around it, e.g. '<CurrentVolume>
     * 35 </CurrentVolume>' gives 35.
     */
    private static final Pattern CURRENT_VOLUME = Pattern.compile("<CurrentVolume>\\s*(\\d+)\\s*</CurrentVolume>");

    private static OxDlnaManager sInstance;
    private WXSDKInstance mWXSDKInstance;
    /**
     * Volatile so a device set on one thread is seen by calls made on another.
     */
    private volatile Device mCurDevice;
    private BroadcastReceiver mReceiver;
    /**
     * Context the receiver was registered on, kept so unregistering uses the same one and so a
     * page can check whether the receiver is its own.
     */
    private Context mReceiverContext;
    // 单线程执行，保证控制命令的顺序
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * One request against a device; post logs any exception it throws.
     */
    private interface Action {
        void run(Device device) throws Exception;
    }

    public static synchronized OxDlnaManager getInstance() {
        if (sInstance == null) {
            sInstance = new OxDlnaManager();
        }
        return sInstance;
    }

    public void setmWXSDKInstance(WXSDKInstance instance) {
        this.mWXSDKInstance = instance;
    }

    public void setmCurDevice(Device device) {
        this.mCurDevice = device;
    }

    //搜索设备并弹出选择框
    public void startSearch(JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        final List<Device> devices = new ArrayList<>();
        final DlnaAdapter adapter = new DlnaAdapter(context);
        adapter.setDevices(devices);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("选择投屏设备");
        dialog.setContentView(listView);
        adapter.setOnDlnaListener(device -> {
            dialog.dismiss();
            DLNADeviceManager.getInstance().stopDiscovery();
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("name", device.getFriendlyName());
            callback.invoke(result);
        });
        dialog.show();
        DLNADeviceManager.getInstance().startDiscovery(list -> {
            devices.clear();
            devices.addAll(list);
            adapter.notifyDataSetChanged();
        });
    }

    //开始投屏
    public void startPush(JSONObject object) {
        final String url = object.getString("url");
        post(mCurDevice, device -> {
            soap(device.getAVTransportUrl(), Device.AV_TRANSPORT, "SetAVTransportURI",
                    "<CurrentURI>" + escape(url) + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
            soap(device.getAVTransportUrl(), Device.AV_TRANSPORT, "Play", "<Speed>1</Speed>");
        });
    }

    //结束投屏，设备不再是当前设备
    public void stopPush() {
        Device device = mCurDevice;
        mCurDevice = null;
        post(device, d -> soap(d.getAVTransportUrl(), Device.AV_TRANSPORT, "Stop", ""));
    }

    //快进到指定秒数
    public void seek(JSONObject object) {
        int seconds = object.getIntValue("position");
        // Target is H:MM:SS, e.g. 3725 seconds gives 1:02:05; hours are neither padded nor capped.
        final String target = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        post(mCurDevice, device -> soap(device.getAVTransportUrl(), Device.AV_TRANSPORT, "Seek",
                "<Unit>REL_TIME</Unit><Target>" + target + "</Target>"));
    }

    public void pause() {
        post(mCurDevice, device -> soap(device.getAVTransportUrl(), Device.AV_TRANSPORT, "Pause", ""));
    }

    public void resume() {
        post(mCurDevice, device -> soap(device.getAVTransportUrl(), Device.AV_TRANSPORT, "Play", "<Speed>1</Speed>"));
    }

    /**
     * Sends Stop but keeps the device current, unlike stopPush.
     */
    public void stop() {
        post(mCurDevice, device -> soap(device.getAVTransportUrl(), Device.AV_TRANSPORT, "Stop", ""));
    }

    public void setVolume(JSONObject object) {
        setVolume(object.getIntValue("volume"));
    }

    /**
     * The value is sent as given, with no range check.
     */
    private void setVolume(final int volume) {
        post(mCurDevice, device -> soap(device.getRenderingControlUrl(), Device.RENDERING_CONTROL, "SetVolume",
                "<Channel>Master</Channel><DesiredVolume>" + volume + "</DesiredVolume>"));
    }

    //查询音量，失败时 code 为 -1
    public void getVolume(JSCallback callback) {
        final Device device = mCurDevice;
        if (device == null) {
            return;
        }
        mExecutor.execute(() -> {
            JSONObject result = new JSONObject();
            try {
                Matcher matcher = CURRENT_VOLUME.matcher(soap(device.getRenderingControlUrl(),
                        Device.RENDERING_CONTROL, "GetVolume", "<Channel>Master</Channel>"));
                if (!matcher.find()) {
                    throw new IOException("no CurrentVolume");
                }
                result.put("code", 0);
                result.put("volume", Integer.parseInt(matcher.group(1)));
            } catch (Exception e) {
                Log.e(TAG, "GetVolume", e);
                result.put("code", -1);
            }
            callback.invoke(result);
        });
    }

    //投屏时跟随手机媒体音量
    public void registerReceiver() {
        // Registers at most once, so a later call from another page leaves the first page's
        // registration in place.
        if (mReceiver != null) {
            return;
        }
        mReceiverContext = mWXSDKInstance.getContext();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Volume broadcasts carry a stream type; other streams are ignored, and a missing
                // extra counts as music.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                        != AudioManager.STREAM_MUSIC) {
                    return;
                }
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Multiplying before dividing keeps precision, e.g. 7 of a maximum of 15 gives 700
                // / 15 = 46. Nothing is sent when there is no current device.
                setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max);
            }
        };
        mReceiverContext.registerReceiver(mReceiver, new IntentFilter(VOLUME_CHANGED));
    }

    /**
     * Does nothing if no receiver is registered, and clears both fields so registerReceiver can
     * register again.
     */
    public void unregisterReceiver() {
        if (mReceiver == null) {
            return;
        }
        mReceiverContext.unregisterReceiver(mReceiver);
        mReceiver = null;
        mReceiverContext = null;
    }

    //页面销毁时只解除该页面注册的音量广播
    public void unregisterReceiver(Context context) {
        if (mReceiverContext == context) {
            unregisterReceiver();
        }
    }

    //后台线程中对设备执行，无当前设备时不做任何事
    private void post(final Device device, final Action action) {
        if (device == null) {
            return;
        }
        mExecutor.execute(() -> {
            try {
                action.run(device);
            } catch (Exception e) {
                Log.e(TAG, "dlna action", e);
            }
        });
    }

    //发送一个 SOAP 动作，返回应答内容
    private static String soap(String url, String service, String action, String args) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + service + "\"><InstanceID>0</InstanceID>" + args
                + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + service + "#" + action + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(action + " failed: " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * '&' is replaced first so the entities added after it aren't escaped again; quotes stay,
     * which is enough inside element text.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
