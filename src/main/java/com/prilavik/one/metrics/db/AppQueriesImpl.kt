/*
 * Reads every row of the app table as a SQLDelight Query. The no-argument selectApps builds
 * AppRecord objects by passing a fixed mapper to the generic overload, which runs "SELECT * FROM
 * app" and reads each row's columns by position.
 */
package com.prilavik.one.metrics.db

import com.prilavik.one.metrics.cache.AppRecord
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class AppQueriesImpl(
    database: MetricsDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), com.prilavik.one.metrics.cache.AppQueries {
    private val queries: MutableList<Query<*>> = copyOnWriteList()

    override fun selectApps(): Query<AppRecord> = selectApps(
        mapper = { id: Long, app_id: String, category_app_id: Long?, card_id: Long? ->
            AppRecord(id, app_id, category_app_id, card_id)
        }
    )

    /**
     * Cursor indices 0 to 3 follow the app table's column order in the schema: id, app_id,
     * category_app_id, card_id. The first two are NOT NULL, so the !! calls hold. The last two are
     * nullable and pass through as null.
     */
    fun <T : Any> selectApps(mapper: (id: Long, app_id: String, category_app_id: Long?, card_id: Long?) -> T): Query<T> = Query(371561851, queries, driver, "App.sq", "getApps", "SELECT * FROM app") { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getLong(2),
            cursor.getLong(3)
        )
    }
}
