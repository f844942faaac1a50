/*
 * Base for loaders that fetch album entries for one device and keep them in one shared list. A
 * subclass fills the list in loadPage and shrinks it in deleteSelected, and callers read the same
 * list by reference through getItems.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;

import java.util.LinkedList;
import java.util.List;

public abstract class AlbumDataLoader {
    protected Context context;
    protected IpcDevice device;
    protected List<AlbumItem> items = new LinkedList<>();

    public AlbumDataLoader(IpcDevice device, Context context) {
        this.context = context;
        this.device = device;
    }

    List<AlbumItem> getItems() {
        return items;
    }

    /**
     * 刷新/加载更多
     */
    abstract int loadPage(boolean isRefresh);

    abstract int deleteSelected();

    /**
     * Linear scan by exact URL match, so every held item needs a non-null URL.
     */
    protected boolean containsUrl(String url) {
        for (AlbumItem item : items) {
            if (item.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }
}
