/*
 * Holds one outgoing byte payload with an ordering id, a flushed flag and a softly held
 * SendListener. Instances compare by id alone, so a sorted collection yields them in id order. The
 * notify methods forward send events to the listener while it is still reachable; notifyComplete
 * and notifySent clear the reference afterwards, so every later notification finds no listener.
 */
package transfer;

import java.lang.ref.SoftReference;

import app.ixdazo.ByteCodec;
import transport.SendListener;
import app.ixdazo.Preconditions;

public class SendingData implements Comparable<SendingData> {

  private final long      id;
  private final byte[]    data;
  private final boolean   flushed;
  /**
   * Soft, so the listener may be collected under memory pressure, after which notifications are
   * silently skipped.
   */
  private final SoftReference<SendListener> listener;

  SendingData(long id, byte[] data, boolean flushed, SendListener listener) {
    this.id = id;
    this.data = data;
    this.flushed = flushed;
    this.listener = new SoftReference<>(listener);
  }

  @Override public int compareTo(SendingData sendingData) {
    return Long.compare(this.id, sendingData.id);
  }

  byte[] getData() {
    return data;
  }

  public long getId() {
    return id;
  }

  boolean isFlushed() {
    return flushed;
  }

  void notifyComplete() {
    SendListener sendListener = listener.get();
    if (sendListener != null){
      sendListener.onComplete();
      listener.clear();
    }
  }

  void notifyFlushed() {
    SendListener sendListener = listener.get();
    if (sendListener != null){
      sendListener.onFlushed();
    }
  }

  void notifySent(){
    SendListener sendListener = listener.get();
    if (sendListener != null){
      sendListener.onSent();
      listener.clear();
    }else {
      Preconditions.check(true, "SendingData","SendListener is null");
    }
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("SendingData{");
    sb.append("id=").append(id);
    sb.append(", flushed=").append(flushed);
    sb.append(", listener=").append(listener.get() != null);
    sb.append(", data=").append(ByteCodec.toHexString(data));
    sb.append('}');
    return sb.toString();
  }
}
