package fileutil;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the vipc database: creating its file and setting its permissions.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * True when the file exists or was created, with its parent directories.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Sets the unix mode (e.g. 438 = 0666) of an existing file; false when it cannot.
     */
    public static boolean setFilePermission(String path, int mode) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        boolean all = (mode & 0006) != 0;
        if (!all) {
            // a mode for the owner alone takes back what the others had
            file.setReadable(false, false);
            file.setWritable(false, false);
        }
        boolean ok = file.setReadable((mode & 0444) != 0, !all);
        ok &= file.setWritable((mode & 0222) != 0, !all);
        return ok;
    }
}
