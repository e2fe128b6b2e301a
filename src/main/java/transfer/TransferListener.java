/*
 * Callbacks for a transfer: data flushed, connection failure kind, and closure.
 */
package transfer;

public interface TransferListener {

  void onFlushed();

  void onError(ConnectionState connectionState);

  void onClosed();
}
