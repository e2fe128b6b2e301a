/*
 * Holds per-band frequencies and left and right gains for a binaural test, and scores them. The
 * gains come either case by case from a BinauralList or from given arrays. Only the array
 * constructor fills normLeft and normRight, as each gain minus the gain at 1000, and getTestRank
 * reads only those normalized arrays. The getters return the internal arrays, so a caller's
 * changes show up here.
 */
package audio.hearing;

import app.util2.TwsLog;

/**
 * Renvilia detect param for Binaural hearing test
 */
public class BinauralParam {
    private int[] freqs = null;
    private int[] normLeft = null;
    private int[] normRight = null;
    private int[] leftGains = null;
    private int[] rightGains = null;
    private int totalCount = 0;

    public BinauralParam(BinauralList list) {
        totalCount = list.getTotalCount();
        freqs = new int[totalCount];
        normLeft = new int[totalCount];
        normRight = new int[totalCount];
        leftGains = new int[totalCount];
        rightGains = new int[totalCount];
        TwsLog.verbose("BinauralParam", "mTotalCnt = " + totalCount);
        for (int i = 0; i < totalCount; i++) {
            freqs[i] = 0;
            normLeft[i] = 0;
            normRight[i] = 0;
            leftGains[i] = 0;
            rightGains[i] = 0;
        }
        // Each entry is placed by its band, so every band value must be below totalCount.
        for (int i = 0; i < list.getTotalCount(); i++) {
            updateParam(list.getEntries().get(i).getBand(), list.getEntries().get(i).getFreq(),
                    list.getEntries().get(i).getLeftGain(), list.getEntries().get(i).getRightGain());
        }
    }

    /**
     * Keeps the given arrays themselves; leftGains and rightGains must be at least as long as
     * freqs.
     */
    public BinauralParam(int[] freqs, int[] leftGains, int[] rightGains) {
        this.freqs = freqs;
        this.leftGains = leftGains;
        this.rightGains = rightGains;
        totalCount = freqs.length;
        normLeft = new int[totalCount];
        normRight = new int[totalCount];
        TwsLog.verbose("BinauralParam", "mTotalCnt = " + totalCount);
        // Stays -90 when no entry has frequency 1000; when several do, the last one wins.
        int leftNormalize = -90;
        int rightNormalize = -90;
        for (int i = 0; i < totalCount; i++) {
            if (this.freqs[i] == 1000) {
                leftNormalize = this.leftGains[i];
                rightNormalize = this.rightGains[i];
                TwsLog.verbose("BinauralParam", "leftNormalize = " + leftNormalize +", rightNormalize = " + rightNormalize);
            }
            TwsLog.verbose("BinauralParam", "[" + i + "]: left " + this.leftGains[i] + ", right " + this.rightGains[i]);
        }
        for (int i = 0; i < totalCount; i++) {
            // Example: a left gain of 40 at 1000 and 52 at 4000 gives normalized values 0 and 12.
            normLeft[i] = this.leftGains[i] - leftNormalize;
            normRight[i] = this.rightGains[i] - rightNormalize;
        }
    }

    private void updateParam(int index, int frequency, int leftGain, int rightGain) {
        freqs[index] = frequency;
        leftGains[index] = leftGain;
        rightGains[index] = rightGain;
        TwsLog.verbose("BinauralParam", "updateParam " + index + ": left " + leftGain +", right " + rightGain);
    }

    public int[] getFreqs() {
        return freqs;
    }

    public int[] getNormLeft() {
        return normLeft;
    }

    public int[] getLeftGains() {
        return leftGains;
    }

    public int[] getNormRight() {
        return normRight;
    }

    public int[] getRightGains() {
        return rightGains;
    }

    public int getTestRank() {
        float total_l, total_r;
        total_l = 1.0F;
        total_r = 1.0F;

        for (int i = 0; i < totalCount; i++) {
            total_l += Math.abs(normLeft[i]);
        }
        TwsLog.verbose("BinauralParam", "getTestRank: total_l " + total_l);

        for (int i = 0; i < totalCount; i++) {
            total_r += Math.abs(normRight[i]);
        }
        TwsLog.verbose("BinauralParam", "getTestRank: total_r " + total_r);

        // Each side scores (1 + sum of absolute normalized gains) / (totalCount × 16); the mean of
        // both sides, times 100, is truncated. With 8 bands and sums of 63 and 31 this gives
        // 64/128 = 0.5 and 32/128 = 0.25, so the rank is 37. With no bands the float division
        // gives infinity, which casts to the largest int and is capped to 99.
        int rank = (int)(((total_l / (totalCount * 16.0F)) + (total_r / (totalCount * 16.0F))) / 2 * 100);
        TwsLog.verbose("BinauralParam", "getTestRank: rank " + rank);
        return ((rank > 99) ? 99 : rank);
    }

    public int getTotalCount() {
        return totalCount;
    }

}
