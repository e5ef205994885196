/*
 * Robolectric tests of SysTools against a launched AppActivity, calling SysTools.init after every
 * launch. The tests cover permission requests, device and telephony info, the clipboard, vibration
 * and toasts, the install intent for an apk, QR code files and storage paths. Most tests use
 * Robolectric shadows to set device state and to read back what was requested, started or shown.
 */
package org.cocos2dx.javascript.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysToolsTest {
    /**
     * The order in which getPermission requests the permissions when none are granted.
     * assertArrayEquals checks this order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private AppActivity app;

    @Before
    public void launch() {
        app = Host.launch();
        SysTools.init();
    }

    @Test
    public void getPermissionRequestsOnlyTheDeniedOnes() {
        // A fresh activity has nothing granted, so all five permissions are requested, with
        // request code 123456.
        SysTools.getPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(123456, request.requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only the permission that is still denied is requested again.
        SysTools.getPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(app).getLastRequestedPermission().requestedPermissions);

        // A new activity, because the old one still records its last request. Once all five are
        // granted, nothing is requested and the record stays null.
        Host.launch();
        SysTools.init();
        shadowOf(AppActivity.app).grantPermissions(PERMISSIONS);
        SysTools.getPermission();
        assertNull(shadowOf(AppActivity.app).getLastRequestedPermission());
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        ShadowBuild.setModel("Phone X");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Six uppercase hex pairs joined by colons, such as 02:00:00:00:00:00.
        assertTrue(SysTools.getMAC().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("a1b2c3", SysTools.getAndroidId());
        assertEquals(Build.VERSION.RELEASE, SysTools.getOSVersion());
        assertEquals("Phone X", SysTools.getOSBrand());
        // Robolectric's device gives an empty user agent.
        assertEquals("", SysTools.getUserAgent());
        // One phone slot gives false and two give true.
        shadowOf(tm).setPhoneCount(1);
        assertFalse(SysTools.checkIsDoubleTelephone());
        shadowOf(tm).setPhoneCount(2);
        assertTrue(SysTools.checkIsDoubleTelephone());
    }

    @Test
    public void phoneIdsAreWithheldOnThisSdk() {
        // The permissions are granted, yet the test expects "0" for each id and an unknown SIM
        // state on Robolectric's SDK.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals("0", SysTools.getMeId());
        assertEquals("0", SysTools.getDeviceId());
        assertEquals("0", SysTools.getDeviceId(1));
        assertEquals(TelephonyManager.SIM_STATE_UNKNOWN, SysTools.getSimState(0));
    }

    @Test
    public void clipboardGivesBackWhatWasCopied() {
        // An empty clipboard reads as "" rather than null.
        assertEquals("", SysTools.getValueFromClp());
        SysTools.cpy2clp("invite code 42");
        assertEquals("invite code 42", SysTools.getValueFromClp());
    }

    @Test
    public void vibrateAndToast() {
        SysTools.vibrate(300);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        SysTools.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installapkOpensThePackageInstallerThroughTheProvider() throws Exception {
        File apk = new File(app.getCacheDir(), "update.apk");
        // The file must exist; the test below shows what happens when it doesn't.
        assertTrue(apk.createNewFile());
        SysTools.installapk(apk.getPath());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        // The stub FileProvider throws unless this authority is declared as a provider, so the
        // manifest has to declare it.
        assertEquals("org.cocos2dx.javascript.DragonSkyInstallProvider", intent.getData().getAuthority());
        // The stub puts the file's absolute path into the Uri.
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installapkOfAMissingFileShowsAToast() {
        String missing = new File(app.getCacheDir(), "missing.apk").getPath();
        SysTools.installapk(missing);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The toast is the fixed message followed by the missing path, and no activity is started.
        assertEquals("安装文件不存在: " + missing, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createQRImageToFileWritesADecodableQrCodeInTheColour() throws Exception {
        int color = Color.rgb(0x20, 0x40, 0xA0);
        String[] urls = {"https://example.com/invite?id=1", "https://example.com/download"};
        for (String url : urls) {
            // Each url gives its own file name from its length: 31.png and 28.png.
            String fileName = new File(app.getCacheDir(), url.length() + ".png").getPath();
            // 200 by 240 is not square, so a swapped width and height would show up in the checks
            // below.
            assertTrue(SysTools.createQRImageToFile(url, 200, 240, color, fileName));

            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            assertEquals(200, bitmap.getWidth());
            assertEquals(240, bitmap.getHeight());
            int[] pixels = new int[200 * 240];
            bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 240);
            Set<Integer> colours = new HashSet<>();
            for (int pixel : pixels) colours.add(pixel);
            // PNG is lossless and Color.rgb is opaque, so exactly the given colour and white come
            // back.
            assertEquals(Set.of(color, Color.WHITE), colours);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 240, pixels)));
            assertEquals(url, new QRCodeReader().decode(image).getText());
        }
    }

    @Test
    public void createQRImageToFileFailsForAMissingFolder() {
        String fileName = new File(app.getCacheDir(), "no-such-folder/qr.png").getPath();
        // FileOutputStream can't create a file in a folder that doesn't exist, and the test
        // expects false and no file.
        assertFalse(SysTools.createQRImageToFile("https://example.com", 100, 100, Color.BLACK, fileName));
        assertFalse(new File(fileName).exists());
    }

    @Test
    public void storageDirectories() {
        assertEquals("/cache", SysTools.getDownloadCacheDirectory());
        // External storage isn't mounted at first, which gives "". Once it is mounted, the path
        // ends in the Downloads folder.
        assertEquals("", SysTools.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String downloads = SysTools.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloads, downloads.endsWith("/" + Environment.DIRECTORY_DOWNLOADS));
    }
}
