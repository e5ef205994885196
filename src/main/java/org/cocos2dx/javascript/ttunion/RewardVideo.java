/*
 * Requests reward-video ads from an ad SDK, keeps the loaded ones in a FIFO queue and shows them.
 * Every ad event is forwarded to cc.ttUnionADListener in script code. init stores the size, code
 * id and user id, creates the loader and fills the queue. preloadADs tops the queue up to the
 * target count, and showAD takes the oldest ad and tops up again. _stepCode holds progress numbers
 * that are sent to script as onStepCodeResult, and the emulator checks also write to it.
 */
package org.cocos2dx.javascript.ttunion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RewardVideo {
    private static AppActivity app;
    /**
     * Filled only in onRewardVideoAdLoad and drained only by showAD, so ads are shown in load
     * order.
     */
    private static Queue<TTRewardVideoAd> mTTRewardVideoAds = new LinkedList<>();
    private static TTAdNative mTTAdNative;

    private static int _width = 640;
    private static int _height = 1136;
    /**
     * Target number of ads to keep. _LeftCachedCount counts ads that have loaded and not yet been
     * taken by showAD.
     */
    private static int _TotalCachedCount = 3;
    private static int _LeftCachedCount = 0;
    private static String _codeId = "";
    private static String _userId = "";
    private static int _stepCode = 0;

    /**
     * Must run before preloadADs, loadAD or showAD, which use the app and mTTAdNative set here. It
     * resets the loaded count to zero but keeps the queue.
     */
    public static void init(int w, int h, int totalCachedCount, String codeId, String userId) {
        app = AppActivity.app;
        _width = w;
        _height = h;
        _TotalCachedCount = totalCachedCount;
        _LeftCachedCount = 0;
        _codeId = codeId;
        _userId = userId;

        TTAdManager ttAdManager = TTAdManagerHolder.get();
        _stepCode = 101;
        ttAdManager.requestPermissionIfNecessary(app);
        _stepCode = 201;
        //step2:创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(app);
        _stepCode = 301;
        // With the count reset to 0, this issues totalCachedCount requests. For example, 3 sends
        // step codes 701, 702 and 703.
        preloadADs();
    }

    public static void preloadADs() {
        // Requests still in flight are not counted. For example, with a target of 3, one loaded ad
        // and two pending requests, a call sends 2 new requests.
        for (int ii = 0; ii < _TotalCachedCount - _LeftCachedCount; ++ii) {
            _stepCode = 701+ii;
            calljs("onStepCodeResult", _stepCode + "");
            loadAD();
        }
    }
    
    /**
     * Sends one ad request. The reward name, amount, media extra and orientation are fixed; only
     * the code id, size and user id come from init.
     */
    public static void loadAD() {
        Log.i("ttad", "codeid " + _codeId);
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(_codeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(_width, _height)
            .setRewardName("gold") //奖励的名称
            .setRewardAmount(1)  //奖励的数量
            .setUserID(_userId)//用户id
            .setMediaExtra("media_extra") //附加参数
            .setOrientation(1) //期望视频的播放方向
            .build();
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed request is not retried and the count does not change, so the queue
                // stays short until the next preloadADs call, such as the one in showAD.
                _stepCode = 801;
                calljs("onStepCodeResult", _stepCode + "");
                calljs("onError", String.valueOf(code), message);
                Log.d("ttad", "onError: " + message + " codeid " + _codeId);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                calljs("onCached");
            }

            //视频广告的素材加载完毕的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The count and the queue grow together, by one for each loaded ad.
                _LeftCachedCount += 1;
                mTTRewardVideoAds.offer(ttRewardVideoAd);
                _stepCode = 901;
                calljs("onStepCodeResult", _stepCode + "");
                calljs("onLoaded");

                // 视频广告监听在onRewardVideoAdLoad回调成功后添加
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        //视频广告展示的回调
                        @Override
                        public void onAdShow() {
                            calljs("onShow");
                        }

                        //视频广告点击的回调
                        @Override
                        public void onAdVideoBarClick() {
                            calljs("onVideoBarClick");
                        }

                        //广告页面关闭的回调
                        @Override
                        public void onAdClose() {
                            calljs("onClose");
                        }

                        // 视频广告视频播放完成后的回调
                        @Override
                        public void onVideoComplete() {
                            calljs("onVideoComplete");
                        }

                        //视频广告视频播放出现错误的回调
                        @Override
                        public void onVideoError() {
                            calljs("onVideoError");
                        }

                        //奖励验证的回调
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // String.valueOf turns a null reward name into "null", so script
                            // always receives three string arguments.
                            calljs("onRewardVerify", String.valueOf(rewardVerify), String.valueOf(rewardAmount), String.valueOf(rewardName));
                        }
                        
                        @Override
                        public void onSkippedVideo() {
                            calljs("onSkippedVideo");
                        }
                    });
            }
        });
    }
    
    private static void showAD() {
        // Polling here removes the ad from the queue at once, before the UI-thread task runs. The
        // count drops only inside that task.
        final TTRewardVideoAd ttRewardVideoAd = mTTRewardVideoAds.poll();

        app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ttRewardVideoAd != null) {
                        _LeftCachedCount = Math.max(0, _LeftCachedCount - 1);
                        //step6:在获取到广告后展示
                        ttRewardVideoAd.showRewardVideoAd(app);
                    } else {
                        calljs("notLoaded");
                    }
                    // Runs whether or not an ad was shown, and requests enough ads to refill the
                    // queue to _TotalCachedCount.
                    preloadADs();
                }
            });
    }

    /**
     * For example, argv {"a\"b", "1"} evaluates cc.ttUnionADListener.name("a\"b","1") on the GL
     * thread.
     */
    private static void calljs(final String name, final String... argv) {
        final int argc = argv.length;
        Cocos2dxHelper.runOnGLThread(new Runnable(){
            @Override
            public void run(){
                if (argc == 0) {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.ttUnionADListener." + name + "()");
                } else {
                    String str = "";
                    for (int ii = 0; ii < argc; ++ii) {
                        // 转义参数，避免破坏JS字符串字面量
                        String arg = String.valueOf(argv[ii]).replace("\\", "\\\\").replace("\"", "\\\"")
                            .replace("\n", "\\n").replace("\r", "\\r");
                        str += "\"" + arg + "\",";
                    }
                    // Removes the trailing comma left by the loop.
                    str = str.substring(0, str.length() - 1);
                    Cocos2dxJavascriptJavaBridge.evalString("cc.ttUnionADListener." + name + "(" + str + ")");
                }
            }
        });
    }

    /**
     * Returns true when checkIsRunningInEmulator scores more than three. Otherwise it sets step
     * code 601, replacing the 502-plus-score code that the check left.
     */
    private static boolean checkIsEmulator() {
        boolean runningInEmulator = RewardVideo.checkIsRunningInEmulator(app.getApplicationContext());
        if (runningInEmulator) {
            Log.d("checkIsEmulator", "runningInEmulator");
            return true;
        }

        _stepCode = 601;
        return false;
    }

    /**
     * Returns true at the first light sensor and sets step code 402. It sets 401 when there is
     * none.
     */
    public static boolean hasLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context
            .getSystemService(Context.SENSOR_SERVICE);
        // 获得当前版本所有传感器的List
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        // 判断当前传感器中是否拥有 光亮传感器
        for (Sensor sensor : sensors) {
            if (Sensor.TYPE_LIGHT == sensor.getType()) {
                _stepCode = 402;
                return true;
            }
        }

        _stepCode = 401;
        return false;
    }

    /**
     * Adds one point for each of these: empty or missing baseband, flavor, board or platform
     * property; a flavor containing vbox; a missing ro.hardware; no camera flash; fewer than 7
     * sensors; empty cgroup output. A hardware value containing ttvm or nox adds 10, which alone
     * is enough to return true. The final step code is 502 plus the score, so 4 points give 506
     * and true.
     */
    public static boolean checkIsRunningInEmulator(Context context) {
        int suspectCount = 0;
        _stepCode = 501;
        // 1.检测一些硬件信息
        String basebandVersion = getProperty("gsm.version.baseband");
        // getProperty returns null when the reflective read fails, and that counts as a sign here.
        if ("".equals(basebandVersion) | basebandVersion == null) {
            Log.d("checkIsEmulator", "runningInEmulator baseband");
            suspectCount++;
        }

        String buildFlavor = getProperty("ro.build.flavor");
        if (buildFlavor == null | "".equals(buildFlavor) | (buildFlavor != null && buildFlavor.contains("vbox"))) { //虚拟器的Flavor
            Log.d("checkIsEmulator", "runningInEmulator vbox");
            suspectCount++;
        }

        String buildBoard = getProperty("ro.product.board");
        if ("".equals(buildBoard) | buildBoard == null) {
            Log.d("checkIsEmulator", "runningInEmulator board");
            suspectCount++;
        }

        String buildPlatform = getProperty("ro.board.platform");
        if ("".equals(buildPlatform) | buildPlatform == null) {
            Log.d("checkIsEmulator", "runningInEmulator platform");
            suspectCount++;
        }

        String buildHardware = getProperty("ro.hardware");
        if (buildHardware == null) {
            ++suspectCount;
        } else if (buildHardware.toLowerCase().contains("ttvm")) {
            suspectCount += 10;
        } else if (buildHardware.toLowerCase().contains("nox")) {
            suspectCount += 10;
        }

        // 2.检测闪光灯和传感器数量
        if (context != null) {
            boolean hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlash) {
                suspectCount++;
            }
            String flashResult = hasFlash ? "support CameraFlash" : "unsupport CameraFlash";

            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            int sensorNum = manager.getSensorList(Sensor.TYPE_ALL).size();
            if (sensorNum < 7) {
                suspectCount++;
            }
            String sensorResult = "sensorNum" + sensorNum;

            Log.d("checkIsEmulator", "runningInEmulator-" + flashResult + "-" + sensorResult);
        }
        // 3. 检测cgroup
        String cgroup = exec("cat /proc/self/cgroup");
        // exec returns null when the shell cannot start or the command throws, and that counts
        // here too.
        if (cgroup == null || cgroup.length() == 0) {
            Log.d("checkIsEmulator", "runningInEmulator cgroup");
            suspectCount++;
        }

        Log.d("checkIsEmulator", "runningInEmulator suspectCount: " + suspectCount);

        _stepCode = 502 + suspectCount;
        return suspectCount > 3; // 疑似项大于3项的就是模拟器
    }

    private static String getProperty(String property) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure, including a missing class or method, returns null.
            Method getString = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object ob = getString.invoke(null, property);
            if (ob != null) {
                return (String) ob;
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    private static String exec(String command) {
        Process process = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            // Starts a shell and writes the command to its stdin. Closing stdin afterward lets the
            // shell exit, so waitFor returns.
            process = Runtime.getRuntime().exec("sh");
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(process.getInputStream());
            bufferedOutputStream.write(command.getBytes());
            // The newline ends the command line.
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Output is read only after the process exits, from whatever the pipe already holds.
            process.waitFor();
            return getStrFromBufferInputSteam(bufferedInputStream);
        } catch (Exception e) {
            // 执行失败时返回null
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }

        }

        // Reached only when the try block threw.
        return null;
    }

    private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        } else {
            byte[] buffer = new byte[512];
            StringBuilder result = new StringBuilder();

            try {
                int readSize;
                do {
                    readSize = bufferedInputStream.read(buffer);
                    if (readSize > 0) {
                        result.append(new String(buffer, 0, readSize));
                    }
                } while (readSize >= 512);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result.toString();
        }
    }

    /**
     * Returns true if any Build field matches an emulator pattern, the network operator name is
     * "android", or no app handles a dial intent. A null context returns false. The checks run
     * left to right, so the telephony lookup happens only when every Build check fails.
     */
    public static boolean isEmulator(Context context) {
        if (context == null) {
            return false;
        }
        boolean hasTelCall = true;
        Intent dialIntent = new Intent();
        dialIntent.setData(Uri.parse("tel:123456"));
        dialIntent.setAction(Intent.ACTION_DIAL);
        // Sets hasTelCall to false when no activity resolves ACTION_DIAL for a tel URI.
        if (dialIntent.resolveActivity(context.getPackageManager()) == null) {
            hasTelCall = false;//没有拨打电话的应用
        }
        return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.toLowerCase().contains("vbox")
            || Build.FINGERPRINT.toLowerCase().contains("test-keys")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            // From Android 8 on, apps read the serial as unknown on every device.
            || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
            || Build.SERIAL.equalsIgnoreCase("android")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk".equals(Build.PRODUCT)
            || ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase()
            .equals("android")
            || !hasTelCall;
    }
}
