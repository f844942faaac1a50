/*
 * Draws adapter items as if printed on a turning drum, and lets the user drag, fling or tap to
 * pick one. All motion is held in one number, scrollY. onTouchEvent changes it directly while
 * dragging, while FlingTask and ScrollTask change it from a single-thread executor and post to
 * WheelHandler to redraw and, once the wheel settles, to call notifySelected. onDraw maps
 * selectedIndex plus scrollY to the centered item, projects each slot onto a half circle and
 * records the centered item in currentItem. computeSizes must run, through setAdapter or
 * onMeasure, before the drawn geometry means anything.
 */
package com.cydalin.ui.cloudstore.view.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.util.ScreenMetrics;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 图形化循环滚动列表控件(以下简称WheelView)，支持无限循环滚动，以及多种字体、颜色、宽度自定义<br>
 * 要使用WheelView，需要提供数据适配器({@link WheelAdapter})，卷动时如果选中某项，会触发{@link OnWheelSelectListener}
 *
 */
public class WheelView extends View {
    /**
     * CLICK keeps the offset that onTouchEvent computed for the tapped slot; FLING and DAGGLE make
     * startScroll recompute it to snap to the nearest item.
     */
    public enum ACTION {
        CLICK,// 点击
        FLING,// 滑动
        DAGGLE// 拖动
    }

    // 滚动和变幻监听器
    OnWheelSelectListener selectListener;

    /**
     * With a single thread a fling and a snap never run together, and each start cancels the
     * previous future first.
     */
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    Context context;
    Handler handler;
    private GestureDetector gestureDetector;
    private ScheduledFuture<?> scrollFuture;

    // Adapter数据源的接口
    WheelAdapter adapter;

    // 条目间距倍数
    float itemSpacingRatio = 1.5F;

    // 第一条线Y坐标值
    float selectedTop;
    // 第二条线Y坐标值
    float selectedBottom;
    // 每条item高度
    float itemHeight;

    /**
     * Baseline for the label: inside the selection band, half the spare item height plus
     * labelSpacing above the bottom line.
     */
    float labelY;

    // 绘制Item个数
    int visibleCount = 7;

    // 条目文字的最大宽度
    int maxTextWidth;

    // 文字高度
    int textHeight;

    /**
     * Height of the drum's visible projection; onMeasure reports it whatever heightMeasureSpec
     * says.
     */
    int measuredHeight;

    // 控件宽度
    int viewWidth;

    // 当前选择的index
    int selectedIndex;
    // 触屏按下时的时间
    long touchDownTime = 0;
    // 当前滚动绘制的条目Index
    int drawIndex;

    // 当前滚动到特定位置的Y坐标
    float scrollY;

    /**
     * When true, indices wrap past the ends; when false, scrolling is held between the first and
     * last item.
     */
    boolean cyclic;
    private int scrollOffset = 0;
    private float lastRawY = 0;
    private int currentItem;
    private int outerTextX = 0, centerTextX = 0, labelWidth;
    private boolean wrapContent = false;// 是否适配内容大小，默认否，会固定值适配父控件

    // 画笔
    Paint centerPaint;
    Paint outerPaint;
    Paint dividerPaint;

    /**
     * Drum radius, chosen so that half its circumference equals totalLength.
     */
    int radius;

    int totalLength;

    private int itemPadding = ScreenMetrics.dpToPxScaled(25);
    private float labelSpacing = ScreenMetrics.dpToPxScaled(2);

    int centerTextColor;
    int outerTextColor;
    int dividerColor;
    int textSize;
    int backgroundColor;
    private String label;

