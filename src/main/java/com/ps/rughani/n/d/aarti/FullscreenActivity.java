/*
 * Plays a playlist of raw audio tracks, chosen from a saved preference, while an ObjectAnimator
 * sweeps a horizontal strip of image tiles back and forth by animating its translationX. Each
 * image named in MainActivity.sSavedImages is split into two tiles. Only tiles near the visible
 * window hold decoded bitmaps: a CountDownTimer during the animation, or scroll events while
 * paused, work out the current tile and call addRemoveImageTile to load ahead and release behind.
 * onCreate sets up tile geometry, builds the strip, picks the playlist and starts audio, then
 * setupImageView derives the sweep count and timings from the total duration. Lifecycle callbacks
 * pause, resume or release the shared player and animator, and failures open a dialog that
 * finishes the activity.
 */
package com.ps.rughani.n.d.aarti;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Main aarti display activity: plays the selected audio while the
 * image tiles are swept across the screen.
 */
public class FullscreenActivity extends AppCompatActivity {
    /**
     * Assigned false at the start of onCreate, so every debug log and the debug memory check in
     * the tick handler stay off unless that assignment changes.
     */
    private Boolean mDebug;

    /**
     * Player for the current track only; it is null between tracks, after onStop and after
     * onDestroy, and playArti creates a new one whenever it finds null.
     */
    private MediaPlayer mPlayer;
    /**
     * Strip holding one ImageView per tile, with child index equal to tile id; its translationX is
     * what the sweep animates, and its getX() is read back to find the current tile.
     */
    private LinearLayout mLinearLayout;

    // setup first image tile settings
    private Tile       mFirstSrcTile;
    /**
     * Template for one tile on screen: half the source width scaled to the display height; every
     * ImageTile copies it, and its width is the unit for converting pixel offsets to tile indexes.
     */
    private Tile       mFirstDstTile;
    /**
     * Number of tiles needed to cover the display width, rounded up and never below 2; tiles are
     * loaded up to twice this far ahead of the current one.
     */
    private int        mVisibleTiles;

    /**
     * Indexed by tile id; a null slot means the tile is not loaded, and setupImageView creates the
     * array lazily with mNumImages * 2 slots, matching mMaxNumTiles.
     */
    private ImageTile [] mImageTiles;                // running set of visible tiles

    // current arti, scroll view controls
    private Boolean mHideActionBar;
    /**
     * Direction of the current sweep: set true when the animation starts and flipped on every
     * repeat, so addRemoveImageTile knows which side to load and which side to free.
     */
    private boolean mMovingToLeft;
    /**
     * True while the three-second bar timer is ticking; while set, onLayoutClicked does not toggle
     * the bars again.
     */
    private boolean mShowingActionBar = false;
    /**
     * Set by the first tap and cleared only in the bar timer's onFinish, so taps during the three
     * seconds are ignored.
     */
    private boolean mShowingStatusBar;

    /**
     * When true, the user may scroll the strip by hand and tile loading follows the scroll; while
     * false the scroll listener snaps back to 0 and setHideMediaButton is allowed to move the
     * button.
     */
    private boolean mPaused;
    /**
     * Set by onAnimationCancel so the following onAnimationEnd skips the end-of-show slide and
     * auto-finish.
     */
    private boolean mCancelled;
    /**
     * Playback position saved in onStop and restored by seekTo when playArti recreates the player;
     * reset to 0 for each new playlist and each next track.
     */
    private int mPlayerPosition;
    /**
     * Raw resource id handed to MediaPlayer.create; if mPlayListIndex is past the end, the
     * previous id is kept.
     */
    private int mSelectedArti = 0;

    /**
     * Total show time in milliseconds; getSelectedArti sets it, and it feeds the countdown length,
     * the sweep count and each sweep's duration.
     */
    private int mTimerDuration = 1;

    /**
     * Raw resource ids in play order; mPlayListIndex points at the track now playing and only
     * playNext advances it.
     */
    private ArrayList<Integer> mPlayList;
    private int                mPlayListIndex;
    /**
     * Created once when the last track has ended; because it is non-null afterwards, playNext
     * never posts the termination runnable a second time.
     */
    private Handler            mMediaPlayListCompletedHandler;
    private Runnable           mTerminateMedia;
    /**
     * Lazily created handler that posts mPlayNextMedia after each track completes; removeHandler
     * drops both so nothing runs after onDestroy.
     */
    private Handler mHandler;
    private Runnable mPlayNextMedia;

    /**
     * Nominal pixels per second used only to choose how many sweeps fit in the total duration.
     */
    private final int mVelocity = 100;
    /**
     * Ticks through the whole show to poll the strip position; started with the animation or its
     * resume and cancelled on animation pause and in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    private ObjectAnimator mObjectAnimator;

    // control tile addition
    private int mMaxNumTiles;

    // media completed
    private boolean mMediaCompleted;

    /**
     * Last tile index handled by addRemoveImageTile, starting at 0; an unchanged value makes both
     * the tick handler and addRemoveImageTile skip all work.
     */
    private int mCurrentTile;

    /**
     * One decoder per tile id, kept while the tile is loaded; removeImageTile expects the entry to
     * exist and nulls it.
     */
    private DecodeImageTile[] mDecodeImageTile;
    /**
     * On-screen width of one whole image, that is two destination tiles; it stays 0 until
     * setupImageView reads the first tile, and a zero stops the animation setup.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    /**
     * Count of one-way passes; always even and at least 2, so with REVERSE repeat mode the strip
     * finishes where it started.
     */
    private int mSweepCounter;

