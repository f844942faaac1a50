/*
 * Rotates a vertical stack of temperature and humidity rows so that one is visible at a time,
 * using the Handler created with the view. setData cancels any pending switch and builds one GONE
 * ConditionItemView per device. refreshMarque then either shows the single row or starts
 * switchRunnable, which swaps the current row out and the next one in every 5000 ms. currentIndex,
 * itemCount and running are shared by these steps, and getCurDeviceId reads currentIndex to report
 * which device is on screen.
 */
package com.cydalin.ui.view.marqueview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.sensor.bean.TempHumDev;

import java.util.ArrayList;
import java.util.List;

/**
 * the view switch the condition
 */
@SuppressLint("RtlHardcoded")
public class MarqueConditionView extends LinearLayout {
    private static final String TAG = "MarqueConditionView";

    private List<ConditionItemView> itemViews;
    private List<TempHumDev> dataList;
    private int currentIndex;
    private int itemCount;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Guards switchContent's read and update of currentIndex. The other methods that touch the
     * same fields do not take it.
     */
    private Object lock = new Object();
    private Context context;

    private Handler handler = new Handler();
    /**
     * Set by refreshMarque once the rotation is started. setData clears it through reset before
     * each rebuild, so every non-empty setData with two or more rows starts a fresh cycle.
     */
    private boolean running;

    /**
     * Each run switches once and reposts itself after 5000 ms, so the cycle goes on until
     * removeCallbacks cancels it. startMarque posts it with no delay, so the first switch happens
     * at once.
     */
    Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            switchContent();
            handler.postDelayed(switchRunnable, 5000);
        }
    };

    public MarqueConditionView(Context context) {
        super(context);
        this.context = context;
        loadAnimations();
    }

    public MarqueConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAnimations();
    }

    public MarqueConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAnimations();
    }

    /**
     * reset runs first, so any pending switch is cancelled before rows are rebuilt. An empty list
     * is stored, sets itemCount to 0, removes the rows and returns.
     */
    public void setData(List<TempHumDev> data) {
        reset();

        if (data.isEmpty()) {
            dataList = data;
            updateItemCount();
            clearViews();
            return;
        }

        dataList = data;

        buildItemViews();

        updateItemCount();

        refreshMarque();
    }

    /**
     * Returns the deviceId of the row now shown, or the empty string when no data has been set or
     * the list is empty.
     */
    public String getCurDeviceId() {
        String deviceId = "";
        if (dataList != null && !dataList.isEmpty()) {
            deviceId = dataList.get(currentIndex).deviceId;
        }
        return deviceId;
    }

    private void reset() {
        handler.removeCallbacks(switchRunnable);
        currentIndex = 0;
        running = false;
    }

    /**
     * With a single row, switchContent never makes anything visible, so that row is shown here
     * with its name hidden. With several rows, row 0's name is shown and the rotation starts. For
     * example, with 3 rows the first run moves from index 0 to 1 at once.
     */
    private void refreshMarque() {
        if (itemCount <= 1) {
            stopMarque();
            running = false;
            if (itemCount == 1) {
                View childView = getChildAt(0);
                childView.setVisibility(View.VISIBLE);
                itemViews.get(0).setNameVisible(false);
            }
        } else if (!running) {
            startMarque();
            itemViews.get(0).setNameVisible(true);
            running = true;
        }
    }

    public void startMarque() {
        Logs.debug(TAG, "startMarque ....");
        handler.removeCallbacks(switchRunnable);
        handler.post(switchRunnable);
    }

    public void stopMarque() {
        Logs.debug(TAG, "stopMarque ....");
        handler.removeCallbacks(switchRunnable);
    }

    private void updateItemCount() {
        itemCount = dataList.size();
    }

    private void loadAnimations() {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.custom_view_marque_anim_tv_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.custom_view_marque_anim_tv_out);
    }

    private void clearViews() {
        removeAllViews();
    }

    /**
     * Makes this view fill the parent's width and wrap its height. It then adds one row per entry
     * in list order, so itemViews index i matches dataList index i, which getCurDeviceId relies
     * on. The same params object is passed to every row.
     */
    private void buildItemViews() {
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
        setGravity(Gravity.RIGHT);
        removeAllViews();

        itemViews = new ArrayList<ConditionItemView>();
        for (int i = 0; i < dataList.size(); i++) {
            ConditionItemView itemView = createItemView(dataList.get(i));
            itemView.setGravity(Gravity.RIGHT);
            itemViews.add(i, itemView);
            addView(itemView, params);
        }
    }

    private ConditionItemView createItemView(TempHumDev data) {
        ConditionItemView itemView = new ConditionItemView(context);
        itemView.setVisibility(View.GONE);
        itemView.bind(data);
        return itemView;
    }

    /**
     * Hides the current row and shows the next, wrapping with modulo: with 3 rows, currentIndex 2
     * gives (2+1)%3 = 0. With fewer than two rows, nothing changes.
     */
    private void switchContent() {
        synchronized (lock) {
            Logs.debug(TAG, "begin switchContent ....");
            if (itemCount <= 1) {
                return;
            }

            ConditionItemView outView = itemViews.get(currentIndex);
            Logs.debug(TAG, "out->" + currentIndex);
            outView.startAnimation(outAnimation);
            outView.setVisibility(View.GONE);

            int nextIndex = (currentIndex + 1) % itemCount;
            ConditionItemView inView = itemViews.get(nextIndex);
            Logs.debug(TAG, "in->" + nextIndex);
            inView.startAnimation(inAnimation);
            inView.setVisibility(View.VISIBLE);

            currentIndex = nextIndex;
        }
    }
}
