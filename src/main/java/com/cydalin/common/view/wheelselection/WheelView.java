/*
 * Draws a column of adapter texts centred on currentItem and shifted by a pixel offset, and turns
 * that offset into a new selection. Touch moves change the offset through dragBy, which clamps it
 * on a non-cyclic wheel. On release a Scroller animates the offset to a whole-row target, and
 * computeScroll feeds the scroller's position back through dragBy. settle then folds the offset
 * into currentItem through setCurrentItem, which notifies listeners. Row height and the number of
 * rows drawn come from the WheelViewConfig.
 */
package com.cydalin.common.view.wheelselection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts; the row in the middle is the selected one. It is turned by dragging
 * or flinging and settles on a whole row; listeners hear each change of the selected row.
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private WheelViewConfig config = new WheelViewConfig();
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    /**
     * Non-null only during a touch gesture: it is obtained on the gesture's first event and
     * recycled on release or cancel, and computeScroll reads null as no finger down.
     */
    private VelocityTracker velocity;
    private String label;
    private int currentItem;
    /** Offset of the wheel from the current row, in pixels (positive: dragged down). */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(1));
    }

    public void setConfig(WheelViewConfig config) {
        // The given config object is kept as is, so setCyclic later changes the caller's object.
        this.config = config == null ? new WheelViewConfig() : config;
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getCount();
        // This clamps the selection into the new items, e.g. item 7 with 5 items becomes 4, and
        // with no items it becomes 0; listeners are not told.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        config.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return config.cyclic;
    }

    /** A text shown right of the selected row, such as a unit. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        listeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects the row at index (taken round the items on a cyclic wheel, else kept in range).
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (config.cyclic) {
            // The double remainder handles negative indexes: with 5 items, -1 gives 4 and 7 gives
            // 2.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Stopping the scroller and zeroing the offset keep a running animation from moving the
        // wheel off the chosen row.
        scroller.forceFinished(true);
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // A copy is iterated so a listener may add or remove listeners while it is being told.
            for (OnWheelChangedListener l : new ArrayList<>(listeners)) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private float rowHeight() {
        // The larger text size in sp plus the padding twice and the line spacing in dp; with the
        // defaults at density 1 and font scale 1 that is 18 + 20 = 38 px.
        return sp(Math.max(config.selectedTextSize, config.normalTextSize))
                + dp(2 * config.itemPadding + config.lineSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The selected row plus visibleItemCount rows on each side, 5 rows by default; resolveSize
        // lets the parent's limits still apply to this height.
        int rows = 2 * Math.max(0, config.visibleItemCount) + 1;
        int height = (int) (rows * rowHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (config.showLine && config.showDivider) {
            float inset = dp(config.lineWidth);
            canvas.drawLine(inset, centerY - row / 2, getWidth() - inset, centerY - row / 2, linePaint);
            canvas.drawLine(inset, centerY + row / 2, getWidth() - inset, centerY + row / 2, linePaint);
        }
        // The selection lines are drawn even when there are no items.
        if (count == 0) {
            return;
        }
        // Gives the whole rows the offset has moved, rounded to the nearest, and the pixels left
        // over: offset 50 with row 38 gives shift 1 and rest 12.
        int shift = (int) Math.floor(offset / row + 0.5f);
        float rest = offset - shift * row;
        // One extra row on each side fills the edge that a partly scrolled row leaves open.
        int half = Math.max(0, config.visibleItemCount) + 1;
        for (int i = -half; i <= half; i++) {
            // A positive offset (dragged down) brings earlier items to the middle.
            int index = currentItem - shift + i;
            if (config.cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * row + rest;
            // The row drawn in the middle is styled as selected even during a drag.
            boolean selected = i == 0;
            textPaint.setTextSize(sp(selected ? config.selectedTextSize : config.normalTextSize));
            textPaint.setColor(selected ? Color.BLACK : Color.GRAY);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            String text = adapter.getItem(index);
            // Subtracting half of ascent plus descent puts the text's vertical middle on y.
            canvas.drawText(text == null ? "" : text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
            if (selected && label != null && !label.isEmpty() && text != null) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, centerX + textPaint.measureText(text) / 2 + dp(config.textSize),
                        y - (fm.ascent + fm.descent) / 2, textPaint);
                // The paint is shared by all rows, so centre alignment is restored here.
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            // Returning false leaves the events to other views when the wheel cannot turn.
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // This stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Measures velocity in pixels per second.
                velocity.computeCurrentVelocity(1000);
                float vy = velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
                float row = rowHeight();
                // ends on a whole row: where a fling of vy would stop, rounded
                float target = Math.round((offset + vy * 0.25f) / row) * row;
                // E.g. offset 10, vy 400 and row 38 give (10 + 100) / 38, which rounds to 3, so
                // the wheel scrolls from 10 to 114 over 300 ms; the scroller works in whole
                // pixels.
                scroller.startScroll(0, (int) offset, 0, (int) (target - offset), 300);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void dragBy(float dy) {
        offset += dy;
        float row = rowHeight();
        int count = getCount();
        if (!config.cyclic) {
            // keeps the first and last rows from leaving the middle
            float max = currentItem * row;
            // E.g. with 5 items, current item 1 and row 38, the offset stays between -114 and 38.
            float min = -(count - 1 - currentItem) * row;
            offset = Math.max(min, Math.min(max, offset));
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            // Going through dragBy applies the same clamp to the animation as to a drag.
            dragBy(scroller.getCurrY() - offset);
            if (scroller.isFinished()) {
                // Once the animation ends, its offset becomes the new selection.
                settle();
            }
            // Asks for the next frame while the scroller runs.
            postInvalidate();
        } else if (scroller.isFinished() && offset != 0 && velocity == null) {
            // An idle scroller that left an offset, with no finger down, still has its offset
            // settled.
            settle();
        }
    }

    private void settle() {
        int shift = Math.round(offset / rowHeight());
        // The offset is zeroed here as well because setCurrentItem returns early without touching
        // it when there are no items.
        offset = 0;
        // E.g. offset 114 with row 38 is a shift of 3, so item 4 becomes item 1; setCurrentItem
        // wraps or clamps the result.
        setCurrentItem(currentItem - shift);
    }
}
