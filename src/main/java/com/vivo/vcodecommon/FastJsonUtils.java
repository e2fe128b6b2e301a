/*
 * Thin static wrappers over fastjson's JSON class; nothing is caught here, so parse errors reach
 * the caller as fastjson throws them.
 */
package com.vivo.vcodecommon;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of beans and back, through fastjson (the SDK's beans name their keys with
 * fastjson's JSONField).
 */
public final class FastJsonUtils {
    private FastJsonUtils() {
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
