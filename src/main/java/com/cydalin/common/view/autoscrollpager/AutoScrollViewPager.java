/*
 * Hosts a ViewPager filled through a looping page adapter, with a row of dots over it, and turns
 * pages on a timer posted to a main-thread Handler. setAdapter hands the data adapter to the loop
 * adapter and then calls resetPosition. The page-change listener maps each pager position back to
 * a data index for both the adapter and the dots. startAutoScroll and stopAutoScroll set the
 * shared scrolling flag and post or remove the single turnPage runnable. Touch, attach and detach
 * handling repost or remove that runnable while the flag stays set. Attributes read in the
 * constructor fix looping, the interval and the indicator's placement.
 */
package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * A pager that turns its pages by itself every timeInterval ms and, with cycleScrollingEnable,
 * goes on from the last page to the first. An indicator row at the bottom shows the current page.
 * Touching the pager holds the turning until the finger is lifted.
 */
public class AutoScrollViewPager extends AutoScrollBase {

    private final EnhancedViewPager viewPager;
    private final LoopPagerAdapter loopAdapter = new LoopPagerAdapter();
    /**
     * Runnables posted here run on the main thread, where the pager's views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AutoScrollAdapter adapter;

    AutoScrollIndicator indicator;

    private boolean autoScrollEnabled;
    private boolean loopEnabled;
    private boolean indicatorVisible;
    private boolean indicatorVisibleInSingle;
    private int timeInterval;
    /**
     * True from startAutoScroll until stopAutoScroll; detaching and touching keep it set and only
     * pause the posted runnable.
     */
    private boolean scrolling;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With fewer than two items there is no other page to turn to; returning without
            // posting again ends the cycle until a touch release or a reattach posts it.
            if (!scrolling || adapter == null || adapter.getCount() < 2) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            // Without looping, pager positions are the data indexes, so after the last item it
            // jumps back to 0, e.g. count 3 and current 2 give next 3, which becomes 0.
            if (!loopEnabled && next >= adapter.getCount()) {
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            // Each run posts the next one, so only one turn is pending while scrolling.
            handler.postDelayed(this, timeInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scrollFactor = 1.0f;
        int bottomMargin = 0;
        int space = 0;
        // These defaults match the attribute defaults below, so a pager built in code with no
        // attributes behaves like one declared in XML without them.
        autoScrollEnabled = true;
        loopEnabled = true;
        indicatorVisible = true;
        indicatorVisibleInSingle = false;
        timeInterval = 4000;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScrollViewPager, 0, 0);
            autoScrollEnabled = a.getBoolean(R.styleable.AutoScrollViewPager_autoScrollEnable, true);
            loopEnabled = a.getBoolean(R.styleable.AutoScrollViewPager_cycleScrollingEnable, true);
            indicatorVisible = a.getBoolean(R.styleable.AutoScrollViewPager_indicatorVisible, true);
            indicatorVisibleInSingle = a.getBoolean(R.styleable.AutoScrollViewPager_indicatorVisibleInSingle, false);
            timeInterval = a.getInt(R.styleable.AutoScrollViewPager_timeInterval, 4000);
            scrollFactor = a.getFloat(R.styleable.AutoScrollViewPager_scrollFactor, 1.0f);
            bottomMargin = a.getDimensionPixelSize(R.styleable.AutoScrollViewPager_indicatorBottomMargin, 0);
            space = a.getDimensionPixelSize(R.styleable.AutoScrollViewPager_indicatorSpace, 0);
            // The typed array must be recycled once its values are read.
            a.recycle();
        }

        viewPager = new EnhancedViewPager(context);
        // The pager is added before the dots, so the dots are drawn over the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setScrollDurationFactor(scrollFactor);
        loopAdapter.setPager(this);

