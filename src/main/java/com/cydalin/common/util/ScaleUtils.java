package com.cydalin.common.util;

import java.math.BigDecimal;

public class ScaleUtils {

    /**
     * target / source rounded half up to the given number of decimals; 0 when source is 0.
     */
    public static double calcScale(int target, int source, int decimals) {
        if (source == 0) {
            return 0;
        }
        return new BigDecimal(target).divide(new BigDecimal(source), decimals, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }
}
