/*
 * Selection screen for the motion-detection notice interval. It offers two choices, stored in the
 * device attribute "motion_detect_interval" as 60 and 120. getSelectedIndex turns the stored value
 * into a list position, and createItems turns a position back into that value; onItemSelected
 * saves the result. The two switches must stay in step: if a value is added to one, it must be
 * added to the other.
 */
package com.cydalin.ui.mdb.config;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动侦测通知时间间隔
 */

@Deprecated
public class MotionDetectIntervalFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.mdb_monitor_detection_notice);
    }

    @Override
    public String[] getItemTitles() {
        return ResourceUtil.getStringArray(R.array.mdb_monitor_detection_notice_level);
    }

    @Override
    public int getSelectedIndex() {
        // Any stored value other than 60 or 120, including one that was never set, selects index
        // 0, the 60 option.
        int interval = getAttrInt("motion_detect_interval");
        switch (interval) {
            case 60:
                return 0;
            case 120:
                return 1;
        }

        return 0;
    }

    @Override
    public void onItemSelected(int i) {
        // 保存配置
        saveSettings(createItems(i), null);
    }

    /**
     * An index outside 0–1 yields an empty list.
     */
    public List<Attribute> createItems(int i) {
        List<Attribute> attributes = new ArrayList<Attribute>();
        switch (i) {
            case 0:
                attributes.add(new Attribute("motion_detect_interval", 60));
                break;
            case 1:
                attributes.add(new Attribute("motion_detect_interval", 120));
                break;
        }

        return attributes;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Inflates an explanatory text, adds it under the list and makes contentLayout visible,
        // which the base layout does not do by default.
        TextView tvRemoteCallInterval = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mdb_remotecall_interval, null, false);
        tvRemoteCallInterval.setText(getString(R.string.mdb_monitor_detection_notice_content));
        contentLayout.addView(tvRemoteCallInterval);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }
}
