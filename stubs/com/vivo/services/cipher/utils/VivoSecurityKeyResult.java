/*
 * Stand-in for the ROM key service's result type (com.vivo.services.cipher.utils.VivoSecurityKeyResult), which exists only on the maker's phones: the result of one operation of the key service. Only its fields are read; nothing here creates one, as no such service runs
 * on this machine.
 */
package com.vivo.services.cipher.utils;

public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public boolean needUpdateKey;
}
