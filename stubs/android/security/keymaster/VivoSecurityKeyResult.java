/*
 * Stand-in for the maker's ROM addition to Android's keymaster API (android.security.keymaster.VivoSecurityKeyResult), which Android itself lacks: the result of one operation of the keystore on firmware before Android 9. Only its fields are read; nothing here creates one, as no such service runs
 * on this machine.
 */
package android.security.keymaster;

public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public boolean needUpdateKey;
}
