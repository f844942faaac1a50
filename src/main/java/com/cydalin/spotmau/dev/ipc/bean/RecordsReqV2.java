package com.cydalin.spotmau.dev.ipc.bean;

/**
 * ipc/mdb get records
 */
public class RecordsReqV2 extends GetSpotmauRecordsReq {
    /**
     * -1 when no time is given.
     */
    public long datetime_v2;

    /**
     * A datetime of -1 leaves the inherited string null, and -1 is kept here as the raw value.
     */
    public RecordsReqV2(long datetime, DirectType dt) {
        super(datetime, dt);
        this.datetime_v2 = datetime;
    }

    /**
     * The superclass no-arg constructor already leaves datetime null; -1 marks "no time" here too.
     */
    public RecordsReqV2() {
        this.datetime_v2 = -1;
    }
}
