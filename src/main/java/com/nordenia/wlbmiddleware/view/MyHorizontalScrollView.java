/*
 * HorizontalScrollView that reports when scrolling has come to rest and can block dragging. When a
 * finger lifts, it checks scrollX every 100 ms. Once two readings match, it calls the stop
 * listener once. canSlide(false) makes onTouchEvent drop move events.
 */
package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Delay in milliseconds between position checks.
	 */
	private int newCheck = 100;
	private int initialPosition;

	private Runnable scrollerTask;

	boolean canSlide = true;

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	private OnScrollStoppedListener onScrollStoppedListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startScrollerTask();
				}
				// Returning false lets the normal scroll handling still get the event.
				return false;
			}

		});

		scrollerTask = new Runnable() {
			@Override
			public void run() {
				int newPosition = getScrollX();
				// For example, 300 then 300 means stopped; 300 then 450 records 450 and checks
				// again after another delay.
				if (initialPosition - newPosition == 0) {// has stopped
					if (onScrollStoppedListener != null) {
						onScrollStoppedListener.onScrollStopped();
					}
				} else {
					initialPosition = MyHorizontalScrollView.this.getScrollX();
					MyHorizontalScrollView.this.postDelayed(scrollerTask,
							newCheck);
				}
			}
		};
	}

	public void setOnScrollStoppedListener(
			OnScrollStoppedListener onScrollStoppedListener) {
		this.onScrollStoppedListener = onScrollStoppedListener;
	}

	public void startScrollerTask() {
		// Removing any pending check first keeps only one polling chain running across repeated
		// touches.
		MyHorizontalScrollView.this.removeCallbacks(scrollerTask);
		initialPosition = getScrollX();
		MyHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void canSlide(boolean b) {
		canSlide = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only move events are dropped; down and up still reach the superclass, and the touch
		// listener still starts the stop check on finger up.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !canSlide) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
