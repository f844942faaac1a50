/*
 * Layout that tracks the hour and minute chosen on wheel views, receiving their changes as their
 * OnWheelChangedListener. Whenever either wheel moves, it reports both values to an
 * OnTimeSelListener; both start at 0 until a wheel reports a change.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.spotmau.R;

public class WheelTimeSelectView extends LinearLayout implements OnWheelChangedListener {

	public void setOnTimeSelListener(OnTimeSelListener listener) {
		this.listener = listener;
	}

	protected WheelTimeSelectView() {
		super(null);
	}

	public WheelTimeSelectView(Context context) {
		super(context);
	}

	public WheelTimeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	OnTimeSelListener listener;

	public interface OnTimeSelListener {
		public void onTimeSelected(int hour, int min);
	}

	@Override
	public void onChanged(WheelView wvHour, int oldval, int newVal) {
		// Only the wheel with id wvHour sets the hour; any other wheel reporting here is taken as
		// the minute wheel. Each report carries both current values.
		if(wvHour.getId() == R.id.wvHour) {
			hour = newVal;
			if(listener!=null) {
				listener.onTimeSelected(hour, minute);
			}
		} else {
			minute = newVal;
			if(listener!=null) {
				listener.onTimeSelected(hour, minute);
			}
		}
	}

	int hour, minute;
}
