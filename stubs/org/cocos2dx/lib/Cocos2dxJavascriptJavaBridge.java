// Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no script engine here, so each
// script is logged under the tag "Cocos2dxJavascriptJavaBridge" instead of being evaluated.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.d(TAG, script);
    }
}
