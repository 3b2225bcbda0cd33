package com.ps.rughani.n.d.aarti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot, so they are set again once the phone has started.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored; only a finished boot sets the alarms again from the saved
        // settings.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new SetAlarmHelper().setAlarms(context);
        }
    }
}
