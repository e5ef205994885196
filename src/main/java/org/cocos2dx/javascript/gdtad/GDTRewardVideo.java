/*
 * Keeps a list of reward-video slots, each wrapping one ad unit, and picks among them. init adds
 * three slots and loads them, and preload reloads any slot that is not valid. show plays the first
 * valid slot in list order and reloads it at once. haveRewardVideo reports whether any slot is
 * valid. calljs turns slot events into calls on a script object named by the listener string, run
 * on the GL thread.
 */
package org.cocos2dx.javascript.gdtad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GDTRewardVideo {    
    /**
     * Set by init before any slot is built, because each RewardVideoSlot constructor passes it to
     * its ad object.
     */
    static public Activity _activity;
    static private String _jsListener = "";
    /**
     * Each init call appends three more slots and nothing clears the list, so a second init gives
     * six.
     */
    static private List<RewardVideoSlot> _slots = new ArrayList<>();
    
    public static void init(String appid, String slot1, String slot2, String slot3, String jsListener) {
        _activity = AppActivity.app;
        _jsListener = jsListener;
        _slots.add(new RewardVideoSlot(appid, slot1, 1));
        _slots.add(new RewardVideoSlot(appid, slot2, 2));
        _slots.add(new RewardVideoSlot(appid, slot3, 3));
        preload();
    }

    public static void preload() {
        for (int ii = 0, sz = _slots.size(); ii < sz; ++ii) {
            RewardVideoSlot slot = _slots.get(ii);
            if (!slot.isValid()) {
                slot.load();
            }
        }
    }
    
    public static void show() {
        RewardVideoSlot showSlot = null;
        for (int ii = 0, sz = _slots.size(); ii < sz; ++ii) {
            RewardVideoSlot slot = _slots.get(ii);
            if (slot.isValid()) {
                if (showSlot == null) showSlot = slot;
            } else {
                // Invalid slots are reloaded even after a valid one has been found. After a show,
                // every slot is therefore either ready or loading.
                slot.load();
            }
        }

        if (showSlot != null) {
            showSlot.show();
            // load clears loaded at once, so this slot is not picked again until its next
            // onADLoad.
            showSlot.load();
        }
    }

    public static boolean haveRewardVideo() {
        for (int ii = 0, sz = _slots.size(); ii < sz; ++ii) {
            RewardVideoSlot slot = _slots.get(ii);
            if (slot.isValid()) return true;
        }
        return false;
    }
    
    public static void calljs(final String name, final String... argv) {
        // Events are dropped until init sets a non-empty listener name.
        if (_jsListener.isEmpty()) return;
        
        final int argc = argv.length;
        Cocos2dxHelper.runOnGLThread(new Runnable(){
            @Override
            public void run(){
                if (argc == 0) {
                    Cocos2dxJavascriptJavaBridge.evalString(_jsListener + "." + name + "()");
                } else {
                    String str = "";
                    for (int ii = 0; ii < argc; ++ii) {
                        str += "\"" + argv[ii] + "\",";
                    }
                    // Strips the trailing comma. For example, name onADLoad with argv {"2"}
                    // evaluates listener.onADLoad("2"). Arguments are inserted as given.
                    str = str.substring(0, str.length() - 1);
                    Cocos2dxJavascriptJavaBridge.evalString(_jsListener + "." + name + "(" + str + ")");
                }
            }
        });
    }
}
