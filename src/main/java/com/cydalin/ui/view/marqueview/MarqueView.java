/*
 * Cycles a column of plain text entries so that one is visible at a time, switching every 2000 ms
 * on a Handler created with the view. setData builds a centred GONE TextView per Entry.
 * refreshMarque either shows the lone view or posts switchRunnable. Each run of switchContent
 * hides the current view, shows the next, and the runnable reschedules itself. startMarque and
 * stopMarque are public, so callers can pause and resume the cycle.
 */
package com.cydalin.ui.view.marqueview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the view to scroll entries text
 * 
 */
public class MarqueView extends LinearLayout {
	private List<TextView> textViews;
	private int itemCount;
	private int currentIndex;
	private Animation inAnimation;
	private Animation outAnimation;
	private List<Entry> entries;
	private Object lock = new Object();
	private Context context;
	/**
	 * Stops refreshMarque from posting a second start. Only refreshMarque sets or clears it, and
	 * setData never resets it.
	 */
	private boolean running = false;
	
	private Handler handler = new Handler();
	/**
	 * Runs at once when posted by startMarque, then every 2000 ms until stopMarque or a
	 * single-entry refresh removes it.
	 */
	Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			switchContent();
			handler.postDelayed(switchRunnable, 2000);
		}
	};

	public MarqueView(Context context) {
		super(context);
		this.context = context;
		loadAnimations();
	}

	public MarqueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadAnimations();
	}

	public MarqueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadAnimations();
	}

	/**
	 * setting data. an empty list is ignored.
	 * 
	 */
	public void setData(List<Entry> data) {
		// Rebuilding with a non-empty list resets currentIndex but not running, so a cycle
		// already running carries on with the new views.
		if (data.isEmpty()) {
			return;
		}

		entries = data;
		currentIndex = 0;

		buildTextViews();

		updateItemCount();
		
		refreshMarque();
	}

	private void refreshMarque() {
		if (itemCount <= 1) {
			stopMarque();
			running = false;
			// switchContent returns early for one entry, so this is the only place a lone view is
			// made visible.
			textViews.get(0).setVisibility(View.VISIBLE);
		} else if (!running) {
			startMarque();
			running = true;
		}
	}
	
	/**
	 * Removing callbacks before posting keeps at most one pending run, so calling startMarque
	 * twice does not double the switching rate.
	 */
	public void startMarque() {
		Log.d("MarqueVerTextView", "startMarque ....");
		handler.removeCallbacks(switchRunnable);
		handler.post(switchRunnable);
	}
	
	public void stopMarque() {
		Log.d("MarqueVerTextView", "stopMarque ....");
		handler.removeCallbacks(switchRunnable);
	}

	private void updateItemCount() {
		itemCount = entries.size();
	}

	private void loadAnimations() {
		inAnimation = AnimationUtils.loadAnimation(context,
				R.anim.custom_view_marque_anim_tv_in);
		outAnimation = AnimationUtils.loadAnimation(context,
				R.anim.custom_view_marque_anim_tv_out);
	}


	private void buildTextViews() {
		removeAllViews();

		textViews = new ArrayList<TextView>();
		for (int i = 0; i < entries.size(); i++) {
			TextView textView = createTextView(entries.get(i).text);
			textViews.add(i, textView);
			addView(textView);
		}
	}

	private TextView createTextView(String text) {
		TextView textView = new TextView(context);
		// Every entry starts GONE and becomes visible when switchContent rotates to it; a lone entry is shown by refreshMarque.
		textView.setVisibility(View.GONE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		return textView;
	}

	private void switchContent() {
		synchronized (lock) {
			Log.d("MarqueVerTextView", "begin switchContent ....");
			if (itemCount <= 1) {
				return;
			}

			TextView outTextView = textViews.get(currentIndex);
			Log.d("MarqueVerTextView", "out->" + outTextView.getText());
			outTextView.startAnimation(outAnimation);
			outTextView.setVisibility(View.GONE);

			// Wraps round: with 4 entries, index 3 goes to (3+1)%4 = 0.
			int nextIndex = (currentIndex + 1) % itemCount;
			TextView inTextView = textViews.get(nextIndex);
			Log.d("MarqueVerTextView", "in->" + inTextView.getText());
			inTextView.startAnimation(inAnimation);
			inTextView.setVisibility(View.VISIBLE);

			currentIndex = nextIndex;
		}
	}

	/**
	 * Holds the text of one marquee row. This view reads only text.
	 */
	public static class Entry {
		public String text;

	}
}
