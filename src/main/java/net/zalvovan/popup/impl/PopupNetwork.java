package net.zalvovan.popup.impl;

import android.content.Context;

import net.zalvovan.core.HttpAsyncTask;

// SKELETON: signatures only, to be written for real.
class PopupNetwork {
    public static void requestMarblePopInfo(Context context, String url, String playerID, HttpAsyncTask.HttpAsyncTaskListener listener) {}

    public static void getNoticeCount(String url, String gameCode, String marketType, HttpAsyncTask.HttpAsyncTaskListener listener) {}
}
