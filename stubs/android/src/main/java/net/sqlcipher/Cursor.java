// Stand-in for SQLCipher's net.sqlcipher.Cursor (the native library cannot load under Robolectric).
// A plain android.database.Cursor; nothing read through it was ever encrypted.
package net.sqlcipher;

/** The cursor type SQLCipher's rawQuery and query return: here only a name for android.database.Cursor. */
public interface Cursor extends android.database.Cursor {
}
