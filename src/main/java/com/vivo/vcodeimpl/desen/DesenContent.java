/*
 * Carries one value through a chain of desensitizing rules; each rule reads the current result and
 * stores its rewrite in its place.
 */
package com.vivo.vcodeimpl.desen;

/**
 * A value being desensitized; each rule rewrites the result in turn.
 */
public class DesenContent {
    private String mResult;

    public DesenContent(String value) {
        mResult = value;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
