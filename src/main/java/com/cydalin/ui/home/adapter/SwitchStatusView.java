/*
 * Draws a multi-channel switch as an icon plus one dot per channel. bindDevice stores the device,
 * parses its real-time status from the attribute string held by DeviceCenter, and rebuilds the
 * dots. With parsed channels, each dot follows its channel's status; otherwise the device's
 * channel count gives that many off dots. The icon and dots show offline first, then on, then off,
 * and the on and offline looks appear only while statusShownEnable is true. Dot size and the
 * status flag are read when dots are built, so setters take effect at the next bind.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.util.ScreenMetrics;

import java.util.List;

/**
 * 开关状态通用UI元素
 */

public class SwitchStatusView extends RelativeLayout {
    private ImageView iconView;
    private LinearLayout statusLayout;
    private SwitcherDevice device;
    private SwitchStatus switchStatus;
    /**
     * Dot size in pixels; zero or less means WRAP_CONTENT.
     */
    private int dotWidth;
    private int dotHeight;
    private boolean statusShownEnable = true;

    public SwitchStatusView(Context context) {
        super(context);
    }

    public SwitchStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * These constructors set their options before initViews and bindDevice, so the first build
     * already uses them.
     */
    public SwitchStatusView(Context context, SwitcherDevice device) {
        this(context);
        this.device = device;
        initViews();
        bindDevice(device);
    }

    public SwitchStatusView(Context context, SwitcherDevice device, boolean statusShownEnable) {
        this(context);
        this.device = device;
        this.statusShownEnable = statusShownEnable;
        initViews();
        bindDevice(device);
    }

    public SwitchStatusView(Context context, SwitcherDevice device, int dotWidth, int dotHeight) {
        this(context);
        this.device = device;
        this.dotWidth = dotWidth;
        this.dotHeight = dotHeight;
        initViews();
        bindDevice(device);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.view_switch_status, this);
        iconView = (ImageView) root.findViewById(R.id.iv_switch_icon);
        statusLayout = (LinearLayout) root.findViewById(R.id.status_layout);
    }

    public void setDevice(SwitcherDevice device) {
        bindDevice(device);
    }

    public void bindDevice(SwitcherDevice device) {
        this.device = device;
        this.switchStatus = loadStatus(device);
        refreshStatus();
    }

    /**
     * Old dots are cleared first, so rebinding never adds to the previous set.
     */
    private void refreshStatus() {
        statusLayout.removeAllViews();
        Logs.debug("SwitchStatusView", "showSwitchStatus:mStatusShownEnable=" + statusShownEnable + " mSwitchStatus=" + switchStatus);
        if (switchStatus != null && switchStatus.channels != null) {
            // bEnable stays true until some channel has status 1, so !bEnable below means at least
            // one channel is on. Null channels are skipped and add no dot.
            boolean bEnable = true;
            List<SwitchStatus.Channel> channelList = switchStatus.channels;
            for (int i = 0; i < channelList.size(); i++) {
                SwitchStatus.Channel channel = channelList.get(i);
                if (channel == null) {
                    continue;
                }
                statusLayout.addView(createDotView(channel.status, i, channelList.size()));
                // 任一路开启即视为开关开启
                if (channel.status == 1 && bEnable) {
                    bEnable = false;
                }
            }
            // Offline wins over on; with statusShownEnable false, the icon is always the off
            // image.
            if (statusShownEnable && device.isRemoteDisconnected()) {
                iconView.setImageResource(R.drawable.device_icon_switch_offline);
            } else if (statusShownEnable && !bEnable) {
                iconView.setImageResource(R.drawable.device_icon_switch_on);
            } else {
                iconView.setImageResource(R.drawable.device_icon_switch_off);
            }
        } else {
            // Reached when no status could be loaded or the status has no channel list.
            showWithoutStatus();
        }
    }

    private void showWithoutStatus() {
        statusLayout.removeAllViews();
        if (device != null) {
            // Without status, every channel is drawn off; with no device, only the off icon is set
            // and no dots are added.
            int channelNum = device.getChannelNumber();
            Logs.debug("SwitchStatusView", "showSwitchIconWithoutStatus:number=" + channelNum);
            for (int i = 0; i < channelNum; i++) {
                statusLayout.addView(createDotView(0, i, channelNum));
            }
            if (statusShownEnable && device.isRemoteDisconnected()) {
                iconView.setImageResource(R.drawable.device_icon_switch_offline);
            } else {
                iconView.setImageResource(R.drawable.device_icon_switch_off);
            }
        } else {
            iconView.setImageResource(R.drawable.device_icon_switch_off);
        }
    }

    private View createDotView(int dotStatus, final int position, final int total) {
        Logs.debug("SwitchStatusView", "createDotItemView:mStatusShownEnable=" + statusShownEnable);
        ImageView view = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth > 0 ? dotWidth : LinearLayout.LayoutParams.WRAP_CONTENT, dotHeight > 0 ? dotHeight : LinearLayout.LayoutParams.WRAP_CONTENT);
        if (position != 0) {
            // The gap shrinks with the channel count through integer division before scaling: 2
            // channels give 15/2 = 7 dp, 3 give 5, 4 give 3, and more than 15 give 0. The first
            // dot has no left margin.
            params.leftMargin = ScreenMetrics.dpToPxScaled(15 / total);
        }
        view.setLayoutParams(params);
        // Same order as the icon: offline first, then status 1 as on, anything else off.
        if (statusShownEnable && device.isRemoteDisconnected()) {
            view.setImageResource(R.drawable.device_switchline_offline);
        } else if (statusShownEnable && (dotStatus == 1)) {
            view.setImageResource(R.drawable.device_switchline_on);
        } else {
            view.setImageResource(R.drawable.device_switchline_off);
        }
        return view;
    }

    private SwitchStatus loadStatus(SwitcherDevice device) {
        SwitchStatus status = null;
        if (device != null) {
            // The device itself converts the stored attribute string. An empty string or a null
            // result leaves status null, and a parsed status is reordered with reSort before use.
            String data = DeviceCenter.getInstance().getDeviceAttribute(device.id);
            if (!TextUtils.isEmpty(data)) {
                status = (SwitchStatus) device.transformRealTimeStatus(data);
                if (status != null) {
                    status.reSort();
                }
            }
        }
        return status;
    }

    public void setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
    }

    public void setDotHeight(int dotHeight) {
        this.dotHeight = dotHeight;
    }

    public void setStatusShownEnable(boolean statusShownEnable) {
        this.statusShownEnable = statusShownEnable;
    }

    public void clearStatus() {
        clear();
    }

    /**
     * Drops the dots and both references but leaves the icon image as it was.
     */
    public void clear() {
        statusLayout.removeAllViews();
        switchStatus = null;
        device = null;
    }

}
