/*
 * ScrollView whose scrolling can be switched off. With the flag false, both the intercept and the
 * touch handler report the event as not taken, so the child keeps the whole gesture and the view
 * stays put.
 */
package com.talritro.pdfcreator.globalconstant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that neither scrolls nor takes the drag while setScrolling(false), so that an
 * image being placed can be dragged.
 */
public class MyScrollView extends ScrollView {

    private boolean scrolling = true;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so a disabled view also skips ScrollView's own drag tracking.
        return scrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrolling && super.onTouchEvent(ev);
    }
}
