/*
 * Stand-in for WCDB's Cursor (com.tencent.wcdb:wcdb-android), whose AAR needs its
 * native library and does not load on the JVM. It is Android's own cursor under WCDB's name.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
