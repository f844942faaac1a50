/*
 * Groups one DlockUserPrivilegeInfo with one BindingUserInfo in a single object; toString prints
 * each through its own toString, or "null" when a field is unset.
 */
package com.cydalin.spotmau.dev.door.bean;

public class BluetoothDlockPriInfo {
    public DlockUserPrivilegeInfo lock_privil_info;
    public BindingUserInfo binding_user_info;

    @Override
    public String toString() {
        return "BluetoothDlockPriInfo{" +
                "lock_privil_info=" + lock_privil_info +
                ", binding_user_info=" + binding_user_info +
                '}';
    }
}