    /**
     * Refers to the same object as mObjectAnimator once set up; the lifecycle methods pause,
     * resume and cancel the sweep through this field.
     */
    private Animator mAnimator;
    /**
     * Each image is cut into two tiles: tile id / 2 gives the image index and tile id % 2 gives
     * the left or right half.
     */
    private final int mNumTilesPerImage = 2;
    /**
     * Armed just before the final slide at the end of the show; any scroll event clears it, so the
     * delayed finish runs only if the user did not scroll.
     */
    private boolean mFinishApp = false;

    private int mNumImages;
    /**
     * Converts the PSS figure, which Debug.MemoryInfo reports in kilobytes, into bytes.
     */
    private static final int sKiloBytes = 1024;
    private static final int sMegaBytes = 1 * 1024 * 1024;
    /**
     * Fixed margin in megabytes added to the estimated tile memory before it is compared with the
     * available heap.
     */
    private final static int sSafeHeapGuardMemMb = 4 + 2;

    /**
     * Tap handler that shows the system and action bars for three seconds. Example: mHideActionBar
     * is true, so the tap flips it to false and shows the bars, and onFinish flips it back to true
     * and hides them. mShowingStatusBar blocks further taps until then.
     */
    public void onLayoutClicked (View v) {

        if( !mShowingStatusBar ) {
            mShowingStatusBar = true;
            if (!mShowingActionBar) {
                mHideActionBar = !mHideActionBar;
                setHideStatus(mHideActionBar);

                // show the status bar for 3 sec
                CountDownTimer actionbarTimer = new CountDownTimer(3000, 1000) {
                    // The first tick arrives right after start, so this flag is set almost at once
                    // and stays true until onFinish.
                    public void onTick(long millisUntilFinished) {
                        mShowingActionBar = true;
                    }

                    // Restores the hidden state and clears both guards, so the next tap can show
                    // the bars again.
                    public void onFinish() {
                        mHideActionBar = !mHideActionBar;
                        setHideStatus(mHideActionBar);
                        mShowingActionBar = false;
                        mShowingStatusBar = false;
                    }
                };
                actionbarTimer.start();
            }
        }
    }


    /**
     * Setup order matters: mDebug is set before its first use, mHideActionBar starts true so later
     * setHideStatus calls hide the bars, and the orientation is locked before the layout is
     * inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean setup;

        mDebug = false;
        if( mDebug ) Log.i("info", "FullscreenActivity.onCreate() Enter");

         mPaused = false;
        mHideActionBar = true;

        super.onCreate(savedInstanceState);

        // Locks the activity to the orientation it opened in, so the strip geometry measured below
        // stays valid.
        setCurrentOrientation(getResources().getConfiguration());

        setContentView(R.layout.activity_fullscreen);

        if (this.getSupportActionBar() != null)
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomScrollView scrollView = findViewById(R.id.horizontalScrollView2);
        // The strip starts unscrolled; the animator moves it through translationX, not through
        // scrollX.
        scrollView.setScrollX(0);

        mLinearLayout = findViewById(R.id.lin_layout_id);

        // The scroll listener needs API 23 or higher; on older versions manual scrolling does not
        // drive tile loading.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    int currentTile;
                    boolean movingToLeft;
                    int lastPos;

                    // Any scroll cancels the pending auto-finish that is armed at the end of the
                    // show.
                    mFinishApp = false;
                    // While the show runs, every scroll is snapped back to 0, so only the animator
                    // moves the strip.
                    if( mPaused == false ) {
                        v.setScrollX(0);
                    }
                    else {
                        // Converts the combined translation and old scroll into a tile index.
                        // Example: getX() = -1200, oldScrollX = 300 and tile width 500 give |-1200
                        // - 300| / 500 = 3.
                        currentTile = (int)(Math.abs(mLinearLayout.getX() - oldScrollX)/mFirstDstTile.getWidth());
                        // A growing scrollX brings content from the right, which is treated as the
                        // leftward direction for loading tiles ahead.
                        movingToLeft = (scrollX > oldScrollX);

                        if( currentTile < 0 ) currentTile = 0;
                        if( currentTile > mMaxNumTiles - 1 ) currentTile = mMaxNumTiles - 1;

                        addRemoveImageTile(currentTile, movingToLeft);

                        // Right-most scroll position, less the distance already covered by
                        // translation. Example: strip 6000 px wide, view 1080 px, getX() = -400
                        // gives 4920 - 400 = 4520.
                        lastPos = Math.abs(mLinearLayout.getMeasuredWidth() - v.getWidth()) - (int) Math.abs(mLinearLayout.getX());

                        // Scrolls past that point are pulled back to it, and pending touch input
                        // is cancelled so a fling does not carry on past the end.
                        if ((scrollX) >= lastPos) {
                            // clamp to the end of the layout
                            v.cancelPendingInputEvents();
                            v.scrollTo(lastPos, scrollY);
                        }
                        else
                        {
                            v.scrollTo(scrollX, scrollY);
                        }
                    }
                }
            });
        }

        // Start with MaxNumTiles = 2 tiles/image
        setup = true;
        // Without saved images nothing is set up: no tiles, no layout and no audio. Example: 6
        // images give 12 tiles and 12 decoder slots.
        if( MainActivity.sSavedImages != null && MainActivity.sSavedImages.length > 0) {
            mNumImages  = MainActivity.sSavedImages.length;
            mMaxNumTiles = mNumImages * mNumTilesPerImage;
            // allocation of tile re-use decode buffer
            mDecodeImageTile = new DecodeImageTile[mMaxNumTiles];
        }
        else setup = false;

        // Each step runs only if the one before succeeded; a false result leaves the screen empty
        // with no audio.
        if( setup ) setup = setupFirstTiles();
        if( setup ) setup = createLinearLayout();
        if( setup ) {
            setBackground(getResources().getConfiguration());

            // unless otherwise set leave the screen always on
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mMediaCompleted = false;
            // The playlist must be chosen first, because playArti does nothing with a null or
            // empty list.
            getSelectedArti();
            playArti();

            // The sweep is built only once audio is really playing. Playback is paused here and
            // restarted by onResume, which follows onCreate, because mMediaCompleted is still
            // false.
            if( mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                setupImageView();
            }

        }
    }

    /**
     * onStop released the player, so playArti builds a new one for the same playlist index and
     * seeks to the position saved in onStop.
     */
    @Override
    protected void onRestart() {
       if( mDebug ) Log.i("info", "FullscreenActivity.onRestart() Enter");

        super.onRestart();
        setHideStatus(mHideActionBar);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playArti();
    }

