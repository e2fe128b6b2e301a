/*
 * Eight ascending band frequencies and one base quick-test gain per band.
 */
package audio.hearing;

import com.vivo.tws.bean.RenviLiaBean;

public class HearingConstants {
    public static final int bandFreqs[] = { 125, 250, 500, 1000, 2000, 4000, 8000, 12500 };
    public static final int quickGains[] = RenviLiaBean.QUICK_GAIN_ARRAY;
}
