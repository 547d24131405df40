package com.gardavex.oxeplayer.upnp.manager;

import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

public class OxDlnaManager {
    public static OxDlnaManager getInstance() {
        return null; // SKELETON
    }

    public void setmWXSDKInstance(WXSDKInstance instance) {
    }

    public void setmCurDevice(Device device) {
    }

    public void startSearch(JSCallback callback) {
    }

    public void startPush(JSONObject object) {
    }

    public void stopPush() {
    }

    public void seek(JSONObject object) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void setVolume(JSONObject object) {
    }

    public void getVolume(JSCallback callback) {
    }

    public void registerReceiver() {
    }

    public void unregisterReceiver() {
    }
}
