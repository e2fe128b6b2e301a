/*
 * Static helpers for Android apps that copy, read, write, list and delete files, and that record a
 * process name in a file guarded by NIO file locks. The asset, File and InputStream copy routines
 * all end in the private stream copier, which moves data in chunks of at most 1024 bytes and then
 * flushes. Callers open their own streams and close them in finally blocks through
 * IoUtil.closeQuietly. Most methods log a failure and return null or false; the InputStream copy
 * overload throws instead. tryLock and tryRelease are synchronized on the class, and
 * getProcessFromFile, also synchronized, calls both.
 */
package com.vivo.vcodecommon.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;

/**
 * The private constructor below keeps this holder of static methods from being instantiated.
 */
public final class FileUtil {
    private static final String TAG = RuleUtil.genTag(FileUtil.class);
    /**
     * Each read in the stream copier fills at most this many bytes, so a 3000-byte source needs at
     * least three passes, for example 1024, 1024 and 952.
     */
    private static final int BUFFER_SIZE = 1024;

    private FileUtil() {
        // do nothing
    }

    /**
     * 文件和文件夹的读写权限设置为chmod 777
     */
    public static void chmod777(File file) {
        // A missing file is ignored. Passing false as the second argument applies each permission
        // to all users, not only the owner. Each setter's boolean result is discarded.
        if (file.exists()) {
            file.setWritable(true, false);
            file.setReadable(true, false);
            file.setExecutable(true, false);
        }
    }

    /**
     * 拷贝assets目录下文件
     */
    public static String copyAsset(Context context, String assetName, File dstDir, String dstName) {
        // context, assetName and dstDir must be non-null, or the method logs and returns null.
        // dstName may be null and then defaults to assetName.
        if (context == null || assetName == null || dstDir == null) {
            LogUtil.e(TAG, StringUtil.concat("invalid parameters, assetName: ", assetName,
                    ", context: ", context, ", dstDir: ", dstDir == null ? "" : dstDir.getAbsolutePath()));
            return null;
        }
        if (dstName == null) {
            // With assetName "cfg/a.json" and no dstName, the target is dstDir/cfg/a.json. This is
            // why copyAssetInternal creates the target's parent directory first.
            dstName = assetName;
        }
        AssetManager assets = context.getAssets();
        return copyAssetInternal(assets, assetName, dstDir, dstName);
    }

    /**
     * Returns the absolute path of the copy, or null. Any exception is logged at info level and
     * turned into null. The output stream is closed before the input stream.
     */
    private static String copyAssetInternal(AssetManager assets, String assetName, File dstDir, String dstName) {
        InputStream in = null;
        FileOutputStream out = null;
        if (assets == null || assetName == null || dstDir == null || dstName == null) {
            LogUtil.e(TAG, StringUtil.concat("invalid parameters, assetName: ", assetName,
                    ", dstDir: ", dstDir == null ? "" : dstDir.getAbsolutePath(),
                    ", dstName:", dstName == null ? "" : dstName));
            return null;
        }

        File dstFile = new File(dstDir, dstName);
        try {
            File dstParent = dstFile.getParentFile();
            // The parent must exist before FileOutputStream opens the target, or the constructor
            // throws FileNotFoundException. The method fails early only if the parent is missing
            // and mkdirs returns false.
            if (dstParent != null && !dstParent.exists() && !dstParent.mkdirs()) {
                LogUtil.e(TAG, StringUtil.concat(dstFile, ": create parent failed"));
                return null;
            }
            in = assets.open(assetName);
            // Opening without append truncates an existing target, so an older copy is
            // overwritten.
            out = new FileOutputStream(dstFile);
            copyFile(in, out);
            return dstFile.getAbsolutePath();
        } catch (Exception ex) {
            LogUtil.i(TAG, "copyFromMyAppAssets Error", ex);
        } finally {
            IoUtil.closeQuietly(out);
            IoUtil.closeQuietly(in);
        }
        return null;
    }

    /**
     * 拷贝文件，文件同名。
     *
     * @param src 拷贝文件
     * @param dstDir 目的路径
     * @return 拷贝后文件路径
     */
    public static String copyFile(File src, File dstDir) {
        // Keeps the source's own name. For example, src /a/b.txt with dstDir /c gives /c/b.txt
        // through the three-argument overload.
        String ret = null;
        if (src == null || dstDir == null) {
            LogUtil.e(TAG, "Error[copyFile]: invalid parameters");
        } else {
            ret = copyFile(src, dstDir, src.getName());
        }
        return ret;
    }

