/*
 * Stand-in for the Naver login SDK's DeviceAppInfo (the Naver SDK is not here).
 */
package com.nhn.android.naverlogin.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceAppInfo {
    /** Whether a package is installed on the device. */
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
