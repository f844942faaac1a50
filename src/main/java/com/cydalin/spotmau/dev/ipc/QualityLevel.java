/*
 * Stream quality levels with integer codes; valueOf turns a code back into a level.
 */
package com.cydalin.spotmau.dev.ipc;

public enum QualityLevel {
    //低质量
    QualityLow(0),
    //标准质量
    QualityMiddle(1),
    //高质量
    QualityHigh(2),
    //超高质量
    QualityMax(3),
    //自动质量
    QualityAuto(4),
    //未知质量
    QualityUnknown(-1);

    //质量编码
    public final int code;

    QualityLevel(int code) {
        this.code = code;
    }

    /**
     * Codes 0 to 4 map directly. Anything else, including -1, gives QualityUnknown, so that
     * constant's own code also maps back to it.
     */
    public static QualityLevel valueOf(int code) {
        switch (code) {
            case 0: {
                return QualityLow;
            }
            case 1: {
                return QualityMiddle;
            }
            case 2: {
                return QualityHigh;
            }
            case 3: {
                return QualityMax;
            }
            case 4: {
                return QualityAuto;
            }
            default: {
                return QualityUnknown;
            }
        }
    }
}
