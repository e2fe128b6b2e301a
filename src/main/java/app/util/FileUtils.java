/*
 * Removes a directory tree depth-first: files are deleted as they are found, subdirectories are
 * emptied by recursion, and each directory is deleted only after its contents, since a non-empty
 * directory cannot be removed.
 */
package app.util;

import java.io.File;

public final class FileUtils {
    
    /**
     * Tag passed to the debug log for each deleted file.
     */
    private static String TAG = "FileUtils";
    
    /**
     * 递归删除目录下的所有文件
     */
    public static void deleteDirectory(String dirPath) {
        File file = new File(dirPath);
        // A missing path or a plain file ends the call with nothing deleted.
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        for (File currentFile : files) {
            if (currentFile.isFile()) {
                WebLogger.debug(TAG, "clear file:" + currentFile.getAbsolutePath());
                currentFile.delete();
            } else if (currentFile.isDirectory()) {
                deleteDirectory(currentFile.getAbsolutePath());
            }
        }
        //删除文件夹自身
        file.delete();
    }
}
