/*
 * Stores data-event payloads as files in a subfolder of the app's files folder and maps stored
 * names back to the names sent to the server. saveFile writes under exactly the name it is given,
 * so a name built by buildFileName round-trips through getUploadFileName.
 */
package com.vivo.vcodeimpl.params;

import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of data events waiting for upload, kept in the app's files folder.
 */
public final class FileStorage {
    private static final String DIR = "vcode_files";

    private FileStorage() {
    }

    public static String getFileDir() {
        // The folder is created when missing on every call, so callers can write straight into the
        // returned path.
        File dir = new File(TrackerConfigImpl.getInstance().getContext().getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** A stored file's name: module, time and the event's own file name. */
    public static String buildFileName(String moduleId, String fileName) {
        // Example: module "m1" and file "a.jpg" at time 1000 give "m1_1000_a.jpg"; two saves of
        // the same name in different milliseconds get different stored names.
        return moduleId + "_" + System.currentTimeMillis() + "_" + fileName;
    }

    /** The name the server is given: the event's own file name, without the stored prefix. */
    public static String getUploadFileName(String storedName) {
        // Cuts after the second underscore, so "m1_1000_a_b.jpg" gives "a_b.jpg" and underscores
        // in the event's own name survive. A name with fewer than two underscores is returned
        // whole.
        int first = storedName.indexOf('_');
        int second = first < 0 ? -1 : storedName.indexOf('_', first + 1);
        return second < 0 ? storedName : storedName.substring(second + 1);
    }

    /** Writes the data; returns the file's path, or null when it could not be written. */
    public static String saveFile(String moduleId, byte[] data, String fileName, String eventId) {
        if (data == null) {
            return null;
        }
        File file = new File(getFileDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A failed write deletes the partial file, so no truncated payload is left for upload;
            // null data writes nothing and returns null.
            FileUtil.deleteFile(file);
            return null;
        }
    }
}
