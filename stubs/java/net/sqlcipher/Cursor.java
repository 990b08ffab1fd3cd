/* Stand-in for SQLCipher for Android (net.sqlcipher), which has no build that loads on the JVM: only the
 * members greenDAO's encrypted helper calls, handed on to Android's own SQLite. It does NOT encrypt:
 * the key is taken and the file is written in plain SQLite. */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
