/*
 * Drives the Services timer service under Robolectric the way Android would. Each test starts the
 * service with Unity's extras, then fires the repeating one-second alarm by hand, so that every
 * tick is one more onStartCommand on the same service instance. The tests read the countdown state
 * back from the pref2 shared preferences, the notifications posted under ids 1 (local) and 1000
 * (global), the broadcasts addressed to Reciver and the messages logged under the UnityPlayer tag.
 * Services keeps its timers in static fields, so the @Before method resets them and no test sees
 * another test's counts.
 */
package com.talvedor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<Services> controller;
    private int startId;

    /**
     * Services' timers are static and outlive each test's service instance, so they are set back
     * to a fresh process's values. UnityPlayer.currentActivity is cleared so that nothing reaches
     * Unity unless a test sets an activity.
     */
    @Before
    public void newProcess() {
        UnityPlayer.currentActivity = null;
        Services.calculateCountdownNotification = false;
        Services.currentTimerValue = 0;
        Services.maxCountdownTimerValue = 10;
        Services.currentGlobalTimerValue = 0;
        Services.maxGlobalTimerValue = 10;
    }

    /** The extras Unity starts the service with. */
    private static Intent start(int localTime, int globalTime) {
        return new Intent().putExtra("packageName", "com.talvedor.tools")
                .putExtra("localTimeNotifiTitle", "Chest ready").putExtra("localNotifiContextTitle", "Open it")
                .putExtra("globalTimeNotifiTitle", "Come back").putExtra("globalNotifiContextTitle", "Your town waits")
                .putExtra("startLocal", 1).putExtra("localTime", localTime)
                .putExtra("startGlobal", 1).putExtra("globalTime", globalTime);
    }

    /**
     * Sends the intent through the application so Robolectric records it, then replays the
     * recorded intent on one controller. Only the first call creates the service, so later calls
     * act as repeated starts on a running service, each with a new startId.
     */
    private void startService(Intent intent) {
        app.startService(intent.setClass(app, Services.class));
        Intent started = shadowOf(app).getNextStartedService();
        if (controller == null) {
            controller = Robolectric.buildService(Services.class, started).create();
        }
        controller.withIntent(started).startCommand(0, ++startId);
    }

    /** The repeating alarm fires, as Android does, and starts the service again. */
    private void tick() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled, so it can fire again on every tick.
        // The interval check pins the one-second period that the counts in the tests rely on.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(1000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent starts the service again, and that start is picked up
        // as the next started service.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        controller.withIntent(started).startCommand(0, ++startId);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void eachTickAdvancesTheTimersAndTheirLimitsPostTheNotifications() throws Exception {
        // Local limit 2 and global limit 3, with the start itself as the first command: two ticks
        // are enough to post notification 1 but not 1000, and one more tick posts 1000.
        startService(start(2, 3));
        tick();
        tick();
        assertEquals("Chest ready", notification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_launcher, notification(1).getSmallIcon().getResId());
        assertNull(notification(1000));

        tick();
        assertEquals("Come back", notification(1000).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your town waits", notification(1000).extras.getString(Notification.EXTRA_TEXT));
        // Reaching its limit sets the global counter stored in pref2 back to 0.
        assertEquals(0, app.getSharedPreferences("pref2", 0).getInt("currentGlobalTimerValue", -1));

        // The second broadcast is addressed explicitly to Reciver and carries the counts 1 and 2
        // in value and value1.
        Intent sent = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(Reciver.class.getName(), sent.getComponent().getClassName());
        assertEquals(1, sent.getIntExtra("value", -1));
        assertEquals(2, sent.getIntExtra("value1", -1));

        // cancelNotification is reached through the static Services.instance() and removes the
        // global notification.
        Services.instance().cancelNotification(app);
        assertNull(notification(1000));
    }

    @Test
    public void aRepeatedStartKeepsTheCountAndMinusOneStopsIt() throws Exception {
        // A second start with the same extras keeps the running count. After start, tick and
        // restart, the stored local count is 3, and the null-intent call below raises it to 4.
        startService(start(5, 10));
        tick();
        startService(start(5, 10));
        assertEquals(3, app.getSharedPreferences("pref2", 0).getInt("currentTimerValue", -1));
        // A sticky restart brings no intent.
        controller.get().onStartCommand(null, 0, ++startId);
        assertEquals(4, app.getSharedPreferences("pref2", 0).getInt("currentTimerValue", -1));

        // startLocal -1 stops the local countdown, so the next tick stores 0 and clears
        // calculateCountdownNotification.
        startService(new Intent().putExtra("startLocal", -1));
        tick();
        assertEquals(0, app.getSharedPreferences("pref2", 0).getInt("currentTimerValue", -1));
        assertFalse(app.getSharedPreferences("pref2", 0).getBoolean("calculateCountdownNotification", true));
    }

    @Test
    public void theForegroundNotificationShowsOnlyWhenAsked() throws Exception {
        startService(start(5, 10));
        // Without the forgroundNotifi extra the service never calls startForeground.
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());

        startService(start(5, 10).putExtra("forgroundNotifi", 1).putExtra("forgroundNotificationTitle", "left"));
        Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
        // The foreground title joins the current local count and the given title with two spaces.
        assertEquals("3  left", foreground.extras.getString(Notification.EXTRA_TITLE));
        tick();
        // A tick leaves just one notification in the manager.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void theValuesReachUnitysNativeBridge() {
        // With a current activity set, the calls from the service and from Reciver reach
        // UnityPlayer, which logs each message under the UnityPlayer tag.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        startService(start(4, 6));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The manifest must declare exactly one receiver that matches the first broadcast.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(sent.get(0), 0).size());
        // Clearing the log leaves only the messages produced by the calls below.
        ShadowLog.clear();

        // Android makes a new receiver for each broadcast.
        new Reciver().onReceive(app, sent.get(sent.size() - 1));
        new Reciver().onReceive(app, new Intent("IMEDIA_GETWAY_RECIVER_FILTER_SINGLENOTIFI"));
        controller.get().GetLocalTimerValue();
        controller.get().CallApplication();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // CallApplication opens the package given in the packageName extra.
        assertEquals("com.talvedor.tools", opened.getPackage());
        // Android refuses an activity started from a service without a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The expected list fixes both the text and the order of the bridge messages produced by
        // the four calls above.
        List<String> messages = ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg)
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("NativeBridge.LocalTimerCallback(3)", "NativeBridge.GlobalTimerCallback(5)",
                "NativeBridge.Callback(calling)", "NativeBridge.Callback(1)"), messages);
    }
}
