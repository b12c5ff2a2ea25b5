package com.alberex.monstr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynovia.unityplugins.UnityPluginZalvovanS;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.zalvovan.impl.SessionImpl;

import org.robolectric.Robolectric;

import platformserver.PlatformServer;

/**
 * Test fixture: the app as Unity starts it, against the platform server stand-in. One app per
 * test class (the SDK keeps its state in singletons and each test class gets its own JVM).
 */
public class App {
    public static PlatformServer server;

    /**
     * Starts the server, points the constants call at it and builds MainActivity through its
     * lifecycle. Robolectric gives each test fresh app data; Unity's recorded messages start
     * empty.
     */
    public static MainActivity start() {
        server = PlatformServer.start();
        System.setProperty("zalvovan.constantsUrl", server.getConstantsUrl());
        // Messages are cleared before the activity is built, so anything its setup sends is kept,
        // while earlier ones are gone.
        UnityPlayer.clearMessages();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Unity's setZone("dev"); waits until the session has the server's constants. */
    public static void setZone() {
        UnityPluginZalvovanS.setZone("dev");
        // A result >= 0 accepts INITIALIZED and any later status.
        await(() -> SessionImpl.getInstance().getStatus().compare(SessionImpl.SessionStatus.INITIALIZED) >= 0);
    }

    /** Runs a plugin call, then waits for Unity's next message named method; returns its text. */
    public static String call(Runnable call, String method) {
        return calls(call, method)[0];
    }

    /** Runs a plugin call, then waits for Unity's next message of each name; returns their texts. */
    public static String[] calls(Runnable call, String... methods) {
        // Only messages after this point count. Each name takes its first match, in any order, and
        // a name listed twice gets the same text both times.
        int from = UnityPlayer.getMessages().size();
        call.run();
        String[] texts = new String[methods.length];
        await(() -> {
            List<String[]> messages = UnityPlayer.getMessages();
            for (int i = from; i < messages.size(); i++)
                for (int j = 0; j < methods.length; j++)
                    if (texts[j] == null && messages.get(i)[1].equals(methods[j]))
                        texts[j] = messages.get(i)[2];
            return !Arrays.asList(texts).contains(null);
        });
        return texts;
    }

    /** Runs the main looper and lets background replies come until done holds (20 s at most). */
    public static void await(BooleanSupplier done) {
        // done is checked before the deadline, so a condition that holds on the last poll still
        // passes. Every poll runs the main looper first, so posted callbacks land before the
        // check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The short pause lets background threads deliver their replies.
            sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The exception is rethrown unchecked so that callers inside lambdas need not declare
            // it.
            throw new RuntimeException(e);
        }
    }
}
