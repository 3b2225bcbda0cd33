/*
 * Lets the user switch the morning, midday and evening notifications on or off and set each time.
 * At creation, three switches and three time text views are filled from the
 * "com.ps.rughani.n.d.aarti" shared preferences, with resource strings as the default times.
 * Tapping a time opens a picker seeded from its text, and the chosen time is written back as
 * "HH:mm". Only the up button saves: it stores the switch states and times and returns them to the
 * caller as arrays indexed morning, midday, evening.
 */
package com.ps.rughani.n.d.aarti;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

public class NotificationSettingsActivity extends AppCompatActivity {

    /**
     * Click handler for the time views; the clicked view must be a TextView, and entries 0 and 1
     * of the parsed array seed the picker's hour and minute.
     */
    public void onShowSetTimeDialog(View view) {

        final TextView editTime = (TextView) view;
        int[] hourMinute = Utils.getTimeFromTimeString(editTime.getText().toString());
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int mins) {
                        // Hour 7 and minute 5 become "07:05"; Locale.US keeps the digits ASCII
                        // whatever the device locale.
                        String timeString = String.format(Locale.US, "%02d:%02d", hour, mins);
                        editTime.setText(timeString);
                    }
                }, hourMinute[0], hourMinute[1], false);
        timePickerDialog.setTitle(R.string.setTimeTitle);
        timePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Changes are stored only on this path; leaving the screen another way keeps the
            // previously stored values.
            String[] updatedTimes = updateSharedTimePreferences();
            boolean[] updatedEnables = updateSharedEnablePreferences();
            Intent returnIntent = new Intent();
            // Index 0 is morning, 1 midday and 2 evening in both extras.
            returnIntent.putExtra("notificationEnables", updatedEnables);
            returnIntent.putExtra("notificationTimes", updatedTimes);
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_settings);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setNotificationEnableStates();
        setArtiTimes();
    }

    private void setNotificationEnableStates() {
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences("com.ps.rughani.n.d.aarti", MODE_PRIVATE);

        if (null != sharedPreferences) {
            // Writes 100 under "show_hint_dialog" each time the screen opens.
            sharedPreferences.edit().putInt("show_hint_dialog", 100).apply();

            Switch enableAMNotification = findViewById(R.id.enableAMNotificationId);
            // A switch with no stored value starts off.
            enableAMNotification.setChecked(sharedPreferences.getBoolean("enable_am_notification", false));

            Switch enableMiddayNotification = findViewById(R.id.enableMiddayNotificationId);
            enableMiddayNotification.setChecked(sharedPreferences.getBoolean("enable_midday_notification", false));

            Switch enablePMNotification = findViewById(R.id.enablePMNotificationId);
            enablePMNotification.setChecked(sharedPreferences.getBoolean("enable_pm_notification", false));
        }
    }
    private void setArtiTimes() {
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences("com.ps.rughani.n.d.aarti", MODE_PRIVATE);

        if (null != sharedPreferences) {
            TextView pref = findViewById(R.id.amNotificationTimeId);
            // The midday time lives under the "noon_notification_time" key, which must match the
            // key written in updateSharedTimePreferences.
            pref.setText(sharedPreferences.getString("am_notification_time", getString((R.string.amNotificationTime))));
            pref = findViewById(R.id.middayNotificationTimeId);
            pref.setText(sharedPreferences.getString("noon_notification_time", getString(R.string.middayNotificationTime)));
            pref = findViewById(R.id.pmNotificationTimeId);
            pref.setText(sharedPreferences.getString("pm_notification_time", getString((R.string.pmNotificationTime))));
        }
    }
    /**
     * Reads the three time views into an array and stores each under its key; entries stay null if
     * the preferences object is null.
     */
    private String[] updateSharedTimePreferences() {
        String[] times = new String[3];
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences("com.ps.rughani.n.d.aarti", MODE_PRIVATE);

        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            TextView pref = findViewById(R.id.amNotificationTimeId);
            times[0] = pref.getText().toString();
            // The same editor is reused, so each apply commits everything put so far, and all
            // three values end up stored.
            editor.putString("am_notification_time", times[0]).apply();
            pref = findViewById(R.id.middayNotificationTimeId);
            times[1] = pref.getText().toString();
            editor.putString("noon_notification_time", times[1]).apply();
            pref = findViewById(R.id.pmNotificationTimeId);
            times[2] = pref.getText().toString();
            editor.putString("pm_notification_time", times[2]).apply();
        }
        return times;
    }
    /**
     * Reads the three switches into an array and stores each under its key; entries stay false if
     * the preferences object is null.
     */
    private boolean[] updateSharedEnablePreferences() {
        boolean[] updatedEnables = new boolean[3];
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences("com.ps.rughani.n.d.aarti", MODE_PRIVATE);

        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Switch enableNotification = findViewById(R.id.enableAMNotificationId);
            updatedEnables[0] = enableNotification.isChecked();
            editor.putBoolean("enable_am_notification", updatedEnables[0]).apply();
            enableNotification = findViewById(R.id.enableMiddayNotificationId);
            updatedEnables[1] = enableNotification.isChecked();
            editor.putBoolean("enable_midday_notification", updatedEnables[1]).apply();
            enableNotification = findViewById(R.id.enablePMNotificationId);
            updatedEnables[2] = enableNotification.isChecked();
            editor.putBoolean("enable_pm_notification", updatedEnables[2]).apply();
        }
        return updatedEnables;
    }
}
