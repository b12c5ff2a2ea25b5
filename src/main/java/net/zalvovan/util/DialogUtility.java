package net.zalvovan.util;

import android.app.Activity;

// SKELETON: signatures only, to be written for real.
public class DialogUtility {
    public static void showRunorInstallGame(Activity activity, String gameInfoUrl, String gameCode, int adKey, Runnable done) {}
}
