/*
 * Image flip modes, each carried as a byte code from 0 to 3.
 */
package com.cydalin.spotmau.dev.ipc;

public enum IPCFlipType {
    FlipNone((byte) 0),//正常
    FlipVertical((byte) 1),//上下翻转
    FlipHorizontal((byte) 2),//左右翻转
    FlipAll((byte) 3);//180度翻转

    public final byte code;

    IPCFlipType(byte code) {
        this.code = code;
    }

    /**
     * Appends the code to the name, e.g. FlipAll$3.
     */
    @Override
    public String toString() {
        return super.toString()+"$"+this.code;
    }

    /**
     * Any byte other than 1, 2 or 3 maps to FlipNone, so an unrecognised value reads as no flip.
     */
    public static IPCFlipType valueOf(byte code) {
        switch (code) {
            case 1: //上下翻转
                return FlipVertical;
            case 2: //左右翻转
                return FlipHorizontal;
            case 3: //180度翻转
                return FlipAll;
            case 0: //正常
            default://正常
                return FlipNone;
        }
    }
}
