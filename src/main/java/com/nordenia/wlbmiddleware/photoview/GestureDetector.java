/*
 * Takes MotionEvents, reports whether a scale gesture is in progress, and accepts a listener for
 * gesture callbacks.
 */
package com.nordenia.wlbmiddleware.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);
}
