package com.ps.rughani.n.d.aarti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The phone's part of a run: the site's images, the tracks' lengths and the passing of time. */
final class Phone {
    /**
     * Order matters: savedNames joins them in this order to match the stored lists.
     */
    static final String[] PREFIXES = {"ddm_", "ddm_c_", "gm_", "gm_c_", "hkm_", "hkm_c_"};
    /**
     * Every track lasts 3000 ms, short enough to play a whole playlist in seconds of clock.
     */
    static final int TRACK_MS = 3000;

    private Phone() {
    }

    static String folder(Date day) {
        // The last two characters are the day that the app puts in image names.
        return new SimpleDateFormat("yyyyMMdd", Locale.UK).format(day);
    }

    static Date yesterday() {
        // Exactly 24 hours back, which around a daylight-saving change can fall on the same
        // calendar day.
        return new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
    }

    /** Six solid-colour JPEGs in <root>/<yyyyMMdd>/, named as the app asks for them that day. */
    static void putImages(File root, Date day) throws Exception {
        String date = folder(day);
        File dir = new File(root, date);
        dir.mkdirs();
        int[] colours = {0xFFC06020, 0xFF2060C0, 0xFF20A040, 0xFFA02080, 0xFFE0C020, 0xFF40C0C0};
        for (int i = 0; i < PREFIXES.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            // Named <prefix><dd>.jpg, e.g. gm_c_07.jpg on the 7th, inside that day's folder.
            try (FileOutputStream out = new FileOutputStream(new File(dir, PREFIXES[i] + date.substring(6) + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /**
     * The host's part: the media player is told how long each track is, and animation frames come
     * as the clock moves on rather than all at once.
     */
    static void host(int trackMs) {
        // Every data source reports a length of trackMs, so tracks end on the test clock.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(trackMs, 0));
        // Frames come only as idle moves the clock, so animations advance step by step.
        ShadowChoreographer.setPaused(true);
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets the main looper run for ms of app time, a frame every 100 ms. */
    static void idle(long ms) {
        // Steps of at most 100 ms, so the paused choreographer gives a frame at each: 250 ms runs
        // as 100, 100 and 50.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Runs the main looper, giving background tasks real time, until done or 90 s have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Wall clock, not app clock, because downloads and decoding run on real threads.
        long end = System.currentTimeMillis() + 90000;
        while (!done.getAsBoolean() && System.currentTimeMillis() <= end) {
            // Gives background threads real time, then moves the app clock on 100 ms.
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Reads a private field of the app's, for a look at what it holds. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity through its whole start-up, as the phone would. */
    static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // Kept so that shutDown can close it.
        started.add(controller);
        return controller;
    }

    /** The intent of the next screen that the activity opened for a result, once it has. */
    static Intent opened(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Ends every activity started and lets their background tasks finish, and the process with
     * them: the app's static flags start anew, and no task of one test runs into the next.
     */
    static void shutDown() throws Exception {
        // Closed newest first, so an activity opened from another is closed before its opener.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        started.clear();
        CountDownLatch drained = new CountDownLatch(1);
        // Queued behind any AsyncTask still on the serial executor, so once it has run, those have
        // finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        waitFor(() -> drained.getCount() == 0);
        // Static flags survive from test to test in one JVM; resetting them makes the next launch
        // a first launch.
        for (String flag : new String[] {"sCached", "sDownLoaded", "sSplashShowed", "sAppStarted"}) {
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
    }
}
