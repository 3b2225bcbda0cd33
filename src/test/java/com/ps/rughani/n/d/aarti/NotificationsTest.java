/*
 * Robolectric tests of the arti-time alarms. They cover what MainActivity schedules on launch, how
 * the notification settings screen changes it, what AlarmReceiver posts for a fired alarm, which
 * arti a notification tap selects, and how BootReceiver restores alarms after
 * ACTION_BOOT_COMPLETED. Alarms are read back through the shadow AlarmManager into a map from
 * alarmId to "HH:MM". Each test compares that map with defaults(), after removing or replacing
 * entries. tearDown closes the started activities and resets MainActivity's static flags, so each
 * launch acts like a new process.
 */
package com.ps.rughani.n.d.aarti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Arti-time alarms and notifications, their settings, the notification tap and reboot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        Phone.host(Phone.TRACK_MS);
    }

    @After
    public void tearDown() throws Exception {
        Phone.shutDown();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(MainActivity.kPrefs, Context.MODE_PRIVATE);
    }

    /** The alarms set for AlarmReceiver: alarmId to its "HH:MM", each daily and still ahead. */
    private Map<Integer, String> scheduled() {
        // Each alarm must target AlarmReceiver with ACTION_VIEW and repeat daily, which is what
        // SetAlarmHelper sets up.
        Map<Integer, String> byId = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Due strictly after now and at most a day ahead, so a time already past today must
            // have been moved to tomorrow.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            Calendar due = Calendar.getInstance();
            due.setTimeInMillis(alarm.getTriggerAtMs());
            // A missing alarmId reads as 0. A second alarm with the same id would overwrite the
            // first entry rather than show up as extra.
            byId.put(intent.getIntExtra("alarmId", 0),
                    String.format("%02d:%02d", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE)));
        }
        return byId;
    }

    /**
     * The expected map when every slot is enabled at its resource default. The strings are
     * compared as they are, so each default must be written as zero-padded HH:MM to match the
     * formatted value.
     */
    private Map<Integer, String> defaults() {
        Map<Integer, String> byId = new TreeMap<>();
        byId.put(NotificationId.MORNING.getInt(), app.getString(R.string.amNotificationTime));
        byId.put(NotificationId.MIDDAY.getInt(), app.getString(R.string.middayNotificationTime));
        byId.put(NotificationId.EVENING.getInt(), app.getString(R.string.pmNotificationTime));
        return byId;
    }

    /**
     * Cancels each alarm through its own PendingIntent, so a later check sees only what is
     * scheduled afterwards.
     */
    private void cancelAll() {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
    }

    @Test
    public void firstLaunchWritesDefaultsEnablesBootAndSetsAlarmsOnce() throws Exception {
        // The first launch is expected to write the default settings, enable BootReceiver and
        // schedule all three defaults.
        Phone.start(MainActivity.class, Phone.launcher());
        assertTrue(prefs().getBoolean(MainActivity.kEnableMiddayNotification, false));
        assertEquals(app.getString(R.string.pmNotificationTime), prefs().getString(MainActivity.kPMNotificationTime, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertEquals(defaults(), scheduled());

        // After everything is cancelled, a second launch in a fresh process must schedule nothing,
        // so alarms are set on the first launch only.
        Phone.shutDown();
        cancelAll();
        Phone.start(MainActivity.class, Phone.launcher());
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void settingsRoundTripStoresAndResetsTheAlarms() throws Exception {
        MainActivity main = Phone.start(MainActivity.class, Phone.launcher()).get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_notification, 0);
        // The settings screen is opened for a result. Its result code and data are handed back to
        // MainActivity by hand, and MainActivity is then expected to store the changes and reset
        // the alarms.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        NotificationSettingsActivity settings = Phone.start(NotificationSettingsActivity.class, open).get();
        assertTrue(((android.widget.Switch) settings.findViewById(R.id.enableMiddayNotificationId)).isChecked());

        settings.findViewById(R.id.enableMiddayNotificationId).performClick();
        settings.findViewById(R.id.amNotificationTimeId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 5:40 is expected back as "05:40" in preferences. The morning alarm moves to it, and the
        // turned-off midday alarm disappears.
        dialog.updateTime(5, 40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        assertFalse(prefs().getBoolean(MainActivity.kEnableMiddayNotification, true));
        assertEquals("05:40", prefs().getString(MainActivity.kAMNotificationTime, null));
        Map<Integer, String> expected = defaults();
        expected.remove(NotificationId.MIDDAY.getInt());
        expected.put(NotificationId.MORNING.getInt(), "05:40");
        assertEquals(expected, scheduled());

        // Leaving a second settings screen with back is expected to bring up the error alert
        // instead of new settings.
        NotificationSettingsActivity again = Phone.start(NotificationSettingsActivity.class, open).get();
        again.onBackPressed();
        shadowOf(main).receiveResult(open, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(app.getString(R.string.error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void artiTimeAlarmPostsItsNotificationOnly() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids 0 and 4 lie outside the three slots, and ACTION_EDIT is not the alarm action, so
        // none of these may post a notification.
        Intent[] ignored = {new Intent(Intent.ACTION_VIEW).putExtra("alarmId", 0),
                new Intent(Intent.ACTION_VIEW).putExtra("alarmId", 4),
                new Intent(Intent.ACTION_EDIT).putExtra("alarmId", 2)};
        for (Intent intent : ignored) {
            new AlarmReceiver().onReceive(app, intent);
        }
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        Phone.start(MainActivity.class, Phone.launcher());
        // Fires only the alarm whose alarmId is 2. The idle afterwards lets the broadcast run
        // before the notifications are read.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmId", 0) == 2) {
                alarm.operation.send();
            }
        }
        Phone.idle(100);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.morningNotification) + " time",
                shadowOf(posted.get(0)).getContentTitle().toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("arti_notification", 0));
    }

    @Test
    public void notificationTapPicksTheArtiOfThatTime() throws Exception {
        // The index matches the notification id, so a tap with id n is expected to store kArti as
        // the string n. Index 0 is unused.
        String[] arti = {"", "1", "2", "3"};
        for (int id = 1; id <= 3; id++) {
            Intent tap = new Intent(app, MainActivity.class).putExtra("arti_notification", id);
            MainActivity main = Phone.start(MainActivity.class, tap).get();
            assertEquals(arti[id], prefs().getString(MainActivity.kArti, null));
            if (id == 2) {
                FullscreenActivity slideshow = Phone.start(FullscreenActivity.class,
                        new Intent(main, FullscreenActivity.class)).get();
                assertEquals(java.util.Arrays.asList(R.raw.shri_swaminarayan_arti_309021, R.raw.morning_ashtak),
                        Phone.field(slideshow, "mPlayList"));
            }
            Phone.shutDown();
        }

        // A tap while MainActivity is already running is expected to finish the new instance and
        // leave the running one open.
        MainActivity running = Phone.start(MainActivity.class, Phone.launcher()).get();
        MainActivity extra = Phone.start(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("arti_notification", 2)).get();
        assertTrue(extra.isFinishing());
        assertFalse(running.isFinishing());
    }

    @Test
    public void rebootSetsTheAlarmsAgain() throws Exception {
        Phone.start(MainActivity.class, Phone.launcher());
        // The evening slot is disabled and every alarm is cancelled before the boot broadcast, so
        // the map holds only what BootReceiver sets again.
        prefs().edit().putBoolean(MainActivity.kEnablePMNotification, false).apply();
        cancelAll();

        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Phone.idle(100);
        Map<Integer, String> expected = defaults();
        expected.remove(NotificationId.EVENING.getInt());
        assertEquals(expected, scheduled());
    }
}
