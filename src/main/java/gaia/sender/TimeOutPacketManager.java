/*
 * Tracks sent packets awaiting acknowledgement, keyed by sequence number, each with its own
 * scheduled timeout task. addPacket stores and schedules the task, and takePacket removes and
 * cancels it when the reply arrives. If the task fires first, it removes its entry and reports the
 * packet to the listener. clearAll cancels every pending task.
 */
package gaia.sender;

import app.ixdazo.KeyedValueQueue;
import app.util2.TwsLog;
import gaia.GaiaContext;
import packet.GaiaPacket;

import java.util.concurrent.TimeUnit;

public class TimeOutPacketManager {
    private final KeyedValueQueue<Integer, TimeOutRunnable> timeoutMap = new KeyedValueQueue<>();
    private final TimeoutListener listener;

    public TimeOutPacketManager(TimeoutListener timeoutListener) {
        this.listener = timeoutListener;
    }

    public GaiaPacket takePacket(int sequence) {
        // Yields null when nothing is pending for the sequence, for example after that packet
        // already timed out.
        final TimeOutRunnable timeOutRunnable = timeoutMap.poll(sequence);
        if (timeOutRunnable != null) {
            GaiaContext.getInstance().cancel(timeOutRunnable);
        }
        return timeOutRunnable != null ? timeOutRunnable.packet : null;
    }

    public void clearAll() {
        timeoutMap.drainAll(GaiaContext.getInstance()::cancel);
    }

    public void addPacket(GaiaPacket gaiaPacket, long timeoutSeconds) {
        final TimeOutRunnable timeOutRunnable = new TimeOutRunnable(gaiaPacket, timeoutSeconds);
        timeoutMap.offer(gaiaPacket.getSequence(), timeOutRunnable);
        // Seconds are converted to milliseconds for the scheduler, so a timeout of 5 schedules the
        // task 5000 ms later.
        GaiaContext.getInstance().schedule(timeOutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
    }

    public interface TimeoutListener {
        void onTimeout(GaiaPacket packet);
    }

    private class TimeOutRunnable implements Runnable {

        private final GaiaPacket packet;
        private final long timeoutSeconds;

        TimeOutRunnable(GaiaPacket packet, long timeoutSeconds) {
            this.packet = packet;
            this.timeoutSeconds = timeoutSeconds;
        }

        @Override
        public void run() {
            TwsLog.w("TImeOutPacketManager", "[TimeOutRunnable->run] Unacknowledged within " + timeoutSeconds + " seconds, packet=" + packet);
            // The entry is removed before the listener hears of the timeout.
            timeoutMap.remove(packet.getSequence(), this);
            listener.onTimeout(packet);
        }
    }
}
