/*
 * Builds a stream analyser for an AnalyserType. GAIA gets a GaiaStreamAnalyser wired to the data
 * listener from GaiaContext.getInstance(). Any other type logs a warning and returns null.
 */
package analyser;

import app.util2.TwsLog;

import gaia.GaiaContext;

import gaia.GaiaStreamAnalyser;

public final class StreamAnalyserFactory {

    public static StreamAnalyser create(AnalyserType type) {
        // A null type throws NullPointerException here, as switching on a null enum does.
        switch (type) {
            case GAIA:
                return new GaiaStreamAnalyser(GaiaContext.getInstance().getDataListener());
        }
        TwsLog.warn("StreamAnalyserFactory", "[buildDataAnalyser] unexpected type: type=" + type);
        return null;
    }
}
