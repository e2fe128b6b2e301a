/*
 * Subtracts two doubles through their decimal string forms, so 0.3 minus 0.1 gives 0.2 rather than
 * 0.19999999999999998.
 */
package app.util2;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static double subtract2(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.subtract(b2).doubleValue();
    }
}
