/*
 * Status callback; AppDownloader sends 1 with a percentage, 2 on completion and 5 on failure.
 */
package com.cydalin.spotmau.upgrade.contract;

public interface  StatusListener{
    void onStatusChanged(int status, Object result);
}
