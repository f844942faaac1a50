/*
 * Shows a month calendar in a ViewPager with a header label and previous/next arrows, and tracks
 * the selected day as epoch millis in time. Three CalendarCard pages are reused: each page change
 * picks the card at position % 3 and steps it one month forward or back, depending on whether the
 * new position is above or below the last one. setupCards must run after inflation, since it
 * installs the adapter on the inflated ViewPager, and before setTime, which walks the cards array.
 * Card callbacks write the chosen day back into time and rewrite the header when the month
 * changes.
 */
package com.cydalin.ui.view.customcalendarview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;
import com.cydalin.ui.view.customcalendarview.calendar.adapter.ViewPagerAdapter;
import com.cydalin.ui.view.customcalendarview.calendar.view.CalendarCard;

public class CalendarDateView extends RelativeLayout implements View.OnClickListener {
    /**
     * Last selected pager position, starting at 1073741823; onPageChanged compares each new
     * position with it to tell the slide direction.
     */
    private int currentPage = 1073741823;
    private SlideDirection slideDirection = SlideDirection.NO_SILDE;
    private CalendarCard[] cards;
    private ImageView lastButton;
    private ImageView nextButton;
    private ViewPager viewPager;
    private ViewPagerAdapter<CalendarCard> pagerAdapter;
    private TextView dateText;
    private long time;
    private Context context;

    public long getTime() {
        return time;
    }

    public CustomDate getCurDate() {
        return CalendarUtils.fromMillis(time);
    }

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lastButton = (ImageView) findViewById(R.id.iv_calendar_last);
        nextButton = (ImageView) findViewById(R.id.iv_calendar_next);
        viewPager = (ViewPager) findViewById(R.id.vp_calendar_day);
        dateText = (TextView) findViewById(R.id.tv_calendar_date);

        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public void setupCards(long time, int normalColor, int selectedColor) {
        this.time = time;
        cards = new CalendarCard[3];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new CalendarCard(context, time, new CalendarCard.OnDateChangeListener() {
                @Override
                public void onDateSelected(CustomDate date) {
                    // Stores the picked day so that getTime and getCurDate report it.
                    CalendarDateView.this.time = CalendarUtils.toMillis(date);

                }

                @Override
                public void onMonthChanged(CustomDate date) {
                    // The header is the year followed by 年 and the month followed by 月.
                    dateText.setText(date.year + "年" + date.month + "月");
                }
            });
            cards[i].setDayColor(normalColor, selectedColor);
        }
        pagerAdapter = new ViewPagerAdapter<CalendarCard>(cards);
        initPager();
    }

    private void initPager() {
        viewPager.setAdapter(pagerAdapter);
        // Starting at the same index as currentPage keeps the two in step, so the first swipe is
        // measured against the right position.
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
                animateCard(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onPageChanged(int position) {
        // Equal positions keep the previous direction, which animateCard has already reset to
        // NO_SILDE.
        if (position > currentPage) {
            slideDirection = SlideDirection.RIGHT;
        } else if (position < currentPage) {
            slideDirection = SlideDirection.LEFT;
        }
        currentPage = position;
    }

    private void animateCard(int position) {
        if (slideDirection == SlideDirection.RIGHT) {
            // Example: moving from 1073741823 to 1073741824 is RIGHT, and 1073741824 % 3 is 1, so
            // card 1 advances one month.
            cards[(position) % cards.length].nextMonth();
        } else if (slideDirection == SlideDirection.LEFT) {
            cards[(position) % cards.length].previousMonth();
        }

        // Reset so that a later selection of the same page does not repeat the step.
        slideDirection = SlideDirection.NO_SILDE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_calendar_last:
                // Moving the pager fires onPageSelected, which steps the card's month; the arrows
                // do not change months themselves.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.iv_calendar_next:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
        }
    }

    public void setTime(long time) {
        this.time = time;
        for (CalendarCard card : cards) {
            // All three cards are reset to the new date so every reused page agrees.
            card.setSelectDate(time);
            card.setShowDate(time);
            card.refresh();
        }
    }

    enum SlideDirection {
        RIGHT, LEFT, NO_SILDE
    }

}
