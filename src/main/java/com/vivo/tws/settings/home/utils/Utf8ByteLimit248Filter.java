package com.vivo.tws.settings.home.utils;

/**
 * 限制 UTF-8 编码字节长度的 InputFilter，将 UTF-8 编码字节长度限制在 248 字节。
 */
public class Utf8ByteLimit248Filter extends Utf8ByteLengthFilter {
    /**
     * Allows at most 248 UTF-8 bytes in the field.
     */
    public Utf8ByteLimit248Filter() {
        super(248);
    }
}
