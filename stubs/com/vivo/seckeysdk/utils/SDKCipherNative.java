/*
 * Stand-in for the security-key SDK's native library (libvivoseckey.so, backed by the phone's
 * secure key store), which cannot be had. Its keys live in the app's private preferences instead:
 * a 32-byte master secret from which the AES keys of each key version are derived, an RSA-2048
 * pair (encryption and signatures) and an EC P-256 pair (one-time keys by ECDH). The cryptography
 * is the JDK's: AES-GCM, AES-CBC, RSA-OAEP, SHA256withRSA and ECDH.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SDKCipherNative {
    public enum OperationType { GET_UNIQUE_ID, ENCRYPT, DECRYPT, SIGN, VERIFY }

    public enum AlgorithmType { NONE, AES, RSA, AES_FIXED, AES_RANDOM }

    /** Every key type (1 AES, 2 RSA, 4 signature) is at version 1: one byte per type. */
    private static final int KEY_VERSIONS = 0x010101;
    private static final int ERR_NOT_READY = 101;
    private static final int ERR_INPUT = 102;
    private static final int ERR_CRYPTO = -3;

    public static boolean initClass;
    public static boolean isLoadSoOK = true;

    private static byte[] master;
    private static String uniqueId;
    private static KeyPair rsa;
    private static KeyPair ec;

    private SDKCipherNative() {
    }

    public static synchronized boolean init(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("seckey_native", Context.MODE_PRIVATE);
            if (!prefs.contains("master")) {
                byte[] secret = new byte[32];
                new SecureRandom().nextBytes(secret);
                KeyPair rsaPair = generate("RSA", null);
                KeyPair ecPair = generate("EC", new ECGenParameterSpec("secp256r1"));
                prefs.edit().putString("master", b64(secret)).putString("id", UUID.randomUUID().toString())
                        .putString("rsa.pub", b64(rsaPair.getPublic().getEncoded()))
                        .putString("rsa.priv", b64(rsaPair.getPrivate().getEncoded()))
                        .putString("ec.pub", b64(ecPair.getPublic().getEncoded()))
                        .putString("ec.priv", b64(ecPair.getPrivate().getEncoded())).commit();
            }
            master = Base64.decode(prefs.getString("master", ""), Base64.NO_WRAP);
            uniqueId = prefs.getString("id", "");
            rsa = load("RSA", prefs, "rsa");
            ec = load("EC", prefs, "ec");
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public static synchronized NativeResponse execute(NativeRequest request) {
        if (master == null) {
            return new NativeResponse(ERR_NOT_READY);
        }
        int op = request.getOperateType();
        int version = request.getKeyVersion() > 0 ? request.getKeyVersion() : 1;
        byte[] data = request.getData();
        try {
            if (op == OperationType.GET_UNIQUE_ID.ordinal()) {
                NativeResponse response = new NativeResponse(uniqueId.getBytes(StandardCharsets.UTF_8), KEY_VERSIONS);
                response.setPubicKeyHash(MessageDigest.getInstance("SHA-256").digest(rsa.getPublic().getEncoded()));
                return response;
            }
            if (data == null) {
                return new NativeResponse(ERR_INPUT);
            }
            boolean encrypt = op == OperationType.ENCRYPT.ordinal();
            if (op == OperationType.SIGN.ordinal()) {
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(rsa.getPrivate());
                signer.update(data);
                return new NativeResponse(signer.sign(), version);
            }
            if (op == OperationType.VERIFY.ordinal()) {
                // The data is the content followed by the 256-byte signature.
                if (data.length < 256) {
                    return new NativeResponse(ERR_INPUT);
                }
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(rsa.getPublic());
                verifier.update(data, 0, data.length - 256);
                return verifier.verify(data, data.length - 256, 256) ? new NativeResponse(new byte[0], version) : new NativeResponse(ERR_CRYPTO);
            }
            if (!encrypt && op != OperationType.DECRYPT.ordinal()) {
                return new NativeResponse(ERR_INPUT);
            }
            switch (AlgorithmType.values()[request.getEncryptType()]) {
                case AES:
                    return new NativeResponse(aes(encrypt, derive("aes:" + version), data), version);
                case RSA:
                    Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    rsaCipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, encrypt ? rsa.getPublic() : rsa.getPrivate());
                    return new NativeResponse(rsaCipher.doFinal(data), version);
                case AES_FIXED:
                    // The data begins with the 16-byte IV.
                    Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cbc.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(derive("fixed"), "AES"),
                            new IvParameterSpec(data, 0, 16));
                    return new NativeResponse(cbc.doFinal(data, 16, data.length - 16), 1);
                case AES_RANDOM:
                    return randomKey(encrypt, request);
                default:
                    return new NativeResponse(ERR_INPUT);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return new NativeResponse(ERR_CRYPTO);
        }
    }

    /**
     * AES-GCM whose 12-byte IV is taken from an HMAC of the plain data, so the same data under the
     * same key gives the same output (the SDK compares such outputs); the IV leads the output.
     */
    private static byte[] aes(boolean encrypt, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        if (encrypt) {
            byte[] iv = Arrays.copyOf(hmac(key, data), 12);
            gcm.init(Cipher.ENCRYPT_MODE, spec, new GCMParameterSpec(128, iv));
            byte[] body = gcm.doFinal(data);
            byte[] out = Arrays.copyOf(iv, 12 + body.length);
            System.arraycopy(body, 0, out, 12, body.length);
            return out;
        }
        if (data.length < 12 + 16) {
            throw new GeneralSecurityException("short data");
        }
        gcm.init(Cipher.DECRYPT_MODE, spec, new GCMParameterSpec(128, data, 0, 12));
        return gcm.doFinal(data, 12, data.length - 12);
    }

    /**
     * A one-time key: ECDH between a fresh EC pair and the device pair, hashed to an AES key; the
     * fresh public key is also the additional data of the AES-GCM call.
     */
    private static NativeResponse randomKey(boolean encrypt, NativeRequest request) throws GeneralSecurityException {
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        if (encrypt) {
            KeyPair once = generate("EC", new ECGenParameterSpec("secp256r1"));
            agreement.init(once.getPrivate());
            agreement.doPhase(ec.getPublic(), true);
            byte[] aad = once.getPublic().getEncoded();
            gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(agreement.generateSecret()), "AES"), new GCMParameterSpec(128, request.getIV()));
            gcm.updateAAD(aad);
            byte[] body = gcm.doFinal(request.getData());
            NativeResponse response = new NativeResponse(Arrays.copyOf(body, body.length - 16), 1);
            response.setRandomKeyParts(aad, Arrays.copyOfRange(body, body.length - 16, body.length), aad);
            return response;
        }
        PublicKey sender = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(request.getEccPublicKey()));
        agreement.init(ec.getPrivate());
        agreement.doPhase(sender, true);
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(agreement.generateSecret()), "AES"), new GCMParameterSpec(128, request.getIV()));
        gcm.updateAAD(request.getAdditionalData());
        gcm.update(request.getData());
        return new NativeResponse(gcm.doFinal(request.getGaloisMAC()), 1);
    }

    private static byte[] derive(String label) throws GeneralSecurityException {
        return hmac(master, label.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static KeyPair generate(String algorithm, ECGenParameterSpec spec) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        if (spec != null) {
            generator.initialize(spec);
        } else {
            generator.initialize(2048);
        }
        return generator.generateKeyPair();
    }

    private static KeyPair load(String algorithm, SharedPreferences prefs, String name) throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(prefs.getString(name + ".pub", ""), Base64.NO_WRAP)));
        PrivateKey priv = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(prefs.getString(name + ".priv", ""), Base64.NO_WRAP)));
        return new KeyPair(pub, priv);
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
