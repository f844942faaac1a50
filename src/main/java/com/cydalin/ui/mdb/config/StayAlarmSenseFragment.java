/*
 * Selection screen for the alarm sensitivity while armed. Its three levels map to the "alert_sens"
 * attribute values 2, 5 and 8. getSelectedIndex and createItems convert between list positions and
 * those values, so the two switches must stay in step.
 */
package com.cydalin.ui.mdb.config;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 布防报警灵敏度
 */

@Deprecated
public class StayAlarmSenseFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.mdb_stay_alarm_sense);
    }

    @Override
    public String[] getItemTitles() {
        return ResourceUtil.getStringArray(R.array.mdb_stay_alarm_sense_level);
    }

    @Override
    public int getSelectedIndex() {
        // A stored value other than 2, 5 or 8 selects index 1, the middle option with value 5.
        int level = getAttrInt("alert_sens");
        switch (level) {
            case 2:
                return 0;
            case 5:
                return 1;
            case 8:
                return 2;
        }

        return 1;
    }

    @Override
    public void onItemSelected(int i) {
        // 保存配置
        saveSettings(createItems(i), null);
    }

    /**
     * An index outside 0–2 yields an empty list.
     */
    public List<Attribute> createItems(int i) {
        List<Attribute> attributes = new ArrayList<Attribute>();
        switch (i) {
            case 0:
                attributes.add(new Attribute("alert_sens", 2));
                break;
            case 1:
                attributes.add(new Attribute("alert_sens", 5));
                break;
            case 2:
                attributes.add(new Attribute("alert_sens", 8));
                break;
        }

        return attributes;
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }
}
