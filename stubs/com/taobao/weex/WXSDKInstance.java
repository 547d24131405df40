// Stand-in for the uni-app/Weex host's WXSDKInstance: the page a module belongs to. The real
// host hands global events to the page's JavaScript; this one prints them.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        System.out.println("globalEvent " + eventName + " " + params);
    }
}
