/*
 * Rounds amounts to cents through BigDecimal.
 */
package com.telvozo.pos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumericUtils {

    /** Rounds to cents, half up. */
    public static double round(double value) {
        // valueOf starts from the double's decimal text, so 2.675 rounds to 2.68, not 2.67.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
