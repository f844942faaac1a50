/*
 * Recording modes with integer codes 0 to 4. valueOf maps a code back to a mode, and toString
 * appends the code to the name.
 */
package com.cydalin.spotmau.dev.ipc;

public enum IPCRecordType {
    Off(0),
    Full(1),
    Alarm(2),
    Manual(3),
    Timer(4);

    public final int code;

    IPCRecordType(int code) {
        this.code = code;
    }

    /**
     * Codes outside 0 to 4, such as -1 or 5, fall back to Off, the same result as code 0.
     */
    public static IPCRecordType valueOf(int code) {
        switch (code) {
            case 0: {
                return Off;
            }
            case 1: {
                return Full;
            }
            case 2: {
                return Alarm;
            }
            case 3: {
                return Manual;
            }
            case 4: {
                return Timer;
            }
            default: {
                return Off;
            }
        }
    }

    /**
     * Prints, for example, Timer$4.
     */
    @Override
    public String toString() {
        return super.toString()+"$"+this.code;
    }
}
