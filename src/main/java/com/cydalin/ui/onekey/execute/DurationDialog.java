/*
 * Bottom-anchored dialog that lets the user pick a duration of 10, 20 or 30 seconds and reports it
 * through OnDurationListener. newInstance puts the seconds in the arguments bundle. setupDialog
 * snaps that value to one of the three choices, and initPicker preselects it in the picker. The
 * picker's select callback keeps the seconds field current until the finish button hands it to the
 * listener.
 */
package com.cydalin.ui.onekey.execute;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

public class DurationDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomNumberPickerView secPicker;
    private ArrayList<String> values;
    private int seconds;
    private OnDurationListener listener;

    public static DurationDialog newInstance(int minutes, int seconds){
        DurationDialog dialog = new DurationDialog();
        Bundle args = new Bundle();
        args.putInt("sec", seconds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void initContentView(View v) {
        bindViews(v);
        initPicker();
    }

    @Override
    protected void setupDialog() {
        setCancelable(true);
        if (getArguments() != null) {
            seconds = getArguments().getInt("sec");
            // Snaps any value to a fixed choice by range. 10 or less gives 10, 30 or more gives
            // 30, and everything in between gives 20 (for example 15 or 25), so initPicker can
            // find the value in its list.
            if (seconds <=10){
                seconds = 10;
            }else if (seconds >= 30){
                seconds = 30;
            }else {
                seconds = 20;
            }
        }
    }

    private void bindViews(View v) {
        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_onekey_mdb_time_cancel);
        TextView tv_finish = (TextView) v.findViewById(R.id.tv_onekey_mdb_time_finish);
        secPicker = (CustomNumberPickerView) v.findViewById(R.id.cnv_onekey_mdb_sec);

        tv_cancle.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        secPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String value) {
                try {
                    seconds = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // A non-numeric picker value falls back to 10, the lowest choice.
                    seconds = 10;
                }
            }
        });
    }

    private void initPicker(){
        if (values == null) {
            values = new ArrayList<>(3);
        }
        // The list is cleared before refilling, so repeated calls on a reused instance still hold
        // exactly three entries.
        values.clear();
        values.add("10");
        values.add("20");
        values.add("30");

        // Preselects the position of the current seconds in the list; for example, 20 gives index
        // 1. This finds a match only if seconds already holds one of the three choices.
        secPicker.setData(values,values.indexOf(""+seconds));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onekey_video_time;
    }

    @Override
    protected double getWidthRatio() {
        return 1D;
    }

    @Override
    protected double getHeightRatio() {
        return 0.391D;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_onekey_mdb_time_cancel:
                dismiss();
                break;
            case R.id.tv_onekey_mdb_time_finish:
                if (listener != null) {
                    // Minutes are always reported as 0; only the picked seconds vary.
                    listener.onDurationSelected(0,seconds);
                }
                dismiss();
                break;
        }
    }

    /**
     * Registers the callback that receives the chosen duration on finish. Cancel dismisses without
     * calling it.
     */
    public void setOnDismissListener(DurationDialog.OnDurationListener listener) {
        this.listener = listener;
    }

    public interface OnDurationListener {
        void onDurationSelected(int min,int sec);
    }
}
