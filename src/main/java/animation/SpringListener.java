package animation;

import spring.SpringSimulation;

/**
 * Callbacks receive the spring as a SpringSimulation, across its lifecycle.
 */
public interface SpringListener {

    void onStart(SpringSimulation spring);

    void onStep(SpringSimulation spring);

    void onEnd(SpringSimulation spring);

    void onReset(SpringSimulation spring);

}
