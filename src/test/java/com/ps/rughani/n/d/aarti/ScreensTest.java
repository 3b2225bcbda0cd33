/*
 * Robolectric tests that drive the drawer screens and check what they show, store and return. Each
 * test builds an activity and acts on its views as a user would. It then reads the views, the
 * activity result or the shared preferences. Those preferences are where the screens read their
 * settings on creation and write them on change, so a test can seed them first and check them
 * afterwards.
 */
package com.ps.rughani.n.d.aarti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's own screens: About, lyrics, the arti choice and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Opens the private preferences file named by MainActivity.kPrefs, which the tests use to seed
     * and check the screens' stored values.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.kPrefs, Context.MODE_PRIVATE);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Arti   Version 1.0",
                ((TextView) about.findViewById(R.id.textView_appVersion)).getText().toString());
    }

    /**
     * Pointer 0 stays at (500, 500) while pointer 1 sits span pixels to its right, so the gap
     * between the fingers equals the span. The events go down, second pointer down, moves, second
     * pointer up, then up, 20 ms apart.
     */
    private static void pinch(android.view.View view, float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // For 200 to 800 the gaps are 200, 300 and 800.
        float[] spans = {fromSpan, fromSpan + (toSpan - fromSpan) / 6, toSpan};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 500;
        coords[0].y = 500;
        coords[1].y = 500;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this marks pointer 1 going
        // down; only the first span uses it, and the later ones are moves.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (float span : spans) {
            coords[1].x = 500 + span;
            t += 20;
            view.onTouchEvent(MotionEvent.obtain(t - 20 * 3, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchResizesTheVersesWithinBounds() {
        ArtiLyricsActivity lyrics = Robolectric.setupActivity(ArtiLyricsActivity.class);
        TextView first = lyrics.findViewById(R.id.artiTextView1);
        TextView last = lyrics.findViewById(R.id.artiTextView6);
        // getTextSize is in pixels, so dividing by scaledDensity gives sp; the verses start at 18
        // sp.
        float density = lyrics.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18f, first.getTextSize() / density, 0.01f);
        assertTrue(last.getText().length() > 0);

        // The gesture goes to the verse's grandparent, which the test expects to handle pinches
        // for all verses.
        android.view.View scroll = (android.view.View) first.getParent().getParent();
        pinch(scroll, 200, 800);
        // A fourfold spread would give 72 sp, but the test expects 27, which is 1.5 times the
        // start, as the upper limit.
        assertEquals(27f, first.getTextSize() / density, 0.01f);
        assertEquals(27f, last.getTextSize() / density, 0.01f);
        Phone.idle(1000);
        // A squeeze to a quarter would give 6.75 sp from 27; the test expects 13.5, three quarters
        // of the start, as the lower limit.
        pinch(scroll, 1000, 250);
        assertEquals(13.5f, first.getTextSize() / density, 0.01f);
    }

    @Test
    public void chosenArtiIsStoredAndCheckedOnReturn() {
        PreferencesActivity preferences = Robolectric.setupActivity(PreferencesActivity.class);
        // With nothing stored, radioButton2 is the checked default.
        assertTrue(((RadioButton) preferences.findViewById(R.id.radioButton2)).isChecked());
        preferences.findViewById(R.id.radioButton4).performClick();
        // The fourth button is stored as the string "3".
        assertEquals("3", prefs().getString(MainActivity.kArti, null));

        // A fresh instance reads the stored choice back, so the check moves off the default.
        PreferencesActivity again = Robolectric.setupActivity(PreferencesActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton4)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
    }

    @Test
    public void notificationSettingsShowEditAndReturnTheValues() {
        // These values are seeded before the activity is built so that its creation shows them;
        // the PM time is left unset to check its string-resource default.
        prefs().edit().putBoolean(MainActivity.kEnableAMNotification, true)
                .putBoolean(MainActivity.kEnableMiddayNotification, false)
                .putBoolean(MainActivity.kEnablePMNotification, true)
                .putString(MainActivity.kAMNotificationTime, "07:30").apply();
        ActivityController<NotificationSettingsActivity> controller =
                Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationSettingsActivity settings = controller.get();
        assertTrue(((Switch) settings.findViewById(R.id.enableAMNotificationId)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.enableMiddayNotificationId)).isChecked());
        TextView am = settings.findViewById(R.id.amNotificationTimeId);
        assertEquals("07:30", am.getText().toString());
        assertEquals(settings.getString(R.string.pmNotificationTime),
                ((TextView) settings.<TextView>findViewById(R.id.pmNotificationTimeId)).getText().toString());

        am.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The chosen 6:05 must appear zero-padded as "06:05" once the positive button confirms it.
        dialog.updateTime(6, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:05", am.getText().toString());
        settings.findViewById(R.id.enablePMNotificationId).performClick();

        // Leaving through the home item finishes the activity with RESULT_OK.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        // The flags come in AM, midday, PM order, and the PM switch click turned the third one
        // off; the same values are also saved to the preferences.
        assertArrayEquals(new boolean[] {true, false, false}, result.getBooleanArrayExtra("notificationEnables"));
        assertEquals("06:05", result.getStringArrayExtra("notificationTimes")[0]);
        assertEquals("06:05", prefs().getString(MainActivity.kAMNotificationTime, null));
        assertFalse(prefs().getBoolean(MainActivity.kEnablePMNotification, true));
    }
}
