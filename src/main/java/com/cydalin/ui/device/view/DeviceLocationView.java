package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class DeviceLocationView extends LinearLayout {
    public TextView locationText;

    public DeviceLocationView(Context context) {
        super(context);
        initView();
    }

    public DeviceLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.view_location_device, this);
        locationText = findViewById(R.id.tv_location);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // locationText is also assigned in initView. This runs only when this view is itself inflated
        // from XML, and setTextColor needs it set.
        locationText = findViewById(R.id.tv_location);
    }

    public void setTextColor(int color){
        locationText.setTextColor(color);
    }
}
