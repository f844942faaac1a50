/*
 * Shows one temperature and humidity reading as a row inflated from a layout. bind fills the name,
 * temperature and humidity texts from a TempHumDev, and setNameVisible shows or hides the name
 * while it keeps its space.
 */
package com.cydalin.ui.view.marqueview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.sensor.bean.TempHumDev;

public class ConditionItemView extends LinearLayout {

    private TextView nameView;
    private TextView temperView;
    private TextView humidityView;

    Context context;

    public ConditionItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with no parent means the layout root's own layout attributes are not applied,
        // and addView then gives the row this LinearLayout's default parameters.
        View view = inflater.inflate(R.layout.view_custom_marque_condition_item, null);
        nameView = (TextView) view.findViewById(R.id.tvConditionName);
        temperView = (TextView) view.findViewById(R.id.tvTemper);
        humidityView = (TextView) view.findViewById(R.id.tvHumid);
        addView(view);
    }

    public void setNameVisible(boolean visable) {
        // INVISIBLE rather than GONE keeps the name's width, so the readings stay where they are.
        nameView.setVisibility(visable ? View.VISIBLE : View.INVISIBLE);
    }

    public void bind(TempHumDev tempHumDev) {
        // Only the Connected state shows readings, e.g. temper 23 gives "23℃" and humI 45 gives
        // "45%". Every other state shows "-" for both.
        if (DeviceConnectState.valueOf(tempHumDev.status) == DeviceConnectState.Connected) {
            nameView.setText(tempHumDev.devName);
            temperView.setText(tempHumDev.temper + "℃");
            humidityView.setText(tempHumDev.humI + "%");
        } else {
            nameView.setText(tempHumDev.devName);
            temperView.setText("-");
            humidityView.setText("-");
        }
    }
}
