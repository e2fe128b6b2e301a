/*
 * init must run after TrackerConfigImpl has a context and before any encryptData call. Until then,
 * or after a failed init, the key is null and every encryptData call returns null. The key sits in
 * a volatile static, so an encrypting thread sees the key stored by whichever thread ran init
 * last.
 */
package com.vivo.vcodeimpl.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies (sent encrypted overseas) with AES-GCM under the key the app declares
 * as meta-data "vcode_sec_key" (Base64, 16 or 32 bytes); the body is the 12-byte IV followed by
 * the cipher text. Without a key nothing can be encrypted and encryptData gives null.
 */
public final class SecUtils {
    private static final String TAG = RuleUtil.genTag(SecUtils.class);
    private static final String META_KEY = "vcode_sec_key";
    private static volatile byte[] sKey;

    private SecUtils() {
    }

    public static void init() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString(META_KEY);
            // A missing meta-data bundle or entry leaves the key null, and malformed Base64 throws
            // IllegalArgumentException, which the catch turns into the same null. The key length
            // is not checked here; a wrong length fails in cipher.init and ends in encryptData's
            // catch.
            sKey = key == null ? null : Base64.decode(key, Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            LogUtil.e(TAG, "no encryption key", e);
            sKey = null;
        }
    }

    public static byte[] encryptData(byte[] data, String moduleId) {
        // Reads the volatile field once, so the null check and the cipher use the same key even if
        // init runs at the same time.
        byte[] key = sKey;
        if (key == null || data == null) {
            LogUtil.e(TAG, "encrypt " + moduleId + ": no key");
            return null;
        }
        try {
            // A fresh random IV is made on every call because GCM must not reuse an IV under the
            // same key.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            // The output is the 12 IV bytes, then the cipher text with the 16-byte tag that
            // doFinal appends. For example, 100 bytes of data give 12 + 100 + 16 = 128 bytes.
            return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (Exception e) {
            // Any cipher failure gives null, the same result as having no key.
            LogUtil.e(TAG, "encrypt error", e);
            return null;
        }
    }
}
