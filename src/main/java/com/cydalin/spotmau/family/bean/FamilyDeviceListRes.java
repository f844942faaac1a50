/*
 * Response carrying the home's FamilyDeviceInfo list; toString prints only that list, not the
 * inherited status or msg.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.BaseRes;

import java.util.ArrayList;

public class FamilyDeviceListRes extends BaseRes {
    public ArrayList<FamilyDeviceInfo> result;

    @Override
    public String toString() {
        return "[result=" + result + "]";
    }
}