    /**
     * 拷贝文件到指定路径，父目录不存在时先创建
     *
     * @param src 拷贝文件
     * @param dstDir 目的路径
     * @return 拷贝后文件路径
     */
    public static String copyFile2(File src, File dstDir) {
        // Unlike copyFile, dstDir here is the target file itself: the data is written to dstDir,
        // and only its parent directory is created. Null arguments return null without logging.
        if (src == null || dstDir == null) {
            return null;
        }
        if (!src.exists()) {
            LogUtil.e(TAG, StringUtil.concat(src.getAbsolutePath(), ": No such file"));
            return null;
        }
        File parentFile = dstDir.getParentFile();
        if (!parentFile.exists()) {
            boolean mkdirs = parentFile.mkdirs();
            if (!mkdirs) {
                return null;
            }
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing target is truncated before writing.
            out = new FileOutputStream(dstDir);
            copyFile(in, out);
            return dstDir.getAbsolutePath();
        } catch (Exception ex) {
            // Only the exception message is logged, with no stack trace.
            LogUtil.i(TAG, "copyFile Error" + ex.getMessage());
        } finally {
            IoUtil.closeQuietly(out);
            IoUtil.closeQuietly(in);
        }
        return null;
    }

    /**
     * 通过channel拷贝文件。
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     * @return 拷贝是否成功
     */
    public static boolean copyFileByChannel(File srcFile, File dstFile) {
        long spent;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // elapsedRealtime is monotonic, so the measured duration is not affected by wall-clock
            // changes. It is used only for the log line.
            spent = SystemClock.elapsedRealtime();
            // The results of mkdirs and createNewFile are ignored. If they fail, opening the
            // output stream below throws, and the catch returns false.
            if (!dstFile.exists()) {
                if (dstFile.getParentFile() != null) {
                    dstFile.getParentFile().mkdirs();
                }
                dstFile.createNewFile();
            }
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(dstFile).getChannel();
            // A single transferTo call covers the whole source from position 0. Success means the
            // transferred count equals the source length. A 10 MB source that moves only 8 MB
            // returns false; the method does not loop to finish.
            long copyBytes = inChannel.transferTo(0, inChannel.size(), outChannel);
            spent = SystemClock.elapsedRealtime() - spent;
            LogUtil.i(TAG, StringUtil.concat("Copy[", srcFile.getAbsolutePath(), "->",
                    dstFile.getAbsolutePath(), "],spent ", spent, "ms"));
            return copyBytes == srcFile.length();
        } catch (Exception ex) {
            LogUtil.e(TAG, StringUtil.concat("Error: Copy[", srcFile.getAbsolutePath(), "->", dstFile.getAbsolutePath(), "]"), ex);
            return false;
        } finally {
            IoUtil.closeQuietly(inChannel);
            IoUtil.closeQuietly(outChannel);
        }
    }

    /**
     * 删除文件
     *
     * 不能判断delete结果，可判断文件在删除前是否存在，删除后是否存在
     *
     * @param dir  文件路径
     * @param file 文件名
     */
    public static void deleteFile(File dir, String file) {
        // Null arguments return quietly. Checking existence first means an already absent file is
        // not an error, and only a failed delete of an existing file is logged. Any exception is
        // swallowed.
        if (dir == null || file == null) {
            return;
        }

        File mfile = null;
        try {
            mfile = new File(dir, file);
            if (mfile.exists() && !mfile.delete()) {
                LogUtil.e(TAG, "delete error: " + mfile);
            }
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * deleteFileByCreateDate 根据修改日期删除过期文件
     *
     * @param path     file路径
     * @param nowTime  当前时间（毫秒）
     * @param keepTime 保留文件的时间（毫秒）
     * @param fileNum  文件夹下保留文件的数目
     */
    public static void deleteFileByCreateDate(File path, long nowTime, long keepTime, int fileNum) {
        // Works in two passes. The first deletes every entry whose modification time is more than
        // keepTime away from nowTime. The second lists the survivors and deletes those past the
        // first fileNum positions.
        boolean isValid = (path != null) && path.exists();
        if (!isValid) {
            LogUtil.e(TAG, "deleteFileByCreateDate: invalid parameters");
            return;
        }
        try {
            File[] fileList = path.listFiles();
            if (fileList == null) {
                return;
            }
            for (File f : fileList) {
                long lastDate = f.lastModified();
                LogUtil.d(TAG, "lastModified = " + lastDate + ", flag = " + ((nowTime - lastDate) > keepTime)
                        + ", fileName = " + f.getName());
                // Math.abs also counts files dated ahead of nowTime, while the log line above uses
                // the signed difference. With nowTime 10000 and keepTime 3000, a file modified at
                // 6000 or at 14000 differs by 4000 and is deleted.
                if (Math.abs(nowTime - lastDate) > keepTime) {
                    // The delete result is ignored. File.delete does not remove a directory that
                    // still has contents.
                    f.delete();
                }
            }

            // Listing again makes the count include only the entries left after the age pass.
            File[] list = path.listFiles();
            if (list == null) {
                return;
            }

            int fileNumber = list.length;
            if (fileNumber > fileNum) {
                // Which entries survive depends on the order listFiles returns. For example, 7
                // survivors with fileNum 5 lose indices 5 and 6.
                for (int i = fileNum; i < fileNumber; ++i) {
                    list[i].delete();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteFileByCreateDate error! " + e.getMessage());
        }
    }

    /**
     * 获取文件中 包含指定字符串的所有行
     *
     * @param file      指定的文件
     * @param pattern   指定字符串
     * @return List     所有包含的行
     */
    public static ArrayList<String> getMatchedLines(File file, String pattern) {
        // Returns null for bad input, a missing file or a read error. An empty list means the file
        // was read but no line matched. Matching is a plain, case-sensitive substring test.
        if (pattern == null || file == null || !file.exists()) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform default charset.
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            ArrayList<String> ret = new ArrayList<String>();
            String tempStr = "";
            while ((tempStr = reader.readLine()) != null) {
                if (tempStr.contains(pattern)) {
                    // Lines are stored without their line terminators.
                    ret.add(tempStr);
                }
            }
            return ret;
        } catch (Exception ex) {
            LogUtil.i(TAG, "", ex);
        } finally {
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(fileReader);
        }
        return null;
    }

    /**
     * 读取Process文件，返回进程名称
     *
     * 最多读取file第一行
     */
    public static synchronized String getProcessFromFile(Context ctx, String fileName) {
        // The name file lives in a "vcode" folder under the app's internal files directory, which
        // is created on demand.
        File dir = new File(ctx.getFilesDir(), "vcode");
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                LogUtil.e(TAG, "makeUserOriginal mkdirs failed:" + dir.getAbsolutePath());
                return null;
            }
        }

        // An empty file is created if needed, so that the "rw" RandomAccessFile opens an existing
        // file.
        File prcsFile = new File(dir.getAbsolutePath(), fileName);
        if (!prcsFile.exists()) {
            try {
                prcsFile.createNewFile();
            } catch (IOException e) {
                LogUtil.e(TAG, "lock file error " + e.getMessage());
                return null;
            }
        }

        RandomAccessFile raFile = null;
        FileLock lock = null;
        try {
            raFile = new RandomAccessFile(prcsFile, "rw");
            FileChannel channel = raFile.getChannel();
            // The exclusive lock does not block. If another process holds it, or this JVM already
            // holds an overlapping lock, tryLock gives null and this method returns null instead
            // of waiting.
            lock = tryLock(channel, false);
            if (lock == null) {
                return null;
            }
            String processName = "";
            // Reads from offset 0. For an empty file readLine gives null, so the current process
            // name is looked up and written at the start, with no newline, in the default charset.
            // Once a name is stored, later callers get that stored name back.
            processName = raFile.readLine();
            if (TextUtils.isEmpty(processName)) {
                processName = SystemUtil.getProcessName(ctx);
                raFile.write(processName.getBytes());
            }
            return processName;
        } catch (Exception ex) {
            LogUtil.e(TAG, "lock error", ex);
        } finally {
            // Only the lock is released here.
            tryRelease(lock);
        }
        return null;
    }

    /**
     * 列出文件夹下的所有满足filter条件的文件
     *
     * @param folder 待查询文件夹
     * @param filter 过滤器
     * @return list 满足条件的文件集合
     */
    public static List<File> listAllFiles(File folder, FileFilter filter) {
        // Returns null for a missing folder or a non-directory. Otherwise it returns a list,
        // possibly empty, of non-directory entries gathered recursively.
        if (folder == null || !folder.isDirectory() || !folder.exists()) {
            return null;
        }

        List<File> result = new ArrayList<File>();
        listFile(result, folder, filter);
        return result;
    }

    /**
     * 列出文件夹下的所有满足filter条件的文件
     *
     * @param list 保存结果
     * @param folder 当前文件夹
     * @param filter 过滤器
     */
    private static void listFile(List<File> list, File folder, FileFilter filter) {
        if (!folder.exists() || !folder.isDirectory()) {
            return;
        }

        // The filter also applies to subdirectories, so a directory the filter rejects is never
        // entered. A null filter accepts every entry.
        File[] files = folder.listFiles(filter);
        if (files == null) {
            return;
        }

        for (File file : files) {
            // 如果是文件夹，迭代处理
            if (file.isDirectory()) {
                listFile(list, file, filter);
            } else {
                // 文件保存在list中
                list.add(file);
            }
        }
    }

    /**
     * 读取File
     *
     * @param file 待读取文件
     * @return file内容
     */
    public static String readFile(File file) {
        // readLine strips terminators and lines are joined with no separator, so "a\nb\n" becomes
        // "ab". An empty file gives "". A missing file or a read error gives null.
        if (!file.exists()) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            String tempStr = "";
            while ((tempStr = reader.readLine()) != null) {
                sb.append(tempStr);
            }
            return sb.toString();
        } catch (Exception ex) {
            LogUtil.i(TAG, "", ex);
        } finally {
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(fileReader);
        }

        return null;
    }

    /**
     * 读取文件数据
     *
     * @param file 文件
     * @return 读取文件数据返回，文件不存在返回为空
     */
    public static byte[] readFileData(File file) {
        // Returns null when the file is missing or unreadable. If an exception occurs, the array
        // allocated so far, or null, is returned.
        if (!file.exists() || !file.canRead()) {
            return null;
        }

        FileInputStream fis = null;
        byte[] datas = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled with a single read call.
            datas = new byte[fis.available()];
            fis.read(datas);
        } catch (Exception e) {
            LogUtil.e(TAG, "read file error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(fis);
        }
        return datas;
    }

    /**
     * 读取文件首行
     *
     * @param path 读取文件路径
     * @return 首行内容
     */
    public static String readFirstLine(String path) {
        // Wraps the path in a File. A missing file makes FileReader throw, which the File overload
        // turns into null.
        return readFirstLine(new File(path));
    }

    /**
     * 尝试获取锁。如果为共享锁，lock区域为整个文件。
     *
     * @param channel 文件通道
     * @param shared  是否共享锁
     * @return 锁
     */
    public static synchronized FileLock tryLock(FileChannel channel, boolean shared) throws OverlappingFileLockException {
        // Neither branch blocks. The shared branch locks the range 0 to Long.MAX_VALUE, covering
        // the whole file and any later growth. The no-argument tryLock locks the same whole-file
        // range exclusively. IOException and OverlappingFileLockException are caught and give
        // null, as does a lock held by another program.
        FileLock lock = null;
        try {
            if (shared) {
                lock = channel.tryLock(0, Long.MAX_VALUE, true);
            } else {
                lock = channel.tryLock();
            }
        } catch (IOException e) {
            LogUtil.i(TAG, "try lock IOExcept", e);
        } catch (OverlappingFileLockException ole) {
            LogUtil.e(TAG, "You have own the lock! do not lock again!", ole);
        }
        return lock;
    }

    //释放锁
    public static synchronized void tryRelease(FileLock lock) {
        // Accepting null lets callers pass a failed tryLock result straight into a finally block.
        if (lock == null) {
            return;
        }
        try {
            // Release failures go to standard error, not to LogUtil.
            lock.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写文件
     *
     * @param file 待写文件
     * @param str  写入的字符串
     * @return true | false
     */
    public static boolean writeFile(File file, String str) {
        // Creates the file if it is absent; its parent must already exist. FileWriter then
        // truncates it and writes str in the default charset. Returns true only after the flush.
        // Any exception, including one from a null str, gives false.
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileWriter = new FileWriter(file);
            writer = new BufferedWriter(fileWriter);
            writer.write(str);
            writer.flush();
            return true;
        } catch (Exception ex) {
            LogUtil.i(TAG, "", ex);
        } finally {
            IoUtil.closeQuietly(writer);
            IoUtil.closeQuietly(fileWriter);
        }
        return false;
    }

    /**
     * 读取文件首行
     *
     * @param file 读取文件
     * @return 首行内容
     */
    public static String readFirstLine(File file) {
        // The first line is trimmed, so "  1234 \nrest" gives "1234". An empty file, a missing
        // file or a read error gives null.
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            return line.trim();
        } catch (Exception ex) {
            LogUtil.i(TAG, "", ex);
        } finally {
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(fileReader);
        }
        return null;
    }

    /**
     * 拷贝文件
     *
     * @param src source file
     * @param dstDir directory to store file
     * @param dstName destination name
     * @return dst absolute path of file, null if any error;
     */
    public static String copyFile(File src, File dstDir, String dstName) {
        // All three arguments are required. Unlike the two-argument overload, the source's own
        // name is not used.
        boolean isValid = (src != null) && (dstDir != null) && (dstName != null);
        if (!isValid) {
            LogUtil.e(TAG, "Error[copyFile]: invalid parameters");
            return null;
        }

        if (!src.exists()) {
            LogUtil.e(TAG, StringUtil.concat(src.getAbsolutePath(), ": No such file"));
            return null;
        }

        try {
            // The whole dstDir chain is created if missing. A SecurityException from mkdirs is
            // caught separately so it is logged at error level before null is returned.
            if (!dstDir.exists() && !dstDir.mkdirs()) {
                LogUtil.e(TAG, StringUtil.concat(dstDir.getAbsolutePath(), ": create failed"));
                return null;
            }
        } catch (SecurityException se) {
            LogUtil.e(TAG, StringUtil.concat(dstDir.getAbsolutePath(), ": mkdir failed"), se);
            return null;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File dst = new File(dstDir, dstName);
            in = new FileInputStream(src);
            // An existing target is truncated.
            out = new FileOutputStream(dst);
            copyFile(in, out);
            return dst.getAbsolutePath();
        } catch (Exception ex) {
            LogUtil.i(TAG, "copyFile Error", ex);
        } finally {
            IoUtil.closeQuietly(out);
            IoUtil.closeQuietly(in);
        }
        return null;
    }

    /**
     * Returns true only if the file existed and delete succeeded. A null file, a missing file or
     * an exception gives false, as does a directory that still has contents.
     */
    public static boolean deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 拷贝文件
     *
     * @param srcIn source input stream of file
     * @param dstDir destination directory
     * @param dstName destination name
     * @return absolute path of file, null if any error
     * @throws IOException create or write target file failed
     */
    public static String copyFile(InputStream srcIn, File dstDir, String dstName) throws SecurityException, IOException {
        // Unlike the File overloads, this one throws on failure: IllegalArgumentException for a
        // null stream or directory, SecurityException if the directory cannot be created, and
        // IOException on a write error. srcIn is not closed here; the caller owns it.
        boolean isValid = (srcIn != null) && (dstDir != null);
        if (!isValid) {
            LogUtil.e(TAG, "Error[copyFile]: invalid parameters");
            throw new IllegalArgumentException();
        }

        if (!dstDir.exists()) {
            dstDir.mkdirs();
            // Existence is checked again instead of trusting the mkdirs result, so a directory
            // that another thread created at the same time still counts as success.
            if (!dstDir.exists()) {
                LogUtil.e(TAG, StringUtil.concat(dstDir.getAbsolutePath(), ": create failed"));
                throw new SecurityException("create dir failed");
            }
        }

        FileOutputStream out = null;
        try {
            File dst = new File(dstDir, dstName);
            out = new FileOutputStream(dst);
            copyFile(srcIn, out);
            return dst.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.i(TAG, "copyFile Error", e);
            // The rethrown IOException has no message or cause; the original is only logged.
            throw new IOException();
        } finally {
            IoUtil.closeQuietly(out);
        }
    }

    /**
     * Do really copy data from input stream to output stream
     *
     * @param srcIn source input stream
     * @param dstOut destination output stream
     * @throws IOException throw exceptions when IO error occured
     */
    private static void copyFile(InputStream srcIn, OutputStream dstOut) throws IOException {
        // If either stream is null, the method returns without copying anything.
        if (srcIn == null || dstOut == null) {
            return;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        // read returns -1 only at end of stream. Writing exactly len bytes each pass handles short
        // reads. The streams are flushed but not closed; the caller closes them.
        while ((len = srcIn.read(buffer)) != -1) {
            dstOut.write(buffer, 0, len);
        }
        dstOut.flush();
    }
}
