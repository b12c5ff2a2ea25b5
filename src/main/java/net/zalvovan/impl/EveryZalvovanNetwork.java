package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.crypto.CipherOption;

// SKELETON: signatures only, to be written for real.
class EveryZalvovanNetwork {
    public static void access(String url, List<String> cookie, String id, HttpAsyncTaskListener listener) {}
    public static void getProfiles(String url, CipherOption option, List<String> cookie, String cn, HttpAsyncTaskListener listener) {}
    public static void getBuddyList(String url, CipherOption option, List<String> cookie, String cpCode, HttpAsyncTaskListener listener) {}
}
