/*
 * Holds a pair of spring coefficients; defaultConfig passes 40 and 7 through SpringValueConverter,
 * which gives friction 230.2 and tension 22.
 */
package spring;

public class SpringConfig {
    public static SpringConfig defaultConfig = fromOrigamiValues(40.0d, 7.0d);
    public double friction;
    public double tension;

    public SpringConfig(double friction, double tension) {
        this.friction = friction;
        this.tension = tension;
    }

    public static SpringConfig fromOrigamiValues(double tension, double friction) {
        return new SpringConfig(SpringValueConverter.convertToFriction(tension), SpringValueConverter.convertToTension(friction));
    }
}
