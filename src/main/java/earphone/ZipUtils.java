/*
 * Extracts a zip archive into a destination directory, writing each file entry and creating each
 * directory entry. resolveEntryPath rejects any entry whose canonical path falls outside that
 * directory. Errors are logged rather than thrown, so a failure stops extraction partway and the
 * caller gets no result back.
 */
package earphone;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util2.TwsLog;

public class ZipUtils {
    public static boolean isZipFile(String fileName) {
        return fileName.contains("zip");
    }

    public static void unzip(String ziiip, String desDirector) {
        File loadray = new File(desDirector);
        if (!loadray.exists() && !loadray.mkdir()) {
            TwsLog.debug("ZIP", "create the zip desDir fail");
        }
        BufferedOutputStream outStream = null;
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(ziiip));
            for (ZipEntry zipEntry = zipStream.getNextEntry(); zipEntry != null; zipEntry = zipStream.getNextEntry()) {
                // An entry such as ../x resolves outside the destination, so the lookup returns
                // null and the entry is skipped; the rest of the archive is still extracted.
                String entryPath = resolveEntryPath(desDirector, zipEntry.getName());
                if (entryPath == null) {
                    TwsLog.debug("ZIP", "skip zip entry outside desDir: " + zipEntry.getName());
                } else if (!zipEntry.isDirectory()) {
                    String entryPart = entryPath;
                    // Parent folders are created here because a file entry can come before its
                    // directory entry, or without one at all.
                    new File(entryPart).getParentFile().mkdirs();
                    outStream = new BufferedOutputStream(new FileOutputStream(entryPart));
                    byte[] buf = new byte[1024];
                    for (int len = zipStream.read(buf); len != -1; len = zipStream.read(buf)) {
                        outStream.write(buf, 0, len);
                    }

                    outStream.close();
                    // The field is cleared after closing so the finally block does not close the
                    // same stream a second time.
                    outStream = null;
                } else {
                    new File(entryPath).mkdirs();
                }

                zipStream.closeEntry();
            }
        } catch (Exception e) {
            TwsLog.debugWithThrowable("ZIP", "unZip", e);
        } finally {
            IoUtils.closeQuietly(zipStream);

            IoUtils.closeQuietly(outStream);
        }
    }

    private static String resolveEntryPath(String desDirector, String entryName) throws IOException {
        String entryPart = desDirector + File.separator + entryName;
        String basePath = new File(desDirector + File.separator).getCanonicalPath();
        String targetPath = new File(entryPart).getCanonicalPath();
        // The trailing separator stops a sibling path such as /data/out2 from matching the base
        // /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
            return entryPart;
        }
        return null;
    }
}
