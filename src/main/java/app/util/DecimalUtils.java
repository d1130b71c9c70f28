/*
 * Rounds a boxed double to four or two decimal places through BigDecimal, and null gives 0.0.
 */
package app.util;

import java.math.BigDecimal;

public class DecimalUtils {
    public static double roundToFourPlaces(Double value) {
        if (value == null) {
            return 0.0D;
        } else {
            BigDecimal decimal = new BigDecimal(value);
            // Mode 4 is ROUND_HALF_UP, applied to the exact binary value. For example, 2.675 is
            // stored slightly below that value, so it rounds to 2.67.
            decimal = decimal.setScale(4, 4);
            return decimal.doubleValue();
        }
    }

    public static double roundToTwoPlaces(Double value) {
        if (value == null) {
            return 0.0D;
        } else {
            BigDecimal decimal = new BigDecimal(value);
            decimal = decimal.setScale(2, 4);
            return decimal.doubleValue();
        }
    }
}
