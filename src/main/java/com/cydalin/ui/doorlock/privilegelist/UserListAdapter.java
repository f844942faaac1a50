/*
 * Feeds door lock user records to the list, building each row with a UserListItemHolder. A row tap
 * is reported to an optional listener as action 2 with that row's position, and taps are ignored
 * while no listener is set.
 */
package com.cydalin.ui.doorlock.privilegelist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseItemHolder;
import com.cydalin.ui.doorlock.base.BaseListAdapter;
import com.cydalin.ui.doorlock.interfaces.PopupCallbacks;

import java.util.Calendar;
import java.util.List;

public class UserListAdapter extends BaseListAdapter<DLockAdapterInfo> {
    private String deviceId;
    private PopupCallbacks.ItemActionListener listener;

    public UserListAdapter(List<DLockAdapterInfo> items, Activity mContext, String deviceId) {
        super(items, mContext);
        this.deviceId = deviceId;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Wednesday the holder receives
     * 4 - 1 = 3.
     */
    @Override
    public BaseItemHolder createHolder(Activity mContext) {
        // 星期日为0
        return new UserListItemHolder(mContext, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener is attached on every call so that a recycled row reports its current
        // position, not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onItemAction(2, position);
            }
        });
        return view;
    }

    public void setListener(PopupCallbacks.ItemActionListener listener) {
        this.listener = listener;
    }
}
