/*
 * Binds a transacter to the shared SqlDriver for the control table. It declares no query methods,
 * so it adds only transaction support over that driver.
 */
package com.prilavik.one.metrics.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class ControlQueriesImpl(
    database: MetricsDatabaseImpl,
    driver: SqlDriver
) : TransacterImpl(driver), Transacter {
    private val queries: MutableList<Query<*>> = copyOnWriteList()
}
