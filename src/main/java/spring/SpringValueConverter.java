/*
 * Maps input values onto spring coefficients with linear formulas and keeps zero as zero;
 * convertToTension(8) gives 25 and convertToFriction(30) gives 194.
 */
package spring;

public class SpringValueConverter {
    public static double convertToTension(double tension) {
        if (tension != 0.0d) {
            return 25.0d + ((tension - 8.0d) * 3.0d);
        }
        return 0.0d;
    }

    public static double convertToFriction(double friction) {
        if (friction != 0.0d) {
            return 194.0d + ((friction - 30.0d) * 3.62d);
        }
        return 0.0d;
    }
}
