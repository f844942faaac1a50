/*
 * An IPC album entry extended with selection flags, a thumbnail URL, and the device and file type
 * that a loader sets when it creates the item.
 */
package com.cydalin.ui.ipc.album.data;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

public class  AlbumItem extends IPCAlbumEntry {
    public boolean selected;
    public boolean selectable;
    public String thumbnailUrl;
    public IpcDevice device;
    public IPCFileType fileType;
}
