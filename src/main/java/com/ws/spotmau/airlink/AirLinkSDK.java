/*
 * Binds to the native airlink library to start and stop a link using an SSID and password. A
 * failed library load is only logged, not rethrown.
 */
package com.ws.spotmau.airlink;

import android.util.Log;

public class AirLinkSDK {
    static{
        try{
            System.loadLibrary("airlink");
        }catch(UnsatisfiedLinkError e){
            Log.d("AirLinkSDK", "load library airlink err!");
        }
    }

    public native boolean airlinkStart(String ssid, String password);

    public native void airlinkStop();
}
