/*
 * Row view for one TimePoint that routes taps by child view id: the delete view and the time view
 * each report the point's id and index to the registered OnDelListener. Both timePoint and the
 * listener must be set before a tap arrives, because the handlers dereference them directly.
 */
package com.cydalin.ui.onekey.time;

import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.TimePoint;

public class TimePointView extends LinearLayout implements View.OnClickListener {

    public TimePoint timePoint;
    /**
     * Receives both delete and time-tap events, despite its name.
     */
    OnDelListener delListener;

    public void setOnDelListener(OnDelListener listener) {
        delListener= listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTimeDel:
                onDeleteClicked();
                break;
            case R.id.tvTime:
                onTimeClicked();
                break;
        }
    }

    private void onDeleteClicked() {
        delListener.onDelete(timePoint.id,timePoint.index);
    }


    private void onTimeClicked() {
        delListener.onTimeClick(timePoint.id,timePoint.index);
    }

    protected TimePointView() {
        super(null);
    }


    /**
     * Callback pair given the TimePoint's id and index so the owner can find which entry was
     * tapped.
     */
    public static interface OnDelListener {
        void onDelete(int id,int index);

        void onTimeClick(int id,int index);
    }

}
