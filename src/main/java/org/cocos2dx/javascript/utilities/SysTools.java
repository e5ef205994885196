/*
 * Collects device and system details for the app's activity and wraps a few platform services:
 * clipboard, vibration, toasts, APK install and storage paths. init must run first, because it
 * caches the activity from AppActivity.app and its clipboard manager in static fields that the
 * other methods read. Several methods use app without a null check (getAndroidId, vibrate,
 * showToast and the ID and SIM lookups), so calling them before init throws. The MAC, IMEI/MEID,
 * dual-SIM and SIM-state lookups choose a strategy by SDK level. When a value cannot be read they
 * fall back to a default string, an empty string or "0".
 */
package org.cocos2dx.javascript.utilities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utilities.img.ImageComposite;

/**
 * Holds only static state and helpers, so every caller shares the single cached activity and
 * clipboard manager.
 */
public class SysTools {

    /**
     * Set by init and null until then; cpy2clp and getValueFromClp check it, so before init they
     * do nothing or return "".
     */
    private static ClipboardManager _clipBoardMgr = null;
    /**
     * The activity cached by init and used as the Context for every system-service, permission and
     * toast call here.
     */
    private static AppActivity app = null;

    /**
     * Reads AppActivity.app at call time, so it must run after that field is set; if it is null,
     * getSystemService throws here.
     */
    public static void init() {
        app = AppActivity.app;
        _clipBoardMgr = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }


    /**
     * Below API 23 permissions are granted at install, so it returns at once. Otherwise it asks in
     * one batch for those of the five permissions still denied. The answer arrives later through
     * the activity's permission-result callback with this request code, and this method does not
     * wait for it.
     */
    public static void getPermission() {
        if (app == null)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        final int REQUEST_CODE = 123456;
        ArrayList<String> reqPerm = new ArrayList<String>();
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Only denied entries are collected: if just the two location permissions are denied,
        // reqPerm holds two entries and only those are requested.
        for (String per : permissions) {
            if (ActivityCompat.checkSelfPermission(app, per) == PackageManager.PERMISSION_DENIED) {
                reqPerm.add(per);
            }
        }

        int size = reqPerm.size();
        if (size > 0) { // 有权限没有通过，需要申请
            String[] per_array = reqPerm.toArray(new String[size]);
            ActivityCompat.requestPermissions(app, per_array, REQUEST_CODE);
        }
    }

    /**
     * Android 6.0 之前（不包括6.0）
     */
    private static String getMacDefault() {
        // Used on devices below API 23; without init it returns the default string instead of
        // touching WifiManager.
        if (app == null) return "02:00:00:00:00:00";
        String mac = "02:00:00:00:00:00";
        // The Wi-Fi service is taken from the application context rather than from the activity.
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wifi) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        // This path returns null, not the default string, so on pre-23 devices getMAC can yield
        // null when connection info is unavailable.
        if (null == info) {
            return null;
        }
        mac = info.getMacAddress();

        // Upper-cased so the format matches the %02X output of getMacFromHardware.
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * 从 /sys/class/net/wlan0/address 读取 wlan0 的 MAC 地址
     */
    private static String getMacAddress() {
        // Takes the first line of the sysfs file; if the file is missing or unreadable, the
        // default string is returned. Try-with-resources closes the reader on both paths.
        String macAddress = "02:00:00:00:00:00";
        try (BufferedReader br = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            String line = br.readLine();
            macAddress = line;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 遍历循环所有的网络接口，找到接上name是 wlan0
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only an interface named wlan0 (any case) is considered, and the first match
                // returns, so later interfaces are never examined.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address yields "", which differs from the
                // default string returned when no wlan0 exists.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. For example, bytes
                    // 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed below to give
                    // "0A:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface exists or interface enumeration throws.
        return "02:00:00:00:00:00";
    }


    /**
     * Picks the source by SDK level: below 23 it uses WifiManager, at exactly 23 it reads the
     * sysfs file, and from 24 on it enumerates network interfaces.
     */
    public static String getMAC() {
        String result = "02:00:00:00:00:00";

        //android 6.0之前（不包括6.0）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = getMacDefault();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //android 6.0 到 7.0之前（不包括7.0）
            result = getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android 7.0
            result = getMacFromHardware();
        }
        return result;
    }

