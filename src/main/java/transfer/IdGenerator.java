package transfer;

import java.util.concurrent.atomic.AtomicLong;

public final class IdGenerator {

  // Starts at -1 so the first id handed out is 0
  private static final AtomicLong counter = new AtomicLong(-1);

  /**
   * Thread-safe and process-wide; ids rise by one from 0 in call order.
   */
  static long nextId() {
    return counter.incrementAndGet();
  }
}
