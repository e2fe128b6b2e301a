/*
 * Stores the application context in ModuleRegistry, and falls back to the given context only when
 * it has no application context.
 */
package com.vivo.vcodeimpl.context;

import android.content.Context;

import com.vivo.vcodeimpl.core.ModuleRegistry;

/**
 * Hands the application context to the parts that keep one outside the tracker config.
 */
public final class ContextInitializer {
    private ContextInitializer() {
    }

    public static void init(Context context) {
        ModuleRegistry.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
