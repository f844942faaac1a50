package com.cydalin.spotmau.dev.door.bean;

public class DlockTimeInfo {
    /**
     * Seconds; boxed like AmountInfo.amt, so an unset time is left out of the JSON.
     */
    public Integer time;
}
