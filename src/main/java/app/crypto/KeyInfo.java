package app.crypto;

/**
 * 密钥info
 *
 */
public interface KeyInfo {
    /** 密钥令牌 */
    String getKeyToken();
    /** 密钥序号 */
    int getKeyIndex();
    /** 算法类型 */
    int getAlgorithm();
}
