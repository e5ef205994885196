package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.cocos2dx.javascript.gdtad.GDTMain;
import org.cocos2dx.javascript.ttunion.RewardVideo;
import org.cocos2dx.javascript.utilities.SysTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric launches AppActivity, then this does the game scripts' part and prints
 * every script that reaches Cocos2dxJavascriptJavaBridge.evalString. Run it with the README's
 * start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();

        SysTools.init();
        System.out.println("OS version: " + SysTools.getOSVersion() + ", brand: " + SysTools.getOSBrand());

        GDTMain.initRewardVideo("app-id", "slot-1", "slot-2", "slot-3", "cc.gdtADListener");
        shadowOf(Looper.getMainLooper()).idle();
        GDTMain.showRewardVideo();
        shadowOf(Looper.getMainLooper()).idle();

        RewardVideo.init(1080, 1920, 2, "code-id", "user-id");
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge reaches the private showAD through JNI, which ignores access.
        Method showAD = RewardVideo.class.getDeclaredMethod("showAD");
        showAD.setAccessible(true);
        showAD.invoke(null);
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            System.out.println(item.msg);
        }
    }
}
