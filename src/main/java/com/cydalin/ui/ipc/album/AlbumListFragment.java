/*
 * Album fragment that shows AlbumSection rows, filled by a GroupedAlbumDataProvider and drawn by
 * AlbumListAdapter. The hosting activity drives it through the controller methods. Edit mode sets
 * each item's selectable flag, and select mode sets each item's selected flag and then redraws the
 * list. The device is stored only when it is an IpcDevice, and createDataProvider depends on that
 * for its cast.
 */
package com.cydalin.ui.ipc.album;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.ipc.album.data.AlbumDataProvider;
import com.cydalin.ui.ipc.album.data.AlbumItem;
import com.cydalin.ui.ipc.album.data.AlbumSection;
import com.cydalin.ui.ipc.album.data.GroupedAlbumDataProvider;
import com.cydalin.ui.ipc.album.list.BaseAlbumAdapter;
import com.cydalin.ui.ipc.album.list.BaseAlbumFragment;

public class AlbumListFragment extends BaseAlbumFragment<AlbumSection> {

    @Override
    protected BaseAlbumAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * The device id goes into the fragment arguments through createArguments, so it is kept when
     * the fragment is recreated.
     */
    public static AlbumListFragment newInstance(String deviceId) {
        AlbumListFragment fragment = new AlbumListFragment();
        fragment.setArguments(BaseAlbumFragment.createArguments(deviceId));
        return fragment;
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        // Any other device type is ignored, so this.device is left unchanged by this method.
        if (device != null && device instanceof IpcDevice) {
            this.device = device;

            IpcDevice dev = (IpcDevice) device;
            // When the device reports that playback is not supported, any playback is stopped as
            // soon as the device is bound.
            if (!dev.isPlaybackSupported()) {
                dev.stopPlayback();
            }
        }
    }


    /**
     * 设置选择模式。
     */
    @Override
    public void setSelectMode(boolean selectMode) {
        // 全选或全不选
        for (AlbumSection section : items) {
            for (AlbumItem item : section.items) {
                item.selected = selectMode;
            }
        }
        adapter.notifyDataSetChanged();
    }



    @Override
    protected void onEditModeChanged(boolean edit) {
        for (AlbumSection section : items) {
            for (AlbumItem item : section.items) {
                item.selectable = edit;
            }
        }
    }

    @Override
    protected AlbumDataProvider<AlbumSection> createDataProvider() {
        return new GroupedAlbumDataProvider((IpcDevice) device, activity);
    }
    protected AlbumListAdapter newAdapter() {
        return new AlbumListAdapter(this, items, deviceId);
    }
}
