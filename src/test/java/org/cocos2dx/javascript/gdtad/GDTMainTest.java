/*
 * Robolectric tests that drive GDTMain through the stub GDT SDK, whose load and show callbacks are
 * posted to the main looper and run only when Host.idle drains it. Host.scripts then returns the
 * scripts that reached the bridge, in order. Each test launches AppActivity and empties the static
 * slot list first. The tests cover three reward video slots being loaded, shown, skipped and
 * expired, the splash preferences and the one-shot splash reward flag, and the feed text setters.
 */
package org.cocos2dx.javascript.gdtad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GDTMainTest {
    /**
     * Scripts expected once all three slots load, with listener "L": each slot sends onADLoad with
     * its quoted number, then onVideoCached. subList(2, 6) is the part for slots 2 and 3 only.
     */
    private static final List<String> LOADED = asList(
            "L.onADLoad(\"1\")", "L.onVideoCached()",
            "L.onADLoad(\"2\")", "L.onVideoCached()",
            "L.onADLoad(\"3\")", "L.onVideoCached()");

    private List<RewardVideoSlot> slots;

    @Before
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Host.launch();
        // The slot list outlives a test in Robolectric's sandbox; each test starts with none.
        Field field = GDTRewardVideo.class.getDeclaredField("_slots");
        field.setAccessible(true);
        // The cast is unchecked, hence the annotation above. The list object itself is cleared, so
        // the code under test sees it empty, and the expiry test reads the first slot's ad through
        // it.
        slots = (List<RewardVideoSlot>) field.get(null);
        slots.clear();
    }

    @Test
    public void rewardVideoLoadsThreeSlotsThenShowsTheFirstAndReloadsIt() {
        GDTMain.initRewardVideo("app", "c1", "c2", "c3", "L");
        // False before idling, because the stub posts its load callbacks instead of calling them.
        assertFalse(GDTMain.haveRewardVideo());
        Host.idle();
        assertEquals(LOADED, Host.scripts());
        assertTrue(GDTMain.haveRewardVideo());

        GDTMain.showRewardVideo();
        Host.idle();
        // Slot 1 plays the stub's five callbacks, then the test expects it to load again, which
        // gives onADLoad("1") and onVideoCached.
        assertEquals(asList("L.onADShow(\"1\")", "L.onADExpose(\"1\")", "L.onVideoComplete()",
                "L.onReward()", "L.onADClose(\"1\")", "L.onADLoad(\"1\")", "L.onVideoCached()"),
                Host.scripts());
    }

    @Test
    public void failedSlotIsLeftOutAndAShownSlotIsPassedUntilItReloads() {
        // An empty code id makes the stub's loadAD call onError, and the test expects no script
        // for slot 1.
        GDTMain.initRewardVideo("app", "", "c2", "c3", "L");
        Host.idle();
        assertEquals(LOADED.subList(2, 6), Host.scripts());

        // Three shows before idling: the stub marks an ad shown at once, so the test expects slots
        // 2 and 3 to play once each and the third call to find nothing.
        GDTMain.showRewardVideo();
        GDTMain.showRewardVideo();
        GDTMain.showRewardVideo();
        Host.idle();
        List<String> scripts = Host.scripts();
        assertTrue(scripts.contains("L.onADShow(\"2\")"));
        assertTrue(scripts.contains("L.onADShow(\"3\")"));
        assertEquals(2, scripts.stream().filter(s -> s.startsWith("L.onADShow")).count());
        assertFalse(scripts.contains("L.onADLoad(\"1\")"));

        // The test expects preloadADs to send nothing after slots 2 and 3 reload and slot 1 still
        // has no code id.
        GDTMain.preloadADs();
        Host.idle();
        assertEquals(asList(), Host.scripts());
    }

    @Test
    public void adExpiresOneSecondBeforeItsExpireTimestamp() {
        GDTMain.initRewardVideo("app", "c1", "c2", "c3", "L");
        Host.idle();
        Host.scripts();
        // Time left until one second before expiry. The stub's ad expires 30 min (1,800,000 ms)
        // after loading, so with the clock unmoved this is 1,799,000 ms. One ms short of it the ad
        // still counts, and the last ms ends it.
        long expired = slots.get(0).rewardVideoAd.getExpireTimestamp() - 1000 - SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(expired - 1));
        assertTrue(GDTMain.haveRewardVideo());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(GDTMain.haveRewardVideo());
        // With every ad expired, the test expects showing to reload all three slots and to play
        // none.
        GDTMain.showRewardVideo();
        Host.idle();
        assertEquals(LOADED, Host.scripts());
    }

    @Test
    public void emptyListenerSendsNothing() {
        // An empty listener name: ads still load, but no script reaches the bridge.
        GDTMain.initRewardVideo("app", "c1", "c2", "c3", "");
        Host.idle();
        assertTrue(GDTMain.haveRewardVideo());
        GDTMain.showRewardVideo();
        Host.idle();
        assertEquals(asList(), Host.scripts());
    }

    @Test
    public void savePrefWritesTheSplashSettings() {
        GDTMain.savePref("app-id", "splash-id");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.app);
        assertEquals("app-id", prefs.getString("gdt_appid", null));
        assertEquals("splash-id", prefs.getString("gdt_splashCodeId", null));
    }

    @Test
    public void splashRewardFlagIsValidOncePerSet() {
        // Reading the flag clears it, so each set gives exactly one true.
        assertFalse(GDTMain.isSplashAdRewardValid());
        GDTMain.setSplashAdReward();
        assertTrue(GDTMain.isSplashAdRewardValid());
        assertFalse(GDTMain.isSplashAdRewardValid());
    }

    @Test
    public void feedTextSettersTakeAnyTextAndTheBackgroundOnlyAColour() {
        GDTMain.setFeedTitle(0, "#FF0000");
        GDTMain.setFeedDescription(0, "red");
        GDTMain.setFeedCreativeBtnText(0, "#80FFFFFF");
        GDTMain.setFeedCreativeBtnBackground("blue");
        GDTMain.setFeedTitle(0, "Title");
        GDTMain.setFeedDescription(0, "#12");
        GDTMain.setFeedCreativeBtnText(0, "Go");
        // The three text setters accept colours and plain text alike. The background setter takes
        // "blue" but throws IllegalArgumentException for "none".
        assertThrows(IllegalArgumentException.class, () -> GDTMain.setFeedCreativeBtnBackground("none"));
    }
}
