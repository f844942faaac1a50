/*
 * Lets record query responses hand out their files as a list of RecordInfo.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.dev.ipc.listener.RecordInfo;

import java.util.List;

public interface RecordListProvider {
    List<RecordInfo> getRecordList();
}
