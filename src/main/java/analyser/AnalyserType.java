/*
 * Lists the kinds of stream analyser the factory can build.
 */
package analyser;

public enum AnalyserType {
    GAIA,
    ;
}
