/*
 * Shows the step indicator for adding a device: the inflated layout holds number images and
 * connector lines for steps two and three, and updateSteps sets them from the flow's state. The
 * total decides whether step three is shown. The current step decides which images use their done
 * or undone drawables. updateSteps only changes visibility and image resources, so it can be
 * called again each time the step changes.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * 设备添加的设置步骤
 */
public class AddDevSetView extends LinearLayout {

    private ImageView numberTwoView;
    private ImageView lineTwoView;

    private ImageView numberThreeView;
    private ImageView lineThreeView;

    public AddDevSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AddDevSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddDevSetView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children to this view and returns
        // this view, so the lookups below search its own children.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_add_dev_set, this);
        setHorizontalGravity(HORIZONTAL);
        setGravity(Gravity.CENTER);
        numberTwoView = (ImageView) layout.findViewById(R.id.iv_add_dev_set_2);
        numberThreeView = (ImageView) layout.findViewById(R.id.iv_add_dev_set_3);

        lineTwoView = (ImageView) layout.findViewById(R.id.line_add_dev_set_2);
        lineThreeView = (ImageView) layout.findViewById(R.id.line_add_dev_set_3);
    }

    /**
     * Example: total 2, current 2 hides step three and marks step two done. A current of 1, 0 or
     * any negative value falls to the last branch and leaves both steps undone.
     */
    public void updateSteps(int total, int current) {
        if (total >= 3) {
            // The number and line views change visibility together, and only here, so checking the
            // number view alone tells the state of both.
            if (numberThreeView.getVisibility() != View.VISIBLE) {
                numberThreeView.setVisibility(View.VISIBLE);
                lineThreeView.setVisibility(View.VISIBLE);
            }
        } else {
            if (numberThreeView.getVisibility() == View.VISIBLE) {
                // GONE rather than INVISIBLE, so the hidden step takes no space in a two-step
                // flow.
                numberThreeView.setVisibility(View.GONE);
                lineThreeView.setVisibility(View.GONE);
            }
        }

        if (current >= 3) {      //此方法用于添加完成，all done
            numberTwoView.setImageResource(R.drawable.deviceadd_number_2_done);
            lineTwoView.setImageResource(R.drawable.deviceadd_line_done);
            numberThreeView.setImageResource(R.drawable.deviceadd_number_3_done);
            lineThreeView.setImageResource(R.drawable.deviceadd_line_done);
        } else if (current == 2) {
            numberTwoView.setImageResource(R.drawable.deviceadd_number_2_done);
            lineTwoView.setImageResource(R.drawable.deviceadd_line_done);
            // Step three is reset to undone here so that moving back from step 3 to step 2 clears
            // its done images.
            numberThreeView.setImageResource(R.drawable.deviceadd_number_3_undone);
            lineThreeView.setImageResource(R.drawable.deviceadd_line_undone);
        } else {        //step == 1
            numberTwoView.setImageResource(R.drawable.deviceadd_number_2_undone);
            lineTwoView.setImageResource(R.drawable.deviceadd_line_undone);
            numberThreeView.setImageResource(R.drawable.deviceadd_number_3_undone);
            lineThreeView.setImageResource(R.drawable.deviceadd_line_undone);
        }

    }

}
