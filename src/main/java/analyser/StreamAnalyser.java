/*
 * Base class for stream analysers that keeps the data listener fixed at construction, while
 * subclasses implement analyse and reset.
 */
package analyser;

import packet.Packet;

public abstract class StreamAnalyser {

    private final DataListener listener;

    public StreamAnalyser(DataListener listener) {
        this.listener = listener;
    }

    public DataListener getListener() {
        return listener;
    }

    public abstract void analyse(Packet packet, byte[] data);
    public abstract void reset();

}
