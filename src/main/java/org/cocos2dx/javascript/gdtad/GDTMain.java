/*
 * Static entry points that script code calls for ads. Only the reward-video calls do work, and
 * they forward to GDTRewardVideo. The banner, interstitial, native and feed calls are empty or
 * only try to parse a color. savePref writes an app id and a splash code id into the default
 * shared preferences under fixed keys. A static flag records a splash-ad reward, and
 * isSplashAdRewardValid reads it once. Call initRewardVideo first, because preloadADs,
 * showRewardVideo and haveRewardVideo walk the slot list it fills.
 */
package org.cocos2dx.javascript.gdtad;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.cocos2dx.javascript.AppActivity;

public class GDTMain {
    public static void initBanner(String appId, String codeId, String jsListener) {}
    public static void initInterstitial(String appId, String codeId, String jsListener) {}
    public static void initNativeADUnified(String appId, String codeId, String jsListener, int width) {}

    public static void initRewardVideo(String appId, String slot1, String slot2, String slot3, String jsListener) {
        GDTRewardVideo.init(appId, slot1, slot2, slot3, jsListener);
    }

    public static void preloadADs() { GDTRewardVideo.preload(); }
    public static void savePref(String appid, String splashCodeId) {
        // AppActivity.app must already be set here. commit writes synchronously, so the values are
        // stored when this method returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.app.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gdt_appid", appid);
        editor.putString("gdt_splashCodeId", splashCodeId);
        editor.commit();
    }

    public static void showBanner(float posX, float posY) { }
    public static void reqNextBanner() {}
    public static void hideBannerExpress(){}
    public static void showInteractionExpress(){}
    /**
     * Only sets the flag. Several calls before the next isSplashAdRewardValid still give just one
     * true.
     */
    public static void setSplashAdReward() { _splashAdRewardValid = true; }
    /**
     * Reads and clears the flag in one call, so one setSplashAdReward yields exactly one
     * true. A second call returns false until the flag is set again.
     */
    public static boolean isSplashAdRewardValid() { boolean bRet = _splashAdRewardValid; _splashAdRewardValid = false; return bRet; }
    
    public static void showRewardVideo() { GDTRewardVideo.show(); };
    public static boolean haveRewardVideo() { return GDTRewardVideo.haveRewardVideo(); }

    public static void loadFeed() {};
    public static void showFeed(float posX, float posY) {};
    public static void hideFeed() {}
    public static void setFeedTitleSize(int index, int size) {}
    public static void setFeedDescriptionSize(int index, int size) {}
    public static void setFeedTitle(int index, String title) {
        // Text that is not a color Color.parseColor can parse is ignored, like the other feed calls.
        try {
            Color.parseColor(title);
        } catch (IllegalArgumentException e) {
        }
    }
    public static void setFeedDescription(int index, String description) {
        try {
            Color.parseColor(description);
        } catch (IllegalArgumentException e) {
        }
    }
    public static void setFeedCreativeBtnSize(int index, int size) {}
    public static void setFeedCreativeBtnText(int index, String btnText) {
        try {
            Color.parseColor(btnText);
        } catch (IllegalArgumentException e) {
        }
    }
    public static void setFeedCreativeBtnBackground(String color) {
        // Unlike the setters above, an unparsable color is not caught here, so
        // IllegalArgumentException reaches the caller.
        Color.parseColor(color);
    }
    public static void setFeedImageViewSize(int index, int size) {
    }

    /**
     * Starts false, so isSplashAdRewardValid returns false until setSplashAdReward runs.
     */
    private static boolean _splashAdRewardValid = false;
}
