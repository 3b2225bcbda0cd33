/*
 * Turns an alarm broadcast into a status-bar notification for one arti time. Only intents with
 * action ACTION_VIEW and an "alarmId" extra from MIDDAY (1) to EVENING (3) go on; anything else
 * returns silently. Tapping the notification opens MainActivity with the same id in the
 * "arti_notification" extra. On Android O and later, channel "1" is created before the builder is
 * made for it, and getArtiTime turns the id into the title.
 */
package com.ps.rughani.n.d.aarti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The null check comes first because contentEquals would throw on a broadcast with no
        // action.
        if ( (null != intent.getAction()) &&
             (intent.getAction().contentEquals(Intent.ACTION_VIEW) )) {

            // Only support arti now.
            int notificationId = intent.getIntExtra("alarmId", 0);
            // A missing extra defaults to 0 (INVALID), and 0 < 1 rejects it; 4 or more is rejected
            // by the upper bound, so only 1, 2 and 3 pass.
            if ((notificationId < NotificationId.MIDDAY.getInt()) ||
                    (notificationId > NotificationId.EVENING.getInt())) {
                return;
            }
            // Intent for tapping or selecting notification.
            Intent selectIntent = new Intent(context, MainActivity.class);
            selectIntent.putExtra("arti_notification", notificationId);
            // The id doubles as the request code, so each of the three times gets its own
            // PendingIntent; FLAG_UPDATE_CURRENT swaps in the new extras when one for that code
            // already exists.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    selectIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;
            // Create channel ID for notification manager.
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isOreoOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            if (!isOreoOrNewer) {
                //noinspection deprecation
                builder = new NotificationCompat.Builder(context);
            } else {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel id "1" here must match the id given to the builder below, or the
                // notification has no channel to post to on O and later.
                NotificationChannel mChannel = new NotificationChannel("1", "Arti", importance);
                if (null != mNotificationManager)
                    mNotificationManager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(context, "1");
            }
            String artiTime = getArtiTime(context, notificationId);
            // The builder keeps only the last setDefaults value, so sound and lights are the
            // defaults that take effect; auto-cancel removes the notification once it is tapped.
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(artiTime)
                    .setContentText("Arti time at BAPS Mandir London")
                    .setDefaults(Notification.DEFAULT_SOUND
                            | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(contentIntent)
                    .setContentInfo("Info");
            // The fixed id 101 means a new arti notification replaces one that is still showing
            // rather than stacking beside it.
            if (null != mNotificationManager)
                mNotificationManager.notify(101, builder.build());
        }
    }

    /**
     * MORNING and EVENING pick their own strings; any other id, which after the range check can
     * only be MIDDAY, falls to the midday string, and " time" is appended in every case.
     */
    private String getArtiTime(Context context, int notificationId) {
        String artiTime;
        if (notificationId == NotificationId.MORNING.getInt()) {
            artiTime = context.getResources().getString(R.string.morningNotification) + " time";
        } else if (notificationId == NotificationId.EVENING.getInt()) {
            artiTime = context.getResources().getString(R.string.eveningNotification) + " time";
        } else {
            artiTime = context.getResources().getString(R.string.middayNotification) + " time";
        }
        return artiTime;
    }

}
