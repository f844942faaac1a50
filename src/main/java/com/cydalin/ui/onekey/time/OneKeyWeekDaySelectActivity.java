/*
 * Lets the user pick the weekdays of a repeat rule and hands the result back to the caller. The
 * rule arrives as the "weekday_repeat" extra and is loaded into a WeekdayAdapter. Day taps come
 * back through onSelectionChanged, which keeps the no-repeat flag and icon in step with the
 * adapter. The "完成" button writes the adapter's rebuilt value into the same extra and finishes
 * with RESULT_OK. initAdapter and updateVisibility use views that initData looks up, so initData
 * must have run before onCreate reaches them.
 */
package com.cydalin.ui.onekey.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.Timer2;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class OneKeyWeekDaySelectActivity extends BaseSpotmauActivity implements WeekdayAdapter.OnWeekdayChangeListener {


    LinearLayout unRepeatLayout;
    ListView weekListView;
    View topView;
    WeekdayAdapter adapter;
    /**
     * Taken from the "weekday_is_point" extra (false when missing); only in this mode are the
     * no-repeat row and the top view shown.
     */
    boolean pointMode;
    private ImageView unRepeatIcon;
    /**
     * True while no weekday is selected; onSelectionChanged sets it from the adapter's array and
     * the no-repeat row flips it.
     */
    private boolean unRepeatChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // weekListView and unRepeatLayout must already be set by initData here, or setAdapter and
        // setVisibility would hit null.
        initAdapter();

        updateVisibility();

    }

    /**
     * The repeat string is wrapped in a throwaway Timer2 only because applyRepeat takes a rule
     * object; a missing extra passes null through as the repeat.
     */
    private void initAdapter() {
        adapter = new WeekdayAdapter(this);
        adapter.setChangeListener(this);
        Intent intent = getIntent();
        String repeat = intent.getStringExtra("weekday_repeat");
        pointMode = intent.getBooleanExtra("weekday_is_point", false);
        Timer2 rule = new Timer2();
        rule.repeat = repeat;
        adapter.applyRepeat(rule);
        weekListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        topView = findViewById(R.id.vpTop);
        unRepeatLayout = (LinearLayout) findViewById(R.id.llUnRepeat);
        unRepeatIcon = (ImageView) findViewById(R.id.iv_weekdaysel_unrepeat);
        unRepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and its negation is passed on: going from false to
                // true calls updateUnRepeat(false), which clears every day and shows the icon;
                // going from true to false calls updateUnRepeat(true), which selects every day and
                // hides it.
                unRepeatChecked = !unRepeatChecked;
                updateUnRepeat(!unRepeatChecked);
            }
        });
        weekListView = (ListView) findViewById(R.id.lvWeek);
        initTitleBar();
    }

    private void updateVisibility() {
        unRepeatLayout.setVisibility(pointMode ? View.VISIBLE : View.GONE);
        topView.setVisibility(pointMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The argument means "all days selected", so the icon is visible only when checked is false.
     */
    private void updateUnRepeat(boolean checked) {
        if (checked) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }
        unRepeatIcon.setVisibility(checked?View.GONE:View.VISIBLE);
    }

    private void initTitleBar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tbv_onkey_time_sel_titlebarview);
        titlebar.showTitleAndRight("时间", "完成");
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View button) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveAndFinish();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The launching intent is reused as the result data, so extras the caller sent come back with
     * it and only "weekday_repeat" is replaced.
     */
    private void saveAndFinish() {
        String repeat = adapter.buildRepeatValue();
        Intent data = getIntent();
        data.putExtra("weekday_repeat",repeat);
        setResult(Activity.RESULT_OK,data);
        Logs.debug("OnekeyEditActivity", "time repaeat:" + repeat);
        finish();
    }

    @Override
    public void onSelectionChanged(boolean[] weekdays) {
        boolean selected = false;
        for (int i = 0; i < 7; ++i) {
            if (weekdays[i]) {
                selected = true;
            }
        }
        unRepeatChecked = !selected;
        unRepeatIcon.setVisibility(selected?View.GONE:View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_weekday_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
