/*
 * Robolectric tests of RewardVideo against the stub Pangle SDK, which loads any request that has a
 * code id and posts its callbacks to the main looper. Scripts sent when a request is made come at
 * once, and the load and playback scripts follow Host.idle. The tests check the ad queue that init
 * fills up to its cache size, the refill after showAD, the notLoaded path, how a failed load is
 * reported, and the emulator checks on a bare and on a filled-in device.
 */
package org.cocos2dx.javascript.ttunion;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private static final String L = "cc.ttUnionADListener.";
    /**
     * Scripts expected per successful load: step code 901, then onLoaded and onCached.
     */
    private static final List<String> LOADED = asList(L + "onStepCodeResult(\"901\")", L + "onLoaded()", L + "onCached()");
    /**
     * The stub echoes the reward named in the request, so "1" and "gold" are the amount and name
     * that the AdSlot carries.
     */
    private static final List<String> PLAYED = asList(L + "onShow()", L + "onVideoComplete()",
            L + "onRewardVerify(\"true\",\"1\",\"gold\")", L + "onClose()");

    private AppActivity app;

    @Before
    public void launch() throws Exception {
        app = Host.launch();
        // The ad queue outlives a test in Robolectric's sandbox; each test starts with none.
        Field queue = RewardVideo.class.getDeclaredField("mTTRewardVideoAds");
        // Clears the static queue object itself, so that ads from earlier tests don't count toward
        // the cache.
        queue.setAccessible(true);
        ((Queue<?>) queue.get(null)).clear();
    }

    /** The bridge reaches the private showAD through JNI, which ignores access. */
    private static void showAD() throws Exception {
        Method showAD = RewardVideo.class.getDeclaredMethod("showAD");
        showAD.setAccessible(true);
        showAD.invoke(null);
    }

    @Test
    public void initRequestsTheWholeCacheAndReportsEachLoad() {
        // Cache size 3: the three requests report 701, 702 and 703 before any idling, numbered by
        // their place in the batch.
        RewardVideo.init(640, 1136, 3, "code", "user");
        assertEquals(asList(L + "onStepCodeResult(\"701\")", L + "onStepCodeResult(\"702\")",
                L + "onStepCodeResult(\"703\")"), Host.scripts());
        Host.idle();
        List<String> scripts = Host.scripts();
        // Three loads at three scripts each.
        assertEquals(9, scripts.size());
        for (int ii = 0; ii < 9; ii += 3) {
            assertEquals(LOADED, scripts.subList(ii, ii + 3));
        }
    }

    @Test
    public void showPlaysAQueuedAdAndRequestsOnlyTheShortfall() throws Exception {
        RewardVideo.init(640, 1136, 2, "code", "user");
        Host.idle();
        Host.scripts();
        // The queue already holds 2 of 2, so the test expects preloadADs to request nothing.
        RewardVideo.preloadADs();
        assertEquals(asList(), Host.scripts());

        // One ad leaves the queue, so one request (701) goes out at once. The playback scripts
        // only come after idling.
        showAD();
        assertEquals(asList(L + "onStepCodeResult(\"701\")"), Host.scripts());
        Host.idle();
        List<String> scripts = Host.scripts();
        // The test expects playback to come before the refill's load scripts.
        assertEquals(PLAYED, scripts.subList(0, 4));
        assertEquals(LOADED, scripts.subList(4, 7));
    }

    @Test
    public void showWithNothingQueuedSaysNotLoadedAndRefills() throws Exception {
        // Cache size 0 requests nothing, so showAD can only report notLoaded.
        RewardVideo.init(640, 1136, 0, "code", "user");
        showAD();
        assertEquals(asList(L + "notLoaded()"), Host.scripts());

        // Nothing was idled, so the ad requested by this init isn't loaded yet. showAD reports
        // notLoaded and requests one more ad, again numbered 701.
        RewardVideo.init(640, 1136, 1, "code", "user");
        showAD();
        assertEquals(asList(L + "onStepCodeResult(\"701\")", L + "notLoaded()", L + "onStepCodeResult(\"701\")"),
                Host.scripts());
    }

    @Test
    public void failedLoadReportsItsCodeAndEscapedMessage() {
        RewardVideo.init(640, 1136, 1, "", "user");
        Host.scripts();
        Host.idle();
        // Scripts from the request are dropped before idling. The stub's message has quotes, and
        // they reach the script escaped, as in \"codeId\".
        assertEquals(asList(L + "onStepCodeResult(\"801\")",
                L + "onError(\"400\",\"\\\"codeId\\\" must not be empty\")"), Host.scripts());
    }

    @Test
    public void emulatorChecksReadTheDevice() throws Exception {
        RewardVideo.init(640, 1136, 0, "code", "user");
        Method checkIsEmulator = RewardVideo.class.getDeclaredMethod("checkIsEmulator");
        checkIsEmulator.setAccessible(true);
        // Robolectric's bare device: no baseband, flavor or platform, no camera flash, no sensors.
        assertFalse(RewardVideo.hasLightSensor(app));
        assertTrue(RewardVideo.checkIsRunningInEmulator(app));
        assertTrue((Boolean) checkIsEmulator.invoke(null));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sensor types from accelerometer (1) to proximity (8), which includes light (5).
        for (int type = Sensor.TYPE_ACCELEROMETER; type <= Sensor.TYPE_PROXIMITY; ++type) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        assertTrue(RewardVideo.hasLightSensor(app));
        assertFalse(RewardVideo.checkIsRunningInEmulator(app));
        assertFalse((Boolean) checkIsEmulator.invoke(null));

        // isEmulator stays true on this device, although the two checks above now say false. A
        // null context gives false.
        assertTrue(RewardVideo.isEmulator(app));
        assertFalse(RewardVideo.isEmulator(null));

        // A phone on Android 8 or later: a dialer, a carrier, and the serial that apps read as unknown.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = dialer.activityInfo.name = "dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("carrier");
        // A dialer and a carrier name are enough for the test to expect false.
        assertFalse(RewardVideo.isEmulator(app));
    }
}
