/*
 * Loader used for devices that are not MdbDevice. It turns each IpcFileName record into an
 * AlbumItem marked as stored on the IPC, copying the start time, duration, size and file path.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.bean.IpcFileName;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.ipc.IpcHelper;
import com.cydalin.ui.ipc.album.LocationType;

public class DeviceAlbumLoader extends RecordAlbumLoader {
    public DeviceAlbumLoader(IpcDevice device, Context context) {
        super(device, context);
    }

    @Override
    protected AlbumItem createItem(RecordInfo ipcFileName) {
        // Assumes the device returns only IpcFileName records; any other RecordInfo throws
        // ClassCastException here.
        IpcFileName filName= (IpcFileName)ipcFileName;
        AlbumItem item = new AlbumItem();
        item.mTime = filName.getStartTime();
        item.duration=filName.getDuration();
        item.fileType = IPCFileType.valueOf(filName.getType());
        // Video file types map to entry type 2 and every other type maps to 0.
        item.setType(item.fileType.type == IPCFileType.MediaType.Video ? 2 : 0);
        // UNKNOWN file types get no title.
        if(item.fileType!=IPCFileType.UNKNOWN){
            item.setTitle(context.getString(IpcHelper.getAlbumTypeStringRes(item.fileType)));
        }
        item.setFileSize(filName.getSize());
        item.setUrl(filName.getFile());
        item.setStorageLocationType(LocationType.IPC.ordinal());
        item.device = device;
        return item;
    }
}
