/*
 * Declares the SQLDelight database that gives the metrics code an event query group, an app
 * summary query group and transaction support, all built from generated code.
 */
package com.prilavik.one.metrics

import com.prilavik.one.metrics.cache.AdapterSet
import com.prilavik.one.metrics.cache.AppQueries
import com.prilavik.one.metrics.cache.EventQueries
import com.prilavik.one.metrics.db.newInstance
import com.prilavik.one.metrics.db.schema

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface MetricsDatabase : Transacter {
    val queries: EventQueries
    val summary: AppQueries

    companion object {
        fun getSchema(): SqlDriver.Schema = MetricsDatabase::class.schema()

        /**
         * Lets callers write MetricsDatabase(driver, adapter); the generated newInstance builds
         * the implementation.
         */
        operator fun invoke(driver: SqlDriver, eventAdapter: AdapterSet): MetricsDatabase {
            return MetricsDatabase::class.newInstance(driver, eventAdapter)
        }
    }
}
