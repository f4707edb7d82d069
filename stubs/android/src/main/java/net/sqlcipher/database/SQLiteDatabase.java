// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (its native code cannot load under
// Robolectric). THIS STAND-IN DOES NOT ENCRYPT: it hands every call to android.database.sqlite.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Locale;

/**
 * A plain, unencrypted SQLite database. The calls the app makes in SQLCipher's form are handed to
 * {@link android.database.sqlite.SQLiteDatabase}; the {@link SupportSQLiteDatabase} members (which
 * the SQLDelight metrics driver uses) are handed to androidx.sqlite's framework implementation.
 * Files are written in clear text.
 */
public class SQLiteDatabase implements SupportSQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** Only passed as null by the app; this stand-in never uses it. */
    public interface CursorFactory {
    }

    /** No-op: there is no native library to load. */
    public static void loadLibs(Context context) {
    }

    final android.database.sqlite.SQLiteDatabase db;
    private final SupportSQLiteDatabase support;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
        this.support = frameworkWrapper(db);
    }

    /** androidx.sqlite's FrameworkSQLiteDatabase has a package-private constructor: reach it by reflection. */
    private static SupportSQLiteDatabase frameworkWrapper(android.database.sqlite.SQLiteDatabase db) {
        try {
            Constructor<?> c = Class.forName("androidx.sqlite.db.framework.FrameworkSQLiteDatabase")
                    .getDeclaredConstructor(android.database.sqlite.SQLiteDatabase.class);
            c.setAccessible(true);
            return (SupportSQLiteDatabase) c.newInstance(db);
        } catch (ReflectiveOperationException e) {
            // Creating this object therefore fails without androidx.sqlite's framework artifact on
            // the classpath; SQLCipher's class implements these members itself and needs no such
            // dependency.
            throw new IllegalStateException("androidx.sqlite framework implementation not available", e);
        }
    }

    private static final class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlainCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    // ---- SQLCipher-form members the app calls ----

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlainCursor(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new PlainCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    // ---- SupportSQLiteDatabase, handed to androidx.sqlite's framework implementation ----

    @Override public SupportSQLiteStatement compileStatement(String sql) { return support.compileStatement(sql); }
    @Override public void beginTransaction() { support.beginTransaction(); }
    @Override public void beginTransactionNonExclusive() { support.beginTransactionNonExclusive(); }
    @Override public void beginTransactionWithListener(SQLiteTransactionListener l) { support.beginTransactionWithListener(l); }
    @Override public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener l) { support.beginTransactionWithListenerNonExclusive(l); }
    @Override public void endTransaction() { support.endTransaction(); }
    @Override public void setTransactionSuccessful() { support.setTransactionSuccessful(); }
    @Override public boolean inTransaction() { return support.inTransaction(); }
    @Override public boolean isDbLockedByCurrentThread() { return support.isDbLockedByCurrentThread(); }
    @Override public boolean yieldIfContendedSafely() { return support.yieldIfContendedSafely(); }
    @Override public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) { return support.yieldIfContendedSafely(sleepAfterYieldDelay); }
    @Override public boolean isExecPerConnectionSQLSupported() { return support.isExecPerConnectionSQLSupported(); }
    @Override public void execPerConnectionSQL(String sql, Object[] bindArgs) { support.execPerConnectionSQL(sql, bindArgs); }
    @Override public int getVersion() { return support.getVersion(); }
    @Override public void setVersion(int version) { support.setVersion(version); }
    @Override public long getMaximumSize() { return support.getMaximumSize(); }
    @Override public long setMaximumSize(long numBytes) { return support.setMaximumSize(numBytes); }
    @Override public long getPageSize() { return support.getPageSize(); }
    @Override public void setPageSize(long numBytes) { support.setPageSize(numBytes); }
    @Override public android.database.Cursor query(String query) { return support.query(query); }
    @Override public android.database.Cursor query(String query, Object[] bindArgs) { return support.query(query, bindArgs); }
    @Override public android.database.Cursor query(SupportSQLiteQuery query) { return support.query(query); }
    @Override public android.database.Cursor query(SupportSQLiteQuery query, CancellationSignal signal) { return support.query(query, signal); }
    @Override public long insert(String table, int conflictAlgorithm, ContentValues values) throws SQLException { return support.insert(table, conflictAlgorithm, values); }
    @Override public int delete(String table, String whereClause, Object[] whereArgs) { return support.delete(table, whereClause, whereArgs); }
    @Override public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs) { return support.update(table, conflictAlgorithm, values, whereClause, whereArgs); }
    @Override public void execSQL(String sql) throws SQLException { support.execSQL(sql); }
    @Override public void execSQL(String sql, Object[] bindArgs) throws SQLException { support.execSQL(sql, bindArgs); }
    @Override public boolean isReadOnly() { return support.isReadOnly(); }
    @Override public boolean isOpen() { return support.isOpen(); }
    @Override public boolean needUpgrade(int newVersion) { return support.needUpgrade(newVersion); }
    @Override public String getPath() { return support.getPath(); }
    @Override public void setLocale(Locale locale) { support.setLocale(locale); }
    @Override public void setMaxSqlCacheSize(int cacheSize) { support.setMaxSqlCacheSize(cacheSize); }
    @Override public void setForeignKeyConstraintsEnabled(boolean enable) { support.setForeignKeyConstraintsEnabled(enable); }
    @Override public boolean enableWriteAheadLogging() { return support.enableWriteAheadLogging(); }
    @Override public void disableWriteAheadLogging() { support.disableWriteAheadLogging(); }
    @Override public boolean isWriteAheadLoggingEnabled() { return support.isWriteAheadLoggingEnabled(); }
    @Override public List<Pair<String, String>> getAttachedDbs() { return support.getAttachedDbs(); }
    @Override public boolean isDatabaseIntegrityOk() { return support.isDatabaseIntegrityOk(); }
    @Override public void close() { db.close(); }
}
