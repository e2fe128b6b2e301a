/*
 * Copies a left and a right sample array into new arrays sized by the left one; the right input
 * must be at least that long, and any extra right samples are dropped.
 */
package audio.hearing;

public class ChannelPair {
    private final short[] left;
    private final short[] right;

    public ChannelPair(short[] inputLeft, short[] inputRight) {
        left = new short[inputLeft.length];
        right = new short[inputLeft.length];
        for (int i = 0; i < inputLeft.length; i++) {
            left[i] = inputLeft[i];
            right[i] = inputRight[i];
        }
    }

    public short[] getLeft() {
        return left;
    }

    public short[] getRight() {
        return right;
    }
}
