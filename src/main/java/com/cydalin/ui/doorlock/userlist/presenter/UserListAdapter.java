/*
 * Feeds DLockAdapterInfo rows into a list and picks the row layout from the device. createHolder
 * looks the device up by id and uses SimpleUserItemHolder for a DoorLock whose isModel2002Or2003
 * is true, otherwise UserItemHolder. getView adds a click that reports the row position and a long
 * press that opens the user popup. Each does nothing until its listener is set.
 */
package com.cydalin.ui.doorlock.userlist.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseItemHolder;
import com.cydalin.ui.doorlock.base.BaseListAdapter;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.doorlock.interfaces.PopupCallbacks;

import java.util.List;

/**Classname UserListAdapter
 * 功能描述：门锁用户列表适配器
 */
public class UserListAdapter extends BaseListAdapter<DLockAdapterInfo> {

    /**
     * Set on every createHolder call and passed to the long-press popup so the menu matches the
     * row layout.
     */
    private boolean useSimpleHolder;
    private String deviceId;
    /**item长按监听器(弹出设置修改菜单)*/
    private OnPopwindowClickListener longClickListener;
    /**item点击监听器(跳转编辑界面)*/
    private PopupCallbacks.ItemActionListener itemClickListener;
    private BaseItemHolder currentHolder;

    public UserListAdapter(List<DLockAdapterInfo> items, Activity activity,String deviceId) {
        super(items, activity);
        this.deviceId = deviceId;
    }

    @Override
    public BaseItemHolder createHolder(Activity activity) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // An unknown id or a non-DoorLock device fails the instanceof check and gets the full
        // UserItemHolder.
        useSimpleHolder = (device instanceof DoorLock) && ((DoorLock) device).isModel2002Or2003();
        if(useSimpleHolder){
            currentHolder = new SimpleUserItemHolder(activity);
        }else {
            currentHolder = new UserItemHolder(activity);
        }
        return currentHolder;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = super.getView(position, convertView, parent);
        // Listeners are replaced on every getView, so a recycled row always reports its current
        // position.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(itemClickListener ==null){
                    return;
                }
                // The fragment's listener ignores the first argument and uses only the position.
                itemClickListener.onItemAction(2,position);
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(longClickListener ==null){
                    // Without a listener the long press is not consumed and no popup opens.
                    return false;
                }
                DoorLockHelper.showUserPopup(activity, position,useSimpleHolder,longClickListener)
                        .showAtBottom(v);
                // Returning true consumes the long press, so no click is delivered on release.
                return true;
            }
        });
        return rootView;
    }


    public void setItemClickListener(PopupCallbacks.ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongClickListener(OnPopwindowClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
