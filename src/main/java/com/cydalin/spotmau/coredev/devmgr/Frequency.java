/*
 * Named polling levels, each with a numeric code and an interval value from getValue. valueOf(int)
 * maps codes 1 to 7 back to their constants and falls back to Medium for any other code, so
 * valueOf(0) gives Medium, whose value is 12000. Silence and the default branch return
 * Integer.MAX_VALUE, the largest value.
 */
package com.cydalin.spotmau.coredev.devmgr;

public enum Frequency {
    High(1),
    Medium(2), // default value
    Low(3),
    XLow(4),
    XXLow(5),
    Lowest(6),
    Silence(7);

    private static final int FREQUENCY_HIGH = 5000;
    private static final int FREQUENCY_MEDIUM = 12000;
    private static final int FREQUENCY_LOW = 30000;
    private static final int FREQUENCY_X_LOW = 90000;
    private static final int FREQUENCY_XX_LOW = 280000;
    private static final int FREQUENCY_LOWEST = 720000;

    final int code;

    Frequency(int code) {
        this.code = code;
    }

    /**
     * Overloads the generated valueOf(String); an unknown code never throws but becomes Medium.
     */
    public static Frequency valueOf(int id) {
        switch (id) {
            case 1:
                return High;

            case 2:
                return Medium;

            case 3:
                return Low;

            case 4:
                return XLow;

            case 5:
                return XXLow;

            case 6:
                return Lowest;

            case 7:
                return Silence;

            default:
                return Medium;
        }
    }

    public int getCode() {
        return code;
    }

    public int getValue(){
        switch (this) {
            case High:
                return FREQUENCY_HIGH;

            case Medium:
                return FREQUENCY_MEDIUM;

            case Low:
                return FREQUENCY_LOW;

            case XLow:
                return FREQUENCY_X_LOW;

            case XXLow:
                return FREQUENCY_XX_LOW;

            case Lowest:
                return FREQUENCY_LOWEST;

            case Silence:
                return Integer.MAX_VALUE;

            default:
                return Integer.MAX_VALUE;
        }
    }
}
