/*
 * Runs the app's opening screen: it plays a short audio clip over a background image while daily
 * images are loaded from internal storage or downloaded, then opens the full-screen viewer. On the
 * UI thread, tryLoadingSavedImages runs a load task, then beginDownloading runs a download task,
 * and each reports back through a listener. Static flags shared by the activity, both tasks and
 * the player callback (sCached, sDownLoaded, sSplashShowed) decide when to leave: the clip loops
 * until images are ready, and whichever of audio end or download end comes last opens the viewer.
 * The class also seeds notification settings and alarms, counts launches, shows a hint or feedback
 * panel, and routes drawer menu items to other screens or the browser.
 */
package com.ps.rughani.n.d.aarti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Most state is static, so it is shared by every instance of this activity and by the two static
 * nested tasks. A second instance started from a notification can therefore see that the app is
 * already running. It also means onDestroy must reset the flags that drive the next start.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    static final int sResultCodeBackPressed = 0;
    static final int sResultCodeFinishTask = 1;
    static final String kEnableAMNotification = "enable_am_notification";
    static final String kEnableMiddayNotification = "enable_midday_notification";
    static final String kEnablePMNotification = "enable_pm_notification";
    static final String kAMNotificationTime = "am_notification_time";
    static final String kMiddayNotificationTime = "noon_notification_time";
    static final String kPMNotificationTime = "pm_notification_time";
    static final String kArti = "Arti";

    /**
     * One flag per image slot, set only by the load task: true when the cached file for that slot
     * already carries today's day-of-month name. The download task skips slots marked true.
     */
    private static boolean[] mDownloadedImages;
    /**
     * Boxed, and read in `if` tests by the static tasks as well as the activity. It must be
     * assigned, as onCreate does, before any of them run, or unboxing a null would throw.
     */
    private static Boolean mDebug;
    /**
     * File names on disk for each slot, usually the fixed "_00" names after tryToRenameImage. They
     * are persisted comma-joined under kSavedImages and read back to load the cached bitmaps.
     */
    static String[] sSavedImages;
    /**
     * Day-stamped name each slot was last downloaded as. The load task compares it with today's
     * name to decide whether that slot must be downloaded again.
     */
    private static String[] sCachedImageNames;
    /**
     * Name prefix per slot. The index j is the same slot across sImageNames, sSavedImages,
     * sCachedImageNames and mDownloadedImages.
     */
    private static String[] sImageNames;

    private static DownloadTheImagesAsyncTask mDownloadImagesTask;

    private static LoadSavedImagesAsyncTask mLoadImagesTask;

    /**
     * Set on a launcher start by updateUsageCount; lets onCreate tell that a notification tap
     * arrived while an instance is already running.
     */
    private static Boolean sAppStarted = false;
    /**
     * True once the audio clip has finished with images available. The download listener only
     * opens the viewer when this and sDownLoaded are both true.
     */
    private static Boolean sSplashShowed = false;
    /**
     * True when today's images are all present, either found in the cache (load result above
     * sNumImages) or downloaded successfully.
     */
    private static Boolean sDownLoaded = false;
    /**
     * True when cached images exist but are not all today's; the clip may then end and open the
     * viewer while a download still runs.
     */
    private static Boolean sCached = false;
    /**
     * Target width for every stored image, taken from the scaled width of the first slot so all
     * images share one size.
     */
    private static int sFirstImageWidth;
    /**
     * Target height for downloaded images: the longer screen side, capped at 1000 by
     * setPortraitParameters.
     */
    private static int sScreenHeight;
    /**
     * Holds the notification id read from the launch intent until setNotificationSelectedArti
     * consumes it and puts it back to INVALID.
     */
    private static int kNotificationArtiId = NotificationId.INVALID.getInt();

    private MediaPlayer mPlayer;
    /**
     * Set when setAlarms reports an error; onResume then skips the audio, leaving the error dialog
     * from closeApp on screen.
     */
    private boolean mError = false;
    /**
     * True when this instance finished itself at once because the app was already running.
     * onDestroy then returns early so it does not cancel tasks or reset flags the running instance
     * still uses.
     */
    private boolean mFinish;

    private final static String kCachedImageNames = "kCachedImageNames";
    private final static String kSavedImages = "kSavedImages";
    private final static String kUsageCount = "UsageCount";
    private final static String kShowHintDialog = "show_hint_dialog";
    private final static String kTotalUsageCount = "total_usage_count";
    private final static String kCanAskUserFeedback = "can_ask_for_feedback";
    private final static String kVersionCode ="version_code";

    final static String kPrefs = "com.ps.rughani.n.d.aarti";
    private final static String mBaseUrl = "https://londonmandir.baps.org/wp-content/themes/BAPS/images/daily-murti/";

    private static final int sRequestCode = 0;
    private static final int sRequestCode_menu = 1;
    private static final int sRequestCode_notification_menu = 2;
    private static final int sNumImages = 6;
    /**
     * Start index of the two-digit day within a "yyyyMMdd" string, so substring(6) keeps only the
     * day of month, such as "07".
     */
    private static final int sDateDDIndex = 6;

    /**
     * Initialize the names for the murti images
     */
    private void setImageNames() {
        // Six prefixes, so sNumImages must match their count. Slot 0 also fixes the shared width
        // in both tasks.
        sImageNames = new String[sNumImages];
        sImageNames[0] = "ddm_";
        sImageNames[1] = "ddm_c_";
        sImageNames[2] = "gm_";
        sImageNames[3] = "gm_c_";
        sImageNames[4] = "hkm_";
        sImageNames[5] = "hkm_c_";
    }

    /**
     * Reads the previously saved image names and loads the cached images if available
     */
    private void tryLoadingSavedImages() {
        // Fresh arrays are made on every call, including from onRestart, so nothing from an
        // earlier run carries over unless it is read back from preferences.
        sSavedImages = new String[sNumImages];
        sCachedImageNames = new String[sNumImages];
        mDownloadedImages = new boolean[sNumImages];
        final SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        sDownLoaded = false;
        String _imgs = prefs.getString(kSavedImages, "");
        String _cachedImgs = prefs.getString(kCachedImageNames,"");
        if(!_cachedImgs.isEmpty()) {
            // Only replaces the empty array when something was stored. The array length then
            // follows the stored list rather than sNumImages.
            sCachedImageNames = _cachedImgs.split(",");
        }

        //remove stale images of other days
        cleanUp();
        if(!_imgs.isEmpty()) {
            sSavedImages = _imgs.split(",");
            if (sSavedImages.length > 0) {
                // The cache is read before any download so mDownloadedImages is filled in first.
                // The download then fetches only the slots that are stale or missing.
                mLoadImagesTask = new LoadSavedImagesAsyncTask();
                mLoadImagesTask.setLoadImagesTaskListener(new OnLoadImagesTaskListener() {
                    @Override
                    public void onTaskComplete() {
                        // Downloading always follows loading, even when everything was cached. The
                        // download task returns true at once if the load already set sDownLoaded.
                        beginDownloading();
                        mLoadImagesTask.setLoadImagesTaskListener(null);
                    }
                });
                // This one-argument onPreExecute is a plain method called directly on the UI
                // thread before execute(), setting the directory path the task reads. It is not
                // the framework's no-argument callback.
                mLoadImagesTask.onPreExecute(getApplicationContext().getFilesDir().getAbsolutePath());
                mLoadImagesTask.execute();
            }
        } else {
            // With no saved list there is nothing to load, so the download starts at once and
            // every slot is fetched.
            beginDownloading();
        }
    }

    /**
     * begins the image downloading task
     */
    private void beginDownloading() {
        // Without a connection no task is started, and the clip plays until the user confirms the
        // alert. The viewer can still open later if the load found cached images, since the audio
        // completion checks sCached too.
        if(!isNetworkConnectionAvailable())
        {
            if(mDebug) {
                Log.i("info", "@string/noWifi");
            }
            showNetworkErrorAlert();
        } else {
            mDownloadImagesTask = new DownloadTheImagesAsyncTask();
            mDownloadImagesTask.setDownloadImagesTaskListener(new OnDownloadImagesTaskListener()
            {
                @Override
                public void onTaskComplete(boolean result) {
                    if (result) {
                        // The viewer opens from here only if the clip has already ended. Otherwise
                        // the completion listener in playJay opens it once sDownLoaded is set.
                        if(sSplashShowed && sDownLoaded)
                            showMurtiDarshanImage();

                    } else {
                        Toast.makeText(getApplicationContext(), "Network Error - Please try later",
                                Toast.LENGTH_LONG).show();
                    }

                    // Clears itself after one call so the task stops holding this listener and the
                    // activity it refers to.
                    mDownloadImagesTask.setDownloadImagesTaskListener(null);
                }

                @Override
                public boolean onDeleteFile(String fileName) {
                    return deleteFile(fileName);
                }

            });
            mDownloadImagesTask.onPreExecute(getApplicationContext().getFilesDir().getAbsolutePath());
            mDownloadImagesTask.execute();
        }
    }

    /**
     * Displays the murti darshan images
     */
    private void showMurtiDarshanImage() {
        if(mDebug)
            Log.i("info", "MainActivity.showMurtiDarshanImage");

        // Persists the current file lists, and pauses the player, before handing over to the
        // viewer.
        saveSharedPreferences();
        availableMemoryMB();
        Intent intent = new Intent(getApplicationContext(), FullscreenActivity.class);
        startActivityForResult(intent, sRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("info", "onActivityResult.enter");

        // A finish-task result from the viewer closes this screen as well. Any other result leaves
        // it showing.
        if (requestCode == sRequestCode){
            if (resultCode == sResultCodeFinishTask){
                // On API levels above LOLLIPOP the task is also removed from recents. Older levels
                // only finish this activity.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }

        } else if(requestCode == sRequestCode_menu){

            // Screens opened from the drawer must return RESULT_OK; anything else shows the error
            // dialog that closes the app.
            if(resultCode != Activity.RESULT_OK){
                closeApp();
            }

        } else if(requestCode == sRequestCode_notification_menu){

            // A missing result or missing data is treated as failure. New settings are applied
            // only when both extras are present.
            if((resultCode != Activity.RESULT_OK) || (data == null))
            {
                closeApp();

            } else if((data != null) && data.hasExtra("notificationEnables")
                    && data.hasExtra("notificationTimes"))
            {
                boolean enables[] = data.getBooleanArrayExtra("notificationEnables");
                String times[] = data.getStringArrayExtra("notificationTimes");
                updatePrefs(enables, times);
            }
        }
    }

    /**
     * Runs only when the activity handles configuration changes itself. The clip is paused, the
     * background image is swapped for the new orientation, and resume() starts the clip again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mPlayer != null) {
            mPlayer.pause();
        }

        setFirstImage(newConfig);
        resume();

        if(mDebug)
            Log.i("info", "MainActivity.Config changed");
    }

    /**
     * Continuing on create
     */
    private void continueCreate() {
        if(mDebug)
            Log.i("info", "MainActivity.OnCreate() Enter continueCreate ....");

        // The layout must be set before any findViewById call here or in setFirstImage and
        // showHintDialog.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                    drawer,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);

        // A custom listener is added in place of the toggle so the toggle still animates from
        // these forwarded calls while the clip pauses when the drawer opens and plays again when
        // it closes.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                toggle.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                toggle.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (mPlayer != null) {
                    mPlayer.start();
                }

                toggle.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                toggle.onDrawerStateChanged(newState);
            }
        });

        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Any existing player is stopped and released so playJay makes a new one in onResume.
        if(mPlayer != null)
        {
            if(mDebug)
                Log.e("info", "Error:MainActivity.onCreate() mPlayer is NOT null");

            if(mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
        }

        setFirstImage(getResources().getConfiguration());
        // setAlarms returns true on error. The error flag keeps onResume from playing audio, and
        // returning here skips the hint, usage count and image loading.
        if(setAlarms()) {
            mError = true;
            return;
        }

        // Runs after setAlarms, so a version reset of the usage count only affects the alarm check
        // on later launches.
        setUpdatedAppParams();

        showHintDialog();
        // Counts the launch after showHintDialog has read the old count, so the hint and feedback
        // decision uses the count from before this launch.
        updateUsageCount(this.getIntent());

        setImageNames();
        tryLoadingSavedImages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned on every creation, before any debug check or task start that reads it.
        mDebug = false;
        mFinish = false;

        if(mDebug)
            Log.i("info", "MainActivity.OnCreate() Enter");

        if(savedInstanceState != null)
        {
            Log.e("info", "MainActivity.onCreate have savedInstanceState");
        }

        // Must run before any download, since DownloadTheImagesAsyncTask scales to sScreenHeight.
        setPortraitParameters();
        availableMemoryMB();
        Intent intent = getIntent();
        // A notification launch carries an id. Only ids above INVALID are acted on.
        if((intent != null) && intent.hasExtra("arti_notification"))
        {
            kNotificationArtiId = intent.getIntExtra("arti_notification", NotificationId.INVALID.getInt());
            if(kNotificationArtiId > NotificationId.INVALID.getInt())
            {
                if(mDebug)
                    Log.i("info", "MainActivity.OnCreate() Enter via notification ...");

                // If an instance is already running, this one drops the id and finishes so the
                // running instance keeps going; mFinish stops continueCreate and the cleanup in
                // onDestroy.
                if(MainActivity.sAppStarted) {
                    kNotificationArtiId = NotificationId.INVALID.getInt();
                    mFinish = true;
                    finish();
                } else {

                    // The first launch via a notification stores which arti to select before the
                    // screen is built.
                    setNotificationSelectedArti();
                }
            }
        }

        if(!mFinish) {
            continueCreate();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch below also clears sSplashShowed. A download finishing while another screen
        // is open then does not open the viewer; the clip must complete again first.
        if(mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();

        switch(id) {
            case R.id.nav_about_view:
                // The player was already paused above, so this repeat check finds it not playing.
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent about_activity = new Intent(getApplicationContext(), AboutActivity.class);
                about_activity.putExtra("privacy", "");
                startActivityForResult(about_activity, sRequestCode_menu);
                break;

            case R.id.nav_lyrics_view:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent lyrics_activity = new Intent(getApplicationContext(), ArtiLyricsActivity.class);
                startActivityForResult(lyrics_activity, sRequestCode_menu);
                break;

            case R.id.nav_preferences:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent preferences_activity = new Intent(getApplicationContext(), PreferencesActivity.class);
                preferences_activity.putExtra("mainPage", 0);
                startActivityForResult(preferences_activity, sRequestCode_menu);
                break;

            case R.id.nav_mandir_webview:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent browserWebsite = new Intent(Intent.ACTION_VIEW);
                browserWebsite.setData(Uri.parse("http://londonmandir.baps.org"));
                startActivity(browserWebsite);
                break;

            case R.id.nav_mandir_webview_origin:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent browserOriginWebsite = new Intent(Intent.ACTION_VIEW);
                browserOriginWebsite.setData(Uri.parse("http://londonmandir.baps.org/worship/arti-the-hindu-ceremony-of-light"));
                startActivity(browserOriginWebsite);
                break;

            case R.id.nav_mandir_webview_arti:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent browserArtiWebsite = new Intent(Intent.ACTION_VIEW);
                browserArtiWebsite.setData(Uri.parse("http://londonmandir.baps.org/worship/arti"));
                startActivity(browserArtiWebsite);
                break;

            case R.id.nav_mandir_webview_thal:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent browserThalWebsite = new Intent(Intent.ACTION_VIEW);
                browserThalWebsite.setData(Uri.parse("http://londonmandir.baps.org/worship/thal"));
                startActivity(browserThalWebsite);
                break;

            case R.id.nav_notification:
                sSplashShowed = false;
                if(mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();

                Intent notification_activity = new Intent(getApplicationContext(), NotificationSettingsActivity.class);
                // Uses its own request code so onActivityResult reads the returned enable flags
                // and times.
                startActivityForResult(notification_activity, sRequestCode_notification_menu);
                break;

            default:
                ;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mDebug)
            Log.i("info", "MainActivity.onResume enter");

        // After a setAlarms failure the clip is not started, so it does not play under the error
        // dialog.
        if(!mError)
            resume();
    }

    @Override
    protected void onPause() {
        if(mDebug)
            Log.i("info", "MainActivity.onPause enter");

        super.onPause();
        // State is saved on every pause so the cached file lists survive the process being killed.
        saveSharedPreferences();
        if(mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();

            if(mDebug)
                Log.i("info", "MainActivity.onPause player paused");
        }
    }

    /**
     * Builds the user settings string
     * @param preFs values to join
     * @return the comma separated values
     */
    private String buildSavedPrefs(String []preFs){
        // Joins with commas and no trailing separator: ["a","b","c"] gives "a,b,c". A null or
        // empty array gives "". A null entry is appended as the text "null", which later fails to
        // open as a file and is skipped by the load task.
        StringBuilder sb = new StringBuilder();
        if(preFs != null) {
            for (int i=0; i < (preFs.length-1); i++) {
                sb.append(preFs[i]);
                sb.append(",");
            }

            if (preFs.length > 0) {
                sb.append(preFs[preFs.length - 1]);
            }
        }

        return sb.toString();
    }

    /**
     * Saves the state of the APP for use later when the app is resumed
     */
    private void saveSharedPreferences()
    {
        if(mDebug)
            Log.i("info", "MainActivity.savePref");

        // Pausing here also happens when showMurtiDarshanImage saves before opening the viewer.
        if(mPlayer != null) {
            mPlayer.pause();
        }

        SharedPreferences msharedPreference = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        // Nothing is written until both arrays exist, that is once tryLoadingSavedImages has run.
        if(msharedPreference != null && sSavedImages!=null && sCachedImageNames!=null) {
            String savedImg = buildSavedPrefs(sSavedImages);
            // commit() writes synchronously and returns false on failure, which is only logged.
            if(!msharedPreference.edit().putString(kSavedImages, savedImg).commit())
            {
                Log.i("info", "MainActivity.saveSharedPreferences.kSavedImages error saving prefs!");

            }
            String cacheImg = buildSavedPrefs(sCachedImageNames);
            if(!msharedPreference.edit().putString(kCachedImageNames, cacheImg).commit())
            {
                Log.i("info", "MainActivity.saveSharedPreferences.kCachedImageNames  error saving prefs!");
            }

        } else {
            if (mDebug)
                Log.i("info", "ERROR::MainActivity.onSaveInstanceState sSavedImages or sharedPreference may be null");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mDebug)
            Log.i("info", "MainActivity.onStop enter");

        // The player is fully released on stop. The next onResume then makes a new one through
        // playJay, which restarts the clip from the beginning and clears sSplashShowed.
        if(mPlayer != null) {
            mPlayer.pause();
            int duration = mPlayer.getCurrentPosition();
            if(mDebug)
                Log.i("info", "onStop player paused at " + duration);

            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // Cancelling marks the tasks so their loops throw, and their onPostExecute is replaced by
        // onCancelled, so no listener runs.
        if(mLoadImagesTask!=null) {
            mLoadImagesTask.cancel(true);
        }

        if(mDownloadImagesTask!=null) {
            mDownloadImagesTask.cancel(true);
        }

        if(mDebug)
            availableMemoryMB();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(mDebug)
            Log.i("info", "MainActivity.onRestart enter");

        // Any task still running is cancelled before a fresh load and download cycle starts from
        // the saved preferences.
        if((mLoadImagesTask!=null) && (mLoadImagesTask.getStatus() != AsyncTask.Status.FINISHED)) {
            if(!mLoadImagesTask.isCancelled()) {
                if(mDebug)
                    Log.i("info", "MainActivity.onRestart Cancelling!!");

                mLoadImagesTask.cancel(true);
            }
        }

        if((mDownloadImagesTask!=null) && (mDownloadImagesTask.getStatus() != AsyncTask.Status.FINISHED)) {
            if(!mDownloadImagesTask.isCancelled()) {
                mDownloadImagesTask.cancel(true);
            }
        }

        availableMemoryMB();
        tryLoadingSavedImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDebug)
            Log.i("info", "MainActivity.onDestroy enter");

        // An instance that finished itself because the app was already running must not cancel the
        // shared static tasks or reset flags the running instance relies on.
        if(mFinish){
            if(mDebug)
                Log.i("info", "MainActivity.onDestroy exit notification ");

            return;
        }
        if(mLoadImagesTask!=null) {
            // Listeners are cleared first so a task that completes anyway cannot call back into
            // this destroyed activity.
            mLoadImagesTask.setLoadImagesTaskListener(null);
            if (mLoadImagesTask.getStatus() != AsyncTask.Status.FINISHED) {
                if (!mLoadImagesTask.isCancelled()) {
                    mLoadImagesTask.cancel(true);
                }
            }
        }

        if(mDownloadImagesTask!=null) {
            mDownloadImagesTask.setDownloadImagesTaskListener(null);
            if (mDownloadImagesTask.getStatus() != AsyncTask.Status.FINISHED) {
                if (!mDownloadImagesTask.isCancelled()) {
                    mDownloadImagesTask.cancel(true);
                }
            }
        }

        // Static flags outlive the activity, so they are reset here and the next creation waits
        // for a fresh load or download.
        sDownLoaded = false;

        if(mPlayer != null)
        {
            Log.i("info", "MainActivity.onDestroy() releasing mPlayer");

            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        else
        {
            if(mDebug)
                Log.i("info","MainActivity.onDestroy enter mPlayer is already null");
        }

        sSplashShowed = false;
        sAppStarted = false;
    }

    private void resume()
    {
        playJay();
    }

    private void playJay()
    {
        // A null player means the clip has not started or was released; a new one is created,
        // started, and given the completion listener.
        if(mPlayer == null)
        {
            if(mDebug)
                Log.i("info", "MainActivity.playJay() creating ...");

            sSplashShowed = false;
            mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.jay10s);
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // With neither cached nor downloaded images the clip restarts and loops. Once
                    // either flag is set, the next completion releases the player and opens the
                    // viewer.
                    if(!sCached && !sDownLoaded) {
                        mPlayer.seekTo(0);
                        mPlayer.start();
                    }
                    else {
                        // Recorded before opening the viewer so a download finishing later also
                        // sees that the clip has ended.
                        sSplashShowed = true;
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        showMurtiDarshanImage();
                    }
                }
            });
        }
        else if(!mPlayer.isPlaying())
        {
            // An existing paused player continues from where it stopped.
            mPlayer.start();
        }
    }

    /**
     * Switches back ground mandir image based on current setting of orientation
     * @param config current configuration
     */
    private void setFirstImage(Configuration config) {
        ConstraintLayout constraintLayout = findViewById(R.id.main_constraintLayout);
        if(constraintLayout != null) {
            // Landscape uses one background drawable and every other orientation uses the other.
            // The null check covers calls made before the layout is set.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                constraintLayout.setBackground(getApplication().getResources().
                        getDrawable(R.drawable.mandir_main));
            } else {
                constraintLayout.setBackground(getApplication().getResources().
                        getDrawable(R.drawable.mandir));
            }
        }
    }

    /**
     * Verify is network/wifi is available
     * @return true if a network is connected
     */
    private boolean isNetworkConnectionAvailable(){

        // Returns true only when a service exists, an active network exists, and it reports
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null)
                return false;

            return networkInfo.isConnected();
        }

        return false;
    }

    /**
     * show network error alert if network is not available
     */
    private void showNetworkErrorAlert()
    {
        if(mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();

        AlertDialog.Builder builder;

        try {
            // The Material alert theme is used from LOLLIPOP up; older levels use the default
            // dialog theme.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle("No Network!")
                    .setMessage("Wifi and Mobile network are not available")
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Restarts the clip paused when the alert appeared, so it keeps
                            // looping while images are missing.
                            if(mPlayer != null)
                                mPlayer.start();
                        }
                    }).setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog mDialog = builder.create();
            mDialog.show();

        } catch (Exception e){
            if(mDebug)
                Log.e("info", "MainActivity.Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Update the usage count
     * @param intent the starting intent
     */
    private void updateUsageCount(Intent intent)
    {
        final SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);

        // Only launcher starts (ACTION_MAIN, compared ignoring case) mark the app started and add
        // to the count. A notification launch does neither. Stored 4 becomes 5.
        if ((intent != null) && (intent.getAction() != null)) {
            String action = intent.getAction();
            if ((Intent.ACTION_MAIN.compareToIgnoreCase(action) == 0)) {

                sAppStarted = true;
                int count = prefs.getInt(kUsageCount, 0);
                prefs.edit().putInt(kUsageCount, (count + 1)).apply();

                if(mDebug)
                    Log.i("info", "MainActivity usage count = " + count);
            }
        }
    }

    /**
     * determines available memory
     */
    private void availableMemoryMB()
    {
        // Does nothing unless debug is on. Example: PSS 51200 kB is 52,428,800 bytes; with
        // maxMemory 268,435,456 bytes the logged figure is (268,435,456 - 52,428,800) / 1,048,576
        // = 206 MB.
        if(mDebug) {
            double maxMemory = (Runtime.getRuntime().maxMemory());
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            double memUsage = memInfo.getTotalPss() * 1024; // TotalPss returns total in kB
            double memAvailable = (maxMemory - memUsage) / (1024d * 1024d);

            if (mDebug) {
                Log.i("info", "MainActivity.availableMemoryMB availableMemory " + memAvailable);
            }
        }
    }

    /**
     * initial value setter
     * @param prefs file pointer
     * @return is error
     */
    private boolean setDefaultNotificationEnableStates(SharedPreferences prefs)
    {
        SharedPreferences.Editor editor = prefs.edit();

        boolean error = false;
        try {
            // Each of the three notifications defaults to enabled only when no value is stored, so
            // choices the user saved are kept.
            if(!prefs.contains(kEnableAMNotification)) {
                editor.putBoolean(kEnableAMNotification, true).apply();
            }

            if(!prefs.contains(kEnableMiddayNotification)) {
                editor.putBoolean(kEnableMiddayNotification, true).apply();
            }

            if(!prefs.contains(kEnablePMNotification)) {
                editor.putBoolean(kEnablePMNotification, true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            closeApp();
        }

        return error;
    }

    /**
     * initial arti time setter
     * @param prefs file pointer
     * @return is error
     */
    private boolean setDefaultArtiTimes(SharedPreferences prefs)
    {
        boolean error = false;
        try {
            //set the default values.
            if (!prefs.contains(kAMNotificationTime)) {
                prefs.edit().putString(kAMNotificationTime, getString(R.string.amNotificationTime)).apply();
            }

            if (!prefs.contains(kMiddayNotificationTime)) {
                prefs.edit().putString(kMiddayNotificationTime, getString(R.string.middayNotificationTime)).apply();
            }

            if (!prefs.contains(kPMNotificationTime)) {
                prefs.edit().putString(kPMNotificationTime, getString(R.string.pmNotificationTime)).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            closeApp();
        }

        return error;
    }

    /**
     * Set up alarms when app starts
     * @return is error
     */
    private boolean setAlarms()
    {
        boolean error = false;
        final SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        // Read before any default is written, so it reflects launches counted before this one.
        int count = prefs.getInt(kUsageCount, 0);

        //Set preference
        error = setDefaultNotificationEnableStates(prefs);
        if(error) return true;

        error = setDefaultArtiTimes(prefs);
        if(error) return true;

        // Outside debug, the boot receiver and alarms are set only while the usage count is still
        // 0, such as on the first launch. Later launches keep the alarms already scheduled.
        if((!mDebug) && (count > 0))
            return false;

        //enable the boot receiver
        ComponentName receiver = new ComponentName(getApplicationContext(), BootReceiver.class);
        PackageManager pm =  getApplicationContext().getPackageManager();
        // Enabling the receiver with DONT_KILL_APP lets alarms be set again after a reboot without
        // killing this process.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        //set alarms
        SetAlarmHelper setAlarmHelper = new SetAlarmHelper();
        // SetAlarmHelper reports errors as true, the same convention as this method's return
        // value.
        error = setAlarmHelper.setAlarms(getApplicationContext());
        if(error)
            closeApp();

        return error;
    }

    /**
     * error display and close the APP
     */
    private void closeApp()
    {
        sSplashShowed = false;
        if(mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();

        // The dialog cannot be cancelled, and its only button closes every activity in the task
        // with finishAffinity.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher_round);
        builder.setMessage(R.string.error)
                .setCancelable(false).setNegativeButton(R.string.closeApplication, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Load the arti value based on notification selection
     */
    private void setNotificationSelectedArti()
    {
        final SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        // Maps the notification to the stored arti value: morning gives "2", midday "1", evening
        // "3". Any other id keeps the stored value, which defaults to "1".
        String value = prefs.getString(kArti, "1");

        if(kNotificationArtiId == NotificationId.MORNING.getInt()) {
            value = "2";
        } else if(kNotificationArtiId == NotificationId.MIDDAY.getInt()){
            value = "1";
        } else if(kNotificationArtiId == NotificationId.EVENING.getInt()){
            value = "3";
        }

        kNotificationArtiId = NotificationId.INVALID.getInt();
        prefs.edit().putString(kArti, value).apply();

        kNotificationArtiId = NotificationId.INVALID.getInt();
    }

    /**
     * Update preferences based on notifications settings
     * @param enables notification enable states
     * @param times notification times
     */
    private void updatePrefs(boolean []enables, String []times)
    {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        if(prefs==null || enables==null || times==null )
            return;

        try {
            // Each array is written only when it has exactly three entries, in the order morning,
            // midday, evening.
            if(enables.length == 3)
            {
                prefs.edit().putBoolean(kEnableAMNotification, enables[0]).apply();
                prefs.edit().putBoolean(kEnableMiddayNotification, enables[1]).apply();
                prefs.edit().putBoolean(kEnablePMNotification, enables[2]).apply();
            }

            if(times.length == 3)
            {
                prefs.edit().putString(kAMNotificationTime, times[0]).apply();
                prefs.edit().putString(kMiddayNotificationTime, times[1]).apply();
                prefs.edit().putString(kPMNotificationTime, times[2]).apply();
            }

            // Alarms are rebuilt from the new preferences. A true result means failure and closes
            // the app.
            SetAlarmHelper setAlarms = new SetAlarmHelper();
            if(setAlarms.setAlarms(getApplicationContext()))
                closeApp();

        } catch (Exception e) {
            e.printStackTrace();
            closeApp();
        }
    }

    /**
     * Shows the hint dialog and, when due, the feedback request
     */
    private void showHintDialog()
    {
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        if(prefs!=null) {

            final ConstraintLayout constraintLayout = findViewById(R.id.hint_dialog_layout);
            // measure(0,0) passes UNSPECIFIED specs, so the measured height is the panel's natural
            // height. It sets how far the panel later slides.
            constraintLayout.measure(0,0);
            final float dialogHeight = constraintLayout.getMeasuredHeight()+200f;
            boolean canDisplayFeedback = prefs.getBoolean(kCanAskUserFeedback, true);
            int count = prefs.getInt(kUsageCount, 0);
            // Feedback is offered on every third counted launch while allowed. Count 3 or 6 shows
            // it; 0, 4 or 5 does not.
            boolean displayFeedback = canDisplayFeedback & ((count % 3) == 0) & (count > 0);
            int showCount = prefs.getInt(kShowHintDialog, 0);

            // The panel shows for the first five starts, counted by kShowHintDialog, and again
            // whenever feedback is due even after those five.
            if((showCount < 5) || displayFeedback) {
                Button button = findViewById(R.id.feedbackButtonId);
                CheckBox checkbox = findViewById(R.id.doNotAskCheckBox);
                if(displayFeedback) {
                    button.setVisibility(View.VISIBLE);
                    checkbox.setVisibility(View.VISIBLE);
                }
                else {
                    button.setVisibility(View.GONE);
                    checkbox.setVisibility(View.GONE);
                }

                prefs.edit().putInt(kShowHintDialog, (showCount + 1)).apply();
                constraintLayout.setVisibility(View.VISIBLE);
                // After 6 seconds the panel slides up by its height plus 200 pixels over 1.5
                // seconds, moving it up out of view.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        ConstraintLayout hintLayout = findViewById(R.id.hint_dialog_layout);
                        hintLayout.animate().translationYBy(-dialogHeight).setDuration(1500);
                    }
                };

                Handler hintDialogAnimHandler = new Handler();
                hintDialogAnimHandler.postDelayed(r, 6000);
            } else {
                constraintLayout.setVisibility(View.GONE);
            }

            if(mDebug) {
                Toast.makeText(getApplicationContext(), "Hint count = " + (showCount + 1), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Button action listener for feedback dialog
     * @param v the clicked view
     */
    public void onRateApp(View v)
    {
        // Opens the store listing for this package.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
            startActivity(goToMarket);
            // The flag is cleared only after the store opened. If no app can handle the link, the
            // toast shows and feedback is asked again later.
            prefs.edit().putBoolean(kCanAskUserFeedback, false).apply();

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find PlayStore app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets parameter with new version
     */
    private void setUpdatedAppParams()
    {
        PackageManager manager = getPackageManager();
        try{
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

            final SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
            String version_code = prefs.getString(kVersionCode, "-1");
            // The stored version name defaults to "-1", so the first run and any version change
            // both reset. A null versionName would make compareTo throw and end in the catch,
            // which closes the app.
            if(version_code.compareTo(info.versionName) != 0){

                prefs.edit().putString(kVersionCode, info.versionName).apply();

                int count = prefs.getInt(kUsageCount, 0);
                int total = prefs.getInt(kTotalUsageCount, 0);
                // The per-version count is added into a running total before being set to 0, so
                // the hint panel and feedback timing start over for the new version.
                prefs.edit().putInt(kTotalUsageCount,  (total + count)).apply();

                //reset usage count
                prefs.edit().putInt(kUsageCount, 0).apply();

                // reset hint and feedback display
                prefs.edit().putInt(kShowHintDialog, 0).apply();
                prefs.edit().putBoolean(kCanAskUserFeedback, true).apply();
            }

        } catch (Exception e){
            e.printStackTrace();
           closeApp();
        }
    }

    /**
     * Stores the user choice not to be asked for feedback again
     * @param view the clicked checkbox
     */
    public void onCheckboxClicked(View view)
    {
        CheckBox checkBox = (CheckBox)view;
        // Only checking the box disables feedback. Unchecking it does not turn feedback back on.
        if((checkBox != null) && checkBox.isChecked())
        {
            SharedPreferences prefs = getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
            prefs.edit().putBoolean(kCanAskUserFeedback, false).apply();
        }
    }

    /**
     * Saves the portrait mode  dimensions of the screen
     */
    private void setPortraitParameters(){

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // The longer side counts as the portrait height whatever the current orientation:
        // 1080x1920 or 1920x1080 both give 1920.
        if(point.x > point.y)
            sScreenHeight = point.x;
        else
            sScreenHeight = point.y;

        // Capped so images are scaled to at most 1000 pixels tall; 1920 becomes 1000.
        if(sScreenHeight > 1000) {
            sScreenHeight = 1000;
        }
    }

    /**
     * Deletes files in internal storage whose names contain neither "_00.jpg" nor today's
     * "_DD.jpg". Only the day of month is compared, so on day 07 a file named "gm_07.jpg" is kept
     * and "gm_06.jpg" is removed.
     */
    private void cleanUp()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.UK);
        String day = simpleDateFormat.format(new java.util.Date());
        day = day.substring(sDateDDIndex); //only interested on day number
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        String currentDayFilter = "_"+day+".jpg";
        File dir = new File(path);
        if(dir.isDirectory()) {
            File[] files = dir.listFiles();
            String name;
            for (File file : files) {
                name = file.getName();
                if( !(name.contains("_00.jpg")) && (!name.contains(currentDayFilter)) ) {
                    file = file.getAbsoluteFile();
                    if(file.exists()) {
                        if (file.delete()) {
                            if (mDebug)
                                Log.d("info", "cleanUp::DELETED-" + name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the relevant images
     */
    private static class DownloadTheImagesAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private String mPath;
        /**
         * Kept as a field so onCancelled and the catch block can disconnect the connection opened
         * inside the loop.
         */
        private HttpURLConnection urlConnection = null;

        /**
         * Adds the trailing slash so file names can be appended directly.
         */
        void onPreExecute(final String s) { mPath = s+"/";}
        private OnDownloadImagesTaskListener downloadImagesTaskListener;

        @Override
        protected Boolean doInBackground(Void... voids) {

            if(mDebug)
                Log.i("info", "DownloadTheImagesAsyncTask::doInBackground() Enter");

            boolean result = false;
            long duration = Calendar.getInstance().getTimeInMillis();
            String day;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.UK);
            java.util.Date now = new java.util.Date();
            // Two tries: the first with today's date, the second with the previous day's. An
            // exception on any slot ends the current try.
            int attemptsLeft = 2;

            while(attemptsLeft > 0) {
                try {
                    if(isCancelled())
                        throw new Exception("DownloadTheImagesAsyncTask cancelled");

                    // When the load task already found all of today's images there is nothing to
                    // fetch.
                    if(sDownLoaded) {
                        return true;
                    }

                    // The second try moves back one day, so if today's images are not available
                    // yet the previous day's are used.
                    if(attemptsLeft == 1) {
                        now = getAdjustedDate(now);
                    }

                    day = simpleDateFormat.format(now);
                    day = day.substring(sDateDDIndex); //only interested on day number
                    for (int j=0; j<sNumImages; j++) {

                        if(isCancelled())
                            throw new Exception("DownloadTheImagesAsyncTask cancelled");

                        // Slots the load task found already current are not fetched again.
                        if(mDownloadedImages[j])
                            continue;

                        // The address is the base path, the full yyyyMMdd date as a folder, then
                        // prefix, day of month and ".jpg", so slot "gm_" on day 07 ends in
                        // "/gm_07.jpg".
                        String url = mBaseUrl +simpleDateFormat.format(now)+"/"+sImageNames[j]+day+".jpg";
                        if(mDebug)
                            Log.i("info", url);

                        URL sourceUrl = new URL(url);
                        urlConnection = (HttpURLConnection) sourceUrl.openConnection();
                        urlConnection.connect();

                        Bitmap bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
                        urlConnection.disconnect();
                        // Example: sScreenHeight 1000 and a 2000x1500 bitmap give scale 0.6667, so
                        // slot 0 sets the width to round(2000 x 0.6667) = 1333. Later slots are
                        // forced to 1333x1000 whatever their own aspect.
                        double scale = (double) sScreenHeight / (double) bitmap.getHeight();

                        if(j == 0) {
                            sFirstImageWidth =(int)Math.round((double)bitmap.getWidth()*scale);
                        }

                        bitmap = Bitmap.createScaledBitmap(bitmap,  sFirstImageWidth, sScreenHeight, true);
                        // A failure here throws into the catch, which counts down the attempts.
                        if (bitmap == null) {
                            throw new Exception("Download failed!");
                        }

                        if(saveImageToInternalStorage(bitmap, sImageNames[j]+day+".jpg", j)) {
                            // The dated name is recorded even though the file was renamed, so the
                            // next load can tell whether this slot is still current.
                            sCachedImageNames[j] =sImageNames[j]+day+".jpg";
                            if(mDebug)
                                Log.i("info","Just wrote "+sCachedImageNames[j]);
                        }
                        else
                            throw new Exception("Saving "+sImageNames[j]+day+".jpg failed");
                    }
                    result = true;
                    attemptsLeft = 0;

                } catch (Exception e) {
                    // Any failure, including cancellation, uses up one attempt; after the second
                    // the loop exits with false.
                    attemptsLeft--;
                    result = false;
                    if(urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                    if(mDebug)
                        Log.e("info", "Error: " + e.getMessage());

                    if(mDebug && (attemptsLeft == 0))
                        e.printStackTrace();
                }
            }

            if(urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }

            duration = Calendar.getInstance().getTimeInMillis() - duration;
            // Elapsed milliseconds become seconds for the debug log only; 2500 ms gives 2.5.
            float seconds = (int)duration / (float)1000.0;

            if(mDebug)
                Log.i("info", "MainActivity.DownloadTheImagesAsyncTask Network access time (s) = "+seconds);

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mDebug)
                Log.i("info", "DownloadTheImagesAsyncTask::onPostExecute() Enter result = "+result);

            // A cancelled task never updates sDownLoaded or calls the listener, so a stopped
            // activity gets no callback.
            if(!isCancelled()) {
                sDownLoaded = result;
                if(mDebug)
                    Log.i("info", "DownloadTheImagesAsyncTask::onPostExecute() showMurtiDarshanImage..");

                if(downloadImagesTaskListener != null)
                    downloadImagesTaskListener.onTaskComplete(result);
            }
        }

        private Date getAdjustedDate(Date input)
        {
            // 1000 x 60 x 60 x 24 = 86,400,000 ms, computed in long to stay exact.
            final long dayInMilliSeconds = ((long)1000) * (long)(60 * 60 * 24);
            long time = input.getTime();

            return new Date(time - dayInMilliSeconds);
        }

        /**
         * Writes the bitmap as JPEG at quality 90 under the dated name, then records in
         * sSavedImages the name the file ends up with after renaming. Any exception returns false
         * so the download attempt fails.
         */
        private boolean saveImageToInternalStorage(Bitmap bitmap, String name, int index)
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(mPath+name);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                sSavedImages[index] = tryToRenameImage(name, index);
                if(mDebug)
                Log.i("info","MainActivity.write cache image "+sSavedImages[index]);

                return true;
            }
            catch (Exception e)
            {
                if(mDebug)
                    Log.e("info","ERROR::MainActivity.saveToInternalStorage() "+e.getMessage());

                e.printStackTrace();
                return false;
            }
        }

        /**
         * Renames the dated file to the fixed "_00" name for its slot, for example "gm_07.jpg" to
         * "gm_00.jpg", so the cached copy keeps one name across days and survives cleanUp. The
         * dated name is returned if the rename cannot happen.
         */
        private String tryToRenameImage(String original, int index){

            if(sSavedImages == null)
                return "";

            if(original.isEmpty())
                return original;

            if(sImageNames == null)
                return "";

            String newName = sImageNames[index]+"00.jpg";
            File nameFrom = new File(mPath+original);
            File nameTo = new File(mPath+newName);
            String result = original;

            if(nameFrom.exists()){
                // An old "_00" file must be deleted before the rename. If that delete fails, the
                // dated name is kept and used.
                if(nameTo.exists())
                    if(!nameTo.delete()){
                        return result;
                    }

                if(nameFrom.renameTo(nameTo)){
                    result = newName;
                }
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs on the UI thread after cancel. Disconnecting here can end a transfer still
            // blocked in the background loop.
            if(urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }

            if(mDebug)
                Log.i("info", "MainActivity().DownloadTheImagesAsyncTask.onCancelled() ");
        }

        void setDownloadImagesTaskListener(OnDownloadImagesTaskListener onDownloadImagesTaskListener) {
            this.downloadImagesTaskListener = onDownloadImagesTaskListener;
        }
    }

    /**
     * Loads the previously saved images on a separate task
     */
    private static class LoadSavedImagesAsyncTask extends AsyncTask<Void, Void, Integer> {

        private String mPath;
        void onPreExecute(final String s) { mPath = s+"/";}
        private OnLoadImagesTaskListener onLoadImagesTaskListener;

        @Override
        protected Integer doInBackground(Void... voids) {

            if(mDebug)
                Log.i("info", "MainActivity.LoadSavedImagesAsyncTask::doInBackground() Enter");

            // Starts as true and stays true only while every loaded image matches today's name. An
            // unreadable file also turns it false.
            boolean result = true;
            // Cleared first so an earlier run's cache state is not reused if this load finds
            // nothing.
            sCached = false;
            int count = 0;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.UK);
            String day = simpleDateFormat.format(new java.util.Date());
            day = day.substring(sDateDDIndex); //only interested on day number

            try {
                if(sSavedImages != null && sCachedImageNames != null) {
                    for (int j=0; j < sSavedImages.length; j++) {
                        if(isCancelled())
                            throw new Exception("LoadSavedImagesAsyncTask cancelled");

                        try {
                            FileInputStream fileIn = new FileInputStream(mPath+sSavedImages[j]);
                            Bitmap bitmap = BitmapFactory.decodeStream(fileIn);
                            fileIn.close();
                            if (bitmap != null) {
                                if(mDebug)
                                    Log.i("info", "MainActivity.read cache image "+sSavedImages[j]);

                                String currentImage = sImageNames[j]+day+".jpg";

                                //determining if downloading is needed
                                mDownloadedImages[j] = currentImage.equalsIgnoreCase(sCachedImageNames[j]);

                                if(j == 0) {
                                    // Cached images were stored already scaled, so the first one's
                                    // width is the shared target width.
                                    sFirstImageWidth = bitmap.getWidth();
                                }

                                result = (result) && mDownloadedImages[j];
                                count++;
                            }
                        } catch (Exception e) {
                            result = false;
                            if(mDebug)
                                Log.e("info","MainActivity.readInternalStorage()"+e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // Cancellation mid-loop lands here and reports nothing loaded.
                count = 0;
            }

            int c = 0;
            if(!isCancelled()) {
                // The result packs two facts: the count of images decoded, plus one if all were
                // today's. Six current images give 7, so onPostExecute sets sDownLoaded. Six
                // images with one stale give 6, which sets sCached and leaves the download to
                // fetch the rest. A cancelled task returns 0.
                c = (result)?(count+1):count;
            }

            return c;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if(mDebug)
                Log.i("info", "MainActivity.LoadSavedImagesAsyncTask::onPostExecute() Enter result = "+result);

            if(!isCancelled()) {

                // Exactly sNumImages means usable but not all current, so the clip may end and
                // open the viewer with the cached images.
                if(result == sNumImages)
                    sCached = true;
                if(result > sNumImages)
                    sDownLoaded = true;

                // Fires only when not cancelled; the activity's listener then starts
                // beginDownloading.
                if(onLoadImagesTaskListener != null)
                    onLoadImagesTaskListener.onTaskComplete();
            }
        }

        void setLoadImagesTaskListener(OnLoadImagesTaskListener onLoadImagesTaskListener) {
            this.onLoadImagesTaskListener = onLoadImagesTaskListener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mDebug)
                Log.i("info", "MainActivity().LoadSavedImagesAsyncTask.onCancelled() ");
        }
    }

    /**
     * Callback from the load task to the activity, run on the UI thread from onPostExecute.
     */
    interface OnLoadImagesTaskListener
    {
        void onTaskComplete();
    }

    /**
     * Callback from the download task. onTaskComplete receives the download result; onDeleteFile
     * lets the activity delete a file by name from its private storage.
     */
    interface OnDownloadImagesTaskListener
    {
        void onTaskComplete(boolean result);
        boolean onDeleteFile(String fileName);
    }
}
