// Stand-in for the GDT ad SDK's reward video ad. No ad service is reached: a load with a code id
// succeeds and one without fails, a shown ad plays straight through to its close, and every
// callback arrives later on the main looper, as it would from the service.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** How long a loaded ad may be shown. */
    private static final long LIFETIME_MS = 30 * 60 * 1000;

    private final String codeId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String codeId, RewardVideoADListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (codeId == null || codeId.isEmpty()) {
                listener.onError(new AdError("no code id"));
                return;
            }
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + LIFETIME_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        });
    }
}
