/*
 * Reply to a records query carrying a count and the listed files, exposed through
 * RecordListProvider.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * recorded files query response
 */
public class MdbRecordsRes extends JsonResult implements RecordListProvider {
    private static final String TAG = "GetMdbRecordsRes";

    public int amount;
    public List<MdbRecord> files;

    @Override
    public List<RecordInfo> getRecordList() {
        // A missing list gives null, not an empty list.
        if (files == null) return null;
        // Copies into a new list because a List<MdbRecord> cannot be returned as a
        // List<RecordInfo> directly.
        List<RecordInfo> rl = new ArrayList<>(files.size());
        for (RecordInfo rp : files) {
            rl.add(rp);
        }
        return rl;
    }
}
