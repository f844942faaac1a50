/*
 * Command types, each bound to a fixed int code from 0 (ADD) to 4 (ADDFORRE).
 */
package com.cydalin.spotmau.dev.door.enums;

public enum DoorLockCmdType {
    ADD(0),
    DEL(1),
    EDIT(2),
    REQ(3),
    ADDFORRE(4);
    private int value;
    DoorLockCmdType(int value) {
        this.value=value;
    }
    public int getValue(){
        return value;
    }

}
