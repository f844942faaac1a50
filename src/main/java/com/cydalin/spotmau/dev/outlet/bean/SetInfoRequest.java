/*
 * Body for the setInfo call, filled by OutletDevice.reqUpdateExtendData from the cached
 * OutletInfo.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonRequest;

import java.util.ArrayList;

/**
 * Set Outlet Equipment Information
 */
public class SetInfoRequest extends JsonRequest {
    public static final String TAG = "";

    public ArrayList<Object> channels;
    public String name;
    public String device_id;
}
