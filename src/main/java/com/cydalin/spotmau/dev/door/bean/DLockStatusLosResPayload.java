/*
 * Lock status response read as a JsonResult, with public fields for the lock, handle, mode,
 * frozen, validation and upgrade state, mostly as ints, plus version strings, a power value string
 * and one boolean; nothing here interprets the numbers.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResult;

/**
 * 门锁状态  loc payload json
 */
public class DLockStatusLosResPayload extends JsonResult {
    public int lock_status;
    public int inner_handle_status;
    public int out_handle_status;
    public int multi_lock_status;
    public int lock_picked_status;
    public int fp_encrypt_level;
    public int volume;
    public int running_mode;
    public int always_open;
    public int frozen_status;
    public int multi_validation;
    public int multi_auth;
    public int signal;
    public int upgrd_status;
    public String version;
    public String dep_XUI_ver;
    public int lock_picked_alarm;
    public String power_value;
    public boolean coercion_pwd;
    public int link_status;

    @Override
    public String toString() {
        // Prints only twelve of the twenty fields: lock_picked_status, signal, upgrd_status,
        // version, dep_XUI_ver, power_value, coercion_pwd and link_status are left out, so a
        // logged instance does not show them.
        return "DLockStatusLosResPayload{" +
                "lock_status=" + lock_status +
                ", inner_handle_status=" + inner_handle_status +
                ", out_handle_status=" + out_handle_status +
                ", multi_lock_status=" + multi_lock_status +
                ", fp_encrypt_level=" + fp_encrypt_level +
                ", volume=" + volume +
                ", running_mode=" + running_mode +
                ", always_open=" + always_open +
                ", frozen_status=" + frozen_status +
                ", multi_validation=" + multi_validation +
                ", multi_auth=" + multi_auth +
                ", lock_picked_alarm=" + lock_picked_alarm +
                '}';
    }
}
