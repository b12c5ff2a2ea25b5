package net.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push values kept on the device in one private preferences file: the push allow flag (0 on,
 * 1 off), the registration ID and the last local notification ID handed out.
 */
public class PushDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Push";
    public static final String KEY_PUSH_ALLOW_FLAG = "ZalvovanS.Push.PushAllowFlag";
    public static final String KEY_REG_ID = "ZalvovanS.Push.RegID";
    public static final String KEY_LOCAL_ID = "ZalvovanS.Push.LocalID";

    private SharedPreferences preference;

    public PushDataManager(Context context) {
        // One file shared by every instance, so separate PushDataManager objects see the same
        // values.
        preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 (push on) until a flag has been saved.
     */
    public int loadPushAllowFlag() {
        return preference.getInt(KEY_PUSH_ALLOW_FLAG, 0);
    }

    public void savePushAllowFlag(int flag) {
        // commit writes before returning, so the flag is stored by the time updatePushInfo calls
        // its listener.
        preference.edit().putInt(KEY_PUSH_ALLOW_FLAG, flag).commit();
    }

    /**
     * No push service issues registration IDs in this app, so the first call generates a random
     * one and stores it; later calls return the same ID.
     */
    public String loadRegId() {
        String regId = preference.getString(KEY_REG_ID, null);
        if (regId == null) {
            // A random version 4 UUID: 36 characters, hex digits grouped 8-4-4-4-12 with hyphens.
            regId = UUID.randomUUID().toString();
            preference.edit().putString(KEY_REG_ID, regId).commit();
        }
        return regId;
    }

    /**
     * The next local notification ID: 1, 2, 3, ... kept across restarts, so an alarm still
     * pending from an earlier run keeps its own ID.
     */
    public int nextLocalID() {
        int localID = lastLocalID() + 1;
        // Stored before it is returned, so after 3 calls the next run starts at 4.
        preference.edit().putInt(KEY_LOCAL_ID, localID).commit();
        return localID;
    }

    /** The last local notification ID handed out, 0 before the first. */
    public int lastLocalID() {
        return preference.getInt(KEY_LOCAL_ID, 0);
    }
}
