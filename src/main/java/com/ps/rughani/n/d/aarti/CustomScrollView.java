/*
 * A horizontal scroll view that, below Android M, consumes every touch event except
 * ACTION_BUTTON_PRESS, which calls performClick before normal handling. On M and later every event
 * goes straight to HorizontalScrollView.
 */
package com.ps.rughani.n.d.aarti;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView {
    public CustomScrollView(Context context) {
        super(context);
        }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean performClick () {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if ( m.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
                performClick();
            } else {
                // Returning true marks the event handled without passing it on, so on these
                // versions touches do not scroll the view.
                return true;
            }
        }
        return super.onTouchEvent(m);
    }
}
