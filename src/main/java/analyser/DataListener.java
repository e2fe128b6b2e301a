/*
 * Callback given to a stream analyser to receive byte arrays.
 */
package analyser;

public interface DataListener {

    void onData(byte[] data);
}
