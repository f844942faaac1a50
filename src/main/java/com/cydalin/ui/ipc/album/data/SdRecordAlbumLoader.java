/*
 * Loader used for MdbDevice albums. It requests records with RecordsReqV2, reads MdbRecord fields
 * into AlbumItems, and marks each one as inner or outer SD storage based on its path. timeWindow
 * is set to 0, so paging queries start exactly at the newest or oldest known time.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecord;
import com.cydalin.spotmau.dev.ipc.bean.RecordsReqV2;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.ipc.IpcHelper;
import com.cydalin.ui.ipc.album.LocationType;

public class SdRecordAlbumLoader extends RecordAlbumLoader {
    public SdRecordAlbumLoader(IpcDevice device, Context context) {
        super(device, context);
        timeWindow=0;
    }
   @Override
    protected AlbumItem createItem(RecordInfo recordInfo) {
        // Assumes every record is an MdbRecord; any other type throws ClassCastException.
        MdbRecord mdbRecord= (MdbRecord)recordInfo;
        AlbumItem item = new AlbumItem();
        item.mTime =mdbRecord.capt_time;
        item.duration=mdbRecord.getDuration();
        item.fileType = IPCFileType.valueOf(mdbRecord.type);
        item.setType(item.fileType.type == IPCFileType.MediaType.Video ? 2 : 0);
        if(item.fileType!=IPCFileType.UNKNOWN){
            item.setTitle(context.getString(IpcHelper.getAlbumTypeStringRes(item.fileType)));
        }
        item.setFileSize(mdbRecord.size);
        item.setUrl(mdbRecord.path);
        // A null path becomes the empty string, so the contains check below and URL comparisons
        // elsewhere do not throw.
        if(item.getUrl()==null){
            item.setUrl("");
        }
        // Paths containing /sdcard0 count as inner SD. Every other path, including an empty one,
        // counts as outer SD.
        if(item.getUrl().contains("/sdcard0")){
            item.setStorageLocationType(LocationType.INNER_SD.ordinal());
        }else{
            item.setStorageLocationType(LocationType.OUTER_SD.ordinal());
        }
        item.device = device;
        return item;
    }

    @Override
    protected GetSpotmauRecordsReq createRequest(long lastFetchTime, GetSpotmauRecordsReq.DirectType type) {
        if (lastFetchTime < 0) {
            return new RecordsReqV2();
        } else {
            return new RecordsReqV2(lastFetchTime, type);
        }
    }

    @Override
    protected String getItemUrl(RecordInfo entry) {
        // A null record casts without error and yields the empty string.
        MdbRecord mdbRecord = (MdbRecord) entry;
        if (mdbRecord != null && mdbRecord.path != null) {
            return mdbRecord.path;
        }
        return "";
    }
}
