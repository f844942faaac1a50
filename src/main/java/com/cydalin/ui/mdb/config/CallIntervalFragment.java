/*
 * Lets the user pick the interval for the ring_action_interval attribute from a fixed list of
 * options. Each list index is mapped to a multiple of 15 seconds, and the selection is saved back
 * through saveSettings.
 */
package com.cydalin.ui.mdb.config;

import android.view.LayoutInflater;
import android.view.View;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CallIntervalFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.mdb_ring_remote_call_interval_title);
    }

    @Override
    public String[] getItemTitles() {
        return getResources().getStringArray(R.array.mdb_ring_call_interval_arrays);
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        // Reads the stored interval in seconds and turns it back into a list position, the reverse
        // of toSeconds. For example, 45 becomes 45 / 15 − 1 = 2.
        int status = getAttrInt("ring_action_interval");
        Logs.debug("CallIntervalFragment", "CallIntervalFragment: status=" + status);
        // A stored value of -1 selects index 1, which saves as 30 seconds if chosen.
        if(status==-1) return 1;
        return status / 15 - 1;
    }

    @Override
    public void onItemSelected(int index) {
        saveSettings(buildOptions(index), null);
    }

    public List<Attribute> buildOptions(int index) {
        List<Attribute> options = new ArrayList<>();
        options.add(new Attribute("ring_action_interval", toSeconds(index)));
        return options;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // The extra layout is inflated without a parent and added to the base class's
        // contentLayout, which is then made visible.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mdb_remotecall_interval, null, false);
        contentLayout.addView(contentView);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 maps to 15 seconds and index 3 to 60. The entries in the string array must follow
     * this 15-second step.
     */
    private int toSeconds(int index) {
        return (index + 1) * 15;
    }
}
