/*
 * Describes an encrypted payload and its key token, key index and algorithm marker, plus cipher,
 * trailer and raw bytes; encode() produces the serialized form and may throw SecurityKeyException.
 */
package app.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * 二进制数据载体，包含加密必要信息。
 * 加密元数据包含
 *  密钥令牌(KeyToken)，密钥索引(KeyIndex)，加解密算法标记(Algorithm)
 */
public interface CryptoEntry {
    /** 密钥令牌 */
    String getKeyToken();
    /** 密钥序号 */
    int getKeyIndex();
    /** 算法类型 */
    int getAlgorithm();
    void setKeyToken(String keyToken);

    KeyInfo getKeyInfo();
    void setKeyIndex(int keyIndex);

    void setAlgorithm(int algorithm);
    byte[] encode() throws SecurityKeyException;
    byte[] getCipherBytes();
    void setCipherBytes(byte[] cipherBytes);
    byte[] getTrailer();
    byte[] getRawBytes();
}
