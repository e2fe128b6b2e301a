/*
 * Two failure kinds passed to TransferListener.onError when a connection fails.
 */
package transfer;

public enum ConnectionState {
  INITIALISATION_FAILED,CONNECTION_LOST
}
