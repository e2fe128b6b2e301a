/*
 * Stand-in for the Nuwa card engine (com.vivo.nuwaengine), a renderer that cannot be had: where
 * card layouts are stored and how resolved cards behave.
 */
package com.vivo.nuwaengine.resolve;

import android.content.Context;

import com.vivo.nuwaengine.update.OnCardContentChangeListener;

public final class ResolverOptions {
    final Context context;
    final String appletStoragePath;
    final boolean interceptClickEvent;
    final OnCardContentChangeListener contentChangeListener;

    private ResolverOptions(Builder builder) {
        context = builder.context;
        appletStoragePath = builder.appletStoragePath;
        interceptClickEvent = builder.interceptClickEvent;
        contentChangeListener = builder.contentChangeListener;
    }

    public static final class Builder {
        private final Context context;
        private String appletStoragePath;
        private boolean interceptClickEvent;
        private OnCardContentChangeListener contentChangeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppletStoragePath(String path) {
            appletStoragePath = path;
            return this;
        }

        public Builder setInterceptClickEvent(boolean intercept) {
            interceptClickEvent = intercept;
            return this;
        }

        public Builder setOnCardContentChangeListener(OnCardContentChangeListener listener) {
            contentChangeListener = listener;
            return this;
        }

        public ResolverOptions build() {
            return new ResolverOptions(this);
        }
    }
}
