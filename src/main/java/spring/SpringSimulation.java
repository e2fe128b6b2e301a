/*
 * Simulates a damped spring that moves one value from its current position toward an end value.
 * Callers set the start with setCurrentValue and the target with setEndValue, in that order,
 * because setCurrentValue also resets the target to the start. advance is then called once per
 * frame with the elapsed seconds. It integrates in 1 ms fourth-order Runge-Kutta steps, blends the
 * result with the step before it by the leftover time, and settles the spring when it comes to
 * rest or, with clamping on, overshoots. In the acceleration, the config's friction multiplies the
 * displacement and its tension multiplies the velocity.
 */
package spring;

public class SpringSimulation {
    /**
     * Shared by all instances so that each one gets a distinct name: spring:0, spring:1 and so on.
     */
    private static int instanceCount;
    private SpringConfig config;
    private final PhysicsState currentState;
    private double endValue;
    private final PhysicsState integratedState;
    private final PhysicsState previousState;
    private double startValue;
    /**
     * Seconds not yet used up by whole 1 ms steps; a remainder below 1 ms carries over into the
     * next advance call.
     */
    private double timeAccumulator;
    private final String name;
    /**
     * Set by advance once the spring has settled; together with isAtRest it lets advance skip all
     * work.
     */
    private boolean atRest = true;
    private double restSpeedThreshold = 0.005d;
    private double restDisplacementThreshold = 0.005d;
    /**
     * When true, passing endValue from the startValue side counts as settled; it starts false and
     * no method here changes it.
     */
    private boolean overshootClamping = false;

    public SpringSimulation() {
        this.currentState = new PhysicsState();
        this.previousState = new PhysicsState();
        this.integratedState = new PhysicsState();
        this.timeAccumulator = 0.0d;
        StringBuilder sb = new StringBuilder();
        sb.append("spring:");
        int i = instanceCount;
        instanceCount = i + 1;
        sb.append(i);
        this.name = sb.toString();
        setSpringConfig(SpringConfig.defaultConfig);
    }

    private double distanceFromEnd(PhysicsState state) {
        return Math.abs(this.endValue - state.position);
    }

    /**
     * Linear blend of current and previous: with alpha 0.25, the position becomes 0.25 of the
     * current value plus 0.75 of the previous one, and the velocity is blended the same way.
     */
    private void interpolateState(double alpha) {
        PhysicsState current = this.currentState;
        current.position = current.position * alpha;
        current.velocity *= alpha;
        PhysicsState previous = this.previousState;
        current.position += previous.position * (1.0d - alpha);
        current.velocity += previous.velocity * (1.0d - alpha);
    }

