/*
 * Draws a month as a 6-by-7 grid of day cells and lets the user pick a day by tapping. buildDays
 * fills the weeks rows from showDate and selectDate, onSizeChanged sets the cell size, onDraw asks
 * each row to paint its cells, and a tap goes through onTouchEvent to selectCell, which updates
 * selectDate, notifies the listener and calls refresh. Because showDate and selectDate are static,
 * every CalendarCard instance reads and writes the same two dates. The dates must be set before
 * init runs, since buildDays leaves the grid empty while showDate is null.
 */
package com.cydalin.ui.view.customcalendarview.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

/**
 * 自定义日期控件
 */
public class CalendarCard extends View {
    /**
     * The grid has 42 cells; these counts split the view into cells and bound tap positions in
     * selectCell.
     */
    private static final int TOTAL_COL = 7; // 7列
    private static final int TOTAL_ROW = 6; // 6行

    private Paint textPaint;// 文字颜色
    private Paint fillPaint;// 底部颜色

    private int viewWidth; // 宫格的宽度
    private int viewHeight; // 宫格的高度
    private float cellWidth;// 单元格宽
    private float cellHeight;// 单元格高
    private int cellSize;// 单元格大小
    private float strokeWidth = 4.0F;// 线宽
    private int unreachColor;

    /**
     * Replaced in init by a dimension resource; it also sets the selection circle radius (0.8
     * times) and the text baseline offset (0.38 times).
     */
    private int textSize = 44;
    /**
     * A tap counts only if the finger moves less than this on both axes between down and up.
     */
    private int touchSlop;//手势滑动距离
    /**
     * Static, so it is shared across instances; previousMonth and nextMonth change this object in
     * place rather than replacing it.
     */
    private static CustomDate showDate; // 自定义的日期，包括year,month,day
    private int currentDayColor; // 当前日期的颜色
    /**
     * May be null when selectEnabled is false, either from setSelectDate(null) or after the
     * selected day is tapped again.
     */
    private static CustomDate selectDate;
    /**
     * Recreated on every buildDays; entries stay null until a build runs with a non-null showDate.
     */
    private WeekRow[] weeks = new WeekRow[TOTAL_ROW]; // 每个item对应一行
    private boolean sizeInitialized; // 尺寸是否已经初始化
    /**
     * Marks whether one cell of the shown month should become SELECT_DAY while the grid is built.
     */
    private boolean hasSelectedInMonth; // 本月是否被选择过
    private boolean selectEnabled = true;//是否始终保持一个选中的日期
    /**
     * Decides whether a SELECT_DAY cell gets the filled circle and white text or only grey text.
     */
    private boolean hasSelection = false;//是否已经选择了日期

    /**
     * Copy of the last tapped cell, put back into its grid slot on the next tap; buildDays clears
     * it.
     */
    private DayCell pressedCell;

    private OnDateChangeListener listener;
    private float downX;
    private float downY;
    /**
     * When the whole shown month is past, every in-month day is built as UNREACH_DAY.
     */
    private boolean allReached; // 本月是否是过去的日期
    /**
     * When false, taps on days from the previous or next month are ignored.
     */
    private boolean hideEnabled = false; //其他月份的日期是否可以点击
    private boolean pastEnabled = true; //过去的日期是否可以点击

