/*
 * Computes SHA-256 digests as lowercase hex strings, either of a string's UTF-8 bytes or of a
 * file's contents. The path overload hands off to the File overload, which reads the file in 8 KB
 * chunks. The file variants return null on an empty path, a non-regular file, an open failure, a
 * missing algorithm or a read error. The string variant returns an empty string on any failure.
 * Both encoders turn the 32-byte digest into 64 characters.
 */
package com.vivo.upgrade.library.install;

import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Utils {
    /**
     * An empty or null path gives null without touching the file system.
     */
    public static String getFileSha256(String absolutePath) {
        String sha256Value;
        if (TextUtils.isEmpty(absolutePath)) {
            sha256Value = null;
        } else {
            sha256Value = getFileSha256(new File(absolutePath));
        }
        return sha256Value;
    }

    public static String getStringSha256(String str) {
        String sha256 = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            // A null str throws NullPointerException here; the catch below turns that into the
            // empty result.
            instance.update(str.getBytes("UTF-8"));
            byte[] digest = instance.digest();
            if (digest != null) {
                StringBuilder stringBuilder = new StringBuilder();

                for (byte b : digest) {
                    // The mask turns the signed byte into 0..255, so -1 becomes 255 and then "ff".
                    // Without it, toHexString would produce "ffffffff".
                    String hexString = Integer.toHexString(b & 255);
                    // Values below 16 give a single digit, for example 10 gives "a". The leading
                    // zero keeps every byte exactly two characters wide.
                    if (hexString.length() == 1) {
                        stringBuilder.append("0");
                    }

                    stringBuilder.append(hexString);
                }

                sha256 = stringBuilder.toString();
            }

            return sha256;
        } catch (Exception e) {
            Logger.debug("\u83b7\u53d6\u5b57\u7b26\u4e32SHA256\u503c\u51fa\u9519\uff0c e={}", e);
            return sha256;
        }
    }

    public static String getFileSha256(File file) {
        // Directories and missing paths fail isFile() and fall through to the final null.
        if (file != null && file.isFile()) {
            InputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e4) {
                return null;
            }
            MessageDigest instance;
            try {
                instance = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                }
                return null;
            }
            byte[] bArr = new byte[8192];
            try {
                while (true) {
                    int read = fileInputStream.read(bArr);
                    // End of stream (-1) ends the loop, and the digest of all bytes seen so far is
                    // encoded. The finally block closes the stream after that return value is
                    // computed.
                    if (read > 0) {
                        instance.update(bArr, 0, read);
                    } else {
                        return toHexString(instance.digest());
                    }
                }
            } catch (IOException e3) {
                Logger.error("Sha256Utils", "get sha256 exception:" + e3);
                return null;
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                }
            }
        }
        return null;
    }

    /**
     * Uses a table lookup instead of toHexString, giving the same lowercase, zero-padded output as
     * getStringSha256.
     */
    private static String toHexString(byte[] bytes) {
        char[] hexChars = new char[(bytes.length * 2)];
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int i = 0; i < bytes.length; i++) {
            int charIndex = i * 2;
            // High nibble first. For byte 0xAB (-85), -85 >> 4 is -6, and -6 & 15 is 10, giving
            // 'a'. Then -85 & 15 is 11, giving 'b', so the pair is "ab".
            hexChars[charIndex] = hexDigits[(bytes[i] >> 4) & 15];
            hexChars[charIndex + 1] = hexDigits[bytes[i] & 15];
        }
        return new String(hexChars);
    }
}
