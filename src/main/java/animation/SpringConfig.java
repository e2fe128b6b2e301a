/*
 * Holds spring tuning values. The constructor fills tension and friction only, so stiffness and
 * damping stay 0.0 unless assigned; DEFAULT shares one mutable instance.
 */
package animation;

public class SpringConfig {
    public static SpringConfig DEFAULT = new SpringConfig(176.0d, 26.0d);
    public double stiffness;
    public double damping;
    public double tension;
    public double friction;

    public SpringConfig(double s,double d){
        this.tension= s;
        this.friction = d;
    }

    @Override
    public String toString() {
        // Prints both pairs, so unset stiffness and damping show as 0.0.
        return "tension,friction=[" +
                this.tension + "," +
                this.friction + "]" +
                "stiffness,damping=[" +
                this.stiffness + "," +
                this.damping + "]";
    }
}