    /**
     * These view constructors set no dates, listener or day colours, so the grid shows whatever
     * the static showDate already holds, and the two day colours stay 0 until setDayColor is
     * called.
     */
    public CalendarCard(Context context) {
        super(context);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomDate getSelectDate() {
        return selectDate;
    }

    /**
     * Falls back to a default CustomDate whatever selectEnabled is, and only stores the date; the
     * grid changes after the next refresh.
     */
    public void setSelectDate(long time) {
        selectDate = CalendarUtils.fromMillis(time);
        if (null == selectDate) {
            selectDate = new CustomDate();
        }
    }

    /**
     * A null date is kept only when selectEnabled is false; the long constructor clears a
     * selection this way.
     */
    public void setSelectDate(CustomDate selectDate) {
        CalendarCard.selectDate = selectDate;
        if (selectEnabled && null == CalendarCard.selectDate) {
            CalendarCard.selectDate = new CustomDate();
        }
    }

    /**
     * After either setShowDate overload showDate is never null, so buildDays will fill the grid.
     */
    public void setShowDate(long time) {
        showDate = CalendarUtils.fromMillis(time);
        if (null == showDate) {
            showDate = new CustomDate();
        }
    }

    public void setShowDate(CustomDate showDate) {
        CalendarCard.showDate = showDate;
        if (null == CalendarCard.showDate) {
            CalendarCard.showDate = new CustomDate();
        }
    }

    /**
     * Both flags are read only in selectCell, so they take effect from the next tap.
     */
    public void setIsHideEnable(boolean hide) {
        hideEnabled = hide;
    }

    public void setIsPastEnable(boolean past) {
        pastEnabled = past;
    }

    /**
     * 事件监听器
     */
    public interface OnDateChangeListener {
        /**
         * Receives null when a selected day is tapped again with selectEnabled false.
         */
        void onDateSelected(CustomDate date);

        /**
         * Called at the end of every buildDays, so every refresh triggers it, including the one
         * after a tap, not only previousMonth and nextMonth.
         */
        void onMonthChanged(CustomDate date);
    }

    /**
     * 使用给定日期初始化
     *
     * @param time          初始显示的日期（毫秒）
     * @param listener      事件监听器
     * @param selectEnabled 是否始终保持一个选中的日期
     */
    public CalendarCard(Context context, long time, OnDateChangeListener listener, boolean selectEnabled) {
        // The listener and dates are set before init because init runs buildDays, which needs
        // showDate and reports the month to the listener.
        super(context);
        this.listener = listener;
        this.selectEnabled = selectEnabled;
        // With forced selection the initial day starts out highlighted; otherwise nothing is
        // selected.
        this.hasSelection = selectEnabled;
        //初始化日历颜色
        this.currentDayColor = ResourceUtil.getColor(R.color.public_color_text_primary);
        this.unreachColor = ResourceUtil.getColor(R.color.public_color_text_explain);
        if (selectEnabled) {
            setSelectDate(time);
        } else {
            setSelectDate(null);
        }
        setShowDate(time);
        init(context);
    }

    public CalendarCard(Context context, long time, OnDateChangeListener listener) {
        this(context, time, listener, true);
    }

    /**
     * Prepares the text and fill paints and the touch slop, then builds the cells for the current
     * showDate.
     */
    private void init(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = ResourceUtil.getDimension(R.dimen.public_text_size_primary);
        textPaint.setTextSize(textSize);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ResourceUtil.getColor(R.color.public_color_main));
        fillPaint.setStrokeWidth(strokeWidth);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        buildDays();
    }

