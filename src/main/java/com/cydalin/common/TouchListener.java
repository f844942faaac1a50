package com.cydalin.common;

import android.view.MotionEvent;

/**
 * Unlike View.OnTouchListener this returns nothing, so it cannot consume events.
 */
public interface TouchListener {
	/**
	 Trigger operation.
	 @param event Need to trigger operation of the motionEvent.
	*/
	void onTouch(MotionEvent event);
}
