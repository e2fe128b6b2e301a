/*
 * Holds preset hearing-level data: three name resources and, for each level, a row of eight gains.
 * The columns line up with the eight band frequencies, so earGainTable[i][j] applies at
 * bandFrequencies[j] for level earLevelNames[i].
 */
package tws.renvilia;

import app.resources2.StringRes;

public class RenviLiaConfig {
    // 预置人耳效果名
    public static final int[] earLevelNames = new int[] {
            StringRes.tws_human_ear_less_30,
            StringRes.tws_human_ear_between_30_60,
            StringRes.tws_human_ear_more_than_60
    };

    // 预置人耳效果参数
    public static final int[][] earGainTable = new int[][] {
            new int[] { -38, -47, -58, -72, -80, -78, -69, -56 },
            new int[] { -40, -46, -53, -69, -79, -77, -69, -52 },
            new int[] { -41, -45, -53, -69, -75, -74, -73, -64 }
    };

    // 频带定义
    public static final int[] bandFrequencies = { 125, 250, 500, 1000, 2000, 4000, 8000, 12500 };
}
