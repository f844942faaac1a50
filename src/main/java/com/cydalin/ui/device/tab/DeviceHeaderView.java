/*
 * Pull-to-refresh header that rebuilds a one-line device summary each time a refresh starts. It
 * counts the devices held by DeviceCenter as total, online, offline and low-battery, formats those
 * counts into a string resource, and colours the numbers in the main colour. When family info can
 * be loaded, a second hint line is appended. The text view is looked up once after inflation, so
 * updateTopbarHint must not run before onFinishInflate.
 */
package com.cydalin.ui.device.tab;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.device.bean.DeviceItem;

import java.util.List;

/**
 * 设备列表刷新组件，显示设备状态提示
 */
public class DeviceHeaderView extends SwipeRefreshHeaderLayout {
    private TextView hintText;

    public DeviceHeaderView(Context context) {
        this(context, null);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cached once; the inflated header layout must contain a TextView with this id, or the
        // field stays null when the hint is set.
        hintText = (TextView) findViewById(R.id.text_header);
    }

    public void updateTopbarHint() {
        hintText.setText(getTopbarHint());
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The hint is rebuilt from current device state every time the parent's onRefresh() runs.
        updateTopbarHint();
    }

    /**
     * totalCount includes null entries, while the online and low-battery counts skip them, so the
     * offline figure (total minus online) also counts nulls. Example: 5 devices, 3 of them not
     * disconnected and 1 low on battery, pass 5, 3, 2, 1 to the format string.
     */
    private SpannableStringBuilder getTopbarHint() {
        int totalCount = 0;
        int onlineCount = 0;
        int lowPowerCount = 0;

        List<DeviceBase> deviceList = DeviceCenter.getInstance().getDevices();
        if (deviceList != null && !deviceList.isEmpty()) {
            totalCount = deviceList.size();

            for (DeviceBase dev : deviceList) {
                if (dev == null) {
                    continue;
                }
                // Only a remote state equal to Disconnected counts as offline, so any other state,
                // including a null state, counts as online.
                if (!isDisconnected(dev)) {
                    onlineCount++;
                }
                if (DeviceItem.isLowBattery(dev)) {
                    lowPowerCount++;
                }
            }
        }

        String hintString = ResourceUtil.formatString(R.string.device_list_top_bar_hint, totalCount, onlineCount,
                totalCount - onlineCount, lowPowerCount);
        if ((FamilyManager.loadFamilyInfo() != null)) {
            hintString += " \n" + ResourceUtil.getString(R.string.device_list_hint);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(hintString);
        // Each number is searched from the end of the previous match, so the format string must
        // show them in this order; the online/offline pair is matched as text such as 3/2 and
        // coloured as one span.
        String[] highlights = new String[]{
                String.valueOf(totalCount),
                String.valueOf(onlineCount) + "/" + String.valueOf(totalCount - onlineCount),
                String.valueOf(lowPowerCount)
        };
        int start = 0;
        for (int i = 0; i < highlights.length; i++) {
            int index = hintString.indexOf(highlights[i], start);
            start = index + highlights[i].length();
            builder.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)),
                    index, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    private boolean isDisconnected(DeviceBase dev) {
        return dev != null
                && DeviceConnectState.Disconnected.equals(dev.getDeviceConnectState(AdapterType.Remote));
    }
}
