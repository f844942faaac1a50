/*
 * Shows a scrollable timeline: a horizontal RecyclerView of fixed-width TimeAxisItemView slots
 * with a centred marker image laid on top. At construction it builds one TimeEntry per 10-minute
 * step, from 24 hours before to 24 hours after the current hour. The time under the marker is
 * worked out from the scroll offset, and scrollToTime does the reverse. A touch listener and a
 * scroll listener together track whether a scroll was started by the user. When such a scroll
 * settles, a delayed runnable reads the centred time and reports it to OnTimeAxisChangeListener.
 * An optional SecondaryTimesDelegate supplies highlight ranges for each slot when it is bound.
 */
package com.cydalin.common.view.ipctimelineview;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeAxisView extends FrameLayout {
    private static final String TAG = "TimeAxisView";
    private RecyclerView recyclerView;
    private OnTimeAxisChangeListener onTimeAxisChangeListener;
    private LinearLayoutManager layoutManager;
    private ImageView middleImageView;
    /**
     * Width of each slot in pixels: 40dp rounded, so 80 px at density 2. All time-to-pixel
     * conversions divide by it.
     */
    private int itemWidth;

    private SecondaryTimesDelegate secondaryTimesDelegate;

    /**
     * 当前选中的时间
     */
    private long currentTime = System.currentTimeMillis();

    /**
     * 时间轴时间序列
     */
    private List<TimeEntry> timeEntries = new ArrayList<>();

    /**
     * 时间轴显示小时数
     */
    private int hoursRange = 24;

    /**
     * 时间间隔时长
     */
    private int intervalSeconds = 600; //10分钟

    /**
     * Created on the constructing thread, so the delayed report and reset runnables run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    public TimeAxisView(Context context) {
        super(context);
        initViews(context, null);
    }

    public TimeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TimeAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public void setOnTimeAxisChangeListener(OnTimeAxisChangeListener l) {
        this.onTimeAxisChangeListener = l;
    }

    public void setDelegate(SecondaryTimesDelegate delegate) {
        this.secondaryTimesDelegate = delegate;
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Converted before buildTimeEntries and the adapter, which both depend on it.
        itemWidth = dpToPx(getContext(), 40);

        recyclerView = new RecyclerView(context);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(recyclerView, lp);
        //      初始化中间图片
        middleImageView = new ImageView(context);
        middleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(middleImageView, lp);

        //      构建时间轴时间序列
        buildTimeEntries();

        recyclerView.setAdapter(new TimeAxisAdapter());

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(touchListener);
    }

    public void setTimeMiddleDrawable(int resId) {
        middleImageView.setImageResource(resId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Top padding equals the item's band bottom (10 + 20% of height), so the marker image
        // starts just below the slot labels.
        middleImageView.setPadding(0, (int) (getHeight() * 0.2f) + 10, 0, 0);
        // Runs on every layout pass, re-centring currentTime as soon as the width is known.
        scrollToTime(currentTime, false);
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 获取当前选中时间
     */
    public long getCurrentSelectedTime() {
        //屏幕的中间点offset.
        int screenCenterX = getWidth() / 2;
        int screenCenterXOffset = recyclerView.computeHorizontalScrollOffset() + screenCenterX;
        // The x under the screen centre, measured in content coordinates, picks the slot. For
        // example, with 80 px slots, width 760 and offset 1000: centre 1380, index 17, 20 px into
        // the slot.
        int index = screenCenterXOffset / itemWidth;

        final int xOffsetInItem = screenCenterXOffset % itemWidth;
        //算出来当前itemIndex的时间
        long baseTime = timeEntries.get(index).getStartTime();
        //算出来时间x偏移占时间间隔对应的比例，然后得到时间
        long timeOffset = xOffsetInItem * intervalSeconds * 1000 / itemWidth;

        return baseTime + timeOffset;
    }

    /**
     * 滚动到指定时间（毫秒）
     *
     * @param time
     * @param smooth
     */
    public void scrollToTime(long time, boolean smooth) {
        int scrollByX = 0;

        int index = indexOfTime(time);

        //index不在有效范围内，说明当前时间不在指定可显示的时间内
        if (index == -1) {
            return;
        }

        int screenWidth = getWidth();
        // The scroll is relative: target content x minus half the width minus the current offset.
        // With 80 px slots, width 720, offset 0, index 10 and 150000 ms into the entry: 800 - 360
        // - 0 + 20 = 460.
        scrollByX += index * itemWidth - screenWidth / 2 - recyclerView.computeHorizontalScrollOffset();

        long baseTime = timeEntries.get(index).getStartTime();
        int xOffset = (int) ((time - baseTime) * itemWidth / (intervalSeconds * 1000f));
        scrollByX += xOffset;

        if (smooth) {
            recyclerView.smoothScrollBy(scrollByX, 0);
        } else {
            recyclerView.scrollBy(scrollByX, 0);
        }

        // Set as soon as the scroll starts, even if a smooth scroll is still animating.
        currentTime = time;
    }

    /**
     * Linear search over half-open [start, end) intervals. It returns the first match, or -1 when
     * the time lies outside every entry.
     */
    private int indexOfTime(long time) {
        int index = -1;
        for (int i = 0; i < timeEntries.size(); i++) {
            TimeEntry timeEntry = timeEntries.get(i);
            if (time >= timeEntry.getStartTime() && time < timeEntry.getEndTime()) {
                index = i;
                break;
            }
        }
        return index;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.v(TAG, "ACTION_DOWN");

                    // A new touch cancels the pending reset, so isTouching stays true from
                    // ACTION_DOWN until one second after the last ACTION_UP or the end of the
                    // scroll it started.
                    handler.removeCallbacks(resetTouchRunnable);

                    isTouching = true;
                    break;

                case MotionEvent.ACTION_UP:
                    Log.v(TAG, "ACTION_UP");
                    handler.postDelayed(resetTouchRunnable, 1000);
                    break;
            }
            // Returning false lets the RecyclerView still receive and handle the touch for
            // dragging.
            return false;
        }
    };

    /**
     * True while a scroll counts as user-driven, so scrollToTime's own scrolls are not reported as
     * time changes.
     */
    private boolean isTouching = false;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A pending report is always cancelled first, so only the last settle of a gesture
            // produces a report.
            handler.removeCallbacks(reportTimeRunnable);
            if (newState != RecyclerView.SCROLL_STATE_IDLE && isTouching) {
                // Keeps isTouching set through a fling that lasts longer than the one-second reset
                // posted on ACTION_UP.
                handler.removeCallbacks(resetTouchRunnable);
            }
            //滑动状态闲置，说明手指移开或者是动画滚动结束
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isTouching) {
                handler.postDelayed(resetTouchRunnable, 1000);
                if (onTimeAxisChangeListener == null) {
                    return;
                }

                // Skipped when no listener is set, because reportTimeRunnable calls the listener
                // without a null check.
                handler.postDelayed(reportTimeRunnable, 1000);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (onTimeAxisChangeListener != null) {
                // Called for every scroll, including scrolls started by scrollToTime.
                onTimeAxisChangeListener.onScrolled(TimeAxisView.this, dx);
            }
        }
    };

    private Runnable reportTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Stores the time under the marker so the next layout pass keeps it centred.
            currentTime = getCurrentSelectedTime();
            onTimeAxisChangeListener.onTimeChanged(TimeAxisView.this, currentTime);
        }
    };

    private Runnable resetTouchRunnable = new Runnable() {
        @Override
        public void run() {
            isTouching = false;
        }
    };

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToTime(getCurrentSelectedTime() + 10 * 1000, true);

            handler.postDelayed(autoScrollRunnable, 10 * 1000);
        }
    };

    private void buildTimeEntries() {
        //得到当前时间
        Calendar calendar = Calendar.getInstance();
        // Zeroes minutes, seconds and milliseconds, so entries line up with whole hours.
        clearSeconds(calendar);

        //起始时间是hoursRange小时之前
        calendar.add(Calendar.HOUR, -hoursRange);

        //结束时间是hoursRange小时之后
        Calendar end = Calendar.getInstance();
        clearSeconds(end);
        end.add(Calendar.HOUR, hoursRange);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm;ss");
        calendar = (Calendar) calendar.clone();

        SimpleDateFormat integralFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        //开始向TimeEntry列表中添加Entry，每次前进一个时间间隔
        while (calendar.before(end)) {
            TimeEntry entry = new TimeEntry();
            // Each entry is centred on the calendar instant, spanning 300000 ms on each side. That
            // instant falls at the slot's centre line. The 48-hour span gives 288 entries.
            entry.setStartTime(calendar.getTimeInMillis() - intervalSeconds * 1000 / 2);
            entry.setEndTime(calendar.getTimeInMillis() + intervalSeconds * 1000 / 2);
            // With 600-second steps from a whole hour, every sixth entry is an hour mark.
            entry.setIntegralPoint(isHourMark(calendar));
            entry.setIntegralString(integralFormat.format(calendar.getTime()));

            timeEntries.add(entry);

            //add interval seconds.
            calendar.add(Calendar.SECOND, intervalSeconds);
        }

        Log.v(TAG, timeEntries.toString());
    }

    private void clearSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 判断当前Calendar是不是在时刻点（比如12.00）
     *
     * @param timeCalendar
     * @return
     */
    private boolean isHourMark(Calendar timeCalendar) {
        if (timeCalendar == null) {
            return false;
        }

        return timeCalendar.get(Calendar.MINUTE) == 0 &&
                timeCalendar.get(Calendar.SECOND) == 0;
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public long getMinTime() {
        if (timeEntries.size() > 0) {
            return timeEntries.get(0).getStartTime();
        }
        // Returns 0 when there are no entries.
        return 0;
    }

    public static class TimeEntry {
        private long startTime;
        private long endTime;

        /**
         * Read directly by the adapter, which has no getter for it.
         */
        private boolean isIntegralPoint;
        private String integralString;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setIntegralPoint(boolean integralPoint) {
            isIntegralPoint = integralPoint;
        }

        public String getIntegralString() {
            return integralString;
        }

        public void setIntegralString(String integralString) {
            this.integralString = integralString;
        }

        @Override
        public String toString() {
            return "TimeEntry{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isIntegralPoint=" + isIntegralPoint +
                    ", integralString='" + integralString + '\'' +
                    '}';
        }
    }

    public static class SecondaryTime {
        /**
         * Pixel x inside the item, not a time value. An end of -1 makes TimeAxisItemView fill to
         * the item's right edge.
         */
        private int secondaryStartX = -1;
        private int secondaryEndX = -1;

        public int getStartX() {
            return secondaryStartX;
        }

        public void setStartX(int startX) {
            this.secondaryStartX = startX;
        }

        public int endX() {
            return secondaryEndX;
        }

        public void setEndX(int endX) {
            this.secondaryEndX = endX;
        }

        @Override
        public String toString() {
            return "SecondaryTimeEntry{" +
                    "secondaryStartX=" + secondaryStartX +
                    ", secondaryEndX=" + secondaryEndX +
                    '}';
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TimeAxisItemView axisItemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            axisItemView = (TimeAxisItemView) itemView;
        }
    }

    private class TimeAxisAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            TimeAxisItemView itemView = new TimeAxisItemView(getContext());
            // Every slot has the same fixed width, which the index arithmetic in
            // getCurrentSelectedTime and scrollToTime relies on.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemViewHolder(itemView);
        }

        public void bindItemView(ItemViewHolder holder, int position) {
            TimeEntry timeEntry = timeEntries.get(position);
            if (timeEntry != null) {
                holder.axisItemView.setIsIntegralPoint(timeEntry.isIntegralPoint);
                holder.axisItemView.setIntegralTitle(timeEntry.getIntegralString());

                if (secondaryTimesDelegate != null) {
                    // The delegate is asked again on every bind, including rebinding of recycled
                    // views. A null result draws no secondary ranges.
                    holder.axisItemView.setSecondaryTimes(secondaryTimesDelegate.getSecondaryTimes(position, timeEntry));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Hour-mark and plain slots get separate view types, so RecyclerView pools them apart,
            // although createItemView builds the same view for both.
            return timeEntries.get(position).isIntegralPoint ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return timeEntries.size();
        }
    }

    public interface OnTimeAxisChangeListener {
        void onScrolled(TimeAxisView axisView, int dx);

        /**
         * Sent one second after a user scroll goes idle, with the time now under the centre
         * marker.
         */
        void onTimeChanged(TimeAxisView axisView, long currentTimeMills);
    }

    public interface SecondaryTimesDelegate {
        /**
         * Returns ranges in the item's pixel coordinates for the slot at that position.
         */
        List<SecondaryTime> getSecondaryTimes(int position, TimeEntry timeEntry);
    }
}
