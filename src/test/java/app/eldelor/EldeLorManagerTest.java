/*
 * Drives the offline log export end to end from the app's phone start. It waits until the earbud
 * status shows the left version read at link-up, sends the other_feature request, and polls the
 * working folder data/bbklog/tws. Polling ends once two files exist and
 * EldeLorManager.isLogDownloading is false. The names are sorted so left precedes right, and each
 * must carry both versions and a 14-digit timestamp. The finally block removes what was created,
 * whatever the outcome.
 */
package app.eldelor;

import static org.junit.Assert.assertTrue;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import request.ResponseCallback;
import vipc.RequestSender;

/**
 * From the phone's start: the offline log export reads the log of the earbud the phone talks to,
 * hands over to the other earbud and reads its log; each log, checked against the earbud's MD5,
 * is written to its own file (under data/bbklog, the phone's log folder, here the working folder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class EldeLorManagerTest {

    @Test
    public void exportWritesEachEarbudsLog() throws Exception {
        // once the earbuds' link-up reads are in (their versions name the files)
        assertTrue(PhoneStart.await(() -> VivoAdapterService.getInstance().getStatusManager().getEarbudStatus()
                .getLeftSw() == 10205));
        // A relative path, so it resolves against the test's working folder.
        File folder = new File("data/bbklog/tws");
        try {
            RequestSender.send(RequestSender.buildRequest("other_feature", "earbud_offline_log_export",
                    PhoneStart.EARBUD_ADDRESS, ""), new ResponseCallback() {
            });
            // Waiting on the flag as well as the file count keeps the reads below from running
            // while a file may still be written.
            assertTrue(PhoneStart.await(() -> folder.list() != null && folder.list().length == 2
                    && !EldeLorManager.isLogDownloading.get()));
            String[] names = folder.list();
            // File.list gives no order; sorting puts left_ before right_ so the indexes are fixed.
            Arrays.sort(names);
            assertTrue(names[0], names[0].matches("left_earphone_L_v1\\.2\\.5_R_v1\\.2\\.5_\\d{14}earphone_log\\.txt"));
            assertTrue(names[1], names[1].matches("right_earphone_L_v1\\.2\\.5_R_v1\\.2\\.5_\\d{14}earphone_log\\.txt"));
            assertTrue(new String(Files.readAllBytes(new File(folder, names[1]).toPath()), StandardCharsets.UTF_8)
                    .startsWith("right earbud\n"));
        } finally {
            delete(new File("data/bbklog"));
            // File.delete fails on a non-empty directory, so data goes only if nothing else was in
            // it.
            new File("data").delete();
        }
    }

    /**
     * Deletes depth-first because a directory must be empty before it can go. listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
