/*
 * Runs a shuffled quick test over three gain levels per band. Callers read the current case,
 * record whether it was checked, then call moveToNext. moveToNext skips a case whose frequency was
 * already checked at a lower gain, and counts each skip. isCheating uses that count to compare the
 * checked cases with the cases actually shown, and BinauralList later reads the whole list.
 */
package audio.hearing;

import app.util2.TwsLog;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class QuickList implements Serializable{
    private final ArrayList<EATestCase> mList = new ArrayList<>();
    private final int mTotalCnt;
    private int mIndex;
    private int mSkipCnt;

    public QuickList() {
        for (int band = 0; band < HearingConstants.bandFreqs.length; band++) {
            // Offsets of -1, 0 and 1 times 4 give base-4, base and base+4, so 8 bands yield 24
            // cases.
            for (int runCount = -1; runCount < 2; runCount++) {
                mList.add(new EATestCase(band, HearingConstants.bandFreqs[band], 2,
                        HearingConstants.quickGains[band] + runCount * 4));
            }
        }
        Collections.shuffle(mList);
        mIndex = 0;
        mSkipCnt = 0;
        mTotalCnt = HearingConstants.bandFreqs.length * 3;
        TwsLog.verbose("QuickList", "mTotalCnt: " + mTotalCnt);
    }

    public boolean isCheating() {
        int cnt = 0;
        for (int i = 0; i < mTotalCnt; i++) {
            if (mList.get(i).isChecked()) {
                cnt++;
            }
        }
        TwsLog.verbose("QuickList", "checkCheat: cnt = " + cnt);
        // Flags all-or-nothing answers: with 24 cases and 3 skipped, either 21 checks or 0 checks
        // return true.
        return (cnt == (mTotalCnt - mSkipCnt)) || (cnt == 0);
    }

    public int getCurrentFreq() {
        // Past the end the cursor is pulled back to the last case, so reads made after the test
        // repeat that case.
        if (mIndex >= mTotalCnt) {
            mIndex = mTotalCnt - 1;
        }
        return mList.get(mIndex).getFreq();
    }

    public int getCurrentGain() {
        if (mIndex >= mTotalCnt) {
            mIndex = mTotalCnt - 1;
        }
        return mList.get(mIndex).getGain();
    }

    public int getIndex() {
        return mIndex;
    }

    public int getCurrentChannel() {
        if (mIndex >= mTotalCnt) {
            mIndex = mTotalCnt - 1;
        }
        return mapChannel(mList.get(mIndex).getOutChannel());
    }

    public ArrayList<EATestCase> getList() {
        return mList;
    }

    public void moveToNext() {
        mIndex++;
        if (mIndex < mTotalCnt) {
            int gain = mList.get(mIndex).getGain();
            int freq = mList.get(mIndex).getFreq();
            boolean skip = false;

            // Only cases before the cursor are compared, and at most one case is skipped per call;
            // the case reached after a skip is not tested again.
            for (int i = 0; i < mIndex; i++) {
                if (freq == mList.get(i).getFreq() && gain > mList.get(i).getGain() && mList.get(i).isChecked()) {
                    TwsLog.verbose("QuickList", "Smaller gain checked, skip this case " + mIndex);
                    skip =  true;
                }
            }
            if (skip) {
                mIndex++;
                mSkipCnt++;
            }
        }
        TwsLog.verbose("QuickList", "getNextCase: mIndex = " + mIndex + "; mSkipCnt = " + mSkipCnt);
    }

    public int getTotalCount() {
        return mTotalCnt;
    }

    public void setCurrentChecked(boolean checked) {
        if (mIndex >= mTotalCnt) {
            mIndex = mTotalCnt - 1;
        }
        mList.get(mIndex).setChecked(checked);
    }

    /**
     * Maps 0 to 1, 1 to 2 and anything else to 0; the cases built here use 2, so getCurrentChannel
     * returns 0.
     */
    private int mapChannel(int origChn) {
        if (origChn == 0) {
            return 1;
        } else if (origChn == 1) {
            return 2;
        } else {
            return 0;
        }
    }

}
