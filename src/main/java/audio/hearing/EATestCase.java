/*
 * Describes one test tone: a band index, its frequency and an output channel. It also holds either
 * one gain for the quick test or separate left and right gains for the binaural test, plus a
 * checked flag.
 */
package audio.hearing;

public class EATestCase {

    private int band;
    private int freq;
    private int outChannel;
    private int gain;
    private int leftGain;
    private int rightGain;
    private boolean checked;

    /**
     * Quick-test form; left and right gains stay 0.
     */
    public EATestCase(int band, int freq, int outChannel, int gain) {
        this.band = band;
        this.freq = freq;
        this.outChannel = outChannel;
        this.gain = gain;
        this.checked = false;
    }

    /**
     * Binaural form; gain stays 0 here.
     */
    public EATestCase(int band, int freq, int outChannel, int left_gain, int right_gain) {
        this.band = band;
        this.freq = freq;
        this.leftGain = left_gain;
        this.rightGain = right_gain;
        this.checked = false;
    }

    public int getBand() {
        return band;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getFreq() {
        return freq;
    }

    public int getGain() {
        return gain;
    }

    public int getLeftGain() {
        return leftGain;
    }

    public int getOutChannel() {
        return outChannel;
    }

    public int getRightGain() {
        return rightGain;
    }

    /**
     * Set by QuickList.setCurrentChecked for the case at its cursor; BinauralList and
     * QuickList.isCheating read it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "EATestCase{" +
                "mBand=" + band +
                ", mFreq=" + freq +
                ", mOutChn=" + outChannel +
                ", mGain=" + gain +
                ", mLeftGain=" + leftGain +
                ", mRightGain=" + rightGain +
                ", mCheck=" + checked +
                '}';
    }
}
