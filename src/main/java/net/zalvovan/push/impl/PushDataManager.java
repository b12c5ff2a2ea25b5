package net.zalvovan.push.impl;

import android.content.Context;

// SKELETON: signatures only, to be written for real.
public class PushDataManager {
    public PushDataManager(Context context) {}

    public int loadPushAllowFlag() { return 0; }
}
