/*
 * Stand-in for SQLCipher's Cursor (net.zetetic android-database-sqlcipher), whose AAR needs its
 * native library and does not load on the JVM. It is Android's own cursor under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