    /**
     * Maps a null ANDROID_ID to "", so callers always receive a string.
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null == androidId)
            androidId = "";
        return androidId;
    }


    /**
     * 双卡手机吗
     */
    public static boolean checkIsDoubleTelephone() {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android 6.0
            result = (tm.getPhoneCount() > 1);
        } else {

            try {
                Method method1 = Class.forName("android.telephony.TelephonyManager").getMethod("getSimStateGemini", int.class);
                method1.invoke(tm, 0);//sim0
                Method method2 = Class.forName("android.telephony.TelephonyManager").getMethod("getSimStateGemini", int.class);
                method2.invoke(tm, 1);//sim1...
                result = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.d("checkIsDoubleTelephone", (result) ? "YES" : "NO");
        return result;
    }


    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns Build.MODEL, the device model string, not Build.BRAND.
     */
    public static String getOSBrand() {
        return Build.MODEL;
    }

    /**
     * Reads the http.agent system property, mapping an unset value to "".
     */
    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        if (null == ua)
            ua = "";
        Log.d("getUserAgent: ", ua);
        return ua;
    }

    /**
     * Above API 28 it returns "0" without querying. Without READ_PHONE_STATE it returns "".
     * Otherwise it reads the ID by SDK level, and an exception leaves "". Callers can thus tell an
     * unsupported OS ("0") from a missing permission or failed read ("").
     */
    public static String getMeId() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Log.d("tools ", "android Q，无法获取meid！");
            return "0";
        }

        String deviceId = "";

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } else {
            if (ActivityCompat.checkSelfPermission(app, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }


        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // Below 23 uses getDeviceId; 23 to 25 reads the ril.cdma.meid system property through
            // reflection with "" as default; 26 and up calls getMeid reflectively.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //6.0以前
                deviceId = tm.getDeviceId();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//6.0-8.0
                try {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method get = clazz.getMethod("get", String.class, String.class);
                    deviceId = (String) get.invoke(null, "ril.cdma.meid", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//>=8.0
                // getMeid is looked up by reflection, so if it is missing or throws, the outer
                // catch keeps deviceId as "".
                deviceId = (String) tm.getClass().getMethod("getMeid").invoke(tm);
            }
            Log.d("getMeId", deviceId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * Follows the same "0" / "" rules as getMeId. Below API 21 it uses getDeviceId; from 21 on it
     * calls the no-argument getImei by reflection, and any reflection failure leaves "".
     */
    public static String getDeviceId() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Log.d("tools ", " getSimState android Q，无法获取deviceid！");
            return "0";
        }

        String deviceId = "";

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } else {
            if (ActivityCompat.checkSelfPermission(app, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = (String) tm.getClass().getMethod("getImei").invoke(tm);
            }
            Log.d("getDeviceId", deviceId);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return deviceId;
    }

    /**
     * Like getDeviceId() but passes slotId to getImei(int) from API 21 on; below 21 the slot is
     * ignored and the default device ID is returned.
     */
    public static String getDeviceId(int slotId) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Log.d("tools ", " getSimState android Q，无法获取deviceid！");
            return "0";
        }

        String deviceId = "";
        Log.d("getDeviceId", slotId + "===>");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        } else {
            if (ActivityCompat.checkSelfPermission(app, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                deviceId = tm.getDeviceId();
            } else {
                Method method = tm.getClass().getMethod("getImei", int.class);
                deviceId = (String) method.invoke(tm, slotId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getDeviceId", slotId + " -> " + deviceId);
        return deviceId;
    }

    /**
     * 获取sim卡状态
     *
     * @param slotId 从0开始
     * @return int
     * 1：无卡；
     * 2：锁定状态，需要PIN解锁；
     * 3：锁定状态，需要PUK解锁；
     * 4：锁定状态，需要NetworkPin解锁；
     * 5：卡状态良好；
     * 0：未知状态；
     */
    public static int getSimState(int slotId) {

        int simState = TelephonyManager.SIM_STATE_UNKNOWN; // default

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Log.d("tools ", " getSimState android Q，无法获取meid！");
            return simState;
        }

        // The do-while(false) body runs exactly once; the switch below only logs and never changes
        // simState.
        do {
            Log.d("getSimState", "entry double" + slotId);
            TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                simState = telephonyManager.getSimState(slotId);
            else {
                simState = telephonyManager.getSimState();
            }

            switch (simState) {
                case TelephonyManager.SIM_STATE_UNKNOWN: // = 0;
                    Log.d("getSimState", "simState:未知状态");
                    break;
                case TelephonyManager.SIM_STATE_ABSENT: // = 1;
                    Log.d("getSimState", "simState:无卡");
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED: // = 2;
                    Log.d("getSimState", "simState:需要PIN解锁");
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED: // = 3;
                    Log.d("getSimState", "simState:需要PUK解锁");
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED: // = 4;
                    Log.d("getSimState", "simState:需要NetworkPIN解锁");
                    break;
                case TelephonyManager.SIM_STATE_READY: // = 5;
                    Log.d("getSimState", "simState:良好");
                    break;
                // States outside 0 to 5 are not logged by name and are still returned unchanged.
                default:
                    break;
            }
        } while (false);

        Log.d("getSimState", "simState:" + simState);
        return simState;
    }

    /**
     * Stores data as plain text under a fixed label; without init the clipboard manager is null
     * and the call does nothing.
     */
    public static void cpy2clp(String data) {
        ClipData mClipData = ClipData.newPlainText("simple text", data);
        if (_clipBoardMgr != null) {
            SysTools._clipBoardMgr.setPrimaryClip(mClipData);
        }
    }

    /**
     * Concatenates the text of every clip item in order, with coerceToText turning non-text items
     * into text. For example, items "ab" and "cd" give "abcd".
     */
    public static String getValueFromClp() {
        if (_clipBoardMgr == null) return "";
        if (!SysTools._clipBoardMgr.hasPrimaryClip()) return "";
        ClipData data = SysTools._clipBoardMgr.getPrimaryClip();
        int count = data.getItemCount();
        String ret = "";
        for (int i = 0; i < count; ++i) {
            ClipData.Item it = data.getItemAt(i);
            ret += it.coerceToText(app);
        }
        return ret;
    }

    /**
     * duration is in milliseconds; on a device without a vibrator the call does nothing.
     */
    public static void vibrate(int duration) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {// 判断设备是否支持振动
            vibrator.vibrate(duration);
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from a thread without a Looper;
     * content is final so the Runnable can capture it.
     */
    public static void showToast(final String content) { // 显示一个短时间的Toast
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SysTools.app, content, Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * inst is a file path. A missing file shows a toast and returns. Otherwise the file is opened
     * with an APK view intent in a new task, because app may be started outside its own task flow.
     */
    public static void installapk(String inst) {

        if (null == app)
            return;
        File file = new File(inst);

        if (!file.exists()) {  //如果文件不存在
            Toast.makeText(app, "安装文件不存在: " + inst, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();

        //判读版本是否在7.0以上
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            ApplicationInfo applicationInfo = app.getApplicationInfo();
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            String authority = applicationInfo.packageName + ".DragonSkyInstallProvider";
            uri = FileProvider.getUriForFile(app, authority, file);
            //给目标应用临时授权该Uri路径下的文件的读权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        app.startActivity(intent);

    }

    /**
     * Delegates unchanged to ImageComposite and returns its success flag.
     */
    public static boolean createQRImageToFile(String url, int width, int height, int color, String fileName) {
        return ImageComposite.createQRImageToFile(url, width, height, color, fileName);
    }

    /**
     * Return download/cache directory.
     *
     * @return directory path
     */
    public static String getDownloadCacheDirectory() {
        return Environment.getDownloadCacheDirectory().getAbsolutePath();
    }

    /**
     * type is an Environment directory name such as Environment.DIRECTORY_DOWNLOADS; it returns ""
     * when external storage is not mounted or no directory is returned.
     */
    public static String getExternalStoragePublicDirectory(String type) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStoragePublicDirectory(type);
            return file != null ? file.getAbsolutePath() : "";
        } else {
            Log.w("DragonSky", "getExternalStoragePublicDirectory: no sdcard");
            return "";
        }
    }
}
