/*
 * Wraps one reward-video ad unit and tracks its state in flags that the ad listener sets. load
 * clears the flags and requests an ad; onADLoad marks the slot loaded and onError marks it failed.
 * isValid combines these flags with the ad's shown and expiry state, which tells GDTRewardVideo
 * whether the slot can be shown. Listener events go to script code through GDTRewardVideo.calljs,
 * some with the slot index.
 */
package org.cocos2dx.javascript.gdtad;

import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class RewardVideoSlot {
    public RewardVideoAD rewardVideoAd = null;
    public boolean cached = false;
    public boolean loaded = false;
    public boolean error = false;
    public boolean expired = false;
    public int _idx = 0;
    public String _codeId = "";
    
    public RewardVideoSlot(String appid, String codeId, int idx) {
        _idx = idx;
        _codeId = codeId;
        // GDTRewardVideo._activity must be set first. _listner is a field initializer, so it
        // already exists when this line runs.
        rewardVideoAd = new RewardVideoAD(GDTRewardVideo._activity, appid, codeId, _listner);
    }

    public boolean isValid() {
        if (loaded && rewardVideoAd != null) {
            // Treats the ad as expired one second before its expire timestamp. For example, an
            // expiry of 50000 makes the slot invalid from an elapsed time of 49000 on. expired
            // stays true until the next onADLoad resets it.
            expired = !(SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000);
        }
        // Because of short-circuit evaluation, hasShown is queried only when loaded is true and
        // error is false.
        return loaded && !error && !rewardVideoAd.hasShown() && !expired;
    }

    public void show() {
        rewardVideoAd.showAD();
    }

    public void load() {
        // Clearing the flags before the request makes the slot count as invalid from here until
        // onADLoad.
        error = false;
        loaded = false;
        cached = false;
        rewardVideoAd.loadAD();
    }
    
    public RewardVideoADListener _listner = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            expired = false;
            loaded = true;
            Log.d(RewardVideoSlot.class.getSimpleName(),
                  "onADLoad success: " + _codeId);
            GDTRewardVideo.calljs("onADLoad", "" + _idx);
        }

        @Override
        public void onVideoCached() {
            cached = true;
            GDTRewardVideo.calljs("onVideoCached");
        }

        @Override
        public void onADShow() {
            GDTRewardVideo.calljs("onADShow", "" + _idx);
        }

        @Override
        public void onADExpose() {
            GDTRewardVideo.calljs("onADExpose", "" + _idx);
        }

        @Override
        public void onReward() {
            GDTRewardVideo.calljs("onReward");
        }

        @Override
        public void onADClick() {
            GDTRewardVideo.calljs("onADClick");
        }

        @Override
        public void onVideoComplete() {
            GDTRewardVideo.calljs("onVideoComplete");
        }

        @Override
        public void onADClose() {
            GDTRewardVideo.calljs("onADClose", "" + _idx);
        }

        @Override
        public void onError(AdError adError) {
            // error makes isValid false even after an earlier successful load, until load clears
            // it. No event reaches script code from this callback.
            error = true;
            Log.d(RewardVideoSlot.class.getSimpleName(),
                  "onError: " + _codeId +
                  ", " + adError.getErrorMsg());
        }
    };
}