    /**
     * Restarts audio and the sweep, then reapplies the user's pause state, so a show that was
     * paused before leaving is paused again right after the start above.
     */
    @Override
    protected void onResume() {
       if( mDebug ) Log.i("info", "FullscreenActivity.onResume() Enter");
        super.onResume();

        // If Pause button pressed set pause state
        if( mPlayer != null && !mPlayer.isPlaying() && !mMediaCompleted) mPlayer.start();
        if( mAnimator != null && mAnimator.isPaused() ) mAnimator.resume();

        setPauseArti(mPaused);
        setHideStatus(mHideActionBar);
    }

    /**
     * Pause button handler; it toggles between paused and playing.
     */
    public void onPauseArti(View v) {
        setPauseArti(!mPaused);
    }

    /**
     * Only pauses: the player and its position stay in memory for onResume, while onStop does the
     * release.
     */
    @Override
    protected void onPause() {
        super.onPause();
       if( mDebug ) Log.i("info", "FullscreenActivity.onPause() Enter");

        if( mPlayer != null && mPlayer.isPlaying() ) {
            mPlayer.pause();
            if( mDebug ) Log.i("info", "FullscreenActivity.onPause media pos = " + Integer.toString(mPlayer.getCurrentPosition()));
        }

        // use pause - resume - cancel
        if( mAnimator != null && mAnimator.isRunning() ) mAnimator.pause();
    }


