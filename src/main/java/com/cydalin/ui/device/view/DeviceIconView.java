/*
 * A compound icon for a device that shows either a plain image or a SwitchStatusView, picked by
 * the device's type. The child views are looked up in onFinishInflate. Views inflated from XML get
 * that call from the framework; the constructors that build the view in code call it themselves.
 * Callers then pass a device, or an id resolved through DeviceCenter, to
 * setIconByDeviceWithStatus, which switches which child is visible.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;
import com.cydalin.ui.home.adapter.SwitchStatusView;
import com.cydalin.util.ScreenMetrics;

public class DeviceIconView extends LinearLayout {
    private ImageView iconView;
    private SwitchStatusView statusView;
    private DeviceBase device;
    private boolean showStatus = true;
    private int dotWidth;
    private int dotHeight;

    public DeviceIconView(Context context) {
        super(context);
    }

    /**
     * Android calls onFinishInflate only for views inflated from XML, so this constructor calls it
     * directly to look up the children and apply the status and dot settings.
     */
    public DeviceIconView(Context context, String deviceid) {
        super(context);
        initView();
        onFinishInflate();
        device = DeviceCenter.getInstance().getDevice(deviceid);
    }

    public DeviceIconView(Context context, DeviceBase device) {
        super(context);
        initView();
        onFinishInflate();
        this.device = device;
    }

    public DeviceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is showStatus, 2 is dotWidth and 1 is dotHeight. An
        // attribute that is absent keeps its field default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeviceIcon);
        if (a.hasValue(0)) {
            showStatus = a.getBoolean(0, true);
        }
        if (a.hasValue(2)) {
            dotWidth = a.getInt(2, 0);
        }
        if (a.hasValue(1)) {
            dotHeight = a.getInt(1, 0);
        }
        a.recycle();
        // This constructor inflates the child layout. The child views are looked up in
        // onFinishInflate.
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.view_icon_device, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.iv_dev_icon);
        statusView = findViewById(R.id.switch_icon);
        Logs.debug("DeviceIconView", "onFinishInflate:showStatus="+showStatus);
        statusView.setStatusShownEnable(showStatus);
        // Zero means no size was given, so SwitchStatusView keeps its own dot size; other values
        // are in dp and are passed through ScreenMetrics.dpToPxScaled.
        if (dotWidth !=0){
            statusView.setDotWidth(ScreenMetrics.dpToPxScaled(dotWidth));
        }
        if (dotHeight != 0){
            statusView.setDotHeight(ScreenMetrics.dpToPxScaled(dotHeight));
        }
    }

    /**
     * 根据设备id设置图标
     */
    public void setIconByDeviceId(String deviceId) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        setIconByDevice(device);
    }

    /**
     * 根据设备设置图标
     */
    public void setIconByDevice(DeviceBase device) {
        setIconByDeviceWithStatus(device, true);
    }

    /**
     * 设置设备图标
     *
     * @param device 设备
     */
    public void setIconByDeviceWithStatus(DeviceBase device, boolean status) {
        // A SwitcherDevice is drawn by statusView and the plain icon is hidden. Any other device
        // gets a drawable from DeviceItemFactory, with status passed on, and statusView is hidden.
        // With null, both are cleared and an empty icon stays visible.
        this.device = device;
        if (this.device != null) {
            if (this.device instanceof SwitcherDevice) {
                statusView.setDevice((SwitcherDevice) this.device);
                statusView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
            } else {
                iconView.setVisibility(VISIBLE);
                statusView.setVisibility(GONE);
                iconView.setImageResource(DeviceItemFactory.create(device, getContext()).getDeviceIcon(device, status));
            }
        } else {
            clearIcon();
            iconView.setVisibility(VISIBLE);
            statusView.setVisibility(GONE);
        }
    }

    public void setShowStatus(boolean isShown) {
        showStatus = isShown;
        // statusView stays null until onFinishInflate has run, so the flag is only stored until
        // then and is applied when onFinishInflate calls setStatusShownEnable.
        if(statusView!=null){
            statusView.setStatusShownEnable(showStatus);
        }
    }

    /**
     * 清理图标
     */
    public void clearIcon() {
        // Resource id 0 removes the image from the ImageView.
        iconView.setImageResource(0);
        statusView.clearStatus();
    }
}
