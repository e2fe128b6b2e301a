package earphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.util2.TwsLog;
import app.util3.BytesUtils;
import common.Pair2;

/**
 * The callers' logging names reach the log: under the app's tag prefix, a method in brackets,
 * key=value pairs joined with ", " and byte values in hex; a false condition logs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Before
    public void clear() {
        ShadowLog.clear();
    }

    private static ShadowLog.LogItem last(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        assertTrue("nothing logged under " + tag, !items.isEmpty());
        return items.get(items.size() - 1);
    }

    @Test
    public void pairsAndMessagesGoToTheDebugLogUnderTheCallersNames() {
        Logger.debugWithPairs(true, "Conn", "onProgress", new Pair2<>("state", 2), new Pair2<>("data", new byte[]{0x0A, (byte) 0xFF}),
                new Pair2<>(null, null));
        ShadowLog.LogItem item = last("demoTWS-Conn");
        assertEquals(Log.DEBUG, item.type);
        assertEquals("[onProgress]state=2, data=" + BytesUtils.toHexString(new byte[]{0x0A, (byte) 0xFF}) + ", key=null", item.msg);

        Logger.log(true, "Ota", "check", "earinfo null");
        assertEquals("[check]earinfo null", last("demoTWS-Ota").msg);

        Logger.logError(false, "Ota", "not logged");
        assertEquals(1, ShadowLog.getLogsForTag("demoTWS-Ota").size());
    }

    @Test
    public void shortTwsLogNamesKeepTheirLevels() {
        TwsLog.w("Gaia", "unsupported");
        assertEquals(Log.WARN, last("demoTWS-Gaia").type);
        TwsLog.logThrowable("Gaia", "failed", new IllegalStateException("x"));
        ShadowLog.LogItem item = last("demoTWS-Gaia");
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.throwable instanceof IllegalStateException);
    }
}
