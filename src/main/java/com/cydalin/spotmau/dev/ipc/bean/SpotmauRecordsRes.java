/*
 * Reply to a records query that lists files by name and size. It turns them into RecordInfo
 * objects on demand. getRecordList parses each name with IpcFileName the first time it finds no
 * cached list, then keeps the result in recordList for later calls.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import android.util.Log;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * recorded files query response
 */
public class SpotmauRecordsRes extends JsonResult implements RecordListProvider {
    private static final String TAG = "GetSpotmauRecordsRes";
    public int amount;
    public FileInfo[] files;
    private List<RecordInfo> recordList;

    @Override
    public List<RecordInfo> getRecordList() {
        // Rebuilds when the cache is null or empty, so an empty result is worked out again on
        // every call.
        if (recordList == null || recordList.size() <= 0) {
            // With no files, nothing is built and the current recordList is returned, which may be
            // null.
            if (files != null && files.length > 0) {
                recordList = new ArrayList<>();
                IpcFileName fi;
                for (FileInfo fileInfo : files) {
                    try {
                        // IpcFileName gets the name and size; the parsed file details come from
                        // the name string.
                        fi = new IpcFileName(fileInfo.getName(), fileInfo.getSize());
                        recordList.add(fi);
                    } catch (Exception e) {
                        Logs.error(TAG, "parse record file name failed! ex=" + Log.getStackTraceString(e));
                    }
                }
            }
        }
        return recordList;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing response.
     */
    public class FileInfo {
        private String name;
        private int size;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("FileInfo{");
            sb.append("name='").append(name).append('\'');
            sb.append(", size=").append(size);
            sb.append('}');
            return sb.toString();
        }
    }
}