    public void advance(double timeIntervalSeconds) {
        boolean isAtRest = isAtRest();
        // Returns early only when the spring is at rest now and an earlier advance already marked
        // it at rest.
        if (isAtRest && this.atRest) {
            return;
        }
        // Caps the interval at 64 ms, so a long pause between frames adds at most 64 steps; an
        // interval of 0.2 s is treated as 0.064 s.
        if (timeIntervalSeconds > 0.064d) {
            timeIntervalSeconds = 0.064d;
        }
        this.timeAccumulator += timeIntervalSeconds;
        double friction = this.config.friction;
        double tension = this.config.tension;
        PhysicsState current = this.currentState;
        double position = current.position;
        double velocity = current.velocity;
        PhysicsState integrated = this.integratedState;
        double tempPosition = integrated.position;
        double tempVelocity = integrated.velocity;
        // Integrate in fixed 1 ms steps with fourth-order Runge-Kutta
        while (true) {
            double accumulated = this.timeAccumulator;
            if (accumulated >= 0.001d) {
                this.timeAccumulator = accumulated - 0.001d;
                // Snapshot taken just before the final whole step of this call, so previousState
                // is one step behind the state that gets blended.
                if (this.timeAccumulator < 0.001d) {
                    PhysicsState previous = this.previousState;
                    previous.position = position;
                    previous.velocity = velocity;
                }
                double end = this.endValue;
                // Acceleration is (end - position) * friction - tension * velocity; the a, b and c
                // values and the final temp values are the four Runge-Kutta slope samples.
                double aSpring = (end - tempPosition) * friction;
                double negatedTension = -tension;
                double aAcceleration = aSpring + (negatedTension * velocity);
                double bVelocity = velocity + (aAcceleration * 0.001d * 0.5d);
                double bPosition = position + (velocity * 0.001d * 0.5d);
                double bAcceleration = ((end - bPosition) * friction) + (negatedTension * bVelocity);
                double cVelocity = velocity + (bAcceleration * 0.001d * 0.5d);
                double cPosition = position + (bVelocity * 0.001d * 0.5d);
                double cSpring = (end - cPosition) * friction;
                double cDamping = cVelocity * negatedTension;
                double cAcceleration = cSpring + cDamping;
                tempPosition = position + (cVelocity * 0.001d);
                tempVelocity = velocity + (0.001d * cAcceleration);
                // Weighted average of the four slopes, 1/6 * (a + 2b + 2c + d), multiplied by the
                // 1 ms step.
                position += ((velocity + ((bVelocity + cVelocity) * 2.0d)) + tempVelocity) * 0.16666666666666666d * 0.001d;
                velocity += ((aAcceleration + ((bAcceleration + cAcceleration) * 2.0d)) + (((end - tempPosition) * friction) + (negatedTension * tempVelocity))) * 0.16666666666666666d * 0.001d;
            } else {
                // Writes the loop's locals back once no whole millisecond is left.
                integrated.position = tempPosition;
                integrated.velocity = tempVelocity;
                current.position = position;
                current.velocity = velocity;
                // Blend towards the previous step by the leftover time
                if (accumulated > 0.0d) {
                    // Example: 2.5 ms of input runs two steps and leaves 0.5 ms, so alpha is 0.5.
                    interpolateState(accumulated / 0.001d);
                }
                if (isAtRest() || (this.overshootClamping && isOvershooting())) {
                    // With a spring force, the value snaps exactly onto endValue; with zero
                    // friction nothing pulls toward a target, so the resting position becomes both
                    // start and end.
                    if (friction > 0.0d) {
                        this.startValue = this.endValue;
                        this.currentState.position = this.endValue;
                    } else {
                        double finalVal = this.currentState.position;
                        this.startValue = finalVal;
                        this.endValue = finalVal;
                    }
                    setVelocity(0.0d);
                    isAtRest = true;
                }
                // Clears the flag, then sets it again only when the spring was at rest on entry or
                // settled during this call.
                if (this.atRest) {
                    this.atRest = false;
                }
                if (isAtRest) {
                    this.atRest = true;
                    return;
                }
                return;
            }
        }
    }

    public double getCurrentValue() {
        return this.currentState.position;
    }

    public double getEndValue() {
        return this.endValue;
    }

    /**
     * Settled when the speed is at most 0.005 and either the value is within 0.005 of endValue or
     * friction is zero, in which case any position counts.
     */
    public boolean isAtRest() {
        return Math.abs(this.currentState.velocity) <= this.restSpeedThreshold && (distanceFromEnd(this.currentState) <= this.restDisplacementThreshold || this.config.friction == 0.0d);
    }

    public boolean isOvershooting() {
        // The direction comes from startValue: moving up from 0 toward 10, a current value of 10.2
        // is overshooting; this is never true with zero friction or when start equals end.
        return this.config.friction > 0.0d && ((this.startValue < this.endValue && getCurrentValue() > this.endValue) || (this.startValue > this.endValue && getCurrentValue() < this.endValue));
    }

    public SpringSimulation snapToEnd() {
        // Makes the current position the new target and stops motion, so the spring rests where it
        // stands.
        double endValue = this.currentState.position;
        this.endValue = endValue;
        this.integratedState.position = endValue;
        this.currentState.velocity = 0.0d;
        return this;
    }

    public SpringSimulation setCurrentValue(double currentValue) {
        return setCurrentValueAndSnap(currentValue, true);
    }

    /**
     * Also sets startValue so that isOvershooting measures direction from here; without snapping,
     * the old end value stays as the target.
     */
    public SpringSimulation setCurrentValueAndSnap(double currentValue, boolean snapToEnd) {
        this.startValue = currentValue;
        this.currentState.position = currentValue;
        if (snapToEnd) {
            snapToEnd();
        }
        return this;
    }

    public SpringSimulation setEndValue(double endValue) {
        // Setting the same target on a resting spring is ignored; otherwise startValue is
        // refreshed to the current value for overshoot checks.
        if (this.endValue != endValue || !isAtRest()) {
            this.startValue = getCurrentValue();
            this.endValue = endValue;
        }
        return this;
    }

    public SpringSimulation setSpringConfig(SpringConfig springConfig) {
        if (springConfig == null) {
            throw new IllegalArgumentException("springConfig is required");
        }
        this.config = springConfig;
        return this;
    }

    public SpringSimulation setVelocity(double velocity) {
        if (velocity != this.currentState.velocity) {
            this.currentState.velocity = velocity;
        }
        return this;
    }

    /**
     * Mutable pair of position and velocity; the simulation keeps three of them, for the current,
     * previous-step and integrated values.
     */
    private static class PhysicsState {
        double position;
        double velocity;
    }
}
