/*
 * Robolectric tests of the static device, screen and resource helpers in UnityPluginCommon, Common
 * and ResUtil, each run on a freshly set-up main activity. The first test sets the Android ID,
 * WiFi state, version name and locale, then checks what the getters return, including a UUID built
 * from the ID and the MAC address. The second checks that the web, clipboard, keep-screen-on,
 * activity indicator and exit-dialog calls act on the activity once App.idle() has run the queued
 * work. The third checks permission checks, resource lookup by name and URL encoding.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alberex.monstr.App;
import com.alberex.monstr.MainActivity;
import com.alberex.monstr.R;
import com.cynovia.common.Common;
import com.facebook.ResUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginCommonDeviceTest {
    @Test
    public void deviceValuesComeFromTheDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // With WiFi disabled, the MAC read must still return the connection info's address and
        // must leave WiFi off.
        wifi.setWifiEnabled(false);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.3";
        // The country and language getters follow the default locale, so KOREA gives "KR" and
        // "ko".
        Locale.setDefault(Locale.KOREA);

        String mac = UnityPluginCommon.getMacAddress();
        assertEquals(wifi.getConnectionInfo().getMacAddress(), mac);
        assertFalse(wifi.isWifiEnabled());
        assertEquals("a1b2c3", UnityPluginCommon.getDeviceID());
        // The UUID takes the ID's String hashCode as its high 64 bits and the MAC's hashCode as
        // its low 64 bits.
        assertEquals(new UUID("a1b2c3".hashCode(), mac.hashCode()).toString(), UnityPluginCommon.getUUID());
        assertEquals("Monstr", UnityPluginCommon.getProductName());
        assertEquals("1.0.3", UnityPluginCommon.getBundleVersion());
        assertEquals("KR", UnityPluginCommon.getCountry());
        assertEquals("ko", UnityPluginCommon.getLanguage());
        assertTrue(new File(UnityPluginCommon.getExternalFilesDir()).isDirectory());

        // WiFi not up yet when the address is read: no address
        WifiInfo off = ShadowWifiInfo.newInstance();
        // A null MAC address makes the low half 0 rather than failing.
        shadowOf(off).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(off);
        assertEquals(new UUID("a1b2c3".hashCode(), 0).toString(), UnityPluginCommon.getUUID());
    }

    @Test
    public void screenCallsShowOnTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityPluginCommon.openWeb("http://127.0.0.1/page");
        UnityPluginCommon.copyToClipboard("code-1");
        UnityPluginCommon.keepScreenOn(true);
        UnityPluginCommon.showActivityIndicator(true);
        // The four calls are checked only after App.idle(), since their effects come from queued
        // work.
        App.idle();
        assertEquals(Uri.parse("http://127.0.0.1/page"), shadowOf(activity).getNextStartedActivity().getData());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-1", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The indicator is a ProgressBar inside a RelativeLayout that is added as the first child
        // of the content view.
        assertTrue(((RelativeLayout) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);

        UnityPluginCommon.keepScreenOn(false);
        UnityPluginCommon.showActivityIndicator(false);
        // The message and both button labels are passed as one ampersand-joined string.
        UnityPluginCommon.showExit("Quit?&OK&Cancel");
        App.idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hiding the indicator removes its layout, leaving the content view with no children.
        assertEquals(0, content.getChildCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(activity.isFinishing());
        UnityPluginCommon.showExit("Quit?&OK&Cancel");
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commonAndResUtilFindTheAppsOwn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A device grants the normal permissions the manifest asks for; Robolectric grants none.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(Common.checkPermission(activity, Manifest.permission.INTERNET));
        // CAMERA was never granted, so it must report false.
        assertFalse(Common.checkPermission(activity, Manifest.permission.CAMERA));
        assertEquals(R.drawable.coupon_back_button, Common.getResId(activity, "coupon_back_button"));
        // Spaces become "+", the comma becomes %2C, é's two UTF-8 bytes become %C3%A9, and "/" and
        // "." stay as they are.
        assertEquals("a+b%2C%C3%A9/x.y", Common.urlEncode("a b,\u00e9/x.y".getBytes(StandardCharsets.UTF_8)));
        assertEquals(R.string.app_name, ResUtil.getStringId("app_name"));
        assertEquals(R.layout.nm_login_activity, ResUtil.getLayoutId("nm_login_activity"));
        assertEquals(R.id.nm_sign_activity_webview, ResUtil.getId("nm_sign_activity_webview"));
        // A name with no drawable resource gives 0, even though a string resource has that name.
        assertEquals(0, ResUtil.getDrawableId("app_name"));
    }
}
