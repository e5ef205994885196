package org.cocos2dx.javascript.ttunion;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Hands out the SDK's ad manager.
 */
public class TTAdManagerHolder {
    /**
     * Nothing is cached here; every call asks the SDK again.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
