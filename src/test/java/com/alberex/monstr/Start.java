package com.alberex.monstr;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

import net.zalvovan.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: starts the app, then makes the plugin calls named in the system property
 * "calls" (e.g. "UnityPluginZalvovanS.setZone dev; UnityPluginZalvovanS.signIn") as CallStatic
 * does, and prints each return value and each message Unity gets. Run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Index of the next Unity message to print, kept across settle() calls so each prints once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        App.start();
        // Settles before the first call so start-up messages print first.
        settle();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            // Blank segments, such as after a trailing ";", are skipped.
            if (words[0].isEmpty())
                continue;
            System.out.println("> " + call.trim());
            Method method = find(words);
            Object value = method.invoke(null, arguments(method, words));
            if (method.getReturnType() != void.class)
                System.out.println("= " + value);
            settle();
        }
    }

    /** The public static method Class.method of the plugins with as many parameters as given. */
    private static Method find(String[] words) throws ClassNotFoundException {
        String[] name = words[0].split("\\.");
        Class<?> type;
        try {
            // Looks in the unityplugins package first, then in common.
            type = Class.forName("com.cynovia.unityplugins." + name[0]);
        } catch (ClassNotFoundException e) {
            type = Class.forName("com.cynovia.common." + name[0]);
        }
        // Among overloads with the same parameter count, which one is found depends on getMethods
        // order, which Java leaves unspecified.
        for (Method method : type.getMethods())
            if (method.getName().equals(name[1]) && method.getParameterCount() == words.length - 1)
                return method;
        throw new IllegalArgumentException("no method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    private static Object[] arguments(Method method, String[] words) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String word = words[i + 1];
            // Each word parsed to its parameter's type; String[] splits on commas ("a,b" gives
            // {"a", "b"}), other types get the word as is. A word that does not parse throws.
            values[i] = types[i] == int.class ? Integer.valueOf(word)
                    : types[i] == long.class ? Long.valueOf(word)
                    : types[i] == double.class ? Double.valueOf(word)
                    : types[i] == boolean.class ? Boolean.valueOf(word)
                    : types[i] == String[].class ? word.split(",") : word;
        }
        return values;
    }

    /**
     * Runs the main looper until no new message came and the SDK's pool was idle for a second
     * (30 s at most), printing the messages.
     */
    private void settle() {
        // Every new message or busy pool thread pushes the quiet time one second further; the loop
        // ends at whichever of quiet time and 30 s comes first.
        long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            App.idle();
            List<String[]> messages = UnityPlayer.getMessages();
            for (; printed < messages.size(); printed++) {
                String[] m = messages.get(printed);
                System.out.println("< " + m[0] + "." + m[1] + "(" + m[2] + ")");
                quiet = System.currentTimeMillis() + 1000;
            }
            if (SessionImpl.getInstance().getThreadPool().getActiveCount() > 0)
                quiet = System.currentTimeMillis() + 1000;
            App.sleep(50);
        }
    }
}
