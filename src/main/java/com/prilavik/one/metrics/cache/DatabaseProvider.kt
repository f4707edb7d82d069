/*
 * Keeps one lazily built MetricsDatabase for the process. The first getDatabase call stores the
 * secret and opens metrics_v2.db through a SQLCipher-backed helper from OpenHelperFactory. It
 * forces the file open with a query and creates the tables when MetricsOpenHelper reports a new
 * file. It then deletes metrics.db and wraps the driver with the column adapters, and later calls
 * return the cached instance.
 */
package com.prilavik.one.metrics.cache

import android.content.Context
import com.prilavik.one.metrics.MetricsDatabase
import com.prilavik.one.metrics.cache.date.CalendarAdapter
import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

object DatabaseProvider {
    /**
     * Cached after the first successful build; a failed open leaves it null, so the next call
     * tries again.
     */
    private var database: MetricsDatabase? = null
    private var secret: CharArray = "".toCharArray()

    private fun buildDatabase(it: SqlDriver): MetricsDatabase {
        // EnumColumnAdapter stores EventType by constant name; start and end get separate
        // CalendarAdapter instances.
        val typeAdapter = EnumColumnAdapter<EventType>()
        val startAdapter = CalendarAdapter()
        val endAdapter = CalendarAdapter()
        return MetricsDatabase(it, AdapterSet(typeAdapter, startAdapter, endAdapter))
    }

    // Deletes the older "metrics.db" file and builds the database on the given driver.
    private fun recreateDatabase(sqlAndroidSqliteDriver: SqlDriver, context: Context): MetricsDatabase {
        context.deleteDatabase("metrics.db")
        database = buildDatabase(sqlAndroidSqliteDriver)
        return database!!
    }

    /**
     * A null secret keeps the previously stored one; once the database exists, a new secret is
     * stored but not used for opening.
     */
    fun getDatabase(context: Context, secret: CharArray?): MetricsDatabase {
        if (secret != null) {
            DatabaseProvider.secret = secret
        }
        var sqlAndroidSqliteDriver: AndroidSqliteDriver? = null

        if (database == null) {
            sqlAndroidSqliteDriver = AndroidSqliteDriver(
                    schema = MetricsDatabase.getSchema(),
                    context = context,
                    name = "metrics_v2.db",
                    factory = OpenHelperFactory(this.secret, 1))


            // Running a query opens the database, which verifies the secret
            // and throws an exception on an incorrect one.
            val cursor = sqlAndroidSqliteDriver.executeQuery(null, "PRAGMA user_version;", 0, null)
            cursor.close()

            // A newly created database still needs its tables.
            if (MetricsOpenHelper.isCreated) {
                MetricsDatabase.getSchema().create(sqlAndroidSqliteDriver)
            }
            database = recreateDatabase(sqlAndroidSqliteDriver, context)
        }

        return database!!
    }
}