    public WheelView(Context context) {
        this(context, (AttributeSet) null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes, the colors, textSize and itemHeight stay 0; an itemHeight of 0 later
        // falls back to 1.5 times the text height.
        if (attrs != null) {
            // Values are read by position in the pickerview styleable array, so indices 0 to 6
            // follow that declaration's attribute order.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.pickerview, 0, 0);
            centerTextColor = ta.getColor(5, ResourceUtil.getColor(R.color.public_color_text_primary));
            outerTextColor = ta.getColor(4, ResourceUtil.getColor(R.color.public_color_text_primary));
            dividerColor = ta.getColor(0, ResourceUtil.getColor(R.color.public_color_line));
            textSize = ta.getDimensionPixelOffset(6, ResourceUtil.getDimension(R.dimen.public_text_size_title));
            itemHeight = ta.getDimension(1, ResourceUtil.getDimension(R.dimen.public_list_primary_height));
            backgroundColor = ta.getColor(2, 0);
            label = ta.getString(3);
            ta.recycle();
        }
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;

        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(this.context, new GestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);

        // A selectedIndex of -1 tells computeSizes to choose a starting item once an adapter
        // exists.
        cyclic = true;
        scrollY = 0;
        selectedIndex = -1;

        // The paints take the colors and size read by the constructor, so this must run after
        // attribute reading.
        initPaints();

    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        centerPaint = new Paint();
        centerPaint.setColor(centerTextColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setTextSize(textSize);

        outerPaint = new Paint();
        outerPaint.setColor(outerTextColor);
        outerPaint.setAntiAlias(true);
        outerPaint.setTextScaleX(1.1F);
        outerPaint.setTextSize(textSize);

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 计算各元素大小
     */
    private void computeSizes() {
        if (adapter == null) return;

        measureItems();
        measureLabel();

        // Example with itemHeight 60 and 7 slots: totalLength is 360, measuredHeight is
        // (int)(720/π) = 229, radius is 114, and the band runs from 84.5 to 144.5.
        totalLength = (int) (itemHeight * (visibleCount - 1));// item之间上下的间隔总和
        measuredHeight = (int) (totalLength * 2 / Math.PI);
        radius = (int) (totalLength / Math.PI);
        measureSize();

        selectedTop = (measuredHeight - itemHeight) / 2;
        selectedBottom = (measuredHeight + itemHeight) / 2;
        labelY = selectedBottom - (itemHeight - textHeight) / 2 - labelSpacing;

        // Default start: a cyclic list starts at (count+1)/2, so count 5 gives index 3; otherwise
        // it starts at the first item.
        if (selectedIndex == -1) {
            if (cyclic) {
                selectedIndex = (adapter.getCount() + 1) / 2;
            } else {
                selectedIndex = 0;
            }
        }
        drawIndex = selectedIndex;
    }

    /**
     * Before onMeasure, measureSpec is 0 (UNSPECIFIED, size 0), and onMeasure reruns this with the
     * real spec. UNSPECIFIED and AT_MOST take the width from content: widest text plus label plus padding on both
     * sides.
     */
    private void measureSize() {
        /**
         * 让WheelView动态适配布局中设置的固定宽度或最小宽度
         */
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            // 这里计算宽度，需要根据文字的最大宽度、单位宽度和内边距设置
            viewWidth = maxTextWidth + labelWidth + itemPadding * 2;
            // wrapContent right-aligns the label and shifts item text left by half the label
            // width, as done in onDraw and computeOuterX.
            wrapContent = true;
        } else {
            viewWidth = MeasureSpec.getSize(measureSpec);
            wrapContent = false;
        }
    }

    /**
     * 测量Item的宽高
     */
    private void measureItems() {
        int temp;
        maxTextWidth = 0;
        Rect rect = new Rect();
        for (int i = 0; i < adapter.getCount(); i++) {
            String s1 = itemToString(adapter.getItem(i));
            outerPaint.getTextBounds(s1, 0, s1.length(), rect);
            temp = rect.width();
            if (temp > maxTextWidth) {
                maxTextWidth = temp;
            }
            // Height comes from a fixed two-character sample rather than from the items, so every
            // row shares one text height; an empty adapter leaves it unchanged.
            outerPaint.getTextBounds("星期", 0, 2, rect);
            // 测量文字高度&行间距
            textHeight = rect.height();
        }

        if (itemHeight <= 0) itemHeight = itemSpacingRatio * textHeight;
    }

    private void measureLabel() {
        Rect rect = new Rect();
        if (StringUtils.isEmpty(label)) {
            labelWidth = 0;
        } else {
            outerPaint.getTextBounds(label, 0, label.length(), rect);
            labelWidth = rect.width();
        }
        // The 25 px minimum applies even with no label, so a wrap-content width always reserves
        // it.
        if (labelWidth < 25) labelWidth = 25; // 最小宽度为25
    }

    /**
     * 开启计时器
     *
     * @param action 类型
     */
    void startScroll(ACTION action) {
        cancelScroll();
        if (action == ACTION.FLING || action == ACTION.DAGGLE) {
            // Snaps to the nearest item. With itemHeight 60 and scrollY -70, the offset within the
            // item is 50, which is past half, so it scrolls +10 to -60; at scrollY 20 it scrolls
            // -20 back to 0. The double modulo keeps a negative scrollY within 0 to itemHeight.
            this.scrollOffset = (int) ((this.scrollY % itemHeight + itemHeight) % itemHeight);
            if (this.scrollOffset > itemHeight / 2) {
                this.scrollOffset = (int) (itemHeight - this.scrollOffset);
            } else {
                this.scrollOffset = -this.scrollOffset;
            }
        }
        scrollFuture = executor.scheduleWithFixedDelay(new ScrollTask(this, this.scrollOffset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * 开始滑动
     *
     * @param velocityY y轴速度
     */
    protected final void startFling(float velocityY) {
        cancelScroll();
        // Runs every 5 ms; the fling task hands over to a snap scroll itself once it slows down.
        scrollFuture = executor.scheduleWithFixedDelay(new FlingTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    /**
     * 取消滑动
     */
    public void cancelScroll() {
        if (scrollFuture != null && !scrollFuture.isCancelled()) {
            // cancel(true) may interrupt a running tick; clearing the field lets the next start
            // begin fresh.
            scrollFuture.cancel(true);
            scrollFuture = null;
        }
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public final void setTxtSize(float size) {
        if (size > 0) {
            // Non-positive sizes are ignored, and item sizes measured earlier are not recomputed
            // here.
            this.textSize = ScreenMetrics.dpToPxScaled(size);
            this.centerPaint.setTextSize(this.textSize);
            this.outerPaint.setTextSize(this.textSize);
        }
    }

    public final void setOnItemSelectedListener(OnWheelSelectListener listener) {
        this.selectListener = listener;
    }

    public final WheelAdapter getAdapter() {
        return this.adapter;
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Sizes depend on the new items, so they are recomputed before the redraw.
        this.computeSizes();
        this.invalidate();
    }

    public final int getCurrentItem() {
        return this.currentItem;
    }

    public final void setCurrentItem(int index) {
        this.currentItem = index;
        this.selectedIndex = index;
        // Clearing scrollY makes the given index draw centered; no selection callback is sent.
        this.scrollY = 0;
        this.invalidate();
    }

    protected final void notifySelected() {
        if (this.selectListener != null) {
            // currentItem is whatever onDraw last found inside the band, so this reports the drawn
            // item rather than selectedIndex.
            this.selectListener.onItemSelected(this.currentItem);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) return;

        // Guards against a selectedIndex beyond the data, for example after setCurrentItem or
        // after a smaller adapter is set.
        if (selectedIndex < 0) selectedIndex = 0;
        else if (selectedIndex >= adapter.getCount()) selectedIndex = adapter.getCount() - 1;

        Object[] visibleItems = new Object[visibleCount];
        int change = (int) (scrollY / itemHeight);
        try {
            // The modulo applies to change only, and an empty adapter throws here, which is logged
            // and leaves drawIndex as it was. Example: count 10, selectedIndex 8, scrollY 250 and
            // itemHeight 60 give change 4 and drawIndex 12, which becomes 2 when cyclic or is
            // clamped to 9 otherwise.
            drawIndex = selectedIndex + change % adapter.getCount();
        } catch (ArithmeticException e) {
            Log.e("WheelView", "出错了！mAdapter.getItemsCount() == 0，联动数据不匹配");
        }
        if (!cyclic) {//不循环
            if (drawIndex < 0) {
                drawIndex = 0;
            }
            if (drawIndex > adapter.getCount() - 1) {
                drawIndex = adapter.getCount() - 1;
            }
        } else {//循环
            if (drawIndex < 0) {
                drawIndex = adapter.getCount() + drawIndex;
            }
            if (drawIndex > adapter.getCount() - 1) {
                drawIndex = drawIndex - adapter.getCount();
            }
        }

        // The sub-item remainder of the scroll, negative when scrollY is; it shifts every slot
        // along the arc.
        float j = this.scrollY % itemHeight;

        for (int i = 0; i < visibleCount; i++) {
            // Slot visibleCount/2 holds drawIndex; with 7 slots they hold drawIndex-3 to
            // drawIndex+3.
            int r = drawIndex - (visibleCount / 2 - i);
            if (cyclic && adapter.getCount() > 0) {
                visibleItems[i] = adapter.getItem(getLoopIndex(r));
            } else if (r < 0) {
                visibleItems[i] = "";
            } else if (r > adapter.getCount() - 1) {
                visibleItems[i] = "";
            } else {
                visibleItems[i] = adapter.getItem(r);
            }
        }

        // dividerPaint is borrowed to fill the band with backgroundColor, then switched back for
        // the two divider lines.
        dividerPaint.setColor(backgroundColor);
        canvas.drawRect(0, selectedTop, viewWidth, selectedBottom, dividerPaint);

        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0.0F, selectedTop - 1, viewWidth, selectedTop, dividerPaint);
        canvas.drawLine(0.0F, selectedBottom, viewWidth, selectedBottom + 1, dividerPaint);

        if (!TextUtils.isEmpty(label)) {
            // With wrapContent the label hugs the right edge; otherwise it sits itemPadding past
            // the right end of the widest centered text.
            int xPos = wrapContent ? (viewWidth - labelWidth) : (viewWidth + maxTextWidth) / 2 + itemPadding;
            canvas.drawText(label, xPos, labelY, outerPaint);
        }

        for (int i = 0; i < visibleCount; i++) {
            canvas.save();
            // 弧长 L = itemHeight * i - j
            // 求弧度 α= L / r (弧度)
            double radian = (itemHeight * i - j) / radius;
            // 弧度转换成角度(0-180°)之间
            float angle = (float) (90D - (radian / Math.PI) * 180D);
            // 舍弃调转M头的文字
            if (angle >= 90F || angle <= -90F) {
                canvas.restore();
            } else {
                String itemText = itemToString(visibleItems[i]);
                // Shrinks the font until the text plus the label fits viewWidth; outerPaint's size
                // is restored after the slot.
                adjustTextSize(itemText);
                computeOuterX(itemText);
                computeCenterX(itemText);
                // 根据弧度计算当前Y坐标
                float translateY = (float) (radius - Math.cos(radian) * radius - (Math.sin(radian) * textHeight) / 2D);

                // The offset is the slot's height on the circle, r(1 - cos α), minus half the
                // foreshortened text height so the text centers on that point; for example, α =
                // π/2 with radius 114 gives 114 - textHeight/2.
                canvas.translate(0.0F, translateY);
                // The vertical scale of sin α flattens rows near the top and bottom of the drum.
                canvas.scale(1.0F, (float) Math.sin(radian));

                // The part above the line draws with centerPaint under an extra vertical scale of
                // sin α × 1.2, and the part below draws with outerPaint, so the style changes
                // exactly at the line.
                if (translateY <= this.selectedTop && textHeight + translateY >= this.selectedTop) {// 条目经过第一条线
                    canvas.save();

                    canvas.clipRect(0.0F, 0.0F, viewWidth, this.selectedTop - translateY);

                    canvas.scale(1.0F, (float) Math.sin(radian) * 1.2F);
                    canvas.drawText(itemText, this.centerTextX, this.textHeight, this.centerPaint);
                    canvas.restore();

                    canvas.save();
                    canvas.clipRect(0.0F, this.selectedTop - translateY, viewWidth, (int) this.itemHeight);
                    canvas.scale(1.0F, (float) Math.sin(radian) * 1.0F);
                    canvas.drawText(itemText, this.outerTextX, this.textHeight - this.labelSpacing, this.outerPaint);
                    canvas.restore();
                } else if (translateY <= this.selectedBottom && textHeight + translateY >= this.selectedBottom) {// 条目经过第二条线
                    canvas.save();
                    canvas.clipRect(0.0F, 0.0F, viewWidth, this.selectedBottom - translateY);
                    canvas.scale(1.0F, (float) Math.sin(radian) * 1.0F);
                    canvas.drawText(itemText, this.outerTextX, this.textHeight - this.labelSpacing, this.outerPaint);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0.0F, this.selectedBottom - translateY, viewWidth, (int) this.itemHeight);
                    canvas.scale(1.0F, (float) Math.sin(radian) * 1.2F);
                    canvas.drawText(itemText, this.centerTextX, this.textHeight, this.centerPaint);
                    canvas.restore();
                } else if (translateY >= this.selectedTop && textHeight + translateY <= this.selectedBottom) {// 中间条目
                    canvas.drawText(itemText, this.outerTextX, this.textHeight - this.labelSpacing, this.outerPaint);
                    this.currentItem = adapter.indexOf(visibleItems[i]);
                } else {
                    // Rows outside the band draw with centerPaint, clipped to one item height.
                    canvas.save();
                    canvas.clipRect(0, 0, viewWidth, (int) itemHeight);
                    canvas.scale(1.0F, (float) Math.sin(radian) * 1.2F);
                    canvas.drawText(itemText, this.centerTextX, textHeight, this.centerPaint);
                    canvas.restore();
                }
                canvas.restore();
                // adjustTextSize may have shrunk outerPaint; centerPaint is set again by the next
                // adjustTextSize call.
                this.outerPaint.setTextSize(this.textSize);
            }
        }
    }

    /**
     * 动态调整文字大小
     *
     * @param text
     */
    private void adjustTextSize(String text) {
        // The label is counted so that the row and its label fit together.
        if (label != null) text += label;
        Rect bounds = new Rect();
        outerPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int size = textSize;
        // Steps down 1 px at a time on outerPaint, then copies the final size to centerPaint.
        while (width > viewWidth) {
            --size;
            outerPaint.setTextSize(size);
            outerPaint.getTextBounds(text, 0, text.length(), bounds);
            width = bounds.width();
        }
        centerPaint.setTextSize(size);
    }

    /**
     * Wraps recursively by whole counts: with count 5, index -7 becomes -2, then 3. This needs a
     * non-empty adapter, which onDraw checks before calling.
     */
    private int getLoopIndex(int index) {
        if (index < 0) {
            index = getLoopIndex(index + adapter.getCount());
        } else if (index > adapter.getCount() - 1) {
            index = getLoopIndex(index - adapter.getCount());
        }

        return index;
    }

    private String itemToString(Object o) {
        if (o == null) return "";

        if (o instanceof String) return String.valueOf(o);

        // Integers are formatted with the default locale, so the digits follow it.
        if (o instanceof Integer) return String.format(Locale.getDefault(), "%d", (Integer) o);

        return o.toString();
    }

    private void computeOuterX(String text) {
        Rect bounds = new Rect();
        outerPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        if (StringUtils.isEmpty(label)) {
            outerTextX = (int) ((viewWidth - width) * 0.5);
        } else {
            // Under wrapContent, half the label width is taken off to leave room for the label at
            // the right edge.
            outerTextX = (int) ((viewWidth - width - (wrapContent ? labelWidth : 0)) * 0.5);
        }
    }

    private void computeCenterX(String text) {
        Rect bounds = new Rect();
        centerPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        if (StringUtils.isEmpty(label)) {
            centerTextX = (int) ((viewWidth - width) * 0.5);
        } else {
            centerTextX = (int) ((viewWidth - width - (wrapContent ? labelWidth : 0)) * 0.5);
        }
    }

    int measureSpec;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureSpec = widthMeasureSpec;
        computeSizes();
        // Without an adapter computeSizes returns early, so the previous size, initially zero, is
        // reported.
        this.setMeasuredDimension(viewWidth, measuredHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching shuts the executor down, and a shut-down executor accepts no new tasks, so
        // reattaching needs a new one.
        if (executor.isShutdown()) executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScroll();
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector runs first so that a fling can start its task; flag is the detector's
        // result, which is true on the up event that ends a fling.
        boolean flag = gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // Any touch stops a running fling or snap.
                cancelScroll();
                lastRawY = ev.getRawY();// 按下说放时y的位置
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive drag, which raises scrollY toward later
                // items.
                float drag = lastRawY - ev.getRawY();
                lastRawY = ev.getRawY();

                scrollY += drag;// 通过改变了scrollY的值来改变绘制的内容达到滑动效果

                if (!cyclic) {//不循环
                    // The bounds put the first or last item in the center. Within a quarter item
                    // of a bound, the bound moves to the previous scrollY, so any further outward
                    // step is undone while inward steps pass.
                    float top = -selectedIndex * itemHeight;
                    float bottom = (adapter.getCount() - 1 - selectedIndex) * itemHeight;
                    if (scrollY - itemHeight * 0.25 < top) {
                        top = scrollY - drag;
                    } else if (scrollY + itemHeight * 0.25 > bottom) {
                        bottom = scrollY - drag;
                    }

                    if (scrollY < top) {
                        scrollY = (int) top;
                    } else if (scrollY > bottom) {
                        scrollY = (int) bottom;
                    }
                }
                break;
            default:
                if (!flag) {
                    float y = ev.getY();
                    // Inverts the drum mapping: a touch at y gives an arc length of acos((r -
                    // y)/r)·r, which is rounded to a slot. Example: radius 114, itemHeight 60, 7
                    // slots and y 200 give an arc of about 277 and slot 5, so the offset is 2
                    // items (120) minus the current sub-item remainder.
                    double l = Math.acos((radius - y) / radius) * radius;
                    int circlePosition = (int) ((l + itemHeight / 2) / itemHeight);
                    float extraOffset = (this.scrollY % itemHeight + itemHeight) % itemHeight;
                    this.scrollOffset = (int) ((circlePosition - visibleCount / 2) * itemHeight - extraOffset);
                    // Touches held for more than 120 ms snap to the nearest item instead, because
                    // DAGGLE recomputes the offset; quicker taps scroll the tapped row to the
                    // center.
                    if ((System.currentTimeMillis() - touchDownTime) > 120) {
                        startScroll(ACTION.DAGGLE);
                    } else {
                        startScroll(ACTION.CLICK);
                    }
                }
                break;
        }

        invalidate();
        return true;
    }

    /**
     * 平缓滑动手势监听
     *
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        final WheelView wheelView;

        GestureListener(WheelView wheelView) {
            this.wheelView = wheelView;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // velocityY keeps the detector's sign, and FlingTask subtracts from scrollY, which
            // matches the drag direction.
            wheelView.startFling(velocityY);
            return true;
        }
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * 设置可见条目数量
     *
     * @param visibleNumber 条目数量
     */
    public void setVisibleItem(int visibleNumber) {
        // The two extra slots sit at the ends of the half circle, where onDraw skips them at rest,
        // so visibleNumber rows show; the change takes effect at the next computeSizes.
        this.visibleCount = visibleNumber + 2;
    }
}
