/*
 * Turns the answers of a quick test into one binaural case per band. Each QuickList case raises or
 * lowers its band's gain, and each result becomes both the left and right gain of an EATestCase.
 * The cases are kept in band order, so BinauralParam can read them by index.
 */
package audio.hearing;

import app.util2.TwsLog;
import java.util.ArrayList;

/**
 * Renvilia detect entry list
 */
public class BinauralList {
    private final ArrayList<EATestCase> entries = new ArrayList<>();
    private final int totalCount;

    public BinauralList(QuickList quickList) {
        int[] gainSet = new int[HearingConstants.bandFreqs.length];
        for (int i = 0; i < HearingConstants.bandFreqs.length; i++) {
            gainSet[i] = -90;
        }
        for (int i = 0; i < quickList.getTotalCount(); i++) {
            int gain = quickList.getList().get(i).getGain();
            int band = quickList.getList().get(i).getBand();
            // Cases are read in the list's shuffled order, so the result depends on it: gains 34,
            // then 30 (checked), then 26 take the band from -90 to 38, then to 30, where it stays.
            if (gain >= gainSet[band]) {
                gainSet[band] = gain + 4;
            }
            if (quickList.getList().get(i).isChecked() && gain < gainSet[band]) {
                gainSet[band] = gain;
            }
        }
        for (int i = 0; i < HearingConstants.bandFreqs.length; i++) {
            entries.add(new EATestCase(i, HearingConstants.bandFreqs[i], 2, gainSet[i], gainSet[i]));
            TwsLog.verbose("BinauralList", "gainSet[" + i + "]: " + gainSet[i]);
        }
        totalCount = HearingConstants.bandFreqs.length;
        TwsLog.verbose("BinauralList", "QuickList mTotalCnt=" + totalCount);
    }

    public ArrayList<EATestCase> getEntries() {
        return entries;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