    /**
     * Saves the position before releasing, because release loses it, and nulls the player so
     * playArti creates a fresh one in onRestart.
     */
    @Override
    protected void onStop() {
        super.onStop();
      if( mDebug ) Log.i("info", "FullscreenActivity.onStop() Enter");

        if (mPlayer != null) {
            if( mPlayer.isPlaying() ) mPlayer.pause();
            mPlayerPosition = mPlayer.getCurrentPosition();
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // use pause - resume - cancel
        if( mAnimator != null && mAnimator.isRunning() ) mAnimator.pause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * RESULT_CANCELED marks a normal back exit; the end-of-show finish and the error dialog's
     * close button return RESULT_FIRST_USER instead.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Teardown order: the timer and animator are cancelled first, which sets mCancelled so no
     * end-of-show slide starts, pending handler callbacks are dropped, then the player is released
     * and tile bitmaps are recycled. Any exception opens the error dialog.
     */
    @Override
   protected void onDestroy() {
        super.onDestroy();
        try {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if( mCountDownTimer != null ) mCountDownTimer.cancel();
            if( mAnimator != null ) mAnimator.cancel();

            removeHandler();
            if( mDebug ) Log.i("info", "FullscreenActivity.onDestroy() Enter");

            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    if( mDebug ) Log.i("info", "FullscreenActivity.onDestroy media pos = " + Integer.toString(mPlayer.getCurrentPosition()));
                }
                mPlayer.stop();
                if (mDebug) Log.i("info", "FullscreenActivity.onDestroy().stop");
                mPlayer.release();
                mPlayer = null;
            }

            if( mLinearLayout != null ) {
                mLinearLayout.animate().cancel();
                ImageView imgView;

                if( mImageTiles != null ) {
                    // Walks every child; removeImageTile skips tiles that are not loaded, still
                    // decoding or still holding a source bitmap.
                    for( int i = 0; i < mLinearLayout.getChildCount(); i++ ) {
                        imgView = (ImageView) mLinearLayout.getChildAt(i);
                        if( imgView != null) {
                            removeImageTile(i, imgView);
                        }
                    }
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
            closeOrRetryAlert(R.string.error, false);
        }
    }

    /**
     * Builds the sweep from the total duration. Example: mTimerDuration 600000 ms and image width
     * 1000 px give d = 6000 and r = 600 * 100 / 12000 = 5.0, so 10 sweeps, v = 6000 * 10 / 600 =
     * 100 px/s and each sweep lasts 60000 ms. With 500 px tiles the timer ticks every 2500 ms,
     * which is half the time one tile takes to pass. The animator starts only if the media has not
     * finished.
     */
    private void setupImageView() {

        Point displaySize;
        int slideShowRate;

        try {                // General exception block

            // align to start
            mLinearLayout.setTranslationX(0f);
            // requires at least 6 images
            if( mNumImages < 6 ) return;

            // On a shortfall this shows the low-memory dialog; the setup below still runs.
            checkSufficientMemoryAvailable();

            displaySize = new Point();
            this.getWindowManager().getDefaultDisplay().getSize(displaySize);

            // allocate visible images
            if( mImageTiles == null ) mImageTiles = new ImageTile[mNumImages * mNumTilesPerImage];
            // Loads the first 2 * mVisibleTiles tiles so the screen and the next screenful are
            // ready before the sweep starts.
            for( int i = 0 ; i < mVisibleTiles * 2; i++) {
                setImageTile(i, (ImageView)mLinearLayout.getChildAt(i));

                // image width/height taken from the first tile; one image spans 2 tiles
                if( i == 0 ) {
                    mImageWidth = mNumTilesPerImage * mImageTiles[0].getDstTile().getWidth();
                    mImageHeight = mImageTiles[0].getDstTile().getHeight();
                }
            }

            if( mImageWidth <= 0 ) return;

            // total play time in seconds
            slideShowRate = (mTimerDuration / 1000);
            // distance covered by one sweep over six images
            int d = 6 * mImageWidth;
            double r;
            r = (double)(slideShowRate * mVelocity) / ((double)d * 2.0);

            // Rounding up and doubling keeps the count even, so the last pass ends back at
            // translation 0; the floor of 2 gives at least one pass out and one back.
            mSweepCounter = ((int)Math.ceil(r) * 2);
            if( mSweepCounter < 2 ) mSweepCounter = 2;
            if( mDebug ) Log.i("info", "d:" + Integer.toString(d) + " mT:" + Integer.toString(slideShowRate) +  " r:" + Double.toString(r) + " 2r:" + mSweepCounter);

            // v - pixels travelled per second
            int v = d * mSweepCounter / slideShowRate;
            if( mDebug ) Log.i("info", "v:" + Integer.toString(v));
            // duration of a single sweep
            slideShowRate = ((mTimerDuration / mSweepCounter));

            // Farthest left translation: the right edge of the sixth image lines up with the
            // screen edge. Example: 6 * 1000 - 1080 gives -4920.
            float limitX = -((float)(6 * mImageWidth) - displaySize.x);
            // A previous animator is stopped and stripped of listeners so its callbacks cannot act
            // on the new sweep.
            if( mObjectAnimator != null) {
                mObjectAnimator.cancel();
                mObjectAnimator.removeAllListeners();
            }
            mObjectAnimator = ObjectAnimator.ofFloat(mLinearLayout, "translationX", 0f, limitX);
            // REVERSE with mSweepCounter - 1 repeats gives mSweepCounter one-way passes of the
            // duration set below.
            mObjectAnimator.setRepeatCount(mSweepCounter - 1);
            mObjectAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mObjectAnimator.setDuration(slideShowRate);

            // tick interval: half the time needed to cross one tile
            int pickEveryTimeUnit = (int)(((double)mFirstDstTile.getWidth() / (double)v) * 1000/2);

            // Polls rather than listens to animation updates. Example: getX() = -1600 with 500 px
            // tiles gives tile 3, and only a change from mCurrentTile loads or frees tiles.
            mCountDownTimer = new CountDownTimer(mTimerDuration, pickEveryTimeUnit) {
                public void onTick(long millisUntilFinished) {
                    int x = (int) mLinearLayout.getX();
                    int currentTile = (int)(Math.abs(x) / mFirstDstTile.getWidth());

                    if( mDebug ) Log.i("info", "CountDownTimer Ticked  pos = " + Integer.toString(Math.abs(x)) + " Tile = " + Integer.toString(mCurrentTile));
                    if( mCurrentTile != currentTile ) {
                        addRemoveImageTile(currentTile, mMovingToLeft);
                        if (mDebug) availableMemoryMB();
                    }
                }

                public void onFinish() {
                    if( mDebug )Log.i("info", "CountDownTimer finished  ");
                }
            };

            // set up animator
            if( mAnimator != null && mAnimator.isRunning() ){
                // Listeners are removed after cancel so the old listener's cancel and end
                // callbacks are the last it receives.
                mAnimator.cancel();
                mAnimator.removeAllListeners();
            }
            mAnimator = mObjectAnimator;
            // One adapter serves as both the lifecycle and the pause listener; its sweepCount
            // field is only incremented.
            AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
                private int sweepCount;

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // Each run starts moving left from translation 0, and the tile polling timer
                    // starts with it.
                    mMovingToLeft = true;
                    sweepCount = 0;
                    mCancelled = false;

                    if (mDebug) Log.i("info", "FullscreenActivity.onAnimationStart()");
                    mCountDownTimer.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    if (mDebug) Log.i("info", "FullscreenActivity.onAnimationRepeat");
                    sweepCount++;
                    // Each repeat reverses the motion, so the loading direction flips with it.
                    mMovingToLeft = !mMovingToLeft;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mDebug) Log.i("info", "FullscreenActivity.onAnimationEnd()");
                    // Only a natural finish reaches this block: a toast invites scrolling, mPaused
                    // is set so the scroll listener follows the user, the strip glides by l over
                    // 10 s, and 5 s after that the activity finishes, but only if no scroll
                    // cleared mFinishApp and the API level is above 21.
                    if( !mCancelled ) {

                        showCanScrollToast();

                        mPaused = true;
                        float l = -((mImageWidth) - displaySize.x) / 2.0f;
                        Runnable endAction = new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                handler.postDelayed( new Runnable() {
                                    @Override final
                                    public void run() {
                                        if( mFinishApp && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ) {
                                            setResult(RESULT_FIRST_USER);
                                            finish();
                                        }
                                    }
                                }, 5 * 1000);
                            }
                        };
                        // Armed before the glide begins, so a scroll at any time until the delayed
                        // finish runs cancels it.
                        mFinishApp = true;
                        mLinearLayout.animate().setDuration(10 * 1000).translationXBy(l).withEndAction(endAction);

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (mDebug) Log.i("info", "FullscreenActivity.onAnimationCancel()");
                    // Android still calls onAnimationEnd after a cancel, so this flag is what
                    // stops the end-of-show actions.
                    mCancelled = true;
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                    if (mDebug) Log.i("info", "FullscreenActivity.onAnimationPause()");
                    // No tile polling while the sweep is paused; manual scrolls drive tile loading
                    // instead.
                    mCountDownTimer.cancel();
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                    mCountDownTimer.start();
                    if (mDebug) Log.i("info", "FullscreenActivity.onAnimationResume()");
                }
            };