        DotIndicator dots = new DotIndicator(context, space);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dots sit centred at the bottom, lifted by indicatorBottomMargin.
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = bottomMargin;
        addView(dots.getView(), params);
        indicator = dots;

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adapter != null && adapter.getCount() > 0) {
                    // Looping pager positions run far past the item count, and the remainder gives
                    // the data index, e.g. position 1073741824 with 3 items is index 1.
                    int index = position % adapter.getCount();
                    adapter.setPosition(index);
                    indicator.setSelectedIndex(index);
                }
            }
        });
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setIndicatorAdapter(AutoScrollIndicator.IndicatorAdapter indicatorAdapter) {
        indicator.setAdapter(indicatorAdapter);
    }

    public void setAdapter(AutoScrollAdapter adapter) {
        this.adapter = adapter;
        loopAdapter.setAdapter(adapter);
        // The loop adapter leaves its pages in the pager: they go with it, and each item is bound anew.
        viewPager.setAdapter(null);
        loopAdapter.notifyDataSetChanged();
        viewPager.setAdapter(loopAdapter);
        // New data always starts again from its first item, without animation.
        resetPosition(false);
    }

    /**
     * Shows the first item again; with looping the pager starts in the middle of its pages so it
     * can be swiped either way.
     */
    public void resetPosition(boolean smooth) {
        int count = adapter == null ? 0 : adapter.getCount();
        int start = 0;
        // Looping needs at least two items; with one item or none the pager stays at position 0.
        if (count > 1 && loopEnabled) {
            int half = Integer.MAX_VALUE / 2;
            // Rounding half of the largest int down to a multiple of count makes the start
            // position show item 0 with about a billion pages on either side, e.g. count 4 gives
            // 1073741823 - 3 = 1073741820.
            start = half - half % count;
        }
        viewPager.setCurrentItem(start, smooth);
        indicator.setSelectedIndex(0);
        // The dots show only when enabled and there is more than one item, or exactly one item
        // with indicatorVisibleInSingle set.
        indicator.getView().setVisibility(indicatorVisible && (count > 1 || (count == 1 && indicatorVisibleInSingle))
                ? View.VISIBLE : View.GONE);
    }

    public void startAutoScroll() {
        // The scrolling check keeps a second call from queueing a second runnable, which would
        // turn pages twice as often.
        if (!autoScrollEnabled || scrolling) {
            return;
        }
        scrolling = true;
        indicator.setAutoScroll(true);
        // The first turn comes a full interval after the start.
        handler.postDelayed(turnPage, timeInterval);
    }

    public void stopAutoScroll() {
        scrolling = false;
        indicator.setAutoScroll(false);
        handler.removeCallbacks(turnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Pressing drops the pending turn so the page does not move under the finger.
        if (action == MotionEvent.ACTION_DOWN && scrolling) {
            handler.removeCallbacks(turnPage);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            // Removing before posting keeps only one turn queued, and the wait restarts from the
            // release.
            handler.removeCallbacks(turnPage);
            handler.postDelayed(turnPage, timeInterval);
        }
        // Children still receive every event; this only retimes the turns.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending turn but kept the flag, so a pager that was scrolling
        // resumes after a full interval.
        if (scrolling) {
            handler.removeCallbacks(turnPage);
            handler.postDelayed(turnPage, timeInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the runnable stops page turns for a view that is off screen and lets go of the
        // queued reference to this view.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    /**
     * The row of dots under the pages, drawn by the indicator adapter (plain dots without one).
     */
    private static class DotIndicator extends AutoScrollIndicator<LinearLayout> {

        private final LinearLayout layout;
        private final int space;
        private IndicatorAdapter adapter;

        DotIndicator(Context context, int space) {
            this.layout = new LinearLayout(context);
            this.space = space;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            // The row starts with plain dots so it works before setIndicatorAdapter supplies
            // another adapter.
            setAdapter(new PlainDotAdapter(context));
        }

        @Override
        public LinearLayout getView() {
            return layout;
        }

        @Override
        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            adapter.setSelected(selectedIndex);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setAdapter(IndicatorAdapter adapter) {
            this.adapter = adapter;
            // The adapter gets a reference back to this indicator before the row is rebuilt with
            // it.
            adapter.setIndicator(this);
            update();
        }

        @Override
        public boolean isAutoScrolling() {
            return autoScroll;
        }

        @Override
        public void setItemCount(int count) {
            super.setItemCount(count);
            // A new count rebuilds the dots to match it.
            update();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void update() {
            if (adapter == null) {
                return;
            }
            // Views are recreated only when their number differs from itemCount; otherwise the
            // existing ones are only rebound.
            if (layout.getChildCount() != itemCount) {
                layout.removeAllViews();
                for (int i = 0; i < itemCount; i++) {
                    // The index is captured for each dot so every click reports its own position.
                    final int position = i;
                    ViewHolder holder = adapter.createViewHolder(layout, 0);
                    // The holder is kept in the view's tag so the bind loop below can find it from
                    // the child view.
                    holder.view.setTag(holder);
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(v, position);
                            }
                        }
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            holder.view.getLayoutParams() != null ? holder.view.getLayoutParams().width : LayoutParams.WRAP_CONTENT,
                            holder.view.getLayoutParams() != null ? holder.view.getLayoutParams().height : LayoutParams.WRAP_CONTENT);
                    // The space goes between dots only, not before the first one.
                    lp.leftMargin = i == 0 ? 0 : space;
                    layout.addView(holder.view, lp);
                }
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Every dot is rebound with the selected index, so both the previously selected
                // dot and the newly selected one redraw.
                adapter.bindViewHolder((ViewHolder) layout.getChildAt(i).getTag(), i, adapter.getSelected());
            }
        }

        @Override
        public void setAutoScroll(boolean autoScroll) {
            this.autoScroll = autoScroll;
        }
    }

    private static class PlainDotAdapter extends AutoScrollIndicator.IndicatorAdapter<AutoScrollIndicator.ViewHolder> {
        private final Context context;

        PlainDotAdapter(Context context) {
            this.context = context;
        }

        @Override
        public AutoScrollIndicator.ViewHolder createViewHolder(android.view.ViewGroup viewGroup, int viewType) {
            View dot = new View(context);
            // This is 6 dp in pixels, e.g. 12 px at density 2.
            int size = (int) (6 * context.getResources().getDisplayMetrics().density);
            dot.setLayoutParams(new android.view.ViewGroup.LayoutParams(size, size));
            return new AutoScrollIndicator.ViewHolder(dot);
        }

        @Override
        public void bindViewHolder(AutoScrollIndicator.ViewHolder holder, int position, int selected) {
            // White marks the selected dot and grey marks the others.
            holder.view.setBackgroundColor(position == selected ? Color.WHITE : Color.GRAY);
        }
    }
}
