/*
 * Checks a scanned device ID against the length and the two-character code at index 1–2 that each
 * lock category expects; a null or empty ID always fails.
 */
package com.cydalin.ui.device.scan;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.hal.CategoryType;

/**
 * 验证DevEn是否有效
 */
public class DeviceIdValidator {

    /**
     * Returns true only when every rule for the given category holds; any failed check returns
     * false at once.
     */
    public static boolean isValidDeviceId(String devEn, CategoryType type){
        if ( TextUtils.isEmpty(devEn)){
            return false;
        }
        switch (type){
            case DoorLock:{
                // Accepts 15 or 20 characters whose characters at index 1 and 2 read "01". For
                // example, a 15-character ID with "01" there passes, while a 16-character one
                // fails on length before the code is read.
                if (!(devEn.length()==15 || devEn.length()==20) || !TextUtils.equals(devEn.substring(1,3),"01")) return false;

                return true;
            }
            // Same shape of rule as above, but only 15 characters are allowed, and the code must
            // be "15" (or "17" for SmartDoor below).
            case DoorLockYW:{
                if (devEn.length()!=15) return false;
                if (!TextUtils.equals(devEn.substring(1,3),"15")) return false;
                return true;
            }
            case SmartDoor:{
                if (devEn.length()!=15) return false;
                if (!TextUtils.equals(devEn.substring(1,3),"17")) return false;
                return true;
            }
            default:{
                // Every other category only checks for 15 characters and rejects one fixed value.
                return devEn.length() == 15 && !devEn.equals("000000000000000");
            }
        }
    }
}
