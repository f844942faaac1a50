package com.cydalin.spotmau.dev.ipc.mdb;

/**
 * Marks an MDB device whose attributes are queried a page (10 names) at a time, as
 * MdbDevice.query does for it.
 */
public interface PagedQueryMdbDevice {
}
