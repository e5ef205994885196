package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the host does in the tests: launches AppActivity, runs the main looper, reads the scripts. */
public class Host {
    public static AppActivity launch() {
        // setup runs onCreate, so AppActivity.app is set on return.
        Robolectric.buildActivity(AppActivity.class).setup();
        return AppActivity.app;
    }

    /** Delivers the callbacks waiting on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts that reached evalString since the last call, in order. */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        // Clearing limits the next call to newer scripts, and it drops every other tag's log too.
        ShadowLog.clear();
        return scripts;
    }
}
