/*
 * Defines model numbers for earbud variants and range checks over them. Each family spans
 * inclusive bounds from its WHITE or BASE value up to its TOP value. As a result, numbers inside a
 * range that have no constant of their own, such as 18 or 30, still count for that family.
 */
package com.vivo.tws.bean;

public class EarbudModels {
    public static final int TWS1_WHITE = 1; //TWS 的白色
    public static final int TWS1_BASE = 1;
    public static final int TWS1_BLACK = 2;
    public static final int TWS1_TOP = 2;
    public static final int TWS_NEO_WHITE = 16;
    public static final int TWS_NEO_BASE = 16;
    public static final int TWS_NEO_BLUE = 17;
    public static final int TWS_NEO_TOP = 19;
    public static final int TWS2_WHITE = 28;
    public static final int TWS2_BASE = 28;
    public static final int TWS2_BLUE = 29;
    public static final int TWS2_TOP = 31;
    public static final int TWS2E_WHITE = 32;
    public static final int TWS2E_BASE = 32;
    public static final int TWS2E_TOP = 35;
    public static final int TWS2E_BLUE = 33;
    public static final int DPD2135A = 48;//AIR
    public static final int DPD2135A_BLUE = 49;//AIR

    public static boolean isTws1(int model) {
        return model >= TWS1_WHITE && model <= TWS1_TOP;
    }

    public static boolean isTwsNeo(int model) {
        return model >= TWS_NEO_WHITE && model <= TWS_NEO_TOP;
    }

    public static boolean isTws2(int model) {
        return model >= TWS2_WHITE && model <= TWS2_TOP;
    }
    /**
     * Matches exactly 48 or 49 and is not a range check.
     */
    public static boolean isDPD2135(int model) {
        return model == DPD2135A||model ==DPD2135A_BLUE;
    }
    public static boolean isTws2e(int model) {
        return model >= TWS2E_WHITE && model <= TWS2E_TOP;
    }
    /**
     * 是否是tws neo及其类型以上的耳机
     */
    public static boolean isTwsNeoOrNewer(int model) {
        // The upper bound is open, so 48 or any larger number also counts.
        return model >= TWS_NEO_WHITE;
    }

    /**
     * 耳机为tws1或tws neo时不需要上报
     */
    public static boolean isAdapterTwsNoNeedOnline(int model) {
        return isTws1(model) || isTwsNeo(model);
    }

    public static boolean isNewerThanTws1(int model) {
        // Anything above 2 counts, including 3 to 15, which fall in no family range.
        return model > TWS1_TOP;
    }

    public static boolean isNewerThanTwsNeo(int model) {
        // True for 28, 32, 48 and any other number above 19.
        return model > TWS_NEO_TOP;
    }
}
