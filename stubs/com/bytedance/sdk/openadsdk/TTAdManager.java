// Stand-in for the Pangle ad SDK's ad manager. No ad service is reached and the stand-in asks for
// no permission of its own.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
