/*
 * A strip of status icons for a device: signal strength, battery and Bluetooth connection, each
 * drawn as the right-hand compound drawable of its TextView. setMode picks which parts are shown
 * and how they are laid out. The setters pick the icon either from fixed thresholds or by asking
 * DeviceMenuHelper or DoorLockHelper. Callers normally set the mode first and then feed values to
 * the matching setters.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;

public class DeviceStatusView extends LinearLayout {
    TextView signalText;
    TextView powerText;
    TextView bleText;
    ImageView lineView;
    private LinearLayout bleLayout;
    ImageView iconLine;
    private LinearLayout  signalLayout;

    public DeviceStatusView(Context context) {
        super(context);
        initView(context, null);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
        initView(context, attrs);
    }
    private void initView(Context context, AttributeSet attributeSet) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The layout is attached to this view, and every child reference is taken here, so the
        // setters can be called right after construction.
        View view = mInflater.inflate(R.layout.view_device_signal_power, this,true);
        signalText =  view.findViewById(R.id.tv_devstatus_signal);
        powerText =  view.findViewById(R.id.tv_devstatus_power);
        bleText =  view.findViewById(R.id.tv_devstatus_ble);
        bleLayout = view.findViewById(R.id.ll_devstatus_ble);
        lineView =  view.findViewById(R.id.line_devstatus);
        iconLine = view.findViewById(R.id.iv_devstatus_line);
        signalLayout = view.findViewById(R.id.signal_layout);
    }

    /**
     * 设置信号强度图标
     */
    public void setSignal(int signalValue ) {
        int resId;
        // Ranges: 0–15 gives waft_none, 16–25 waft_4, 26–35 waft_3, 36–45 waft_2 and above 45
        // waft_1. Any negative value gets the offlone icon. For example, 30 falls in the 26–35
        // band and shows waft_3.
        if(signalValue >=0 && signalValue <=15 ){
            resId = R.drawable.device_status_waft_none;
        } else  if(signalValue > 15 && signalValue <= 25 ){
            resId = R.drawable.device_status_waft_4;
        } else  if(signalValue > 25 && signalValue <= 35 ){
            resId = R.drawable.device_status_waft_3;
        } else  if(signalValue > 35 && signalValue <= 45 ){
            resId = R.drawable.device_status_waft_2;
        }else if (signalValue > 45){
            resId = R.drawable.device_status_waft_1;
        }else {
            resId =  R.drawable.device_status_waft_offlone;
        }
        // Only the right drawable is set. Passing 0 for the other three sides removes any drawable
        // there.
        signalText.setCompoundDrawablesWithIntrinsicBounds(0, 0,resId , 0);
    }


    public void setWifiSignal (int signalValue) {
        // DeviceMenuHelper chooses the icon for this signal value; the thresholds in setSignal are
        // not used.
        int signalRes = DeviceMenuHelper.getWifiSignalIcon(signalValue);
        signalText.setCompoundDrawablesWithIntrinsicBounds(0, 0,signalRes , 0);
    }

    /**
     * 设置电池图标
     */
    public void setPower(int powerValue){
        // electricity_1 is the default for every value not matched below. For example, 50 keeps
        // it, while 1, 2, -2 and -3 each map to their own icon.
        int resId =  R.drawable.device_status_electricity_1;
        if(powerValue == 1){
            resId =  R.drawable.device_status_bettery_none;
        }else if(powerValue == 2){
            resId = R.drawable.device_status_bettery_1;
        }else if(powerValue == -2){
            resId = R.drawable.device_status_bettery_offlone;
        }else if(powerValue == -3){
            resId =  R.drawable.device_status_electricity_offlone;
        }
        powerText.setCompoundDrawablesWithIntrinsicBounds(0, 0,resId, 0);
    }

    public void setDoorlocklos20Power( int powerValue){
        // DoorLockHelper chooses the battery icon from the raw value.
        int resId = DoorLockHelper.getBatteryIconRes(powerValue);
        powerText.setCompoundDrawablesWithIntrinsicBounds(0, 0,resId, 0);
    }

    public void setDoorlockBle(boolean isConnected){
        // Shows the offlone Bluetooth icon unless connected, when bluetooth_1 is used.
        int resId = R.drawable.device_status_bluetooth_offlone;
        if(isConnected){
            resId = R.drawable.device_status_bluetooth_1;
        }
        bleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,resId, 0);
    }


    public void setPowerForV4(int deviceEnergy, boolean isCharging) {
        // Both the charge level and the charging flag decide the icon; DeviceMenuHelper picks it.
        int resId = DeviceMenuHelper.getBatteryIcon(deviceEnergy, isCharging);
        powerText.setCompoundDrawablesWithIntrinsicBounds(0, 0,resId, 0);
    }

    public void setMode(int mode){
        // These two are hidden first on every call, so only modes 4 and 6 show them. A mode not
        // listed below, such as 5, only hides them and changes nothing else.
        bleLayout.setVisibility(GONE);
        iconLine.setVisibility(GONE);
        switch (mode) {
            case 0: //电量连接，信号强度
                setOrientation(HORIZONTAL);
                signalText.setVisibility(VISIBLE);
                signalLayout.setVisibility(VISIBLE);
                powerText.setVisibility(VISIBLE);
                powerText.setText(R.string.device_control_power);
                signalText.setText(R.string.device_control_signal);
                lineView.setVisibility(View.VISIBLE);
                break;
            case 1: //信号强度
                setOrientation(HORIZONTAL);
                signalText.setVisibility(VISIBLE);
                signalLayout.setVisibility(VISIBLE);
                powerText.setVisibility(GONE);
                signalText.setText(R.string.device_control_signal);
                lineView.setVisibility(View.GONE);
                break;
            case 2: //电量
                // Mode 2 does not touch the visibility of signalText or signalLayout, so they keep
                // whatever an earlier mode set. The labels are cleared so that only the icons
                // remain.
                setOrientation(VERTICAL);
                powerText.setVisibility(VISIBLE);
                powerText.setText("");
                signalText.setText("");
                lineView.setVisibility(View.GONE);
                break;
            case 3: //隐藏电量
                // Mode 3 changes neither the orientation nor the signal views' visibility; it only
                // hides the battery and clears both labels.
                powerText.setVisibility(GONE);
                powerText.setText("");
                signalText.setText("");
                lineView.setVisibility(View.GONE);
                break;
            case 4: //电量信号强度 蓝牙
                setOrientation(HORIZONTAL);
                signalText.setVisibility(VISIBLE);
                signalLayout.setVisibility(VISIBLE);
                powerText.setVisibility(VISIBLE);
                powerText.setText(R.string.device_control_power);
                signalText.setText(R.string.device_control_signal);
                lineView.setVisibility(View.VISIBLE);
                bleLayout.setVisibility(VISIBLE);
                iconLine.setVisibility(View.VISIBLE);
                break;
            // Mode 6 hides signalText and signalLayout; modes 0, 1 and 4 show them again.
            case 6: //电量蓝牙
                setOrientation(HORIZONTAL);
                powerText.setVisibility(VISIBLE);
                powerText.setText(R.string.device_control_power);
                bleLayout.setVisibility(VISIBLE);
                signalText.setVisibility(GONE);
                signalLayout.setVisibility(GONE);
                lineView.setVisibility(View.GONE);
                iconLine.setVisibility(View.VISIBLE);
                break;
        }
    }

}
