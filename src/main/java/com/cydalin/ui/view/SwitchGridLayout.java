/*
 * Builds a switch control panel by stacking, in a FrameLayout, a background image, a centered
 * SwitchGridView with one icon per channel, and a bottom night-light indicator. The indicator is
 * an on image that fades over a fixed off image. setChannelCount must run first to create the
 * channel items. After that, setChannelStatus and setNightLight update the icons, keep a bit mask
 * of channels that are on, and choose the on, off or offline background. setOffline returns
 * everything to the offline look and resets the mask and the first-status flag. Clicks anywhere on
 * the panel go to one OnSwitchClickListener.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

public class SwitchGridLayout extends FrameLayout {

    public static final String TAG = "SwitchGridLayout";

    private ImageView backgroundView;
    private SwitchGridView gridView;

    private ImageView nightLightView;

    /**
     * Chooses between the switch2 and switch1 background images, and decides whether the night
     * light is shown and reset.
     */
    private boolean dualChannel;
    /**
     * False until the first status update after creation or setOffline; that update swaps the
     * offline background for the plain off background.
     */
    private boolean statusSet;

    /**
     * One bit per channel index, set while that channel is on; any set bit selects the on
     * background.
     */
    private int channelMask;

    private OnSwitchClickListener touchClickListener;

    public interface OnSwitchClickListener {
        void onSwitchClick(SwitchGridLayout gridLayout);
    }

    private SwitchGridView.SwitchItemListener itemListener = new SwitchGridView.SwitchItemListener() {
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchClickListener != null) {
                touchClickListener.onSwitchClick(SwitchGridLayout.this);
            }
        }
    };

    public SwitchGridLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public SwitchGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SwitchGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        backgroundView = new ImageView(context);
        backgroundView.setImageResource(R.drawable.device_control_switch2_bgoffline);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(backgroundView, layoutParams);

        gridView = new SwitchGridView(context, attrs);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(gridView, layoutParams);

        // Fixed off-state night-light image placed under nightLightView, so fading
        // nightLightView's on image out reveals it.
        ImageView topView = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        topView.setImageResource(R.drawable.device_control_nightline_off);
        addView(topView, layoutParams);

        // Its tag holds the last night-light state as a Boolean, or null when unknown;
        // setNightLight reads it to decide between skipping, setting at once and fading.
        nightLightView = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        nightLightView.setImageResource(R.drawable.device_control_nightline_off);
        addView(nightLightView, layoutParams);
    }

    /**
     * Each call appends items tagged 0 to channel - 1 and does not remove earlier ones, so it is
     * meant to run once. The margin is set before the items are added because SwitchGridView reads
     * it in addItem. Three or more channels use the channel3 margin dimension.
     */
    public void setChannelCount(boolean dual, int channel) {
        dualChannel = dual;
        nightLightView.setVisibility(dual ? VISIBLE : GONE);
        backgroundView.setImageResource(dual ? R.drawable.device_control_switch2_bgoffline : R.drawable.device_control_switch1_bgoffline);
        gridView.setItemMargin(ResourceUtil.getDimension(channel >= 3 ? R.dimen.switcher_detail_icon_channel3_margin : R.dimen.switcher_detail_icon_channel2_margin));
        channelMask = 0x0000;
        for (int index = 0; index < channel; index++) {
            // item type 2: icon only
            gridView.addItem("", index, 2);
        }
        // With animation on, the grid fades between on and off icons instead of swapping them.
        gridView.setNeedAnimation(true);
    }

    public void setOffline() {
        this.channelMask = 0x0000;
        this.statusSet = false;
        this.gridView.setOffline();
        backgroundView.setImageResource(dualChannel ? R.drawable.device_control_switch2_bgoffline : R.drawable.device_control_switch1_bgoffline);
        if (dualChannel) {
            nightLightView.setImageResource(R.drawable.device_control_nightline_offline);
            // Cancels any running fade and resets alpha and tag, so the offline image is fully
            // visible and the next setNightLight applies its state at once.
            nightLightView.animate().cancel();
            nightLightView.setAlpha(1.0f);
            nightLightView.setTag(null);
        }
    }

    public void setChannelStatus(int bit, boolean active) {
        if (!statusSet) {
            statusSet = true;
            backgroundView.setImageResource(dualChannel ? R.drawable.device_control_switch2_bgoff : R.drawable.device_control_switch1_bgoff);
        }

        gridView.setStatus(bit, active);
        // Bit for the channel, e.g. channel 2 gives 0b100.
        int mask = 0x0001 << bit;
        if (active) {
            channelMask = channelMask | mask;
        } else {
            // ~(~channelMask | mask) equals channelMask & ~mask, so this clears only that bit. For
            // example, mask 0b101 with bit 0 cleared gives 0b100.
            channelMask = channelMask & (~((~channelMask) | mask));
        }

        // The background follows the whole mask, so it stays on while any other channel is still
        // on.
        updateBackground(channelMask != 0);
    }

    public void setNightLight(boolean active) {
        if (!statusSet) {
            statusSet = true;
            backgroundView.setImageResource(dualChannel ? R.drawable.device_control_switch2_bgoff : R.drawable.device_control_switch1_bgoff);
        }

        // Comparison is by value after unboxing, so a repeated state returns early and does not
        // restart the fade.
        Boolean old = (Boolean) nightLightView.getTag();
        if (old != null && old == active) {
            return;
        }

        nightLightView.setTag(active);
        // The on image is always shown and replaces any offline image. Alpha alone expresses the
        // state: 1 for on, 0 to reveal the off image below.
        nightLightView.setImageResource(R.drawable.device_control_nightline_on);
        if (old == null) {
            // The first known state after creation or setOffline is applied at once; later changes
            // fade over 500 ms.
            nightLightView.setAlpha(active ? 1.0f : 0.0f);
        } else {
            nightLightView.animate().alpha(active ? 1.0f : 0.0f).setDuration(500);
        }
    }

    /**
     * Picks the on or off background matching the channel count; setChannelStatus passes whether
     * any channel bit is set.
     */
    public void updateBackground(boolean active) {
        if (dualChannel) {
            backgroundView.setImageResource(active ? R.drawable.device_control_switch2_bgon : R.drawable.device_control_switch2_bgoff);
        } else {
            backgroundView.setImageResource(active ? R.drawable.device_control_switch1_bgon : R.drawable.device_control_switch1_bgoff);
        }
    }

    /**
     * Installs the inner clickListener on the whole layout, which hands this layout to the given
     * listener. With null, the layout still receives clicks but forwards nothing.
     */
    public void setOnTouchClickListener(OnSwitchClickListener clickListener) {
        touchClickListener = clickListener;
        setOnClickListener(this.clickListener);
    }

}
