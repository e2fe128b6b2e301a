/*
 * Checks that a resource directory is complete. It finds a .key file and verifies its SHA-256
 * against the file's own name through FileUtils. It then parses the file's JSON into a ResKeyInfo
 * and requires the expected name and every listed file to be present.
 */
package app.util3;

import app.util2.TwsLog;

import com.google.gson.Gson;
import com.vivo.tws.bean.ResKeyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VerifyKeyUtils {
    /**
     * Returns false unless the directory exists, holds a .key file whose name before the extension
     * matches its SHA-256, the key JSON's name equals expectedName, and every file it lists is present.
     */
    public static boolean verifyKeyFile(String keyPath, String expectedName) {
        File keyFile = null;
        File file = new File(keyPath);
        if (!file.exists()) {
            return false;
        }
        // listFiles returns null when keyPath is a plain file or cannot be read, so that case
        // fails here too.
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            TwsLog.error("VerifyKeyUtils", "file length is 0");
            return false;
        } else {
            List<String> fileNames = new ArrayList<>();
            for (File f : files) {
                // If several .key files exist, the last one in listFiles order is used, and that
                // order is not defined by the platform. Every top-level name, including the key
                // file's, goes into fileNames, so a listed entry containing a path separator never
                // matches.
                if (f.getName().endsWith(".key")) {
                    keyFile = f;
                }
                fileNames.add(f.getName());
            }
            if (keyFile == null) {
                TwsLog.debug("VerifyKeyUtils", "haven't key file");
                return false;
            }
            // For a file named "abc.key", the expected digest passed is "abc", the text before the
            // last dot.
            if (FileUtils.verifyFileSha256(keyFile, keyFile.getName().substring(0, keyFile.getName().lastIndexOf(".")))) {
                String readKeyByte = FileUtils.readTextFile(keyFile.getAbsolutePath());
                try {
                    Gson gson = new Gson();
                    // An empty file makes Gson return null, and a null name or file list throws;
                    // both reach the catch and give false.
                    ResKeyInfo info = gson.fromJson(readKeyByte, ResKeyInfo.class);
                    if (!info.getName().equals(expectedName)) {
                        return false;
                    } else {
                        for (String s : info.getFiles()) {
                            if (!fileNames.contains(s)) {
                                return false;
                            }
                        }
                        return true;
                    }
                } catch (Exception exception) {
                    TwsLog.errorWithThrowable("VerifyKeyUtils", "verifyKey", exception);
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
