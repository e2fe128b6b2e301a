/*
 * File helpers for SHA-256 checksums, hex encoding, permission changes, recursive delete and size,
 * text reads, moves, and log writing under data/bbklog. computeSha256Bytes feeds bytesToHex, and
 * verifyFileSha256 compares the result with an expected string. writeLog, clearLogDir and
 * markFileAsCorrupt share the static writeCounts map, which records the log file names whose
 * permissions writeLog has already set. Both clearLogDir and markFileAsCorrupt clear that map, so
 * the next write to each file sets its permissions again. markFileAsCorrupt hands its rename to
 * the ThreadPool singleton, so it returns before the rename is done.
 */
package app.util3;

import android.text.TextUtils;

import app.util2.TwsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FileUtils {

    private static final String TAG2 = "FileUtils";

    /**
     * The input is logged before the null check; BytesUtils.toHexString prints "null" for a null
     * array.
     */
    public static String bytesToHex(byte[] src) {
        TwsLog.info(TAG2, "src:" + BytesUtils.toHexString(src));
        String stmp;
        StringBuilder sb = new StringBuilder("");

        // A null or empty array gives null, not "", which verifyFileSha256 relies on to fail an
        // empty digest.
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            // 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为字符串
            stmp = Integer.toHexString(src[i] & 0xFF);
            // Pads single-digit bytes to two digits, so {0x0A, 0xFF} becomes "0aff".
            if (stmp.length() < 2) {
                sb.append(0);
            }
            sb.append(stmp);
        }
        return sb.toString();
    }

    /**
     * Returns the SHA-256 of the file as lower-case hex, or null when the path is empty, does not
     * exist, is not a regular file, or cannot be read.
     */
    public static String computeSha256(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File updateFile = new File(filePath);
        if (!updateFile.exists()) {
            TwsLog.error(TAG2, "The updateFile do not exist!");
            return null;
        }

        if (!updateFile.isFile()) {
            TwsLog.error(TAG2, "The updateFile is not a file!");
            return null;
        }


        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[8192];
        int len;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            TwsLog.errorWithThrowable(TAG2, "Exception while getting " + "Digest", e);
            return null;
        }

        try {
            in = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            TwsLog.errorWithThrowable(TAG2, "Exception while getting FileInputStream", e);
            return null;
        }

        try {
            // Reads in 8 KB chunks, so large files are hashed without being loaded whole.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return bytesToHex(digest.digest());
        } catch (IOException e) {
            TwsLog.errorWithThrowable(TAG2, "Exception while digest.update", e);
            return null;
        } finally {
            // The stream is closed on both the success path and the IOException path; a failure to
            // close is only logged.
            try {
                in.close();
            } catch (IOException e) {
                TwsLog.errorWithThrowable(TAG2, "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Grants read, write and execute to owner, group and others (mode 777); a failure, for example
     * on a file system without POSIX attributes, is logged and not rethrown.
     */
    public static void setFolderPermissions(File file) {
        if (file == null) {
            TwsLog.error(TAG2, "file is null or exists");
            return;
        }

        Set<PosixFilePermission> perms = new HashSet<>();
        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        perms.add(PosixFilePermission.OWNER_EXECUTE);

        perms.add(PosixFilePermission.GROUP_READ);
        perms.add(PosixFilePermission.GROUP_WRITE);
        perms.add(PosixFilePermission.GROUP_EXECUTE);

        perms.add(PosixFilePermission.OTHERS_READ);
        perms.add(PosixFilePermission.OTHERS_WRITE);
        perms.add(PosixFilePermission.OTHERS_EXECUTE);
        try {
            Files.setPosixFilePermissions(Paths.get(file.getAbsolutePath()), perms);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG2, "Change folder " + file.getAbsolutePath() + " permission failed.", e);
        }
    }

    /**
     * Deletes depth first, removing children before their directory, because File.delete cannot
     * remove a non-empty directory. For a plain file listFiles returns null, so only the file
     * itself is deleted. Failed deletes are not reported.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child != null) {
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Sums the byte lengths of all regular files under the path by recursion; a null argument
     * gives 0.
     */
    public static long getSize(File fileOrDirectory) {
        long size = 0L;
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    size += getSize(child);
                }
            } else {
                size += fileOrDirectory.length();
            }
        }
        return size;
    }

    /**
     * Returns the raw 32-byte SHA-256 digest, or an empty array on any failure, including a
     * missing file.
     */
    public static byte[] computeSha256Bytes(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read = 0;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The loop ends only when read returns -1; chunks that return 0 bytes are skipped.
            while (read != -1) {
                read = is.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            return digest.digest();
        } catch (Exception e) {
            TwsLog.error(TAG2, "Exception occurs when tried to get SHA-256 check sum for file: " + file.getName());
            TwsLog.error(TAG2, "Exception: " + e.getMessage());
            return new byte[0];
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                TwsLog.warn(TAG2, "Exception occurs when tried to get SHA-256 check sum for file: " + file.getName());
                TwsLog.warn(TAG2, "Exception: " + e2.getMessage());
            }
        }
    }

    /**
     * Decodes the file as UTF-8 and joins its lines without separators, so "a\nb" comes back as
     * "ab". Any IOException, including a missing file, gives "".
     */
    public static String readTextFile(String filePath) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(filePath);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder result = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null)
                result.append(line);
            return result.toString();
        } catch (IOException e) {
            TwsLog.error(TAG2, "get string from file error: " + e);
            return "";
        } finally {
            // Each close sits in its own try so that a failure closing one stream does not prevent
            // the others from being closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                TwsLog.error(TAG2, "close inputStream error: " + e);
            }

            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                TwsLog.error(TAG2, "close inputStreamReader error: " + e);
            }

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                TwsLog.error(TAG2, "close bufferedReader error: " + e);
            }
        }
    }

    /**
     * Returns true at once when both paths are equal, and false when the source does not exist.
     */
    public static boolean copyFiles(String oldPath, String newPath) {
        if (TextUtils.equals(oldPath, newPath)) {
            return true;
        }
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return false;
        }

        boolean flag = true;
        // A plain file is not duplicated. The parent folders of newPath/name are created, then
        // moveFile renames the source to newPath.
        if (oldFile.isFile()) {
            File newFile = new File(newPath + File.separator + oldFile.getName());
            newFile.getParentFile().mkdirs();
            flag = moveFile(oldPath, newPath);
        } else {
            // Each child of a directory goes to newPath/childName, and the walk stops at the first
            // child that fails; an empty directory returns true.
            for (File file : oldFile.listFiles()) {
                flag = copyFiles(file.getAbsolutePath(), newPath + File.separator + file.getName());
                if (!flag) {
                    return false;
                }
            }
        }
        return flag;
    }

    /**
     * Empties only the direct entries of data/bbklog/tws; File.delete leaves non-empty subfolders
     * in place.
     */
    public static void clearLogDir() {
        File file = new File("data/bbklog/tws");
        try {
            TwsLog.info(TAG2, "file delete");
            // Cleared before the existence check, so after this call the next writeLog to each
            // file sets its permissions again.
            writeCounts.clear();
            if (!file.exists()) {
                TwsLog.error(TAG2, "file is null or not exists.");
                return;
            }

            File[] files = file.listFiles();
            if (files.length <= 0) {
                TwsLog.error(TAG2, "file length is 0");
                return;
            }

            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG2, "error:", e);
        }
    }

    /**
     * Keyed by bare file name, not full path, so logs with the same name in different folders
     * share one entry. writeLog is synchronized, but this map is also cleared outside that lock.
     */
    static HashMap<String, Integer> writeCounts = new HashMap<>();

    /**
     * Renames data/bbklog/dir/name.txt to name_md5error.txt in the same folder. The existence
     * check runs on the caller's thread; the rename, the permission change on the new file and the
     * delete run later on a pool thread.
     */
    public static void markFileAsCorrupt(String dir, String name) {
        try {
            FileUtils.writeCounts.clear();
            ThreadPool threadPool = ThreadPool.getInstance();
            final File file = new File("data/bbklog" + File.separator
                    + dir + File.separator + name + ".txt");
            final File fileE = new File("data/bbklog" + File.separator
                    + dir + File.separator + name
                    + "_md5error" + ".txt");
            if (file.exists()) {
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        final boolean flag = file.renameTo(fileE);
                        setFolderPermissions(fileE);
                        TwsLog.info(TAG2, "flag:" + flag);
                        if (flag) {
                            // Runs only when the rename succeeded.
                            file.delete();
                        }
                    }
                });
            }

        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG2, "error:", e);
        }
    }

    /**
     * Works only on an existing regular file and returns false otherwise; equal paths return true
     * without touching the file.
     */
    public static boolean moveFile(String srcPath, String destPath) {
        if (TextUtils.equals(srcPath, destPath)) {
            return true;
        }
        File srcFile = new File(srcPath);
        if (srcFile.exists()) {
            if (srcFile.isFile()) {
                File destFile = new File(destPath);
                // Any existing destination is removed first, so the rename replaces it.
                if (destFile.exists()) {
                    destFile.delete();
                }
                return srcFile.renameTo(destFile);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The comparison is exact and case-sensitive against the lower-case hex from bytesToHex, so
     * expected must be lower-case. A read failure gives an empty digest, then null hex, then
     * false.
     */
    public static boolean verifyFileSha256(File file, String expected) {
        byte[] calMd5Value = computeSha256Bytes(file);
        String localMd5 = FileUtils.bytesToHex(calMd5Value);
        TwsLog.debug(TAG2, "verfierFileWithMd5: " + localMd5);
        if (TextUtils.isEmpty(localMd5) || !TextUtils.equals(localMd5, expected)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Synchronized on the class, so concurrent callers write their logs one at a time. For
     * example, writeLog(data, "", "", true, true) appends data and a newline to
     * data/bbklog/tws/earphone_log.txt.
     */
    public static synchronized void writeLog(byte[] data, String path, String name, boolean append, boolean line) {
        FileOutputStream fos = null;
        RandomAccessFile raf = null;

        try {
            // An empty path selects the tws folder; otherwise path becomes a subfolder of
            // data/bbklog, with a trailing separator so the file name can be appended directly.
            path = TextUtils.isEmpty(path) ? "data/bbklog/tws" + File.separator : "data/bbklog" + File.separator + path + File.separator;
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    TwsLog.error(TAG2, "mkdirs fail");
                    return;
                }

                // Permissions are set only on a folder this call created.
                setFolderPermissions(dir);
            }

            File file = TextUtils.isEmpty(name) ? new File(path + "earphone_log.txt") : new File(path + name);

            // Append mode seeks to the current end of the file before writing. Otherwise
            // FileOutputStream truncates the file, and the line flag has no effect.
            if (append) {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(file.length());
                raf.write(data);
                if (line) {
                    raf.write("\n".getBytes());
                }
            } else {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
            }

            // Permissions are set only on the first successful write of each file name, unless
            // writeCounts has been cleared since.
            if (!writeCounts.containsKey(file.getName())) {
                setFolderPermissions(file);
                writeCounts.put(file.getName(), 1);
            }
        } catch (IOException e) {
            TwsLog.errorWithThrowable(TAG2, "error", e);
            // Any write failure clears every entry, so each log file has its permissions set again
            // on its next write.
            writeCounts.clear();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG2, "error", e);
                }
            }

            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG2, "error", e);
                }
            }
        }
    }
}
