/*
 * Runs the app as a printed walk-through rather than a check. It serves today's images from a
 * temporary folder, launches MainActivity and prints the requests made, the files saved and the
 * screen opened. It then starts the slideshow and, every 2 s of app time for four rounds, prints
 * the playing track, how many strip tiles have a drawable and the strip's x. Finally it lets 700 s
 * pass and prints how the slideshow and MainActivity ended. The finally block shuts the phone down
 * and stops the site even when a step throws.
 */
package com.ps.rughani.n.d.aarti;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import mandirsite.MandirSite;

/**
 * Starts the app as a phone would: `mvn -B test -Dtest=AppStart`. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public TemporaryFolder siteRoot = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        Phone.putImages(siteRoot.getRoot(), new Date());
        MandirSite site = new MandirSite(siteRoot.getRoot());
        // Phone.host runs before any activity starts, so the track length and the paused frame
        // pacing are in place at launch.
        Phone.host(Phone.TRACK_MS);
        try {
            MainActivity activity = Phone.start(MainActivity.class, Phone.launcher()).get();
            System.out.println("Launched MainActivity; the jingle plays while today's images download");
            Intent next = Phone.opened(activity);
            System.out.println("Requests to the image site: " + site.requests());
            System.out.println("Files saved: " + Arrays.toString(activity.getFilesDir().list()));
            System.out.println("Screen opened: " + next.getComponent().getShortClassName());

            FullscreenActivity fullscreen = Phone.start(FullscreenActivity.class, next).get();
            for (int second = 0; second < 8; second += 2) {
                int track = (Integer) Phone.field(fullscreen, "mSelectedArti");
                LinearLayout strip = fullscreen.findViewById(R.id.lin_layout_id);
                int decoded = 0;
                for (int i = 0; i < strip.getChildCount(); i++) {
                    if (((ImageView) strip.getChildAt(i)).getDrawable() != null) decoded++;
                }
                System.out.println("At " + second + " s: playing " + fullscreen.getResources().getResourceEntryName(track)
                        + ", tiles decoded " + decoded + " of " + strip.getChildCount()
                        + ", strip at x=" + strip.getTranslationX());
                Phone.idle(2000);
            }
            Phone.idle(700 * 1000);
            System.out.println("Slideshow finished: " + fullscreen.isFinishing()
                    + ", result " + shadowOf(fullscreen).getResultCode());
            // Passes the slideshow's result back to MainActivity, whose finishing is printed next.
            shadowOf(activity).receiveResult(next, shadowOf(fullscreen).getResultCode(), null);
            System.out.println("MainActivity finished its task: " + activity.isFinishing());
        } finally {
            Phone.shutDown();
            site.stop();
        }
    }
}
