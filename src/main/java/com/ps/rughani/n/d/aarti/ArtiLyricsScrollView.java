/*
 * Provides a vertical scroll view whose six lyric text views change size with a pinch gesture.
 * Every constructor creates a ScaleGestureDetector, and touch events reach it before the normal
 * ScrollView handling. Its listener passes the detector's scale factor to setScaledFontSize, which
 * clamps the factor to the range from minScale to maxScale and multiplies it by baseFontSize in
 * sp. The setters change the base size and limits used by later gestures.
 */
package com.ps.rughani.n.d.aarti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;
import android.widget.TextView;

public class ArtiLyricsScrollView extends ScrollView {

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * In sp; the factor is applied to this value each time, so each new pinch starts again from
     * this size rather than from the last result.
     */
    private float               baseFontSize = 18;
    private float               minScale = 0.75f;
    private float               maxScale = 1.50f;

    /**
     * Factor 2.0 clamps to 1.5 and gives 27 sp; factor 0.5 clamps to 0.75 and gives 13.5 sp with
     * the defaults. All six text view ids must be inside this view, since each lookup is cast and
     * used directly.
     */
    private void setScaledFontSize(float scaleFactor) {
        float scale = scaleFactor;
        if (scaleFactor <= minScale) {
            scale = minScale;
        }
        if (scale >= maxScale) {
            scale  = maxScale;
        }
        float fontSize = baseFontSize * scale;
        ((TextView)findViewById(R.id.artiTextView1)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, fontSize);
        ((TextView)findViewById(R.id.artiTextView2)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, fontSize);
        ((TextView)findViewById(R.id.artiTextView3)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, fontSize);
        ((TextView)findViewById(R.id.artiTextView4)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, fontSize);
        ((TextView)findViewById(R.id.artiTextView5)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, fontSize);
        ((TextView)findViewById(R.id.artiTextView6)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * Called by every constructor so the detector exists however the view is inflated or built.
     */
    private void setClassVariables(Context context, AttributeSet attrs) {
       scaleGestureDetector = new ScaleGestureDetector(context, new simpleOnScaleGestureListener());
    }
    public ArtiLyricsScrollView(Context context) {
        super(context);
        setClassVariables(context, null);
    }
    public ArtiLyricsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClassVariables(context, attrs);
    }

    public ArtiLyricsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClassVariables(context, attrs);
    }

    public void setBaseFontSize(float fontSize) {
        baseFontSize = fontSize;
    }

    public void setMinScale(float scale) {
        minScale = scale;
    }

    public void setMaxScale(float scale) {
        maxScale = scale;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scaleGestureDetector != null) {
            if (!scaleGestureDetector.onTouchEvent(ev)) {
                return super.onTouchEvent(ev);
            }
        }
        return super.onTouchEvent(ev);
    }

    class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            setScaledFontSize(scaleFactor);
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            setScaledFontSize(scaleFactor);
            super.onScaleEnd(detector);

        }
    }
}
