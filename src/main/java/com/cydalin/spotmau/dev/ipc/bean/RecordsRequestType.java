package com.cydalin.spotmau.dev.ipc.bean;

/**
 * MDB/IPC Recorded File Request defines.
 */
public interface RecordsRequestType {
}
