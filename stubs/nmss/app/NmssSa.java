/*
 * Stand-in for the security module's nmss.app.NmssSa (the native module is not here). It records
 * the calls, derives the cert value from the server token and this app, and checks the app's
 * integrity by comparing the installed package with what init recorded.
 */
package nmss.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class NmssSa {

    /** Fault codes reported to DetectCallBack: the package is gone, or its APK is not the one init saw. */
    public static final int APP_NOT_INSTALLED = 1, APK_CHANGED = 2;

    public interface DetectCallBack {
        void onDetectNotify(int code, String extra);
    }

    private static final NmssSa instance = new NmssSa();

    private Activity activity;
    private DetectCallBack callBack;
    private String sourceDir;

    /** The id given to run, or null before it. */
    public String openId;

    /** True between onPause and onResume. */
    public boolean paused;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, DetectCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        sourceDir = activity.getApplicationInfo().sourceDir;
    }

    public void run(String openId) {
        this.openId = openId;
    }

    /** SHA-256 hex of the server token, this app's package name and its APK path. */
    public String getCertValue(String svrToken) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((svrToken + activity.getPackageName() + sourceDir).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports a fault to the callback given to init, if any; finding none reports nothing. */
    public void detectApkIntgError(final boolean showMsg, final boolean terminateApp) {
        int code;
        String extra;
        try {
            extra = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).sourceDir;
            if (Objects.equals(extra, sourceDir)) {
                return;
            }
            code = APK_CHANGED;
        } catch (PackageManager.NameNotFoundException e) {
            code = APP_NOT_INSTALLED;
            extra = activity.getPackageName();
        }
        if (callBack != null) {
            callBack.onDetectNotify(code, extra);
        }
        activity.runOnUiThread(() -> {
            if (showMsg) {
                Toast.makeText(activity, "App integrity fault", Toast.LENGTH_LONG).show();
            }
            if (terminateApp) {
                activity.finish();
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
