/*
 * Passes JSON strings to UpgradeInfoParser and checks the DownloadInfo it returns. It then checks
 * the AppUpgradeInfo that VivoUpgradeManager.toUpgradeInfo builds from that result. Numbers arrive
 * as JSON strings and must come out as ints and longs.
 */
package com.vivo.upgrade.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.parse.UpgradeInfoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's check answer, as parsed, reaches the listener's AppUpgradeInfo; the result code
 * tells a new version from a server error and from no data.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeInfoTest {

    private static DownloadInfo parse(String json) {
        // onResult's declared type is wider, so the cast relies on this parser returning a
        // DownloadInfo.
        return (DownloadInfo) new UpgradeInfoParser().onResult(json);
    }

    @Test
    public void newVersionReachesUpgradeInfo() {
        DownloadInfo info = parse("{\"retcode\":\"0\",\"data\":{\"pkgName\":\"com.example.app\",\"versionCode\":\"42\","
                + "\"versionName\":\"4.2\",\"apkSize\":\"1024\",\"apkSha256\":\"abc\",\"level\":\"2\","
                + "\"notifyContent\":\"fixes\",\"protocolCode\":\"7\"}}");

        // The parsed code is not the server's own: "0" with data gives 210, "0" without data gives
        // 200, and "5" gives 300.
        assertEquals(210, info.retcode);
        // The apkSha256 value is stored in the md5 field.
        assertEquals("abc", info.md5);
        AppUpgradeInfo upgradeInfo = VivoUpgradeManager.toUpgradeInfo(info);
        assertEquals("com.example.app", upgradeInfo.getPackageName());
        assertEquals(42, upgradeInfo.getNewVerCode());
        assertEquals("4.2", upgradeInfo.getNewVerName());
        assertEquals("fixes", upgradeInfo.getUpdateContent());
        assertEquals(1024, upgradeInfo.getApkSize());
        assertEquals(2, upgradeInfo.getLevel());
        assertEquals(7L, upgradeInfo.getProtocolCode());
    }

    @Test
    public void serverErrorAndMissingDataHaveTheirCodes() {
        assertEquals(300, parse("{\"retcode\":\"5\"}").retcode);
        assertEquals(200, parse("{\"retcode\":\"0\"}").retcode);
        // A null DownloadInfo yields a null AppUpgradeInfo rather than an exception.
        assertNull(VivoUpgradeManager.toUpgradeInfo(null));
    }
}
