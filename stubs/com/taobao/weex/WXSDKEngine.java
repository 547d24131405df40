// Stand-in for the uni-app/Weex host's WXSDKEngine: only the module base class that this
// plug-in extends. The real host creates the module and hands it its instance.
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * Extends nothing here, unlike Weex, whose DestroyableModule extends WXModule.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
