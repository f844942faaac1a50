/*
 * Common base for album list adapters. It keeps the fragment's data list, the device id, the click
 * mode and the selection listener, and it opens the album player through the fragment.
 */
package com.cydalin.ui.ipc.album.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlbumAdapter<TData> extends BaseAdapter {
    /**
     * The list handed in by the fragment is stored as it is, so getCount and getItem reflect the
     * fragment's list.
     */
    protected List<TData> items;
    protected Activity activity;
    protected Fragment fragment;
    protected String deviceId;
    protected OnSelectionChangedListener selectionListener;
    /**
     * 当前是否选择模式。
     * 选择模式的时候，点击会切换该项的选中状态。
     */
    protected boolean selectMode;

    /**
     * 选择项变化监听器。
     */
    public interface OnSelectionChangedListener {
        /**
         * 选择项变化监听。
         */
        void onSelectionChanged();
    }

    public BaseAlbumAdapter(Fragment fragment, List<TData> items, String deviceId) {
        // The activity is read once, at construction, so the adapter must be built while the
        // fragment is attached.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.items = items;
        this.deviceId = deviceId;
    }

    /**
     * 设置选择模式。
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TData getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when items are added or removed.
        return i;
    }

    protected void openPlayer(ArrayList<IPCAlbumEntry> entries, int pos) {
        Intent intent = AlbumPlayerActivity.createIntent(activity, deviceId, entries, pos);
        // The player is started from the fragment with request code 1, so its result is delivered
        // to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, 1);
    }


    public void setSelectionListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }
}
