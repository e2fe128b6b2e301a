/*
 * Input filter that caps a field's text at a fixed number of UTF-8 bytes. It counts each char as
 * 1, 2 or 3 bytes by its code value.
 */
package com.vivo.tws.settings.home.utils;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Keep;

public class Utf8ByteLengthFilter implements InputFilter {

    /**
     * The limit is fixed for each subclass through the constructor.
     */
    private final int maxBytes;

    @Keep
    Utf8ByteLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int newBytes = 0;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            newBytes += (c < 0x80 ? 1 : (c < 0x800 ? 2 : 3));
        }

        int destLen = dest.length();
        int destBytes = 0;
        for (int i = 0; i < destLen; i++) {
            // Chars in [dstart, dend) are being replaced, so their bytes do not count against the
            // limit.
            if (i >= dstart && i < dend)
                continue;
            char c = dest.charAt(i);
            destBytes += (c < 0x80 ? 1 : (c < 0x800 ? 2 : 3));
        }

        int remainingBytes = maxBytes - destBytes;
        if (remainingBytes <= 0)
            return "";
        // Returning null accepts the source as typed, while the empty string above rejects it.
        if (remainingBytes >= newBytes)
            return null;

        // 逐字符累计字节，精确截断
        int bytes = remainingBytes;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int charBytes = (c < 0x80 ? 1 : (c < 0x800 ? 2 : 3));
            if (bytes - charBytes < 0)
                return source.subSequence(start, i);
            bytes -= charBytes;
        }

        return null;
    }
}
