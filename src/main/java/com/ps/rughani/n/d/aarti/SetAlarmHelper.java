/*
 * Schedules up to three daily broadcasts to AlarmReceiver, one per arti time, from the app's
 * shared preferences. setAlarms calls setAlarm for the morning, midday and evening slots in that
 * order. Each call first cancels that slot's alarm. If the slot is enabled, it then schedules a
 * repeating alarm at the stored HH:MM, or at the resource default when none is stored. The
 * NotificationId value serves as both the PendingIntent request code and the "alarmId" extra, so
 * running setAlarms again replaces a slot's alarm rather than adding a second one.
 */
package com.ps.rughani.n.d.aarti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Sets a daily alarm for each enabled arti notification and cancels the disabled ones.
 */
class SetAlarmHelper {

    /**
     * @return true on error
     */
    boolean setAlarms(Context context) {
        // An exception in any slot, such as a stored time without a colon, ends the run at that
        // slot. Later slots are left as they were, and the caller only sees true.
        try {
            SharedPreferences prefs = context.getSharedPreferences(MainActivity.kPrefs, Context.MODE_PRIVATE);
            setAlarm(context, prefs, MainActivity.kEnableAMNotification,
                    MainActivity.kAMNotificationTime, R.string.amNotificationTime, NotificationId.MORNING);
            setAlarm(context, prefs, MainActivity.kEnableMiddayNotification,
                    MainActivity.kMiddayNotificationTime, R.string.middayNotificationTime, NotificationId.MIDDAY);
            setAlarm(context, prefs, MainActivity.kEnablePMNotification,
                    MainActivity.kPMNotificationTime, R.string.pmNotificationTime, NotificationId.EVENING);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void setAlarm(Context context, SharedPreferences prefs, String enableKey, String timeKey,
                          int defaultTime, NotificationId notificationId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("alarmId", notificationId.getInt());
        // The request code, together with the intent's component and action, identifies the
        // PendingIntent, so a slot always maps to the same one. FLAG_UPDATE_CURRENT refreshes its
        // extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context, notificationId.getInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling before the enable check is what turns off a disabled slot. An absent enable
        // key counts as disabled.
        alarmManager.cancel(alarmIntent);
        if (!prefs.getBoolean(enableKey, false)) {
            return;
        }

        // Due at the next HH:MM: today if it is still ahead, else tomorrow.
        int[] hourMinute = Utils.getTimeFromTimeString(
                prefs.getString(timeKey, context.getString(defaultTime)));
        Calendar now = Calendar.getInstance();
        Calendar due = (Calendar) now.clone();
        due.set(Calendar.HOUR_OF_DAY, hourMinute[0]);
        due.set(Calendar.MINUTE, hourMinute[1]);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        // Example: at 14:30 with "05:40" stored, due is today at 05:40, which is not after now, so
        // it moves to tomorrow at 05:40. A time exactly equal to now also moves a day ahead.
        if (!due.after(now)) {
            due.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, due.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
