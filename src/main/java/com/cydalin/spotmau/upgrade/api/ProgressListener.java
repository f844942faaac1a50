/*
 * Callback receiving a device id with an integer upgrade value.
 */
package com.cydalin.spotmau.upgrade.api;

/**
 * upgrade progress callback
 */
public interface ProgressListener {

    void onProgress(String devId, int progress);
}
