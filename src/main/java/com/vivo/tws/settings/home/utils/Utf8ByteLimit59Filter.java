package com.vivo.tws.settings.home.utils;

/**
 * 限制 UTF-8 编码字节长度的 InputFilter，将 UTF-8 编码字节长度限制在 59 字节。
 */
public class Utf8ByteLimit59Filter extends Utf8ByteLengthFilter {
    /**
     * Allows at most 59 UTF-8 bytes in the field.
     */
    public Utf8ByteLimit59Filter() {
        super(59);
    }
}
