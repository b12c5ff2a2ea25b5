package com.alberex.monstr;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers SDK listeners give, in order: each the listener's values joined by spaces, marked
 * "off-UI" when it did not come on the main thread.
 */
class Answers {
    private final List<String> list = new ArrayList<String>();
    private int read;

    synchronized void add(Object... values) {
        // A thread with no looper gets null here, so it is marked off-UI too. The empty start on
        // the main thread keeps the first value free of a leading space.
        StringBuilder text = new StringBuilder(Looper.myLooper() == Looper.getMainLooper() ? "" : "off-UI");
        for (Object value : values)
            text.append(text.length() == 0 ? "" : " ").append(value);
        list.add(text.toString());
    }

    synchronized int size() {
        return list.size();
    }

    /** The answers since the last call, once n have come and no other came for a moment. */
    List<String> next(int n) {
        // After n answers arrive, the pause and idle let extra answers land, so an exact-list
        // assert also catches unexpected ones.
        App.await(() -> size() >= read + n);
        App.sleep(200);
        App.idle();
        // The copy and the read mark are taken together, because answers from background threads
        // can arrive between them.
        synchronized (this) {
            List<String> next = new ArrayList<String>(list.subList(read, list.size()));
            read = list.size();
            return next;
        }
    }
}
