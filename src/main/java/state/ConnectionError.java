/*
 * Holds one reason only: the reconnection timing out.
 */
package state;

/**
 * Why a link could not be brought back.
 */
public enum ConnectionError {
    RECONNECTION_TIME_OUT
}