            // Both registrations are needed: pause and resume events go only to pause listeners,
            // which drive the polling timer.
            mAnimator.addListener(animatorListener);
            mAnimator.addPauseListener(animatorListener);
            // After the playlist has finished, the strip is laid out but never animated.
            if( !mMediaCompleted ) mAnimator.start();
        }
        catch( Exception e ) {
            if( mDebug ) Log.e("info", "Error:FullscreenActivity().setImageView - message " +  e.getMessage());
            e.printStackTrace();
            closeOrRetryAlert(R.string.error, false);
        }
    }

    /**
     * LAYOUT_STABLE and LAYOUT_FULLSCREEN are kept in both branches, so content does not reflow
     * when the status bar appears; only the FULLSCREEN flag and the action bar change. The pause
     * button moves with the bars.
     */
    private void setHideStatus (boolean setHide) {

        int flags;
        View decorView = getWindow().getDecorView();

        if( setHide ) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);
            if ( this.getSupportActionBar() != null) this.getSupportActionBar().hide();
        }
        else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);
            if ( this.getSupportActionBar() != null) this.getSupportActionBar().show();
        }

        setHideMediaButton(setHide);
    }

    /**
     * Reads preference "Arti", default "1", and builds the playlist with its total duration in
     * milliseconds. Codes 1 to 3 add a second track's figure to the shared first-track figure,
     * codes 4 and 5 replace it, and any other value uses the final branch.
     */
    private void getSelectedArti() {
        String arti;
        SharedPreferences sharedPreferences = getSharedPreferences ("com.ps.rughani.n.d.aarti", MODE_PRIVATE);
        arti = sharedPreferences.getString("Arti","1");
        mPlayList = new ArrayList<Integer>();

        mTimerDuration = 231528;
        if( arti.equalsIgnoreCase("0") ) {
            // only arti
            mPlayList.add(R.raw.shri_swaminarayan_arti_309021);
        }
        else if( arti.equalsIgnoreCase("1") ) {
            mPlayList.add(R.raw.shri_swaminarayan_arti_309021);
            mPlayList.add(R.raw.thal_orig);
            mTimerDuration += 353750;
        }
        else if( arti.equalsIgnoreCase("2") ) {
            mPlayList.add(R.raw.shri_swaminarayan_arti_309021);
            mPlayList.add(R.raw.morning_ashtak);
            mTimerDuration += 439719;
        }
        else if( arti.equalsIgnoreCase("3") ) {
            mPlayList.add(R.raw.shri_swaminarayan_arti_309021);
            mPlayList.add(R.raw.evening_ashtak);
            mTimerDuration += 897881;
        }
        else if( arti.equalsIgnoreCase("4") ) {
            mPlayList.add(R.raw.thal_orig);
            mTimerDuration = 353750;
        }
        else if( arti.equalsIgnoreCase("5") ) {
            mPlayList.add(R.raw.arti_orig);
            mTimerDuration = 214335;
        }
        else {
            mPlayList.add(R.raw.arti_orig);
            mPlayList.add(R.raw.thal_orig);
            mTimerDuration = 568085;
        }

        // Every new selection starts from the first track at position 0.
        mPlayerPosition = 0;
        mPlayListIndex = 0;
    }

    /**
     * Creates the player only when none exists, so onRestart and playNext reuse this path. Each
     * completion posts a runnable that releases the finished player and calls playNext. A player
     * error opens the close dialog and returns true, which marks the error as handled. Playback
     * starts unless the whole list has finished.
     */
    private void playArti() {
        try {
            if( mPlayList != null && !mPlayList.isEmpty() ) {
                if( mPlayer == null )  {
                    if (mPlayListIndex < mPlayList.size() )  mSelectedArti = mPlayList.get(mPlayListIndex);
                    mPlayer = MediaPlayer.create(getApplicationContext(), mSelectedArti);
                    // Restores the position saved in onStop; for a new track it is 0.
                    mPlayer.seekTo(mPlayerPosition);
                    mPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if( mDebug ) Log.e("info", "FullscreenActivity.playArti.onError() ");
                            closeOrRetryAlert(R.string.mediaPlayerStoppedWorking, false);
                            return true;
                        }
                    });
                    mPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                                // Every track's end posts an advance to playNext.
                                    mPlayNextMedia = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPlayer != null) {
                                                mPlayer.stop();
                                                mPlayer.release();
                                            }
                                            mPlayer = null;
                                            playNext();
                                        }
                                    };

                                    // The handler is made once and reused for every track change;
                                    // removeHandler cancels a pending advance.
                                    if( mHandler == null ) mHandler = new Handler();
                                    mHandler.postDelayed(mPlayNextMedia, 1);
                        }
                    });
                }
            }
            if( !mMediaCompleted) {
                if( mDebug ) Log.i("info", "FullscreenActivity.playArti media pos = " + Integer.toString(mPlayer.getCurrentPosition()));
                mPlayer.start();
            }
        }
        catch( Exception ex ) {
            if( mDebug ) Log.e("info", "Error:FullscreenActivity.playArti() Exception msg - "  + ex.getMessage());
            ex.printStackTrace();
            closeOrRetryAlert(R.string.error, false);
        }
    }

    /**
     * Advances the index; if another track exists it plays from 0 on a new player, since the
     * completion runnable already nulled mPlayer. Past the last track the termination runnable is
     * posted once.
     */
    private void playNext() {
        if( mPlayList != null && !mPlayList.isEmpty() ) {
            mPlayListIndex = mPlayListIndex + 1;
            if( mPlayListIndex < mPlayList.size() ) {
                mPlayerPosition = 0;
                playArti();
            }
            else {
                if( mMediaPlayListCompletedHandler == null ) {
                    mTerminateMedia = new Runnable() {
                        @Override
                        public void run() {

                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                             if( mPlayer != null && mPlayer.isPlaying() ) {
                                    mPlayer.pause();
                                    mPlayer.stop();
                            }
                            // Once set, playArti, onResume and setupImageView no longer start
                            // audio or the sweep.
                            mMediaCompleted = true;
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                         }
                    };
                    mMediaPlayListCompletedHandler = new Handler();
                    mMediaPlayListCompletedHandler.postDelayed( mTerminateMedia, 1 );
                }
            }
        }
    }

    /**
     * Audio follows the requested state even with no animator; the sweep, button icon and mPaused
     * change only while the animator is running and the button exists.
     */
    private void setPauseArti(boolean pause) {

        if( mDebug ) Log.i("info", "FullscreenActivity.setPauseArti state " + Boolean.toString(pause));
        if( mPlayer != null ) {
            if( pause ) {
                if( mPlayer.isPlaying() ) {
                    mPlayer.pause();
                }
            }
            else {
                if( !mPlayer.isPlaying() ) {
                    mPlayer.start();
                }
            }
        }

        ImageButton b = findViewById(R.id.pauseButton);
        if( mAnimator != null && mAnimator.isRunning() && b != null) {
            if (pause) {
                if( !mAnimator.isPaused() ) {
                    mAnimator.pause();
                    showCanScrollToast();
                    if( mDebug ) Log.i("info", "FullscreenActivity.setPauseArti PAUSED ");
                }
                b.setImageDrawable(this.getResources().getDrawable(android.R.drawable.ic_media_play));
                mPaused = true;
            } else {

                HorizontalScrollView scrollView = findViewById(R.id.horizontalScrollView2);
                // A resumed sweep animates translationX from where it paused, so any manual scroll
                // is undone first to keep the two offsets from adding up.
                scrollView.setScrollX(0);

                if (mAnimator.isPaused()) {
                    mAnimator.resume();
                    if( mDebug ) Log.i("info", "FullscreenActivity.setPauseArti RESUMED ");
                }
                b.setImageDrawable(this.getResources().getDrawable(android.R.drawable.ic_media_pause));
                // mPaused must be false before setHideMediaButton, which does nothing while
                // paused.
                mPaused = false;
                setHideMediaButton(true);
            }
        }
    }

    /**
     * Slides the pause button 250 px down to hide it or back to 0 over 500 ms; while paused it
     * stays put so the user can reach it.
     */
    private void setHideMediaButton(boolean hide) {

        if( !mPaused ) {
            ImageButton b = findViewById(R.id.pauseButton);
            if (hide) b.animate().setDuration(500).translationY(250);
            else b.animate().setDuration(500).translationY(0);
        }
    }


    /**
     * Exit application alert
     */
    private void closeOrRetryAlert( @StringRes int error, boolean enableRetry) {

        // Marks the show paused and pauses only the audio; the sweep animation is left running.
        mPaused = true;
        // pause the media only
        if( mPlayer != null && mPlayer.isPlaying() ) mPlayer.pause();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher_round);
        // The dialog cannot be dismissed; closing returns RESULT_FIRST_USER, and the optional
        // retry returns RESULT_CANCELED. Both finish the activity.
        builder.setMessage(error)
                    .setCancelable(false)
                    .setNegativeButton(R.string.closeApplication, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    });
        if( enableRetry ) {
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes pending track-advance and termination callbacks so neither runs after the activity
     * is destroyed.
     */
    private void removeHandler() {
        // Tidy for exit
        if( mHandler != null ) {
            if( mPlayNextMedia != null ) {
                mHandler.removeCallbacks(mPlayNextMedia);
                mPlayNextMedia = null;
            }
            mHandler = null;
        }

        if( mMediaPlayListCompletedHandler != null ) {
            if( mTerminateMedia != null ) {
                mMediaPlayListCompletedHandler.removeCallbacks(mTerminateMedia);
                mTerminateMedia = null;
            }
            mMediaPlayListCompletedHandler = null;
        }
    }

    /**
     * Requests whichever fixed orientation matches the current configuration; null leaves it
     * unchanged.
     */
    private void setCurrentOrientation(Configuration configuration) {

        if( configuration == null ) return;
        if( configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else  {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setBackground(Configuration configuration) {

        if( configuration == null ) return;
        HorizontalScrollView h = findViewById(R.id.horizontalScrollView2);
        if( configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            h.setBackgroundResource(R.color.black_overlay);
        }
        else  {
            h.setBackgroundResource(R.color.black_overlay);
        }
    }

    /**
     * Estimates memory for three times the visible tiles at four bytes per pixel, plus the guard.
     * Example: 500 x 1080 tiles with 3 visible give 540000 * 4 * 9 / 1048576 ≈ 18.5 MB, plus 6
     * gives 24.5 MB.
     */
    private void checkSufficientMemoryAvailable() {

        double maxMemory = availableMemoryMB();
        double tileLength = mFirstDstTile.getWidth() * mFirstDstTile.getHeight();
        double requiredMemory = (tileLength * 4 * (mVisibleTiles * 3) / sMegaBytes) + sSafeHeapGuardMemMb;
        if( mDebug ) Log.i("info", "FullscreenActivity.checkSufficientMemoryAvailable RequiredMem = " + Double.toString(requiredMemory));
        if( maxMemory < requiredMemory ) {
            if( mDebug ) Log.e("info", "Error:FullscreenActivity().setImageView OutOfMemoryError!! - ");
            closeOrRetryAlert(R.string.lowMemError, false);
        }
    }

    /**
     * Heap limit minus the process's total PSS, in megabytes; PSS comes in kilobytes and is
     * converted to bytes first.
     */
    private double availableMemoryMB() {

        double maxMemory = Runtime.getRuntime().maxMemory();
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // process memory usage in bytes
        double usedMemory = memoryInfo.getTotalPss() * sKiloBytes;

        double availableMemory = (maxMemory - usedMemory) / sMegaBytes;
        if( mDebug ) Log.i("info", "FullscreenActivity.availableMemoryMB availableMemory " + Double.toString(availableMemory));

        return availableMemory;
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; only the
     * first saved image is measured, and its size is used for every tile. Returns null when there
     * are no images.
     */
    private BitmapFactory.Options getSrcImageOutConfig() {

        String srcPath;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if( mNumImages > 0 ) {
            srcPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MainActivity.sSavedImages[0];
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            return options;
        }
        return null;
    }

    /**
     * setup first tiles
     */
    private boolean setupFirstTiles(){

        // Scales so the image height fills the display height. Example: display 1920 x 1080 and
        // image 2000 x 1500 give scale 0.72, source tiles 1000 px wide, destination tiles 1440 / 2
        // = 720 px wide and 720 / 1000 * 1500 = 1080 px high, and ceil(1920 / 720) = 3 visible
        // tiles.
        int dstTileWidth, dstTileHeight, srcTileWidth;
        Point displaySize = new Point();

        this.getWindowManager().getDefaultDisplay().getSize(displaySize);
        BitmapFactory.Options options = getSrcImageOutConfig();
        if( options == null ) return false;

        // Scale and fit image to fit display
        double scaleFactor = (double)displaySize.y / (double)options.outHeight;

        srcTileWidth  = options.outWidth / mNumTilesPerImage;
        dstTileWidth  = ((int)(scaleFactor * (double)options.outWidth)) / mNumTilesPerImage;

        mFirstSrcTile = new Tile(0, 0, options.outWidth / mNumTilesPerImage, options.outHeight);
        mFirstDstTile = new Tile(0, 0, dstTileWidth, dstTileHeight = (int)((double)dstTileWidth / (double)srcTileWidth * (double)options.outHeight ));

        mVisibleTiles = (int)Math.ceil((double)displaySize.x / (double)dstTileWidth);
        // At least two tiles, one whole image, are always treated as visible.
        if( mVisibleTiles < 2 ) mVisibleTiles = 2;
        return true;
    }

    /**
     * Appends mMaxNumTiles - 1 ImageViews copying the template's scale type and minimum width;
     * returns false if the strip or template is missing.
     */
    private boolean createLinearLayout() {

        LinearLayout l;
        ImageView img, template;

        l = findViewById(R.id.lin_layout_id);
        template = findViewById(R.id.imageView);

        if( l == null || template == null ) return false;
        template.setMinimumWidth(mFirstDstTile.getWidth());
        for( int i = 0; i < mMaxNumTiles - 1; i++ ) {
            img = new ImageView(this);

            // The new view is tile i + 1, showing image (i + 1) / mNumTilesPerImage.
            switch( (i + 1) / mNumTilesPerImage ) {
                case 0:
                    img.setContentDescription(getResources().getString(R.string.murti0));
                    break;
                case 1:
                    img.setContentDescription(getResources().getString(R.string.murti1));
                    break;
                case 2:
                    img.setContentDescription(getResources().getString(R.string.murti2));
                    break;
                case 3:
                    img.setContentDescription(getResources().getString(R.string.murti3));
                    break;
                case 4:
                    img.setContentDescription(getResources().getString(R.string.murti4));
                    break;
                case 5:
                    img.setContentDescription(getResources().getString(R.string.murti5));
                    break;
            }

            img.setScaleType(template.getScaleType());
            img.setMinimumWidth(mFirstDstTile.getWidth());
            l.addView(img);
        }
        return true;
    }

    /**
     * Starts loading one tile: the ImageTile takes the template geometry, a source offset of half
     * index times half-image width, and the full file path, and is marked IN_PROGRESS until the
     * decode callback arrives. Example: id 5 is image 2, right half, offset one source-tile width.
     * An out-of-range id throws, and a loaded slot is left alone.
     */
    private void setImageTile(int id, ImageView imageView ) {

        if( id < 0 || id >= mMaxNumTiles ) throw new IllegalArgumentException();
        if( mImageTiles[id] != null ) return;
        if( MainActivity.sSavedImages == null )  throw new NullPointerException();

        final ImageView i = imageView;
        // we want to load per image per two tiles
        int imageIndex = id/mNumTilesPerImage;
        int tileIndex = id%mNumTilesPerImage;
        final int finalId = id;

        mImageTiles[id] = new ImageTile();
        mImageTiles[id].setSrcTile(new Tile(mFirstSrcTile));
        // tileidx used to mul imagewidth to get loc src offset
        mImageTiles[id].getSrcTile().setOffsetX(tileIndex * mFirstSrcTile.getWidth());
        mImageTiles[id].setDstTile(new Tile(mFirstDstTile));
        mImageTiles[id].setSrcImagePath(MainActivity.sSavedImages[imageIndex]);
        mImageTiles[id].setImageViewTileId(id);
        if (mImageTiles[id].getSrcBmp() != null) mImageTiles[id].getSrcBmp().recycle();

        String srcPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MainActivity.sSavedImages[imageIndex];
        mImageTiles[id].setSrcImagePath(srcPath);
        mImageTiles[id].setTileState(TileState.IN_PROGRESS);

        mDecodeImageTile[id] = new DecodeImageTile();
        mDecodeImageTile[id].decodeImageTile(mImageTiles[id], new OnDecodeImageTileListener() {
            @Override
            public void onTileDecoded(Bitmap b) {
                // If the slot was freed before the bitmap arrived, the bitmap is not attached;
                // otherwise the tile is marked ALLOCATED and its decoder listener is dropped.
                if( mImageTiles[finalId] != null ) {
                    i.setImageBitmap(b);

                    // drop the source bitmap reference
                    mImageTiles[finalId].setSrcBmp(null);
                    mDecodeImageTile[finalId].removeListener();
                    mImageTiles[finalId].setTileState(TileState.ALLOCATED);
                }
                else if( mDebug ) {
                    Log.i("info", "Error attempt to set a recycled mImageTiles of id " + Integer.toString(finalId));
                }
            }
        });
    }

    /**
     * Frees one tile: it returns without change if the tile is absent, holds a source bitmap or is
     * still decoding; otherwise it recycles the view's bitmap and clears both the decoder and the
     * tile slots. A missing view or decoder throws.
     */
    private void removeImageTile(int id, ImageView view) {

        if( id < 0 || id >= mMaxNumTiles ) throw new IllegalArgumentException();
        if( mImageTiles[id] == null ) return;
        if( mImageTiles[id].getSrcBmp() != null) return;

        if( mImageTiles[id].getTileState() == TileState.IN_PROGRESS ) {
            if (mDebug)
                Log.i("info", "FullscreenActivity.removeImageTile -- IN_PROGRESS (do not remove) id = " + Integer.toString(id));
            return;
        }

        if( view == null || mDecodeImageTile == null || mDecodeImageTile[id] == null ) throw new NullPointerException();
            mDecodeImageTile[id] = null;
            Drawable oldDrawable = view.getDrawable();
            if (oldDrawable instanceof BitmapDrawable) {
                Bitmap old = ((BitmapDrawable) oldDrawable).getBitmap();
                if( old != null ) old.recycle();
            }
            view.setImageBitmap(null);
            mImageTiles[id] = null;
    }

    /**
     * Keeps a window of loaded tiles around currentTile. Moving left with 3 visible and tile 6 of
     * 12, it loads 6 to 11 and frees 2 down to 0. Moving right from tile 4, it loads 4 down to 1
     * and frees 10 and 11.
     */
    private void addRemoveImageTile(int currentTile, boolean movingToLeft) {

        int startFrom;
        // The early return compares before clamping, so a repeated out-of-range value is still
        // processed.
        if( mCurrentTile == currentTile ) return;
        ImageView img;

        if( mDebug ) Log.i("info", "mCurrentTile =  " + Integer.toString(mCurrentTile) + "  currentTile = " + Integer.toString(currentTile));

        if( currentTile < 0 ) currentTile = 0;
        if( currentTile > mMaxNumTiles - 1 ) currentTile = mMaxNumTiles - 1;

        if( movingToLeft ) {

            startFrom = currentTile + (mVisibleTiles * 2);
            if( startFrom >= mMaxNumTiles ) {
                startFrom = mMaxNumTiles;
            }
            for( int i = currentTile; i <  startFrom; i++ ) {
                img = (ImageView)mLinearLayout.getChildAt(i);
                if( mImageTiles[i] == null ) {
                    setImageTile(i, img);
                    if( mDebug ) Log.i("info", "Adding Tile " + Integer.toString(i));
                }
                else {
                    if( mDebug ) Log.i("info", "Already allocated Tile  " + Integer.toString(i));
                }
            }

            // Keeps mVisibleTiles tiles behind the current one loaded; a negative start skips
            // freeing.
            startFrom = currentTile - mVisibleTiles  - 1;
            for( int i = startFrom; i >= 0; i-- ) {
                img = (ImageView)mLinearLayout.getChildAt(i);
                removeImageTile(i, img);
                if( mImageTiles[i] == null ) {
                    if( mDebug ) Log.i("info", "Recycled Tile " + Integer.toString(i));
                }
                else {
                    if( mDebug ) Log.i("info", "Pending Tile " + Integer.toString(i) + " state " + mImageTiles[i].getTileState() );
                }
            }
        }
        else  {

            startFrom = currentTile - mVisibleTiles;
            if( startFrom < 0 ) startFrom = 0;

            for( int i = currentTile; i >=  startFrom; i-- ) {
                img = (ImageView)mLinearLayout.getChildAt(i);
                if( mImageTiles[i] == null ) {
                    setImageTile(i, img);
                    if( mDebug ) Log.i("info", "Adding Tile (Reverse) " + Integer.toString(i));
                }
                else {
                    if( mDebug ) Log.i("info", "Already allocated Tile (Reverse) " + Integer.toString(i));
                }
            }
            // Tiles more than two screens ahead of the current one are freed when moving right.
            startFrom = currentTile + (mVisibleTiles * 2);
            if( startFrom >= mMaxNumTiles ) startFrom = mMaxNumTiles;

            for( int i = startFrom ; i < mMaxNumTiles; i++ ) {
                img = (ImageView)mLinearLayout.getChildAt(i);
                removeImageTile(i, img);
                if( mImageTiles[i] == null ) {
                    if( mDebug ) Log.i("info", "Recycled Tile " + Integer.toString(i));
                }
                else {
                    if( mDebug ) Log.i("info", "Pending Tile " + Integer.toString(i) + " state " + mImageTiles[i].getTileState() );
                }
            }
        }
        mCurrentTile = Math.abs(currentTile);
    }

    /**
     * Shown only on API 23 and above, the same levels where the scroll listener lets the user
     * scroll.
     */
    private void showCanScrollToast(){

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            Toast.makeText(getApplicationContext(), R.string.canScroll, Toast.LENGTH_SHORT).show();
        }
    }
}
