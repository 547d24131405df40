// Stand-in for the uni-app/Weex host's JSCallback: a reply to a page's JavaScript call.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