    /**
     * Walks the 42 cells in order: indexes before firstDayWeekday get previous-month days, the
     * next currentMonthDays indexes get days 1..n, and the rest get next-month days from 1.
     * Example with firstDayWeekday 3, 30 days and 31 in the previous month: indexes 0..2 show 29,
     * 30, 31, index 3 shows 1, index 32 shows 30, and index 33 shows next month's 1.
     */
    private void buildDays() {
        if (null == showDate) {
            return;
        }
        pressedCell = null;
        int today = CalendarUtils.getCurrentDay();

        // For January this passes month 0, and the next-month cells below get month 13;
        // CalendarUtils and CustomDate receive these values unchanged.
        int lastMonthDays = CalendarUtils.getMonthDays(showDate.year, showDate.month - 1); // 上个月的天数
        int currentMonthDays = CalendarUtils.getMonthDays(showDate.year, showDate.month); // 本月天数
        int firstDayWeekday = CalendarUtils.getFirstWeekday(showDate.year, showDate.month); // 本月第一个日期的星期

        boolean currentMonth = CalendarUtils.isCurrentMonth(showDate);
        allReached = CalendarUtils.isPastMonth(showDate);
        hasSelectedInMonth = CalendarUtils.isSameMonth(selectDate, showDate);
        //总的索引
        int index = 0;
        // month days
        for (int w = 0; w < TOTAL_ROW; ++w) {
            WeekRow week = (weeks[w] = new WeekRow(w));
            for (int i = 0; i < TOTAL_COL; ++i, ++index) {
                if (index >= firstDayWeekday && index < firstDayWeekday + currentMonthDays) {
                    // 月份日期
                    int monthDays = index - firstDayWeekday + 1;
                    week.cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate,
                            monthDays), DayType.CURRENT_MONTH_DAY, i, w);
                    // today
                    if (currentMonth && monthDays < today) {
                        week.cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate,
                                monthDays), DayType.UNREACH_DAY, i, w);
                    }
                    if (allReached) {
                        week.cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate,
                                monthDays), DayType.UNREACH_DAY, i, w);
                    }
                    // 选中的日期
                    if (hasSelectedInMonth && selectDate.day == monthDays) {
                        CustomDate target = CustomDate.modifiDayForObject(
                                selectDate, selectDate.day);
                        week.cells[i] = new DayCell(target, DayType.SELECT_DAY, i, w);
                    }
                } else if (index < firstDayWeekday) { // 上个月
                    week.cells[i] = new DayCell(new CustomDate(
                            showDate.year, showDate.month - 1, lastMonthDays
                            - (firstDayWeekday - index - 1)), DayType.PAST_MONTH_DAY, i, w);
                } else if (index >= firstDayWeekday + currentMonthDays) { // 下个月
                    week.cells[i] = new DayCell(new CustomDate(showDate.year, showDate.month + 1,
                            index - firstDayWeekday - currentMonthDays + 1), DayType.NEXT_MONTH_DAY, i, w);
                }
            }
        }
        // When a listener is set, every rebuild, including the one from init, reports the shown
        // month.
        if (null != listener) {
            listener.onMonthChanged(showDate);
        }
    }

    /**
     * 天数的类型<br>
     */
    enum DayType {
        /**
         * 被选中的天
         */
        SELECT_DAY,
        /**
         * 存本月的天
         */
        CURRENT_MONTH_DAY,
        /**
         * 上月的天数
         */
        PAST_MONTH_DAY,
        /**
         * 下月的天数
         */
        NEXT_MONTH_DAY,
        /**
         * 过去的天数
         */
        UNREACH_DAY,
        PAST
    }

    /**
     * One grid row of seven cells; draw skips empty slots.
     */
    class WeekRow {
        public int index;
        public DayCell cells[] = new DayCell[TOTAL_COL];

        WeekRow(int index) {
            this.index = index;
        }

        public void draw(Canvas canvas) {
            for (int i = 0; i < cells.length; ++i) {
                if (null != cells[i]) {
                    cells[i].draw(canvas);
                }
            }
        }
    }

    /**
     * column and row are the cell's grid position, used to place the drawing and to put
     * pressedCell back in its slot.
     */
    class DayCell {
        public DayType type;
        public CustomDate date;
        public int column;
        public int row;

        public DayCell(CustomDate date, DayType type, int column, int row) {
            this.date = date;
            this.type = type;
            this.column = column;
            this.row = row;
        }

        /**
         * The text colour is set on the shared textPaint right before each cell draws. The centre
         * is (0.5 + column) * cellWidth + 0.5, so column 2 with cellWidth 100 gives 250.5, and the
         * text baseline is 0.38 * textSize below the centre so the digits sit centred.
         */
        public void draw(Canvas canvas) {
            String nameText = date.day + "";
            switch (type) {
                case SELECT_DAY:
                    if (hasSelection) {
                        canvas.drawCircle((float) ((0.5d + column) * cellWidth + 0.5), (float) ((0.5d + row) * cellHeight + 0.5), (float) (textSize*0.8), fillPaint);
                        textPaint.setColor(ResourceUtil.getColor(R.color.public_color_white));
                    } else {
                        textPaint.setColor(ResourceUtil.getColor(R.color.public_color_text_explain));
                    }
                    break;
                case UNREACH_DAY:
                    textPaint.setColor(unreachColor);
                    break;
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    // Days from neighbouring months are drawn in white text.
                    textPaint.setColor(Color.WHITE);
                    break;
                case CURRENT_MONTH_DAY:
                    textPaint.setColor(currentDayColor);
                    break;
            }
            canvas.drawText(nameText, (float) ((0.5d + column) * cellWidth + 0.5 - textPaint.measureText(nameText) / 2.0f), (float) ((0.5d + row) * cellHeight + 0.5 + (float) (textSize * 0.38) + 0.5), textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows are null until buildDays has run with a showDate, and then nothing is drawn.
        for (int i = 0; i < TOTAL_ROW; ++i) {
            if (null != weeks[i])
                weeks[i].draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Float division keeps the fractional part, so the cells fill the whole view.
        cellHeight = viewHeight / (float) TOTAL_ROW;
        cellWidth = viewWidth / (float) TOTAL_COL;
        // Integer division here, unlike the float cell sizes above.
        cellSize = Math.max(viewHeight / TOTAL_ROW, viewWidth / TOTAL_COL);
        if (!sizeInitialized) {
            sizeInitialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this view also gets the ACTION_UP that follows its
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();

                float offsetX = upX - downX;
                float offsetY = upY - downY;
                if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop) {
                    // The cell comes from the down position; with cellWidth 100 and cellHeight 80,
                    // a tap at (250, 170) picks column 2, row 2.
                    selectCell((int) (downX / cellWidth), (int) (downY / cellHeight));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * @param column 所在的列
     * @param row    所在的行
     */
    private void selectCell(int column, int row) {
        //修正一下边界
        if (column >= TOTAL_COL || row >= TOTAL_ROW) {
            return;
        }
        //修改索引为选择日期
        if (null != pressedCell) {
            //重置前一个索引的状态
            weeks[pressedCell.row].cells[pressedCell.column] = pressedCell;
        }
        //修改选中的日期
        if (null != weeks[row]) {
            // The copy shares the same date object as the grid cell, so the week write below
            // reaches both.
            pressedCell = new DayCell(weeks[row].cells[column].date, weeks[row].cells[column].type, weeks[row].cells[column].column, weeks[row].cells[column].row);
            CustomDate date = weeks[row].cells[column].date;
            date.week = column;
            //如果选中的不是当前月份则直接返回，不给赋值
            if (showDate.month != date.month && !hideEnabled) {
                return;
            }
            // Compares toMillis of the tapped date with toMillis of a default CustomDate.
            if (CalendarUtils.toMillis(date) < CalendarUtils.toMillis(new CustomDate()) && !pastEnabled) {
                return;
            }
            // The tapped date passes through clampDate with showDate, and its hour and min are
            // then zeroed.
            CustomDate clickDate = CalendarUtils.clampDate(date, showDate);
            clickDate.hour = 0;
            clickDate.min = 0;
            // 不强制保持选中时，再次点击已选中的日期则取消选择
            if (!selectEnabled && null != selectDate && selectDate.day == clickDate.day && selectDate.month == clickDate.month && selectDate.year == clickDate.year) {
                hasSelection = false;
                selectDate = null;
                clickDate = null;
            } else {
                hasSelection = true;
                selectDate = clickDate;
            }
            if (null != listener) {
                listener.onDateSelected(clickDate);
            }
            // Rebuilds all cells from the new selectDate, which also fires onMonthChanged, and
            // then redraws.
            refresh();
        }
    }

    /**
     * 上一个月
     */
    public void previousMonth() {
        // Changes the shared showDate object in place, keeping its day; month 1 becomes 12 of the
        // previous year.
        if (showDate.month == 1) {
            showDate.month = 12;
            showDate.year -= 1;
        } else {
            showDate.month -= 1;
        }
        refresh();
    }

    /**
     * 下一个月
     */
    public void nextMonth() {
        // Month 12 wraps to 1 of the next year; the day is left unchanged.
        if (showDate.month == 12) {
            showDate.month = 1;
            showDate.year += 1;
        } else {
            showDate.month += 1;
        }
        refresh();
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        // buildDays runs on the calling thread, and postInvalidate schedules onDraw on the UI
        // thread.
        buildDays();
        postInvalidate();
    }

    /**
     * 改变本月日期和不可选日期的颜色
     */
    public void setDayColor(int next, int past) {
        this.currentDayColor = next;
        this.unreachColor = past;
    }
}
