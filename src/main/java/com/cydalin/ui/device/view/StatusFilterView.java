/*
 * A filter list of connection states, offering Connected and Disconnected. Items are matched by
 * getCode() rather than by object identity, using the items and checkedItems lists from
 * BaseFilterView.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.ArrayList;
import java.util.List;

public class StatusFilterView extends BaseFilterView<DeviceConnectState> {
    public StatusFilterView(Context context) {
        super(context);
    }

    public StatusFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemName(int position){
        if(items == null || items.isEmpty()){
            return "";
        }
        DeviceConnectState deviceConnectState = items.get(position);
        // Only Connected is labelled online; every other state gets the offline label.
        if(deviceConnectState.equals(DeviceConnectState.Connected)){
            return ResourceUtil.getString(R.string.global_dev_online);
        }else{
            return ResourceUtil.getString(R.string.global_dev_offline);
        }
    }

    @Override
    public List<DeviceConnectState> getItemList() {
        List<DeviceConnectState> states = new ArrayList<>();
        states.add(DeviceConnectState.Connected);
        states.add(DeviceConnectState.Disconnected);
        return states;
    }

    @Override
    public boolean isItemChecked(int position) {
        if(checkedItems == null || checkedItems.isEmpty()){
            return false;
        }
        DeviceConnectState item = getItem(position);
        for ( DeviceConnectState state :  checkedItems) {
            // Compares codes, so a state counts as checked if any checked entry has the same code.
            if(state.getCode() ==  item.getCode()){
               return true;
            }
        }
        return false;
    }

    @Override
    public void onItemUnchecked(DeviceConnectState item) {
        // Keeps the last index whose code matches, so only that one entry is removed. If none
        // matches, i stays -1 and the list is left unchanged.
        int i =  - 1 ;
        for (int j = 0; j < checkedItems.size(); j++) {
            DeviceConnectState state = checkedItems.get(j);
            if(item.getCode() == state.getCode()){
                i = j;
            }
        }
        if(i != - 1 ){
            checkedItems.remove(i);
        }
    }

    @Override
    public int getTitleName() {
        return   R.string.dev_list_status_filer ;
    }
}
