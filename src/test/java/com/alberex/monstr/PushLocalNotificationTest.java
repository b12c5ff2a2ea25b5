/*
 * Schedules local notifications through the Unity plugin and advances the main looper's clock with
 * Robolectric's alarm auto-scheduling. It checks that a due notification shows its message and
 * that one that is not yet due stays hidden. It also checks that cancelling one removes its alarm,
 * that cancelling all removes shown notifications and pending alarms, and that deleting all clears
 * the shown ones.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.cynovia.unityplugins.UnityPluginZalvovanS;

import java.time.Duration;

import net.zalvovan.Push;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushLocalNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the application's alarm and notification managers, read after each step to see
     * pending alarms and shown notifications.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void localNotificationShowsItsMessageWhenDueAndCancels() {
        // With auto-scheduling, alarms fire when the looper clock passes their time; without it,
        // after() would fire nothing.
        ShadowAlarmManager.setAutoSchedule(true);
        App.start();
        App.setZone();
        // The returned ID is what cancelLocalNotification takes and what the notification is later
        // looked up by.
        int first = UnityPluginZalvovanS.setLocalNotification(10, "first", 1);
        int second = UnityPluginZalvovanS.setLocalNotification(30, "second", 1);
        UnityPluginZalvovanS.cancelLocalNotification(first);
        App.idle();
        // Of the 10 s and 30 s alarms, the first was cancelled, so only one remains.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // 29 s is one second short of the 30 s delay, so nothing may show yet; one more second
        // makes it due.
        after(29);
        assertEquals(0, shown.size());
        after(1);
        Notification notification = shown.getNotification(second);
        assertEquals("second", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cancelling all also removes a notification already on screen, not just pending ones.
        UnityPluginZalvovanS.cancelAllLocalNotifications();
        App.idle();
        assertEquals(0, shown.size());

        UnityPluginZalvovanS.setLocalNotification(1, "third", 1);
        after(1);
        assertEquals(1, shown.size());
        // A notification shown from a 1 s delay is cleared by Push's own delete-all as well.
        Push.deleteAllNotification();
        assertEquals(0, shown.size());

        // cancelling all cancels the ones still scheduled too
        UnityPluginZalvovanS.setLocalNotification(10, "fourth", 1);
        UnityPluginZalvovanS.setLocalNotification(20, "fifth", 1);
        UnityPluginZalvovanS.cancelAllLocalNotifications();
        App.idle();
        // Both alarms are gone before they are due, and letting 20 s pass confirms neither fires
        // later.
        assertEquals(0, alarms.getScheduledAlarms().size());
        after(20);
        assertEquals(0, shown.size());
    }

    /** Lets seconds pass on the clock, firing the alarms that fall due. */
    private static void after(int seconds) {
        // Advances the main looper's clock, which runs the alarms falling due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
