/*
 * Edits the current family's message shield setting: an enable switch, start and end times,
 * selected repeat days and a holiday-skip switch. initData wires up the views and requests the
 * stored setting at once, and the reply goes through applySettings into the fields and switches.
 * Time picks and day taps change beginTime, endTime and repeatSelected in memory only. The title
 * bar's right button sends all of them in one modify request and closes the screen only on
 * success.
 */
package com.cydalin.ui.message.msgsetting;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.OnCallback;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.MessageDisturb;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.dialog.TimeRangeDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

import java.util.ArrayList;
import java.util.List;

public class SubMsgDisturbActivity extends BaseSpotmauActivity implements View.OnClickListener {

    private CustomTitlebar titleBar;
    private SettingItemView messageToggleView;
    private SettingItemView startTimeView;
    private SettingItemView endTimeView;
    private SettingItemView skipHolidayView;
    private View settingsLayout;

    /**
     * Defaults shown until loaded values replace them. They are also kept when the server sends
     * blank times.
     */
    private String beginTime = "22:00";
    private String endTime = "06:00";
    /**
     * The last shield applied from the server, or null after a failed load.
     */
    private MessageDisturb.MessageShield messageShield;

    /**
     * Index i stands for repeat day i + 1, so index 0 is day 1 and index 6 is day 7.
     */
    private TextView[] repeatViews = new TextView[7];
    private boolean[] repeatSelected = new boolean[7];

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_titlebar);
        titleBar.showTitleAndRight(ResourceUtil.getString(R.string.submsg_disturb_title),
                ResourceUtil.getString(R.string.str_gobal_save));
        // The left button leaves without saving, and the right button saves.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveSettings();
                        break;
                }
            }
        });
        messageToggleView = findViewById(R.id.siv_submsg_disturb_toggle);
        startTimeView = findViewById(R.id.siv_submsg_disturb_start);
        endTimeView = findViewById(R.id.siv_submsg_disturb_end);
        skipHolidayView = findViewById(R.id.siv_submsg_disturb_skip);
        settingsLayout = findViewById(R.id.ll_submsg_disturb_layout);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // Turning the switch off only hides the detail layout. The times and days stay in memory
        // and are still sent on save.
        messageToggleView.getSwitchToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                onSettingChanged();
            }
        });
        skipHolidayView.getSwitchToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSettingChanged();
            }
        });
        // Shows the defaults right away, before the asynchronous load returns.
        startTimeView.getContentTextView().setText(beginTime);
        endTimeView.getContentTextView().setText(endTime);
        loadSettings();
    }

    private void loadSettings() {
        showMessage(ResourceUtil.getString(R.string.submsg_disturb_req_loading));
        MessageMaster.Companion.getInstance().queryMessageDisturb(FamilyManager.getId(), new OnCallback<MessageDisturb>() {
            @Override
            public void onResult(MessageDisturb data, int resultCode, String msg, boolean success) {
                showLoading();
                // Only result code 200 with a non-null shield counts as a loaded setting.
                if (resultCode == 200 && data != null && data.getMessage_shield() != null) {
                    applySettings(data.getMessage_shield());
                } else {
                    showTipToast(R.string.submsg_disturb_req_err);
                    // On any failure the screen falls back to defaults, with both switches off.
                    applySettings(null);
                    if (resultCode == 5401) {
                        holidayError = true;
                    }
                }
            }
        });
    }

    private boolean holidayError;

    /**
     * Copies a loaded shield into the fields and views. Null means nothing was loaded: both
     * switches end up off, the first five days are selected, and the current times are kept.
     */
    private void applySettings(MessageDisturb.MessageShield messageShield) {
        this.messageShield = messageShield;
        // A blank begin or end keeps the time already shown, so a shield with begin "" leaves
        // "22:00".
        if (messageShield != null && !TextUtils.isEmpty(messageShield.getBegin())) {
            beginTime = messageShield.getBegin();
        }
        if (messageShield != null && !TextUtils.isEmpty(messageShield.getEnd())) {
            endTime = messageShield.getEnd();
        }
        startTimeView.getContentTextView().setText(beginTime);
        endTimeView.getContentTextView().setText(endTime);
        skipHolidayView.getSwitchToggleButton().setChecked(messageShield != null && messageShield.getSkip_holiday() == 1);
        setupRepeatDays(messageShield == null ? null : messageShield.getRepeat());
        messageToggleView.getSwitchToggleButton().setChecked(messageShield != null && messageShield.getEnable() == 1);
        // The detail layout is visible only when enable equals 1; any other value hides it.
        settingsLayout.setVisibility(messageShield == null || messageShield.getEnable() != 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the selection from a list of day numbers 1–7 and wires up the seven day views.
     */
    private void setupRepeatDays(List<Integer> repeat) {
        for (int i = 0; i < repeatSelected.length; i++) {
            // A null or empty list selects indexes 0–4. Otherwise day n is selected when n is in
            // the list, so [1, 7] selects indexes 0 and 6.
            if (repeat == null || repeat.isEmpty()) {
                repeatSelected[i] = i < 5;
            } else {
                repeatSelected[i] = repeat.contains(i + 1);
            }
        }
        // The views are looked up on each call, and this method is only reached through
        // applySettings.
        repeatViews[0] = (TextView) findViewById(R.id.scene_date_repeat_1);
        repeatViews[1] = (TextView) findViewById(R.id.scene_date_repeat_2);
        repeatViews[2] = (TextView) findViewById(R.id.scene_date_repeat_3);
        repeatViews[3] = (TextView) findViewById(R.id.scene_date_repeat_4);
        repeatViews[4] = (TextView) findViewById(R.id.scene_date_repeat_5);
        repeatViews[5] = (TextView) findViewById(R.id.scene_date_repeat_6);
        repeatViews[6] = (TextView) findViewById(R.id.scene_date_repeat_7);
        for (int i = 0; i < repeatSelected.length; i++) {
            repeatViews[i].setBackgroundResource(repeatSelected[i] ? R.drawable.bg_circle_color
                    : R.drawable.bg_circle_color_disable);
            final int pos = i;
            repeatViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不允许全部取消
                    if (repeatSelected[pos] && countSelectedDays() == 1) {
                        showTipToast(R.string.scene_need_set_week_one);
                        return;
                    }
                    repeatSelected[pos] = !repeatSelected[pos];
                    repeatViews[pos].setBackgroundResource(repeatSelected[pos] ? R.drawable.bg_circle_color
                            : R.drawable.bg_circle_color_disable);
                    onSettingChanged();
                }
            });
        }
    }

    /**
     * Turns the selection back into ascending day numbers, so indexes 0 and 6 give [1, 7].
     */
    private ArrayList<Integer> collectRepeatDays() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            if (repeatSelected[i - 1]) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * The day click handler uses this count to refuse clearing the last selected day.
     */
    private int countSelectedDays() {
        int count = 0;
        for (boolean isTrue : repeatSelected) {
            if (isTrue) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends the current state of the views, not the loaded shield, as a complete new setting.
     */
    private void saveSettings() {
        showMessage(ResourceUtil.getString(R.string.submsg_disturb_save_loading));
        MessageDisturb disturb = new MessageDisturb();
        // MessageShield is an inner class, so it is created through the disturb instance.
        MessageDisturb.MessageShield shield = disturb.new MessageShield();
        // Switch states become the 1/0 integers that applySettings compares against when reading a
        // shield back.
        shield.setEnable(messageToggleView.getSwitchToggleButton().isChecked() ? 1 : 0);
        shield.setBegin(beginTime);
        shield.setEnd(endTime);
        shield.setRepeat(collectRepeatDays());
        shield.setSkip_holiday(skipHolidayView.getSwitchToggleButton().isChecked() ? 1 : 0);
        disturb.setMessage_shield(shield);
        MessageMaster.Companion.getInstance().modifyMessageDisturb(disturb, FamilyManager.getId(), new OnCallback<Boolean>() {
            @Override
            public void onResult(Boolean ret, int resultCode, String msg, boolean success) {
                showLoading();
                // Only code 200 closes the screen; any other code leaves it open with the edited
                // values.
                if (resultCode == 200) {
                    showTipToast(R.string.submsg_disturb_save_suc);
                    finish();
                } else {
                    showTipToast(R.string.submsg_disturb_save_err);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submsg_disturb;
    }

    @Override
    public BasePresenter getPresenter() {
        // There is no presenter; the screen calls MessageMaster directly.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_submsg_disturb_start:
            case R.id.siv_submsg_disturb_end:
                // Both rows open the same dialog with the current range. The last argument is true
                // only for the start row.
                TimeRangeDialog dialog = TimeRangeDialog.newInstance(beginTime, endTime, v.getId() == R.id.siv_submsg_disturb_start);
                dialog.setConfirmOnly(true);
                // The listener receives both range ends, so both times are rewritten on every
                // pick.
                dialog.setOnDismissListener(new TimeRangeDialog.OnTimeRangeSetListener() {
                    @Override
                    public void onTimeRangeSet(CustomDate rangeStart, CustomDate rangeEnd) {
                        StringBuilder beginTimeBuilder = new StringBuilder();
                        StringBuilder endTimeBuilder = new StringBuilder();
                        // Each hour and minute is padded to two digits, so hour 7 and minute 5
                        // give "07:05", and hour 22 and minute 30 give "22:30".
                        if (rangeStart.hour < 10) {
                            beginTimeBuilder.append(0)
                                    .append(rangeStart.hour)
                                    .append(":");
                        } else {
                            beginTimeBuilder.append(rangeStart.hour)
                                    .append(":");
                        }
                        if (rangeStart.min < 10) {
                            beginTimeBuilder.append(0)
                                    .append(rangeStart.min);
                        } else {
                            beginTimeBuilder.append(rangeStart.min);
                        }
                        if (rangeEnd.hour < 10) {
                            endTimeBuilder.append(0)
                                    .append(rangeEnd.hour)
                                    .append(":");
                        } else {
                            endTimeBuilder.append(rangeEnd.hour)
                                    .append(":");
                        }
                        if (rangeEnd.min < 10) {
                            endTimeBuilder.append(0)
                                    .append(rangeEnd.min);
                        } else {
                            endTimeBuilder.append(rangeEnd.min);
                        }
                        // The fields are updated first because saveSettings and the next dialog
                        // read them.
                        beginTime = beginTimeBuilder.toString();
                        endTime = endTimeBuilder.toString();
                        startTimeView.getContentTextView().setText(beginTime);
                        endTimeView.getContentTextView().setText(endTime);
                        onSettingChanged();
                    }
                });
                dialog.show(getSupportFragmentManager(), "SubMsgDisturbActivity");
                break;
        }
    }

    /**
     * Called after every switch flip, day tap and time pick.
     */
    private void onSettingChanged() {
    }
}
