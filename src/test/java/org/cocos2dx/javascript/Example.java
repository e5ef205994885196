package org.cocos2dx.javascript;

import java.lang.reflect.Method;

import org.cocos2dx.javascript.gdtad.GDTMain;
import org.cocos2dx.javascript.ttunion.RewardVideo;
import org.cocos2dx.javascript.utilities.SysTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric launches AppActivity, then this does the game scripts' part and prints
 * every script that reaches Cocos2dxJavascriptJavaBridge.evalString. Run it with the README's
 * start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Launching first sets AppActivity.app.
        Host.launch();

        SysTools.init();
        System.out.println("OS version: " + SysTools.getOSVersion() + ", brand: " + SysTools.getOSBrand());

        GDTMain.initRewardVideo("app-id", "slot-1", "slot-2", "slot-3", "cc.gdtADListener");
        // The load callbacks are posted to the main looper; until idle runs them, nothing counts
        // as loaded.
        Host.idle();
        GDTMain.showRewardVideo();
        Host.idle();

        RewardVideo.init(1080, 1920, 2, "code-id", "user-id");
        Host.idle();
        // The bridge reaches the private showAD through JNI, which ignores access.
        Method showAD = RewardVideo.class.getDeclaredMethod("showAD");
        showAD.setAccessible(true);
        // The method is static, so invoke takes null as the receiver.
        showAD.invoke(null);
        Host.idle();

        // Host.scripts drains the log, so each script prints once.
        for (String script : Host.scripts()) {
            System.out.println(script);
        }
    }
}
