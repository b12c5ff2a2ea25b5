/*
 * Connects the NmssSa security module to the Unity game. create initializes the module with the
 * current activity and a HackDetectCallback, which forwards each detection to Unity's
 * OnDetectNotify as JSON. initSecurity then starts the module with an id, once only, guarded by
 * init_. getCertValue and detectAppFalsification pass straight through, and onPause and onResume
 * forward to the instance when one exists.
 */
package com.cynovia.unityplugins;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanSecurity {
    
    /**
     * Set after the first run call so later initSecurity calls do nothing; it is never reset.
     */
    private static boolean init_ = false;

    static
    {
        Log.Print("Created netmarbles security plugin.");
        Common.addActivityHandler(UnityPluginZalvovanSecurity.class);
    }

    @SuppressWarnings("unused")
    public static void create() {
        Log.Print("NmssMid.getInstObj().init");
        // HackDetectCallback passes the module's detections on to Unity.
        NmssSa.getInstObj().init(UnityPlayer.currentActivity, new HackDetectCallback());
    }

    private static class HackDetectCallback implements NmssSa.DetectCallBack {
        @Override
        public void onDetectNotify(int code, String strExtraInfo) {
            Log.Print("onDetectNotify");

            // For example, code 3 with info "x" sends {"code":3,"strExtraInfo":"x"}. If a put
            // fails, the exception is printed and whatever was already put is still sent.
            JSONObject jo = new JSONObject();
            try {
                jo.put("code", code);
                jo.put("strExtraInfo", strExtraInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDetectNotify", jo.toString());
        }
    }

    @SuppressWarnings("unused")
    public static void initSecurity(final String openId, final String strUrsv, final String strUrsd ) {
        Log.Print("initSecurity");
        // strUrsv and strUrsd are only logged; run receives openId alone.
        if(!init_)
        {
            Log.Print("openId : "+openId+",strUrsv : "+strUrsv+",strUrsd : "+strUrsd);
            NmssSa.getInstObj().run(openId); //구동
            init_ = true;
        }
    }

    @SuppressWarnings("unused")
    public static String getCertValue(final String svrToken) {
        Log.Print("getCertValue");
        // Returns the module's value for the server token unchanged, on the calling thread.
        return NmssSa.getInstObj().getCertValue(svrToken);
    }

    @SuppressWarnings("unused")
    public static void detectAppFalsification(final boolean showMgs, final boolean terminateApp) {
        // Both flags are passed through unchanged to detectApkIntgError.
        NmssSa.getInstObj().detectApkIntgError(showMgs, terminateApp);
    }

    /**
     * callback for pause
     */
    @SuppressWarnings("unused")
    public static void onPause() {

        NmssSa o = NmssSa.getInstObj();

        // Lifecycle forwarding is skipped when getInstObj returns null.
        if (o != null) {
            o.onPause();
        }
    }

    /**
     * callback for resume
     */
    @SuppressWarnings("unused")
    public static void onResume() {

        NmssSa o = NmssSa.getInstObj();

        if (o != null) {
            o.onResume();
        }
    }

}
