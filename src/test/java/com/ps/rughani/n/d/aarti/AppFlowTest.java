/*
 * Robolectric tests that drive MainActivity and FullscreenActivity against a local image site
 * served from a temporary folder. setUp fixes the simulated track length and frame pacing and
 * starts the site. tearDown closes every started activity, waits for background tasks, resets
 * MainActivity's static flags and stops the site, so each test begins in a fresh process. Checks
 * read the app's shared preferences, its files directory, private fields through reflection, and
 * Robolectric shadows for dialogs, toasts and started intents.
 */
package com.ps.rughani.n.d.aarti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import mandirsite.MandirSite;

/** Launch, the day's images, the slideshow, the hint, the drawer and rotation. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    @Rule
    public TemporaryFolder siteRoot = new TemporaryFolder();
    private MandirSite site;
    /**
     * The last two characters of yyyyMMdd give the day of the month as two digits, the suffix the
     * app puts on the day's cached image names.
     */
    private final String today = Phone.folder(new Date()).substring(6);

    @Before
    public void setUp() throws Exception {
        Phone.host(Phone.TRACK_MS);
        site = new MandirSite(siteRoot.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        Phone.shutDown();
        site.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.kPrefs, Context.MODE_PRIVATE);
    }

    private static MainActivity launch() {
        return Phone.start(MainActivity.class, Phone.launcher()).get();
    }

    /**
     * Builds the comma-separated list the app stores, one "<prefix><suffix>.jpg" per prefix in
     * PREFIXES order with no leading comma. For example, suffix "00" gives
     * "ddm_00.jpg,ddm_c_00.jpg,gm_00.jpg,…".
     */
    private static String savedNames(String suffix) {
        StringBuilder names = new StringBuilder();
        for (String prefix : Phone.PREFIXES) {
            names.append(names.length() == 0 ? "" : ",").append(prefix).append(suffix).append(".jpg");
        }
        return names.toString();
    }

    @Test
    public void firstLaunchDownloadsTodaysImagesThenOpensTheSlideshow() throws Exception {
        // Seeds an old version and counters so the launch can be checked resetting them. The
        // assertions below expect version "1.0", total_usage_count 10 and UsageCount 1 from these
        // seeded values.
        prefs().edit().putString("version_code", "0.9").putInt("UsageCount", 7).putInt("total_usage_count", 3).apply();
        Phone.putImages(siteRoot.getRoot(), new Date());
        MainActivity main = launch();
        assertTrue(((MediaPlayer) Phone.field(main, "mPlayer")).isPlaying());

        Intent slideshow = Phone.opened(main);
        assertEquals(FullscreenActivity.class.getName(), slideshow.getComponent().getClassName());
        // Six requests, one per prefix, are expected for a fresh download of today's folder.
        assertEquals(6, site.requests());
        for (String prefix : Phone.PREFIXES) {
            // Downloaded images are saved under the fixed suffix 00, while kCachedImageNames keeps
            // the day's suffix, as the next two assertions check.
            assertTrue(prefix, new File(main.getFilesDir(), prefix + "00.jpg").isFile());
        }
        assertEquals(savedNames("00"), prefs().getString("kSavedImages", null));
        assertEquals(savedNames(today), prefs().getString("kCachedImageNames", null));
        assertEquals("1.0", prefs().getString("version_code", null));
        assertEquals(10, prefs().getInt("total_usage_count", 0));
        assertEquals(1, prefs().getInt("UsageCount", 0));
    }

    @Test
    public void yesterdaysImagesAreTakenWhenTodayIsMissingAndBackReturns() throws Exception {
        // Only yesterday's folder is put on the site, so the launch has to fall back to it. The
        // cached names then carry yesterday's day suffix.
        Phone.putImages(siteRoot.getRoot(), Phone.yesterday());
        MainActivity main = launch();
        Intent intent = Phone.opened(main);
        FullscreenActivity slideshow = Phone.start(FullscreenActivity.class, intent).get();
        // Back from the slideshow gives RESULT_CANCELED. Handing that result to MainActivity must
        // not finish it, unlike RESULT_FIRST_USER in the slideshow test.
        slideshow.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(slideshow).getResultCode());
        shadowOf(main).receiveResult(intent, shadowOf(slideshow).getResultCode(), null);
        assertFalse(main.isFinishing());
        String yesterday = Phone.folder(Phone.yesterday()).substring(6);
        assertEquals(savedNames(yesterday), prefs().getString("kCachedImageNames", null));
        assertTrue(new File(main.getFilesDir(), "gm_c_00.jpg").isFile());
    }

    @Test
    public void laterLaunchLoadsTheSavedImagesAndRemovesStaleOnes() throws Exception {
        Phone.putImages(siteRoot.getRoot(), new Date());
        Phone.opened(launch());
        // Ends the first run and stops the site, so the second launch can only use the images the
        // first one saved. The request count staying at 6 shows that nothing new was downloaded.
        Phone.shutDown();
        site.stop();
        // A day suffix that can never equal today's names a file the app should treat as stale and
        // delete on launch.
        String otherDay = today.equals("01") ? "02" : "01";
        File stale = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gm_" + otherDay + ".jpg");
        assertTrue(stale.createNewFile());

        MainActivity main = launch();
        assertFalse(stale.exists());
        assertEquals(FullscreenActivity.class.getName(), Phone.opened(main).getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(6, site.requests());
        // A new site is assigned only so that tearDown has a running one to stop, since the
        // original was stopped above.
        site = new MandirSite(siteRoot.getRoot());
    }

    @Test
    public void noNetworkAlertsAndFailedDownloadToasts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored. A null active network makes the
        // launch show the "No Network!" alert.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals("No Network!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Phone.shutDown();

        // With the network back but no images on the site, the download fails and a toast is
        // expected. waitFor polls because the download runs in the background.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        launch();
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network Error - Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slideshowSweepsThePlaylistPausesAndEnds() throws Exception {
        // With kArti "2" the playlist holds two tracks, as the notifications test shows.
        prefs().edit().putString(MainActivity.kArti, "2").apply();
        Phone.putImages(siteRoot.getRoot(), new Date());
        MainActivity main = launch();
        Intent intent = Phone.opened(main);
        FullscreenActivity slideshow = Phone.start(FullscreenActivity.class, intent).get();
        LinearLayout strip = slideshow.findViewById(R.id.lin_layout_id);
        // Waits until the fourth tile's bitmap is decoded in the background. The strip holds 12
        // views, with the murti1 description at index 2 and murti5 at index 11.
        Phone.waitFor(() -> ((ImageView) strip.getChildAt(3)).getDrawable() != null);
        assertEquals(12, strip.getChildCount());
        assertEquals(slideshow.getString(R.string.murti1), strip.getChildAt(2).getContentDescription());
        assertEquals(slideshow.getString(R.string.murti5), strip.getChildAt(11).getContentDescription());

        ImageButton pause = slideshow.findViewById(R.id.pauseButton);
        pause.performClick();
        assertFalse(((MediaPlayer) Phone.field(slideshow, "mPlayer")).isPlaying());
        assertTrue(((android.animation.Animator) Phone.field(slideshow, "mAnimator")).isPaused());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        // While paused, the strip's translation must not change over a second of app time. After
        // resuming it must have moved left, to a smaller x.
        float x = strip.getTranslationX();
        Phone.idle(1000);
        assertEquals(x, strip.getTranslationX(), 0f);
        pause.performClick();
        assertTrue(((MediaPlayer) Phone.field(slideshow, "mPlayer")).isPlaying());
        Phone.idle(1000);
        assertTrue(strip.getTranslationX() < x);

        // Tapping the strip shows the action bar, which is expected to hide again within the next
        // 3 s.
        strip.performClick();
        Phone.idle(500);
        assertTrue(slideshow.getSupportActionBar().isShowing());
        Phone.idle(3000);
        assertFalse(slideshow.getSupportActionBar().isShowing());

        // More than TRACK_MS of app time has passed since launch, so the second playlist track is
        // selected. One more TRACK_MS completes the playlist.
        assertEquals(R.raw.morning_ashtak, Phone.field(slideshow, "mSelectedArti"));
        Phone.idle(Phone.TRACK_MS);
        assertTrue((Boolean) Phone.field(slideshow, "mMediaCompleted"));

        // 700 s of app time lets the slideshow run out. It finishes with RESULT_FIRST_USER, and
        // that result makes MainActivity finish too.
        Phone.idle(700 * 1000);
        assertTrue(slideshow.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(slideshow).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void hintOnFirstFiveLaunchesAndFeedbackEveryThirdUse() throws Exception {
        // Runs seven launches, each in a fresh process through shutDown except the last, which
        // stays open so its buttons can be clicked. The expected rows show the hint on launches 1
        // to 5 and 7, and the feedback button on launches 4 and 7.
        boolean[] hint = new boolean[7];
        boolean[] feedback = new boolean[7];
        MainActivity main = null;
        for (int i = 0; i < 7; i++) {
            main = launch();
            hint[i] = main.findViewById(R.id.hint_dialog_layout).isShown();
            feedback[i] = main.findViewById(R.id.feedbackButtonId).isShown();
            if (i < 6) Phone.shutDown();
        }
        boolean y = true, n = false;
        assertEquals(Arrays.toString(new boolean[] {y, y, y, y, y, n, y}), Arrays.toString(hint));
        assertEquals(Arrays.toString(new boolean[] {n, n, n, y, n, n, y}), Arrays.toString(feedback));
        assertTrue(main.findViewById(R.id.doNotAskCheckBox).isShown());

        // Clicking feedback opens the store page for the app's package and clears
        // can_ask_for_feedback. The flag is then set back so the do-not-ask checkbox can be seen
        // clearing it on its own.
        main.findViewById(R.id.feedbackButtonId).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.ps.rughani.n.d.aarti", market.getDataString());
        assertFalse(prefs().getBoolean("can_ask_for_feedback", true));

        prefs().edit().putBoolean("can_ask_for_feedback", true).apply();
        main.findViewById(R.id.doNotAskCheckBox).performClick();
        assertFalse(prefs().getBoolean("can_ask_for_feedback", true));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndPages() {
        MainActivity main = launch();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Each row pairs a drawer item with the class of the screen it should start or, for the
        // web items, the data string of its view intent. The loop compares against whichever of
        // the two the started intent carries.
        Object[][] items = {
                {R.id.nav_about_view, AboutActivity.class.getName()},
                {R.id.nav_lyrics_view, ArtiLyricsActivity.class.getName()},
                {R.id.nav_preferences, PreferencesActivity.class.getName()},
                {R.id.nav_notification, NotificationSettingsActivity.class.getName()},
                {R.id.nav_mandir_webview, "http://londonmandir.baps.org"},
                {R.id.nav_mandir_webview_origin, "http://londonmandir.baps.org/worship/arti-the-hindu-ceremony-of-light"},
                {R.id.nav_mandir_webview_arti, "http://londonmandir.baps.org/worship/arti"},
                {R.id.nav_mandir_webview_thal, "http://londonmandir.baps.org/worship/thal"}};
        for (Object[] item : items) {
            assertTrue(drawer.getMenu().performIdentifierAction((Integer) item[0], 0));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(item[1], next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
    }

    @Test
    public void rotationSwitchesTheBackground() {
        // Keeps the controller so configurationChange can apply landscape. The background must
        // switch from mandir to mandir_main, and the activity must not finish.
        ActivityController<MainActivity> controller = Phone.start(MainActivity.class, Phone.launcher());
        View background = controller.get().findViewById(R.id.main_constraintLayout);
        assertEquals(R.drawable.mandir, shadowOf(background.getBackground()).getCreatedFromResId());
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(R.drawable.mandir_main, shadowOf(background.getBackground()).getCreatedFromResId());
        assertFalse(controller.get().isFinishing());
    }
}
