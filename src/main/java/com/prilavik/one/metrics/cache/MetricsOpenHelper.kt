package com.prilavik.one.metrics.cache

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * Opens the SQLCipher file with the given secret and exposes it through the
 * SupportSQLiteOpenHelper interface that the SQLDelight driver expects.
 */
internal class MetricsOpenHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    private val secret: CharArray
) : SQLiteOpenHelper(context, name, factory, version), SupportSQLiteOpenHelper {

    companion object {
        /**
         * Process-wide and never reset, so it stays true after any database creation in this
         * process.
         */
        var isCreated = false
            private set
    }

    /**
     * Called when the database is created for the first time. Only records
     * that the file is new; the tables are created afterwards by the caller.
     *
     * @param db The database.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        isCreated = true
    }

    /**
     * The schema has a single version, so there is nothing to migrate.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }

    override fun getDatabaseName(): String = super.getDatabaseName()

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        super.setWriteAheadLoggingEnabled(enabled)
    }

    override fun close() {
        super.close()
    }

    // Wrap the base function so it uses the correct type.
    override fun getWritableDatabase(): SupportSQLiteDatabase = this.getWritableDatabase(secret)

    // Wrap the base function so it uses the correct type.
    override fun getReadableDatabase(): SupportSQLiteDatabase = this.getReadableDatabase(secret)
}
